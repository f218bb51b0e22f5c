/*
 * Records a scanned file's path, line count, last modification date and an error flag, and
 * converts the path, line count, date and id into a ScanResultFileFacade. The path is normalized
 * with GIUtilities.normalizePath on write and again on read.
 */
package com.talmerel.database.hibernate.pojos;

import com.talmerel.database.hibernate.facade.ScanResultFileFacade;
import com.talmerel.scanner.util.GIUtilities;

import java.io.Serializable;
import java.util.Date;

public class ScanResultFile implements Serializable {
	private Long id;
	private String path;
	private int lineCount;
	private Date lastModDate;
	/**
	 * Defaults to false. getFacade does not copy this flag, so it stays on this object only.
	 */
	private boolean hasErrors = false;
	
	public ScanResultFile() {
		
	}
	
	public ScanResultFile(String path, Date modDate) {
		this.path = GIUtilities.normalizePath(path);
		lastModDate = modDate;
	}
	
	public Long getId() {
		return id;
	}
	public Date getLastModDate() {
		return lastModDate;
	}
	public int getLineCount() {
		return lineCount;
	}
	public String getPath() {
		// Normalizing again on read covers a path that was filled directly into the field without
		// going through setPath or the constructor.
		return GIUtilities.normalizePath(path);
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setLastModDate(Date lastModDate) {
		this.lastModDate = lastModDate;
	}
	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}
	public void setPath(String path) {
		this.path = GIUtilities.normalizePath(path);
	}
	public boolean getHasErrors() {
		return hasErrors;
	}
	public void setHasErrors(boolean hasErrors) {
		this.hasErrors = hasErrors;
	}
	
	/**
	 * Converts the POJO to a facade version.
	 */
	public ScanResultFileFacade getFacade() {
		ScanResultFileFacade out = new ScanResultFileFacade();
		out.setId(this.getId());
		out.setLastModDate(this.getLastModDate());
		out.setLineCount(this.getLineCount());
		out.setPath(this.getPath());
		return out;
	}
}
