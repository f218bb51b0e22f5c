package com.talmerel.scanner.antlr.objectivec;

import static com.talmerel.scanner.antlr.java.JavaCommentRecognizerTest.describe;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class ObjectiveCCommentRecognizerTest {

    @Test
    public void objectiveCCommentsAreFoundButNotInsideStrings() {
        String source = "// line \"x\"\n"
                + "NSString *s = @\"say \\\"hi // no\"; /* block /* \"in comment\" */\n";
        assertEquals(Arrays.asList("1:// line \"x\"", "2:/* block /* \"in comment\" */"),
                describe(new ObjectiveCCommentRecognizer().parse(new File("a.m"), source, 1)));
    }

    @Test
    public void swiftBlockCommentsNestAndInterpolationsHoldStrings() {
        String source = "/* outer /* inner */ \"in comment\" */\n"
                + "let s = \"say \\\"hi \\(f(\"//\")) // no\" // line \"x\"\n";
        assertEquals(Arrays.asList("1:/* outer /* inner */ \"in comment\" */", "2:// line \"x\""),
                describe(new ObjectiveCCommentRecognizer().parse(new File("a.swift"), source, 1)));
    }
}
