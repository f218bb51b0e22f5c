package com.talmerel.scanner.util;

import com.talmerel.database.hibernate.util.RuleSetPatternType;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Extension of the PatternData objects that allow for specific types of patterns to be associated with file selection 
 * patterns.
 */
public class FileExtensionFilterData extends PatternData {

	/**
	 * Stored values for patternType. A new instance defaults to 0, so it counts as an extension
	 * filter until set.
	 */
	public static final int EXTENSION = 0;
	public static final int REGEX = 1;
	public static final int ANTPAT = 2;
	
	/**
	 * XStream writes the raw int as an XML attribute, so these constant values must stay fixed for
	 * saved rule sets to load.
	 */
	@XStreamAsAttribute
	private int patternType;

	public FileExtensionFilterData() {
		super(RuleSetPatternType.FILE_EXTENSION_FILTERS);
	}

	public int getPatternType() {
		return patternType;
	}
	public String getPatternTypeAsString() {
		if(patternType==REGEX)
			return "Regular Expression";
		else
			return "Ant Pattern";
	}

	public void setPatternType(int patternType) {
		this.patternType = patternType;
	}
	
	/**
	 * Get all of the extension strings.
	 * @param filterDataList The list of filter extension information
	 * @return an array of string representing all enabled file extensions in the filter data list
	 */
	public static String[] getExtensions(List<FileExtensionFilterData> filterDataList) {
		// A null or empty list gives an empty array, never null. A null element in the list would
		// throw.
		if(filterDataList == null || filterDataList.size() == 0)
			return new String[0];
		List<String> results = new ArrayList<String>();
		for (FileExtensionFilterData data : filterDataList) {
			// Only enabled entries of this type are returned, in list order, with duplicates kept.
			if (data.patternType == EXTENSION && data.isEnabled()) {
				results.add(data.getPattern());
			}
		}
		return results.toArray(new String[results.size()]);
	}
	
	
	/**
	 * Get all of the Regular Expressions that are used for file filtering.
	 * @param filterDataList The list of filter extension information
	 * @return an array of string representing all enabled regular expressions in the filter data list
	 */
	public static String[] getRegexPatterns(List<FileExtensionFilterData> filterDataList) {
		if(filterDataList == null)
			return new String[0];
		List<String> results = new ArrayList<String>();
		for (FileExtensionFilterData data : filterDataList) {
			// Same selection as getExtensions, for REGEX entries. A null list gives an empty
			// array.
			if (data.patternType == REGEX && data.isEnabled()) {
				results.add(data.getPattern());
			}
		}
		return results.toArray(new String[results.size()]);
	}
	
	/**
	 * Get all of the the Ant Patterns that are used for file filtering.
	 * @param filterDataList The list of filter extension information
	 * @return an array of string representing all enabled ant patterns in the filter data list
	 */
	public static String[] getAntPatterns(List<FileExtensionFilterData> filterDataList) {
		if(filterDataList == null)
			return new String[0];
		List<String> results = new ArrayList<String>();
		for (FileExtensionFilterData data : filterDataList) {
			if (data.patternType == ANTPAT && data.isEnabled()) {
				results.add(data.getPattern());
			}
		}
		return results.toArray(new String[results.size()]);
	}
}
