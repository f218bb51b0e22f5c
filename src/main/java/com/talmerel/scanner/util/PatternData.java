/*
 * Holds one pattern or filter of a ruleset, saved by XStream as attributes, plus static helpers
 * over lists of patterns. getPatterns and getUpdated look only at enabled entries, while the find
 * methods match the exact pattern text whatever the enabled state. findLSMPatternData filters the
 * matches of findLSMPatternDataAll by var types and keeps the first.
 */
package com.talmerel.scanner.util;

import com.talmerel.database.hibernate.util.RuleSetPatternType;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Class to hold on to one pattern (or filter) of a ruleset
 */
public class PatternData {

	@XStreamAsAttribute
	RuleSetPatternType type;
	@XStreamAsAttribute
	String name;
	@XStreamAsAttribute
	String pattern;
	@XStreamAsAttribute
	String description;
	@XStreamAsAttribute
	String category;
	@XStreamAsAttribute
	String help;
	/**
	 * New patterns start enabled, so only an explicit false leaves them out of getPatterns and
	 * getUpdated.
	 */
	@XStreamAsAttribute
	boolean enabled = true;
	@XStreamAsAttribute
	int priority = 1;
	@XStreamAsAttribute
	String groupName;
	@XStreamAsAttribute
	String varTypes;
	@XStreamAsAttribute
	String paramTypes;
	/**
	 * Neither written to nor read from XML, so a pattern loaded by XStream has no date until
	 * setUpdated is called.
	 */
	@XStreamOmitField
	Date updated;

	public PatternData() { }

	public PatternData(RuleSetPatternType type) {
		this.type = type;
	}

	public RuleSetPatternType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * @return the class name(s) a locale-sensitive method pattern applies to
	 */
	public String getVarTypes() {
		return varTypes;
	}

	public void setVarTypes(String varTypes) {
		this.varTypes = varTypes;
	}

	public String getParamTypes() {
		return paramTypes;
	}

	public void setParamTypes(String paramTypes) {
		this.paramTypes = paramTypes;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	/**
	 * Copies the editable values of the given pattern into this one
	 */
	public void update(PatternData data) {
		// Type, name and group name are kept, so this pattern keeps its identity while its
		// contents change.
		pattern = data.pattern;
		description = data.description;
		category = data.category;
		help = data.help;
		enabled = data.enabled;
		priority = data.priority;
		varTypes = data.varTypes;
		paramTypes = data.paramTypes;
		updated = data.updated;
	}

	public static Vector<String> getPatterns(List<PatternData> patterns) {
		if (patterns == null || patterns.size() == 0) {
			return new Vector<String>();
		}

		// Sized for the whole list, though disabled entries are skipped and the result can be
		// shorter; an enabled entry with a null pattern text adds a null.
		final Vector<String> result = new Vector<String>(patterns.size());

		for (PatternData p : patterns) {
			if (p.isEnabled()) {
				result.add(p.getPattern());
			}
		}

		return result;
	}

	/*
	 * Get the latest update date of the enabled patterns
	 */
	public static Date getUpdated(List<PatternData> patterns) {
		if (patterns == null || patterns.size() == 0) {
			return new Date(0L);
		}

		// Starting at the epoch makes the result the epoch when no pattern is enabled; each
		// enabled entry needs its update date set, as it is read without a null check.
		Date returnDate = new Date(0L);

		for (PatternData pat : patterns) {
			if (pat.isEnabled()) {
				if (pat.updated.after(returnDate)) {
					returnDate = pat.updated;
				}
			}
		}

		return returnDate;
	}

	public static PatternData findPatternData(List<PatternData> patterns, String pattern) {
		for (PatternData data : patterns) {
			// The pattern argument must not be null; entries with a null pattern never match, and
			// the first match in list order is returned.
			if (pattern.equals(data.getPattern())) {
				return data;
			}
		}
		return null;
	}

	/**
	 * Find a locale-sensitive method pattern by method and class name; a null class name matches any class.
	 */
	public static PatternData findLSMPatternData(List<PatternData> patterns, String pattern, String className) {
		for (PatternData data : findLSMPatternDataAll(patterns, pattern)) {
			// Matches are checked in list order, so when several entries share the pattern text
			// and var types the earliest one wins.
			if (className == null || GIUtilities.equalStrings(data.getVarTypes(), className)) {
				return data;
			}
		}
		return null;
	}

	public static List<PatternData> findLSMPatternDataAll(List<PatternData> patterns, String pattern) {
		List<PatternData> result = new ArrayList<PatternData>();
		for (PatternData data : patterns) {
			// Unlike findPatternData this keeps every entry with the same pattern text, enabled or
			// not, in list order.
			if (pattern.equals(data.getPattern())) {
				result.add(data);
			}
		}
		return result;
	}
}
