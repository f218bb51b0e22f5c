/*
 * Holds one scan's ruleset identity (id, name, language, variant), fixed at construction, together
 * with four file paths that can be changed later. Values are copied from a Scan pojo, a
 * ScanFacade, or passed in directly. ProjectReconcileData keeps one per scan: it reads the id,
 * name and language to resolve rulesets, and the resource path to rebase it onto a new base path.
 */
package com.talmerel.database.hibernate.util;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.facade.RuleSetFacade;
import com.talmerel.database.hibernate.facade.ScanFacade;
import com.talmerel.database.hibernate.pojos.RuleSet;
import com.talmerel.database.hibernate.pojos.Scan;

/**
 * Class to store the database ruleset information and resource file paths used to do
 * reconciliation between current database and a stale database.
 * 
 */
public class ReconcileRuleset
{
    /**
     * The four identity fields are final, so a different ruleset needs a new instance, while the
     * four path fields have setters.
     */
    private final long id;
    private final String name;
    private final String language;
    private final String languageVariant;
    private String basFilePath;
    private String headerFilePath;
    private String includeFilePath;
    private String resFilePath;

    public ReconcileRuleset(long id, String name, String language, String languageVariant,
        String basPath, String headerPath, String includePath, String resPath)
    {
        this.id = id;
        this.name = name;
        this.language = language;
        this.languageVariant = languageVariant;
        this.basFilePath = basPath;
        this.headerFilePath = headerPath;
        this.includeFilePath = includePath;
        this.resFilePath = resPath;
    }

    /**
     * Values are read once here, so later changes to the scan do not reach this object. The scan's
     * ruleset must be non-null, since it is dereferenced immediately.
     */
    public ReconcileRuleset(Scan scan)
    {
        RuleSet ruleset = scan.getRuleSet();
        this.id = ruleset.getRulesetId();
        this.name = ruleset.getName();
        this.language = ruleset.getLanguage();
        this.languageVariant = ruleset.getLanguageVariant();
        this.basFilePath = scan.getBasFilePath();
        this.headerFilePath = scan.getHeaderFilePath();
        this.includeFilePath = scan.getIncludeFilePath();
        this.resFilePath = scan.getResFilePath();
    }

    /**
     * Same copy as the Scan constructor, but it reads from the facade types.
     */
    public ReconcileRuleset(ScanFacade scan)
    {
        RuleSetFacade ruleset = scan.getRuleSet();
        this.id = ruleset.getRulesetId();
        this.name = ruleset.getName();
        this.language = ruleset.getLanguage();
        this.languageVariant = ruleset.getLanguageVariant();
        this.basFilePath = scan.getBasFilePath();
        this.headerFilePath = scan.getHeaderFilePath();
        this.includeFilePath = scan.getIncludeFilePath();
        this.resFilePath = scan.getResFilePath();
    }

    public String getName()
    {
        return name;
    }

    public String getLanguage()
    {
        return language;
    }

    public String getLanguageVariant()
    {
        return languageVariant;
    }

    public String getBasFilePath()
    {
        return basFilePath;
    }

    public void setBasFilePath(String basFilePath)
    {
        this.basFilePath = basFilePath;
    }

    public String getHeaderFilePath()
    {
        return headerFilePath;
    }

    public void setHeaderFilePath(String headerFilePath)
    {
        this.headerFilePath = headerFilePath;
    }

    public String getIncludeFilePath()
    {
        return includeFilePath;
    }

    public void setIncludeFilePath(String includeFilePath)
    {
        this.includeFilePath = includeFilePath;
    }

    public String getResFilePath()
    {
        return resFilePath;
    }

    public void setResFilePath(String resFilePath)
    {
        this.resFilePath = resFilePath;
    }

    public long getId()
    {
        return id;
    }

    /**
     * Produces the class name followed by a localized message. The message is formatted with all
     * eight values in field order, with id boxed as a Long.
     */
    @Override
    public String toString()
    {
        String tmp =
            getClass().getName()
                + CoreMessages.format(CoreMessages
                    .getString("com.talmerel.database.hibernate.util.ReconcileRuleset.ID0NAME_204"), //$NON-NLS-1$
                    Long.valueOf(id), name, language, languageVariant, basFilePath, headerFilePath,
                    includeFilePath, resFilePath);
        return tmp;
    }
}
