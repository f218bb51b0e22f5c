/*
 * Holds one report's settings: name, type, encoding, prediction and priority strings, a scan
 * result type and status, a model path and the last generation date. Values are stored as given
 * with no checks, and getFacade copies all ten fields, id included, into a new ReportFacade.
 */
package com.talmerel.database.hibernate.pojos;

import com.talmerel.database.hibernate.facade.ReportFacade;

import java.io.Serializable;
import java.util.Date;

public class Report implements Serializable{
	private Long id;
	private String reportName;
	private String encoding;
	private String reportType;
	private String reportPredictions;
	private String reportPriorities;
	/**
	 * A primitive, so an unset report reads 0 here, while every other field reads null until set.
	 */
	private int scanResultType; 
	private String scanResultStatus;
	private Date lastGenDate;
	private String modelPath;
	
	public Report(){}
	
	public String getEncoding() {
		return encoding;
	}
	
	public Long getId() {
		return id;
	}

	/**
	 * Returns the stored Date object itself, so changing it through the returned reference also
	 * changes this report.
	 */
	public Date getLastGenDate() {
		return lastGenDate;
	}

	public String getReportName() {
		return reportName;
	}
	
	public String getReportType() {
		return reportType;
	}
	
	public int getScanResultType() {
		return scanResultType;
	}
	
	public String getReportPriorities(){
		return reportPriorities;
	}
	
	public String getReportPredictions(){
		return reportPredictions;
	}
	
	public String getScanResultStatus(){
		return scanResultStatus;
	}
	
	public String getModelPath(){
		return modelPath;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLastGenDate(Date lastGenDate) {
		this.lastGenDate = lastGenDate;
	}
	
	/**
	 * The parameter is named model but it fills modelPath; no normalization is applied here,
	 * unlike the path fields of Project and Scan.
	 */
	public void setModelPath(String model){
		this.modelPath = model;
	}
	
	public void setReportPriorities(String priorities){
		this.reportPriorities = priorities;
	}
	
	public void setReportPredictions(String predictions){
		this.reportPredictions = predictions;
	}
	
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public void setScanResultType(int scanResultType) {
		this.scanResultType = scanResultType;
	}

	public void setScanResultStatus(String scanResultstatus){
		this.scanResultStatus = scanResultstatus;
	}
	
	/**
	 * Builds a new facade on each call from the current field values, one setter per field.
	 */
	public ReportFacade getFacade(){
		ReportFacade facade = new ReportFacade();
		facade.setId(getId());
		facade.setEncoding(getEncoding());
		facade.setLastGenDate(getLastGenDate());
		facade.setReportName(getReportName());
		facade.setReportType(getReportType());
		facade.setScanResultType(getScanResultType());
		facade.setScanResultStatus(getScanResultStatus());
		facade.setModelPath(getModelPath());
		facade.setReportPredictions(getReportPredictions());
		facade.setReportPriorities(getReportPriorities());
		return facade;
	}
}
