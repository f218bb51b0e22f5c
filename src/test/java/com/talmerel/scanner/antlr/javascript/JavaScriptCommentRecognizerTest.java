/*
 * Checks that the JavaScript comment recognizer reports only the three real comments, and none of
 * the comment-like text inside quoted strings, a template literal, a regular expression or a
 * division.
 */
package com.talmerel.scanner.antlr.javascript;

import static com.talmerel.scanner.antlr.java.JavaCommentRecognizerTest.describe;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class JavaScriptCommentRecognizerTest {

    public static final String SOURCE = "var s = 'it\\'s // no'; // line \"x\"\n"
            + "/* block \"in comment\" */ var r = /[\"'\\/]/g, t = `a ${\"/*\"} b\n// no`;\n"
            + "var q = a / b; // end\n";

    @Test
    public void commentsAreFoundButNotInsideStringsTemplatesOrRegularExpressions() {
        assertEquals(Arrays.asList("1:// line \"x\"", "2:/* block \"in comment\" */", "4:// end"),
                describe(new JavaScriptCommentRecognizer().parse(new File("a.js"), SOURCE, 1)));
    }
}
