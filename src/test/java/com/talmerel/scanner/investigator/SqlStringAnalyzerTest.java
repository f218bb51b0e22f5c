/*
 * Checks that the SQL string analyzer, run through a recording controller over the SQL comment
 * recognizer's shared sample, reports each real string literal as "line:literal", keeping doubled
 * quotes and comment markers inside the literal.
 */
package com.talmerel.scanner.investigator;

import static org.junit.Assert.assertEquals;

import com.talmerel.scanner.antlr.sql.SqlCommentRecognizer;
import com.talmerel.scanner.antlr.sql.SqlCommentRecognizerTest;

import java.util.Arrays;

import org.junit.Test;

public class SqlStringAnalyzerTest {

    @Test
    public void realStringsAreReportedAtTheirLines() throws Exception {
        RecordingScanController controller = new RecordingScanController("sql");
        assertEquals(Arrays.asList("2:'it''s -- no'", "2:\"a \"\"/*b\"", "4:'Hello world'"),
                controller.strings(new SqlStringAnalyzer(controller), new SqlCommentRecognizer(), "a.sql",
                        SqlCommentRecognizerTest.SOURCE));
    }
}
