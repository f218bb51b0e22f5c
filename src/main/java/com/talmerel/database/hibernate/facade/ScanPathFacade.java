/*
 * Holds a scan path with its id and builds a ScanPath POJO from them with deFacade. The path
 * passes through normalizePath both when stored and when read.
 */
package com.talmerel.database.hibernate.facade;

import com.talmerel.database.hibernate.pojos.ScanPath;
import com.talmerel.scanner.util.GIUtilities;

import java.io.Serializable;

/**
 * Facade for ScanPath POJO
 * 
 */
public class ScanPathFacade implements Serializable {
	private Long id;
	private String path;

	/**
	 * Normalizing again on read means deFacade hands the POJO a twice-normalized path.
	 */
	public String getPath() {
		return GIUtilities.normalizePath(path);
	}
	public void setPath(String path) {
		this.path = GIUtilities.normalizePath(path);
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	
	/*
	 * Builds the associated POJO from this facade
	 */
	public ScanPath deFacade () {
		ScanPath data = new ScanPath();
		data.setId(this.getId());
		data.setPath(this.getPath());

		return data;
	}
}
