/*
 * Runs the Objective-C and Swift string analyzers over the Objective-C comment recognizer's test
 * sources. Only real literals must be reported: an @-prefixed Objective-C string and a Swift
 * string with an interpolation. Quotes inside comments are not reported.
 */
package com.talmerel.scanner.investigator;

import static org.junit.Assert.assertEquals;

import com.talmerel.scanner.antlr.objectivec.ObjectiveCCommentRecognizer;
import com.talmerel.scanner.antlr.objectivec.ObjectiveCCommentRecognizerTest;

import java.util.Arrays;

import org.junit.Test;

public class ObjectiveCStringAnalyzerTest {

    @Test
    public void realStringsAreReportedAtTheirLines() throws Exception {
        RecordingScanController controller = new RecordingScanController("objectivec");
        assertEquals(Arrays.asList("2:@\"say \\\"hi // no\""),
                controller.strings(new ObjectiveCStringAnalyzer(controller), new ObjectiveCCommentRecognizer(), "a.m",
                        ObjectiveCCommentRecognizerTest.SOURCE));
    }

    @Test
    public void swiftStringsAreReportedWithTheirInterpolations() throws Exception {
        RecordingScanController controller = new RecordingScanController("swift2");
        // The interpolation's inner "//" string stays inside the outer literal; the "x" in the
        // trailing line comment and the quotes in the nested block comment are not reported.
        assertEquals(Arrays.asList("2:\"say \\\"hi \\(f(\"//\")) // no\""),
                controller.strings(new Swift2StringAnalyzer(controller), new ObjectiveCCommentRecognizer(), "a.swift",
                        ObjectiveCCommentRecognizerTest.SWIFT_SOURCE));
    }
}
