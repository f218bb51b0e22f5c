/*
 * Holds project entities, plus reports and scan filters grouped by project name in two maps. The
 * per-project getters create and store an empty list on first access, so the returned list is live
 * and later additions persist. The per-project setters merge: the first call for a name stores the
 * given list itself, and later calls append into the stored list. getBasePath scans the project
 * list for a name match.
 */
package com.talmerel.database.hibernate.facade;

import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.Report;
import com.talmerel.database.hibernate.pojos.ScanFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectCollection extends ScanCollection {

    private List<Project> projects = new ArrayList<Project>();
    private Map<String,List<Report>> reports = new HashMap<String,List<Report>>();
    private Map<String,List<ScanFilter>> filters = new HashMap<String,List<ScanFilter>>();

    public ProjectCollection() {}

    public List<Project> getProjects() {
        return projects;
    }

    public void setProjects(List<Project> theProjects) {
        projects = theProjects;
    }

    public List<Report> getReports(String project) {
    	// An unknown name, including null (which HashMap allows), gets an empty list that is
    	// stored for it. Calling this therefore adds an entry to the map.
    	List<Report> list = reports.get(project);
    	if (list == null) {
    		list = new ArrayList<Report>();
    		reports.put(project, list);
    	}
        return list;
    }

    public void setReports(List<Report> theReports, String project) {
    	List<Report> list = reports.get(project);
    	if (list == null) {
    		// Stores the caller's list itself. For example, setReports(a, "p") then setReports(b,
    		// "p") leaves list a holding the elements of a followed by those of b.
    		reports.put(project, theReports);
    	} else {
    		list.addAll(theReports);
    	}
    }

    public List<ScanFilter> getFilters(String project) {
    	List<ScanFilter> list = filters.get(project);
    	if (list == null) {
    		list = new ArrayList<ScanFilter>();
    		filters.put(project, list);
    	}
        return list;
    }

    /**
     * Same merge rule as setReports: the first list for a project is stored by reference, and
     * later lists are appended to it.
     */
    public void setFilters(List<ScanFilter> theFilters, String project) {
    	List<ScanFilter> list = filters.get(project);
    	if (list == null) {
    		filters.put(project, theFilters);
    	} else {
    		list.addAll(theFilters);
    	}

    }

	/**
	 * Returns the base path of the first project whose name equals projName, or null when none
	 * matches. With duplicate names, the earliest in the list wins.
	 */
	public String getBasePath(String projName) {
		for (Project project:projects) {
			if (project.getName().equals(projName)) return project.getBasePath();
		}
		return null;
	}
}
