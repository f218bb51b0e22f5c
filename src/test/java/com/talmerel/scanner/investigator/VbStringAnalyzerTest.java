/*
 * Checks that the VB string analyzer, run over the VB comment recognizer's shared sample, reports
 * string literals with their line numbers. Doubled quotes and an apostrophe inside a string are
 * kept, and character literals are left out.
 */
package com.talmerel.scanner.investigator;

import static org.junit.Assert.assertEquals;

import com.talmerel.scanner.antlr.vb.VbCommentRecognizer;
import com.talmerel.scanner.antlr.vb.VbCommentRecognizerTest;

import java.util.Arrays;

import org.junit.Test;

public class VbStringAnalyzerTest {

    @Test
    public void stringsButNotCharactersAreReportedAtTheirLines() throws Exception {
        RecordingScanController controller = new RecordingScanController("vb");
        assertEquals(Arrays.asList("2:\"say \"\"hi\"\" ' no\"", "4:\"Hello world\""),
                controller.strings(new VbStringAnalyzer(controller), new VbCommentRecognizer(), "a.vb",
                        VbCommentRecognizerTest.SOURCE));
    }
}
