package com.talmerel.scanner.investigator;

import static org.junit.Assert.assertEquals;

import com.talmerel.scanner.antlr.cplusplus.CppCommentRecognizer;
import com.talmerel.scanner.antlr.cplusplus.CppCommentRecognizerTest;

import java.util.Arrays;

import org.junit.Test;

public class CppStringAnalyzerTest {

    @Test
    public void realStringsAreReportedAtTheirLines() throws Exception {
        RecordingScanController controller = new RecordingScanController("c++");
        assertEquals(Arrays.asList("2:\"say \\\"hi /* no */\"", "3:\"-(raw \" // no\n)\" )-\""),
                controller.strings(new CppStringAnalyzer(controller), new CppCommentRecognizer(), "a.cpp",
                        CppCommentRecognizerTest.SOURCE));
    }
}
