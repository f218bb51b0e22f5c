/*
 * Holds the settings for one scan: names, ruleset owner, machine-learning flag, encoding, a set of
 * scan item strings, and two nested holders. Comments keeps four marker texts and Checks keeps
 * four check toggles. In both holders null means unset, and their getters supply a default: a
 * ScanConfiguration constant for each marker and true for each check. The outer getters recreate a
 * holder or the item set if it is null, so callers can chain calls on the result.
 */
package com.talmerel.database.hibernate.facade;

import com.talmerel.scanner.util.ScanConfiguration;

import java.util.HashSet;
import java.util.Set;

public class LiteScanFacade {
    private String scanName;
    private String rulesetName;
    private String rulesetOwner;
    private boolean usedMachineLearning;
    private String encoding;
    private Checks checks;
    private Comments comments;

    /**
     * Marker texts, stored exactly as set. Only null triggers a default, so an empty string is
     * kept and returned as is.
     */
    public static class Comments {
        String todo;
        String ignoreNextLine;
        String startIgnore;
        String endIgnore;

        //Comments
        public void setTodo(String comment) {
            // Passing null here restores the default, e.g. setTodo(null) makes getTodo return
            // GI_TODO_COMMENT_DEFAULT.
            this.todo = comment;
        }

        public void setIgnoreNextLine(String comment) {
            this.ignoreNextLine = comment;
        }

        public void setStartIgnore(String comment) {
            this.startIgnore = comment;
        }

        public void setEndIgnore(String comment) {
            this.endIgnore = comment;
        }

        //comments
        public String getTodo() {
            if(todo == null)
                return ScanConfiguration.GI_TODO_COMMENT_DEFAULT;
            else
                return todo;
        }

        public String getIgnoreNextLine() {
            if(ignoreNextLine == null)
                return ScanConfiguration.GI_IGNORE_NEXT_LINE_COMMENT_DEFAULT;
            else
                return ignoreNextLine;
        }

        public String getStartIgnore() {
            if(startIgnore == null)
                return ScanConfiguration.GI_START_IGNORE_COMMENT_DEFAULT;
            else
                return startIgnore;
        }

        public String getEndIgnore() {
            if(endIgnore == null)
                return ScanConfiguration.GI_END_IGNORE_COMMENT_DEFAULT;
            else
                return endIgnore;
        }
    }

    /**
     * Uses Boolean wrappers so that "never set" (null) differs from false. The setters take
     * primitives, so once a check is set it cannot return to unset.
     */
    public static class Checks {
        Boolean embeddedStrings;
        Boolean localeSensitiveMethods;
        Boolean generalPatterns;
        Boolean staticFileReferences;

        //Checks
        public void setEmbeddedStrings(boolean check) {
            this.embeddedStrings = check;
        }

        public void setLocaleSensitiveMethods(boolean check) {
            this.localeSensitiveMethods = check;
        }

        public void setGeneralPatterns(boolean check) {
            this.generalPatterns = check;
        }

        public void setStaticFileReferences(boolean check) {
            this.staticFileReferences = check;
        }

        //checks
        public boolean getEmbeddedStrings() {
            // An unset check counts as enabled, so a fresh Checks returns true from all four
            // getters.
            if(embeddedStrings == null)
                return true;
            else
                return embeddedStrings;
        }

        public boolean getLocaleSensitiveMethods() {
            if(localeSensitiveMethods == null)
                return true;
            else
                return localeSensitiveMethods;
        }

        public boolean getGeneralPatterns() {
            if(generalPatterns == null)
                return true;
            else
                return generalPatterns;
        }

        public boolean getStaticFileReferences() {
            if(staticFileReferences == null)
                return true;
            else
                return staticFileReferences;
        }
    }

    /**
     * Created at declaration. setScanItems may store null, and getScanItems then replaces it with
     * an empty set.
     */
    private Set<String> scanItems = new HashSet<String>();

    public LiteScanFacade() {
        comments = new Comments();
        checks = new Checks();
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    public String getEncoding() {
        return this.encoding;
    }

    /**
     * Sets all four markers at once. A null argument restores that marker's default, as in the
     * single setters.
     */
    public void setComments(String todo, String next, String start, String end) {
        if(comments == null) {
            comments = new Comments();
        }
        comments.setTodo(todo);
        comments.setIgnoreNextLine(next);
        comments.setStartIgnore(start);
        comments.setEndIgnore(end);
    }

    /**
     * Arguments map in order to embedded strings, locale-sensitive methods, general patterns and
     * static file references. After this call all four are explicit, so the true defaults no
     * longer apply.
     */
    public void setChecks(boolean es, boolean lsm, boolean gp, boolean sfr) {
        if(checks == null) {
            checks = new Checks();
        }
        checks.setEmbeddedStrings(es);
        checks.setLocaleSensitiveMethods(lsm);
        checks.setGeneralPatterns(gp);
        checks.setStaticFileReferences(sfr);
    }

    /**
     * Returns the live holder, so changes made through it apply to this scan.
     */
    public Checks getChecks() {
        if(checks == null)
            checks = new Checks();
        return checks;
    }

    public Comments getComments() {
        if(comments == null)
            comments = new Comments();
        return comments;
    }

    public void setScanName(String scanName) {
        this.scanName = scanName;
    }

    public String getScanName() {
        return this.scanName;
    }

    public void setRulesetName(String rulesetName) {
        this.rulesetName = rulesetName;
    }

    public void setUsedMachineLearning(boolean usedMachineLearning) {
        this.usedMachineLearning = usedMachineLearning;
    }
    public String getRulesetName() {
        return this.rulesetName;
    }

    public boolean getUsedMachineLearning() {
        return usedMachineLearning;
    }

    public void setRulesetOwner(String rulesetOwner) {
        this.rulesetOwner = rulesetOwner;
    }

    public String getRulesetOwner() {
        return this.rulesetOwner;
    }

    public void setScanItems(Set<String> scanItems) {
        this.scanItems = scanItems;
    }

    /**
     * Returns the live set, recreated empty if it was set to null, so additions persist in this
     * scan.
     */
    public Set<String> getScanItems() {
        if(scanItems == null)
            scanItems = new HashSet<String>();
        return this.scanItems;
    }
}
