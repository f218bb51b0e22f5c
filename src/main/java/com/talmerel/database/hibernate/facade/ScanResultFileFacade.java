/*
 * Holds a scanned file's id, owning scan facade, path, line count and last-modified date. deFacade
 * builds a ScanResultFile POJO from them. The path passes through normalizePath both when stored
 * and when read.
 */
package com.talmerel.database.hibernate.facade;

import com.talmerel.database.hibernate.pojos.ScanResultFile;
import com.talmerel.scanner.util.GIUtilities;

import java.io.Serializable;
import java.util.Date;

public class ScanResultFileFacade implements Serializable {
	private Long id;
	private ScanFacade scan;
	private String path;
	private int lineCount;
	private Date lastModDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getLastModDate() {
		return lastModDate;
	}

	public int getLineCount() {
		return lineCount;
	}

	/**
	 * The path is normalized on read as well as on write, so deFacade passes it through
	 * normalizePath once more.
	 */
	public String getPath() {
		return GIUtilities.normalizePath(path);
	}

	public ScanFacade getScan() {
		return scan;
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

	public void setScan(ScanFacade scan) {
		this.scan = scan;
	}
	
	/*
	 * Builds the associated POJO from this facade
	 */
	public ScanResultFile deFacade () {
		// Only the id, date, path and line count are set on the POJO; the scan link stays on the
		// facade.
		ScanResultFile data = new ScanResultFile();
		data.setId(this.getId());
		data.setLastModDate(this.getLastModDate());
		data.setPath(this.getPath());
		data.setLineCount(this.getLineCount());

		return data;
	}
}
