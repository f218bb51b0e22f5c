/*
 * Holds one project record: scalar details, two timestamps, sharing flags and three child
 * collections of scans, reports and scan filters. The setters and the six-argument constructor
 * store values as given, with one exception: the base path goes through GIUtilities.normalizePath
 * on every write and again on every read. getFacade builds a ProjectFacade from the current state
 * and converts each child through that child's own getFacade, so the facade reflects the project
 * only at the moment it is built.
 */
package com.talmerel.database.hibernate.pojos;

import com.talmerel.database.hibernate.facade.ProjectFacade;
import com.talmerel.scanner.util.GIUtilities;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Project implements Serializable{

	private Long id;
	private String name;
	private String description;
	private String dashboardName;
	private String basePath;
	private Date newEntryDate;
	private Date modEntryDate;
	/**
	 * The three collections start empty, so getFacade can iterate them on a new project. The
	 * getters return these same set objects, so adding to a returned set changes the project
	 * itself, while the setters swap in the caller's set.
	 */
	private Set<Scan> scanSet = new HashSet<Scan>();
	private Set<Report> reportSet = new HashSet<Report>();
	private Set<ScanFilter> scanFilters = new HashSet<ScanFilter>();
	/**
	 * Both flags default to false, but their setters accept null.
	 */
	private Boolean associated = false;
	private Boolean shared = false;
	private Date sharedModDate;
	public Project(){}

	/**
	 * Leaves id, sharedModDate and both flags at their field defaults; id is filled only through
	 * setId.
	 */
	public Project(String name, String description, String dashboardName, String basePath, Date newEntryDate, Date modEntryDate) {
		super();
		this.name = name;
		this.description = description;
		this.dashboardName = dashboardName;
		this.basePath = GIUtilities.normalizePath(basePath);
		this.newEntryDate = newEntryDate;
		this.modEntryDate = modEntryDate;
	}

	public String getBasePath() {
		// Normalizes again on read, so the result is normalized whichever route stored it.
		return GIUtilities.normalizePath(basePath);
	}

	public String getDescription() {
		return description;
	}

	public String getDashboardName(){
		return dashboardName;
	}
	
	public Long getId() {
		return id;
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

	public Set<Report> getReportSet() {
		return reportSet;
	}

	public Set<Scan> getScanSet() {
		return scanSet;
	}

	public void setBasePath(String basePath) {
		this.basePath = GIUtilities.normalizePath(basePath);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDashboardName(String dashboardName){
		this.dashboardName = dashboardName;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

	public void setModEntryDate(Date modEntryDate) {
		this.modEntryDate = modEntryDate;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewEntryDate(Date newEntryDate) {
		this.newEntryDate = newEntryDate;
	}

	public void setReportSet(Set<Report> reportSet) {
		this.reportSet = reportSet;
	}

	public void setScanSet(Set<Scan> scanSet) {
		this.scanSet = scanSet;
	}

	public Set<ScanFilter> getScanFilters() {
		return scanFilters;
	}
	
	public void setScanFilters(Set<ScanFilter> scanFilters){
		this.scanFilters = scanFilters;
	}

	public Boolean getAssociated() {
		return associated;
	}

	public void setAssociated(Boolean associated) {
		this.associated = associated;
	}

	public Boolean getShared() {
		// Maps a null flag to false, so callers, getFacade included, never get null here;
		// getAssociated has no such guard and returns whatever was last set.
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

	public ProjectFacade getFacade(){
		ProjectFacade facade = new ProjectFacade();
		facade.setId(getId());
		facade.setBasePath(getBasePath());
		facade.setDescription(getDescription());
		facade.setDashboardName(getDashboardName());
		facade.setModEntryDate(getModEntryDate());
		facade.setName(getName());
		facade.setNewEntryDate(getNewEntryDate());
		// Each child set is walked and every element's facade is added to the matching set of the
		// new facade; HashSet iteration order is unspecified, so no element order carries over.
		Iterator<Report> itReports = getReportSet().iterator();
		while(itReports.hasNext()){
			facade.getReportSet().add(itReports.next().getFacade());
		}
		Iterator<ScanFilter> itFilters = getScanFilters().iterator();
		while(itFilters.hasNext()){
			facade.getScanFilters().add(itFilters.next().getFacade());
		}
		Iterator<Scan> itScans = getScanSet().iterator();
		while(itScans.hasNext()){
			facade.getScanSet().add(itScans.next().getFacade());
		}
		facade.setAssociated(getAssociated());
		facade.setShared(getShared());
		facade.setSharedModDate(getSharedModDate());
		return facade;
	}
}
