/*
 * Keeps a ruleset's file extensions and extension filters in two lists, each with its own
 * last-updated timestamp. Both timestamps start at the epoch and fall back to it when given null,
 * so getUpdated compares them without null checks.
 */
package com.talmerel.scanner.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RulesetFileExtensionsData {
	private List<FileExtensionData> fileExtensions;

	private Date fileExtensionsUpdated;

	private List<FileExtensionFilterData> fileExtensionFilters;
	private Date fileExtensionFiltersUpdated;

	public RulesetFileExtensionsData() {
		super();
		this.fileExtensions = new ArrayList<FileExtensionData>();
		this.fileExtensionsUpdated = new Date(0);
		this.fileExtensionFilters = new ArrayList<FileExtensionFilterData>();
		this.fileExtensionFiltersUpdated = new Date(0);
	}
	
	public void setExtensionsUpdated(final Date updated) {
		fileExtensionsUpdated = (updated == null) ? new Date(0) : updated;
	}
	
	public void setExtensionFiltersUpdated(final Date updated) {
		fileExtensionFiltersUpdated = (updated == null) ? new Date(0) : updated;
	}
	
	public void addExtension(final FileExtensionData ext) {
		if (ext != null) {
			fileExtensions.add(ext);
		}
	}

	/**
	 * A null list is ignored, but null elements inside a non-null list are added as they are.
	 */
	public void addFileExtensions(final List<FileExtensionData> extensions) {
		if (extensions != null) {
			fileExtensions.addAll(extensions);
		}
	}

	public void addExtensionFilters(final List<FileExtensionFilterData> extensionFilters) {
		if (extensionFilters != null) {
			fileExtensionFilters.addAll(extensionFilters);
		}
	}

	/**
	 * Returns the internal list itself, so a caller's changes alter this object.
	 */
	public List<FileExtensionData> getFileExtensions() {
		return fileExtensions;
	}

	public List<FileExtensionFilterData> getFileExtensionFilters() {
		return fileExtensionFilters;
	}
	
	/**
	 * Keeps whichever timestamp is strictly later, starting from the epoch; for example,
	 * extensions at 100 ms and filters at 50 ms yield 100 ms.
	 */
	public Date getUpdated() {
		Date returnDate = new Date(0);
		if (fileExtensionsUpdated.after(returnDate)) {
			returnDate = fileExtensionsUpdated;
		}
		if (fileExtensionFiltersUpdated.after(returnDate)) {
			returnDate = fileExtensionFiltersUpdated;
		}
		return returnDate;
	}
}
