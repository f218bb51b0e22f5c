/*
 * Checks that the Java method analyzer finds a locale-sensitive qualified method name even when a
 * package name precedes it, while skipping the same name inside a block comment and inside a
 * string literal.
 */
package com.talmerel.scanner.investigator;

import static org.junit.Assert.assertEquals;

import com.talmerel.scanner.antlr.java.JavaCommentRecognizer;

import java.util.Arrays;

import org.junit.Test;

public class JavaMethodAnalyzerTest {

    @Test
    public void qualifiedMethodNamesAreFoundInsidePackageNames() throws Exception {
        RecordingScanController controller = JSMethodAnalyzerTest.withMethod("java", "Calendar\\.getInstance");
        assertEquals(Arrays.asList("2:Calendar.getInstance"), controller.strings(new JavaMethodAnalyzer(controller),
                new JavaCommentRecognizer(), "A.java",
                "class A { /* Calendar.getInstance() */\n  Object c = java.util.Calendar.getInstance(), s = \"Calendar.getInstance\";\n}\n"));
    }
}
