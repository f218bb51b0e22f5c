package com.example;

import java.text.DateFormat;
import java.util.Date;

public class Greeter {
    // a comment with "a string" in it is not reported
    public String greet(String name) {
        DateFormat format = DateFormat.getDateInstance();
        return "Hello, " + name + "! Today is " + format.format(new Date());
    }
}
