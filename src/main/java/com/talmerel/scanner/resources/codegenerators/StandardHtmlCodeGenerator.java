/*
 * Produces the same text as the standard generator by passing every argument through. The override
 * adds no step of its own.
 */
package com.talmerel.scanner.resources.codegenerators;

import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.util.ScanConfiguration;

public class StandardHtmlCodeGenerator extends StandardCodeGenerator {
    
    @Override
    public String getCode(ScanConfiguration scanConfig, GIResource resource, String key, String originalString, String filename) {
        String replacementText = super.getCode(scanConfig, resource, key, originalString, filename);
        return replacementText;        
    }
}
