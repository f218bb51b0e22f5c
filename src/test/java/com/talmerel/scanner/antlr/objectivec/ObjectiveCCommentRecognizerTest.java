package com.talmerel.scanner.antlr.objectivec;

import static com.talmerel.scanner.antlr.java.JavaCommentRecognizerTest.describe;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class ObjectiveCCommentRecognizerTest {

    public static final String SOURCE = "// line \"x\"\n"
            + "NSString *s = @\"say \\\"hi // no\"; /* block /* \"in comment\" */\n";

    public static final String SWIFT_SOURCE = "/* outer /* inner */ \"in comment\" */\n"
            + "let s = \"say \\\"hi \\(f(\"//\")) // no\" // line \"x\"\n";

    @Test
    public void objectiveCCommentsAreFoundButNotInsideStrings() {
        assertEquals(Arrays.asList("1:// line \"x\"", "2:/* block /* \"in comment\" */"),
                describe(new ObjectiveCCommentRecognizer().parse(new File("a.m"), SOURCE, 1)));
    }

    @Test
    public void swiftBlockCommentsNestAndInterpolationsHoldStrings() {
        assertEquals(Arrays.asList("1:/* outer /* inner */ \"in comment\" */", "2:// line \"x\""),
                describe(new ObjectiveCCommentRecognizer().parse(new File("a.swift"), SWIFT_SOURCE, 1)));
    }
}
