/*
 * Checks that the Python comment recognizer reports only real # comments, not a '#' inside a
 * double-quoted string with escaped quotes or inside a triple-quoted string that spans a line
 * break.
 */
package com.talmerel.scanner.antlr.python;

import static com.talmerel.scanner.antlr.java.JavaCommentRecognizerTest.describe;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class PythonCommentRecognizerTest {

    static final String SOURCE = "# line 'x'\n"
            + "s = \"say \\\"hi\\\" # no\"\n"
            + "t = '''block\n# not a comment'''  # end\n";

    @Test
    public void commentsAreFoundButNotInsideStrings() {
        assertEquals(Arrays.asList("1:# line 'x'", "4:# end"),
                describe(new PythonCommentRecognizer().parse(new File("a.py"), SOURCE, 1)));
    }
}
