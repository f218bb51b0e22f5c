/*
 * Adds a list of project summary entities to the inherited project collection; the list starts
 * empty and the setter replaces it with the reference it is given.
 */
package com.talmerel.database.hibernate.facade;

import com.talmerel.database.hibernate.pojos.ProjectSummary;

import java.util.ArrayList;
import java.util.List;

public class DataCollection extends ProjectCollection {

    private List<ProjectSummary> projectSummary = new ArrayList<ProjectSummary>();

    public List<ProjectSummary> getProjectSummary() {
        return projectSummary;
    }

    public void setProjectSummary(List<ProjectSummary> theProjectSummaries) {
        projectSummary = theProjectSummaries;
    }



}
