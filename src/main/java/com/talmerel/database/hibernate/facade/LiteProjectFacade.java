/*
 * Holds the settings for one project run: login, project and report paths, report type and
 * priorities, data dictionary options, scan timeout, flags for partial results and history, and a
 * set of scan settings. The constructor creates an empty login and an empty scan set, so both
 * getters return usable objects by default. setLogin and setScans may later store null. getScans
 * recreates an empty set in that case, while getLogin returns the null as is.
 */
package com.talmerel.database.hibernate.facade;

import java.util.HashSet;
import java.util.Set;

public class LiteProjectFacade {
    private LiteLoginFacade login;
    private String projectPath;
    private String projectName;
    private String reportPath;
    private String reportType;
    private String reportPriorities;
    private String dataDictionaryLocation;
    /**
     * Primitive flags default to false and the timeout defaults to 0 until their setters run; the
     * timeout is stored as given, with no range check.
     */
    private boolean filterWithDictionary;
    private int scanTimeout;
    private boolean generatePartialResults;
    private boolean saveHistory;
    /**
     * LiteScanFacade defines no equals or hashCode, so this set holds instances by identity. Two
     * scans with the same name are both kept.
     */
    private Set<LiteScanFacade> scans;

    public LiteProjectFacade() {
        login = new LiteLoginFacade();
        scans = new HashSet<LiteScanFacade>();
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectName() {
        return this.projectName;
    }

    public void setProjectPath(String projectPath) {
        this.projectPath = projectPath;
    }

    public String getProjectPath() {
        return this.projectPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public void setReportPriorities(String reportPriorities) {
        this.reportPriorities = reportPriorities;
    }

    public void setDataDictionaryLocation(String location) {
        this.dataDictionaryLocation = location;
    }

    public void setFilterWithDictionary(boolean filter) {
        this.filterWithDictionary = filter;
    }

    public void setGeneratePartialResults(boolean partial) {
        this.generatePartialResults = partial;
    }

    public void setSaveHistory(boolean history) {
        this.saveHistory = history;
    }

    public void setScanTimeout(int timeout) {
        this.scanTimeout = timeout;
    }

    public void setScans(Set<LiteScanFacade> scans) {
        this.scans = scans;
    }

    public Set<LiteScanFacade> getScans() {
        // Recreates an empty set after setScans(null), so callers can always add scans to the
        // returned live set.
        if(scans == null)
            scans = new HashSet<LiteScanFacade>();
        return this.scans;
    }

    public void setLogin(LiteLoginFacade login) {
        // Not guarded against null; after setLogin(null), getLogin returns null.
        this.login = login;
    }

    public LiteLoginFacade getLogin() {
        return this.login;
    }

    public String getReportPath() {
        return this.reportPath;
    }

    public String getReportType() {
        return this.reportType;
    }

    public String getReportPriorities() {
        return this.reportPriorities;
    }

    public String getDataDictionaryLocation() {
        return this.dataDictionaryLocation;
    }

    public boolean getFilterWithDictionary() {
        return this.filterWithDictionary;
    }

    public int getScanTimeout() {
        return this.scanTimeout;
    }

    public boolean getGeneratePartialResults() {
        return this.generatePartialResults;
    }

    public boolean getSaveHistory() {
        return this.saveHistory;
    }
}
