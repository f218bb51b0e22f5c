/*
 * Holds the application's settings in one shared instance: server and dashboard URLs, proxy and
 * dashboard credentials, the default directory, project configurations keyed by name, and the
 * current project. loadConfig reads these from the MasterDao config store, decrypting the
 * passwords. storeConfig writes them back, encrypting the passwords. User-related getters prefer
 * the user known to LoginExecutor and fall back to stored values. Project checks combine the
 * ProjectDao base path, a check that the path exists on disk, and a check that every scan's
 * ruleset is in the user's available ruleset table. The current project stays null until
 * setSelectedProjectName runs, which loadConfig does as its last step.
 */
package com.talmerel.scanner.util;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.facade.ScanFacade;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.database.hibernate.util.ProjectDao;
import com.talmerel.scanner.comm.RestResponse;
import com.talmerel.scanner.investigator.LoginExecutor;
import com.talmerel.scanner.investigator.LoginUser;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GyzrConfig. Singleton - one instance per Gui instance.
 */
public class GyzrConfig extends Observable {

	static public final Object SERVER_URL = null;
	/**
	 * Rewritten by toNewServer on each read and write; when toNewServer gets null it returns this
	 * value, so it stays as the fallback URL.
	 */
	private String m_serverUrl = "https://analysis.example/gzserver"; 
	private String m_defaultDirectory = null;
	/**
	 * getSelectedProjectName, updateSelectedProjectName and getScanConfiguration (when the map is
	 * empty) dereference this, so it must be set before they are called.
	 */
	private ProjectConfiguration m_currentProjectConfiguration = null;
	/**
	 * Filled lazily on the first call to getEmptyScanConfiguration() and then reused.
	 */
	private ScanConfiguration m_emptyScanConfiguration = null;
	// Please try to use ConcurrentHashMap or HashTable instead of
	// HashMap because of concurrent issues
	private Map<String, ProjectConfiguration> m_projectConfigurationMap = new ConcurrentHashMap<String, ProjectConfiguration>();

	/**
	 * Built eagerly when the class loads; the private constructor prevents any other instance.
	 */
	private final static GyzrConfig GYZR_CONFIG = new GyzrConfig();

	private String m_proxyHost;
	private String m_proxyPassword;
	private String m_proxyPort;
	private static final String DEFAULT_DASH_SERVER_URL = "https://reports.example";
	/**
	 * loadConfig resets this to the default when the store has no dashboard_url.
	 */
	private String m_dashServerUrl = DEFAULT_DASH_SERVER_URL;
	private String m_proxyUsername;
	private String m_dashPassword;
	private String m_dashToken;
	private boolean m_dashTokenUse;
	private String m_dashUsername;

	public static GyzrConfig getInstance() {
		return GYZR_CONFIG;
	}

	private GyzrConfig() {
		super();
	}

	/**
	 * A local user takes precedence over the logged-in user; returns null when neither exists.
	 */
	public RulesetTable getAllUserRulesets() {
		LoginUser user = LoginExecutor.getLocalUser();
		if (user == null) {
			user = LoginExecutor.getUser();
		}

		return user != null ? user.getRulesets() : null;
	}

	/**
	 * Uses the same user lookup but returns an empty table instead of null, so scansAreValid and
	 * getRuleSetId can call containsKey, get and values without a null check.
	 */
	public RulesetTable getAllAvailableUserRulesets() {
		LoginUser user = LoginExecutor.getLocalUser();
		if (user == null) {
			user = LoginExecutor.getUser();
		}

		return user != null ? user.getAllRulesets() : new RulesetTable();
	}

	public String getDefaultDirectory() {
		return GIUtilities.normalizePath(m_defaultDirectory);
	}
	
	/**
	 * Consults only the logged-in user, not the local user; with nobody logged in, the stored
	 * value is returned.
	 */
	public String getEmail() {
		final LoginUser user = LoginExecutor.getUser();
			
		if (user == null) {
			return MasterDao.getInstance().getConfigValue(GyzrConfig.class, "user_email");
		}
		else {
			return user.getEmail();
		}
	}

	public String getUsername() {
		final LoginUser user = LoginExecutor.getUser();
			
		if (user == null) {
			return MasterDao.getInstance().getConfigValue(GyzrConfig.class, "user_login");
		}
		else {
			return user.getUsername();
		}
	}

