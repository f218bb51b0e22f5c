/*
 * Builds, caches and tears down Hibernate session factories, and opens sessions for either one
 * shared server database or a set of embedded databases (one master plus one per project). The
 * master factory is built first and on demand. Building it reads the connection URL, picks single-
 * or multiple-database mode, and sets the useMultipleDb flag that the other methods consult, so
 * until it has run, getSession and getSessionFactory fall back to the master path. Configuration
 * comes from an XML file found through a chain of locations, then is overridden by the URL, user
 * and password passed to the static setters. Each factory is probed by opening a session and a
 * transaction; on failure the database is created and the build retried. Sessions opened here are
 * recorded per thread, so a second open on the same thread logs both stack traces.
 */
package com.talmerel.database.hibernate.util;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.ProjectSummary;
import com.talmerel.database.hibernate.pojos.Report;
import com.talmerel.database.hibernate.pojos.RuleSet;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanHistory;
import com.talmerel.database.hibernate.pojos.ScanPath;
import com.talmerel.database.hibernate.pojos.ScanResult;
import com.talmerel.database.hibernate.pojos.ScanResultFile;
import com.talmerel.scanner.util.GyzrLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.security.CodeSource;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.RootClass;

public class HibernateFactory
{
	/**
	 * Greedy groups split at the last slash: for jdbc:hsqldb:file:/data/x/MyDb, group 1 is
	 * file:/data/x and group 2 is MyDb.
	 */
	public final static Pattern hsqldbPattern = Pattern.compile("jdbc:hsqldb:(.*)/(.*)");
	public final static Pattern mysqlPattern  = Pattern.compile("jdbc:mysql://(.*):(.*)/(.*)");

	/**
	 * Key under which the master factory is cached in factoryMap, alongside the per-project
	 * database keys.
	 */
	private static final String MASTER_KEY   = "@MASTER@";
	/**
	 * Appended to the database URL in multiple-database mode to name the master database, so
	 * .../MyDb becomes .../MyDbMaster.
	 */
	private static final String MASTER_SUFFIX = "Master";

	/**
	 * Directory for embedded database files; when set, setDbUrl rewrites derby and hsqldb URLs to
	 * point into it.
	 */
	private static String dbDirectory = null;
	/**
	 * This and the user and password fields are overrides that setupDatabaseConfig applies on top
	 * of the XML configuration; null keeps the file's value.
	 */
	private static String dbUrl = null;
	private static String dbUser = null;
	private static String dbPassword = null;
	/**
	 * Master database URL with ${...} variables resolved, set each time the master factory is
	 * built; null until then.
	 */
	private static String usedDbUrl = null;

	private static final String DB_NAME_DEFAULT = "GlobalyzerDb";
	
	private static String dataDictionaryFilesDir = null;
	private static String cfgFileDir = null;
	private static String log4jPropertiesFileDir = null;
	
	/**
	 * Built factories keyed by MASTER_KEY or by a project's database name; entries are added and
	 * removed only inside synchronized methods, so one factory is built per key.
	 */
	private static Map<String, SessionFactory> factoryMap = new ConcurrentHashMap<String, SessionFactory>();
	
	/**
	 * Set by getMasterSessionFactory: true for derby or hsqldb URLs (one embedded database per
	 * project), false for MySQL (all data in one database).
	 */
	private static boolean useMultipleDb = false;
	
	/**
	 * Maps a thread id to the last session opened on that thread through getSession or
	 * getMasterSession, together with the stack trace of where it was opened; one entry per
	 * thread.
	 */
	private static Map<Long, CurrentSession> m_currentSessionMap = new ConcurrentHashMap<Long, CurrentSession>();
	
	public static void setDataDictionaryFilesDir(String loc)
	{
		dataDictionaryFilesDir = loc;
	}
	
	public static String getDataDictionaryFilesDir()
	{
		return dataDictionaryFilesDir;
	}

	public static void setCfgFileDir(String loc)
	{
		cfgFileDir = loc;
	}
	
	public static String getCfgFileDir()
	{
		return cfgFileDir;
	}

	public static void setLog4jPropertiesFileDir(String loc)
	{
		log4jPropertiesFileDir = loc;
	}
	
	public static String getLog4jPropertiesFileDir()
	{
		return log4jPropertiesFileDir;
	}	
	
	public static Transaction beginTransaction(Session session)
	{		
		return session.beginTransaction();
	}
	
