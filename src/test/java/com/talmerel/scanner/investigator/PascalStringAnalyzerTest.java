/*
 * Runs the Pascal string analyzer, under language "delphi", over the Pascal comment recognizer's
 * test source. It checks that only the two real string literals are reported and none of the
 * quoted text inside brace or line comments.
 */
package com.talmerel.scanner.investigator;

import static org.junit.Assert.assertEquals;

import com.talmerel.scanner.antlr.pascal.PascalCommentRecognizer;
import com.talmerel.scanner.antlr.pascal.PascalCommentRecognizerTest;

import java.util.Arrays;

import org.junit.Test;

public class PascalStringAnalyzerTest {

    @Test
    public void realStringsAreReportedAtTheirLines() throws Exception {
        RecordingScanController controller = new RecordingScanController("delphi");
        // The doubled quote in 'It''s { no' stays in the detail as written, and the '{' inside it
        // does not start a comment.
        assertEquals(Arrays.asList("3:'It''s { no'", "4:'Hello world'"),
                controller.strings(new PascalStringAnalyzer(controller), new PascalCommentRecognizer(), "a.pas",
                        PascalCommentRecognizerTest.SOURCE));
    }
}
