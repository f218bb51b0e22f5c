/*
 * Holds a snapshot of project base paths and of each scan's ruleset and file paths, keyed by
 * project name and then scan name, filled by a constructor from an in-memory collection or from
 * ProjectDao. Callers can edit the snapshot with setBasepath, setRuleset, changeBasepath and
 * renameProject, then apply it with an updateReconciledData overload to a collection or to a
 * ProjectConfiguration. Applying writes the normalized stored base path, resolves each scan's
 * ruleset against the user ruleset table, and rebases each resource file path from the old base to
 * the new one through updateResourcePath. The snapshot must be filled before it is applied, since
 * the update methods read only what the constructor and setters stored. The status field only
 * records an import outcome for callers.
 */
package com.talmerel.database.hibernate.util;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.facade.DataCollection;
import com.talmerel.database.hibernate.facade.ProjectCollection;
import com.talmerel.database.hibernate.facade.ScanCollection;
import com.talmerel.database.hibernate.facade.ScanFacade;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.scanner.resources.GIResourceTypes;
import com.talmerel.scanner.resources.GISupportedLanguages;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrConfig;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ProjectConfiguration;
import com.talmerel.scanner.util.RulesetData;
import com.talmerel.scanner.util.RulesetTable;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class stores the project and scan information for a database. It can be used to access and
 * update the basepath, ruleset, and resource file paths with any changes from other inspected
 * databases. It is also used to tell whether or not the latest database file was successfully
 * imported or cancelled.
 * 
 */
public class ProjectReconcileData
{
    /**
     * Outcome of an import, held in status; no code in this class sets it other than setStatus.
     */
    public enum ImportReconcileStatus {
        SUCCESS, CANCEL, FAILED
    };

    /**
     * Its key set decides what getProjects returns and which projects reconcileProjects visits.
     */
    private Map<String, String> m_projectBasePaths = new HashMap<String, String>();
    /**
     * Inner maps are reused when the same project is loaded again, so scans from several sources
     * merge into one map.
     */
    private Map<String, Map<String, ReconcileRuleset>> m_scanRuleSets =
        new HashMap<String, Map<String, ReconcileRuleset>>();

    /**
     * Starts as SUCCESS and changes only through setStatus.
     */
    private ImportReconcileStatus status = ImportReconcileStatus.SUCCESS;

    /**
     * The data is passed to the ProjectCollection overload, which reads both projects and their
     * scans from this one object.
     */
    public ProjectReconcileData(DataCollection data)
    {
        getReconcileData(data);
    }

    public ProjectReconcileData(ProjectCollection data)
    {
        getReconcileData(data);
    }

    /**
     * Only scan rulesets are stored, so getProjects returns an empty array and the
     * ProjectCollection update overloads change nothing.
     */
    public ProjectReconcileData(String projectName, ScanCollection data)
    {
        getScanRulesets(projectName, data);
    }

    public ProjectReconcileData(String projectName)
    {
        String basePath = ProjectDao.getBasePath(projectName);
        m_projectBasePaths.put(projectName, basePath);

        getScanRulesets(projectName);
    }

    /**
     * A name given twice rewrites its base path and merges its scans into the map built the first
     * time.
     */
    public ProjectReconcileData(String[] projectNames)
    {
        for (String projectName : projectNames) {
            String basePath = ProjectDao.getBasePath(projectName);
            m_projectBasePaths.put(projectName, basePath);

            getScanRulesets(projectName);
        }
    }

    private void getReconcileData(ProjectCollection data)
    {
        for (Project project : data.getProjects()) {
            String projName = project.getName();
            m_projectBasePaths.put(projName, project.getBasePath());

            getScanRulesets(projName, data);
        }
    }

    /**
     * An existing scan map for the project is extended, not replaced; a scan whose name is already
     * present is overwritten by the newer snapshot.
     */
    private void getScanRulesets(String projectName, ScanCollection data)
    {
        Iterator<Scan> itScan = data.getScans(projectName).iterator();
        Map<String, ReconcileRuleset> ruleSetMap = m_scanRuleSets.get(projectName);

        if (ruleSetMap == null) {
            ruleSetMap = new HashMap<String, ReconcileRuleset>();
        }

        while (itScan.hasNext()) {
            Scan scan = itScan.next();
            ReconcileRuleset reconcileRS = new ReconcileRuleset(scan);
            ruleSetMap.put(scan.getName(), reconcileRS);
        }

        // The map is stored even when the project has no scans, so getScans then returns an empty
        // array instead of failing.
        m_scanRuleSets.put(projectName, ruleSetMap);
    }