	/**
	 * The stored password is kept encrypted, so the fallback path decrypts it; a logged-in user's
	 * password is returned as the user holds it.
	 */
	public String getPassword() {
		final LoginUser user = LoginExecutor.getUser();
			
		if (user == null) {
			return GIUtilities.decrypt(MasterDao.getInstance().getConfigValue(GyzrConfig.class, "user_password"));
		}
		else {
			return user.getPassword();
		}
	}

	public String getProxyHost() {
		return m_proxyHost;
	}

	public String getProxyPassword() {
		return m_proxyPassword;
	}

	public String getDashPassword() {
	    return m_dashPassword;
	}

	public String getProxyPort() {
		return m_proxyPort;
	}

	public String getDashToken() {
		return m_dashToken;
	}

	public String getProxyUserName() {
		return m_proxyUsername;
	}

	public String getDashUserName() {
	    return m_dashUsername;
	}


	public String getSelectedProjectName() {
		return m_currentProjectConfiguration.getProjectName();
	}
	
	/**
	 * An unknown name gets a fresh configuration that is not added to the map, so changes to it
	 * are not kept here.
	 */
	public ProjectConfiguration getProjectConfiguration(String name){
		if(m_projectConfigurationMap.containsKey(name)){
		return m_projectConfigurationMap.get(name);
		}
		else {
			return new ProjectConfiguration(name);
		}
		
	}

	/**
	 * Re-applies the URL rewrite and stores the result on every read.
	 */
	public String getServerUrl() {
		m_serverUrl = toNewServer(m_serverUrl);
		
		return m_serverUrl;
	}
	
	public String getDashServerUrl() {
		return m_dashServerUrl;
	}

	public boolean getDashTokenUse() {
		return m_dashTokenUse;
	}

	/**
	 * True when any element equals project; a null project matches nothing, since equals(null) is
	 * false.
	 */
	private boolean projectExists(String project, String[] projects) {
		for (String pr : projects) {
			if (pr.equals(project)) {
				return true;
			}
		}
		
		return false;
	}
	
	public void setDefaultDirectory(String directory) {
		m_defaultDirectory = GIUtilities.normalizePath(directory);
	}

	/**
	 * Uses the JVM working directory; any exception is logged and the directory is left unchanged.
	 */
	private void setDefaultValues() {
		// Workspace:
		try {
			m_defaultDirectory = GIUtilities.normalizePath(System.getProperty("user.dir"));
		}
		catch (Exception e) {
			GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.util.GyzrConfig.GYZRCON_26"));
		}
	}

	public void setProxyHost(String proxyHost) {
		m_proxyHost = proxyHost;
	}

	public void setProxyPassword(String proxyPassword) {
		m_proxyPassword = proxyPassword;
	}

	public void setDashPassword(String dashPassword) {
	    m_dashPassword = dashPassword;
	}

	public void setProxyPort(String proxyPort) {
		m_proxyPort = proxyPort;
	}

	public void setDashToken(String dashToken) {
		m_dashToken = dashToken;
	}

	public void setDashTokenUse(boolean dashToken) {
		m_dashTokenUse = dashToken;
	}

	public void setProxyUserName(String proxyUserName) {
		m_proxyUsername = proxyUserName;
	}

	public void setDashUserName(String dashUserName) {
	    m_dashUsername = dashUserName;
	}

	/*
	 * adds a new default ProjectConfiguration to the map and remembers the name as the last opened project
	 */
	public void addCurrentProjectName(String name, String path) {
		// only one project config per project name; an existing one is kept and an error is logged.
		if (!m_projectConfigurationMap.containsKey(name)){
			ProjectConfiguration p_new = new ProjectConfiguration(name);
			p_new.setBasePath(path);
			m_projectConfigurationMap.put(name, p_new);
			
		}
		else {
			GyzrLogger.getLogger(GyzrConfig.class).error("Project: " + name + " already exists!");
		}
		// Runs whether or not a new entry was added, so a duplicate name still becomes the last
		// opened project; null or blank names are not persisted.
		if (name != null && name.trim().length() > 0) {
			MasterDao.getInstance().setConfigValue(GyzrConfig.class, "last_opened_project", name);
		}
	}

