/*
 * Holds one scan result: links to its scan and result-file facades, where the match sits in the
 * file, the matched text and status fields, and flags. Priority and offset may be left unset;
 * their getters then return defaults instead of null.
 */
package com.talmerel.database.hibernate.facade;

import com.talmerel.database.hibernate.util.ScanPriorityType;

import java.io.Serializable;

/**
 * Facade for ScanResult POJO
 *
 */
public class ScanResultFacade implements Serializable{
	private ScanFacade scan;
	private ScanResultFileFacade scanResultFile;
	private Integer resultType;
	/**
	 * These primitive positions read as 0 if never set.
	 */
	private int lineNum;
	private String detail;
	private String lineText;
	private int startpos;
	private int endpos;
	private String status;
	private String displayValue;
	private String filterReason;
	private Boolean truncated;
	/**
	 * Priority and offset are stored as Integer so they can be unset, while their getters always
	 * return an int.
	 */
	private Integer priority;
	private Integer offset;
	private String prediction;
	
	public String getDetail() {
		return detail;
	}
	
	public String getDisplayValue() {
		return displayValue;
	}

	public int getEndpos() {
		return endpos;
	}

	public int getLineNum() {
		return lineNum;
	}
	
	public String getPrediction() {
		return prediction;
	}

	public String getLineText() {
		return lineText;
	}

	public Integer getResultType() {
		return resultType;
	}

	public ScanFacade getScan() {
		return scan;
	}

	public ScanResultFileFacade getScanResultFile() {
		return scanResultFile;
	}

	public int getStartpos() {
		return startpos;
	}

	public String getStatus() {
		return status;
	}
	
	/**
	 * A null priority reads as PRIORITY_1.valueOf(); otherwise the stored Integer is unboxed.
	 * Setting null restores this default on the next read.
	 */
	public int getPriority() {
		return priority == null ? ScanPriorityType.PRIORITY_1.valueOf() : priority;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
	
    public void setDisplayValue(String displayValue) {
    	this.displayValue = displayValue;
    }

	public void setEndpos(int endpos) {
		this.endpos = endpos;
	}
	
	public void setLineNum(int lineNum) {
		this.lineNum = lineNum;
	}
	
	public void setPrediction(String prediction) {
		this.prediction = prediction;
	}

	public void setLineText(String lineText) {
		this.lineText = lineText;
	}

	public void setResultType(Integer resultType) {
		this.resultType = resultType;
	}

	public void setScan(ScanFacade scan) {
		this.scan = scan;
	}

	public void setScanResultFile(ScanResultFileFacade scanResultFile) {
		this.scanResultFile = scanResultFile;
	}

	public void setStartpos(int startpos) {
		this.startpos = startpos;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Boolean getTruncated() {
		return truncated;
	}

	public void setTruncated(Boolean truncated) {
		this.truncated = truncated;
	}

	public String getFilterReason() {
		return filterReason;
	}

	public void setFilterReason(String filterReason) {
		this.filterReason = filterReason;
	}
	/**
	 * A null offset reads as 0, so callers cannot tell an unset offset from an explicit zero.
	 */
	public int getOffset() {
		return offset == null ? 0 : offset;
	}
	public void setOffset(Integer offset) {
		this.offset = offset;
	}	
}
