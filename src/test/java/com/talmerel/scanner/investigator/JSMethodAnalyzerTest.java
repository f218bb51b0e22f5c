/*
 * Checks that the JavaScript method analyzer reports a locale-sensitive method call written as a
 * qualified name, but not when it appears in a comment or is split by spaces. withMethod builds
 * the recording controller that the Java method test reuses.
 */
package com.talmerel.scanner.investigator;

import static org.junit.Assert.assertEquals;

import com.talmerel.scanner.antlr.javascript.JavaScriptCommentRecognizer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

public class JSMethodAnalyzerTest {

    /** A recording controller whose ruleset has the one locale-sensitive method pattern. */
    static RecordingScanController withMethod(String language, final String pattern) throws Exception {
        // The anonymous subclass replaces only these two lookups; everything else comes from
        // RecordingScanController.
        return new RecordingScanController(language) {
            @Override
            public HashMap<String, String> getLocaleSensitiveMethodPatterns() {
                HashMap<String, String> patterns = new HashMap<String, String>();
                patterns.put(pattern, "Dates");
                return patterns;
            }

            @Override
            public Vector<String> getMethodLineFilter() {
                return new Vector<String>();
            }
        };
    }

    @Test
    public void qualifiedMethodNamesAreFound() throws Exception {
        RecordingScanController controller = withMethod("javascript", "Date\\.parse");
        assertEquals(Arrays.asList("2:Date.parse"), controller.strings(new JSMethodAnalyzer(controller),
                new JavaScriptCommentRecognizer(), "a.js", "// Date.parse(s)\nvar d = Date.parse(s), e = Date . parse;\n"));
    }
}
