/*
 * Builds replacement text without a key. Only the original string and a fixed default comment and
 * label go into the configured template.
 */
package com.talmerel.scanner.resources.codegenerators;

import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.util.ScanConfiguration;

public class NoopCodeGenerator extends CodeGenerator {

    /**
     * Default text for [anyString]; the label below fills [commentLabel].
     */
    private final String SWING_EXTERNALIZATION_COMMENT       = "provide a comment";
    private final String SWING_EXTERNALIZATION_COMMENT_LABEL = " comment: ";

    @Override
    public String getCode(ScanConfiguration scanConfig, GIResource resource, String key, String originalString, String filename) {
        String replacementText = scanConfig.getStringRetrievalMethod();
        
        //{[originalString]}
        replacementText = replacementText.replace("[originalString]", originalString);

        // Fill in the default comment text and its label.
        replacementText = replacementText.replace("[anyString]",  SWING_EXTERNALIZATION_COMMENT);
        // For example, the template [originalString] //[commentLabel][anyString] with original
        // "OK" yields "OK" // comment: provide a comment.
        replacementText = replacementText.replace("[commentLabel]", SWING_EXTERNALIZATION_COMMENT_LABEL);
        
        return replacementText;        
    }
}
