package com.talmerel.scanner.antlr.sql;

import static com.talmerel.scanner.antlr.java.JavaCommentRecognizerTest.describe;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class SqlCommentRecognizerTest {

    /** Also scanned by the string analyzer test. */
    public static final String SOURCE = "-- line 'x'\n"
            + "SELECT N'it''s -- no', \"a \"\"/*b\" /* block\n 'in comment' */ FROM t;\n"
            + "UPDATE t SET a = 'Hello world';\n";

    @Test
    public void commentsAreFoundButNotInsideStrings() {
        assertEquals(Arrays.asList("3:-- line 'x'", "4:/* block\n 'in comment' */"),
                describe(new SqlCommentRecognizer().parse(new File("a.sql"), SOURCE, 3)));
    }
}
