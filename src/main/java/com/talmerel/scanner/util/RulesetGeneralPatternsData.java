/*
 * Holds a ruleset's general patterns and their line filters as two PatternData lists, each with
 * its own timestamp starting at the epoch. getList maps the GENERAL_PATTERNS and
 * GENERAL_LINE_FILTERS types to these lists, and the by-name methods find, add, remove or update
 * entries through it without changing any timestamp. Timestamps change only through the two
 * setters, copy and recalculateUpdated, and getUpdated returns the later of the two.
 */
package com.talmerel.scanner.util;

import com.talmerel.database.hibernate.util.RuleSetPatternType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RulesetGeneralPatternsData {
	private List<PatternData> generalPatterns;
	private Date generalPatternsUpdated;

	private List<PatternData> generalPatternLineFilters;
	private Date generalPatternLineFiltersUpdated;

	public RulesetGeneralPatternsData() {
		super();
		this.generalPatterns = new ArrayList<PatternData>();
		this.generalPatternsUpdated = new Date(0);
		this.generalPatternLineFilters = new ArrayList<PatternData>();
		this.generalPatternLineFiltersUpdated = new Date(0);
	}

	public List<PatternData> getGeneralPatterns() {
		return generalPatterns;
	}

	public List<PatternData> getGeneralPatternLineFilters() {
		return generalPatternLineFilters;
	}

	/**
	 * Keeps the strictly later timestamp, so with patterns at 3000 ms and line filters at 1000 ms
	 * the result is the 3000 ms Date; with both at 0 it is the epoch.
	 */
	public Date getUpdated() {
		Date returnDate = new Date(0);
		if (generalPatternsUpdated.after(returnDate)) {
			returnDate = generalPatternsUpdated;
		}
		if (generalPatternLineFiltersUpdated.after(returnDate)) {
			returnDate = generalPatternLineFiltersUpdated;
		}
		return returnDate;
	}

	public void addGeneralPatterns(List<PatternData> patternData) {
		if (patternData != null) {
			this.generalPatterns.addAll(patternData);
		}
	}
	
	/**
	 * A null date becomes the epoch, so getUpdated never calls after on null.
	 */
	public void setGeneralPatternsUpdated(Date updated) {
		this.generalPatternsUpdated = updated == null ? new Date(0) : updated;
	}

	public void addGeneralPatternLineFilters(List<PatternData> patternData) {
		if (patternData != null) {
			this.generalPatternLineFilters.addAll(patternData);
		}
	}

	public void setGeneralPatternLineFiltersUpdated(Date updated) {
		this.generalPatternLineFiltersUpdated = updated == null ? new Date(0) : updated;
	}

	/**
	 * Any type other than the two general ones yields null, so the by-name methods do nothing for
	 * string or other types; a null rspt throws NullPointerException in the switch.
	 */
	private List<PatternData> getList(RuleSetPatternType rspt) {
		switch (rspt) {
			case GENERAL_PATTERNS:
				return generalPatterns;
			case GENERAL_LINE_FILTERS:
				return generalPatternLineFilters;
			default:
				return null;
			}
	}
	/**
	 * Stops right after removing the first match, because carrying on through the for-each of a
	 * changed list can throw ConcurrentModificationException.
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
	 * Appends even when an entry of the same name exists, and leaves the timestamp unchanged.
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
	 * Updates every same-named entry, not just the first; no entry is added when none match.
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
	 * Appends the other object's entries as shared references and takes its timestamps as they
	 * are, even if older; a null argument is ignored.
	 */
	public void copy(RulesetGeneralPatternsData second) {
		if (second == null) {
			return;
		}
		this.generalPatterns.addAll(second.generalPatterns);
		this.generalPatternsUpdated = second.generalPatternsUpdated;			
		this.generalPatternLineFilters.addAll(second.generalPatternLineFilters);
		this.generalPatternLineFiltersUpdated = second.generalPatternLineFiltersUpdated;		
	}
	
	/**
	 * Recomputes both timestamps from the current lists through PatternData.getUpdated.
	 */
	public void recalculateUpdated() {
		this.generalPatternsUpdated = PatternData.getUpdated(generalPatterns);
		this.generalPatternLineFiltersUpdated = PatternData.getUpdated(generalPatternLineFilters);
	}
}
