/*
 * Runs the JavaScript string analyzer over the JavaScript comment recognizer's test source and
 * checks that only the single-quoted string and the template literal are reported. Text in
 * comments, the regular expression and the string inside ${} is not reported on its own.
 */
package com.talmerel.scanner.investigator;

import static org.junit.Assert.assertEquals;

import com.talmerel.scanner.antlr.javascript.JavaScriptCommentRecognizer;
import com.talmerel.scanner.antlr.javascript.JavaScriptCommentRecognizerTest;

import java.util.Arrays;

import org.junit.Test;

public class JSLexerStringAnalyzerTest {

    @Test
    public void realStringsAreReportedAtTheirLines() throws Exception {
        RecordingScanController controller = new RecordingScanController("javascript");
        assertEquals(Arrays.asList("1:'it\\'s // no'", "2:`a ${\"/*\"} b\n// no`"),
                controller.strings(new JSLexerStringAnalyzer(controller), new JavaScriptCommentRecognizer(), "a.js",
                        JavaScriptCommentRecognizerTest.SOURCE));
    }
}
