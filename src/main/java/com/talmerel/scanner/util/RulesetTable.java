/*
 * Keeps loaded rule sets in a Hashtable keyed by Long and adds lookups that scan all values, plus
 * a reload Date that starts at the epoch.
 */
package com.talmerel.scanner.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class RulesetTable extends Hashtable<Long, RulesetData> {

    private Date reloadDate = new Date(0);

    /**
     * Hashtable iteration order is unspecified, so this is an arbitrary entry, and an empty table
     * throws NoSuchElementException.
     */
    public RulesetData getFirst() {
        return super.values().iterator().next();
    }

    /**
     * With several rule sets of one name any of them may be returned; getAllByName collects every
     * match.
     */
    public RulesetData getByName(String name) {
        for (RulesetData data : super.values()) {
            if (data.getName().equals(name)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Compares each value's getId rather than looking up the table key.
     */
    public RulesetData getById(long id) {
        for (RulesetData data : super.values()) {
            if (data.getId() == id) {
                return data;
            }
        }
        return null;
    }

    public RulesetData getByNameAndOwner(String name, String owner) {
        for (RulesetData data : super.values()) {
            if (data.getName().equals(name) && data.getOwner().equals(owner)) {
                return data;
            }
        }
        return null;
    }

    public List<RulesetData> getAllByName(String name) {
        List<RulesetData> result = new ArrayList<RulesetData>();
        for (RulesetData data : super.values()) {
            if (data.getName().equals(name)) {
                result.add(data);
            }
        }
        return result;
    }

    public void setReloadDate(Date date) {
        this.reloadDate = date;
    }

    public Date getReloadDate() {
        return reloadDate;
    }
}
