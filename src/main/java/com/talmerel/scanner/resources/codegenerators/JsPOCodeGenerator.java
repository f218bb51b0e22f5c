/*
 * Fills the configured retrieval template with the key and, when given, the original string. The
 * resource and file name are unused.
 */
package com.talmerel.scanner.resources.codegenerators;

import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.util.ScanConfiguration;

public class JsPOCodeGenerator extends CodeGenerator {
    
    @Override
    public String getCode(ScanConfiguration scanConfig, GIResource resource, String key, String originalString, String filename) {
        String replacementText = scanConfig.getStringRetrievalMethod();
        
        //{[key], [originalString]}
        replacementText = replacementText.replace("[key]", key);

        // A null original string leaves any [originalString] placeholder in the output unchanged.
        if (originalString != null) {
            replacementText = replacementText.replace("[originalString]", originalString);
        }        
                
        return replacementText;
    }
}
