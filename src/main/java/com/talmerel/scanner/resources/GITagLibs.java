/*
 * Maps each tag-library name to the code generator that writes its markup, with none mapped to
 * null. It also keeps a shared static list of the three names in the order none, JSTL, struts.
 * getName reverses the mapping by instance type, and any other generator, or null, yields none.
 */
package com.talmerel.scanner.resources;

import com.talmerel.scanner.resources.codegenerators.CodeGenerator;
import com.talmerel.scanner.resources.codegenerators.JSTLCodeGenerator;
import com.talmerel.scanner.resources.codegenerators.StrutsCodeGenerator;

import java.util.ArrayList;
import java.util.HashMap;

public class GITagLibs extends HashMap<String, CodeGenerator> {

    public static final String NONE = "none";
    public static final String JSTL =  "JSTL";
    public static final String STRUTS = "struts";

    private static ArrayList m_names = new ArrayList();
    static {
        m_names.add(NONE);
        m_names.add(JSTL);
        m_names.add(STRUTS);
    }

    public static ArrayList getTaglibNames() {
        return m_names;
    }

    public GITagLibs() {
        put(NONE, null);
        put(JSTL, new JSTLCodeGenerator());
        put(STRUTS, new StrutsCodeGenerator());
    }

    public String getName(CodeGenerator generator) {
        if (generator instanceof StrutsCodeGenerator) {
            return STRUTS;
        } else if (generator instanceof JSTLCodeGenerator) {
            return JSTL;
        }
        return NONE;
    }
}
