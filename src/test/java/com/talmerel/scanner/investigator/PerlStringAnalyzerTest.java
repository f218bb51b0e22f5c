/*
 * Runs the Perl string analyzer over the Perl comment recognizer's test source. Double-quoted
 * strings, q{} quotes and heredoc bodies must be reported at their lines, while text in comments,
 * POD and the substitution is not.
 */
package com.talmerel.scanner.investigator;

import static org.junit.Assert.assertEquals;

import com.talmerel.scanner.antlr.perl.PerlCommentRecognizer;
import com.talmerel.scanner.antlr.perl.PerlCommentRecognizerTest;

import java.util.Arrays;

import org.junit.Test;

public class PerlStringAnalyzerTest {

    @Test
    public void stringsQuoteLikeStringsAndHeredocBodiesAreReportedAtTheirLines() throws Exception {
        RecordingScanController controller = new RecordingScanController("perl");
        assertEquals(Arrays.asList("2:\"say \\\"hi\\\" # no\"", "2:q{it's # no}", "4:body 'with' # no"),
                controller.strings(new PerlStringAnalyzer(controller), new PerlCommentRecognizer(), "a.pl",
                        PerlCommentRecognizerTest.SOURCE));
    }
}
