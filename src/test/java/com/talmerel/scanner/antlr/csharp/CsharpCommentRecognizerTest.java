/*
 * Checks that CsharpCommentRecognizer finds the doc, block and final line comments, and none of
 * the markers inside a regular string with an escaped quote, a verbatim string or an interpolated
 * string that holds a nested string.
 */
package com.talmerel.scanner.antlr.csharp;

import static com.talmerel.scanner.antlr.java.JavaCommentRecognizerTest.describe;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class CsharpCommentRecognizerTest {

    /**
     * In a verbatim string a backslash escapes nothing, so @"C:\dir\" ends at the quote after its
     * last backslash, and a doubled quote stays inside the string.
     */
    public static final String SOURCE = "/// line \"x\"\n"
            + "string s = \"say \\\"hi // no\", v = @\"C:\\dir\\\"; /* block \"in comment\" */\n"
            + "string i = $\"{(a ? \"/*\" : \"b\")} // no\", d = @\"say \"\"hi\"\"\"; // end\n";

    @Test
    public void commentsAreFoundButNotInsideRegularVerbatimOrInterpolatedStrings() {
        assertEquals(Arrays.asList("1:/// line \"x\"", "2:/* block \"in comment\" */", "3:// end"),
                describe(new CsharpCommentRecognizer().parse(new File("a.cs"), SOURCE, 1)));
    }
}
