/*
 * Holds scan records and their related data in memory, grouped first by project and then by scan.
 * Scans are listed under the project name alone. Rule sets, scan paths, result files, histories
 * and result-file paths are stored under a combined key built from the project and scan names. The
 * list getters create and register an empty list on first access, so a caller may add to the
 * returned list directly. The list setters merge into any list already present instead of
 * replacing it.
 */
package com.talmerel.database.hibernate.facade;

import com.talmerel.database.hibernate.pojos.RuleSet;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanHistory;
import com.talmerel.database.hibernate.pojos.ScanPath;
import com.talmerel.database.hibernate.pojos.ScanResultFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanCollection
{
	/**
	 * Starts as "3.0", but the constructor always overwrites it with a three-part string such as
	 * "3.0.0".
	 */
	private String version = "3.0";

	private Map<String, List<Scan>> scans = new HashMap<String, List<Scan>>();
	private Map<String, RuleSet> ruleSets = new HashMap<String, RuleSet>();
	private  Map<String, List<ScanPath>> scanPaths = new HashMap<String, List<ScanPath>>();
	private Map<String, List<ScanResultFile>> scanResultFileSet = new HashMap<String, List<ScanResultFile>>();
	private Map<String, List<ScanHistory>> scanHistories = new HashMap<String, List<ScanHistory>>();
	private Map<String, String> resFilePath = new HashMap<String, String>();

	public ScanCollection()
	{
		this.version = ScanCollectionFacade.getVersionFromExternal(this.getClass());
	}
	
	public String getVersion()
	{
		return version;
	}
	
	/**
	 * Never returns null: an unknown project gets a new empty list that is stored before it is
	 * returned, so later calls hand back that same list object.
	 */
	public List<Scan> getScans(String projectName)
	{
		List<Scan> list = scans.get(projectName);
		
		if (list == null)
		{
			list = new ArrayList<Scan>();
			scans.put(projectName, list);
		}
			
		return list;
	}
	
	/**
	 * If the project has no list yet, the caller's list object itself is stored, so later merges
	 * also add into that caller's list. Otherwise the given scans are appended to the existing
	 * ArrayList, keeping any duplicates.
	 */
	public void setScans(List<Scan> scans, String projectName)
	{		
		List<Scan> scanList = this.scans.get(projectName);
		
		if (scanList == null)
		{
			this.scans.put(projectName, scans);
		}
		else
		{
			scanList.addAll(scans);
		}
	}
	

	public RuleSet getRuleSet(String projectName, String scanName)
	{	
		// Returns null when nothing was set for this project and scan; unlike the list getters it
		// creates no entry.
		return ruleSets.get(getKey(projectName, scanName));
	}
	
	public void setRuleSet(RuleSet ruleSet, String projectName, String scanName)
	{	
		// Replaces any earlier rule set for the same project and scan, whereas the list setters
		// merge.
		ruleSets.put(getKey(projectName, scanName), ruleSet);
	}
	
    /**
     * Uses the same lazy creation as getScans, but keyed by the project and scan pair.
     */
    public List<ScanPath> getScanPaths(String projectName, String scanName)
	{
    	List<ScanPath> list = scanPaths.get(getKey(projectName, scanName));
		
		if (list == null)
		{
			list = new ArrayList<ScanPath>();
			scanPaths.put(getKey(projectName, scanName), list);
		}
		
		return list;
	}
    
    public void setScanPaths(List<ScanPath> scanPaths, String projectName, String scanName)
	{
    	List<ScanPath> list = this.scanPaths.get(getKey(projectName, scanName));
		
		if (list == null)
		{
			this.scanPaths.put(getKey(projectName, scanName), scanPaths);
		}
		else
		{
			list.addAll(scanPaths);
		}
	}
	
    public List<ScanResultFile> getScanResultFileSet(String projectName, String scanName)
	{
    	List<ScanResultFile> list = scanResultFileSet.get(getKey(projectName, scanName));
		
		if (list == null)
		{
			list = new ArrayList<ScanResultFile>();
			scanResultFileSet.put(getKey(projectName, scanName), list);
		}
		
		return list;
	}
    
    public void setScanResultFileSet(List<ScanResultFile> scanResultFiles, String projectName, String scanName)
	{
    	List<ScanResultFile> list = scanResultFileSet.get(getKey(projectName, scanName));
		
		if (list == null)
		{
			scanResultFileSet.put(getKey(projectName, scanName), scanResultFiles);
		}
		else
		{
			list.addAll(scanResultFiles);
		}
	}
	
    public List<ScanHistory> getScanHistories(String projectName, String scanName)
	{
    	List<ScanHistory> list = scanHistories.get(getKey(projectName, scanName));
		
		if (list == null)
		{
			list = new ArrayList<ScanHistory>();
			scanHistories.put(getKey(projectName, scanName), list);
		}
		
		return list;
	}
    
    public void setScanHistories(List<ScanHistory> scanHistories, String projectName, String scanName)
	{
    	List<ScanHistory> list = this.scanHistories.get(getKey(projectName, scanName));
		
		if (list == null)
		{
			this.scanHistories.put(getKey(projectName, scanName), scanHistories);
		}
		else
		{
			list.addAll(scanHistories);
		}
	}
    
    public String getResFilePath(String projectName, String scanName)
    {
    	return resFilePath.get(getKey(projectName, scanName));
    }
    
    public void setResFilePath(String path, String projectName, String scanName)
    {
    	// A later call for the same pair overwrites the stored path.
    	resFilePath.put(getKey(projectName, scanName), path);
    }
    
    /**
     * Joins the two names with a slash, e.g. project "web" and scan "ui" give "web/ui"; a null
     * name becomes the text "null" through string concatenation.
     */
    private String getKey(String projectName, String scanName)
    {
    	return projectName+"/"+scanName;
    }
}
