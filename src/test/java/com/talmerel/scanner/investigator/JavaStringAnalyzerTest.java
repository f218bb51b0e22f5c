/*
 * Runs the Java string analyzer over the Java comment recognizer's test source. The two real
 * literals must be found, and none of the quotes inside comments or the char literal.
 */
package com.talmerel.scanner.investigator;

import static org.junit.Assert.assertEquals;

import com.talmerel.scanner.antlr.java.JavaCommentRecognizer;
import com.talmerel.scanner.antlr.java.JavaCommentRecognizerTest;

import java.util.Arrays;

import org.junit.Test;

public class JavaStringAnalyzerTest {

    @Test
    public void realStringsAreReportedAtTheirLines() throws Exception {
        RecordingScanController controller = new RecordingScanController("java");
        assertEquals(Arrays.asList("3:\"say \\\"hi // no\"", "4:\"\"\"\n     /* not a comment */ \"\"\""),
                controller.strings(new JavaStringAnalyzer(controller), new JavaCommentRecognizer(), "A.java",
                        JavaCommentRecognizerTest.SOURCE));
    }
}
