/*
 * Serializable facade for a project: id, name, description, dashboard name, base path, entry
 * dates, sets of scan, report and filter facades, and associated and shared flags. The base path
 * passes through GIUtilities.normalizePath both when stored and when read. deFacade copies the
 * scalar fields into a new Project entity. The three facade sets are not copied into it.
 */
package com.talmerel.database.hibernate.facade;

import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.scanner.util.GIUtilities;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ProjectFacade implements Serializable {
	private Long id;
    private String name;
    private String description;
    private String dashboardName;
    private String basePath;
    private Date newEntryDate;
    private Date modEntryDate;
    /**
     * The three sets start empty in the constructor; their setters store whatever reference is
     * passed, including null.
     */
    private Set<ScanFacade> scanSet;
    private Set<ReportFacade> reportSet;
    private Set<ScanFilterFacade> scanFilters;
    /**
     * Both flags start false, but their setters accept null. getShared maps null to false, while
     * getAssociated returns null as is.
     */
    private Boolean associated;
	private Boolean shared;
	private Date sharedModDate;

    public ProjectFacade() {
        scanSet = new HashSet<ScanFacade>();
        reportSet = new HashSet<ReportFacade>();
        scanFilters = new HashSet<ScanFilterFacade>();
        associated = false;
        shared = false;
    }

    public String getBasePath() {
        // Normalizing again on read means even a path that was stored unnormalized is handed out
        // normalized.
        return GIUtilities.normalizePath(basePath);
    }

    public String getDescription() {
        return description;
    }

    public String getDashboardName() {
        return dashboardName;
    }

    public Date getModEntryDate() {
        return modEntryDate;
    }

    public String getName() {
        return name;
    }

    public Date getNewEntryDate() {
        return newEntryDate;
    }

    public Set<ReportFacade> getReportSet() {
        return reportSet;
    }

    public Set<ScanFacade> getScanSet() {
        return scanSet;
    }



    public void setBasePath(String theBasePath) {
        // Stores the normalized form, so the raw argument is not kept.
        basePath = GIUtilities.normalizePath(theBasePath);
    }

    public void setDashboardName(String theDashboardName) {
        dashboardName = theDashboardName;
    }

    public void setDescription(String theDescription) {
        description = theDescription;
    }

    public void setModEntryDate(Date theModEntryDate) {
        modEntryDate = theModEntryDate;
    }

    public void setName(String theName) {
        name = theName;
    }

    public void setNewEntryDate(Date theNewEntryDate) {
        newEntryDate = theNewEntryDate;
    }

    public void setReportSet(Set<ReportFacade> theReportSet) {
        reportSet = theReportSet;
    }

    public void setScanSet(Set<ScanFacade> theScanSet) {
        scanSet = theScanSet;
    }

    public Set<ScanFilterFacade> getScanFilters() {
        return scanFilters;
    }

    public void setScanFilters(Set<ScanFilterFacade> scanFilters) {
        this.scanFilters = scanFilters;
    }

    public Boolean getAssociated() {
        return associated;
    }

    public void setAssociated(Boolean isAssociated) {
        associated = isAssociated;
    }

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getShared() {
		// Maps null to false, so deFacade never passes a null shared flag to the entity.
		return shared == null ? false : shared;
	}

	public void setShared(Boolean shared) {
		this.shared = shared;
	}

	public Date getSharedModDate() {
		return sharedModDate;
	}

	public void setSharedModDate(Date sharedModDate) {
		this.sharedModDate = sharedModDate;
	}

    /**
     * Builds a new Project from scalar fields only. The base path copied is the normalized value
     * from getBasePath. Scan, report and filter sets stay on the facade.
     */
    public Project deFacade() {
        Project data = new Project();

        data.setId(getId());
        data.setBasePath(getBasePath());
        data.setDescription(getDescription());
        data.setDashboardName(getDashboardName());
        data.setModEntryDate(getModEntryDate());
        data.setName(getName());
        data.setNewEntryDate(getNewEntryDate());
        data.setAssociated(getAssociated());
        data.setShared(getShared());
        data.setSharedModDate(getSharedModDate());

        return data;
    }
}
