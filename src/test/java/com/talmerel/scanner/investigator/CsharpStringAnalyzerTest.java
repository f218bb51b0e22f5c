/*
 * Runs the C# string analyzer over the C# comment recognizer's test source and checks the reported
 * literals in order. They include a string with an escaped quote, a string whose trailing
 * backslash does not escape its closing quote, a string whose braces hold nested quoted strings,
 * and a string using doubled quotes.
 */
package com.talmerel.scanner.investigator;

import static org.junit.Assert.assertEquals;

import com.talmerel.scanner.antlr.csharp.CsharpCommentRecognizer;
import com.talmerel.scanner.antlr.csharp.CsharpCommentRecognizerTest;

import java.util.Arrays;

import org.junit.Test;

public class CsharpStringAnalyzerTest {

    @Test
    public void realStringsAreReportedAtTheirLines() throws Exception {
        RecordingScanController controller = new RecordingScanController("c#");
        assertEquals(Arrays.asList("2:\"say \\\"hi // no\"", "2:\"C:\\dir\\\"", "3:\"{(a ? \"/*\" : \"b\")} // no\"",
                "3:\"say \"\"hi\"\"\""),
                controller.strings(new CsharpStringAnalyzer(controller), new CsharpCommentRecognizer(), "a.cs",
                        CsharpCommentRecognizerTest.SOURCE));
    }
}
