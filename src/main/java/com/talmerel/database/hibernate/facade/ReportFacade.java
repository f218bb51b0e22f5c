/*
 * Serializable facade for a generated report: name, encoding, type, predictions, priorities, scan
 * result type and status, last generation date, model path and id. deFacade copies nine of these
 * fields into a new Report entity.
 */
package com.talmerel.database.hibernate.facade;

import com.talmerel.database.hibernate.pojos.Report;

import java.io.Serializable;
import java.util.Date;

public class ReportFacade implements Serializable {

    private Long id;
    private String reportName;
    private String encoding;
    private String reportType;
    private String reportPredictions;
    private String reportPriorities;
    /**
     * Primitive, so it reads 0 until set.
     */
    private int scanResultType;
    private String scanResultStatus;
    private Date lastGenDate;
    private String modelPath;

    public String getEncoding() {
        return encoding;
    }

	public String getReportPriorities() {
		return reportPriorities;
	}

	public String getReportPredictions() {
		return reportPredictions;
	}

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

	public void setReportPriorities(String priorities) {
		reportPriorities = priorities;
	}

	public void setReportPredictions(String predictions) {
		reportPredictions = predictions;
	}

	public String getScanResultStatus() {
		return scanResultStatus;
	}

	public String getModelPath() {
		return modelPath;
	}

	public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setLastGenDate(Date theLastGenDate) {
        lastGenDate = theLastGenDate;
    }

    public void setReportName(String theReportName) {
        reportName = theReportName;
    }

    public void setReportType(String theReportType) {
        reportType = theReportType;
    }

    public void setScanResultType(int theScanResultType) {
        scanResultType = theScanResultType;
    }

	public void setScanResultStatus(String scanResultType) {
		scanResultStatus=scanResultType;
	}

	public void setModelPath(String modelpath) {
		this.modelPath = modelpath;
	}

	/**
	 * Protected, so only this package and subclasses can read the id.
	 */
	protected Long getId() {
        return id;
    }
    public void setId(Long theId) {
        id = theId;
    }

    /**
     * Copies every field except id, so the returned Report carries no id from this facade.
     */
    public Report deFacade() {
        Report data = new Report();

        data.setEncoding(getEncoding());
        data.setLastGenDate(getLastGenDate());
        data.setReportName(getReportName());
        data.setReportType(getReportType());
        data.setScanResultType(getScanResultType());
        data.setScanResultStatus(getScanResultStatus());
		data.setReportPriorities(getReportPriorities());
		data.setReportPredictions(getReportPredictions());
		data.setModelPath(getModelPath());

        return data;
    }
}
