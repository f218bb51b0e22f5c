package com.talmerel.scanner.resources.codegenerators;

import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.PropertiesResource;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.ScanConfiguration;

/**
 * Fills the configured retrieval method template with the key, bundle name and original string,
 * then optionally prefixes the retrieval class.
 */
public class JavaCodeGenerator extends CodeGenerator {
    
    @Override
    public String getCode(ScanConfiguration scanConfig, GIResource resource, String key, String originalString, String filename) {
        String replacementClass  = "";
        String replacementMethod = scanConfig.getStringRetrievalMethod();
        
        // A configured class takes precedence; the resource is asked for one only when the setting
        // is null or empty.
        replacementClass  = scanConfig.getStringRetrievalClass();
        if ((replacementClass == null) || (replacementClass.isEmpty())) {
            replacementClass = resource.getRetreivalClass(scanConfig, filename);
        }
        boolean useRetrievalClass = scanConfig.getUseRetrievalClass();

        // [key] is filled before [filename] and [originalString], so those placeholders inside the
        // key are expanded too; the original string goes in last and stays literal.
        replacementMethod = replacementMethod.replace("[key]", key);
        
        // If this is source line code restoration and the retrieval method is a bundled resource type,
        //  fill the literal brackets with the name of the file (filename has full path).
        if (filename != null && replacementMethod.contains("[filename]")
         && resource instanceof PropertiesResource) {
            PropertiesResource propResource = (PropertiesResource) resource;
    		// Strip the extension and translate path to package.
            String bundleName = propResource.getBundleName(scanConfig.getResourceFilePathValue(), 
                    												   GIUtilities.normalizePath(filename), 
                    												   scanConfig.getStringRetrievalPackage());
            replacementMethod = replacementMethod.replace("[filename]",  bundleName);
        }

        if (originalString != null) {
            replacementMethod = replacementMethod.replace("[originalString]", originalString);
        }
        
        //if we are not using an existing class & method, only use the method
        if (!useRetrievalClass) {
            return replacementMethod;    
        }

        // Still null only when the resource also returned no class; the bare method is used then.
        if (replacementClass == null) {
            return replacementMethod;
        }
        
        // e.g. class "Msgs" and method "getString(\"k1\")" give "Msgs.getString(\"k1\")".
        return replacementClass + "." + replacementMethod;
    }
}
