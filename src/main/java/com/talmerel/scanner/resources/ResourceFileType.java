/*
 * Immutable description of a resource file type: its type name, description, retrieval method,
 * alternate method and extension, fixed once in the constructor and only read back through
 * getters.
 */
package com.talmerel.scanner.resources;

public class ResourceFileType {
	private final String type;
	private final String extension;
	private final String description;
	private final String method;
	private final String altmethod;

	/**
	 * The constructor takes extension last, after altmethod, unlike the field order.
	 */
	public ResourceFileType(String type, String description,
			String method, String altmethod, String extension) {
		this.type = type;
		this.description = description;
		this.method = method;
		this.altmethod = altmethod;
		this.extension = extension;
	}

	public String getType() {
		return this.type;
	}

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
}