	/**
	 * Returns true only when an entry existed and was removed.
	 */
	public boolean deleteProjectName(String name){
		if (m_projectConfigurationMap.containsKey(name)){
			m_projectConfigurationMap.remove(name);
			return true;
		}
		else{
			GyzrLogger.getLogger(GyzrConfig.class).error("Project: " + name + " does not exist, and cannot be deleted!");
			return false;
		}
	}

	public void setSelectedProjectName(String name) {
		// A null name becomes an empty name, so the current configuration is non-null after this
		// call; a new object is created instead of reusing the map entry.
		m_currentProjectConfiguration = new ProjectConfiguration(name == null ? "" : name);
		if (name != null && name.trim().length() > 0) {
			MasterDao.getInstance().setConfigValue(GyzrConfig.class, "last_opened_project", name);
		}
	}
	public void updateSelectedProjectName(String name) {
		// Renames the current configuration in place, then persists the name without the blank
		// check that setSelectedProjectName applies.
		m_currentProjectConfiguration.setProjectName(name) ;
		
		MasterDao.getInstance().setConfigValue(GyzrConfig.class, "last_opened_project", name);
	}

	public void setServerUrl(String serverUrl) {
		m_serverUrl = toNewServer(serverUrl);
	}
	
	public void setDashServerUrl(String serverUrl) {
		m_dashServerUrl = serverUrl;
	}

	private String toNewServer(String url) {
		if (url == null) {
			return m_serverUrl; // nothing stored yet: keep the default
		}
		final int schemeEnd = url.indexOf("://");
		// Starting the search after "://" keeps a host name that begins with gi from matching
		// through the double slash.
		final int idx = url.indexOf("/gi", schemeEnd < 0 ? 0 : schemeEnd + 3);
		if (idx >= 0) {
			url = url.substring(0, idx) + "/gzserver" + url.substring(idx + 3);
		}
		
		// Only one trailing slash is removed.
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		
		return url;
	}
	
	/**
	 * When nobody is logged in, a command-line login is tried once; the result is null if there is
	 * still no user.
	 */
	public RestResponse loadUserRulesets() {

		LoginUser user = LoginExecutor.getUser();

		if (user == null) {
			GIUtilities.tryCmdLogin();
			user = LoginExecutor.getUser();
		}
		
		return (user == null) ? null : GIUtilities.getUser(user);
	}

	/**
	 * Fails as soon as any step fails: the name is missing, there is no stored base path, the path
	 * is absent on disk, or a scan's ruleset is unavailable.
	 */
	public boolean isProjectValid() {
		if (m_currentProjectConfiguration == null || m_currentProjectConfiguration.getProjectName() == null) {
			return false;
		}
		
		final String basePath = ProjectDao.getBasePath(m_currentProjectConfiguration.getProjectName());
		
		if (basePath == null) {
			return false; 
		}
		
		final File f = new File(basePath);
		
		if (!f.exists()) {
			return false; 
		}
		
		return scansAreValid(m_currentProjectConfiguration.getProjectName());
	}

	/**
	 * Requires a non-null map entry; a null projectName makes ConcurrentHashMap.containsKey throw
	 * NullPointerException.
	 */
	public boolean isProjectValid(String projectName) {
		if (!m_projectConfigurationMap.containsKey(projectName) 
				|| m_projectConfigurationMap.get(projectName) == null) {
			return false;
		}
		
		final String basePath = ProjectDao.getBasePath(projectName);
		
		if (basePath == null) {
			return false; 
		}
		
		final File f = new File(basePath);
		
		if (!f.exists()) {
			return false; 
		}
		
		return scansAreValid(projectName);
	}

	public boolean isProjectValid(String projectName, String rootpath) {
		final String basePath = ProjectDao.getBasePath(projectName);
		
		if (basePath == null) {
			return false; 
		}
		
		final File f = new File(basePath);
		
		if (!f.exists()) {
			return false; 
		}
		
		// String.equals is exact, so the stored path must match the normalised rootpath character
		// for character.
		if (!basePath.equals(GIUtilities.normalizePath(rootpath))) {
			return false;
		}

		return scansAreValid(projectName);
	}
	
