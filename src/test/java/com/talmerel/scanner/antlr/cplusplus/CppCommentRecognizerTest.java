/*
 * Checks that CppCommentRecognizer reports each comment's start line and text, using
 * JavaCommentRecognizerTest.describe, and that markers inside an escaped wide string, a delimited
 * raw string or a character literal are ignored.
 */
package com.talmerel.scanner.antlr.cplusplus;

import static com.talmerel.scanner.antlr.java.JavaCommentRecognizerTest.describe;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class CppCommentRecognizerTest {

    public static final String SOURCE = "// line \"x\"\n"
            + "const wchar_t* s = L\"say \\\"hi /* no */\"; /* block \"in comment\" */\n"
            + "auto r = R\"-(raw \" // no\n)\" )-\"; char c = '\"'; // end\n";

    @Test
    public void commentsAreFoundButNotInsideStringsOrRawStrings() {
        assertEquals(Arrays.asList("1:// line \"x\"", "2:/* block \"in comment\" */", "4:// end"),
                describe(new CppCommentRecognizer().parse(new File("a.cpp"), SOURCE, 1)));
    }
}
