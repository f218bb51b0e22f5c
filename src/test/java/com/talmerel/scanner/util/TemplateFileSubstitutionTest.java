/*
 * Checks that TemplateFileSubstitution.performSubstitutions fills @NAME@ markers in a template
 * line from a list of substitutions, giving back the filled line, null to drop it, or an empty
 * string for a null line.
 */
package com.talmerel.scanner.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TemplateFileSubstitutionTest {

    @Test
    public void templateLinesAreFilledKeptOrDropped() {
        List<TemplateFileSubstitution> subs = Arrays.asList(
            new TemplateFileSubstitution("CLASS", "Messages", true),
            new TemplateFileSubstitution("PACKAGE", "", false),
            new TemplateFileSubstitution("COMMENT", null, true));
        assertEquals("public class Messages {",
            TemplateFileSubstitution.performSubstitutions("public class @CLASS@ {", subs));
        // An empty value with the flag false drops the whole line, while a null value with the
        // flag true just leaves the text around the marker.
        assertNull(TemplateFileSubstitution.performSubstitutions("package @PACKAGE@;", subs));
        assertEquals("// ", TemplateFileSubstitution.performSubstitutions("// @COMMENT@", subs));
        assertEquals("", TemplateFileSubstitution.performSubstitutions(null, subs));
    }
}
