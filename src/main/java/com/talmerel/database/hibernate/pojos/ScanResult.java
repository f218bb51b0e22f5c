/*
 * Holds one scan finding: its location in a file (line, start and end positions, optional offset),
 * the matched text, and its status, filter reason, priority and prediction, tied to a Scan and a
 * ScanResultFile. getFacade copies these values into a ScanResultFacade. Two getters substitute
 * defaults for unset values: priority falls back to PRIORITY_1 and offset falls back to -1.
 */
package com.talmerel.database.hibernate.pojos;

import com.talmerel.database.hibernate.facade.ScanResultFacade;
import com.talmerel.database.hibernate.util.ScanPriorityType;

import java.io.Serializable;

public class ScanResult implements Serializable {
	public static final int	ELEMENT_COUNT = 7;
	private Long id;
	private Scan scan;
	private ScanResultFile scanResultFile;
	/**
	 * Stored as a boxed Integer, so it may be null; getFacade passes it on unchanged.
	 */
	private Integer resultType; // see ScanResultType
	private int lineNum;
	private String detail; // resource path or message code
	private String lineText;
	private int startpos;
	private int endpos;
	private Integer offset;
	private String status;
	private String displayValue;
	private String filterReason;
	/**
	 * Starts as false rather than null, so getTruncated returns false until a caller sets it
	 * explicitly.
	 */
	private Boolean truncated = false;
	private Integer priority;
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
	public Long getId() {
		return id;
	}
	public int getLineNum() {
		return lineNum;
	}
	public String getLineText() {
		return lineText;
	}
	public String getPrediction() {
		return prediction;
	}
	public Integer getResultType() {
		return resultType;
	}
	public Scan getScan() {
		return scan;
	}
	public ScanResultFile getScanResultFile() {
		return scanResultFile;
	}
	public int getStartpos() {
		return startpos;
	}
	public String getStatus() {
		return status;
	}
    public int getPriority() {
        // A null priority reads as PRIORITY_1's value, so the facade always gets a number. A row
        // stored with priority 2 returns 2, and a row stored with no priority returns the
        // PRIORITY_1 value.
        return priority == null ? ScanPriorityType.PRIORITY_1.valueOf() : priority;
    }
	public void setDetail(String resourcePath) {
		this.detail = resourcePath;
	}
	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}
	public void setEndpos(int endpos) {
		this.endpos = endpos;
	}
	/**
	 * Protected, so code outside the package and its subclasses cannot assign the identifier
	 * through this setter.
	 */
	protected void setId(Long id) {
		this.id = id;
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
	public void setScan(Scan scan) {
		this.scan = scan;
	}
	public void setScanResultFile(ScanResultFile scanResultFile) {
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
	 * Converts the POJO to a facade version.
	 */
	public ScanResultFacade getFacade() {
		ScanResultFacade out = new ScanResultFacade();
		out.setDetail(this.getDetail());
		out.setDisplayValue(this.getDisplayValue());
		out.setEndpos(this.getEndpos());
		out.setLineNum(this.getLineNum());
		out.setPrediction(this.getPrediction());
		out.setLineText(this.getLineText());
		out.setResultType(this.getResultType());
		// The nested file is converted through its own getFacade, so scanResultFile must be set
		// beforehand, or a NullPointerException is thrown here.
		out.setScanResultFile(this.getScanResultFile().getFacade());
		out.setStartpos(this.getStartpos());
		out.setStatus(this.getStatus());
		out.setFilterReason(this.getFilterReason());
		out.setTruncated(this.getTruncated());
		out.setPriority(this.getPriority());
		// The value passes through getOffset, so an unset offset arrives in the facade as -1, not
		// null.
		out.setOffset(this.getOffset());
		return out;
	}

	/**
	 * Returns the offset, or -1 when none is set.
	 */
	public int getOffset() {
		// With offset null the result is -1, and with offset 12 it is 12. Callers therefore cannot
		// tell an unset offset from one explicitly set to -1.
		return offset != null ? offset : -1;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}
}