	/**
	 * Flushes pending changes, closes the session and clears the thread's current-session record
	 * whatever its kind. Failures are only logged at debug level, so the record stays if flush or
	 * close throws.
	 */
	public static void closeSession(Session session)
	{		
		if(session!=null){
			try{
				session.flush();
				session.close();
				setCurrentSession(null, null, true);
			}
			catch (Exception ex) {
				GyzrLogger.getLogger(ProjectDao.class).debug(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.FAILEDT_30"), ex);
			}
		}
	}
	
	/**
	 * Shuts down every project's factory in multiple-database mode; does nothing in single mode,
	 * where getSessionFactory caches only the master factory.
	 */
	public static void closeSessionFactory()
	{
		if (!useMultipleDb)
			return;

		String[] projNames = MasterDao.getInstance().getProjectNames();
		for (String projName : projNames)
			closeSessionFactory(projName);
	}

	public static synchronized void closeSessionFactory(String projName) 
	{	
		if (!useMultipleDb)
			return;
		
		String key = null;

		if (projName==null || projName.length()==0)
			return;

		// Project names map to database names through MasterDao, and the factory cache is keyed by
		// the latter.
		key = MasterDao.getInstance().getDbProjectName(projName);
		closeSessionFactoryByKey(key);
	}
	
	/**
	 * For embedded databases, an SQL SHUTDOWN is sent over a fresh session before the factory
	 * closes. A failed shutdown is logged, and the factory is still closed and dropped from the
	 * cache.
	 */
	public static synchronized void closeSessionFactoryByKey(String key) 
	{
		if (key==null)
			return;
		
		SessionFactory factory = factoryMap.get(key);
		Session session = null;
		if (factory != null) 
		{
			if (useMultipleDb) 
			{
				Statement stmt = null;
				try
				{
					session = factory.openSession();
					stmt = session.connection().createStatement();
					stmt.executeUpdate("SHUTDOWN");
				}
				catch (Exception ex)
				{
					GyzrLogger.getLogger(HibernateFactory.class).warn(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.FAILEDT_31") + key, ex);
				}
				finally 
				{
					if (stmt != null) 
					{
						try {stmt.close();} catch (Exception ex) {}
					}
					if (session != null)
						session.close();
				}
			}
			
			// Removing the entry makes the next getSessionFactory call for this key build a new
			// factory.
			factory.close();
			factoryMap.remove(key);
		}
	}
	
	/**
	 * Same shutdown sequence as closeSessionFactoryByKey, but for the master database; the
	 * SHUTDOWN session comes from getMasterSession, so it is recorded as this thread's current
	 * session.
	 */
	public static synchronized void closeMasterSessionFactory()
	{
		SessionFactory factory = factoryMap.get(MASTER_KEY);
		if (factory != null) 
		{
			if (useMultipleDb) 
			{
				Session session = null;
				Statement stmt = null;
				try
				{
					session = getMasterSession();
					stmt = session.connection().createStatement();
					stmt.executeUpdate("SHUTDOWN");
				}
				catch (Exception ex)
				{
					GyzrLogger.getLogger(HibernateFactory.class).warn(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.FAILEDT_32"), ex);
				}
				finally 
				{
					if (stmt != null) 
					{
						try {stmt.close();} catch (Exception ex) {}
					}
					if (session != null)
						session.close();
				}
			}
			
			factory.close();
			factoryMap.remove(MASTER_KEY);
		}
	}
	
	
	/**
	 * Temporarily disable Hibernate logging when opening session since it will
	 * show errors that it tries to open an existing database or create a
	 * database that already exists before it actually creates it.
	 */
	private static Level disableLogging()
	{
		// Returned when no org.hibernate logger exists yet. A logger with no level of its own
		// yields null, which enableLogging later restores so the logger inherits its level again.
		Level level = Level.INFO;
		
		Enumeration loggers = LogManager.getCurrentLoggers();
		while (loggers.hasMoreElements())
		{
			Logger log = (Logger)loggers.nextElement();
			
			if (log.getName().equals("org.hibernate"))
			{
				level = log.getLevel();
				log.setLevel(Level.FATAL);
				break;
			}
		}

		return level;
	}
	
	/**
	 * Restores the level saved by disableLogging; if no org.hibernate logger exists, nothing
	 * changes.
	 */
	private static void enableLogging(Level level)
	{
		Enumeration loggers = LogManager.getCurrentLoggers();
		while (loggers.hasMoreElements())
		{
			Logger log = (Logger)loggers.nextElement();
			
			if (log.getName().equals("org.hibernate"))
			{
				log.setLevel(level);
				break;
			}
		}
	}
	
	/**
	 * Always opens a new session on the master factory, building the factory first if needed. A
	 * session already recorded for this thread is not reused, only reported. Flush mode COMMIT
	 * defers writes until the transaction commits.
	 */
	public static Session getMasterSession()
	{
		Session currentSession = getCurrentSession(true);
		if (currentSession != null) {
			reportEmbeddedSession(null);
		}

		Session session =  getMasterSessionFactory().openSession();
		// The new Throwable captures the stack at this point for reportEmbeddedSession.
		setCurrentSession(session, new Throwable(), true);
		session.setFlushMode(FlushMode.COMMIT);
		
		return session;
	}

	
	/**
	 * Builds the master factory once and caches it: load configuration, choose the database mode
	 * from the URL prefix, build, then probe with a session and transaction that are rolled back.
	 * If the probe fails, MySQL schemas are created and, for embedded databases, ;create=true is
	 * added to the URL before a second build. A second failure throws HibernateInitializeException
	 * wrapping the first error.
	 */
	public static synchronized SessionFactory getMasterSessionFactory() throws IllegalArgumentException
	{
		SessionFactory sessionFactory = (SessionFactory)factoryMap.get(MASTER_KEY);
		
		if (sessionFactory == null)
		{
			Session session = null;
			Transaction transaction = null;
			Configuration configuration = null;
			String url = null;
			
			Level level = disableLogging();
			
			try 
			{
				configuration = setupDatabaseConfig();
				url = configuration.getProperty("hibernate.connection.url");
				
				// Only these prefixes are accepted: derby and hsqldb select multiple databases and
				// append MASTER_SUFFIX to the URL, while mysql keeps a single database with all
				// entity mappings added.
				if (url.startsWith("jdbc:derby") || url.startsWith("jdbc:hsqldb"))
				{
					setupMultipleDb(configuration);
				}
				else if (url.startsWith("jdbc:mysql"))
				{
					setupSingleDb(configuration);
				}
				else
				{
					throw new IllegalArgumentException(CoreMessages.format(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.DATABAS_33"), url));
				}
				
				// Read after setupMultipleDb has rewritten the URL, so it records the master
				// database URL, e.g. jdbc:hsqldb:/var/db/MyDbMaster with dbDirectory /var/db and
				// database name MyDb.
				usedDbUrl = resolveVariables(configuration.getProperty("hibernate.connection.url"));
				
				sessionFactory = configuration.buildSessionFactory();
				
				// Beginning a transaction makes a real connection, so a database that cannot be
				// opened fails here rather than on first use.
				session = sessionFactory.openSession();
				transaction = session.beginTransaction();
			} 
			catch (Throwable ex) 
			{
				// Exact class test: the unsupported-URL error is rethrown as is, while any other
				// failure, including subclasses of IllegalArgumentException, goes to the
				// create-and-retry path.
				if (ex.getClass() == IllegalArgumentException.class)
				{
					throw (IllegalArgumentException)ex;
				}
				
				if (session != null) 
				{
					session.close();
					session = null;
				}
				if (sessionFactory != null) 
				{
					sessionFactory.close();
					sessionFactory = null;
				}

				// Acts only in single-database mode; its errors are logged, not thrown, so the
				// retry below still runs.
				tryCreateSchema(configuration);
				
				Session sessionTmp = null;
				Transaction transactionTmp = null;
				try 
				{
					url = configuration.getProperty("hibernate.connection.url");
					// In single-database mode the URL is left unchanged, and the rebuild relies on
					// tryCreateSchema having made the schema.
					if (useMultipleDb)
					{
						//Add ;create=true to cause embedded databases to be created
						url = url + ";create=true";
						configuration.setProperty("hibernate.connection.url", url);
					}
					
					sessionFactory = configuration.buildSessionFactory();
					
					sessionTmp = sessionFactory.openSession();
					transactionTmp = sessionTmp.beginTransaction();
				} 
				catch (Throwable th) 
				{
					// The wrapped exception is the one from the first build attempt, not from this
					// retry.
					throw new HibernateInitializeException(ex);
				}
				finally 
				{
					if (transactionTmp != null)
					{
						transactionTmp.rollback();
					}
					if (sessionTmp != null)
					{
						sessionTmp.close();
					}
				}
			}
			finally 
			{
				if (transaction != null)
				{
					transaction.rollback();
				}
				if (session != null)
				{
					session.close();
				}
			}

			// Reached only when one of the two builds succeeded; the probe transaction and session
			// have already been rolled back and closed.
			factoryMap.put(MASTER_KEY, sessionFactory);
			enableLogging(level);
			
			if (usedDbUrl != null)
			{
				GyzrLogger.getLogger(HibernateFactory.class).info(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.USINGDA_34") + usedDbUrl);
			}
		}
		
		return sessionFactory;
	}
	
	/**
	 * MySQL requires that the database be created before the Hibernate connection
	 * is attempted.
	 */
	private static void tryCreateSchema(Configuration configuration)
	{
		Statement stmt = null;
		Connection con = null;
		
		// Returns at once in multiple-database mode, where the retry adds ;create=true instead.
		if (useMultipleDb)
			return;
					
		try 
		{
			String url = configuration.getProperty("hibernate.connection.url");
			// Username and password are the configuration's values after setupDatabaseConfig's
			// overrides.
			con = getConnection(url,
					configuration.getProperty("hibernate.connection.username"),
					configuration.getProperty("hibernate.connection.password"));
			
			String dbName = getDbName(url);
			
			// The check looks for a table named project in the schema named after the URL's
			// database. Finding none leads to CREATE SCHEMA for MySQL and to an SQLException for
			// other URLs, and both failures end in the log below.
			stmt = con.createStatement();

			//determine whether mysql schema already exists, if not, create it.
			if (!con.getMetaData().getTables(null, dbName, "project", null).next()) 
			{
				if (url.startsWith("jdbc:mysql")) 
				{
					//Make sure that Java MySQL driver properly encodes extended Unicode characters before sending over socket
					stmt.executeQuery("SET NAMES utf8mb4");
					
					// The new schema gets the four-byte UTF-8 character set and unicode collation
					// as defaults for the tables created in it later.
					stmt.executeUpdate("CREATE SCHEMA " + dbName +" DEFAULT CHARACTER SET utf8mb4 DEFAULT COLLATE utf8mb4_unicode_ci");
				}
				else 
				{
					throw new SQLException(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.DBNOTSU_35"));
				}
			}
		} 
		catch (Exception ex) 
		{
			GyzrLogger.getLogger(HibernateFactory.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.FAILEDT_36"), ex);
		} 
		finally
		{
			if (stmt != null) 
			{
				try {stmt.close(); } catch (Exception ex) {}
			}
			if (con != null) 
			{
				try {con.close(); } catch (Exception ex) {}
			}
		}
	}
	
	/**
	 * Extracts the database name from an hsqldb or MySQL URL, else returns DB_NAME_DEFAULT; derby
	 * URLs match neither pattern and so always get the default.
	 */
	private static String getDbName(String connectionUrl)
	{
		String dbName = DB_NAME_DEFAULT;
		
		Matcher m = hsqldbPattern.matcher(connectionUrl);
		if (m.find() && m.groupCount() >= 2)
		{
			//group 1 is the path; group 2 is the database name
			dbName = m.group(2);
		}
		else
		{
			m = mysqlPattern.matcher(connectionUrl);
			if (m.find() && m.groupCount() >= 3)
			{
				//group 1 is the server IP; group 2 is the port, group 3 is the database name
				dbName = m.group(3);
			}			
		}
		
		return dbName;
	}
	
	/**
	 * Get connection to generic database that can be used to create GZYR database.
	 * Necessary because the GZYR DB may or may not yet exist.
	 * @param url
	 * @param username
	 * @param password
	 * @return
	 * @throws SQLException
	 */
	private static Connection getConnection(String url, String username, String password) throws SQLException
	{
		String dbName = getUrlPart(url);
		return DriverManager.getConnection(dbName, username, password);
	}
	
	private static String getUrlPart(String dbUrl)
	{
		int idx = dbUrl.lastIndexOf('/');
		if (idx < 0)
			return dbUrl;
		
		String ret = dbUrl.substring(0, idx);
		
		if (dbUrl.startsWith("jdbc:mysql"))
		{
			//connection must be to a system database that will be found to ensure creation of the new database
			return ret + "/mysql";
		}
		
		return dbUrl;
	}

	/**
	 * Loads the XML configuration matching the dbUrl prefix (derby, hsqldb or mysql), or the
	 * generic file for other or unset URLs, then overrides URL, user and password with the setter
	 * values. When dbUrl is null, the URL comes from the file alone.
	 */
	private static Configuration setupDatabaseConfig()
	{
		Configuration configuration = new Configuration();
		
		if (dbUrl != null)
		{
			if (dbUrl.startsWith("jdbc:derby"))
			{
				configure("derby", configuration);
			}
			else if (dbUrl.startsWith("jdbc:hsqldb"))
			{
				configure("hsqldb", configuration);
			}
			else if (dbUrl.startsWith("jdbc:mysql"))
			{
				configure("mysql", configuration);
			}
			else
			{
				configure(null, configuration);
			}
			
			configuration.setProperty("hibernate.connection.url", dbUrl);
		}
		else
		{
			configure(null, configuration);
		}
		
		if (dbUser != null)
		{
			configuration.setProperty("hibernate.connection.username", dbUser);
		}
		if (dbPassword != null)
		{
			configuration.setProperty("hibernate.connection.password", dbPassword);
		}
		
		return configuration;
	}
	
	/**
	 * Looks for the configuration file in order: next to the application (getConfigurationFile),
	 * on the class path, in the working directory, then by relative name. A stream from either of
	 * the first two is loaded and the method returns. If nothing is found, the configuration is
	 * left without file settings and no error is raised.
	 */
	private static void configure(String dbType, Configuration configuration) 
	{
		InputStream ins = null;
		
		File cfgFile = getConfigurationFile(dbType);
		if (cfgFile != null && cfgFile.exists())
		{
			try
			{
				ins = new FileInputStream(cfgFile);
				GyzrLogger.getLogger(HibernateFactory.class).debug(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.LOADING_37") + cfgFile.getAbsolutePath());
			}
			catch (Exception ex)
			{
				GyzrLogger.getLogger(HibernateFactory.class).info(CoreMessages.format(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.LOADING_38"), cfgFile.getAbsolutePath()), ex);
				ins = null;
			}
		}

		//Try file in jar
		if (ins == null && HibernateFactory.class.getClassLoader() != null)
		{
			// A null dbType selects the generic resource name; otherwise the name carries the
			// type, as in every lookup below.
			if (dbType == null)
			{
				ins = HibernateFactory.class.getClassLoader().getResourceAsStream("globalyzer.cfg.xml");
			}
			else
			{
				ins = HibernateFactory.class.getClassLoader().getResourceAsStream("globalyzer." + dbType + ".cfg.xml");
			}
			
			GyzrLogger.getLogger(HibernateFactory.class).debug(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.LOADING_39"));
		}
		
		if (ins != null)
		{
			byte[] cfg = null;
			File tmpFile = null;
			try
			{
				int len;
				cfg = new byte[8192];
				
				// The stream, from a file or a jar entry, is copied through an 8 KB buffer into a
				// temp file that Configuration.configure(File) then reads; the temp file is
				// deleted right after.
				tmpFile = File.createTempFile("globalyzerdb", ".cfg.xml");
				OutputStream out = new FileOutputStream(tmpFile);
				while ((len = ins.read(cfg)) != -1)
					out.write(cfg, 0, len);
				ins.close();
				out.close();
				
				configuration.configure(tmpFile);
				GyzrLogger.getLogger(HibernateFactory.class).debug(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.LOADING_37") + tmpFile.getAbsolutePath());
				tmpFile.delete();
				return;
			}
			catch (Exception ex)
			{
				// A failed copy or parse falls through to the working-directory lookup below.
				GyzrLogger.getLogger(HibernateFactory.class).warn(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.UNABLET_40"), ex);
			}
		}

		//Try file in current directory
		String configLoc = null;
		if (dbType == null)
		{
			configLoc = System.getProperty("user.dir") + File.separatorChar + "globalyzer.cfg.xml";
		}
		else
		{
			configLoc = System.getProperty("user.dir") + File.separatorChar + "globalyzer." + dbType + ".cfg.xml";
		}
		// Tries the directory in user.dir first, then the bare name relative to the process's
		// current directory.
		File f = new File(configLoc);
		if (!f.exists())
		{
			if (dbType == null)
			{
				f = new File("globalyzer.cfg.xml");
			}
			else
			{
				f = new File("globalyzer." + dbType + ".cfg.xml");
			}
		}
		
		if (!f.exists())
		{
			if (dbType == null)
			{
				configLoc = "globalyzer.cfg.xml";
			}
			else
			{
				configLoc = "globalyzer." + dbType + ".cfg.xml";
			}
			
			f = new File(configLoc);
			if (f.exists())
			{
				configuration.configure(configLoc);
				GyzrLogger.getLogger(HibernateFactory.class).debug(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.LOADING_37") + configLoc);
			}
		}
		else
		{
			configuration.configure(f);
			GyzrLogger.getLogger(HibernateFactory.class).debug(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.LOADING_37") + f.getAbsolutePath());
		}

	}

	/**
	 * Builds the path of the configuration file in cfgFileDir or, when that is unset, in an
	 * install directory derived from where this class was loaded. Returns null when the code
	 * location is unknown or a jar path has no separator; the file's existence is not checked
	 * here.
	 */
	private static File getConfigurationFile(String dbType)
	{
		String path = null;
		if (cfgFileDir != null)
		{
			path = cfgFileDir;
		}
		else
		{
			CodeSource src = HibernateFactory.class.getProtectionDomain().getCodeSource();
			File currentApplicationFile = null;
			if(src != null)
			{
				URL jar = src.getLocation();
				if (jar != null)
				{
					currentApplicationFile = new File(jar.getPath());
				}
			}
			
			if (currentApplicationFile == null)
			{
				return null;
			}
			
			path = currentApplicationFile.getAbsolutePath();
			
			// For a jar, the install directory is the jar's folder with a trailing lib segment cut
			// off, e.g. /opt/app/lib/core.jar gives /opt/app; a class directory is used as it is.
			if (path.endsWith(".jar"))
			{
				int idx = path.lastIndexOf(File.separatorChar);
				if (idx <= 0)
				{
					// Second attempt with a forward slash, for jar paths that keep forward slashes
					// on platforms with another separator.
					idx = path.lastIndexOf("/");
					if (idx <= 0)
					{
						return null;
					}
				}
				
				path = path.substring(0, idx);
				
				idx = path.lastIndexOf("lib");
				if (idx >= 0)
				{
					path = path.substring(0, idx-1);
				}
			}
		}

		String fullPath = null;
		if (dbType == null)
		{
			fullPath = path + File.separatorChar + "globalyzer.cfg.xml";
		}
		else
		{
			fullPath = path + File.separatorChar + "globalyzer." + dbType + ".cfg.xml";
		}
		
		String resultPath = null;
		try
		{
			// The code location is a URL path, so escapes such as %20 are decoded back to
			// characters before use.
			String newPath = URLDecoder.decode(fullPath, "UTF-8");
			resultPath = newPath;
		}
		catch (Exception ex)
		{
			fullPath = path + File.separatorChar + "globalyzer.hsqldb.cfg.xml";
			try
			{
				String newPath = URLDecoder.decode(fullPath, "UTF-8");
				resultPath = newPath;
			}
			catch (Exception ex2){}
		}

		return new File(resultPath);
	}
	
	/**
	 * Computes the resolved URL of a project database, built as setupProjectDb builds it but with
	 * ${...} variables expanded and backslashes turned to forward slashes. On Windows, with
	 * dbDirectory C:\db, database name MyDb and key P1, it gives jdbc:hsqldb:C:/db/MyDbP1.
	 */
	public static String getProjectDb(String projName, String dbProjName)
	{
		Configuration configuration = setupDatabaseConfig();
		String url = configuration.getProperty("hibernate.connection.url");
		url = setDbUrl(url);
		url = url + dbProjName;
		String result = resolveVariables(url);
		return result.replaceAll("\\\\", "/");
	}
	
	/**
	 * Rebuilds the configuration on each call; true when the URL contains :mem: after its first
	 * character, as in jdbc:hsqldb:mem:db.
	 */
	public static boolean usingInMemoryDb()
	{
		Configuration configuration = setupDatabaseConfig();
		String url = configuration.getProperty("hibernate.connection.url");

		return (url != null) && (url.indexOf(":mem:") > 0);
	}
	
	/**
	 * Returns null for a null project name or when no factory can be obtained. In single-database
	 * mode, and before the master factory has set the mode, every project gets a new master
	 * session.
	 */
	public static synchronized Session getSession(String projName)
	{
		if (projName == null)
		{
			return null;
		}

		// A session already recorded for this thread is only logged with both stack traces; a new
		// session is opened anyway and replaces the record.
		Session currentSession = getCurrentSession(false);
		if (currentSession != null) 
		{
			reportEmbeddedSession(projName);
		}

		if (useMultipleDb)
		{
			SessionFactory factory = getSessionFactory(projName);
			if (factory == null)
			{
				return null;
			}
			
			Session session = factory.openSession();
			if (session == null)	
			{
				return null;
			}
			
			session.setFlushMode(FlushMode.COMMIT);
			setCurrentSession(session, new Throwable(), false);

			return session;
		}
		
		return getMasterSession();
	}
	
	/**
	 * Logs at debug level the stack of the new request and the stack saved when the thread's
	 * current session was opened. Callers invoke it only when such a session exists, so the record
	 * is never null here.
	 */
	private static void reportEmbeddedSession(String projName) 
	{
		CurrentSession currentSession = m_currentSessionMap.get(Thread.currentThread().getId());
		Throwable t = new Throwable();
		
		if (projName == null) 
		{
			GyzrLogger.getLogger(HibernateFactory.class).debug(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.CREATED_41"), t);
		} 
		else 
		{
			GyzrLogger.getLogger(HibernateFactory.class).debug(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.CREATED_42") + projName, t);
		}
		GyzrLogger.getLogger(HibernateFactory.class).debug(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.ORIGINA_43"), currentSession.getThrowable());
	}

	
	/**
	 * Per-project counterpart of getMasterSessionFactory: resolves the database key through
	 * MasterDao, then builds and probes the factory once, retrying with ;create=true so the
	 * project's embedded database is created. Returns the master factory in single mode, and null
	 * with a fatal log for an empty name or an empty or null key.
	 */
	public static synchronized SessionFactory getSessionFactory(String projName)
	{
		if (!useMultipleDb)
		{
			return getMasterSessionFactory();
		}
		
		if (projName == null || projName.length()==0)
		{
			GyzrLogger.getLogger(HibernateFactory.class).fatal(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.GETTING_44"));
			return null;
		}
		
		String key = MasterDao.getInstance().getDbProjectName(projName);
		if (key == null || key.length()==0)
		{
			GyzrLogger.getLogger(HibernateFactory.class).fatal(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.GETTING_45") + projName);
			return null;
		}
		
		SessionFactory sessionFactory = (SessionFactory)factoryMap.get(key);
				
		if (sessionFactory == null)
		{
			Session session = null;
			Transaction transaction = null;
			Configuration configuration = null;
			String url = null;
			
			Level level = disableLogging();

			try 
			{
				configuration = setupDatabaseConfig();
				// Narrows the mappings to the project entities and points the URL at the project
				// database.
				setupProjectDb(configuration, key);

				sessionFactory = configuration.buildSessionFactory();
				
				session = sessionFactory.openSession();
				transaction = session.beginTransaction();
			} 
			catch (Throwable ex) 
			{
				if (transaction != null) 
				{
					transaction.rollback();
					transaction = null;
				}
				if (session != null) 
				{
					session.close();
					session = null;
				}
				if (sessionFactory != null) 
				{
					sessionFactory.close();
					sessionFactory = null;
				}				
				
				Session sessionTmp = null;
				Transaction transactionTmp = null;
				try 
				{
					url = configuration.getProperty("hibernate.connection.url");

						//Add ;create=true to cause embedded database to be created
						url = url + ";create=true";
						configuration.setProperty("hibernate.connection.url", url);
					
					sessionFactory = configuration.buildSessionFactory();
					
					sessionTmp = sessionFactory.openSession();
					transactionTmp = sessionTmp.beginTransaction();
				} 
				catch (Throwable th) 
				{
					GyzrLogger.getLogger(HibernateFactory.class).fatal(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.BUILDIN_46"), ex);
					// Second failure: logged, then rethrown as an Error wrapping the first
					// exception, so ordinary Exception handlers do not catch it.
					throw new ExceptionInInitializerError(ex);
				}
				finally 
				{
					if (transactionTmp != null)
					{
						transactionTmp.rollback();
					}
					if (sessionTmp != null)
					{
						sessionTmp.close();
					}
				}
			}
			finally 
			{
				if (transaction != null)
				{
					transaction.rollback();
				}
				if (session != null)
				{
					session.close();
				}
			}
			
			factoryMap.put(key, sessionFactory);
			
			enableLogging(level);
		}	       

		return sessionFactory;
	}

	/**
	 * Replaces each ${name} with the system property of that name, or UNKNOWN when the property is
	 * unset; quoteReplacement keeps $ and backslashes in values literal. For example,
	 * ${user.home}/db with user.home=/home/u gives /home/u/db.
	 */
	private static String resolveVariables(String expansionString)
	{
		Pattern expansionPattern = Pattern.compile("(\\$\\{([^}]+)\\})", Pattern.MULTILINE);
		Matcher matcher = expansionPattern.matcher( expansionString );

		StringBuffer sb = new StringBuffer();
		while ( matcher.find() )
		{
			String sysprop = matcher.group(2);
			String sysvalue = System.getProperty(sysprop, "UNKNOWN");
			matcher.appendReplacement( sb, Matcher.quoteReplacement(sysvalue) );
		}
		matcher.appendTail(sb);

		return sb.toString();
	}

	/**
	 * Closes and rebuilds the factory in use: the master in single-database mode, otherwise the
	 * project's, whose key is looked up through MasterDao again.
	 */
	public static synchronized void restartSessionFactory(String projName)
	{
		if (!useMultipleDb)
		{
			closeMasterSessionFactory();
			getMasterSessionFactory();
			return;
		}
		
		closeSessionFactory(projName);
		getSessionFactory(projName);
	}

	/**
	 * A null transaction is logged and ignored, and one already committed or rolled back is left
	 * alone, so a second call is harmless. Hibernate errors are rethrown wrapped in a new
	 * HibernateException.
	 */
	public static void commitTransaction(Transaction tx)
	{
		if (tx == null) 
		{
			GyzrLogger.getLogger(HibernateFactory.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.UNABLET_47"));
			return;
		}

		try 
		{
			if (!tx.wasCommitted() && !tx.wasRolledBack()) 
			{
				tx.commit();
			}
		} 
		catch(HibernateException ex)
		{
			throw new HibernateException(ex);
		}
	}
	
	/**
	 * Mirror of commitTransaction, with the same handling of null and already-finished
	 * transactions.
	 */
	public static void rollbackTransaction(Transaction tx)
	{
		if (tx == null) 
		{
			GyzrLogger.getLogger(HibernateFactory.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.UNABLET_48"));
			return;
		}

		try 
		{
			if (!tx.wasCommitted() && !tx.wasRolledBack()) 
			{
				tx.rollback();
			}
		} 
		catch(HibernateException ex)
		{
			throw new HibernateException(ex);
		}
	}

	/**
	 * Turns on multiple-database mode and points the master configuration at the master database:
	 * setDbUrl applies dbDirectory, then MASTER_SUFFIX is appended. No entity classes are added,
	 * so the master database has only the mappings from the XML file.
	 */
	private static void setupMultipleDb(Configuration configuration)
	{
		useMultipleDb = true;
		String url = configuration.getProperty("hibernate.connection.url");
		url = setDbUrl(url);
		url = url + MASTER_SUFFIX;
		configuration.setProperty("hibernate.connection.url", url);
	}

	/**
	 * Example: base URL jdbc:hsqldb:/var/db/MyDb with key P1 becomes jdbc:hsqldb:/var/db/MyDbP1.
	 */
	private static void setupProjectDb(Configuration configuration, String dbProjectName)
	{
		String url = configuration.getProperty("hibernate.connection.url");
		url = setDbUrl(url);
		url = url + dbProjectName;
		configuration.setProperty("hibernate.connection.url", url);

		//Remove classes not needed for project dbs
		for (Iterator iter = configuration.getClassMappings(); iter.hasNext ();)
		{
			// ProjectSummary and the pojos Configuration mapping are dropped from project
			// databases; the latter is written out in full because it shares its simple name with
			// Hibernate's Configuration. Removal goes through the iterator, so the loop stays
			// valid.
			RootClass rootClass = (RootClass)iter.next();
			if (rootClass.getClassName().equals(ProjectSummary.class.getName()) ||
				rootClass.getClassName().equals(com.talmerel.database.hibernate.pojos.Configuration.class.getName()))
			{
				iter.remove();
			}
		}
		// The same eight entity classes that setupSingleDb adds to the single shared database.
		configuration.addClass(Project.class);
		configuration.addClass(Report.class);
		configuration.addClass(RuleSet.class);
		configuration.addClass(Scan.class);
		configuration.addClass(ScanPath.class);
		configuration.addClass(ScanResult.class);
		configuration.addClass(ScanResultFile.class);
		configuration.addClass(ScanHistory.class);
	}

	/**
	 * In single mode, all entity classes live in the one database that the master factory opens.
	 */
	private static void setupSingleDb(Configuration configuration)
	{
		useMultipleDb = false;

		configuration.addClass(Project.class);
		configuration.addClass(Report.class);
		configuration.addClass(RuleSet.class);
		configuration.addClass(Scan.class);
		configuration.addClass(ScanPath.class);
		configuration.addClass(ScanResult.class);
		configuration.addClass(ScanResultFile.class);
		configuration.addClass(ScanHistory.class);
	}
	
	public static boolean useMultipleDb()
	{
		return useMultipleDb;
	}
	
	public static void setDataDirectory(String d)
	{
		dbDirectory = d;
	}

	public static void setDatabaseUrl(String url)
	{
		dbUrl = url;
	}

	public static void setDatabaseUser(String user)
	{
		dbUser = user;
	}

	public static void setDatabasePassword(String password)
	{
		dbPassword = password;
	}

	public static String getDataDirectory()
	{
		return dbDirectory;
	}
	
	/**
	 * Rewrites derby and hsqldb URLs to place the database in dbDirectory, keeping the scheme up
	 * to the second colon plus the database name. In-memory URLs, other databases and an unset
	 * dbDirectory return the URL unchanged.
	 */
	private static String setDbUrl(String url)
	{
		String result = url;
		
		String dbName = getDbName(url);

		//Add directory to embedded database URLs
		if (url.contains(":mem:"))
		{
			return result;
		}
		
		if (dbDirectory != null && (url.startsWith("jdbc:derby") || url.startsWith("jdbc:hsqldb")))
		{
			int idx = url.indexOf(':');
			if (idx < 0)
				return result;
			
			idx = url.indexOf(':', (idx+1));
			if (idx < 0)
				return result;
			
			String prefix = url.substring(0, idx+1);
			
			// Example: jdbc:hsqldb:file:/data/x/MyDb with dbDirectory /var/db gives
			// jdbc:hsqldb:/var/db/MyDb, dropping the file: part. A derby URL gets DB_NAME_DEFAULT
			// as its name.
			result = prefix + dbDirectory + File.separator + dbName;
		}

		return result;
	}

	public static String getUsedDbUrl()
	{
		return usedDbUrl;
	}
	
	/**
	 * Returns this thread's recorded session. In single-database mode any recorded session counts;
	 * in multiple mode only one whose master flag matches the request does, so a master session
	 * does not count when a project session is requested, or the other way round.
	 */
	private static Session getCurrentSession(boolean isCurrentMaster)
	{
		CurrentSession currentSession = m_currentSessionMap.get(Thread.currentThread().getId());
		if (currentSession == null)
			return null;
		
		if (!useMultipleDb)
			return currentSession.getSession();
		
		if (isCurrentMaster != currentSession.isMaster())
			return null;

		return currentSession.getSession();
	}

	/**
	 * A null session deletes this thread's record; otherwise a new record replaces any previous
	 * one. Only closeSession passes null, so a thread's entry stays until that call.
	 */
	private static void setCurrentSession(Session s, Throwable t, boolean isMaster)
	{
		if (s == null)
		{
			m_currentSessionMap.remove(Thread.currentThread().getId());
		}
		else
		{
			CurrentSession currentSession = new CurrentSession(s, t, isMaster);
			m_currentSessionMap.put(Thread.currentThread().getId(), currentSession);
		}
	}

}
