/*
 * Holds a named group of locale-sensitive method patterns that can be switched off as a whole,
 * written by XStream with its patterns as child elements.
 */
package com.talmerel.scanner.util;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class to hold on to a named group of locale-sensitive method patterns
 */
public class PatternGroup {

	@XStreamAsAttribute
	String name;
	@XStreamAsAttribute
	String description;
	@XStreamAsAttribute
	boolean enabled = true;
	@XStreamOmitField
	Date updated;
	/**
	 * Each pattern is written as a "pattern" element directly inside the group, with no wrapping
	 * list element.
	 */
	@XStreamImplicit(itemFieldName = "pattern")
	List<PatternData> patterns = new ArrayList<PatternData>();

	public PatternGroup() { }

	/**
	 * Copies the group's settings, not its patterns: the copy starts with an empty pattern list
	 */
	public PatternGroup(PatternGroup group) {
		name = group.name;
		description = group.description;
		enabled = group.enabled;
		updated = group.updated;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	/**
	 * Returns the list itself, so callers that add or remove patterns change this group.
	 */
	public List<PatternData> getPatterns() {
		return patterns;
	}

	/**
	 * The given list is stored as is, not copied, and stays shared with the caller.
	 */
	public void setPatterns(List<PatternData> patterns) {
		this.patterns = patterns;
	}
}
