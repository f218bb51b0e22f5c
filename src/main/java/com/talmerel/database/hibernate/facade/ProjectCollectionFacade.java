/*
 * Facade-side collection adding lists of project facades and report facades to the inherited scan
 * collection. Both start empty, the getters return the live lists, and the setters replace them by
 * reference.
 */
package com.talmerel.database.hibernate.facade;

import java.util.ArrayList;
import java.util.List;

public class ProjectCollectionFacade extends ScanCollectionFacade {

    private List<ProjectFacade> projects = new ArrayList<ProjectFacade>();
    private List<ReportFacade> reports = new ArrayList<ReportFacade>();

    public ProjectCollectionFacade() {}

    public List<ProjectFacade> getProjects() {
        return projects;
    }

    public void setProjects(List<ProjectFacade> theProjects) {
        projects = theProjects;
    }

    public List<ReportFacade> getReports() {
        return reports;
    }

    public void setReports(List<ReportFacade> theReports) {
        reports = theReports;
    }

}
