/*
 * Fills the [catd], [set], [key] and [originalString] placeholders of the configured retrieval
 * template. The first two come from the scan configuration, the last two from the arguments.
 */
package com.talmerel.scanner.resources.codegenerators;

import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.util.ScanConfiguration;

public class MsgCodeGenerator extends CodeGenerator {
    
    @Override
    public String getCode(ScanConfiguration scanConfig, GIResource resource, String key, String originalString, String filename) {
        String replacementText = scanConfig.getStringRetrievalMethod();
        
        //{[catd], [set], [key], [originalString]} 
        replacementText = replacementText.replace("[catd]", scanConfig.getCatalogDescriptionVar());        
        // String.replace swaps every occurrence, so a placeholder used twice in the template is
        // filled twice.
        replacementText = replacementText.replace("[set]", scanConfig.getSetName());
        replacementText = replacementText.replace("[key]", key);
        replacementText = replacementText.replace("[originalString]", originalString);

        return replacementText;
    }

}
