/*
 * Mutable bean for one group: a name, a rulesets string and a list of file extensions, which
 * Inspector stores in its table under the group name.
 */
package com.talmerel.scanner.inspector;

import com.talmerel.CoreMessages;

import java.util.ArrayList;
import java.util.List;

public class ExtensionSet {
	
	private String groupname = null;
	private String rulesets = null;
	private List<String> extensions = new ArrayList<String>();

	public ExtensionSet(String groupname, String rulesets, List<String> extensions) {
		super();
		this.groupname = groupname;
		this.rulesets = rulesets;
		// The list is stored as passed, so addExtension also changes the caller's list.
		this.extensions = extensions;
	}
	
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public String getRulesets() {
		// Null or blank rulesets come back as a localized placeholder from CoreMessages; Inspector
		// checks for that same key to skip line counting.
		return rulesets != null && rulesets.trim().length() > 0 ? rulesets : CoreMessages.getString("com.talmerel.scanner.inspector.ExtensionSet.NA_252");
	}
	public void setRulesets(String rulesets) {
		this.rulesets = rulesets;
	}
	public List<String> getExtensions() {
		return extensions;
	}
	public void setExtensions(List<String> extensions) {
		this.extensions = extensions;
	}
	public void addExtension(String ext) {
		this.extensions.add(ext);
	}
}
