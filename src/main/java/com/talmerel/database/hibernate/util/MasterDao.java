/*
 * Keeps the master database of preferences and, when each project has a database of its own, the
 * ProjectSummary registry; it also moves whole projects and scans between the databases and export
 * facades. Each database access opens its own session, either the master session or
 * HibernateFactory.getSession(projName) for a project's data, and closes it in finally. Writes run
 * in a transaction that is rolled back on any exception. Failures are logged, and on import also
 * reported to the observer, and end in null, false, a default or no change instead of an
 * exception. The single instance is built at class load, so the master session factory is opened
 * before any other call.
 */
package com.talmerel.database.hibernate.util;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.facade.ConfigurationFacade;
import com.talmerel.database.hibernate.facade.DataCollection;
import com.talmerel.database.hibernate.facade.DataCollectionFacade;
import com.talmerel.database.hibernate.facade.FIConfigurationFacade;
import com.talmerel.database.hibernate.facade.LiteProjectFacade;
import com.talmerel.database.hibernate.facade.LiteScanFacade;
import com.talmerel.database.hibernate.facade.ProjectCollection;
import com.talmerel.database.hibernate.facade.ProjectCollectionFacade;
import com.talmerel.database.hibernate.facade.ProjectFacade;
import com.talmerel.database.hibernate.facade.ScanCollection;
import com.talmerel.database.hibernate.facade.ScanCollectionFacade;
import com.talmerel.database.hibernate.facade.ScanFacade;
import com.talmerel.database.hibernate.facade.ScanPathFacade;
import com.talmerel.database.hibernate.facade.ScanTypeFacade;
import com.talmerel.database.hibernate.pojos.Configuration;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.ProjectSummary;
import com.talmerel.database.hibernate.pojos.Report;
import com.talmerel.database.hibernate.pojos.RuleSet;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanFilter;
import com.talmerel.database.hibernate.pojos.ScanHistory;
import com.talmerel.database.hibernate.pojos.ScanPath;
import com.talmerel.database.hibernate.pojos.ScanResultFile;
import com.talmerel.database.hibernate.pojos.ScanType;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrConfig;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.RulesetData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * The master database: the registry of projects (one database each when the engine is embedded), the preferences,
 * and the loading and saving of whole projects and scans for export and import.
 */
public class MasterDao
{
	/**
	 * Created eagerly when the class loads, so the constructor's opening of the master database
	 * runs before getInstance first returns.
	 */
	private static final MasterDao _instance = new MasterDao();

	/** owner prefix of the File Inspector's preferences */
	private static final String FI_OWNER_PREFIX = "FI:";

	/** the file path of an embedded database URL */
	private static final Pattern DB_FILE_PATTERN = Pattern.compile("jdbc:(?:hsqldb|derby):(?:file:)?(.*)");

	public static MasterDao getInstance()
	{
		return _instance;
	}

	private MasterDao()
	{
		// Open the master database first: that decides whether each project has a database of its own
		// (HibernateFactory.useMultipleDb), which getSession reads.
		try
		{
			HibernateFactory.getMasterSessionFactory();
		}
		catch (RuntimeException ex)
		{
			// The failure is only logged, so getInstance still returns the instance, and later
			// calls meet the error inside their own try blocks.
			GyzrLogger.getLogger(MasterDao.class).error("Unable to open the master database", ex);
		}
	}