	/**
	 * A project with no scans passes. The ruleset table is fetched again for each scan.
	 */
	private boolean scansAreValid(String projName) {
		final List<ScanFacade> scans = ProjectDao.getScans(projName, true);
		
		for (ScanFacade scan : scans) {
			final long id = scan.getRuleSet().getRulesetId();
			final RulesetTable rt = getAllAvailableUserRulesets();
			
			if (!rt.containsKey(id)) {
				// A ruleset of the same name under a different id fails the check without logging.
				if (rt.getByName(scan.getRuleSet().getName()) != null) {
					return false;
				}

				// Logs the missing ruleset and then every available ruleset before failing.
				GyzrLogger.getLogger(GyzrConfig.class).error("Ruleset table doesn't contain ruleset " + scan.getRuleSet().getName() + " with id: " + id);

				for (Long ruleId : rt.keySet()) {
					final RulesetData data = rt.get(ruleId);
					GyzrLogger.getLogger(GyzrConfig.class).error("Ruleset " + data.getName() + " with id: " + data.getId());
				}
				
				return false;
			}
		}
		
		return true;
	}

	public static String stripEmail(String email) {
		try {
			if (email == null || email.trim().length() == 0) {
				return email;
			}
			
			final StringBuffer sb = new StringBuffer(email);
			final int index = email.indexOf("@");
	
			sb.replace(index, index + 1, "..");

			email = sb.toString();
			
			return email;
		}
		catch (Exception e) {
			GyzrLogger.getLogger(GyzrConfig.class).error(CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.util.GyzrConfig.INVALID_27"), email, e.getMessage()));
			
			return null;
		}
	}
	
	public void loadConfig() {
		// The default directory is filled first, so a value set earlier by setDefaultDirectory is
		// not overwritten.
		if (m_defaultDirectory == null) {
			setDefaultValues();
		}

		final MasterDao masterConfig = MasterDao.getInstance();
		
		// Stored values pass through the setters, so the server URL is rewritten and a null
		// server_url keeps the current URL.
		setServerUrl(masterConfig.getConfigValue(GyzrConfig.class, "server_url"));
		setProxyHost(masterConfig.getConfigValue(GyzrConfig.class, "proxy_host"));
		setProxyPort(masterConfig.getConfigValue(GyzrConfig.class, "proxy_port"));
		setProxyUserName(masterConfig.getConfigValue(GyzrConfig.class, "proxy_user_login"));
		setProxyPassword(GIUtilities.decrypt(masterConfig.getConfigValue(GyzrConfig.class, "proxy_user_password")));
		final String dashUrl = masterConfig.getConfigValue(GyzrConfig.class, "dashboard_url");
		setDashServerUrl(dashUrl != null ? dashUrl : DEFAULT_DASH_SERVER_URL);
		setDashUserName(masterConfig.getConfigValue(GyzrConfig.class, "user_dash_email"));
		setDashPassword(GIUtilities.decrypt(masterConfig.getConfigValue(GyzrConfig.class, "user_dash_password")));
		setDashToken(masterConfig.getConfigValue(GyzrConfig.class, "user_dash_token"));

		String project = masterConfig.getConfigValue(GyzrConfig.class, "last_opened_project");
		final String[] projects = masterConfig.getProjectNames();
		
		// If the last opened project is not among the stored project names, the first one is used,
		// or "" when there are none; only a non-blank choice is persisted.
		if (!projectExists(project, projects)) {
			project = (projects != null && projects.length > 0) ? projects[0] : "";
			if (project.trim().length() > 0) {
				masterConfig.setConfigValue(GyzrConfig.class, "last_opened_project", project);
			}
		}
		
		// Runs last so the current project is non-null after loading, even when it is "".
		setSelectedProjectName(project);
	}
	
	public void storeConfig() {
		if (m_defaultDirectory == null) {
			setDefaultValues();
		}

		final MasterDao masterConfig = MasterDao.getInstance();
			
		// The user values come from the getters, so a logged-in user's details replace the stored
		// ones.
		masterConfig.setConfigValue(GyzrConfig.class, "user_login", getUsername());
		masterConfig.setConfigValue(GyzrConfig.class, "user_email", getEmail());
		masterConfig.setConfigValue(GyzrConfig.class, "user_password", GIUtilities.encrypt(getPassword()));

		// The value saved comes from GIUtilities.getServerUrl(), not from m_serverUrl.
		masterConfig.setConfigValue(GyzrConfig.class, "server_url", GIUtilities.getServerUrl());
		masterConfig.setConfigValue(GyzrConfig.class, "proxy_host", getProxyHost());
		masterConfig.setConfigValue(GyzrConfig.class, "proxy_port", getProxyPort());
		masterConfig.setConfigValue(GyzrConfig.class, "proxy_user_login", getProxyUserName());
		masterConfig.setConfigValue(GyzrConfig.class, "proxy_user_password", GIUtilities.encrypt(getProxyPassword()));
		// Requires a current project, which loadConfig or setSelectedProjectName provides.
		masterConfig.setConfigValue(GyzrConfig.class, "last_opened_project", getSelectedProjectName());
		masterConfig.setConfigValue(GyzrConfig.class, "dashboard_url", getDashServerUrl());
		masterConfig.setConfigValue(GyzrConfig.class, "user_dash_email", getDashUserName());
		masterConfig.setConfigValue(GyzrConfig.class, "user_dash_password", GIUtilities.encrypt(getDashPassword()));
		masterConfig.setConfigValue(GyzrConfig.class, "user_dash_token", getDashToken());
	}
	
	/**
	 * @return false for a local user, otherwise whether the logged-in user is a demo user (true if nobody is logged in)
	 */
	public boolean isDemo() {
		final LoginUser localuser = LoginExecutor.getLocalUser();
		if (localuser != null) {
			return false;
		}
		final LoginUser user = LoginExecutor.getUser();
		
		return (user != null) ? user.isDemo() : true;
	}
	
	
	/**
	 * False when nobody is logged in.
	 */
	public boolean isCmdLine() {
		final LoginUser user = LoginExecutor.getUser();

		return (user != null) ? user.isCmdline() : false;
	}


/**
 * With an empty map, projectName is ignored and the current project is used. Otherwise the map
 * entry is used, and a name missing from a non-empty map gives null, so the call on it throws
 * NullPointerException.
 */
public ScanConfiguration getScanConfiguration(String projectName, String scanName) {
	if (m_projectConfigurationMap.isEmpty())
		{
		return m_currentProjectConfiguration.getScan(scanName, true);
		}
		
	else
		
	{
		return  m_projectConfigurationMap.get(projectName).getScan(scanName,true);
	}
}


/**
 * The first call creates the configuration and later calls return the same instance.
 */
public ScanConfiguration getEmptyScanConfiguration() {
	if(m_emptyScanConfiguration!= null)
	{
		return m_emptyScanConfiguration;
	}
	m_emptyScanConfiguration = ScanConfiguration.getEmptyScanConfiguration();
	
	return m_emptyScanConfiguration;
}

/**
 * Builds a new configuration from sc on each call, without caching it.
 */
public ScanConfiguration getEmptyScanConfiguration(ScanConfiguration sc) {
	
	return ScanConfiguration.getEmptyScanConfiguration(sc);

}

public ProjectConfiguration getProjectConfiguration() {
	return m_currentProjectConfiguration;
}

	/**
	 * A stored id of -1 is treated as unresolved. The first available ruleset with the stored name
	 * is used, saved back through ProjectDao and pushed into the scan configuration. Example:
	 * stored -1 and name X matching the ruleset with id 7 gives setRuleSetId(..., 7) and returns
	 * 7; with no match, -1 is returned.
	 */
	public long getRuleSetId(String projName, String scanName) {
		final long id = ProjectDao.getRuleSetId(projName, scanName);
		
		if (id == -1L) {
			long rulesetId = -1L;
			final String name = ProjectDao.getRuleSetName(projName, scanName);
			final RulesetTable rulesets = getAllAvailableUserRulesets();
			
			for (RulesetData rdata : rulesets.values()) {
				if (rdata.getName().equals(name)) {
					rulesetId = rdata.getId();
					break;
				}
			}
			
			if (rulesetId > -1L) {
				ProjectDao.setRuleSetId(projName, scanName, rulesetId);
				final ScanConfiguration config = getScanConfiguration(projName, scanName);
				// The ruleset is looked up by id in a freshly fetched table; only when it is found
				// is the scan configuration updated and reloaded.
				final RulesetData data = getAllAvailableUserRulesets().get(rulesetId);
				if (data != null) {
					config.setRulesetData(data);
					config.loadConfig();
				}
			}
			else {
				return id;
			}
			
			return rulesetId;
		}
	
		return id;
	}
}
