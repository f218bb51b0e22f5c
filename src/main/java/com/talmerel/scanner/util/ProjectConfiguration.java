package com.talmerel.scanner.util;

import com.talmerel.database.hibernate.util.ProjectDao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configuration of one project: its name, base path and the configurations of its scans, loaded on demand.
 */
public class ProjectConfiguration {
	private String m_projectName;
	private String m_basePath;
	private Map<String, ScanConfiguration> m_scans = new ConcurrentHashMap<String, ScanConfiguration>();

	public ProjectConfiguration(String projectName) {
		m_projectName = projectName;
	}

	public String getProjectName() {
		return m_projectName;
	}

	public void setProjectName(String projectName) {
		m_projectName = projectName;
	}

	/**
	 * @return the base path that was set, else the one stored for the project
	 */
	public String getBasePath() {
		if (m_basePath == null) {
			m_basePath = ProjectDao.getBasePath(m_projectName);
		}
		return m_basePath;
	}

	public void setBasePath(String basePath) {
		m_basePath = basePath;
	}

	/**
	 * @param create whether to make the configuration of a scan that the project does not hold yet
	 * @return the configuration of the scan, or null if the project has no such scan and create is false
	 */
	public ScanConfiguration getScan(String scanName, boolean create) {
		ScanConfiguration config = m_scans.get(scanName);
		if (config == null && (create || ProjectDao.scanExists(m_projectName, scanName))) {
			config = new ScanConfiguration(m_projectName, scanName);
			m_scans.put(scanName, config);
		}
		return config;
	}

	public void changeScanName(String oldName, String newName, ScanConfiguration config) {
		m_scans.remove(oldName);
		m_scans.put(newName, config);
	}
}