    private void getScanRulesets(String projectName)
    {
        Iterator<ScanFacade> itScan = ProjectDao.getScans(projectName, true).iterator();
        Map<String, ReconcileRuleset> ruleSetMap = m_scanRuleSets.get(projectName);

        if (ruleSetMap == null) {
            ruleSetMap = new HashMap<String, ReconcileRuleset>();
        }

        while (itScan.hasNext()) {
            ScanFacade scan = itScan.next();
            ruleSetMap.put(scan.getName(), new ReconcileRuleset(scan));
        }

        m_scanRuleSets.put(projectName, ruleSetMap);
    }

    public String[] getProjects()
    {
        Set<String> projects = m_projectBasePaths.keySet();
        return projects.toArray(new String[projects.size()]);
    }

    /**
     * The project must have been loaded; for an unknown name the inner map is null and keySet is
     * called on it.
     */
    public String[] getScans(String projectName)
    {
        Map<String, ReconcileRuleset> ruleSetMap = m_scanRuleSets.get(projectName);
        Set<String> scans = ruleSetMap.keySet();
        return scans.toArray(new String[scans.size()]);
    }

    public void updateReconciledData(DataCollection data)
    {
        reconcileProjects(data);
    }

    public void updateReconciledData(ProjectCollection data)
    {
        reconcileProjects(data);
    }

    /**
     * Linear search by exact, case-sensitive name, returning the first match, or null when no
     * project has that name.
     */
    private Project getProject(String projectName, ProjectCollection data)
    {
        List<Project> projectList = data.getProjects();
        for (Project project : projectList) {
            if (project.getName().equals(projectName)) {
                return project;
            }
        }
        return null;
    }

    /**
     * Copies each stored ruleset into the collection, and passes basepath as both old and new
     * base. With basepath "C:/proj", "C:/proj/res.rc" stays the same, while "D:/x/res.rc" becomes
     * "C:/proj/res.rc". Unknown projects are ignored.
     */
    public void updateReconciledData(String projectName, String basepath, ScanCollection data)
    {
        Map<String, ReconcileRuleset> ruleSetMap = m_scanRuleSets.get(projectName);

        if (ruleSetMap == null) {
            return;
        }

        for (String scanName : ruleSetMap.keySet()) {
            ReconcileRuleset ruleset = ruleSetMap.get(scanName);
            data.getRuleSet(projectName, scanName).setRulesetId(ruleset.getId());
            data.getRuleSet(projectName, scanName).setName(ruleset.getName());
            data.getRuleSet(projectName, scanName).setLanguage(ruleset.getLanguage());
            data.getRuleSet(projectName, scanName).setLanguageVariant(
                ruleset.getLanguageVariant());

            String path = GIUtilities.normalizePath(ruleset.getResFilePath());

            String newResourcePath = ProjectReconcileData.updateResourcePath(path, basepath,
                basepath);

            // A null result means the stored path was null, so the collection's path is left as it
            // was.
            if (newResourcePath != null) {
                data.setResFilePath(newResourcePath, projectName, scanName);
            }
        }
    }

    /**
     * Sets the configuration's base path to the stored one for its project, writes it through
     * ProjectDao, and then rebases scan paths from the configuration's previous base path.
     */
    public void updateReconciledData(ProjectConfiguration projectConfig)
    {
        // Read before setBasePath overwrites it, because updateScanRulesets needs the old base to
        // rebase resource paths.
        String origBasePath = projectConfig.getBasePath();
        String newBasePath =
            GIUtilities.normalizePath(m_projectBasePaths.get(projectConfig.getProjectName()));
        projectConfig.setBasePath(newBasePath);
        ProjectDao.setBasePath(projectConfig.getProjectName(), newBasePath, false, false);
        updateScanRulesets(projectConfig, origBasePath, newBasePath);
    }

    private void reconcileProjects(ProjectCollection data)
    {
        // Projects in the snapshot but not in the collection are skipped, and projects only in the
        // collection are not touched.
        for (String projectName : m_projectBasePaths.keySet()) {
            Project project = getProject(projectName, data);
            if (project == null) {
                continue;
            }
            // Captured before setBasePath so the scan paths can be rebased from the old base to
            // the new one.
            String origBasePath = project.getBasePath();
            String newBasePath =
                GIUtilities.normalizePath(m_projectBasePaths.get(projectName));
            project.setBasePath(newBasePath);
            updateScanRulesets(projectName, data, origBasePath, newBasePath);
        }
    }

