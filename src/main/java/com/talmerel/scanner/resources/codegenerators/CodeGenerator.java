package com.talmerel.scanner.resources.codegenerators;

import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.util.ScanConfiguration;

/**
 * 
 * The CodeGenerator class is an abstract class that returns trascription code
 * restore the code portions of an extracted string with the key
 *
 */
public abstract class CodeGenerator {
    
    /**
     * Gets the code to translate Strings into for a specific resource.
     * @param  scanConfig     scan configuration
     * @param  resource       the StringResource that will be restored with a resource key
     * @param  key            the key to be inserted into the source code
     * @param  originalString the StringResourceRestorer 
     * @param  filename       the name of the file the string came from (only
     *                        specified for Xml COM type)
     * @return string that represents the retrieval for the certain resource
     */
    public abstract String getCode(ScanConfiguration scanConfig, 
                                   GIResource        resource, 
                                   String            key, 
                                   String            originalString, 
                                   String            filename);
    
}
