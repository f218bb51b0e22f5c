/*
 * Turns a resource key into a Struts bean:message tag, so key MSG_1 gives <bean:message
 * key="MSG_1"/>. All other arguments are ignored.
 */
package com.talmerel.scanner.resources.codegenerators;

import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.util.ScanConfiguration;

public class StrutsCodeGenerator extends CodeGenerator {
    
    @Override
    public String getCode(ScanConfiguration scanConfig, GIResource resource, String key, String originalString, String filename) {
        return "<bean:message key=\"" + key + "\"/>";
    }

}
