/*
 * Holds a project summary of a name, a database name, a database project name and a server URL,
 * plus an id; getFacade copies all five into a new ProjectSummaryFacade.
 */
package com.talmerel.database.hibernate.pojos;

import com.talmerel.database.hibernate.facade.ProjectSummaryFacade;

import java.io.Serializable;

public class ProjectSummary implements Serializable{
	private Long id;
	private String name;
	private String dbName;
	private String dbProjectName;
	private String serverUrl;
	
	public ProjectSummary(){}

	/**
	 * Fills three of the five fields; id and dbProjectName stay null until their setters run.
	 */
	public ProjectSummary(String name, String dbName, String serverUrl){
		this.name = name;
		this.dbName = dbName;
		this.serverUrl = serverUrl;
	}
	
	public String getDbName() {
		return dbName;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getDbProjectName() {
		return dbProjectName;
	}

	public void setDbProjectName(String dbProjectName) {
		this.dbProjectName = dbProjectName;
	}
	
	/**
	 * Builds a fresh facade on every call from the current values, so later changes to this
	 * summary do not reach facades already returned.
	 */
	public ProjectSummaryFacade getFacade(){
		ProjectSummaryFacade facade = new ProjectSummaryFacade();
		facade.setId(getId());
		facade.setDbName(getDbName());
		facade.setDbProjectName(getDbProjectName());
		facade.setName(getName());
		facade.setServerUrl(getServerUrl());
		return facade;
	}
}