    /**
     * For each stored scan, keeps the stored ruleset id only if the user ruleset table has that id
     * with the same language, and otherwise looks the ruleset up by name. Then it writes the
     * result and the rebased resource path into the collection.
     */
    private void updateScanRulesets(String projectName,
        ScanCollection data, String origBasePath, String newBasePath)
    {
        origBasePath = GIUtilities.normalizePath(origBasePath);
        newBasePath = GIUtilities.normalizePath(newBasePath);

        Map<String, ReconcileRuleset> ruleSetMap = m_scanRuleSets.get(projectName);
        // Fetched before the null check, so the table is requested even for a project with no
        // stored scans.
        RulesetTable rulesetTable = GyzrConfig.getInstance().getAllAvailableUserRulesets();

        if (ruleSetMap == null) {
            return;
        }

        for (String scanName : ruleSetMap.keySet()) {
            ReconcileRuleset ruleset = ruleSetMap.get(scanName);
            long id = ruleset.getId();
            String language = ruleset.getLanguage();
            String languageVariant = ruleset.getLanguageVariant();
            RulesetData rulesetData = rulesetTable.get(id);

            // Example: stored id 12 with language "Java", but the table's entry 12 is "C++", so
            // the id is dropped. A by-name lookup of "MyRules" finding id 30 then writes 30 with
            // that entry's language and variant.
            if ((rulesetData == null) || (!rulesetData.getLanguage().equals(language))) {
                id = -1;
            }

            if (id == -1) {
                String name = ruleset.getName();
                rulesetData = rulesetTable.getByName(name);

                if (rulesetData != null) {
                    id = rulesetData.getId();
                    language = rulesetData.getLanguage();
                    languageVariant = rulesetData.getVariant();
                } else {
                    GyzrLogger.getLogger(getClass()).error(
                        CoreMessages.format(CoreMessages
                            .getString("com.talmerel.database.hibernate.util.ProjectReconcileData.RULESET_201"), //$NON-NLS-1$
                            name));
                }
            }

            // The name always comes from the snapshot, even when the id was resolved by name.
            data.getRuleSet(projectName, scanName).setName(ruleset.getName());
            data.getRuleSet(projectName, scanName).setRulesetId(id);
            data.getRuleSet(projectName, scanName).setLanguage(language);
            data.getRuleSet(projectName, scanName).setLanguageVariant(languageVariant);

            String path = GIUtilities.normalizePath(ruleset.getResFilePath());
            String newResourcePath = updateResourcePath(path, origBasePath, newBasePath);
            if (newResourcePath != null) {
                data.setResFilePath(newResourcePath, projectName, scanName);
            }
        }
    }

    /**
     * Applies the snapshot to the scan configurations of one project, and ends each scan with
     * loadConfig(true) after all its setters. Scans present in the snapshot but absent from the
     * configuration are logged and skipped. Unlike the collection path, the stored ruleset id is
     * written without checking it against the table.
     */
    void updateScanRulesets(ProjectConfiguration projectConfig, String origBasePath,
        String newBasePath)
    {
        origBasePath = GIUtilities.normalizePath(origBasePath);
        newBasePath = GIUtilities.normalizePath(newBasePath);

        RulesetTable rulesetTable = GyzrConfig.getInstance().getAllAvailableUserRulesets();
        Map<String, ReconcileRuleset> ruleSetMap =
            m_scanRuleSets.get(projectConfig.getProjectName());

        if (ruleSetMap == null) {
            return;
        }

        for (String scanName : ruleSetMap.keySet()) {
            ScanConfiguration config = projectConfig.getScan(scanName, false);

            if (config == null) {
                GyzrLogger
                    .getLogger(ProjectReconcileData.class)
                    .info(CoreMessages.format(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectReconcileData.UNABLET_202"), //$NON-NLS-1$
                        projectConfig.getProjectName(), scanName));
                continue;
            }

            ReconcileRuleset ruleset = ruleSetMap.get(scanName);

            // A null entry can be present when setRuleset stored null for this scan name.
            if (ruleset == null) {
                GyzrLogger
                    .getLogger(ProjectReconcileData.class)
                    .info(CoreMessages.format(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectReconcileData.UNABLET_203"), //$NON-NLS-1$
                        projectConfig.getProjectName(), scanName));
                continue;
            }

            RulesetData oldRuleset = rulesetTable.get(config.getRuleSetId());
            RulesetData newRuleset = rulesetTable.get(ruleset.getId());

            // Defaults are reset only when the new ruleset exists in the table and the old one is
            // missing or has another language. Switching between rulesets of the same language
            // keeps the configured resource type, retrieval method and unsafe-method flag.
            if (newRuleset != null) {
                if ((oldRuleset == null)
                    || (!oldRuleset.getLanguage().equals(newRuleset.getLanguage()))) {
                    String language = newRuleset.getLanguage();
                    String variant = newRuleset.getVariant();
                    // Retrieval method defaults depend on the resource type chosen here, so the
                    // type must be computed first.
                    String rsc = GISupportedLanguages.getDefaultResourceType(language, variant);
                    config.setResourceType(rsc);
                    config.setStringRetrievalMethod(GIResourceTypes.getDefaultRetrievalMethod(
                        language, variant, rsc));
                    config.setUnsafeMethods(GISupportedLanguages.isLocaleSensitiveMethodSupported(language));
                }
            }

            config.setRuleSet(ruleset.getId(), ruleset.getName());

            String path = GIUtilities.normalizePath(ruleset.getResFilePath());
            String newResourcePath = updateResourcePath(path, origBasePath, newBasePath);
            if (newResourcePath != null) {
                config.setResourceFilePath(newResourcePath);
            }

            // Runs after the ruleset and path setters so the reload sees this scan's final
            // settings.
            config.loadConfig(true);
        }
    }

