/*
 * Holds two lists of HTML tag rules for a rule set, an ignore list and an include list, each
 * paired with a last-updated Date that starts at the epoch. Loaders append tags in bulk and set
 * the dates; editing calls pick a list by RuleSetPatternType through getList and then find, add,
 * update or remove entries by name, and getUpdated reports the later of the two dates.
 */
package com.talmerel.scanner.util;

import com.talmerel.database.hibernate.util.RuleSetPatternType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RulesetHtmlTagsData {

    /**
     * Live list handed out by its getter and by getList, so callers and the edit methods all
     * change this same list.
     */
    private List<HtmlTagData> htmlIgnoreTags = new ArrayList<HtmlTagData>();
    private Date htmlIgnoreTagsUpdated = new Date(0);
    private List<HtmlTagData> htmlIncludeTags = new ArrayList<HtmlTagData>();
    private Date htmlIncludeTagsUpdated = new Date(0);

    public List<HtmlTagData> getHtmlIgnoreTags() {
        return htmlIgnoreTags;
    }

    public List<HtmlTagData> getHtmlIncludeTags() {
        return htmlIncludeTags;
    }

    /**
     * Starts from the epoch and keeps whichever date is strictly later; with the ignore date at
     * 5000 ms and the include date at the epoch the ignore date is returned, and with both at the
     * epoch the freshly made epoch Date is returned.
     */
    public Date getUpdated() {
        Date returnDate = new Date(0);

        if (htmlIgnoreTagsUpdated.after(returnDate)) {
            returnDate = htmlIgnoreTagsUpdated;
        }
        if (htmlIncludeTagsUpdated.after(returnDate)) {
            returnDate = htmlIncludeTagsUpdated;
        }

        return returnDate;
    }

    public void addHtmlIgnoreTags(List<HtmlTagData> tags) {
        if (tags != null) {
            htmlIgnoreTags.addAll(tags);
        }
    }

    public void setHtmlIgnoreTagsUpdated(Date date) {
        // Null becomes the epoch so that getUpdated can call after on this field without a null
        // check.
        htmlIgnoreTagsUpdated = date == null ? new Date(0) : date;
    }

    public void addHtmlIncludeTags(List<HtmlTagData> tags) {
        if (tags != null) {
            htmlIncludeTags.addAll(tags);
        }
    }

    public void setHtmlIncludeTagsUpdated(Date date) {
        htmlIncludeTagsUpdated = date == null ? new Date(0) : date;
    }

    /**
     * Unknown types give null, which each caller turns into a quiet no-op; a null type throws
     * NullPointerException from the switch.
     */
    private List<HtmlTagData> getList(RuleSetPatternType type) {
        switch (type) {
            case HTML_IGNORE_TAGS:
                return htmlIgnoreTags;
            case HTML_INCLUDE_TAGS:
                return htmlIncludeTags;
            default:
                break;
        }
        return null;
    }

    public void removePattern(RuleSetPatternType type, String patternName) {
        List<HtmlTagData> list = getList(type);
        if (list == null) {
            return;
        }

        for (HtmlTagData data : list) {
            if (data.getName().equals(patternName)) {
                // The return right after the removal keeps the loop from advancing over the
                // changed list, so only the first entry with that name is removed.
                list.remove(data);
                return;
            }
        }
    }

    public PatternData getPattern(RuleSetPatternType type, String patternName) {
        List<HtmlTagData> list = getList(type);
        if (list == null) {
            return null;
        }

        // Entries are HtmlTagData but are returned as PatternData, which HtmlTagData extends.
        for (HtmlTagData data : list) {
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

        List<HtmlTagData> list = getList(type);
        if (list == null) {
            return;
        }

        // the HTML tag lists only hold HtmlTagData entries
        list.add((HtmlTagData) patternData);
    }

    public void updatePattern(RuleSetPatternType type, PatternData patternData) {
        if (patternData == null) {
            return;
        }

        List<HtmlTagData> list = getList(type);
        if (list == null) {
            return;
        }

        // Keeps scanning after a match, so every entry with that name is updated from patternData.
        for (HtmlTagData data : list) {
            if (data.getName().equals(patternData.getName())) {
                data.update(patternData);
            }
        }
    }

    public void copy(RulesetHtmlTagsData data) {
        if (data == null) {
            return;
        }

        // Appends the same element objects and takes the same Date objects, so both holders share
        // them afterwards.
        htmlIgnoreTags.addAll(data.htmlIgnoreTags);
        htmlIgnoreTagsUpdated = data.htmlIgnoreTagsUpdated;

        htmlIncludeTags.addAll(data.htmlIncludeTags);
        htmlIncludeTagsUpdated = data.htmlIncludeTagsUpdated;
    }

    public void recalculateUpdated() {
        htmlIgnoreTagsUpdated = HtmlTagData.getUpdatedTags(htmlIgnoreTags);
        htmlIncludeTagsUpdated = HtmlTagData.getUpdatedTags(htmlIncludeTags);
    }
}
