/*
 * Builds retrieval code for Java embedded in page markup. It fills the configured method
 * template's [key], [originalString] and [filename] placeholders, then inserts a class prefix just
 * after the opening scriptlet or script tag, which getMethodStart locates. The class comes from
 * the configuration, else from the resource, else from the capitalized scan name.
 */
package com.talmerel.scanner.resources.codegenerators;

import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.PropertiesResource;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.ScanConfiguration;

public class JavaHTMLCodeGenerator extends CodeGenerator {
    
    @Override
    public String getCode(ScanConfiguration scanConfig, GIResource resource, String key, String originalString, String filename) {
        String replacementClass  = "";
        String replacementMethod = scanConfig.getStringRetrievalMethod();
        
        replacementClass = scanConfig.getStringRetrievalClass();
        if ((replacementClass == null) || (replacementClass.isEmpty())) {
            replacementClass = resource.getRetreivalClass(scanConfig, filename);
        }
        boolean useRetrievalClass = scanConfig.getUseRetrievalClass();

        replacementMethod = replacementMethod.replace("[key]", key);

        if (originalString != null) {
            replacementMethod = replacementMethod.replace("[originalString]", originalString);
        }
        
        // If this is source line code restoration and the retrieval method is a bundled resource type,
        //  fill the literal brackets with the name of the file (filename has full path).
        if (filename != null && replacementMethod.contains("[filename]")
         && resource instanceof PropertiesResource) {
        	// Only a properties resource can supply a bundle name, and the file path is normalized
        	// before that name is derived from it.
        	PropertiesResource propResource = (PropertiesResource) resource;
    		// Strip the extension and translate path to package.
        	String bundleName = propResource.getBundleName(scanConfig.getResourceFilePathValue(), 
        												   GIUtilities.normalizePath(filename), 
        												   scanConfig.getStringRetrievalPackage());
            replacementMethod = replacementMethod.replace("[filename]",  bundleName);
        }


        //if we are not using an existing class & method, only use the method
        if (!useRetrievalClass) {
            // Without a retrieval class, the filled template goes out as is, with no prefix
            // inserted.
            return replacementMethod;
        }
        
        // The index falls after the tag opener, so the prefix lands inside the scriptlet rather
        // than before it.
        int idx = getMethodStart(replacementMethod);
        
        String code = "";
        if (replacementClass != null && replacementClass.trim().length() > 0) {
            code = replacementMethod.substring(0, idx) + replacementClass + "." + replacementMethod.substring(idx);   
        } else {
            // With no usable class, the capitalized scan name serves as the prefix.
            code = replacementMethod.substring(0, idx) + GIUtilities.capitalizeName(scanConfig.getScanName()) + "." + replacementMethod.substring(idx); 
        }
        return code;
    }
    
    public static int getMethodStart(String methodStr) {
        // <%= and <%! are checked before <% because <% also matches them and would put the prefix
        // before the = or !. For example "<%=getText()%>" returns 3, giving "<%=Cls.getText()%>".
        int idx = methodStr.indexOf("<%=");
        if (idx >= 0) {
            return idx + 3;
        }
        idx = methodStr.indexOf("<%!");
        if (idx >=0) {
            return idx + 3;
        }
        idx = methodStr.indexOf("<%");
        if (idx >=0) {
            return idx + 2;
        }
        // For a script tag the prefix goes after its closing >, or after the seven characters of
        // <script if no > follows. With no opener at all the index is 0, so the prefix goes first.
        idx = methodStr.toLowerCase().indexOf("<script");
        if (idx >=0) {
            int end = methodStr.indexOf('>', idx);
            return (end >= 0) ? end + 1 : idx + 7;
        }
        return 0;
    }
}
