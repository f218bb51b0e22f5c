/*
 * Stores a scan path with its id and turns it into a ScanPathFacade. The path is normalized with
 * GIUtilities.normalizePath when the constructor or setter stores it, and again when it is read.
 */
package com.talmerel.database.hibernate.pojos;

import com.talmerel.database.hibernate.facade.ScanPathFacade;
import com.talmerel.scanner.util.GIUtilities;

import java.io.Serializable;

public class ScanPath implements Serializable {
	private Long id;
	private String path;
	
	public ScanPath() {
		
	}
	
	public ScanPath(String path) {
		this.path = GIUtilities.normalizePath(path);
	}
	
	public Long getId() {
		return id;
	}
	public String getPath() {
		// The path is normalized again on read, so getPath and getFacade return the normalized
		// form even if the field was filled without the setter.
		return GIUtilities.normalizePath(path);
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setPath(String path) {
		this.path = GIUtilities.normalizePath(path); 
	}
	
	public ScanPathFacade getFacade() {
		ScanPathFacade facade = new ScanPathFacade();
		
		facade.setId(getId());
		facade.setPath(getPath());
		return facade;
	}

}
