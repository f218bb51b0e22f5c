/*
 * Checks that the Java comment recognizer finds line and block comments, numbers their lines from
 * a given start line, and gives inclusive character offsets into the content. The test source puts
 * comment markers and quotes inside string, text-block and char literals, and none of those may be
 * reported. describe() turns tokens into "line:text" strings and is shared by the other recognizer
 * tests and reused through static import.
 */
package com.talmerel.scanner.antlr.java;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.antlr.runtime.CommonToken;
import org.junit.Test;

public class JavaCommentRecognizerTest {

    public static final String SOURCE = "class A { // line \"x\"\n"
            + "  /** block\n     \"in comment\" */ String s = \"say \\\"hi // no\";\n"
            + "  String t = \"\"\"\n     /* not a comment */ \"\"\"; char c = '\"';\n"
            + "}\n";

    /** Text and line of each token. */
    public static List<String> describe(List<CommonToken> tokens) {
        List<String> list = new ArrayList<String>();
        for (CommonToken t : tokens) {
            // Each entry is the token's line, a colon, then its full text, so a multi-line comment
            // keeps its embedded line breaks.
            list.add(t.getLine() + ":" + t.getText());
        }
        return list;
    }

    @Test
    public void commentsAreFoundAtTheirLinesButNotInsideStrings() {
        List<CommonToken> comments = new JavaCommentRecognizer().parse(new File("A.java"), SOURCE, 10);
        assertEquals(Arrays.asList("10:// line \"x\"", "11:/** block\n     \"in comment\" */"), describe(comments));
        assertEquals(SOURCE.indexOf("/**"), comments.get(1).getStartIndex());
        assertEquals(SOURCE.indexOf("*/") + 1, comments.get(1).getStopIndex());
    }
}
