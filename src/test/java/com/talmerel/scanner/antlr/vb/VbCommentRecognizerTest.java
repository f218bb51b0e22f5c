/*
 * Checks that the Visual Basic comment recognizer finds both apostrophe comments and REM comments
 * after a ":" statement separator. An apostrophe inside a string with doubled quotes or a char
 * literal ("'"c) must not start a comment, and an identifier beginning with "Rem", such as Remove,
 * must not either.
 */
package com.talmerel.scanner.antlr.vb;

import static com.talmerel.scanner.antlr.java.JavaCommentRecognizerTest.describe;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class VbCommentRecognizerTest {

    /** Also scanned by the string analyzer test. */
    public static final String SOURCE = "' line \"x\"\n"
            + "Dim s = \"say \"\"hi\"\" ' no\" : REM rem \"in comment\"\n"
            + "Dim c = \"'\"c : Remove(s) ' end\n"
            + "MsgBox(\"Hello world\")\n";

    @Test
    public void quoteAndRemCommentsAreFoundButNotInsideStrings() {
        assertEquals(Arrays.asList("1:' line \"x\"", "2:REM rem \"in comment\"", "3:' end"),
                describe(new VbCommentRecognizer().parse(new File("a.vb"), SOURCE, 1)));
    }
}