	/**
	 * @return the names of all projects, sorted; never null
	 */
	public String[] getProjectNames()
	{
		// On any read error the list stays empty or partly filled, so the result is never null.
		List<String> names = new ArrayList<String>();
		Session session = null;
		try
		{
			session = HibernateFactory.getMasterSession();
			// With a database per project the names come from the registry in the master database.
			// Otherwise every project is a Project row read through the master session.
			String query = HibernateFactory.useMultipleDb() ? "select p.name from ProjectSummary p"
					: "select p.name from Project p";
			for (Object name : session.createQuery(query).list())
			{
				names.add((String) name);
			}
		}
		catch (Exception e)
		{
			GyzrLogger.getLogger(MasterDao.class).error("Unable to read the project names", e);
		}
		finally
		{
			HibernateFactory.closeSession(session);
		}

		// Sorted after the session is closed. The order is whatever ScanComparator defines.
		Collections.sort(names, new ScanComparator());
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Re-reads every name from the database on each call and compares them case-sensitively. A
	 * failed read counts as the project not existing.
	 */
	public boolean projectExists(String projName)
	{
		for (String name : getProjectNames())
		{
			if (name.equals(projName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the name that the project's database carries, or null if the project is not registered
	 */
	public String getDbProjectName(String projName)
	{
		Session session = null;
		try
		{
			session = HibernateFactory.getMasterSession();
			ProjectSummary summary = getProjectSummary(session, projName);
			return (summary == null) ? null : summary.getDbProjectName();
		}
		catch (Exception e)
		{
			GyzrLogger.getLogger(MasterDao.class).error("Unable to read the database of project " + projName, e);
			return null;
		}
		finally
		{
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * uniqueResult returns null when no row matches, and Hibernate throws if more than one
	 * matches. All callers catch that exception.
	 */
	private ProjectSummary getProjectSummary(Session session, String projName)
	{
		return (ProjectSummary) session.createQuery("from ProjectSummary p where p.name = :name")
				.setParameter("name", projName).uniqueResult();
	}

	/**
	 * Registers a project that gets a database of its own. Its database name is made from the project name, safe in
	 * a URL and a file name, and used by no other project or database file.
	 */
	public void addMultipleProject(String projName)
	{
		Session session = null;
		Transaction tx = null;
		try
		{
			session = HibernateFactory.getMasterSession();
			// Registering the same name twice leaves the first registration and its database name
			// unchanged.
			if (getProjectSummary(session, projName) != null)
			{
				return;
			}

			// Every character outside A-Z, a-z and 0-9 becomes an underscore, and the result is
			// cut to 100 characters. For example, "My Proj!" becomes "My_Proj_".
			String base = projName.replaceAll("[^A-Za-z0-9]", "_");
			base = base.substring(0, Math.min(base.length(), 100));
			String dbProjectName = base;
			// The counter starts at 2, so if "My_Proj_" is taken the next tries are "My_Proj__2",
			// "My_Proj__3" and so on, until neither the registry nor the disk holds that name.
			for (int i = 2; isDbProjectNameUsed(session, projName, dbProjectName); i++)
			{
				dbProjectName = base + "_" + i;
			}

			ProjectSummary summary = new ProjectSummary(projName, HibernateFactory.getProjectDb(projName,
					dbProjectName), null);
			summary.setDbProjectName(dbProjectName);

			// Only the insert runs in the transaction; the name checks above read outside it.
			tx = HibernateFactory.beginTransaction(session);
			session.save(summary);
			HibernateFactory.commitTransaction(tx);
		}
		catch (Exception e)
		{
			HibernateFactory.rollbackTransaction(tx);
			GyzrLogger.getLogger(MasterDao.class).error("Unable to register project " + projName, e);
		}
		finally
		{
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Compares lower-cased names, so "Proj" and "proj" count as the same name. A name is also
	 * taken when files of an embedded database already exist under it.
	 */
	private boolean isDbProjectNameUsed(Session session, String projName, String dbProjectName)
	{
		Long count = (Long) session
				.createQuery("select count(p.id) from ProjectSummary p where lower(p.dbProjectName) = :db")
				.setParameter("db", dbProjectName.toLowerCase()).uniqueResult();
		// HQL count returns a Long, so the cast holds, and the query always yields one row.
		return count.longValue() > 0 || !getDbFiles(projName, dbProjectName).isEmpty();
	}

	/**
	 * @return the files of an embedded project database (none for an in-memory one)
	 */
	private List<File> getDbFiles(String projName, String dbProjectName)
	{
		// DB_FILE_PATTERN keeps the path after the engine prefix and an optional "file:"; for
		// example, "jdbc:hsqldb:file:/d/proj" gives "/d/proj".
		List<File> files = new ArrayList<File>();
		String url = HibernateFactory.getProjectDb(projName, dbProjectName);
		Matcher m = DB_FILE_PATTERN.matcher(url);
		// In-memory URLs and URLs that are not HSQLDB or Derby file URLs have no files, so an
		// empty list is returned. For them, isDbProjectNameUsed relies on the registry alone.
		if (url.contains(":mem:") || !m.matches())
		{
			return files;
		}

		File db = new File(m.group(1)).getAbsoluteFile();
		// listFiles returns null when the directory does not exist, and the loop guard then yields
		// no files.
		File[] siblings = db.getParentFile().listFiles();
		for (int i = 0; siblings != null && i < siblings.length; i++)
		{
			String name = siblings[i].getName();
			// A database at /d/proj matches /d/proj, /d/proj.script and /d/proj.log, but not
			// /d/project.
			if (name.equals(db.getName()) || name.startsWith(db.getName() + "."))
			{
				files.add(siblings[i]);
			}
		}
		return files;
	}

	/**
	 * Deletes a project with its scans and results; a project with a database of its own loses the database too.
	 * 
	 * @return false if the project does not exist or could not be deleted
	 */
	public boolean deleteProject(String projName)
	{
		// Checked first, so a name that is not registered is rejected before any session is
		// opened.
		if (!projectExists(projName))
		{
			GyzrLogger.getLogger(MasterDao.class).error(
					CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
			return false;
		}

		Session session = null;
		Transaction tx = null;
		try
		{
			// null when the project has a database of its own that is not registered
			session = HibernateFactory.getSession(projName);
			Project project = (session == null) ? null : ProjectDao.getProject(session, projName);
			if (project != null)
			{
				// Results go out with one bulk delete per scan, in the same transaction as the
				// project delete, so a failure rolls back both.
				tx = HibernateFactory.beginTransaction(session);
				for (Scan scan : project.getScanSet())
				{
					session.createQuery("delete ScanResult r where r.scan.id = :scanId")
							.setLong("scanId", scan.getId()).executeUpdate();
				}
				session.delete(project);
				HibernateFactory.commitTransaction(tx);
			}
		}
		catch (Exception e)
		{
			HibernateFactory.rollbackTransaction(tx);
			GyzrLogger.getLogger(MasterDao.class).error("Unable to delete project " + projName, e);
			return false;
		}
		finally
		{
			HibernateFactory.closeSession(session);
		}

		// With a single database, removing the Project row is the whole delete.
		if (!HibernateFactory.useMultipleDb())
		{
			return true;
		}

		// Reset because the first transaction is already committed; without it, a failure below
		// would roll back a finished transaction.
		tx = null;
		try
		{
			// getDbProjectName opens and closes a master session of its own, so it must not run
			// inside the one opened below.
			String dbProjectName = getDbProjectName(projName);
			if (dbProjectName != null)
			{
				// The project's session factory is closed before its files are deleted, so none of
				// them are in use by this project's factory.
				HibernateFactory.closeSessionFactory(projName);
				for (File file : getDbFiles(projName, dbProjectName))
				{
					// deleteQuietly ignores failures, so a file that cannot be removed does not
					// stop the registry row from being deleted or true from being returned.
					FileUtils.deleteQuietly(file);
				}
			}

			session = HibernateFactory.getMasterSession();
			tx = HibernateFactory.beginTransaction(session);
			// The registry row is removed even when no database name was recorded for the project.
			session.createQuery("delete ProjectSummary p where p.name = :name").setParameter("name", projName)
					.executeUpdate();
			HibernateFactory.commitTransaction(tx);
			return true;
		}
		catch (Exception e)
		{
			HibernateFactory.rollbackTransaction(tx);
			GyzrLogger.getLogger(MasterDao.class).error("Unable to delete the database of project " + projName, e);
			return false;
		}
		finally
		{
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Renames a project; a project with a database of its own keeps the database under its old file name.
	 * 
	 * @return false if the project does not exist, the new name is taken or the project could not be renamed
	 */
	public boolean renameProject(String projName, String newProjName)
	{
		// Both names are checked against the list from getProjectNames, so case-sensitive equality
		// decides whether the new name is taken.
		if (!projectExists(projName) || projectExists(newProjName))
		{
			GyzrLogger.getLogger(MasterDao.class).error("Unable to rename project " + projName + " to " + newProjName);
			return false;
		}

		// Only the registry holds the name in the master database; the project row itself is
		// renamed by ProjectDao below, in every mode.
		if (HibernateFactory.useMultipleDb())
		{
			Session session = null;
			Transaction tx = null;
			try
			{
				session = HibernateFactory.getMasterSession();
				tx = HibernateFactory.beginTransaction(session);
				// The name change is made on a loaded object and written by Hibernate's dirty
				// checking at commit, with no explicit save.
				getProjectSummary(session, projName).setName(newProjName);
				HibernateFactory.commitTransaction(tx);
			}
			catch (Exception e)
			{
				HibernateFactory.rollbackTransaction(tx);
				GyzrLogger.getLogger(MasterDao.class).error("Unable to rename project " + projName, e);
				return false;
			}
			finally
			{
				HibernateFactory.closeSession(session);
			}
		}

		// it opens the project's session by the new name
		ProjectDao.renameProject(projName, newProjName);
		// Closes the factory that ProjectDao.renameProject opened under the new name.
		HibernateFactory.closeSessionFactory(newProjName);
		return true;
	}

	public void deleteAllProjects()
	{
		// Takes the list of names once, then deletes each project. A project that fails to delete
		// is skipped, and its false result is dropped.
		for (String projName : getProjectNames())
		{
			deleteProject(projName);
		}
	}

	/**
	 * @return the preferences, the project registry and every project, or null on failure
	 */
	public DataCollectionFacade loadDataCollection()
	{
		DataCollectionFacade data = new DataCollectionFacade();
		Session session = null;
		try
		{
			session = HibernateFactory.getMasterSession();
			for (Object row : session.createQuery("from Configuration c").list())
			{
				Configuration config = (Configuration) row;
				String owner = config.getOwner();
				// An owner such as "FI:com.a.B" goes to the File Inspector list as owner
				// "com.a.B". Null owners (global preferences) and all other owners go to the
				// general list.
				if (owner != null && owner.startsWith(FI_OWNER_PREFIX))
				{
					data.getFIConfiguration().add(new FIConfigurationFacade(owner.substring(FI_OWNER_PREFIX.length()),
							config.getName(), config.getValue()));
				}
				else
				{
					data.getConfiguration().add(new ConfigurationFacade(owner, config.getName(), config.getValue()));
				}
			}

			// The registry exists only with a database per project, so it is exported only in that
			// mode.
			if (HibernateFactory.useMultipleDb())
			{
				for (Object summary : session.createQuery("from ProjectSummary p").list())
				{
					data.getProjectSummary().add(((ProjectSummary) summary).getFacade());
				}
			}
		}
		catch (Exception e)
		{
			GyzrLogger.getLogger(MasterDao.class).error("Unable to read the master database", e);
			return null;
		}
		finally
		{
			HibernateFactory.closeSession(session);
		}

		// Projects are read after the master session is closed, each through its own session. One
		// unreadable project makes the whole result null instead of partial.
		for (String projName : getProjectNames())
		{
			ProjectCollectionFacade project = loadProjectCollection(projName);
			if (project == null)
			{
				return null;
			}
			data.getProjects().addAll(project.getProjects());
		}
		return data;
	}

	/**
	 * @return the project, and its scans in the scan list, or null on failure
	 */
	public ProjectCollectionFacade loadProjectCollection(String projName)
	{
		Session session = null;
		try
		{
			session = HibernateFactory.getSession(projName);
			Project project = ProjectDao.getProject(session, projName);
			if (project == null)
			{
				GyzrLogger.getLogger(MasterDao.class).error(
						CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return null;
			}

			// built inside the session: the sets load on demand
			ProjectFacade facade = project.getFacade();
			ProjectCollectionFacade data = new ProjectCollectionFacade();
			data.getProjects().add(facade);
			// The same scan facades that hang under the project are also added to the collection's
			// flat scan list.
			data.getScans().addAll(facade.getScanSet());
			return data;
		}
		catch (Exception e)
		{
			GyzrLogger.getLogger(MasterDao.class).error("Unable to read project " + projName, e);
			return null;
		}
		finally
		{
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * @return the scan, or null on failure
	 */
	public ScanCollectionFacade loadScanCollection(String projName, String scanName)
	{
		Session session = null;
		try
		{
			session = HibernateFactory.getSession(projName);
			Scan scan = ProjectDao.getScanByName(ProjectDao.getProject(session, projName), scanName);
			if (scan == null)
			{
				GyzrLogger.getLogger(MasterDao.class).error("Unable to find scan " + scanName + " of " + projName);
				return null;
			}

			ScanCollectionFacade data = new ScanCollectionFacade();
			// Only the one named scan is exported, and no project facade is added.
			data.getScans().add(scan.getFacade());
			return data;
		}
		catch (Exception e)
		{
			GyzrLogger.getLogger(MasterDao.class).error("Unable to read scan " + scanName + " of " + projName, e);
			return null;
		}
		finally
		{
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Builds the Lite project definition of a loaded project: the inverse of the Lite import. The machine learning
	 * data and the ruleset files are not part of it (the caller writes the rulesets).
	 */
	public LiteProjectFacade loadLiteCollection(ProjectCollectionFacade data, String projName, boolean exportRuleSets,
			Object[] machineLearning, String reportPriorities)
	{
		// The loop does not stop at a match, so if names repeat, the last matching project is
		// used.
		ProjectFacade project = null;
		for (ProjectFacade p : data.getProjects())
		{
			if (p.getName().equals(projName))
			{
				project = p;
			}
		}
		if (project == null)
		{
			return null;
		}

		LiteProjectFacade lite = new LiteProjectFacade();
		lite.setProjectName(projName);
		lite.setProjectPath(project.getBasePath());
		lite.setReportPriorities(reportPriorities);
		// Global preferences are used here; a missing or non-numeric timeout gives 120, and a
		// missing dictionary flag gives true.
		lite.setScanTimeout(getConfigValueInt("scanTimeoutSec", 120));
		lite.setFilterWithDictionary(getConfigValueBoolean("filterAgainstDictionary", true));
		lite.setDataDictionaryLocation(HibernateFactory.getDataDictionaryFilesDir());

		GyzrConfig config = GyzrConfig.getInstance();
		lite.getLogin().setUsername(config.getUsername());
		lite.getLogin().setServer(GIUtilities.getServerUrl());
		// The optional proxy part is added only when a non-blank proxy host is configured.
		if (config.getProxyHost() != null && config.getProxyHost().trim().length() > 0)
		{
			lite.getLogin().useOptional();
			lite.getLogin().setProxyHost(config.getProxyHost());
			lite.getLogin().setProxyPort(config.getProxyPort());
			lite.getLogin().setProxyUser(config.getProxyUserName());
		}

		for (ScanFacade scan : project.getScanSet())
		{
			LiteScanFacade liteScan = new LiteScanFacade();
			liteScan.setScanName(scan.getName());
			liteScan.setRulesetName(scan.getRuleSet().getName());
			// The owner is looked up by server id among the user's rulesets and stays null when no
			// ruleset with that id is found.
			RulesetData ruleset = config.getAllAvailableUserRulesets().getById(scan.getRuleSet().getRulesetId());
			liteScan.setRulesetOwner(ruleset == null ? null : ruleset.getOwner());
			liteScan.setUsedMachineLearning(Boolean.TRUE.equals(scan.getUsedMachineLearning()));
			liteScan.setEncoding(scan.getSourceEncoding());

			// Each of the four checks is on unless the scan has a type for it. Types that are null
			// or outside 1..4 are ignored, and a null enabled flag means off. For example, types
			// {2: false, 7: true} give {true, false, true, true}.
			boolean[] checks = { true, true, true, true };
			for (ScanTypeFacade typeFacade : scan.getScanTypes())
			{
				// ScanTypeFacade has no getters, so its values are read back through the ScanType
				// it builds.
				ScanType type = typeFacade.deFacade();
				if (type.getResultType() != null && type.getResultType() >= 1 && type.getResultType() <= 4)
				{
					checks[type.getResultType() - 1] = Boolean.TRUE.equals(type.getEnabled());
				}
			}
			liteScan.setChecks(checks[0], checks[1], checks[2], checks[3]);
			liteScan.setComments(scan.getTodoComment(), scan.getNextLineIgnoreComment(), scan.getStartIgnoreComment(),
					scan.getEndIgnoreComment());

			for (ScanPathFacade path : scan.getScanPathSet())
			{
				// Null or blank paths are left out of the scan items.
				if (path.getPath() != null && path.getPath().trim().length() > 0)
				{
					liteScan.getScanItems().add(path.getPath());
				}
			}
			lite.getScans().add(liteScan);
		}
		return lite;
	}

	/**
	 * Saves every project of an imported data collection, each as a new project.
	 */
	public boolean saveDataCollection(DataCollection data, GObservable observer)
	{
		for (Project project : data.getProjects())
		{
			// With a database per project, each project is registered first; addMultipleProject
			// leaves an already registered name, and so its database, as it was.
			if (HibernateFactory.useMultipleDb())
			{
				addMultipleProject(project.getName());
			}
		}
		return saveProjectCollection(data, observer);
	}

	/**
	 * Saves the projects of an imported collection as new projects, with the reports, filters, scans and what
	 * belongs to each scan taken from the collection's maps, where the reconciliation left them.
	 */
	public boolean saveProjectCollection(ProjectCollection data, GObservable observer)
	{
		for (Project project : data.getProjects())
		{
			String projName = project.getName();
			// Clearing the id makes save insert the project as a new row.
			project.setId(null);
			// Reports, filters and scans come from the collection's per-project maps and replace
			// whatever sets the Project object carried.
			project.setReportSet(new HashSet<Report>(data.getReports(projName)));
			project.setScanFilters(new HashSet<ScanFilter>(data.getFilters(projName)));
			project.setScanSet(new HashSet<Scan>());
			for (Scan scan : data.getScans(projName))
			{
				project.getScanSet().add(assembleScan(data, projName, scan));
			}

			// Each project is saved in its own session and transaction. On a failure, the projects
			// saved before it stay saved and false is returned.
			Session session = null;
			Transaction tx = null;
			try
			{
				session = HibernateFactory.getSession(projName);
				tx = HibernateFactory.beginTransaction(session);
				session.save(project);
				HibernateFactory.commitTransaction(tx);
			}
			catch (Exception e)
			{
				HibernateFactory.rollbackTransaction(tx);
				// reportError calls the observer, so observer must not be null on this path.
				reportError(observer, "Unable to save project " + projName, e);
				return false;
			}
			finally
			{
				HibernateFactory.closeSession(session);
			}
		}
		return true;
	}

	/**
	 * Merges the projects of an imported collection into the existing projects of the same names: existing scans
	 * take the imported settings, ruleset, resource path and scan items and keep their results and history; new
	 * scans, reports and filters are added, and those of an existing name replaced. The flag is false at every
	 * call; it is not read.
	 */
	public boolean updateProjectCollection(ProjectCollection data, boolean flag, GObservable observer)
	{
		for (Project imported : data.getProjects())
		{
			String projName = imported.getName();
			Session session = null;
			Transaction tx = null;
			try
			{
				// One session and one transaction per project. A missing project or a failure
				// stops the loop, and earlier projects keep their committed changes.
				session = HibernateFactory.getSession(projName);
				Project project = ProjectDao.getProject(session, projName);
				if (project == null)
				{
					reportError(observer,
							CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
									+ projName, null);
					return false;
				}

				tx = HibernateFactory.beginTransaction(session);
				for (Scan scan : data.getScans(projName))
				{
					Scan existing = ProjectDao.getScanByName(project, scan.getName());
					if (existing == null)
					{
						// A scan whose name the project lacks is added as new, with its related
						// rows taken from the collection by assembleScan.
						project.getScanSet().add(assembleScan(data, projName, scan));
						continue;
					}

					existing.update(scan);
					RuleSet ruleSet = data.getRuleSet(projName, scan.getName());
					if (ruleSet != null)
					{
						// The fields are copied onto the existing RuleSet, so the scan keeps its
						// ruleset row and only the values change. Without an imported ruleset, the
						// old one stays.
						existing.getRuleSet().setRulesetId(ruleSet.getRulesetId());
						existing.getRuleSet().setName(ruleSet.getName());
						existing.getRuleSet().setLanguage(ruleSet.getLanguage());
						existing.getRuleSet().setLanguageVariant(ruleSet.getLanguageVariant());
					}
					if (data.getResFilePath(projName, scan.getName()) != null)
					{
						existing.setResFilePath(data.getResFilePath(projName, scan.getName()));
					}
					// The scan items are replaced wholesale. Clearing each imported path's id
					// makes it a new row.
					existing.getScanPathSet().clear();
					for (ScanPath path : data.getScanPaths(projName, scan.getName()))
					{
						path.setId(null);
						existing.getScanPathSet().add(path);
					}
				}

				for (Report report : data.getReports(projName))
				{
					// Removes every existing report with the same name, using a case-sensitive
					// match; reports with no name are never removed.
					for (Iterator<Report> it = project.getReportSet().iterator(); it.hasNext();)
					{
						String name = it.next().getReportName();
						if (name != null && name.equals(report.getReportName()))
						{
							it.remove();
						}
					}
					report.setId(null);
					project.getReportSet().add(report);
				}

				for (ScanFilter filter : data.getFilters(projName))
				{
					// filters are equal by name
					project.getScanFilters().remove(filter);
					project.getScanFilters().add(filter);
				}
				// The changes were made on loaded objects, and commit writes them through dirty
				// checking without an explicit save or update.
				HibernateFactory.commitTransaction(tx);
			}
			catch (Exception e)
			{
				HibernateFactory.rollbackTransaction(tx);
				reportError(observer, "Unable to update project " + projName, e);
				return false;
			}
			finally
			{
				HibernateFactory.closeSession(session);
			}
		}
		return true;
	}

	/**
	 * Adds the scans of an imported collection to an existing project.
	 */
	public boolean saveScanCollection(String projName, ScanCollection data)
	{
		Session session = null;
		Transaction tx = null;
		try
		{
			// The scans are added to the loaded project's scan set inside the transaction, and
			// nothing is saved explicitly.
			session = HibernateFactory.getSession(projName);
			Project project = ProjectDao.getProject(session, projName);
			if (project == null)
			{
				GyzrLogger.getLogger(MasterDao.class).error(
						CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return false;
			}

			tx = HibernateFactory.beginTransaction(session);
			for (Scan scan : data.getScans(projName))
			{
				project.getScanSet().add(assembleScan(data, projName, scan));
			}
			HibernateFactory.commitTransaction(tx);
			return true;
		}
		catch (Exception e)
		{
			HibernateFactory.rollbackTransaction(tx);
			GyzrLogger.getLogger(MasterDao.class).error("Unable to save the scans of project " + projName, e);
			return false;
		}
		finally
		{
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Gives an imported scan the ruleset, resource path, scan items, result files and history that the collection
	 * holds for it, as new rows.
	 */
	private Scan assembleScan(ScanCollection data, String projName, Scan scan)
	{
		String scanName = scan.getName();
		// Clearing the id makes the scan a new row even when it came with the id of its source
		// database.
		scan.setId(null);
		// The ruleset and resource path are replaced only when the collection holds one for this
		// scan; otherwise the scan keeps its own.
		if (data.getRuleSet(projName, scanName) != null)
		{
			scan.setRuleSet(data.getRuleSet(projName, scanName));
		}
		if (data.getResFilePath(projName, scanName) != null)
		{
			scan.setResFilePath(data.getResFilePath(projName, scanName));
		}

		// Each set is rebuilt from the collection's list for this scan name, and every element's
		// id is cleared so it is inserted as a new row.
		scan.setScanPathSet(new HashSet<ScanPath>(data.getScanPaths(projName, scanName)));
		for (ScanPath path : scan.getScanPathSet())
		{
			path.setId(null);
		}
		scan.setScanResultFileSet(new HashSet<ScanResultFile>(data.getScanResultFileSet(projName, scanName)));
		for (ScanResultFile file : scan.getScanResultFileSet())
		{
			file.setId(null);
		}
		scan.setScanHistory(new HashSet<ScanHistory>(data.getScanHistories(projName, scanName)));
		for (ScanHistory history : scan.getScanHistory())
		{
			history.setId(null);
		}
		return scan;
	}

	private void reportError(GObservable observer, String message, Exception e)
	{
		GyzrLogger.getLogger(MasterDao.class).error(message, e);
		// Logs before reporting the status. The exception may be null, as for a missing project in
		// updateProjectCollection.
		observer.reportStatus(message, GObservable.GObservableReportStatus.ERROR);
	}

	public String getConfigValue(Class clazz, String key)
	{
		// The owner is the class's fully qualified name, so two classes may use the same key
		// without clashing.
		return getValue(clazz.getName(), key);
	}

	/**
	 * @return a global preference
	 */
	public String getConfigValue(String key)
	{
		return getValue(null, key);
	}

	public void setConfigValue(Class clazz, String key, String value)
	{
		setValue(clazz.getName(), key, value);
	}

	/**
	 * Sets a global preference (the command-line runner sets the scan settings of its project definition)
	 */
	public void setConfigValue(String key, String value)
	{
		setValue(null, key, value);
	}

	public int getConfigValueInt(Class clazz, String key, int defaultValue)
	{
		// For example, " 30 " gives 30, while a missing value or "abc" gives defaultValue.
		return toInt(getConfigValue(clazz, key), defaultValue);
	}

	public int getConfigValueInt(String key, int defaultValue)
	{
		return toInt(getConfigValue(key), defaultValue);
	}

	public boolean getConfigValueBoolean(Class clazz, String key, boolean defaultValue)
	{
		String value = getConfigValue(clazz, key);
		// Only a missing value gives the default. Any other text that is not "true" in any case,
		// such as "yes", gives false.
		return (value == null) ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public boolean getConfigValueBoolean(String key, boolean defaultValue)
	{
		String value = getConfigValue(key);
		return (value == null) ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/**
	 * @return whether Java files are parsed with the Java 8 grammar (global preference "enhancedScanning", on unless
	 *         it is set off)
	 */
	public boolean getEnhancedScanning()
	{
		return getConfigValueBoolean("enhancedScanning", true);
	}

	public String getFIConfigValue(Class clazz, String key)
	{
		// The "FI:" prefix keeps these apart from getConfigValue for the same class and key, and
		// loadDataCollection sorts rows by that prefix.
		return getValue(FI_OWNER_PREFIX + clazz.getName(), key);
	}

	public void setFIConfigValue(Class clazz, String key, String value)
	{
		setValue(FI_OWNER_PREFIX + clazz.getName(), key, value);
	}

	private static int toInt(String value, int defaultValue)
	{
		try
		{
			return (value == null) ? defaultValue : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	private Configuration getConfiguration(Session session, String owner, String key)
	{
		// A null owner needs "is null", because an SQL comparison with null matches no row.
		Query query = (owner == null)
				? session.createQuery("from Configuration c where c.owner is null and c.name = :name")
				: session.createQuery("from Configuration c where c.owner = :owner and c.name = :name")
						.setParameter("owner", owner);
		List<?> rows = query.setParameter("name", key).list();
		// Reads the whole list instead of using uniqueResult, so duplicate rows return the first
		// one instead of throwing.
		return rows.isEmpty() ? null : (Configuration) rows.get(0);
	}

	private String getValue(String owner, String key)
	{
		Session session = null;
		try
		{
			session = HibernateFactory.getMasterSession();
			Configuration config = getConfiguration(session, owner, key);
			// A missing preference and a read error both return null, and callers such as toInt
			// then fall back to their defaults.
			return (config == null) ? null : config.getValue();
		}
		catch (Exception e)
		{
			GyzrLogger.getLogger(MasterDao.class).error("Unable to read preference " + key, e);
			return null;
		}
		finally
		{
			HibernateFactory.closeSession(session);
		}
	}

	private void setValue(String owner, String key, String value)
	{
		Session session = null;
		Transaction tx = null;
		try
		{
			session = HibernateFactory.getMasterSession();
			tx = HibernateFactory.beginTransaction(session);
			// The lookup runs inside the transaction, so the insert-or-update decision and the
			// write are committed together.
			Configuration config = getConfiguration(session, owner, key);
			if (config == null)
			{
				session.save(new Configuration(owner, key, value));
			}
			else
			{
				// The changed value of the loaded row is written at commit through dirty checking.
				config.setValue(value);
			}
			HibernateFactory.commitTransaction(tx);
		}
		catch (Exception e)
		{
			HibernateFactory.rollbackTransaction(tx);
			// The error is only logged, and the caller gets no sign that the value was not stored.
			GyzrLogger.getLogger(MasterDao.class).error("Unable to store preference " + key, e);
		}
		finally
		{
			HibernateFactory.closeSession(session);
		}
	}
}
