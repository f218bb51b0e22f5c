/*
 * Holds the settings of one scan and hands the ruleset's rule lists to the scanner in ready-to-use
 * form. Simple fields are set and read directly. Each collection getter reads rulesetData once,
 * converts its entries, and caches the result in a matching m_ field for all later calls. So
 * setRulesetData must be called before any collection getter, and replacing the ruleset afterwards
 * does not refresh lists that are already cached. A disabled ruleset yields empty collections and
 * an epoch update date rather than null.
 */
package com.talmerel.scanner.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ScanData {
	private String scanName;
	private String baseDirectory;
	private URL reportImageUrl;
	private String[] sourcePaths;
	/**
	 * This is the source of every rule list below; the language getters and every cached getter
	 * dereference it, so it must be set before they run.
	 */
	private RulesetData rulesetData;
	
	/**
	 * Stays false unless setForceScan changes it, and no rule list in this class depends on it.
	 */
	private boolean doForceScan = false;

	public RulesetData getRulesetData() {
		return rulesetData;
	}

	public void setRulesetData(RulesetData rulesetData) {
		this.rulesetData = rulesetData;
	}

	public String getScanName() {
		return scanName;
	}

	public void setScanName(String scanName) {
		this.scanName = scanName;
	}

	public String getBaseDirectory() {
		return baseDirectory;
	}

	public void setBaseDirectory(String baseDirectory) {
		this.baseDirectory = baseDirectory;
	}

	public URL getReportImageUrl() {
		return reportImageUrl;
	}

	public void setReportImageUrl(URL reportImageUrl) {
		this.reportImageUrl = reportImageUrl;
	}

	public String[] getSourcePaths() {
		return sourcePaths;
	}

	public void setSourcePaths(String[] sourcePaths) {
		this.sourcePaths = sourcePaths;
	}

	/**
	 * Read from the ruleset on each call rather than cached, so it follows a later setRulesetData.
	 */
	public String getProgrammingLanguage() {
		return rulesetData.getLanguage();
	}

	public String getProgrammingLanguageVariant() {
		return rulesetData.getVariant();
	}
	
	/**
	 * Null means the list is not yet built; once filled it is never reset, and the same Vector is
	 * returned on every call, so a caller that edits it changes what all later callers see.
	 */
	private Vector<String> m_stringLiteralFilters = null;
	
	public Vector<String> getStringLiteralFilters() {
		if(m_stringLiteralFilters != null) {
			return m_stringLiteralFilters;
		}
		// PatternData.getPatterns turns the ruleset's entries into a Vector of strings; when the
		// ruleset is disabled, an empty Vector is cached instead, so the scan runs without this
		// filter.
		return m_stringLiteralFilters = (rulesetData.isEnabled() ? PatternData.getPatterns(rulesetData.getStringLiteralFilters()) : new Vector<String>());
	}
	
	private Vector<String> m_htmlIgnoreTags = null;
	
	public Vector<String> getHtmlIgnoreTags() {
		if(m_htmlIgnoreTags != null) {
			return m_htmlIgnoreTags;
		}
		// HTML tag lists go through HtmlTagData.getTags instead of PatternData.getPatterns, but
		// follow the same cache-once rule and empty-when-disabled result.
		return m_htmlIgnoreTags = (rulesetData.isEnabled() ? HtmlTagData.getTags(rulesetData.getHtmlIgnoreTags()) : new Vector<String>());
	}
	
	private Vector<String> m_htmlIncludeTags = null;
	
	public Vector<String> getHtmlIncludeTags() {
		if(m_htmlIncludeTags != null) {
			return m_htmlIncludeTags;
		}
		return m_htmlIncludeTags = (rulesetData.isEnabled() ? HtmlTagData.getTags(rulesetData.getHtmlIncludeTags()) : new Vector<String>());
	}
	
	private Vector<String> m_stringRetentionPatterns = null;
	
	public Vector<String> getStringRetentionPatterns() {
		if(m_stringRetentionPatterns != null) {
			return m_stringRetentionPatterns;
		}
		return m_stringRetentionPatterns = (rulesetData.isEnabled() ? PatternData.getPatterns(rulesetData.getStringRetentionPatterns()) : new Vector<String>());
	}
	
	private Vector<String> m_stringMethodPatterns = null;
	
	public Vector<String> getStringMethodPatterns() {
		if(m_stringMethodPatterns != null) {
			return m_stringMethodPatterns;
		}
		return m_stringMethodPatterns = (rulesetData.isEnabled() ? PatternData.getPatterns(rulesetData.getStringMethodPatterns()) : new Vector<String>());
	}
	
	private Vector<String> m_stringOperandPatterns = null;
	
	public Vector<String> getStringOperandPatterns() {
		if(m_stringOperandPatterns != null) {
			return m_stringOperandPatterns;
		}
		return m_stringOperandPatterns = (rulesetData.isEnabled() ? PatternData.getPatterns(rulesetData.getStringOperandPatterns()) : new Vector<String>());
	}
	
	private Vector<String> m_stringConcatenationPatterns = null;
	
	public Vector<String> getStringConcatenationPatterns() {
		if(m_stringConcatenationPatterns != null) {
			return m_stringConcatenationPatterns;
		}
		return m_stringConcatenationPatterns = (rulesetData.isEnabled() ? PatternData.getPatterns(rulesetData.getStringConcatenationPatterns()) : new Vector<String>());
	}
	
	private Vector<String> m_stringMethodFilters = null;
	
	public Vector<String> getStringMethodFilters() {
		if(m_stringMethodFilters != null) {
			return m_stringMethodFilters;
		}
		return m_stringMethodFilters = (rulesetData.isEnabled() ? PatternData.getPatterns(rulesetData.getStringMethodFilters()) : new Vector<String>());
	}
	
	private Vector<String> m_stringOperandFilters = null;
	
	public Vector<String> getStringOperandFilters() {
		if(m_stringOperandFilters != null) {
			return m_stringOperandFilters;
		}
		return m_stringOperandFilters = (rulesetData.isEnabled() ? PatternData.getPatterns(rulesetData.getStringOperandFilters()) : new Vector<String>());
	}
	
	private Vector<String> m_stringLineFilters = null;
	
	public Vector<String> getStringLineFilters() {
		if(m_stringLineFilters != null) {
			return m_stringLineFilters;
		}
		return m_stringLineFilters = (rulesetData.isEnabled() ? PatternData.getPatterns(rulesetData.getStringLineFilters()) : new Vector<String>());
	}
	
	private Vector<String> m_stringStatementFilters = null;
	
	public Vector<String> getStringStatementFilters() {
		if(m_stringStatementFilters != null) {
			return m_stringStatementFilters;
		}
		return m_stringStatementFilters = (rulesetData.isEnabled() ? PatternData.getPatterns(rulesetData.getStringStatementFilters()) : new Vector<String>());
	}
	
	private HashMap<String, String> m_localeSensitiveMethodPatterns = null;
	
	/**
	 * Builds a map from each pattern string to the name of the group that supplied it.
	 */
	public HashMap<String, String> getLocaleSensitiveMethodPatterns() {
		if(m_localeSensitiveMethodPatterns != null) {
			return m_localeSensitiveMethodPatterns;
		}
		// The map is created and cached before the enabled check, so a disabled ruleset also
		// caches an empty map and later calls skip the check.
		m_localeSensitiveMethodPatterns = new HashMap<String, String>();
		if(!rulesetData.isEnabled()) {
			return m_localeSensitiveMethodPatterns;
		}
		List<PatternGroup> groups = rulesetData.getLocaleSensitiveMethodPatternGroups();
		for(PatternGroup group : groups) {
			// A disabled group drops all of its patterns, even ones marked enabled; within an
			// enabled group, only enabled patterns are kept.
			if(!group.isEnabled()) {
				continue;
			}
			for(PatternData pat: group.getPatterns()) {
				if(pat.isEnabled()) {
					// When the same pattern string appears in two enabled groups, put overwrites,
					// so the group iterated last wins: pattern p in groups A then B maps to B.
					m_localeSensitiveMethodPatterns.put(pat.getPattern(), group.getName());
				}
			}
		}
		return m_localeSensitiveMethodPatterns;
	}
	
	private Vector<String> m_methodLineFilters = null;
	
	public Vector<String> getMethodLineFilters() {
		if(m_methodLineFilters != null) {
			return m_methodLineFilters;
		}
		return m_methodLineFilters = (rulesetData.isEnabled() ? PatternData.getPatterns(rulesetData.getMethodLineFilters()) : new Vector<String>());
	}
	
	private Vector<String> m_generalPatternLineFilters = null;
	
	public Vector<String> getGeneralPatternLineFilters() {
		if(m_generalPatternLineFilters != null) {
			return m_generalPatternLineFilters;
		}
		return m_generalPatternLineFilters = (rulesetData.isEnabled() ? PatternData.getPatterns(rulesetData.getGeneralPatternLineFilters()) : new Vector<String>());
	}
	
	private Vector<String> m_generalPatterns = null;
	
	public Vector<String> getGeneralPatterns() {
		if(m_generalPatterns != null) {
			return m_generalPatterns;
		}
		return m_generalPatterns = (rulesetData.isEnabled() ? PatternData.getPatterns(rulesetData.getGeneralPatterns()) : new Vector<String>());
	}
	
	private Vector<String> m_staticFilePatterns = null;
	
	public Vector<String> getStaticFilePatterns() {
		if(m_staticFilePatterns != null) {
			return m_staticFilePatterns;
		}
		return m_staticFilePatterns = (rulesetData.isEnabled() ? PatternData.getPatterns(rulesetData.getStaticFilePatterns()) : new Vector<String>());
	}
	
	private Vector<String> m_staticFileFilters = null;
	
	public Vector<String> getStaticFileFilters() {
		if(m_staticFileFilters != null) {
			return m_staticFileFilters;
		}
		return m_staticFileFilters = (rulesetData.isEnabled() ? PatternData.getPatterns(rulesetData.getStaticFileFilters()) : new Vector<String>());
	}
	
	private Vector<String> m_staticFileLineFilters = null;
	
	public Vector<String> getStaticFileLineFilters() {
		if(m_staticFileLineFilters != null) {
			return m_staticFileLineFilters;
		}
		return m_staticFileLineFilters = (rulesetData.isEnabled() ? PatternData.getPatterns(rulesetData.getStaticFileLineFilters()) : new Vector<String>());
	}
	
	private Vector<String> m_FileExtensions = null;
	
	public Vector<String> getFileExtensions() {
		if(m_FileExtensions != null) {
			return m_FileExtensions;
		}
		// Extensions come from FileExtensionData.getExtensions and are cached like the pattern
		// lists.
		return m_FileExtensions = (rulesetData.isEnabled() ? FileExtensionData.getExtensions(rulesetData.getFileExtensions()) : new Vector<String>());
	}

	private List<FileExtensionFilterData> m_FileExtensionFilters = null;
	
	public List<FileExtensionFilterData> getFileExtensionFilters() {
		if(m_FileExtensionFilters != null) {
			return m_FileExtensionFilters;
		}
		// Unlike the other getters, this caches the list object returned by the ruleset as is,
		// with no conversion to strings.
		return m_FileExtensionFilters = (rulesetData.isEnabled() ? rulesetData.getFileExtensionFilters() : new ArrayList<FileExtensionFilterData>());
	}

	public Date getRulesetUpdated() {
		// Not cached: each call asks the ruleset, and a disabled ruleset reports the epoch, new
		// Date(0L), which sorts before any real update time.
		return rulesetData.isEnabled() ? rulesetData.getUpdated() : new Date(0L);
	}
	
	public void setForceScan (boolean doForce) {
		doForceScan = doForce;
	}
	
	public boolean getForceScan() {
		return doForceScan;
	}
}
