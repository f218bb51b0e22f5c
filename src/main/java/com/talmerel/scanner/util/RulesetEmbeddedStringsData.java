/*
 * Keeps a ruleset's string patterns and string filters as nine PatternData lists, each paired with
 * its own timestamp that starts at the epoch. Lists are filled by the add methods or by copy, and
 * single entries are found, added, removed or updated by name through getList, which maps a
 * RuleSetPatternType to one of the nine lists. None of these list edits touch a timestamp;
 * timestamps change only through the set...Updated methods, copy, or recalculateUpdated, which
 * recomputes all nine from the lists through PatternData.getUpdated. getUpdated reduces the nine
 * timestamps to the latest one.
 */
package com.talmerel.scanner.util;

import com.talmerel.database.hibernate.util.RuleSetPatternType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RulesetEmbeddedStringsData {
	/**
	 * Each list field is followed by its own Date timestamp; getUpdated reads all nine of them.
	 */
	private List<PatternData> stringRetentionPatterns;
	private Date stringRetentionPatternsUpdated;
	
	private List<PatternData> stringMethodPatterns;
	private Date stringMethodPatternsUpdated;
	
	private List<PatternData> stringOperandPatterns;
	private Date stringOperandPatternsUpdated;
	
	private List<PatternData> stringConcatenationPatterns;
	private Date stringConcatenationPatternsUpdated;

	private List<PatternData> stringLineFilters;
	private Date stringLineFiltersUpdated;
	
	private List<PatternData> stringStatementFilters;
	private Date stringStatementFiltersUpdated;
	
	private List<PatternData> stringLiteralFilters;
	private Date stringLiteralFiltersUpdated;
	
	private List<PatternData> stringMethodFilters;
	private Date stringMethodFiltersUpdated;
	
	private List<PatternData> stringOperandFilters;
	private Date stringOperandFiltersUpdated;

	/**
	 * Every timestamp starts at new Date(0), the epoch, rather than null, because getUpdated calls
	 * after on each one and a null would throw NullPointerException.
	 */
	public RulesetEmbeddedStringsData() {
		super();
		this.stringRetentionPatterns = new ArrayList<PatternData>();
		this.stringRetentionPatternsUpdated = new Date(0);
		this.stringMethodPatterns = new ArrayList<PatternData>();
		this.stringMethodPatternsUpdated = new Date(0);
		this.stringOperandPatterns = new ArrayList<PatternData>();
		this.stringOperandPatternsUpdated = new Date(0);		
		this.stringConcatenationPatterns = new ArrayList<PatternData>();
		this.stringConcatenationPatternsUpdated = new Date(0);
		this.stringLineFilters = new ArrayList<PatternData>();
		this.stringLineFiltersUpdated = new Date(0);
		this.stringStatementFilters = new ArrayList<PatternData>();
		this.stringStatementFiltersUpdated = new Date(0);
		this.stringLiteralFilters = new ArrayList<PatternData>();
		this.stringLiteralFiltersUpdated = new Date(0);
		this.stringMethodFilters = new ArrayList<PatternData>();
		this.stringMethodFiltersUpdated = new Date(0);
		this.stringOperandFilters = new ArrayList<PatternData>();
		this.stringOperandFiltersUpdated = new Date(0);
	}

	public List<PatternData> getStringRetentionPatterns() {
		return stringRetentionPatterns;
	}

	public List<PatternData> getStringMethodPatterns() {
		return stringMethodPatterns;
	}

	public List<PatternData> getStringOperandPatterns() {
		return stringOperandPatterns;
	}

	public List<PatternData> getStringConcatenationPatterns() {
		return stringConcatenationPatterns;
	}

	public List<PatternData> getStringLineFilters() {
		return stringLineFilters;
	}

	public List<PatternData> getStringStatementFilters() {
		return stringStatementFilters;
	}

	public List<PatternData> getStringLiteralFilters() {
		return stringLiteralFilters;
	}

	public List<PatternData> getStringMethodFilters() {
		return stringMethodFilters;
	}

	public List<PatternData> getStringOperandFilters() {
		return stringOperandFilters;
	}
	
	/**
	 * Starts from the epoch and keeps each timestamp that is strictly later, so the result is the
	 * newest of the nine, or the epoch when none is later. With retention patterns at 2000 ms,
	 * line filters at 5000 ms and the rest at 0, the retention step raises the result to 2000, the
	 * line filter step to 5000, and the rest leave it there. On a tie the earlier field's Date
	 * object is kept.
	 */
	public Date getUpdated() {
		Date returnDate = new Date(0);
		if (stringRetentionPatternsUpdated.after(returnDate)) {
			returnDate = stringRetentionPatternsUpdated;
		}
		if (stringMethodPatternsUpdated.after(returnDate)) {
			returnDate = stringMethodPatternsUpdated;
		}
		if (stringOperandPatternsUpdated.after(returnDate)) {
			returnDate = stringOperandPatternsUpdated;
		}
		if (stringConcatenationPatternsUpdated.after(returnDate)) {
			returnDate = stringConcatenationPatternsUpdated;
		}
		if (stringLineFiltersUpdated.after(returnDate)) {
			returnDate = stringLineFiltersUpdated;
		}
		if (stringStatementFiltersUpdated.after(returnDate)) {
			returnDate = stringStatementFiltersUpdated;
		}
		if (stringLiteralFiltersUpdated.after(returnDate)) {
			returnDate = stringLiteralFiltersUpdated;
		}
		if (stringMethodFiltersUpdated.after(returnDate)) {
			returnDate = stringMethodFiltersUpdated;
		}
		if (stringOperandFiltersUpdated.after(returnDate)) {
			returnDate = stringOperandFiltersUpdated;
		}
		return returnDate;
	}

	/**
	 * Appends every entry of the given list in order without removing duplicates, and ignores a
	 * null list; the other add methods behave the same for their own lists.
	 */
	public void addStringRetentionPatterns(List<PatternData> stringRetentionPatterns) {
		if (stringRetentionPatterns != null) {
			this.stringRetentionPatterns.addAll(stringRetentionPatterns);
		}
	}
	
	/**
	 * A null date is stored as the epoch so getUpdated never meets a null; every set...Updated
	 * method follows the same rule.
	 */
	public void setStringRetentionPatternsUpdated(Date updated) {
		this.stringRetentionPatternsUpdated = updated == null ? new Date(0) : updated;
	}

	public void addStringMethodPatterns(List<PatternData> stringMethodPatterns) {
		if (stringMethodPatterns != null) {
			this.stringMethodPatterns.addAll(stringMethodPatterns);
		}
	}
	public void setStringMethodPatternsUpdated(Date updated) {
		this.stringMethodPatternsUpdated = updated == null ? new Date(0) : updated;
	}
	
	public void addStringOperandPatterns(List<PatternData> stringOperandPatterns) {
		if (stringOperandPatterns != null) {
			this.stringOperandPatterns.addAll(stringOperandPatterns);
		}
	}
	public void addStringConcatenationPatterns(List<PatternData> stringConcatenationPatterns) {
		if (stringConcatenationPatterns != null) {
			this.stringConcatenationPatterns.addAll(stringConcatenationPatterns);
		}
	}

	public void setStringOperandPatternsUpdated(Date updated) {
		this.stringOperandPatternsUpdated = updated == null ? new Date(0) : updated;
	}
	
	public void setStringConcatenationPatternsUpdated(Date updated) {
		this.stringConcatenationPatternsUpdated = updated == null ? new Date(0) : updated;
	}
	
	public void addStringLineFilters(List<PatternData> stringLineFilters) {
		if (stringLineFilters != null) {
			this.stringLineFilters.addAll(stringLineFilters);
		}
	}
	
	public void setStringLineFiltersUpdated(Date updated) {
		this.stringLineFiltersUpdated = updated == null ? new Date(0) : updated;
	}

	public void addStringStatementFilters(List<PatternData> stringStatementFilters) {
		if (stringStatementFilters != null) {
			this.stringStatementFilters.addAll(stringStatementFilters);
		}
	}
	
	public void setStringStatementFiltersUpdated(Date updated) {
		this.stringStatementFiltersUpdated = updated == null ? new Date(0) : updated;
	}

	public void addStringLiteralFilters(List<PatternData> stringLiteralFilters) {
		if (stringLiteralFilters != null) {
			this.stringLiteralFilters.addAll(stringLiteralFilters);
		}
	}
	
	public void setStringLiteralFiltersUpdated(Date updated) {
		this.stringLiteralFiltersUpdated = updated == null ? new Date(0) : updated;
	}
	
	public void addStringMethodFilters(List<PatternData> stringMethodFilters) {
		if (stringMethodFilters != null) {
			this.stringMethodFilters.addAll(stringMethodFilters);
		}
	}
	
	public void setStringMethodFiltersUpdated(Date updated) {
		this.stringMethodFiltersUpdated = updated == null ? new Date(0) : updated;
	}
	
	public void addStringOperandFilters(List<PatternData> stringOperandFilters) {
		if (stringOperandFilters != null) {
			this.stringOperandFilters.addAll(stringOperandFilters);
		}
	}

	public void setStringOperandFiltersUpdated(Date updated) {
		this.stringOperandFiltersUpdated = updated == null ? new Date(0) : updated;
	}

	/**
	 * Maps each of the nine string pattern and filter types to its list; any other
	 * RuleSetPatternType gives null, which the by-name methods below treat as nothing to do. A
	 * null rspt fails in the switch with NullPointerException.
	 */
	private List<PatternData> getList(RuleSetPatternType rspt) {
		switch (rspt) {
		case STRING_LITERAL_FILTERS:
			return stringLiteralFilters;
		case STRING_METHOD_FILTERS:
			return stringMethodFilters;
		case STRING_OPERAND_FILTERS:
			return stringOperandFilters;
		case STRING_LINE_FILTERS:
			return stringLineFilters;
		case STRING_STATEMENT_FILTERS:
			return stringStatementFilters;
		case STRING_RETENTION_PATTERNS:
			return stringRetentionPatterns;
		case STRING_METHOD_PATTERNS:
			return stringMethodPatterns;
		case STRING_OPERAND_PATTERNS:
			return stringOperandPatterns;
		case STRING_CONCATENATION_PATTERNS:
			return stringConcatenationPatterns;
		default:
			return null;
	}

	}
	/**
	 * Removes only the first entry whose name equals the given one. The return right after remove
	 * is needed: carrying on with the for-each over a list that was just changed can throw
	 * ConcurrentModificationException.
	 */
	public void removePattern(RuleSetPatternType rspt, String name) {
		List<PatternData> list = getList(rspt);
		if (list == null) {
			return;
		}
		for (PatternData pd : list) {
			if (pd.getName().equals(name)) {
				list.remove(pd);
				return;
			}
		}
	}

	/**
	 * Returns the first entry with a matching name, or null when the type maps to no list here or
	 * no entry matches.
	 */
	public PatternData getPattern(RuleSetPatternType rspt, String name) {
		List<PatternData> list = getList(rspt);
		if (list == null) {
			return null;
		}
		for (PatternData pd : list) {
			if (pd.getName().equals(name)) {
				return pd;
			}
		}
		return null;
	}

	/**
	 * Appends without looking for an entry of the same name, so after a duplicate getPattern and
	 * removePattern act on whichever comes first; the list's timestamp is left as it was.
	 */
	public void addPattern(RuleSetPatternType rspt, PatternData patternData) {
		if (patternData == null) {
			return;
		}
		List<PatternData> list = getList(rspt);
		if (list == null) {
			return;
		}
		list.add(patternData);
	}

	/**
	 * Calls update on every entry with the same name, not only the first, since the loop does not
	 * stop at a match; when nothing matches, nothing is added.
	 */
	public void updatePattern(RuleSetPatternType rspt, PatternData patternData) {
		if (patternData == null) {
			return;
		}
		List<PatternData> list = getList(rspt);
		if (list == null) {
			return;
		}
		for (PatternData pd : list) {
			if (pd.getName().equals(patternData.getName())) {
				pd.update(patternData);
			}
		}
	}
	
	/**
	 * Appends the other object's entries to these lists as shared references to the same
	 * PatternData objects, then overwrites each timestamp with the other object's, even when that
	 * one is older. A null argument leaves this object unchanged.
	 */
	public void copy(RulesetEmbeddedStringsData second) {
		if (second == null) {
			return;
		}
		this.stringRetentionPatterns.addAll(second.stringRetentionPatterns);
		this.stringRetentionPatternsUpdated = second.stringRetentionPatternsUpdated;
		this.stringMethodPatterns.addAll(second.stringMethodPatterns);
		this.stringMethodPatternsUpdated = second.stringMethodPatternsUpdated;
		this.stringOperandPatterns.addAll(second.stringOperandPatterns);
		this.stringOperandPatternsUpdated = second.stringOperandPatternsUpdated;			
		this.stringConcatenationPatterns.addAll(second.stringConcatenationPatterns);
		this.stringConcatenationPatternsUpdated = second.stringConcatenationPatternsUpdated;			
		this.stringLineFilters.addAll(second.stringLineFilters);
		this.stringLineFiltersUpdated = second.stringLineFiltersUpdated;			
		this.stringStatementFilters.addAll(second.stringStatementFilters);
		this.stringStatementFiltersUpdated = second.stringStatementFiltersUpdated;			
		this.stringLiteralFilters.addAll(second.stringLiteralFilters);
		this.stringLiteralFiltersUpdated = second.stringLiteralFiltersUpdated;			
		this.stringMethodFilters.addAll(second.stringMethodFilters);
		this.stringMethodFiltersUpdated = second.stringMethodFiltersUpdated;			
		this.stringOperandFilters.addAll(second.stringOperandFilters);
		this.stringOperandFiltersUpdated = second.stringOperandFiltersUpdated;
	}
	
	/**
	 * Replaces all nine timestamps with values derived from the current lists through
	 * PatternData.getUpdated; the by-name edits above leave timestamps alone, so this is the
	 * method here that recomputes them from list contents.
	 */
	public void recalculateUpdated() {
		this.stringRetentionPatternsUpdated = PatternData.getUpdated(stringRetentionPatterns);
		this.stringMethodPatternsUpdated = PatternData.getUpdated(stringMethodPatterns);
		this.stringOperandPatternsUpdated = PatternData.getUpdated(stringOperandPatterns);
		this.stringConcatenationPatternsUpdated = PatternData.getUpdated(stringConcatenationPatterns);
		this.stringLineFiltersUpdated = PatternData.getUpdated(stringLineFilters);
		this.stringStatementFiltersUpdated = PatternData.getUpdated(stringStatementFilters);
		this.stringLiteralFiltersUpdated = PatternData.getUpdated(stringLiteralFilters);
		this.stringMethodFiltersUpdated = PatternData.getUpdated(stringMethodFilters);
		this.stringOperandFiltersUpdated = PatternData.getUpdated(stringOperandFilters);
	}
}