    /**
     * Change basepath of a path
     * 
     * @param path
     * @param origBasePath
     * @param newBasePath
     * @return modified path
     */
    public static String updateResourcePath(String path, String origBasePath, String newBasePath)
    {
        // A null return tells callers to keep their current path.
        if (path == null) {
            return null;
        }

        // Without both bases there is nothing to rebase against, so the path is returned as is.
        if ((newBasePath == null) || (origBasePath == null)) {
            return path;
        }

        // strip out old path
        if (path.toLowerCase().startsWith(origBasePath.toLowerCase())) {
            // Case-insensitive prefix match: "C:/Old/res/a.rc" with old base "c:/old" and new base
            // "D:/new" gives "D:/new/res/a.rc".
            String resPath = newBasePath;
            resPath += path.substring(origBasePath.length());
            return resPath;
        }

        // Case-sensitive match anywhere in the path, and everything before the match is dropped.
        // "/mnt/share/old/a.rc" with old base "share/old" and new base "/new" gives "/new/a.rc".
        int idx = path.indexOf(origBasePath);
        if (idx >= 0) {
            String resPath = newBasePath;
            resPath += path.substring(idx + origBasePath.length());
            return resPath;
        }

        // if path doesn't contain old path, just have it placed in new directory
        File f = new File(path);

        // Fallback keeps only the file name, so "E:/misc/a.rc" with new base "D:/new" gives
        // "D:/new/a.rc".
        String resPath = newBasePath;
        resPath += "/" + f.getName();
        return resPath;
    }

    /**
     * Returns the live internal map, so changes through it alter this snapshot directly.
     */
    public Map<String, String> getProjectBasePaths()
    {
        return m_projectBasePaths;
    }

    /**
     * Returns the live nested maps; edits there are used by later update calls.
     */
    public Map<String, Map<String, ReconcileRuleset>> getScanRuleSets()
    {
        return m_scanRuleSets;
    }

    public ImportReconcileStatus getStatus()
    {
        return status;
    }

    public void setStatus(ImportReconcileStatus status)
    {
        this.status = status;
    }

    public String getBasepath(String projectName)
    {
        return m_projectBasePaths.get(projectName);

    }

    /**
     * Null for an unknown project or an unknown scan.
     */
    public ReconcileRuleset getRuleset(String projectName, String scanName)
    {
        Map<String, ReconcileRuleset> ruleSetMap = m_scanRuleSets.get(projectName);

        if (ruleSetMap == null) {
            return null;
        }

        return ruleSetMap.get(scanName);
    }

    public void setBasepath(String projectName, String basepath)
    {
        m_projectBasePaths.put(projectName, basepath);
    }

    /**
     * Ignored for a project that was never loaded; a scan map is not created here.
     */
    public void setRuleset(String projectName, String scanName, ReconcileRuleset rulesetData)
    {
        Map<String, ReconcileRuleset> ruleSetMap = m_scanRuleSets.get(projectName);

        if (ruleSetMap == null) {
            return;
        }

        ruleSetMap.put(scanName, rulesetData);
    }

    /**
     * Replaces the base path only when it equals basepath exactly, case included; otherwise
     * nothing changes.
     */
    public void changeBasepath(String projectName, String basepath, String newBasepath)
    {
        String path = m_projectBasePaths.get(projectName);

        if (path == null) {
            return;
        }

        if (path.equals(basepath)) {
            m_projectBasePaths.put(projectName, newBasepath);
        }
    }

    /**
     * Moves the base path and scan map to the new name, overwriting any entry already under that
     * name. An unknown old name changes nothing, and the scan map moves only if one exists.
     */
    public void renameProject(String oldProjectName, String newProjectName)
    {
        String path = m_projectBasePaths.get(oldProjectName);

        if (path == null) {
            return;
        }

        m_projectBasePaths.put(newProjectName, path);
        m_projectBasePaths.remove(oldProjectName);

        Map<String, ReconcileRuleset> ruleSetMap = m_scanRuleSets.remove(oldProjectName);
        if (ruleSetMap != null) {
            m_scanRuleSets.put(newProjectName, ruleSetMap);
        }

    }
}
