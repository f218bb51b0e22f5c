/*
 * Fills @key@ placeholders in one template line from a list of key/value substitutions, and
 * returns null for a line whose unfilled placeholder does not permit keeping it.
 */
package com.talmerel.scanner.util;

import java.util.List;

public class TemplateFileSubstitution {
    private final String key;
    private final String value;
    private final boolean keepLineIfEmpty;

    public TemplateFileSubstitution(String key, String value, boolean keepLineIfEmpty){
        this.key = key;
        this.value = value;
        this.keepLineIfEmpty = keepLineIfEmpty;
    }

    public static String performSubstitutions(String line, List<TemplateFileSubstitution> substitutions) {
        if(line==null || line.isEmpty()) {
            return "";
        }
        String result = line;
        boolean hasIgnoreIfEmpty = false;
        for(TemplateFileSubstitution substitution : substitutions) {
            String matchString = "@" + substitution.key + "@";
            String value = substitution.value;
            if(result.indexOf(matchString) != -1){
                if(value==null){
                    // Null and empty values act alike; once set, the flag discards the line even
                    // if other placeholders were filled.
                    hasIgnoreIfEmpty |= !substitution.keepLineIfEmpty;
                    if(substitution.keepLineIfEmpty) {
                        result = result.replace(matchString, "");
                    }
                } else if(value.isEmpty()){
                    hasIgnoreIfEmpty |= !substitution.keepLineIfEmpty;
                    if(substitution.keepLineIfEmpty) {
                        result = result.replace(matchString, "");
                    }
                } else {
                    result = result.replace(matchString, value);
                }
            }
        }
        if(hasIgnoreIfEmpty){
            result=null;
        }
        return result;
    }
}
