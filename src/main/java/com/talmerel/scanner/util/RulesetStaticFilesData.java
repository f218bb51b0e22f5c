/*
 * Holds the static file rules of a rule set in three lists, file patterns, file filters and file
 * line filters, each with a last-updated Date that starts at the epoch. Bulk adders and date
 * setters fill it on load; getList maps a RuleSetPatternType to one of the three lists so that the
 * name-based get, add, update and remove calls share one path, and getUpdated reports the latest
 * date.
 */
package com.talmerel.scanner.util;

import com.talmerel.database.hibernate.util.RuleSetPatternType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RulesetStaticFilesData {

    /**
     * The getters return these live lists, so changes made through them are seen by the name-based
     * edit methods.
     */
    private List<PatternData> staticFilePatterns = new ArrayList<PatternData>();
    private Date staticFilePatternsUpdated = new Date(0);

    private List<PatternData> staticFileFilters = new ArrayList<PatternData>();
    private Date staticFileFiltersUpdated = new Date(0);

    private List<PatternData> staticFileLineFilters = new ArrayList<PatternData>();
    private Date staticFileLineFiltersUpdated = new Date(0);

    public List<PatternData> getStaticFilePatterns() {
        return staticFilePatterns;
    }

    public List<PatternData> getStaticFileFilters() {
        return staticFileFilters;
    }

    public List<PatternData> getStaticFileLineFilters() {
        return staticFileLineFilters;
    }

    /**
     * Starts from the epoch and keeps each date strictly later than the best so far; with 3000,
     * 7000 and the epoch in that order the result is 7000.
     */
    public Date getUpdated() {
        Date returnDate = new Date(0);

        if (staticFilePatternsUpdated.after(returnDate)) {
            returnDate = staticFilePatternsUpdated;
        }
        if (staticFileFiltersUpdated.after(returnDate)) {
            returnDate = staticFileFiltersUpdated;
        }
        if (staticFileLineFiltersUpdated.after(returnDate)) {
            returnDate = staticFileLineFiltersUpdated;
        }

        return returnDate;
    }

    public void addStaticFilePatterns(List<PatternData> patterns) {
        if (patterns != null) {
            staticFilePatterns.addAll(patterns);
        }
    }

    public void setStaticFilePatternsUpdated(Date date) {
        // Null is stored as the epoch so getUpdated never calls after on a null field.
        staticFilePatternsUpdated = date == null ? new Date(0) : date;
    }

    public void addStaticFileFilters(List<PatternData> patterns) {
        if (patterns != null) {
            staticFileFilters.addAll(patterns);
        }
    }

    public void setStaticFileFiltersUpdated(Date date) {
        staticFileFiltersUpdated = date == null ? new Date(0) : date;
    }

    public void addStaticFileLineFilters(List<PatternData> patterns) {
        if (patterns != null) {
            staticFileLineFilters.addAll(patterns);
        }
    }

    public void setStaticFileLineFiltersUpdated(Date date) {
        staticFileLineFiltersUpdated = date == null ? new Date(0) : date;
    }

    /**
     * Types outside the three static file kinds give null, which every caller turns into a quiet
     * return.
     */
    private List<PatternData> getList(RuleSetPatternType type) {
        switch (type) {
            case STATIC_FILE_PATTERNS:
                return staticFilePatterns;
            case STATIC_FILE_FILTERS:
                return staticFileFilters;
            case STATIC_FILE_LINE_FILTERS:
                return staticFileLineFilters;
            default:
                break;
        }
        return null;
    }

    public void removePattern(RuleSetPatternType type, String patternName) {
        List<PatternData> list = getList(type);
        if (list == null) {
            return;
        }

        for (PatternData data : list) {
            if (data.getName().equals(patternName)) {
                // Only the first entry with that name is removed; the immediate return keeps the
                // loop from stepping past the removal.
                list.remove(data);
                return;
            }
        }
    }

    public PatternData getPattern(RuleSetPatternType type, String patternName) {
        List<PatternData> list = getList(type);
        if (list == null) {
            return null;
        }

        for (PatternData data : list) {
            if (data.getName().equals(patternName)) {
                return data;
            }
        }
        return null;
    }

    public void addPattern(RuleSetPatternType type, PatternData patternData) {
        if (patternData == null) {
            return;
        }
        List<PatternData> list = getList(type);
        if (list == null) {
            return;
        }

        list.add(patternData);
    }

    public void updatePattern(RuleSetPatternType type, PatternData patternData) {
        if (patternData == null) {
            return;
        }

        List<PatternData> list = getList(type);
        if (list == null) {
            return;
        }

        // Keeps looping after a match, so each entry sharing the name is updated from patternData.
        for (PatternData data : list) {
            if (data.getName().equals(patternData.getName())) {
                data.update(patternData);
            }
        }
    }

    public void copy(RulesetStaticFilesData data) {
        if (data == null) {
            return;
        }

        // Appends the source's entries and takes its Date objects by reference, so both holders
        // share them afterwards.
        staticFilePatterns.addAll(data.staticFilePatterns);
        staticFilePatternsUpdated = data.staticFilePatternsUpdated;

        staticFileFilters.addAll(data.staticFileFilters);
        staticFileFiltersUpdated = data.staticFileFiltersUpdated;

        staticFileLineFilters.addAll(data.staticFileLineFilters);
        staticFileLineFiltersUpdated = data.staticFileLineFiltersUpdated;
    }

    public void recalculateUpdated() {
        // Overwrites any dates set through the setters with values derived from the list contents
        // through PatternData.getUpdated.
        staticFilePatternsUpdated = PatternData.getUpdated(staticFilePatterns);
        staticFileFiltersUpdated = PatternData.getUpdated(staticFileFilters);
        staticFileLineFiltersUpdated = PatternData.getUpdated(staticFileLineFilters);
    }
}
