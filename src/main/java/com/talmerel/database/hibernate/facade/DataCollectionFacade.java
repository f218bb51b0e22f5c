/*
 * Facade-side collection that adds three lists to the inherited project and report lists:
 * configuration facades, FI configuration facades and project summary facades. Each list starts
 * empty and non-null. Getters return the live list, so callers can add to it in place. Setters
 * replace the list with the reference passed in, which may be null.
 */
package com.talmerel.database.hibernate.facade;

import java.util.ArrayList;
import java.util.List;

public class DataCollectionFacade extends ProjectCollectionFacade {

    private List<ConfigurationFacade> configuration = new ArrayList<ConfigurationFacade>();
    private List<FIConfigurationFacade> ficonfiguration = new ArrayList<FIConfigurationFacade>();
    private List<ProjectSummaryFacade> projectSummary = new ArrayList<ProjectSummaryFacade>();

    public DataCollectionFacade() {}

    public List<ConfigurationFacade> getConfiguration() {
        return configuration;
    }

    public void setConfiguration(List<ConfigurationFacade> theConfigurations) {
        configuration = theConfigurations;
    }

    public List<FIConfigurationFacade> getFIConfiguration() {
        return ficonfiguration;
    }

    public void setFIConfiguration(List<FIConfigurationFacade> theFIConfigurations) {
        ficonfiguration = theFIConfigurations;
    }

    public List<ProjectSummaryFacade> getProjectSummary() {
        return projectSummary;
    }

    public void setProjectSummary(List<ProjectSummaryFacade> theProjectSummary) {
        projectSummary = theProjectSummary;
    }

}
