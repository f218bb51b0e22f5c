/*
 * Serializable facade for a project summary with id, name, database name, database project name
 * and server URL. deFacade copies all five fields into a new ProjectSummary entity.
 */
package com.talmerel.database.hibernate.facade;

import com.talmerel.database.hibernate.pojos.ProjectSummary;

import java.io.Serializable;

public class ProjectSummaryFacade implements Serializable {

	private Long id;
	private String name;
	private String dbName;
	private String dbProjectName;
	private String serverUrl;


	public ProjectSummaryFacade() {};
	/**
	 * Leaves id and dbProjectName null until their setters run.
	 */
	public ProjectSummaryFacade(String name, String dbName, String serverUrl) {
		this.name = name;
		this.dbName = dbName;
		this.serverUrl = serverUrl;
	}

	public String getDbName() {
		return dbName;
	}
	public String getName() {
		return name;
	}
	public String getServerUrl() {
		return serverUrl;
	}
	public void setDbName(String theDbName) {
		dbName = theDbName;
	}
	public void setName(String theName) {
		name = theName;
	}
	public void setServerUrl(String theServerUrl) {
		serverUrl = theServerUrl;
	}

	public String getDbProjectName() {
		return dbProjectName;
	}
	public void setDbProjectName(String theDbProjectName) {
		dbProjectName = theDbProjectName;
	}

	public Long getId() {
		return id;
	}
	public void setId(Long theId) {
		id = theId;
	}

	/**
	 * Builds a fresh entity each call, so changes to the facade afterwards do not reach an entity
	 * already returned.
	 */
	public ProjectSummary deFacade() {
		ProjectSummary data = new ProjectSummary();

		data.setId(getId());
		data.setDbName(getDbName());
		data.setDbProjectName(getDbProjectName());
		data.setName(getName());
		data.setServerUrl(getServerUrl());

		return data;
	}

}
