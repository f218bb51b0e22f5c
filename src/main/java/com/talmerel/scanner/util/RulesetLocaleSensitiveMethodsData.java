/*
 * Keeps the locale-sensitive method patterns of a rule set, arranged in named PatternGroup objects
 * that can be enabled or disabled, and a flat list of method line filters, each side with its own
 * last-updated Date starting at the epoch. Lookups and edits take a RuleSetPatternType to choose
 * the side; for the grouped side they first resolve the group through findGroup, logging an error
 * and giving up when no group has that name. Groups must be loaded before getPattern, addPattern
 * or copy can reach them, since none of these creates a group.
 */
package com.talmerel.scanner.util;

import com.talmerel.database.hibernate.util.RuleSetPatternType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RulesetLocaleSensitiveMethodsData {

    /**
     * Only groups whose isEnabled is true contribute to the lists built by the
     * getLocaleSensitiveMethodPatterns overloads and so to recalculateUpdated.
     */
    private List<PatternGroup> localeSensitiveMethodPatternGroups = new ArrayList<PatternGroup>();
    private Date localeSensitiveMethodPatternGroupsUpdated = new Date(0);

    private List<PatternData> methodLineFilters = new ArrayList<PatternData>();
    private Date methodLineFiltersUpdated = new Date(0);

    /**
     * Builds a new list on each call from the enabled groups in stored order, so adding to the
     * result leaves the groups unchanged, though the pattern objects are shared; with group A
     * enabled holding two patterns and group B disabled holding three, the result has two entries.
     */
    public List<PatternData> getLocaleSensitiveMethodPatterns() {
        List<PatternData> list = new ArrayList<PatternData>();

        for (PatternGroup group : localeSensitiveMethodPatternGroups) {
            if (!group.isEnabled()) {
                continue;
            }

            list.addAll(group.getPatterns());
        }

        return list;
    }

    /**
     * An unknown name is logged and a disabled group is not, but both yield an empty list rather
     * than null.
     */
    public List<PatternData> getLocaleSensitiveMethodPatterns(String groupName) {
        List<PatternData> list = new ArrayList<PatternData>();
        PatternGroup group = findGroup(groupName);
        if (group == null) {
            GyzrLogger.getLogger(getClass()).error("Unable to find rule set pattern group: " + groupName);
            return list;
        }

        if (!group.isEnabled()) {
            return list;
        }

        list.addAll(group.getPatterns());
        return list;
    }

    public List<PatternData> getMethodLineFilters() {
        return methodLineFilters;
    }

    /**
     * The strictly later of the two dates is kept, or the epoch when neither is later than it.
     */
    public Date getUpdated() {
        Date returnDate = new Date(0);

        if (localeSensitiveMethodPatternGroupsUpdated.after(returnDate)) {
            returnDate = localeSensitiveMethodPatternGroupsUpdated;
        }
        if (methodLineFiltersUpdated.after(returnDate)) {
            returnDate = methodLineFiltersUpdated;
        }

        return returnDate;
    }

    public void addAllLocaleSensitiveMethodPatternGroups(List<PatternGroup> groups) {
        if (groups == null) {
            return;
        }

        // Each pattern is stamped with its group's name before the group is stored; the
        // single-group add below does no such stamping.
        for (PatternGroup group : groups) {
            List<PatternData> list = group.getPatterns();
            for (PatternData d : list) {
                d.setGroupName(group.getName());
            }

            localeSensitiveMethodPatternGroups.add(group);
        }
    }

    public void addLocaleSensitiveMethodPatternGroups(PatternGroup group) {
        if (group != null) {
            localeSensitiveMethodPatternGroups.add(group);
        }
    }

    public void setLocaleSensitiveMethodPatternGroupsUpdated(Date date) {
        localeSensitiveMethodPatternGroupsUpdated = date == null ? new Date(0) : date;
    }

    public void addMethodLineFilters(List<PatternData> patterns) {
        if (patterns != null) {
            methodLineFilters.addAll(patterns);
        }
    }

    public void setMethodLineFiltersUpdated(Date date) {
        methodLineFiltersUpdated = date == null ? new Date(0) : date;
    }

    public List<PatternGroup> getLocaleSensitiveMethodPatternGroups() {
        return localeSensitiveMethodPatternGroups;
    }

    public void removePattern(RuleSetPatternType type, String groupName, String patternName) {
        switch (type) {
            case LOCALE_SENSITIVE_METHOD_PATTERNS: {
                PatternGroup group = findGroup(groupName);
                if (group == null) {
                    GyzrLogger.getLogger(getClass()).error("Unable to find rule set pattern group: " + groupName);
                    return;
                }

                List<PatternData> list = group.getPatterns();

                // Only the first pattern with the name is removed, and return follows the removal
                // at once so the loop never resumes over the changed list; a name that is not
                // found falls to break and nothing changes.
                for (PatternData data : list) {
                    if (data.getName().equals(patternName)) {
                        list.remove(data);
                        return;
                    }
                }

                break;
            }
            case METHOD_LINE_FILTERS:
                for (PatternData data : methodLineFilters) {
                    if (data.getName().equals(patternName)) {
                        methodLineFilters.remove(data);
                        return;
                    }
                }

                break;
            default:
                break;
        }
    }

    public PatternData getPattern(RuleSetPatternType type, String groupName, String patternName) {
        switch (type) {
            case LOCALE_SENSITIVE_METHOD_PATTERNS: {
                PatternGroup group = findGroup(groupName);
                if (group == null) {
                    GyzrLogger.getLogger(getClass()).error("Unable to find rule set pattern group: " + groupName);
                    return null;
                }

                List<PatternData> list = group.getPatterns();

                for (PatternData data : list) {
                    if (data.getName().equals(patternName)) {
                        return data;
                    }
                }

                break;
            }
            case METHOD_LINE_FILTERS:
                for (PatternData data : methodLineFilters) {
                    if (data.getName().equals(patternName)) {
                        return data;
                    }
                }

                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Returns false for a null pattern or a missing group, true in every other case.
     */
    public boolean addPattern(RuleSetPatternType type, String groupName, PatternData patternData) {
        if (patternData == null) {
            return false;
        }

        switch (type) {
            case LOCALE_SENSITIVE_METHOD_PATTERNS: {
                PatternGroup group = findGroup(groupName);

                if (group == null) {
                    GyzrLogger.getLogger(getClass()).error("Unable to find rule set pattern group: " + groupName);
                    return false;
                }

                // The pattern joins the group's own list as given; its group name is not set here.
                group.getPatterns().add(patternData);
                break;
            }
            case METHOD_LINE_FILTERS: {
                methodLineFilters.add(patternData);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Linear scan returning the first group with an equal name, or null when none matches.
     */
    public PatternGroup findGroup(String groupName) {
        for (PatternGroup group : localeSensitiveMethodPatternGroups) {
            if (group.getName().equals(groupName)) {
                return group;
            }
        }

        return null;
    }

    public void updatePattern(RuleSetPatternType type, String groupName, PatternData patternData) {
        if (patternData == null) {
            return;
        }

        switch (type) {
            case LOCALE_SENSITIVE_METHOD_PATTERNS: {
                PatternGroup group = findGroup(groupName);
                if (group == null) {
                    GyzrLogger.getLogger(getClass()).error("Unable to find rule set pattern group: " + groupName);
                    return;
                }

                List<PatternData> list = group.getPatterns();
                // Unlike the other holders' updatePattern, this stops at the first name match.
                for (PatternData data : list) {
                    if (data.getName().equals(patternData.getName())) {
                        data.update(patternData);
                        return;
                    }
                }

                break;
            }
            case METHOD_LINE_FILTERS:
                for (PatternData data : methodLineFilters) {
                    if (data.getName().equals(patternData.getName())) {
                        data.update(patternData);
                        return;
                    }
                }

                break;
            default:
                break;
        }
    }

    public void copy(RulesetLocaleSensitiveMethodsData data) {
        if (data == null) {
            return;
        }

        // Iterates this object's groups, not the source's: a source group's patterns are appended
        // only when a group of the same name already exists here, and source groups with no match
        // are skipped.
        for (PatternGroup group : localeSensitiveMethodPatternGroups) {
            PatternGroup origGroup = data.findGroup(group.getName());
            if (origGroup == null) {
                continue;
            }
            group.getPatterns().addAll(origGroup.getPatterns());
        }

        // The same Date objects are taken over by reference, not copied.
        localeSensitiveMethodPatternGroupsUpdated = data.localeSensitiveMethodPatternGroupsUpdated;

        methodLineFilters.addAll(data.methodLineFilters);
        methodLineFiltersUpdated = data.methodLineFiltersUpdated;
    }

    public void recalculateUpdated() {
        // Derived only from enabled groups, because getLocaleSensitiveMethodPatterns skips
        // disabled ones, so patterns in a disabled group do not move this date.
        localeSensitiveMethodPatternGroupsUpdated = PatternData.getUpdated(getLocaleSensitiveMethodPatterns());
        methodLineFiltersUpdated = PatternData.getUpdated(methodLineFilters);
    }
}
