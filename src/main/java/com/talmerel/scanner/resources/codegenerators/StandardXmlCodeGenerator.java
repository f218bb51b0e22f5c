/*
 * Runs the standard key and original-string substitution, then fills each [filename] with the
 * normalized path of the source file.
 */
package com.talmerel.scanner.resources.codegenerators;

import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.ScanConfiguration;

public class StandardXmlCodeGenerator extends StandardCodeGenerator {
    
    @Override
    public String getCode(ScanConfiguration scanConfig, GIResource resource, String key, String originalString, String filename) {
        String replacementText = super.getCode(scanConfig, resource, key, originalString, filename);
        // This runs after the parent's substitution, so [filename] is filled once the key and
        // original string are already in place.
        replacementText = replacementText.replace("[filename]", GIUtilities.normalizePath(filename));		      
        return replacementText;        
    }
}
