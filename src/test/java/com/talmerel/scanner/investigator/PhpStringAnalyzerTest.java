/*
 * Runs the PHP string analyzer over the PHP comment recognizer's test source. It checks that
 * single-quoted, interpolated double-quoted and heredoc strings are reported, and that the quotes
 * inside comments are not.
 */
package com.talmerel.scanner.investigator;

import static org.junit.Assert.assertEquals;

import com.talmerel.scanner.antlr.php.PhpCommentRecognizer;
import com.talmerel.scanner.antlr.php.PhpCommentRecognizerTest;

import java.util.Arrays;

import org.junit.Test;

public class PhpStringAnalyzerTest {

    @Test
    public void stringsAndHeredocsAreReportedAtTheirLines() throws Exception {
        RecordingScanController controller = new RecordingScanController("php");
        assertEquals(Arrays.asList("2:'it\\'s // no'", "3:\"a {$o->f(\"#\")} b\"", "3:<<<EOT\n  # no\n  EOT"),
                controller.strings(new PhpStringAnalyzer(controller), new PhpCommentRecognizer(), "a.php",
                        PhpCommentRecognizerTest.SOURCE));
    }
}
