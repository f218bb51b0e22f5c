package com.talmerel.scanner.resources;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * This file represents the intermediary class for taking a resource xml file
 * and mapping it to a useful class for use in our ResourceScanner project.
 * This provides a generic way of de-coupling the xml implementation during 
 * the deserialization phase of parsing of the xml configuration.
 */
public class ResourceFileTypeFacade {

	public ResourceFileTypeFacade() {}

	/**
	 * Argument order: description, method, altmethod, extension.
	 */
	public ResourceFileTypeFacade(String description,
			String method, String altmethod, String extension) {
		this.description = description;
		this.method = method;
		this.altmethod = altmethod;
		this.extension = extension;
	}

	@XStreamAsAttribute
	private String extension;

	@XStreamAsAttribute
	private String description;

	@XStreamAsAttribute
	private String method;

	@XStreamAsAttribute
	private String altmethod;

	public String getExtension() {
		return this.extension;
	}

	public String getDescription() {
		return this.description;
	}

	public String getMethod() {
		return this.method;
	}

	public String getAltmethod() {
		return this.altmethod;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setMethod(String method) {
		this.method = method;
	}
	
	public void setAltmethod(String altmethod) {
		this.altmethod = altmethod;
	}
}
