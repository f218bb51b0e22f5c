/*
 * Stores and queries projects and the scans, scan results, scan histories, stored reports and scan
 * filters that hang off them, all through Hibernate. Most public methods follow one pattern: open
 * a session keyed by the project name, look the project up with getProject(Session, String), find
 * the scan by name in its scan set, do the work in a transaction, log and roll back on failure,
 * and close the session in a finally block. Overloads that take a Session leave opening and
 * closing it to the caller. Results enter through addScanResult, addScanResults and
 * importScanData, which attach each one to the ScanResultFile that setCurrentScanFile finds or
 * creates. They are then reclassified by the status, prediction and machine-learning updaters and
 * read back as ScanResultRow lists and counts.
 */
package com.talmerel.database.hibernate.util;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanPath;
import com.talmerel.database.hibernate.pojos.ScanType;
import com.talmerel.scanner.investigator.LoginExecutor;
import com.talmerel.scanner.resources.GIResourceTypes;
import com.talmerel.scanner.resources.GISupportedLanguages;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.RulesetData;
import com.talmerel.scanner.util.RulesetTable;
import com.talmerel.scanner.util.ScanConfiguration;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.exception.LockAcquisitionException;
import com.talmerel.database.hibernate.facade.ScanResultFacade;
import com.talmerel.database.hibernate.pojos.ScanHistory;
import com.talmerel.database.hibernate.pojos.ScanResult;
import com.talmerel.database.hibernate.pojos.ScanResultFile;
import com.talmerel.scanner.util.GIUtilities;
import hex.genmodel.GenModel;
import hex.genmodel.MojoModel;
import hex.genmodel.easy.EasyPredictModelWrapper;
import hex.genmodel.easy.RowData;
import hex.genmodel.easy.prediction.BinomialModelPrediction;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.csvreader.CsvReader;
import com.talmerel.database.hibernate.pojos.Report;
import hex.genmodel.algos.word2vec.WordEmbeddingModel;
import hex.genmodel.easy.prediction.MultinomialModelPrediction;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import com.csvreader.CsvWriter;
import com.talmerel.database.hibernate.pojos.ScanFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.HibernateException;
import com.talmerel.scanner.util.LineSeparatorInfo;
import com.talmerel.scanner.util.LineSeparatorRecognizer;
import java.util.LinkedHashMap;
import com.talmerel.database.hibernate.facade.ScanFacade;
import java.util.Collections;
import java.util.Vector;
import com.talmerel.scanner.util.MemoryWarningSystem;
import com.talmerel.database.hibernate.pojos.RuleSet;

/**
 * This class is to do a lot of basic database c-r-u-d
 */
public class ProjectDao
{
    // the number of entities to be processed by a session
    private static final int MAX_PROCESSED_PER_SESSION = 1000;
    // the number of entities to be processed before checking memory usage
    private static final int MAX_PROCESSED_PER_CHECK = 100;
    // the memory usage threshold at which to close the session and re-open the
    // session
    private static final double MEMORY_USAGE_THRESHOLD = 0.8d;
    // max. length of name for sheet in Excel file
    private static final int MAX_SHEETNAME_LEN = 25;
    // prefix string used for grouping indicator
    public static final String GRP_PREFIX = "GRP ";
	/**
	 * Localized base from which generateScanName builds default scan names by appending a counter,
	 * so the first new scan of a project gets this base followed by "1".
	 */
	private static final String SCAN_BASE_NAME = CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNTITLE_131"); //$NON-NLS-1$
	private static final int SCAN_RESULT_DETAIL_LENGTH = 255;
	private static final int SCAN_RESULT_LINE_LENGTH = 255;
	private static final int SCAN_RESULT_FILTER_REASON_LENGTH = 100;
	private static final int MAX_LINES_DIFFERENCE = 5;
	// Threashold for similarity of similar scan results
	// e.g. String matches should be >= 75% the same
	private static final double SIMILARITY_THREASHOLD = 0.75;
	

    /**
     * Opens a session of its own, delegates to the session-taking overload, and hands the session
     * to HibernateFactory.closeSession in the finally block before the caller uses the result. The
     * returned Project is therefore no longer attached to an open session. Any exception is logged
     * and turned into a null return, so callers cannot tell "no such project" from "lookup
     * failed". The method is static synchronized, so it shares the class lock with every other
     * synchronized method here.
     */
    public static synchronized Project getProject(String projName)
    {
        Session s = null;
        try
        {
            // The session is chosen by project name, so each project name may map to its own
            // session factory or database inside HibernateFactory.
            s = HibernateFactory.getSession(projName);
            return getProject(s, projName);
        }
        catch (Exception e)
        {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_132"), e); //$NON-NLS-1$
            return null;
        }
        finally
        {
            HibernateFactory.closeSession(s);
        }
    } // getProject(String)

    /**
     * Null or blank names return null without touching the session. Otherwise the method runs a
     * named-parameter HQL query inside its own transaction and commits it before returning, so the
     * caller's session is left with no open transaction. uniqueResult expects at most one project
     * per name. A second match throws, which lands in the outer catch: the exception is logged,
     * the transaction rolled back, and null returned. Lock contention is retried once after a
     * pause; every other failure also ends as null.
     */
    public static synchronized Project getProject(Session s, String projName)
    {
        Transaction tx = null;
        String query = null;

        if (projName == null || projName.trim().length() == 0)
            return null;

        try
        {
            // The transaction is begun directly on the session here, not through
            // HibernateFactory.beginTransaction as elsewhere, and it is committed or rolled back
            // before the method returns.
            tx = s.beginTransaction();

            // The name is bound as a parameter rather than concatenated into the HQL, so quotes in
            // a project name do not break the query.
            query = "from Project proj where proj.name = :name"; //$NON-NLS-1$
            Project proj = null;
            try
            {
                // Using unique result, because assuming no duplicates of the
                // project name
                proj = (Project) s.createQuery(query).setParameter("name", projName).uniqueResult(); //$NON-NLS-1$
            }
            catch (RuntimeException ex)
            {
                // Only a lock-acquisition failure earns a retry. Any other runtime exception is
                // rethrown to the outer catch, which logs it and returns null.
                if (ex instanceof LockAcquisitionException)
                {
                    try
                    {
                        // rollback the transaction before trying the query
                        // again
                        HibernateFactory.rollbackTransaction(tx);
                        // Sleeps 15 seconds before the single retry. Because the method is static
                        // synchronized, every other synchronized ProjectDao method waits for this
                        // pause too.
                        Thread.sleep(15000);
                        GyzrLogger
                                .getLogger(ProjectDao.class)
                                .warn(
                                        "In getProject trying to execute query a second time due to LockAcquisitionException: " + query); //$NON-NLS-1$
                        // A fresh transaction for the retry. If the retry fails as well, e2 is
                        // rethrown and handled by the outer catch like any other failure.
                        tx = s.beginTransaction();
                        proj = (Project) s.createQuery(query).setParameter("name", projName).uniqueResult(); //$NON-NLS-1$
                    }
                    catch (Exception e2)
                    {
                        throw e2;
                    }

                }
                else
                    throw ex;
            }

            // Committed even though only a read happened, so the transaction started above doesn't
            // stay open on a session the caller may go on using.
            HibernateFactory.commitTransaction(tx);

            return proj;
        }
        catch (Exception e)
        {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_133") + projName, e); //$NON-NLS-1$
            // Rollback in the error path covers both the first attempt and the retry, whichever
            // transaction tx refers to at that moment.
            HibernateFactory.rollbackTransaction(tx);
            return null;
        }
    } // getProject(Session, String)
    
    /**
     * Loads the project by its old name, sets the new name and updates it in one transaction. A
     * missing project is logged and the method returns. Other failures are logged and rolled back.
     * Nothing is returned, so a caller cannot tell whether the rename happened.
     */
    public static void renameProject(String projectName, String newProjectName)
	{
    	Session s = null;
    	Transaction tx = null;
    	try
    	{
    		// The session is obtained with the new name as its key, while the lookup on the next
    		// line searches for the old name.
    		s = HibernateFactory.getSession(newProjectName);
    		Project proj = ProjectDao.getProject(s, projectName);
    		if(proj==null)
    		{
    			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projectName);
    			return;
    		}
    		// The transaction begins only after getProject has committed its own, so the two don't
    		// overlap on this session.
    		tx = HibernateFactory.beginTransaction(s);
    		proj.setName(newProjectName);
    		s.update(proj);
    		HibernateFactory.commitTransaction(tx);
    	}
    	catch(Exception e)
    	{
    		GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_132"), e); //$NON-NLS-1$
            HibernateFactory.rollbackTransaction(tx);
    	}
    	finally
        {
            HibernateFactory.closeSession(s);
        }  
	}
    
	/**
	 * Returns the first name of the form base + N, with N counting up from 1, that no existing
	 * scan of the project uses. Returns null for a null or blank project name. Example with base
	 * "Scan" and existing names "Scan1", "Scan2", "Scan4": "Scan1" collides and count becomes 2,
	 * "Scan2" collides and count becomes 3, then a full pass finds no "Scan3", so "Scan3" is
	 * returned. If the name lookup fails, getScanNames yields an empty array and base + "1" is
	 * returned.
	 */
	private static String generateScanName(String projName, String scanBaseName )
	{
		if (projName == null || projName.trim().length() == 0)
			return null;
		
		// true includes disabled scans, so a name held by a hidden scan still counts as taken.
		String[] scanNames = ProjectDao.getScanNames(projName, true);
		int count = 1;
	    String name = scanBaseName + count;

	    boolean hasName = true;
	    // Repeats full passes over the names until one pass finds no exact, case-sensitive match
	    // for the current candidate. Each collision restarts the pass with the next number.
	    while(hasName)
	    {
	    	hasName = false;
	    	for( String scanName : scanNames )
	    	{
	    		if( scanName.equals( name ))
	    		{
	    			hasName = true;
	    			// Pre-increment: count advances before concatenation, so after "Scan1"
	    			// collides the next candidate is "Scan2", not "Scan1" again.
	    			name = scanBaseName + ++count;
	    			break;
	    		}
	    	}
	    }
	    
		return name;	
	}
	/**
	 * New default scan name for the project, built from the localized base. Null when the project
	 * name is null or blank.
	 */
	public static String getNewScanName(String projName)
	{
		return generateScanName(projName, SCAN_BASE_NAME);
	}
	
	/**
	 * Picks a free default name, then creates a scan under it. The name is returned whenever it
	 * could be generated, even if addScan then failed, because addScan reports problems only
	 * through the log.
	 */
	public static String createNewScan(String projName, RulesetTable ruleSetTable )
	{
		String scanName = getNewScanName(projName);
		
		if( scanName != null )
		{
	    	addScan(projName, scanName, ruleSetTable);
		}
		
		return scanName;
	}
	public static void addScan(String projName, String name, RulesetTable ruleSetTable)
	{
		// Blank project names are ignored here, before the ruleset table is read.
		if (projName == null || projName.trim().length() == 0)
			return;

		// Only the first ruleset in the table is used for the new scan. An empty table is logged
		// as fatal together with the logged-in user's name, and no scan is created.
		RulesetData[] rulesets = RulesetData.getRulesetArray(ruleSetTable);

		if( rulesets.length == 0 )
		{
			GyzrLogger.getLogger(ProjectDao.class).fatal( CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.NORULES_134") + LoginExecutor.getUser().getUsername() ); //$NON-NLS-1$
			return;
		}

		// Delegates to the default-options overload with an empty description.
		addScan(projName, name, "", rulesets[0]);
	}
	
	/**
	 * Add a scan with default options
	 * @param projName
	 * @param scanName
	 * @param description
	 * @param ruleset
	 */
	public static synchronized void addScan(String projName, String scanName, String description, RulesetData ruleset)
	{  
		// Builds a scan whose options are defaults derived from the ruleset's language and
		// variant. Its three extra file paths all point at the project base path, and its last
		// scan date is the epoch, which getScanHistoryData reads as "never scanned". The scan is
		// attached to the project's scan set and written by updating the project rather than by
		// saving the scan itself. A missing project is logged and nothing is created. Failures are
		// logged with the scan name and rolled back.
		Session s = null;
		Transaction tx = null;
		try
		{
			s = HibernateFactory.getSession(projName);	
			// The project is looked up before beginning the transaction, because getProject
			// commits a transaction of its own on this same session.
			Project proj = ProjectDao.getProject(s, projName);
			if(proj==null)
			{
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return;
			}			
			tx = HibernateFactory.beginTransaction(s);
			// create the scan object
			Scan scan = new Scan();
			scan.setName(scanName);
			scan.setDescription(description);
			
			/*
			 * Set the appropriate values for the Gyzr-specific members of the
			 * Scan class.
			 */
			String language = ruleset.getLanguage();
			String languageVariant = ruleset.getVariant();
			// getRuleSet() of a freshly constructed Scan is used without a null check, so the Scan
			// constructor must supply a RuleSet. The ruleset id, name, language and variant are
			// copied onto it.
			scan.getRuleSet().setRulesetId(ruleset.getId());
			scan.getRuleSet().setName(ruleset.getName());
			scan.getRuleSet().setLanguage(language);
			scan.getRuleSet().setLanguageVariant( languageVariant );
			
			// The advanced key comes from the configuration defaults. Shared strings are switched
			// on with the literal "yes".
			scan.setAdvKey(ScanConfiguration.getDefaultAdvKeyString());
			scan.setShareStrings("yes");

			// Resource type and retrieval method are specific to language, so
			// set accordingly
			String rsc = GISupportedLanguages.getDefaultResourceType( language, languageVariant );
			// The retrieval method depends on language, variant and the chosen resource type, so
			// rsc has to be computed first.
			scan.setRetrievalMethod(GIResourceTypes.getDefaultRetrievalMethod(language, languageVariant,
					 rsc));
			scan.setResFileType(rsc);

			// Set retrieval class and package
			scan.setRetrievalClass("");
			scan.setRetrievalPackage("");
			
			// Fixed defaults for the catalog description variable and the set name, used when no
			// configuration object is supplied.
			scan.setNlCatdVar("catDesc");

			scan.setSetUnixCat("MainSet");

			// Just set the last scan date so that it is not null
			scan.setLastScanDate(new Date(0));

			// Set the default file paths to the base path of the project
			String defaultDirectory = proj.getBasePath();
			// Resource, header, include and bas paths all start at the project's base path, which
			// the caller can change later with setScanProperties.
			scan.setResFilePath(defaultDirectory);
			scan.setHeaderFilePath(defaultDirectory);
			scan.setIncludeFilePath(defaultDirectory);
			scan.setBasFilePath(defaultDirectory);
			
			// "systemDefault" is stored as a marker value, not as the name of a charset.
			scan.setResultEncoding("systemDefault");
			scan.setSourceEncoding("systemDefault");
			// Only the resource encoding depends on the ruleset, through ScanConfiguration.
			scan.setResourceEncoding( ScanConfiguration.getDefaultResourceEncoding(ruleset) );
			
			// The locale-sensitive-method check (result type 2) can only be switched on when the
			// ruleset's language supports it.
			boolean isUnsafeSupported = GISupportedLanguages.isLocaleSensitiveMethodSupported(language);
			
			// Add the scan types (1 embedded strings, 2 locale-sensitive methods,
			// 3 general patterns, 4 image references)
			ScanType embeddedStrings = new ScanType();
			// Result-type numbers 1 to 4 match the mapping in getScanResultTypes, which reads type
			// 1 into the EMBEDDED_STRINGS slot, 2 into UNSAFE_METHODS, 3 into GENERAL_PATTERNS and
			// 4 into IMAGE_REFERENCES.
			embeddedStrings.setResultType(1);
			embeddedStrings.setEnabled(true);

			ScanType unsafeMethods = new ScanType();
			unsafeMethods.setResultType(2);
			unsafeMethods.setEnabled( isUnsafeSupported );

			ScanType patternMatches = new ScanType();
			patternMatches.setResultType(3);
			patternMatches.setEnabled(true);

			ScanType imageReferences= new ScanType();
			imageReferences.setResultType(4);
			imageReferences.setEnabled(true);

			// All four types are attached to every new scan. Only type 2 can start disabled, and
			// only when the language lacks support for it.
			scan.getScanTypes().add(embeddedStrings);
			scan.getScanTypes().add(unsafeMethods);
			scan.getScanTypes().add(patternMatches);
			scan.getScanTypes().add(imageReferences);

			// create a default scan path
    		Set<ScanPath> scanPathSet= new HashSet<ScanPath>();
    		// A single scan path with an empty string. getScanItems joins base path, "/" and the
    		// path, so this entry stands for the whole base directory, e.g. "/work/app" gives
    		// "/work/app/".
    		ScanPath sc = new ScanPath("");
    		scanPathSet.add(sc);
    		scan.setScanPathSet(scanPathSet);

    	    // add the scan to the project
			proj.getScanSet().add(scan);

			// save the project
			s.update(proj);
			// Commit after the project update. Any exception from the steps above reaches the
			// catch, which logs the scan name and rolls back.
			HibernateFactory.commitTransaction(tx);

		}
		catch (Exception e)
		{
			GyzrLogger.getLogger(ProjectDao.class).error( CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_135") + scanName, e); //$NON-NLS-1$
			HibernateFactory.rollbackTransaction(tx);
		}
		finally
		{
			HibernateFactory.closeSession(s);
		}    	
	}
	
	/**
	 * Add a scan 
	 * @param projName
	 * @param scanName
	 * @param ruleset
	 * @param scanItems
	 * @param encoding
	 */
	public static synchronized void addScan(String projName, String scanName, String description, RulesetData ruleset, 
			String[] scanItems, String encoding, Boolean checkEmbeddedStrings, Boolean checkLocaleSensitiveMethods, 
			Boolean checkGeneralPatterns, Boolean checkStaticFileReferences, String todoComment, String ignoreNextLineComment, 
			String startIgnoreComment, String endIgnoreComment, boolean usedLocalRuleset, Boolean usedMachineLearning)
	{  
		// Same construction as the default-options overload, but each nullable Boolean overrides
		// one default. Null leaves types 1, 3 and 4 enabled and type 2 tied to language support.
		// The caller's items become the scan paths, and the four comment markers are set only when
		// given. usedLocalRuleset is primitive and always stored. usedMachineLearning is stored
		// only when non-null, otherwise the Scan default stays.
		Session s = null;
		Transaction tx = null;
		try
		{
			s = HibernateFactory.getSession(projName);	
			Project proj = ProjectDao.getProject(s, projName);
			if(proj==null)
			{
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return;
			}			
			// Transaction begun after the project lookup, for the same reason as in the other
			// addScan overloads.
			tx = HibernateFactory.beginTransaction(s);
			// create the scan object
			Scan scan = new Scan();
			scan.setName(scanName);
			scan.setDescription(description);
			scan.setUsedLocalRuleset(usedLocalRuleset);
			if (usedMachineLearning!=null)
			{
				scan.setUsedMachineLearning(usedMachineLearning);
			}
			
			/*
			 * Set the appropriate values for the Gyzr-specific members of the
			 * Scan class.
			 */
			String language = ruleset.getLanguage();
			String languageVariant = ruleset.getVariant();
			scan.getRuleSet().setRulesetId(ruleset.getId());
			scan.getRuleSet().setName(ruleset.getName());
			scan.getRuleSet().setLanguage(language);
			scan.getRuleSet().setLanguageVariant( languageVariant );
			
			scan.setAdvKey(ScanConfiguration.getDefaultAdvKeyString());
			scan.setShareStrings("yes");

			// Resource type and retrieval method are specific to language, so
			// set accordingly
			String rsc = GISupportedLanguages.getDefaultResourceType( language, languageVariant );
			scan.setRetrievalMethod(GIResourceTypes.getDefaultRetrievalMethod(language, languageVariant,
					 rsc));
			scan.setResFileType(rsc);

			// Set retrieval class and package
			scan.setRetrievalClass("");
			scan.setRetrievalPackage("");
			
			scan.setNlCatdVar("catDesc");

			scan.setSetUnixCat("MainSet");

			// Just set the last scan date so that it is not null
			scan.setLastScanDate(new Date(0));

			// Set the default file paths to the base path of the project
			String defaultDirectory = proj.getBasePath();
			scan.setResFilePath(defaultDirectory);
			scan.setHeaderFilePath(defaultDirectory);
			scan.setIncludeFilePath(defaultDirectory);
			scan.setBasFilePath(defaultDirectory);
			
			scan.setResultEncoding("systemDefault");
			// A null encoding falls back to the "systemDefault" marker. Any other value is stored
			// as given.
			if(encoding != null)
				scan.setSourceEncoding(encoding);
			else
				scan.setSourceEncoding("systemDefault");

			scan.setResourceEncoding( ScanConfiguration.getDefaultResourceEncoding(ruleset) );

			// Computed once and used below to veto type 2 whatever the caller asked for.
			boolean isUnsafeSupported = GISupportedLanguages.isLocaleSensitiveMethodSupported(language);

			// Add the scan types (1 embedded strings, 2 locale-sensitive methods,
			// 3 general patterns, 4 image references)
			ScanType embeddedStrings = new ScanType();
			embeddedStrings.setResultType(1);
			// A null Boolean means "use the default", which is enabled for embedded strings.
			if( checkEmbeddedStrings != null )
			{
				embeddedStrings.setEnabled( checkEmbeddedStrings );
			}
			else
			{
				embeddedStrings.setEnabled(true);
			}

			ScanType unsafeMethods = new ScanType();
			unsafeMethods.setResultType(2);
			if( checkLocaleSensitiveMethods != null )
			{
				// The caller's choice can only narrow support. Example: TRUE for a language
				// without locale-sensitive method support still stores false.
				unsafeMethods.setEnabled( isUnsafeSupported && checkLocaleSensitiveMethods );
			}
			else
			{
				unsafeMethods.setEnabled( isUnsafeSupported );
			}

			ScanType patternMatches = new ScanType();
			patternMatches.setResultType(3);
			// Null leaves general patterns enabled, the same as the default-options overload.
			if( checkGeneralPatterns != null )
			{
				patternMatches.setEnabled(checkGeneralPatterns);
			}
			else
			{
				patternMatches.setEnabled(true);
			}

			ScanType imageReferences= new ScanType();
			imageReferences.setResultType(4);
			// Null leaves image/static-file references (type 4) enabled.
			if( checkStaticFileReferences != null )
			{
				imageReferences.setEnabled(checkStaticFileReferences);
			}
			else
			{
				imageReferences.setEnabled(true);
			}
			
			scan.getScanTypes().add(embeddedStrings);
			scan.getScanTypes().add(unsafeMethods);
			scan.getScanTypes().add(patternMatches);
			scan.getScanTypes().add(imageReferences);
			
			// create a scan path for each scan item
    		Set<ScanPath> scanPathSet= new HashSet<ScanPath>();
			// Each item becomes one ScanPath holding the string exactly as passed. Unlike
			// setScanItems, nothing here makes the paths relative to the base path.
			if( scanItems != null )
			{    
				for (String fFile : scanItems) 
				{  
					ScanPath scanPath = new ScanPath(fFile);    		
					scanPathSet.add(scanPath);
				}
			}
			
			// make sure at least one scan path is added
			if( scanPathSet.isEmpty() )
			{
	    		// When scanItems is null or empty, a single empty path is added so the scan still
	    		// covers the base directory.
	    		ScanPath sc = new ScanPath("");
	    		scanPathSet.add(sc);				
			}
			
			// add the scan path set to the scan
    		scan.setScanPathSet(scanPathSet);
    		
    		// Null markers leave whatever the new Scan object already holds, so the four values
    		// can be set independently.
    		if (todoComment != null)
    			scan.setTodoComment( todoComment );
    		
    		if (ignoreNextLineComment != null)
    			scan.setNextLineIgnoreComment( ignoreNextLineComment );
    		
    		if (startIgnoreComment != null)
    			scan.setStartIgnoreComment( startIgnoreComment );
    		
    		if (endIgnoreComment != null)
    			scan.setEndIgnoreComment( endIgnoreComment );
    		
    	    // add the scan to the project
			proj.getScanSet().add(scan);

			// save the project
			s.update(proj);
			// Scan and paths are written through the project update, in the same transaction as
			// the rest.
			HibernateFactory.commitTransaction(tx);

		}
		catch (Exception e)
		{
			GyzrLogger.getLogger(ProjectDao.class).error( CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_135") + scanName, e); //$NON-NLS-1$
			HibernateFactory.rollbackTransaction(tx);
		}
		finally
		{
			HibernateFactory.closeSession(s);
		}    	
	}

	/**
	 * Add a scan using the scan name, description, ruleset and options specified in the configuration
	 * 
	 * @param projName
	 * @param config
	 * @param ruleset
	 */
	public static synchronized void addScan(String projName, ScanConfiguration config, RulesetData ruleset)
	{
		// Creates a scan whose name, description, model and options all come from the
		// configuration. Header, include and bas paths are stored as the literal "Not Used", and
		// the resource path comes from the configuration. A single empty scan path is added
		// regardless of the configuration's own paths, and the last scan date is the epoch. A
		// missing project is logged and nothing is created. Failures are logged with the
		// configured scan name and rolled back.
		Session s = null;
		Transaction tx = null;
		try
		{
			s = HibernateFactory.getSession(projName);	
			Project proj = ProjectDao.getProject(s, projName);
			if(proj==null)
			{
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return;
			}			
			// As in the other overloads, the transaction starts only after getProject has
			// committed its own.
			tx = HibernateFactory.beginTransaction(s);

			// create the scan object
			Scan scan = new Scan();
			// The scan name is taken from the configuration here and again in the error log below.
			// A null name is stored as is; nothing checks it against existing names.
			scan.setName(config.getScanName());
			scan.setDescription(config.getScanDescription());
			scan.setModel( config.getScanModel() );
			
			/*
			 * Set the appropriate values for the Gyzr-specific members of the
			 * Scan class.
			 */
			String language = ruleset.getLanguage();
			String languageVariant = ruleset.getVariant();
			scan.getRuleSet().setRulesetId(ruleset.getId());
			scan.getRuleSet().setName(ruleset.getName());
			scan.getRuleSet().setLanguage(language);
			scan.setModel( config.getScanModel() );
			scan.getRuleSet().setLanguageVariant( languageVariant );
			
			// Unlike the default-options overload, every option here is read from the
			// configuration, including whether common strings are shared.
			scan.setAdvKey( config.getAdvancedKeyString() );
			scan.setShareStrings( config.getShareCommonStringsAsString() );

			scan.setRetrievalMethod( config.getStringRetrievalMethod() );
			scan.setResFileType( config.getResourceType() );

			// Class and package used for string retrieval are copied as the configuration holds
			// them, empty or not.
			scan.setRetrievalClass( config.getStringRetrievalClass() );
			scan.setRetrievalPackage( config.getStringRetrievalPackage() );
			
			scan.setNlCatdVar( config.getCatalogDescriptionVar() );

			scan.setSetUnixCat( config.getSetName() );

			// Just set the last scan date so that it is not null
			scan.setLastScanDate(new Date(0));

			// The resource file path comes from the configuration
			scan.setResFilePath(config.getResourceFilePathValue());
			
			// Currently not used
			scan.setHeaderFilePath("Not Used");
			// These two paths share the "Not Used" literal with the header path above.
			scan.setIncludeFilePath("Not Used");
			scan.setBasFilePath("Not Used");
			
			scan.setResultEncoding("systemDefault");
			// Source and resource encodings come from the configuration. The result encoding stays
			// on the "systemDefault" marker.
			scan.setSourceEncoding( config.getSourceEncoding() );
			scan.setResourceEncoding( config.getResourceEncoding() );
				
			// Add the scan types (1 embedded strings, 2 locale-sensitive methods,
			// 3 general patterns, 4 image references)
			ScanType embeddedStrings = new ScanType();
			embeddedStrings.setResultType(1);
			// Each of the four result types takes its enabled flag straight from the
			// configuration, with no check against language support.
			embeddedStrings.setEnabled( config.getEmbeddedStrings() );

			ScanType unsafeMethods = new ScanType();
			unsafeMethods.setResultType(2);
			unsafeMethods.setEnabled( config.getUnsafeMethods() );

			ScanType patternMatches = new ScanType();
			patternMatches.setResultType(3);
			patternMatches.setEnabled( config.getGeneralPatterns() );

			ScanType imageReferences= new ScanType();
			imageReferences.setResultType(4);
			imageReferences.setEnabled( config.getImageReferences() );

			scan.getScanTypes().add(embeddedStrings);
			scan.getScanTypes().add(unsafeMethods);
			scan.getScanTypes().add(patternMatches);
			scan.getScanTypes().add(imageReferences);

			// create a default scan path
    		Set<ScanPath> scanPathSet= new HashSet<ScanPath>();
    		// Same single empty path as the default overload, so the scan initially covers the
    		// whole base directory.
    		ScanPath sc = new ScanPath("");
    		scanPathSet.add(sc);
    		scan.setScanPathSet(scanPathSet);

    	    // add the scan to the project
			proj.getScanSet().add(scan);

			// save the project
			s.update(proj);
			HibernateFactory.commitTransaction(tx);

		}
		catch (Exception e)
		{
			// The configured scan name identifies the failed scan in the log.
			GyzrLogger.getLogger(ProjectDao.class).error( CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_135") + config.getScanName(), e); //$NON-NLS-1$
			HibernateFactory.rollbackTransaction(tx);
		}
		finally
		{
			HibernateFactory.closeSession(s);
		}    

	}
	
	/**
	 * Uses the original scan's name as the base, so duplicating "Main" gives "Main1", or "Main2"
	 * if "Main1" exists. A name that already ends in digits just gains more: "Scan1" becomes
	 * "Scan11".
	 */
	private static String getDuplicateScanName(String projName, String originalScanName)
	{
		return generateScanName(projName,originalScanName);		
	}
	/**
	 * Picks a free name derived from the original and copies the scan under it. Returns that name,
	 * or null when the project name is null or blank.
	 */
	public static String createDuplicateScan(String projName, String originalScanName)
	{
		String scanName = getDuplicateScanName(projName, originalScanName);
		
		if( scanName != null )
		{
	    	duplicateScan(projName, scanName, originalScanName);
		}
		return scanName;
	}
	

	/**
	 * Copies the original scan's ruleset fields, options, comment markers, file paths and
	 * encodings into a new scan. The new scan's last scan date is reset to the epoch, and neither
	 * its results nor its history are copied. Fields not set here keep the new Scan's own
	 * defaults. The duplicate is attached to the project's scan set and written by updating the
	 * project, in one transaction. Failures are logged with the duplicate's name and rolled back.
	 */
	public static void duplicateScan(String projName, String duplicatedName, String originalScanName)
	{
		if (projName == null || projName.trim().length() == 0)
			return;
		Session session = null;
		Transaction tx = null;
		try
		{
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null)
			{
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
						+ projName);
				return;
			}
			// Looked up in memory from the project's scan set, before the transaction begins.
			Scan originalScan = getScanByName(proj, originalScanName);
			
			tx = HibernateFactory.beginTransaction(session);

			Scan duplicatedScan = new Scan();
			duplicatedScan.setName(duplicatedName);
			duplicatedScan.setDescription(originalScan.getDescription());
			// The rule set is copied field by field onto the new scan's own RuleSet object, not
			// shared with the original.
			duplicatedScan.getRuleSet().setRulesetId(originalScan.getRuleSet().getRulesetId());
			duplicatedScan.getRuleSet().setName(originalScan.getRuleSet().getName());
            duplicatedScan.getRuleSet().setLanguage(originalScan.getRuleSet().getLanguage());
            duplicatedScan.getRuleSet().setLanguageVariant(originalScan.getRuleSet().getLanguageVariant());
			duplicatedScan.setAdvKey(originalScan.getAdvKey());
			duplicatedScan.setShareStrings(originalScan.getShareStrings());
			duplicatedScan.setUseRetrievalClass(originalScan.getUseRetrievalClass());
			duplicatedScan.setRetrievalMethod(originalScan.getRetrievalMethod());
			duplicatedScan.setResFileType(originalScan.getResFileType());
			duplicatedScan.setRetrievalClass(originalScan.getRetrievalClass());
			duplicatedScan.setRetrievalPackage(originalScan.getRetrievalPackage());
			duplicatedScan.setNlCatdVar(originalScan.getNlCatdVar());
			duplicatedScan.setSetUnixCat(originalScan.getSetUnixCat());
			duplicatedScan.setResFileFreq(originalScan.getResFileFreq());
			duplicatedScan.setKeyCurVal(originalScan.getKeyCurVal());
			duplicatedScan.setExternalizedStringComment(originalScan.getExternalizedStringComment());
			duplicatedScan.setHierarchyString(originalScan.getHierarchyString());
			duplicatedScan.setNextLineIgnoreComment(originalScan.getNextLineIgnoreComment());
			duplicatedScan.setTodoComment(originalScan.getTodoComment());
			duplicatedScan.setStartIgnoreComment(originalScan.getStartIgnoreComment());
			duplicatedScan.setEndIgnoreComment(originalScan.getEndIgnoreComment());

			// The epoch date marks the copy as never scanned, so its first history entry takes the
			// current time in getScanHistoryData.
			duplicatedScan.setLastScanDate(new Date(0));
			
			duplicatedScan.setResFilePath(originalScan.getResFilePath());
			duplicatedScan.setHeaderFilePath(originalScan.getHeaderFilePath());
			duplicatedScan.setIncludeFilePath(originalScan.getIncludeFilePath());
			duplicatedScan.setBasFilePath(originalScan.getBasFilePath());
			
			duplicatedScan.setResultEncoding(originalScan.getResultEncoding());
			duplicatedScan.setSourceEncoding(originalScan.getSourceEncoding());
			duplicatedScan.setResourceEncoding(originalScan.getResourceEncoding());
			
			// Unlike the scan paths below, the ScanType objects themselves are added to the new
			// scan's set, not rebuilt.
			Iterator<ScanType> itScanTypes = originalScan.getScanTypes().iterator();
			while(itScanTypes.hasNext())
				duplicatedScan.getScanTypes().add(itScanTypes.next());
			
			// New ScanPath objects are built from each path string, so the duplicate owns its own
			// path entries.
			Set<ScanPath> scanPathSet = new HashSet<ScanPath>();
			Set<ScanPath> fromScanSet = originalScan.getScanPathSet();
			Iterator<ScanPath> fromIt = fromScanSet.iterator();
			while(fromIt.hasNext())
			{
				String path = fromIt.next().getPath();

				ScanPath sc = new ScanPath(path);
				scanPathSet.add(sc);
			}
			duplicatedScan.setScanPathSet(scanPathSet);

			// The duplicate is written through the project, in the same way as addScan.
			proj.getScanSet().add(duplicatedScan);
			session.update(proj);
			HibernateFactory.commitTransaction(tx);
		}
		catch (Exception e)
		{
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_135")
					+ duplicatedName, e);
			HibernateFactory.rollbackTransaction(tx);
		}
		finally
		{
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Computes a history entry for every ScanResultType except NONE and sends them through
	 * GIUtilities.sendScanHistory without storing anything. No transaction is begun; the counting
	 * queries run directly on the session. Entries are numbered 1, 2, and so on, independent of
	 * any stored history. The error and warning arrays are indexed by enum ordinal, so when
	 * non-null they must be long enough for every ordinal. Null arrays give zero counts. A missing
	 * project or scan is logged and nothing is sent.
	 */
	public static synchronized void addScanHistoryNoDb(String projName, String scanName, int[] errorCount, int[] warningCount)
	{
		if (projName == null || projName.trim().length() == 0)
			return;
		Session session = null;
		try
		{
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null)
			{
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
						+ projName);
				return;
			}
			Scan scan = getScanByName(proj, scanName);
			if (scan == null)
			{
				GyzrLogger.getLogger(ProjectDao.class).error(
						CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName);
				return;
			}

			// Keyed by scan name with a single entry, the same map shape that addScanHistories
			// sends for many scans.
			Map<String, List<ScanHistory>> historiesMap = new HashMap<String, List<ScanHistory>>();
			int historyId = 0;

			List<ScanHistory> scanHistoryList = historiesMap.get(scanName);
			if (scanHistoryList == null)
			{
				scanHistoryList = new ArrayList<ScanHistory>();
				historiesMap.put(scanName, scanHistoryList);
			}

			// Iterates in enum declaration order, so the numbering follows that order with NONE
			// skipped.
			for (ScanResultType type : ScanResultType.values())
			{
				if (type != ScanResultType.NONE)
				{
					historyId++;
					ScanHistory history = getScanHistoryData(session, proj, scan, type, historyId);
					// A null history stops the whole method, so nothing is sent for any type of
					// this scan.
					if (history == null)
					{
						GyzrLogger.getLogger(ProjectDao.class).error(
								CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_137") + scanName);
						return;
					}

					// The arrays are indexed by ordinal(), not by getValue(), so their layout
					// follows ScanResultType declaration order, including the slot that belongs to
					// NONE.
					if (errorCount != null)
						history.setErrorsCount(new Long(errorCount[type.ordinal()]));
					else
						history.setErrorsCount(new Long(0));

					if (warningCount != null)
						history.setWarningsCount(new Long(warningCount[type.ordinal()]));
					else
						history.setWarningsCount(new Long(0));

					scanHistoryList.add(history);
				}
			}
			// Sent only after every type has been built. An exception before this point means
			// nothing is sent.
			GIUtilities.sendScanHistory(projName, historiesMap);
		}
		catch (Exception e)
		{
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_138"), e);
		}
		finally
		{
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Like addScanHistoryNoDb, but the entries are stored. Numbering continues after the highest
	 * id reported by getLastScanHistoryId. Each entry is saved, added to the scan's history set,
	 * and the scan updated, all in one transaction. Example: if the highest existing id is 8 and
	 * four types other than NONE exist, the new entries get ids 9 to 12. The histories are sent
	 * only after the commit succeeds.
	 */
	public static synchronized void addScanHistory(String projName, String scanName, int[] errorCount, int[] warningCount)
	{
		if (projName == null || projName.trim().length() == 0)
			return;
		Session session = null;
		Transaction tx = null;
		try
		{
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null)
			{
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
						+ projName);
				return;
			}
			Scan scan = getScanByName(proj, scanName);
			if (scan == null)
			{
				GyzrLogger.getLogger(ProjectDao.class).error(
						CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName);
				return;
			}

			// The transaction begins only after the project and scan have been found, so lookup
			// failures return without any rollback.
			tx = HibernateFactory.beginTransaction(session);

			Map<String, List<ScanHistory>> historiesMap = new HashMap<String, List<ScanHistory>>();
			// Taken from the scan's stored histories, so repeated calls keep counting upward
			// instead of reusing numbers.
			int historyId = getLastScanHistoryId(scan);

			List<ScanHistory> scanHistoryList = historiesMap.get(scanName);
			if (scanHistoryList == null)
			{
				scanHistoryList = new ArrayList<ScanHistory>();
				historiesMap.put(scanName, scanHistoryList);
			}

			for (ScanResultType type : ScanResultType.values())
			{
				if (type != ScanResultType.NONE)
				{
					historyId++;
					ScanHistory history = getScanHistoryData(session, proj, scan, type, historyId);
					if (history == null)
					{
						GyzrLogger.getLogger(ProjectDao.class).error(
								CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_137") + scanName);
						return;
					}
					// Index by ordinal as in addScanHistoryNoDb; a short array throws, and the
					// catch rolls back every entry saved so far.
					if (errorCount != null)
						history.setErrorsCount(new Long(errorCount[type.ordinal()]));
					else
						history.setErrorsCount(new Long(0));
					if (warningCount != null)
						history.setWarningsCount(new Long(warningCount[type.ordinal()]));
					else
						history.setWarningsCount(new Long(0));

					scanHistoryList.add(history);
					// Each history is saved explicitly before it is added to the scan's
					// collection.
					session.save(history);
					scan.getScanHistory().add(history);
				}
			}
			// The scan is updated once, after all types are done, so the new history entries are
			// written with it.
			session.update(scan);
			HibernateFactory.commitTransaction(tx);

			// Sent after the commit, so a failed commit means nothing goes out.
			GIUtilities.sendScanHistory(projName, historiesMap);
		}
		catch (Exception e)
		{
			HibernateFactory.rollbackTransaction(tx);
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_138"), e);
		}
		finally
		{
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Batch form of addScanHistory for several scans of one project, all in one transaction.
	 * Missing scans are logged and skipped. A scan absent from either count map gets zeros for
	 * that kind of count. The single commit at the end means any exception rolls back the
	 * histories of every scan in the batch. Only then are they sent together, keyed by scan name.
	 * Unlike the single-scan versions, this method is not synchronized.
	 */
	public static void addScanHistories(String projName, List<String> scanNames, Map<String, int[]> errorCountMap,
			Map<String, int[]> warningCountMap)
	{
		if (projName == null || projName.trim().length() == 0)
			return;
		Session session = null;
		Transaction tx = null;
		try
		{
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null)
			{
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
						+ projName);
				return;
			}
			Map<String, List<ScanHistory>> historiesMap = new HashMap<String, List<ScanHistory>>();

			tx = HibernateFactory.beginTransaction(session);

			for (String scanName : scanNames)
			{
				Scan scan = getScanByName(proj, scanName);
				if (scan == null)
				{
					GyzrLogger.getLogger(ProjectDao.class).error(
							CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName);
					continue;
				}

				// Numbering continues per scan, from that scan's own highest history id.
				int historyId = getLastScanHistoryId(scan);

				// Map.get returns null for scans without an entry, which selects the zero-count
				// branches below.
				int[] errorCount = errorCountMap.get(scanName);
				int[] warningCount = warningCountMap.get(scanName);

				List<ScanHistory> scanHistoryList = historiesMap.get(scanName);
				if (scanHistoryList == null)
				{
					scanHistoryList = new ArrayList<ScanHistory>();
					historiesMap.put(scanName, scanHistoryList);
				}

				for (ScanResultType type : ScanResultType.values())
				{
					if (type != ScanResultType.NONE)
					{
						historyId++;
						ScanHistory history = getScanHistoryData(session, proj, scan, type, historyId);
						if (history == null)
						{
							GyzrLogger.getLogger(ProjectDao.class).error(
									CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_137") + scanName);
							// Unlike addScanHistory, a missing entry skips only that type; the
							// other types and the other scans still proceed.
							continue;
						}

						if (errorCount != null)
							history.setErrorsCount(new Long(errorCount[type.ordinal()]));
						else
							history.setErrorsCount(new Long(0));
						if (warningCount != null)
							history.setWarningsCount(new Long(warningCount[type.ordinal()]));
						else
							history.setWarningsCount(new Long(0));

						scanHistoryList.add(history);
						session.save(history);
						scan.getScanHistory().add(history);
					}
				}
				// Each scan is updated after its own entries. The commit for all scans happens
				// once, after the loop.
				session.update(scan);
			}
			HibernateFactory.commitTransaction(tx);

			GIUtilities.sendScanHistory(projName, historiesMap);
		}
		catch (Exception e)
		{
			HibernateFactory.rollbackTransaction(tx);
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_138"), e);
		}
		finally
		{
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Builds and saves one ScanResult in the caller's session and transaction, without committing.
	 * Detail and line text are cut to 255 characters and the filter reason to 100. When
	 * deletedResults is given, the closest match among them passes on its status, priority,
	 * prediction and reason, so triage decisions survive a rescan. These are the results removed
	 * earlier for the same file, as returned by deleteScanResults(Session, Project, Scan, File). A
	 * final status of "filtered" forces the prediction "Negative".
	 */
	public static void addScanResult(Session session, Project proj, Scan scan, ScanResultRow row, ScanResultFile scannedFile, boolean hasError,
			List<ScanResultFacade> deletedResults) throws Exception
	{
		String theError = row.getDetail();
		String theLine = row.getLineText();
		scan.getModel();

		boolean isTruncated = false;
		// Example: a 300-character detail keeps its first 255 characters and is marked truncated.
		// Math.min always picks 255 here, because the branch is only entered when the text is
		// longer.
		if (theError.length() > 255)
		{
			char[] chars = theError.toCharArray();
			char[] newChars = new char[255];
			System.arraycopy(chars, 0, newChars, 0, Math.min(chars.length, newChars.length));
			theError = new String(newChars);
			isTruncated = true;
		}
		// The line text is cut the same way but doesn't set the truncated flag, which refers to
		// the detail only.
		if (theLine.length() > 255)
		{
			char[] chars = theLine.toCharArray();
			char[] newChars = new char[255];
			System.arraycopy(chars, 0, newChars, 0, Math.min(chars.length, newChars.length));
			theLine = new String(newChars);
		}
		String filterReason = row.getFilterReason();
		// A null reason is stored as null. Only a reason over 100 characters is cut.
		if (filterReason != null && filterReason.length() > 100)
		{
			char[] chars = filterReason.toCharArray();
			char[] newChars = new char[100];
			System.arraycopy(chars, 0, newChars, 0, Math.min(chars.length, newChars.length));
			filterReason = new String(newChars);
		}

		String status = row.getStatus();
		Integer priority = row.getPriority();
		// A missing prediction is stored as "-", the same placeholder importScanData and
		// addScanResults use.
		String prediction = (row.getPrediction() == null ? "-" : row.getPrediction());

		// identify status value if row is already in database from previous scan
		if (deletedResults != null && deletedResults.size() != 0)
		{
			// Matching needs an identical, already-truncated detail plus line similarity or
			// nearness. Details are compared after truncation, so they line up with what was
			// stored.
			ScanResultFacade oldResult = findScanResult(deletedResults, row.getLineNum(), row.getResultType(), theError, theLine,
					row.getStartpos(), row.getEndpos(), row.getOffset());
			if (oldResult != null)
			{
				// Each value is decided by its own rule, so one match can pass on its status but
				// not its priority, and so on.
				status = getOriginalStatus(oldResult, status);
				priority = getOriginalPriority(oldResult, priority);
				prediction = getOriginalPrediction(oldResult, prediction);
				filterReason = getOriginalReason(oldResult, filterReason);
			}
		}

		// Applied after the carry-over, so a filtered result ends with "Negative" even if its old
		// match had another prediction.
		if(status.equals("filtered"))
				prediction = "Negative";

		ScanResult scanResult = new ScanResult();

		// The file entity is changed in place on every call, so for a given file the flag from the
		// last row added wins.
		scannedFile.setHasErrors(hasError);
		scanResult.setScanResultFile(scannedFile);
		scanResult.setDisplayValue(row.getDisplayValue());
		scanResult.setFilterReason(filterReason);
		scanResult.setLineNum(row.getLineNum());
		scanResult.setStatus(status);
		scanResult.setPriority(priority);
		scanResult.setDetail(theError);
		scanResult.setTruncated(isTruncated);
		scanResult.setLineText(theLine);
		scanResult.setStartpos(row.getStartpos());
		scanResult.setEndpos(row.getEndpos());
		scanResult.setOffset(row.getOffset());
		scanResult.setResultType(row.getResultType());
		scanResult.setScan(scan);
		scanResult.setPrediction(prediction);

		// Only saved. The caller commits, as importScanData does in batches.
		session.save(scanResult);
	}

	private static String getOriginalStatus(ScanResultFacade oldResult, String newStatus)
	{
		String oldStatus = oldResult.getStatus();
		if (oldStatus.equalsIgnoreCase(ScanStatusType.TODO.toLowerCase()) || oldStatus.equalsIgnoreCase(ScanStatusType.IGNORE.toLowerCase())
				|| oldStatus.equalsIgnoreCase(ScanStatusType.INVALID.toLowerCase())
				|| oldStatus.equalsIgnoreCase(ScanStatusType.DFP.toLowerCase()))
			return oldStatus;
		String oldReason = oldResult.getFilterReason();
		// "Changed Status" is the reason written by changeStatus with a priority and by
		// changePrediction when they move a filtered result to active.
		if (oldStatus.equalsIgnoreCase(ScanStatusType.ACTIVE.toLowerCase()) && "Changed Status".equalsIgnoreCase(oldReason))
			return oldStatus;
		return newStatus;
	}

	/**
	 * A filtered old result gives way to the new priority. Otherwise an old priority from 0 to 5
	 * is kept. Example: old active priority 2, new 4 gives 2. Old priority -1 gives the new value.
	 */
	private static Integer getOriginalPriority(ScanResultFacade oldResult, Integer newPriority)
	{
		Integer oldPriority = oldResult.getPriority();
		String oldStatus = oldResult.getStatus();
		if (oldStatus.equalsIgnoreCase(ScanStatusType.FILTERED.toLowerCase()))
			return newPriority;
		if (oldPriority >= 0 && oldPriority <= 5)
			return oldPriority;
		return newPriority;
	}

	/**
	 * A filtered old result gives way to the new prediction. Otherwise any non-null old prediction
	 * wins, even the "-" placeholder. A null new prediction is turned into "-" first.
	 */
	private static String getOriginalPrediction(ScanResultFacade oldResult, String newPrediction)
	{
		if (newPrediction == null)
			newPrediction = "-";
		String oldStatus = oldResult.getStatus();
		if (oldStatus.equalsIgnoreCase(ScanStatusType.FILTERED.toLowerCase()))
			return newPrediction;
		String oldPrediction = oldResult.getPrediction();
		if (oldPrediction != null)
			return oldPrediction;
		return newPrediction;
	}

	/**
	 * Only the "Changed Status" marker is carried forward, so getOriginalStatus keeps recognizing
	 * the result on later rescans. Every other reason is replaced.
	 */
	private static String getOriginalReason(ScanResultFacade oldResult, String newReason)
	{
		String oldReason = oldResult.getFilterReason();
		if ("Changed Status".equals(oldReason))
			return oldReason;
		return newReason;
	}

	private static ScanResultFacade findScanResult(List<ScanResultFacade> deletedResults, int lineNumber, int resultType, String theError,
			String theLine, int startIndex, int endIndex, int offset)
	{
		List<ScanResultSimilarity> similarList = new ArrayList<ScanResultSimilarity>();
		for (ScanResultFacade result : deletedResults)
		{
			if (!theError.equals(result.getDetail()))
				continue;
			double similarity = isSimilar(theLine, result.getLineText());
			int lineDistance = isNearLine(lineNumber, result.getLineNum());
			if (similarity > .75 || lineDistance < 5)
			{
				similarList.add(new ScanResultSimilarity(result, similarity, lineDistance, offset));
			}
		}
		return ScanResultSimilarity.getClosest(similarList);
	}

	/**
	 * Equal strings give 0.0 without calling StringSimilarity; any other pair gets whatever
	 * StringSimilarity.compareStrings returns.
	 */
	private static double isSimilar(String line1, String line2)
	{
		if (line1.equals(line2))
			return 0.0;
		return StringSimilarity.compareStrings(line1, line2);
	}

	private static int isNearLine(int lineNum1, int lineNum2)
	{
		return Math.abs(lineNum1 - lineNum2);
	}

	/**
	 * Saves a batch of rows for one scan in one transaction. Each row gets its ScanResultFile,
	 * found or created, with the stored modification date refreshed from disk. When the scan has a
	 * model path, a MOJO is loaded from it and a binomial prediction made for every row. Unlike
	 * addScanResult, nothing is truncated or carried over from earlier results. An unknown scan
	 * makes the method do nothing, without logging. Any exception rolls back the whole batch.
	 */
	public static synchronized void addScanResults(String projName, String scanName, ArrayList<ScanResultRow> values)
	{
		if (projName == null || projName.trim().length() == 0)
			return;
		Session session = null;
		Transaction tx = null;
		try
		{
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null)
			{
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
						+ projName);
				return;
			}
			Scan scan = getScanByName(proj, scanName);
			// A missing scan gives a null model here, but the method skips all work below in that
			// case anyway.
			String model = (scan == null ? null : scan.getModel());

			if (scan != null)
			{
				tx = HibernateFactory.beginTransaction(session);
				for (ScanResultRow row : values)
				{
					// numLines 0 with doResetModified true: an existing file record takes the
					// file's last-modified time from disk, and a new one starts with a line count
					// of 0.
					ScanResultFile scannedFile = setCurrentScanFile(session, proj, scan, new File(row.getScanResultFile()), 0, true);

					String prediction = "-";

					// A null, empty or one-character model string skips prediction and keeps "-".
					// The model is loaded again from the path for every row.
					if (model != null && model.length() > 1)
					 {					
						 GenModel genModel = MojoModel.load(model);
						 // Unknown categorical values are turned into NA instead of causing an
						 // exception during prediction.
						 EasyPredictModelWrapper machineModel = new EasyPredictModelWrapper(
								 new EasyPredictModelWrapper.Config()
								 .setModel(genModel)
								 .setConvertUnknownCategoricalLevelsToNa(
										 true));
						 
						 String basePath = (proj == null ? "" : proj.getBasePath());
						 
						 RowData row1 = new RowData();
						 String priority1 = null;
						 
						 // Priority 0 is encoded as "C", others as their number, then prefixed: 0
						 // gives "priority C", 3 gives "priority 3". These column names and values
						 // must match the features the model was trained on.
						 if (row.getPriority() == 0)
							 priority1 = "C";
						 else priority1 = "" + row.getPriority();
						 
						 String sta = "priority " + priority1;
						 row1.put("Status", sta);
						 row1.put("File", row.getScanResultFileRelative(basePath));
						 row1.put("Line #", "" + row.getLineNum());
						 row1.put("Issue Type", ScanResultType.getTypeName(row.getResultType()));
						 row1.put("Issue", row.getDetail());
						 row1.put("Code Line", GIUtilities.normalizeWhitespace(row.getLineText()));
						 row1.put("Reason", GIUtilities.normalizeWhitespace(row.getFilterReason()));
						 
						 BinomialModelPrediction p;
						 
						 p = machineModel.predictBinomial(row1);
	
						 // The predicted class label becomes the stored prediction.
						 prediction = p.label;
					 }
					// A filtered row is stored as "Negative" whatever the model said.
					if(row.getStatus().equals("filtered"))
						prediction = "Negative";

					ScanResult scanResult = new ScanResult();

					scanResult.setScanResultFile(scannedFile);
					scanResult.setDisplayValue(row.getDisplayValue());
					scanResult.setFilterReason(row.getFilterReason());
					scanResult.setLineNum(row.getLineNum());
					scanResult.setStatus(row.getStatus());
					scanResult.setPriority(row.getPriority());
					scanResult.setDetail(row.getDetail());
					// Stored with the truncated flag false and the texts at full length; no
					// 255-character cut happens on this path.
					scanResult.setTruncated(false);
					scanResult.setLineText(row.getLineText());
					scanResult.setStartpos(row.getStartpos());
					scanResult.setEndpos(row.getEndpos());
					scanResult.setOffset(row.getOffset());
					scanResult.setResultType(row.getResultType());
					scanResult.setPrediction(prediction);
					scanResult.setScan(scan);

					session.save(scanResult);

				}
				HibernateFactory.commitTransaction(tx);
			}
		}
		catch (Exception e)
		{
			HibernateFactory.rollbackTransaction(tx);
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_141"), e);
		}
		finally
		{
			HibernateFactory.closeSession(session);
		}
	}


    /**
     * Appends a Report with the given settings to the project's report set and writes it by
     * updating the project. Names are not checked for duplicates. getStoredReport returns the
     * first report it meets with a given name, and deleteStoredReport removes every one.
     */
    public static void addStoredReport(String projName, String reportName, String reportType,
        int scanResultType, String encoding, String statusTypeSelected, String reportPriorities, String reportPredictions) {

        if(projName == null || projName.trim().length() == 0) return;

        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateFactory.getSession(projName);

            Project proj = getProject(session, projName);
            if(proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }

            tx = HibernateFactory.beginTransaction(session);
            Report report = new Report();
            report.setReportName(reportName);
            report.setReportType(reportType);
            report.setScanResultType(scanResultType);
            report.setEncoding(encoding);
            report.setScanResultStatus(statusTypeSelected);
            report.setReportPriorities(reportPriorities);
            report.setReportPredictions(reportPredictions);

            proj.getReportSet().add(report);
            session.update(proj);

            HibernateFactory.commitTransaction(tx);
        }
        catch (Exception e)
        {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_142"), e); //$NON-NLS-1$
        }
        finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Loads each row's ScanResult by id and deletes it, all in one transaction. Any failure rolls
     * back every deletion in the call. The rows are found by id alone, without reference to the
     * scan.
     */
    public static void deleteScanResults(String projName, String scanName, List<ScanResultRow> values) {
        if(projName == null || projName.trim().length() == 0) return;

        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if(proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }

            tx = HibernateFactory.beginTransaction(session);
            Iterator<ScanResultRow> it = values.iterator();
            while(it.hasNext()) {
                ScanResultRow row = it.next();
                ScanResult result = (ScanResult) session.get(ScanResult.class,row.getId());
                session.delete(result);
            }

            HibernateFactory.commitTransaction(tx);
        }
        catch (Exception e)
        {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_143"), e); //$NON-NLS-1$
        }
        finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Does not delete anything. For each file's row list, resolveScanRows changes rows flagged as
     * resolved to the resolved status. All files go through one transaction, so a failure rolls
     * back every status change.
     */
    public static void deleteScanResults(String projName, Map<String, ArrayList<ScanResultRow>> rows) {
        if(projName == null || projName.trim().length() == 0) return;

        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if(proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }

            tx = HibernateFactory.beginTransaction(session);

            // The keys are copied into a list first; only the order of files differs from walking
            // the map directly.
            ArrayList<String> files = new ArrayList<String>(rows.keySet());
            String nextFile;
            Iterator<String> it = files.iterator();
            while(it.hasNext()) {
                nextFile = it.next();
                ArrayList<ScanResultRow> fileRows = rows.get(nextFile);

                resolveScanRows(session, fileRows);
            }
            HibernateFactory.commitTransaction(tx);
        }
        catch (Exception e)
        {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_144"), e); //$NON-NLS-1$
        }
        finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Rows not flagged resolved are skipped. The others are reloaded by id and given the
     * lowercased RESOLVED status. Other fields stay as they were.
     */
    private static void resolveScanRows(Session session, ArrayList<ScanResultRow> rows) {
        for (ScanResultRow row : rows) {

            //make sure there is a resolved status
            if (row.isResolved() != true) {
                continue;
            }

            ScanResult result = (ScanResult) session.get(ScanResult.class,row.getId());
            result.setStatus( ScanStatusType.RESOLVED.toLowerCase() );
            session.saveOrUpdate(result);

        }
    }

    public static void changeStatus(String projName, String scanName, List<ScanResultRow> values, String status) {
        if(projName == null || projName.trim().length() == 0) return;
        if(scanName == null || scanName.trim().length() == 0) return;

        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if(proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }

            Scan scan = getScanByName(proj, scanName);
            if(scan == null) return;

            tx = HibernateFactory.beginTransaction(session);

            Iterator<ScanResultRow> it = values.iterator();
            while(it.hasNext()) {
                ScanResultRow row = it.next();
                ScanResult result = (ScanResult) session.get(ScanResult.class,row.getId());
                if(result != null) {
                    result.setStatus(status);
                    // These prediction values are the ones that getActiveRowsThatNeedPredicting
                    // and updateScanResultsWithML treat as already decided.
                    if( status.equals("ignore") || status.equals("invalid")) {
                        result.setPrediction("F");
                    }
                    if( status.equals("todo")) {
                        result.setPrediction("T");
                    }
                    session.saveOrUpdate(result);
                }
                else {
                    GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_145") + row.getId());
                }
            }
        HibernateFactory.commitTransaction(tx);
        }
        catch (Exception e)
        {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_141"), e); //$NON-NLS-1$
        }
        finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Makes each result active with the given priority. A result that was filtered also gets
     * reason "Changed Status" and prediction "T". That reason makes getOriginalStatus and
     * getOriginalReason keep it active across rescans. For other results, any prediction other
     * than "T", "DFP" or "P" becomes "P". Example: "ML True" becomes "P", while "T" stays. Missing
     * ids are logged and skipped.
     */
    public static void changeStatus(String projName, String scanName, List<ScanResultRow> values, ScanPriorityType priority) {
        if (projName == null || projName.trim().length() == 0) {
            return;
        }
        if (scanName == null || scanName.trim().length() == 0) {
            return;
        }

        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                return;
            }

            tx = HibernateFactory.beginTransaction(session);

            Iterator<ScanResultRow> it = values.iterator();
            while (it.hasNext()) {
                ScanResultRow row = it.next();
                ScanResult result = (ScanResult) session.get(ScanResult.class, row.getId());
                if (result != null) {
                    String oldPrediction = result.getPrediction();
                    String oldStatus = result.getStatus();

                    result.setStatus("active");
                    // valueOf() turns the priority enum into the integer stored on the result.
                    result.setPriority(priority.valueOf());
                    
                    if(oldStatus.equals("filtered")) {
                        result.setFilterReason("Changed Status");
                        result.setPrediction("T");
                    }else {
                        // A null prediction here would throw, and the catch would roll back the
                        // whole batch.
                        if (!oldPrediction.equals("T") && !oldPrediction.equals("DFP") && !oldPrediction.equals("P")) {
                            result.setPrediction("P");
                        }
                    }

                    session.saveOrUpdate(result);
                } else {
                    GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_146") + row.getId());
                }
            }

            HibernateFactory.commitTransaction(tx);
        } catch (Exception e) {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_147"), e); //$NON-NLS-1$
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    public static void changePrediction(String projName, String scanName, List<ScanResultRow> values, String prediction) {
        if(projName == null || projName.trim().length() == 0) return;
        if(scanName == null || scanName.trim().length() == 0) return;

        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if(proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }

            Scan scan = getScanByName(proj, scanName);
            if(scan == null) return;

            tx = HibernateFactory.beginTransaction(session);

            Iterator<ScanResultRow> it = values.iterator();
            while(it.hasNext()) {
                ScanResultRow row = it.next();
                ScanResult result = (ScanResult) session.get(ScanResult.class,row.getId());
                if(result != null) {
                    result.setPrediction(prediction);
                    
                    if(result.getStatus().equals("filtered")) {
                        if ( prediction.equals("T")) {
                            result.setStatus("active");
                            result.setPriority(1);
                            result.setFilterReason("Changed Status");
                        } else if ( prediction.equals("F")) {
                            // Overwrites the "F" just set, keeping filtered results on the same
                            // "Negative" label that addScanResult gives them.
                            result.setPrediction("Negative");
                        } else if ( prediction.equals("P")) {
                            result.setStatus("active");
                            result.setPriority(3);
                            result.setFilterReason("Changed Status");
                        }               
                    } else {
                        if (!result.getStatus().equals("active")) {
                            result.setStatus("active");
                        }
                    }
                    
                    session.saveOrUpdate(result);
                }
                else {
                    GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_145") + row.getId());
                }
            }
        HibernateFactory.commitTransaction(tx);
        }
        catch (Exception e)
        {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_141"), e); //$NON-NLS-1$
        }
        finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Reads a UTF-8 CSV prediction report. Column 0 is the prediction and must be exactly "T",
     * "F", "P" or "DFP", otherwise the record is skipped; that also drops a header line. Columns 2
     * to 9 give the relative path, line, offset, type, detail, line text, priority and reason, and
     * column 1 is not read. Each row is built with status "active". Any exception, such as a
     * non-numeric column, returns null for the whole file. The caller treats null like an empty
     * report.
     */
    private static List<ScanResultRow> parsePredictionReport(File pFile) {
        CsvReader reader = null;
        List<ScanResultRow> result = new ArrayList<ScanResultRow>();

        try {
            reader = new CsvReader(pFile.getAbsolutePath(), ',', Charset.forName("UTF-8"));
            // Turns off the CSV library's built-in limits on column length and count, so very long
            // detail or line texts don't abort the read.
            reader.setSafetySwitch(false);
            while (reader.readRecord()) {

                String status = reader.get(0);
                if (!status.equals("T") && !status.equals("F") && !status.equals("P") && !status.equals("DFP")) {
                    continue;
                }

                ScanResultRow r = new ScanResultRow();

                r.setStatus("active");
                r.setScanResultFile(reader.get(2));
                r.setLineNum(Integer.parseInt(reader.get(3)));
                r.setOffset(Integer.parseInt(reader.get(4)));
                r.setResultType(Integer.parseInt(reader.get(5)));
                r.setDetail(reader.get(6));
                r.setLineText(reader.get(7));
                r.setPriority(Integer.parseInt(reader.get(8)));
                r.setFilterReason(reader.get(9));
                r.setPrediction(status);

                result.add(r);
            }

            return result;
        } catch (Exception ex) {

        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return null;
    }

    /**
     * A candidate needs the same result type, the same base-relative path, and a detail equal to
     * the row's whitespace-normalized detail, plus "..." when the stored detail was truncated.
     * That is the form these reports use. An exact match on line text, line number and offset
     * returns at once. Otherwise a candidate within the similarity or line-distance limits
     * replaces the current pick only if it is no worse on both and has a smaller offset gap. Null
     * means no match.
     */
    private static ScanResultRow findScanResultMatch(ScanResultRow pRow, List<ScanResultRow> currentResults, String basePath) {

        // Seeded with maximum values so the first qualifying candidate passes the "no worse"
        // checks.
        double lastSimilarity = Double.MAX_VALUE;
        int lastLineDistance = Integer.MAX_VALUE;
        int lastOffsetDiff = Integer.MAX_VALUE;
        ScanResultRow matchRow = null;

        for (ScanResultRow resultRow : currentResults) {
            String sError
                    = resultRow.getTruncated()
                    ? GIUtilities.normalizeWhitespace(resultRow.getDetail()) + "..." : GIUtilities.normalizeWhitespace(resultRow.getDetail());

            String sErrorLine = GIUtilities.normalizeWhitespace(resultRow.getLineText());

            if (pRow.getResultType() == resultRow.getResultType() && pRow.getScanResultFile().equals(resultRow.getScanResultFileRelative(basePath)) && pRow.getDetail().equals(sError)) {
                // 100% Match, we can stop searching
                if (pRow.getLineText().equals(sErrorLine) && pRow.getLineNum() == resultRow.getLineNum() && pRow.getOffset() == resultRow.getOffset()) {
                    return resultRow;
                }

                // Find most similar, closest lineNum and offset gap
                double similarity = isSimilar(pRow.getLineText(), resultRow.getLineText());
                int lineDistance = isNearLine(pRow.getLineNum(), resultRow.getLineNum());

                // Example: A with similarity .8, distance 2, offset gap 10 is picked. B with
                // similarity .9 then fails lastSimilarity >= similarity and is skipped, even
                // though its gap is 0.
                if ((similarity > .75 || lineDistance < 5) && lastSimilarity >= similarity && lastLineDistance >= lineDistance) {
                    int diff = Math.abs(pRow.getOffset() - resultRow.getOffset());
                    if (diff < lastOffsetDiff) {
                        lastOffsetDiff = diff;
                        lastSimilarity = similarity;
                        lastLineDistance = lineDistance;
                        matchRow = resultRow;
                    }
                }
            }
        }

        return matchRow;
    }

    /**
     * Applies a prediction report to the scan's results. Blank arguments, a missing file or an
     * empty or unreadable report return early. Each report row is matched to an active or filtered
     * result with findScanResultMatch. Active results take the report's prediction, priority and
     * reason. Filtered results change only when the report's reason is "Changed Status", and then
     * also become active. Everything runs in one transaction that is rolled back on any failure.
     */
    public static void updateScanResultsWithPredictionReport(String projName, String scanName, String pPath) {
        if (projName == null || projName.trim().length() == 0) {
            return;
        }
        if (scanName == null || scanName.trim().length() == 0) {
            return;
        }
        if (pPath == null || pPath.trim().length() == 0) {
            return;
        }

        File pFile = new File(pPath);
        if (pFile == null || pFile.exists() == false) {
            return;
        }

        List<ScanResultRow> pRows = parsePredictionReport(pFile);
        if (pRows == null || pRows.size() == 0) {
            return;
        }

        Session session = null;
        Transaction tx = null;

        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                return;
            }

            tx = HibernateFactory.beginTransaction(session);

            // Read through a separate session opened by getAllActiveAndFilteredRows. Only the ids
            // are used, to reload each result in this session. Results past the first 100000 can
            // never be matched.
            ArrayList<ScanResultRow> resultRows = getAllActiveAndFilteredRows(projName, scanName, 100000);

            for (ScanResultRow pRow : pRows) {
                ScanResultRow resultMatch = findScanResultMatch(pRow, resultRows, proj.getBasePath());
                if (resultMatch != null) {
                    // Reloaded by id so the change is tracked by this method's own session.
                    ScanResult result = (ScanResult) session.get(ScanResult.class, resultMatch.getId());
                    if (result != null) {
                        if(result.getStatus().equals("active") ) {
                            result.setPrediction(pRow.getPrediction());
                            result.setPriority(pRow.getPriority());
                            result.setFilterReason(pRow.getFilterReason());
                        } else if ( result.getStatus().equals("filtered") ) {
                            // Ties filtered results to the same "Changed Status" marker that
                            // changeStatus and changePrediction write.
                            if (pRow.getFilterReason().equals("Changed Status")) {
                                result.setStatus("active");
                                result.setPrediction(pRow.getPrediction());
                                result.setPriority(pRow.getPriority());
                                result.setFilterReason(pRow.getFilterReason());
                            }                                
                        }
                        session.saveOrUpdate(result);
                    }
                }
            }

            HibernateFactory.commitTransaction(tx);
        } catch (Exception e) {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_141"), e); //$NON-NLS-1$
        } finally {
            HibernateFactory.closeSession(session);
        }
    }
    
    /**
     * Labels each active result that has no manual prediction, using two MOJO models. For each
     * result, a line is built from its relative path, line number, type name, detail, line text
     * and reason, and split into words. Word vectors from the word-embedding model at wordPath are
     * summed into a 100-element vector. That vector feeds the multinomial model at the model path,
     * whose label maps to "ML True", "ML False" or "ML NULL". Both models are loaded again for
     * every result. One transaction covers all updates.
     */
    public static void updateScanResultsWithML(String projName, String scanName, String model, String wordPath) {
        if (projName == null || projName.trim().length() == 0) {
            return;
        }
        if (scanName == null || scanName.trim().length() == 0) {
            return;
        }

        Session session = null;
        Transaction tx = null;
        String prediction = "N";

        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }

            Scan scan = getScanByName(proj, scanName);
            
            File modelf = new File(model);
            File wordf = new File(wordPath);
            
            // Returns without changes when the scan is unknown or either path is null.
            if (scan == null || model == null || wordPath == null) {
                return;
            }

            tx = HibernateFactory.beginTransaction(session);

            // Results already labelled "ML ..." are selected again, since only T, F, DFP and P are
            // excluded, so earlier machine labels get recomputed.
            ArrayList<ScanResultRow> values = getActiveRowsThatNeedPredicting(projName, scanName, 100000);

            Iterator<ScanResultRow> it = values.iterator();
            while (it.hasNext()) {
                ScanResultRow row = it.next();
                ScanResult result = (ScanResult) session.get(ScanResult.class, row.getId());
                
                if (result != null) {
                    if ( result.getStatus().equals("active") ) {
                        String basePath = proj == null ? "" : proj.getBasePath();
                        String sFile = row.getScanResultFileRelative(basePath);
                        String sLine = "" + row.getLineNum(); //$NON-NLS-1$                
                        // The detail is formatted exactly like the report texts, with "..." for
                        // truncated details, so the words match what the models were trained on.
                        String sError = row.getTruncated() ? GIUtilities.normalizeWhitespace(row.getDetail()) + "..."
                                : GIUtilities.normalizeWhitespace(row.getDetail());

                        String sErrorLine = GIUtilities.normalizeWhitespace(row.getLineText());
                        String sReason = GIUtilities.normalizeWhitespace(row.getFilterReason());
                        String line = sFile + " " + sLine + " " + ScanResultType.getTypeName( row.getResultType()) + " " + sError + " " + sErrorLine + " " + sReason;
                        String words[];
                        // Example: "src/A.java 12 ..." lowercased and split on non-word characters
                        // gives "src", "a", "java", "12" and so on. The empty strings between
                        // consecutive separators are dropped by the length check below.
                        words = line.toLowerCase().split("\\W");
                        
                        float vector[] = new float[100];
                        float tem_vector[] = new float[100];
                        
                        MojoModel word = MojoModel.load(wordPath);
                        WordEmbeddingModel wordModel = (WordEmbeddingModel)word;
                        for (int i=0; i < words.length;i++) {
                            // Only words of two or more characters contribute, so single letters
                            // such as "a" add nothing.
                            if (words[i].length() > 1) {
                                tem_vector = wordModel.transform0(words[i].toLowerCase(), new float[100]);
                                for (int j=0; j < 100;j++) {
                                    // A null vector, for a word the embedding returns nothing for,
                                    // adds nothing to the sum.
                                    if (tem_vector != null) {
                                        vector[j] = vector[j] + tem_vector[j];  
                                    }
                                }
                            }
                        }
                        
                        GenModel gbm = MojoModel.load(model);
                        
                        EasyPredictModelWrapper gbmWrapper = new EasyPredictModelWrapper(new EasyPredictModelWrapper.Config().setModel(gbm));
                        RowData row1 = new RowData();
                        
                        // The input row has a constant "Row" column plus one column per vector
                        // element, named C1 to C100.
                        row1.put("Row", 1);
                        for (int i=0;i<100;i++) {
                            DecimalFormat decimalFormat = new DecimalFormat(".0000", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.ROOT));
                            // Each sum is divided by 20 and formatted with four decimals.
                            // Locale.ROOT keeps '.' as the separator, and the ".0000" pattern
                            // drops the leading zero. Example: 3.5 / 20 = 0.175 gives ".1750", and
                            // -1 / 20 gives "-.0500".
                            String pp = decimalFormat.format(vector[i]/20f);
                            row1.put("C" + (i+1), pp);
                        }                        
                        
                        try {
                            MultinomialModelPrediction p = gbmWrapper.predictMultinomial(row1);
                            prediction = p.label;
                        } catch(Exception m) {
                            // A failed prediction gives "NP", which maps to "ML NULL" below.
                            prediction = "NP";
                        }
                        
                        // Prediction does not exist
                        if (result.getPrediction().equals("F") || 
                            result.getPrediction().equals("T") || 
                            result.getPrediction().equals("P") || 
                            result.getPrediction().equals("DFP")) {
                            // do nothing
                        } else {
                            // Labels "F", "ignore" and "filtered" all map to "ML False", "T" maps
                            // to "ML True", and any other label to "ML NULL".
                            if (prediction.equals("F") || prediction.equals("ignore") || prediction.equals("filtered") ) {
                                result.setPrediction("ML False");
                            } else if (prediction.equals("T")) {
                                result.setPrediction("ML True");
                            } else {
                                result.setPrediction("ML NULL");
                            }
                            session.saveOrUpdate(result);                                
                        } 
                    } 
                } else {
                    GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_145") + row.getId());
                }
            }

            HibernateFactory.commitTransaction(tx);
        } catch (Exception e) {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_141"), e); //$NON-NLS-1$
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Removes this scan's results for one file. The path is made relative by normalizing it and
     * removing base path + "/". Example: base "/home/u/proj" and "/home/u/proj/src/A.java" give
     * "src/A.java". No transaction is opened here, and the ScanResultFile record itself is kept.
     * Lookup failures are logged, and errors inside the deletion are logged by
     * deleteScanResultsInternal.
     */
    public static void deleteScanResults(String projName, String scanName, File currentFile) {

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);

            Project proj = getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName);
                return;
            }

            String basePath = proj.getBasePath();
            String currentFilePath = GIUtilities.normalizePath(currentFile.getAbsolutePath()).replace(basePath + "/", "");
            
            deleteScanResultsInternal(session, proj, scan, currentFilePath, null);
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_143"), e); //$NON-NLS-1$
        } finally {
            HibernateFactory.closeSession(session);
        }
    }


    /**
     * Same as the single-file form, for each file in turn, sharing one session. An unknown scan is
     * logged and nothing is deleted.
     */
    public static void deleteScanResults(String projName, String scanName, File[] files) {
        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = ProjectDao.getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }
            Scan scan = getScanByName(proj, scanName);
            if (scan != null) {
                String basePath = proj.getBasePath();
                for (File f : files) {
                    String currentFilePath = GIUtilities.normalizePath(f.getAbsolutePath()).replace((basePath + "/"), "");

                    deleteScanResultsInternal(session, proj, scan, currentFilePath, null);
                }
            } else {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName);
            }
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_143"), e);
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Uses the caller's session. Returns views of the results as they were before deletion, which
     * addScanResult then uses to carry status and priority over to the fresh results.
     */
    public static List<ScanResultFacade> deleteScanResults(Session session, Project proj, Scan scan, File currentFile) {
        String basePath = proj.getBasePath();
        String currentFilePath = GIUtilities.normalizePath(currentFile.getAbsolutePath()).replace((basePath + "/"), "");

        List<ScanResultFacade> scanResultList = new ArrayList<ScanResultFacade>();
        deleteScanResultsInternal(session, proj, scan, currentFilePath, scanResultList);

        return scanResultList;
    }

    /**
     * Expects paths already relative to the base path. For each one, deletes the scan's results
     * and then the ScanResultFile record with that path. A null scan does nothing.
     */
    public static void deleteScanResults(Session session, Project proj, Scan scan, List<String> filesToDelete) {
        if (scan == null) {
            return;
        }

        // delete scan results associated with the coming file and file object
        for (String fileName : filesToDelete) {
            deleteScanResultsInternal(session, proj, scan, fileName, null);
            deleteScanResultsFile(session, scan, fileName);
        }
    }

    /**
     * Deletes the scan's first file record whose path equals fileName, drops it from the scan's
     * set, and updates the scan. The break right after remove is needed: continuing the for-each
     * over a set just modified would throw ConcurrentModificationException. Errors are logged, not
     * thrown.
     */
    public static void deleteScanResultsFile(Session session, Scan scan, String fileName) {
        try {
            for (ScanResultFile resultFile : scan.getScanResultFileSet()) {
                if (resultFile.getPath().equals(fileName)) {
                    session.delete(resultFile);
                    scan.getScanResultFileSet().remove(resultFile);
                    session.update(scan);
                    break;
                }
            }
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error("Problem in deleteScanResultsFile", e);
        }
    }

    /**
     * Finds file records whose files no longer exist under the base path. For each scan, every
     * ScanResultFile record is listed, not only the scan's own. For each missing file that still
     * has results in that scan, the file record is deleted with a bulk HQL statement and the File
     * added to the returned list. A file can appear once per scan that had results on it. The
     * result rows themselves are not deleted by this statement, and no transaction is begun here.
     */
    public static List<File> deleteNonExistentScanResults(String projName) {
        List<File> files = new ArrayList<File>();
        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = ProjectDao.getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return files;
            }
            String basePath = proj.getBasePath();
            Set<Scan> scanSet = proj.getScanSet();
            for (Scan scan : scanSet) {
                StringBuilder queryStr = new StringBuilder();
                queryStr.append("from ScanResultFile f");
                Query query = session.createQuery(queryStr.toString());
                List<ScanResultFile> sfileList = query.list();
                int count = 0;
                for (ScanResultFile sfile : sfileList) {
                    File f = new File(basePath + "/" + sfile.getPath());
                    if (!f.exists()) {
                        queryStr = new StringBuilder();
                        // Counts results for this scan and path, so missing files without results
                        // in any scan are left alone.
                        queryStr.append("select count(r.id) from ScanResult r where r.scan.id = :scanId and r.scanResultFile.path = :path");
                        Long lCount = (Long) session.createQuery(queryStr.toString()).setParameter("scanId", scan.getId())
                                .setParameter("path", sfile.getPath()).uniqueResult();
                        count = lCount.intValue();

                        if (count > 0) {
                            queryStr = new StringBuilder();
                            // The numeric id is written into the HQL text directly. The returned
                            // row count is stored but not used.
                            queryStr.append("delete ScanResultFile r where r.id=");
                            queryStr.append(sfile.getId());
                            query = session.createQuery(queryStr.toString());
                            count = query.executeUpdate();
                            files.add(f);
                        }
                    }
                }
            }
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_143"), e);
        } finally {
            HibernateFactory.closeSession(session);
        }

        return files;
    }

    /**
     * Finds file records with the given relative path, from any scan. When a list is given, it
     * first collects views of this scan's results on each file. It then bulk-deletes those results
     * and clears the file's stored modification date when any were removed. Exceptions are logged
     * with the query text and not rethrown, so callers carry on as if the deletion had happened.
     */
    private static void deleteScanResultsInternal(Session session, Project proj, Scan scan, String fileName,
            List<ScanResultFacade> scanResultList) {
        Query query = null;
        StringBuilder queryStr = null;
        try {
            queryStr = new StringBuilder();
            queryStr.append("from ScanResultFile f where f.path = :path");
            query = session.createQuery(queryStr.toString()).setParameter("path", fileName);
            List<ScanResultFile> sfileList = query.list();
            for (ScanResultFile sfile : sfileList) {
                if (scanResultList != null) {
                    Iterator<ScanResult> scanIter = null;
                    try {
                        // iterate() fetches rows lazily through an open cursor, which is why it is
                        // closed explicitly in the finally block below.
                        scanIter = (Iterator<ScanResult>) session
                                .createQuery(
                                        "from ScanResult r where r.scan.id = :scanId and r.scanResultFile.id = :scanFileId")
                                .setLong("scanId", scan.getId()).setLong("scanFileId", sfile.getId()).iterate();
                        while (scanIter.hasNext()) {
                            ScanResult scanResult = scanIter.next();
                            scanResultList.add(scanResult.getFacade());
                        }
                    } finally {
                        // make sure the handle is closed to prevent leak
                        if (scanIter != null) {
                            Hibernate.close(scanIter);
                        }
                    }
                }
                queryStr = new StringBuilder();
                // Scan and file ids are numeric and are written into the HQL text directly.
                queryStr.append("delete ScanResult r where r.scan.id=");
                queryStr.append(scan.getId());
                queryStr.append(" and r.scanResultFile.id=");
                queryStr.append(sfile.getId());
                query = session.createQuery(queryStr.toString());
                int count = query.executeUpdate();

                // Zero deletions are logged only at debug level and leave the file's date alone.
                if (count == 0) {
                    GyzrLogger.getLogger(ProjectDao.class).debug(CoreMessages.format(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FILERES_148"),
                            fileName));
                } else {
                    // Only files that actually lost results get a null modification date, which
                    // getScanResultFilesModDate then reports for them.
                    sfile.setLastModDate(null);
                    session.update(sfile);
                }
            }

        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages
                    .format(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.QUERY0F_149"),
                            queryStr.toString()), e);
        }
    }

    /**
     * Counts occurrences per non-blank key. Example: values "a", "b", "a" give {a=2, b=1}. Null or
     * blank values are skipped.
     */
    private static void countTypes(Map<String, Integer> typeCounts, String searchParameter) {
        if ((searchParameter == null) || (searchParameter.trim().length() == 0)) {
            return;
        }
        if (typeCounts.containsKey(searchParameter)) {
            Integer integer = typeCounts.get(searchParameter);
            int x = integer.intValue();
            x++;
            typeCounts.put(searchParameter, x);
        } else {
            typeCounts.put(searchParameter, 1);
        }
    }

    /**
     * Methods count upward under their own name. Group names are prefixed with "GRP " (the
     * GRP_PREFIX value) and count downward, so a negative value marks a group header. Example: two
     * results with reason "Date:format" give "GRP Date" = -2 and "format" = 2.
     */
    private static void countUnsafeMethods(Map<String, Integer> typeCounts, String searchParameter, Boolean isMethod) {
        if ((searchParameter == null) || (searchParameter.trim().length() == 0)) {
            return;
        }
        if (!isMethod) {
            searchParameter = "GRP " + searchParameter;
        }
        if (typeCounts.containsKey(searchParameter)) {
            Integer integer = typeCounts.get(searchParameter);
            int x = integer.intValue();
            if (isMethod) {
                x++;
            } else {
                x--;
            }
            typeCounts.put(searchParameter, x);
        } else {
            if (isMethod) {
                typeCounts.put(searchParameter, 1);
            } else {
                typeCounts.put(searchParameter, -1);
            }
        }
    }

    /**
     * Delete a scan by name and project name, including all related scan results.
     */
    public static boolean deleteScan(String projName, String name) {
        // Removes the scan from the project's set, bulk-deletes its results, deletes each of its
        // file records, then deletes the scan, all in one transaction. Results go first, so rows
        // referring to the scan and its files are removed before those are deleted. Returns true
        // only when a matching scan was deleted and the commit raised no exception. A missing
        // project, or a failure, gives false.
        if (projName == null || projName.trim().length() == 0) {
            return false;
        }
        boolean wasSuccessful = false;
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = ProjectDao.getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return wasSuccessful;
            }
            tx = HibernateFactory.beginTransaction(session);
            // delete results and scans
            {
                Scan scan = getScanByName(proj, name);
                if (scan != null) {
                    Set scanset = proj.getScanSet();
                    scanset.remove(scan);
                    // delete results
                    session.createQuery("delete ScanResult r where r.scan.id = :scanId").setLong("scanId", scan.getId()).executeUpdate();

                    for (ScanResultFile resultFile : scan.getScanResultFileSet()) {
                        session.delete(resultFile);
                    }

                    session.delete(scan);
                    wasSuccessful = true;

                }
            }
            HibernateFactory.commitTransaction(tx);
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_150") + name, e);
            HibernateFactory.rollbackTransaction(tx);
            wasSuccessful = false;
        } finally {
            HibernateFactory.closeSession(session);
        }
        return wasSuccessful;
    }

    /**
     * Delete the given scan of the project, including all related scan results.
     */
    public static boolean deleteScan(Session session, Project project, Scan scan) {
        // Session-taking form of the scan deletion, with the same order of steps and no
        // transaction of its own; the caller owns both session and transaction. A null scan
        // returns false.
        boolean wasSuccessful = false;
        if (scan != null) {
            Set scanset = project.getScanSet();
            scanset.remove(scan);
            // delete results
            session.createQuery("delete ScanResult r where r.scan.id = :scanId").setLong("scanId", scan.getId()).executeUpdate();
            for (ScanResultFile resultFile : scan.getScanResultFileSet()) {
                session.delete(resultFile);
            }
            session.delete(scan);
            wasSuccessful = true;
        }
        return wasSuccessful;
    }

    /**
     * Removes every stored report with the given name, not just the first. The project was loaded
     * in this session, so Hibernate writes the collection change when the transaction commits,
     * without an explicit update. An unknown name changes nothing.
     */
    public static void deleteStoredReport(String projName, String reportName) {
        if ((projName == null) || (projName.trim().length() == 0)) {
            return;
        }
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = ProjectDao.getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }
            // find the proper report to remove
            tx = HibernateFactory.beginTransaction(session);
            Set storedReports = proj.getReportSet();
            for (Iterator iter = storedReports.iterator(); iter.hasNext(); ) {
                Report report = (Report) iter.next();
                if (report.getReportName().equals(reportName)) {
                    iter.remove();
                }
            }
            // commit
            HibernateFactory.commitTransaction(tx);
        } catch (Exception e) {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_151"), e);
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Writes the scan to a UTF-8 CSV file in the layout importScanData reads. The first record
     * holds the ruleset name and programming language. Each result then gives one record: status,
     * path, file line count, type, detail, line text, line, start, end, display value, reason,
     * priority, offset, prediction. Errors are logged and the writer is closed, so a partial file
     * can remain.
     */
    @SuppressWarnings("unchecked")
    public static void exportScanData(String projName, String scanName, File file) {
        if ((projName == null) || (projName.trim().length() == 0)) {
            return;
        }
        Session session = null;
        CsvWriter csvWriter = null;
        Iterator<ScanResult> scanIter = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = ProjectDao.getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }
            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName);
                return;
            }
            csvWriter = new CsvWriter(file.getAbsolutePath(), ',', Charset.forName("UTF-8"));
            // write the following in first row: ruleset name, ruleset programming
            // language
            csvWriter.write(scan.getRuleSet().getName());
            // The language is the first element of GIUtilities.getProgrammingLanguage for the
            // ruleset id. importScanData compares the same column with its pl argument.
            String pl = GIUtilities.getProgrammingLanguage(scan.getRuleSet().getRulesetId()
                    .longValue())[0];
            csvWriter.write(pl);
            csvWriter.endRecord();

            String query = "from ScanResult r where r.scan.id = :scanId";
            scanIter = session.createQuery(query).setParameter("scanId", scan.getId()).iterate();
            while (scanIter.hasNext()) {
                ScanResult scanResult = scanIter.next();
                csvWriter.write(scanResult.getStatus());
                csvWriter.write(scanResult.getScanResultFile().getPath());
                // Column 2 is the whole file's line count, which importScanData passes on to
                // setCurrentScanFile.
                csvWriter.write(new Integer(scanResult.getScanResultFile().getLineCount()).toString());
                csvWriter.write(scanResult.getResultType() + "");
                csvWriter.write(scanResult.getDetail());
                csvWriter.write(scanResult.getLineText());
                csvWriter.write(scanResult.getLineNum() + "");
                csvWriter.write(scanResult.getStartpos() + "");
                csvWriter.write(scanResult.getEndpos() + "");
                csvWriter.write(scanResult.getDisplayValue());
                csvWriter.write(scanResult.getFilterReason());
                csvWriter.write(scanResult.getPriority() + "");
                csvWriter.write(scanResult.getOffset() + "");
                csvWriter.write(scanResult.getPrediction());
                csvWriter.endRecord();
            }

        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_152"), e);
        } finally {
            HibernateFactory.closeSession(session);
            if (csvWriter != null) {
                csvWriter.close();
            }
        }
    }

    public static void filterScanResults(Session session, String projName, String scanName, String filter, int resultType) throws Exception {
        if ((projName == null) || (projName.trim().length() == 0)) {
            return;
        }

        Project proj = ProjectDao.getProject(session, projName);
        if (proj == null) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
            return;
        }
        Scan scan = getScanByName(proj, scanName);
        if (scan == null) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName);
            return;
        }
        Transaction tx = null;
        Iterator<ScanResult> scanIter = null;
        try {
            tx = HibernateFactory.beginTransaction(session);
            String query = "from ScanResult r where r.scan.id = :scanId and r.status = 'active'";
            scanIter = session.createQuery(query).setParameter("scanId", scan.getId()).iterate();
            while (scanIter.hasNext()) {
                ScanResult scanResult = scanIter.next();
                // Compiled again for each result, so an invalid expression fails at the first
                // active result, and an empty scan never checks it.
                Pattern pattern = Pattern.compile(filter);
                Matcher match = pattern.matcher(scanResult.getDetail());
                if (match.find()) {
                    scanResult.setStatus(ScanStatusType.FILTERED.toLowerCase());
                }
            }
            HibernateFactory.commitTransaction(tx);
        } catch (Exception e) {
            HibernateFactory.rollbackTransaction(tx);
            throw e;
        } finally {
            // make sure the handle is closed to prevent leak
            if (scanIter != null) {
                Hibernate.close(scanIter);
            }
        }
    }

    /**
     * Check to see if both the GBM and Word file exists for the given scan.
     */
    public static boolean isValidML(String projectPath, String scanName) {
        // Both model files must exist. Their paths are built by GIUtilities from the directory and
        // the scan name.
        String dir = projectPath + "/talmerel";
        File gbmFile = new File(GIUtilities.generateGBMFilePath(dir, scanName));
        File wordFile = new File(GIUtilities.generateWordFilePath(dir, scanName));
        if (gbmFile.exists() && wordFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Gets the basepath for the given project.
     */
    public static String getBasePath(String projName) {
        // A null or blank project name gives the normalized user home directory. An unknown
        // project or a failure gives null.
        if ((projName == null) || (projName.trim().length() == 0)) {
            return GIUtilities.normalizePath(System.getProperty("user.home"));
        }
        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = ProjectDao.getProject(session, projName);
            if (proj == null) {
                return null;
            }
            return proj.getBasePath();

        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_153") + projName, e);
            return null;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Checks whether given scan has any scan results.
     */
    public static boolean hasScanResults(String projName, String scanName) {
        // True when the scan has at least one active or filtered result. An unknown scan or a
        // failure gives false. A scan name of "No Scans", or a blank one, is not logged as
        // missing.
        int count = 0;
        if ((projName == null) || (projName.trim().length() == 0)) {
            return false;
        }
        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = ProjectDao.getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return false;
            }
            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                if ((scanName != null) && !"No Scans".equals(scanName) && (scanName.trim().length() > 0)) {
                    GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName);
                }
                return false;
            }
            String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId and (r.status = '" + ScanStatusType.ACTIVE.toLowerCase()
                    + "' or r.status = '" + ScanStatusType.FILTERED.toLowerCase()
                    + "')";
            Long lCount = (Long) session.createQuery(query).setParameter("scanId", scan.getId()).uniqueResult();
            count = lCount.intValue();
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_162"), e);
        } finally {
            HibernateFactory.closeSession(session);
        }
        return (count != 0);
    }

    /**
     * Counts active results of the type whose prediction is not "F", "ML False" or "DFP". Under
     * SQL rules, != also leaves out rows whose prediction is null. Uses the caller's session. A
     * null scan gives 0.
     */
    public static int getPredictedCountForReportType(Session session, Project proj, Scan scan, ScanResultType reportType) {
        int count = 0;
        if (scan == null) {
            return count;
        }

        String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId"
                + " and r.prediction != 'F'"
                + " and r.prediction !='ML False'"
                + " and r.prediction != 'DFP'"
                + " and r.resultType = :reportType"
                + " and r.status = 'active'";
        Long lCount = (Long) session.createQuery(query).setParameter("scanId", scan.getId()).setParameter("reportType", reportType.getValue())
                .uniqueResult();
        count = lCount.intValue();
        return count;
    }

    /**
     * Counts active results of the type labelled by updateScanResultsWithML, with any of its three
     * "ML ..." values.
     */
    public static int getAllMLCountForReportType(Session session, Project proj, Scan scan, ScanResultType reportType) {
        int count = 0;
        if (scan == null) {
            return count;
        }

        String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId" + " and r.resultType = :reportType"
                + " and r.status = 'active'"
                + " and (r.prediction = 'ML True'" + " or r.prediction = 'ML False'"
                + " or r.prediction = 'ML NULL'" + ")";
        Long lCount = (Long) session.createQuery(query).setParameter("scanId", scan.getId()).setParameter("reportType", reportType.getValue())
                .uniqueResult();
        count = lCount.intValue();
        return count;
    }

    /**
     * Counts results of a type whose status is one of the given ones. "active" becomes a bracketed
     * clause with the priority and prediction fragments from ScanFilter. Other statuses are bound
     * as parameters status0, status1 and so on, by list position. Example: ["active", "ignore"]
     * gives "(r.status = 'active' ...) or r.status = :status1". An empty list returns 0 without
     * querying.
     */
    public static int getCountForReportType(Session session, Project proj, Scan scan, ScanResultType reportType, List<String> status,
            Boolean[] priorities, Boolean[] predictions) {
        int count = 0;
        if (scan == null) {
            return count;
        }

        int size = status.size();
        if (size < 1) {
            return count;
        }
        StringBuffer sbuf = new StringBuffer();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sbuf.append(" or ");
            }
            if (status.get(i).equals("active")) {
                // append status
                sbuf.append("(r.status = 'active'");

                // append priorities
                String priorityStr = ScanFilter.getScanStatusPriorityQuery(priorities);
                if (priorityStr != null) {
                    sbuf.append(" and (" + priorityStr + ")");
                }
                // append predictions
                String predictionStr = ScanFilter.getScanStatusPredictionQuery(predictions);
                if (predictionStr != null) {
                    // The prediction fragment is appended with no connector of its own, so
                    // ScanFilter must start it with " and " or similar.
                    sbuf.append(predictionStr);
                }
                sbuf.append(")");
            } else {
                sbuf.append("r.status = :status" + i);
            }
        }
        String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId and r.resultType = :reportType and (" + sbuf.toString()
                + ")";

        Query countQuery = session.createQuery(query).setParameter("scanId", scan.getId()).setParameter("reportType", reportType.getValue());
        // bind the status values that were not written inline
        for (int i = 0; i < size; i++) {
            if (!status.get(i).equals("active")) {
                countQuery.setParameter("status" + i, status.get(i));
            }
        }
        Long lCount = (Long) countQuery.uniqueResult();
        count = lCount.intValue();
        return count;
    }

    /**
     * Counts all results of the scan with exactly the given status, of any type. A null scan gives
     * 0.
     */
    public static int getCountForStatusType(Session session, Project proj, Scan scan, String status) {
        int count = 0;
        if (scan == null) {
            return count;
        }

        String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId and r.status = :status";
        Long lCount = (Long) session.createQuery(query).setParameter("scanId", scan.getId()).setParameter("status", status).uniqueResult();
        count = lCount.intValue();
        return count;
    }

    /**
     * Creation date of the project record. Null for a blank name, an unknown project or a failure.
     */
    public static Date getCreatedDate(final String projName) {

        if (projName == null || projName.trim().length() == 0) {
            return null;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return null;
            }
            return proj.getNewEntryDate();
        } catch (Exception e) {
            GyzrLogger
                .getLogger(ProjectDao.class)
                .error(
                    CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_154"),
                    e);
            return null;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Returns the name as stored. The lookup matches names by equality, so this is the argument
     * unless the database compares names in a looser way.
     */
    public static String getProjectName(final String projName) {
        if (projName == null || projName.trim().length() == 0) {
            return null;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return null;
            }
            return proj.getName();
        } catch (Exception e) {
            GyzrLogger
                .getLogger(ProjectDao.class)
                .error(
                    CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_155"),
                    e);
            return null;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Description of the project, or null for a blank name, an unknown project or a failure.
     */
    public static String getProjectDescriptionName(final String projName) {
        if (projName == null || projName.trim().length() == 0) {
            return null;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return null;
            }
            return proj.getDescription();
        } catch (Exception e) {
            GyzrLogger
                .getLogger(ProjectDao.class)
                .error(
                    CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_156"),
                    e);
            return null;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Dashboard name of the project. Failures are logged under the same message key as the
     * description getter.
     */
    public static String getProjectDashboardName(final String projName) {
        if (projName == null || projName.trim().length() == 0) {
            return null;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return null;
            }
            return proj.getDashboardName();
        } catch (Exception e) {
            GyzrLogger
                .getLogger(ProjectDao.class)
                .error(
                    CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_156"),
                    e);
            return null;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }
    
    /**
     * Whether the project is marked as associated. False for a blank name, an unknown project or a
     * failure.
     */
    public static boolean getProjectAssociated(final String projName) {
        if (projName == null || projName.trim().length() == 0) {
            return false;
        }

        Session session = null;

        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return false;
            }
            return proj.getAssociated();
        } catch (Exception e) {
            GyzrLogger
                .getLogger(ProjectDao.class)
                .error(
                    CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_156"),
                    e);
            return false;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * The shared flag. A failure is logged with a fixed English text and falls through to the
     * false below.
     */
    public static boolean getSharedProject(final String projName) {
        if (projName == null || projName.trim().length() == 0) {
            return false;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return false;
            }
            return proj.getShared();
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class)
                .error("Failed in getSharedProject()", e);
        } finally {
            HibernateFactory.closeSession(session);
        }
        return false;
    }

    /**
     * @return the file count
     */
    public static int getFileCount(final String projName, final String scanName) {
        // Number of file records of the scan. 0 for a blank project name, an unknown project or
        // scan, or a failure.
        if (projName == null || projName.trim().length() == 0) {
            return 0;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return 0;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                        + scanName);
                return 0;
            }

            return getFileCount(session, proj, scan);
        } catch (Exception e) {
            GyzrLogger
                .getLogger(ProjectDao.class)
                .error(
                    CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_157"),
                    e);
            return 0;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * @return the file count
     * @throws HibernateException
     */
    public static int getFileCount(final Session session, final Project project, final Scan scan)
                                                                                                 throws HibernateException {
        // Counts the file records in the scan's collection; session and project are not used.
        return scan.getScanResultFileSet().size();
    }

    /**
     * @return a hash containing the filePath and the modification date
     */
    public static Map<String, ScanFileModification> getScanResultFilesModDate(final Session session,
                                                                              Project proj,
                                                                              final Scan scan) {
        // Maps base path + "/" + relative path to a ScanFileModification, which holds a date and
        // whether the file exists on disk now. A null scan gives an empty map. A file whose
        // clearing by deleteScanResultsInternal set a null date passes that null through.
        Map<String, ScanFileModification> fileHash = new HashMap<String, ScanFileModification>();

        if (scan == null) {
            return fileHash;
        }

        Iterator resultIter = scan.getScanResultFileSet().iterator();
        while (resultIter.hasNext()) {
            ScanResultFile result = (ScanResultFile) resultIter.next();
            String fileName = proj.getBasePath() + "/" + result.getPath();
            // files with errors get the epoch as their modification date
            if (result.getHasErrors()) {
                fileHash.put(fileName, new ScanFileModification(new Date(0), new File(fileName)
                    .exists()));
            } else {
                fileHash.put(fileName, new ScanFileModification(result.getLastModDate(), new File(
                    fileName).exists()));
            }
        }

        return fileHash;
    }

    /**
     * @return the line count
     * @throws HibernateException
     */
    public static int getLineCountForAllFiles(final Session session, Project proj, final Scan scan)
                                                                                                   throws HibernateException {
        // Sums the stored line counts of every file in the scan, without reading the files.
        int count = 0;
        Iterator iter = scan.getScanResultFileSet().iterator();
        while (iter.hasNext()) {
            ScanResultFile srf = (ScanResultFile) iter.next();
            count += srf.getLineCount();
        }
        return count;
    }

    /**
     * @return the line count
     */
    public static int getLineCountForAllFiles(final String projName, final String scanName) {
        // Session-opening form of the line count. 0 when the project or scan is missing, or on
        // failure.
        if (projName == null || projName.trim().length() == 0) {
            return 0;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return 0;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                        + scanName);
                return 0;
            }

            return getLineCountForAllFiles(session, proj, scan);
        } catch (Exception e) {
            GyzrLogger
                .getLogger(ProjectDao.class)
                .error(
                    CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_158"),
                    e);
            return 0;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Returns a partial scan report based on the sort order, the scan filter, the starting index,
     * and the number of results needed.
     * 
     * @param projName  The project name.
     * @param scanName  The scan name.
     * @param from          The index to start at.
     * @param resultCount   The number of results needed.
     * @param sortingOrder  Specifies what to sort the results by.
     * @param filter        Specifies which files to include.
     * @param resultType    Specifies the type of file we want results for (source or properties)
     * @return A partial scan report.
     */
    public static ArrayList<ScanResultRow> getReport(final String projName, final String scanName,
                                                     final int from, final int resultCount,
                                                     ScanResultSortOrder sortingOrder,
                                                     ScanFilter filter, int resultType) {
        // Paged read: setFirstResult(from) and setMaxResults(resultCount) select one window of the
        // sorted results. Example: from 50 and resultCount 25 give the 51st to 75th rows. An empty
        // status fragment from the filter, meaning no status selected, returns an empty list
        // without querying. Failures are logged and also give an empty list.
        ArrayList<ScanResultRow> data = new ArrayList<ScanResultRow>();

        if (projName == null || projName.trim().length() == 0) {
            return data;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return data;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                if (scanName != null && !"No Scans".equals(scanName) && scanName.trim().length() > 0) {
                    GyzrLogger.getLogger(ProjectDao.class).error(
                        CoreMessages.getString(
                            "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                            + scanName);
                }
                return data;
            }

            String scanStatus = ScanFilter.getScanStatusQuery(filter);
            if (scanStatus == null || scanStatus.length() == 0) {
                return data;
            }

            // The status fragment is appended right after the result-type condition, so ScanFilter
            // must begin it with its own connector. The order by clause comes from sortingOrder.
            String queryStr =
                "from ScanResult r where " + "r.scan.id = :scanId and "
                    + "r.resultType = :resultType " + scanStatus
                    + sortingOrder.toOrderByClause();
            Query query =
                session.createQuery(queryStr).setParameter("scanId", scan.getId())
                    .setParameter("resultType", resultType).setFirstResult(from)
                    .setMaxResults(resultCount);

            GyzrLogger
                .getLogger(ProjectDao.class)
                .debug(
                    CoreMessages
                        .format(
                            CoreMessages
                                .getString("com.talmerel.database.hibernate.util.ProjectDao.SCANRES_159"),
                            scan.getName(), from, resultCount, query.getQueryString()));

            // The iterator is consumed completely by getScanReportTableData before the finally
            // block closes the session.
            Iterator<ScanResult> results = query.iterate();

            data = getScanReportTableData(results, proj.getBasePath());
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(
                CoreMessages
                    .getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_160"), e);
            // return empty set of results
            data = new ArrayList<ScanResultRow>();
        } finally {
            HibernateFactory.closeSession(session);
        }

        return data;
    }

    /**
     * Returns a partial scan report.
     * 
     * @return A partial scan report.
     */
    public static ArrayList<ScanResultRow> getRows(final String projName, final String scanName,
                                                   final int resultCount) {
        // Up to resultCount results whose status is neither dfp nor filtered, in no set order, for
        // any result type.
        ArrayList<ScanResultRow> data = new ArrayList<ScanResultRow>();

        if (projName == null || projName.trim().length() == 0) {
            return data;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                	CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return data;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                if (scanName != null && !"No Scans".equals(scanName) && scanName.trim().length() > 0) {
                    GyzrLogger.getLogger(ProjectDao.class).error(
                    	CoreMessages
                            .getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                            + scanName);
                }
                return data;
            }

            // Status values are compared in lowercase, the form the rest of this class stores.
            String queryStr =
                "from ScanResult r where " + "r.scan.id = :scanId and "
                    + "r.status!='dfp' and r.status!='filtered'";
            Query query =
                session.createQuery(queryStr).setParameter("scanId", scan.getId()).
                    setMaxResults(resultCount);

            Iterator<ScanResult> results = query.iterate();
            data = getScanReportTableData(results, proj.getBasePath());
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(
                CoreMessages
                    .getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_160"), e);
            // return empty set of results
            data = new ArrayList<ScanResultRow>();
        } finally {
            HibernateFactory.closeSession(session);
        }

        return data;
    }

    /**
     * Returns a list of all active and filtered (status=active,filtered) rows
     * 
     * @return A partial scan report.
     */
    public static ArrayList<ScanResultRow> getAllActiveAndFilteredRows(final String projName,
                                                                       final String scanName,
                                                                       final int resultCount) {
        // Up to resultCount results with status active or filtered, as used by
        // updateScanResultsWithPredictionReport.
        ArrayList<ScanResultRow> data = new ArrayList<ScanResultRow>();

        if (projName == null || projName.trim().length() == 0) {
            return data;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                	CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return data;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                if (scanName != null && !"No Scans".equals(scanName) && scanName.trim().length() > 0) {
                    GyzrLogger.getLogger(ProjectDao.class).error(
                    	CoreMessages
                            .getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                            + scanName);
                }
                return data;
            }

            String queryStr =
                "from ScanResult r where " + "r.scan.id = :scanId and "
                    + "(r.status='active' or r.status='filtered')";
            Query query =
                session.createQuery(queryStr).setParameter("scanId", scan.getId()).
                    setMaxResults(resultCount);

            Iterator<ScanResult> results = query.iterate();
            data = getScanReportTableData(results, proj.getBasePath());
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(
                CoreMessages
                    .getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_160"), e);
            // return empty set of results
            data = new ArrayList<ScanResultRow>();
        } finally {
            HibernateFactory.closeSession(session);
        }

        return data;
    }

    /**
     * Returns a list of active rows whose prediction is not T, F, DFP or P.
     * 
     * @return A partial scan report.
     */
    public static ArrayList<ScanResultRow> getActiveRowsThatNeedPredicting(final String projName,
                                                                           final String scanName,
                                                                           final int resultCount) {
        // The != conditions also exclude results whose prediction is null. "-" and the "ML ..."
        // labels are still selected.
        ArrayList<ScanResultRow> data = new ArrayList<ScanResultRow>();

        if (projName == null || projName.trim().length() == 0) {
            return data;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                	CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return data;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                if (scanName != null && !"No Scans".equals(scanName) && scanName.trim().length() > 0) {
                    GyzrLogger.getLogger(ProjectDao.class).error(
                    	CoreMessages
                            .getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                            + scanName);
                }
                return data;
            }

            String queryStr =
                "from ScanResult r where " + "r.scan.id = :scanId and "
                    + "r.status='active' and " + "r.prediction!='T' and "
                    + "r.prediction!='F' and " + "r.prediction!='DFP' and "
                    + "r.prediction!='P'";
            Query query =
                session.createQuery(queryStr).setParameter("scanId", scan.getId()).
                    setMaxResults(resultCount);

            Iterator<ScanResult> results = query.iterate();
            data = getScanReportTableData(results, proj.getBasePath());
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(
                CoreMessages
                    .getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_160"), e);
            // return empty set of results
            data = new ArrayList<ScanResultRow>();
        } finally {
            HibernateFactory.closeSession(session);
        }

        return data;
    }

    /**
     * @return a count of all report rows for a given scan
     */
    public static int getReportCount(final String projName, final String scanName) {
        // Counts every result of the scan, whatever its status or type.
        if (projName == null || projName.trim().length() == 0) {
            return 0;
        }

        Session session = null;
        int count = 0;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                	CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return count;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                if (scanName != null && !"No Scans".equals(scanName) && scanName.trim().length() > 0) {
                    GyzrLogger.getLogger(ProjectDao.class).error(
                    	CoreMessages
                            .getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                            + scanName);
                }
                return count;
            }
            return getReportCount(session, proj, scan);
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(
            	CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_161"), e);
        } finally {
            HibernateFactory.closeSession(session);
        }

        return count;
    }

    /**
     * @return a count of all report rows for a given scan
     */
    public static int getReportCount(final Session session, final Project proj, final Scan scan) {
        // The scan must not be null; no check is made here.
        Long lCount =
            (Long) session
                .createQuery("select count(r.id) from ScanResult r where r.scan.id = :scanId")
                .setLong("scanId", scan.getId()).uniqueResult();
        return lCount.intValue();
    }


    /**
     * @return the number of results that match the given scan filter, result
     *         type and status
     */
    public static int getReportCount(final String projName, final String scanName,
                                     final ScanFilter filter, final int resultType) {
        // Counts results of a type that pass the filter's status fragment. An empty fragment gives
        // 0 without querying.
        if (projName == null || projName.trim().length() == 0) {
            return 0;
        }

        Session session = null;
        int count = 0;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                	CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return count;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                if (scanName != null && !"No Scans".equals(scanName) && scanName.trim().length() > 0) {
                    GyzrLogger.getLogger(ProjectDao.class).error(
                    	CoreMessages
                            .getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                            + scanName);
                }
                return count;
            }

            String scanStatus = ScanFilter.getScanStatusQuery(filter);
            if (scanStatus == null || scanStatus.length() == 0) {
                return count;
            }

            String query =
                "select count(r.id) from ScanResult r where " + "r.scan.id = :scanId and "
                    + "r.resultType = :resultType " + scanStatus;
            Long lCount =
                (Long) session.createQuery(query).setParameter("scanId", scan.getId())
                    .setParameter("resultType", resultType).uniqueResult();
            count = lCount.intValue();
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(
                CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_161"), e);
        } finally {
            HibernateFactory.closeSession(session);
        }

        return count;
    }

    /**
     * @return the number of results with the given prediction that match the
     *         given scan filter, result type and status
     */
    public static int getPredictCount(final String projName, final String scanName,
                                      final ScanFilter filter, final int resultType,
                                      final String prediction) {
        // Same count as the filtered getReportCount, limited to results whose prediction equals
        // the given value exactly.
        if (projName == null || projName.trim().length() == 0) {
            return 0;
        }

        Session session = null;
        int count = 0;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                	CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return count;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                if (scanName != null && !"No Scans".equals(scanName) && scanName.trim().length() > 0) {
                    GyzrLogger.getLogger(ProjectDao.class).error(
                    	CoreMessages
                            .getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                            + scanName);
                }
                return count;
            }

            String scanStatus = ScanFilter.getScanStatusQuery(filter);
            if (scanStatus == null || scanStatus.length() == 0) {
                return count;
            }

            String query =
                "select count(r.id) from ScanResult r where " + "r.scan.id = :scanId and "
                    + "r.prediction = :prediction and "
                    + "r.resultType = :resultType " + scanStatus;
            Long lCount =
                (Long) session.createQuery(query).setParameter("scanId", scan.getId())
                    .setParameter("prediction", prediction)
                    .setParameter("resultType", resultType).uniqueResult();
            count = lCount.intValue();
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(
            	CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_161"), e);
        } finally {
            HibernateFactory.closeSession(session);
        }

        return count;

    }

	
	/**
	 * Returns the number of active scan results of the given type that match the filter.
	 */
	public static int getActiveCount(String projName, String scanName, ScanFilter filter, int resultType) {
		// Adds status = 'active' on top of the filter's fragment, so both must hold. A filter
		// selecting only filtered results therefore counts 0.
		if (projName == null || projName.trim().length() == 0) {
			return 0;
		}

		Session session = null;
		int count = 0;

		try
		{
			session = HibernateFactory.getSession(projName);

			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return count;
			}

			Scan scan = getScanByName(proj, scanName);
			if (scan == null) {
				if (scanName != null && !"No Scans".equals(scanName) && (scanName.trim()).length() > 0) {
					GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName); //$NON-NLS-1$
				}
				return count;
			}

			String scanStatus = ScanFilter.getScanStatusQuery(filter);

			if (scanStatus == null || scanStatus.length() == 0) {
				return count;
			}

			String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId and r.status = 'active' and r.resultType = :resultType " + scanStatus;

			Long lCount = (Long)session.createQuery(query).setParameter("scanId", scan.getId())
					.setParameter("resultType", resultType)
					.uniqueResult();
			count = lCount.intValue();
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_161"), e); //$NON-NLS-1$
			return count;
		} finally {
			HibernateFactory.closeSession(session);
		}

		return count;
	}
	
	/**
	 * Active counts by type: index 0 embedded strings, 1 unsafe methods, 2 general patterns, 3
	 * image references. One HQL string is reused with a different type bound each time. Missing
	 * data or a failure returns the counts gathered so far.
	 */
	public static int[] getReportCounts(String projName, String scanName) {
		
		int[] counts = {0,0,0,0};
		
		if (projName == null || projName.trim().length() == 0) {
			return counts;
		}

		Session session = null;

		try
		{
			session = HibernateFactory.getSession(projName);
			
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return counts;
			}

			Scan scan = getScanByName(proj, scanName);
			if (scan == null) {
				if (scanName != null && !"No Scans".equals(scanName) && (scanName.trim()).length() > 0) {
					GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName); //$NON-NLS-1$
				}
				return counts;
			}

			String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId and r.resultType = :resultType and r.status = '"+ScanStatusType.ACTIVE.toLowerCase()+"'";
			
			Long lCount = (Long)session.createQuery(query).setParameter("scanId", scan.getId())
					.setParameter("resultType", ScanResultType.EMBEDDED_STRINGS.getValue())
					.uniqueResult();
			counts[0] = lCount.intValue();
			
			lCount = (Long)session.createQuery(query).setParameter("scanId", scan.getId())
					.setParameter("resultType", ScanResultType.UNSAFE_METHODS.getValue())
					.uniqueResult();
			counts[1] = lCount.intValue();
		
			lCount = (Long)session.createQuery(query).setParameter("scanId", scan.getId())
					.setParameter("resultType", ScanResultType.GENERAL_PATTERNS.getValue())
					.uniqueResult();
			counts[2] = lCount.intValue();
			
			lCount = (Long)session.createQuery(query).setParameter("scanId", scan.getId())
					.setParameter("resultType", ScanResultType.IMAGE_REFERENCES.getValue())
					.uniqueResult();
			counts[3] = lCount.intValue();
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_162"), e); //$NON-NLS-1$
			return counts;
		} finally {
			HibernateFactory.closeSession(session);
		}

		return counts;
	}
	
	/**
	 * Counts active-style results of a type per display value, leaving out predictions "F", "ML
	 * False" and "DFP". When maxResults is not -1 and the total reaches it, a single entry under a
	 * localized key with the value maxResults is returned instead. Example: maxResults 500 and 800
	 * results give just that one entry. -1 turns the limit off.
	 */
	public static Map<String, Integer> getReportTypeCounts(Session session, Project proj, Scan scan, ScanResultType reportType, String status, int maxResults) {
		Map<String, Integer> typeCounts = new HashMap<String, Integer>();
		Iterator<ScanResult> scanIter = null;
		try {

			String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId and r.prediction !='F' and r.prediction !='ML False' and r.prediction != 'DFP' and r.resultType = :reportType and r.status = :status";
			Long lCount = (Long)session.createQuery(query).setParameter("scanId", scan.getId()).setParameter("reportType", reportType.getValue()).setParameter("status", status).uniqueResult();
			int count = lCount.intValue();
			
			if(maxResults != -1 && count >= maxResults){
				typeCounts.put(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.EXCEEDE_163"), maxResults);
			}
			else{
				query = "from ScanResult r where r.scan.id = :scanId and r.prediction !='F' and r.prediction !='ML False' and r.prediction != 'DFP' and r.resultType = :reportType and r.status = :status order by r.displayValue";
				scanIter = session.createQuery(query).setParameter("scanId", scan.getId()).setParameter("reportType", reportType.getValue()).setParameter("status", status).iterate();
				while (scanIter.hasNext()) {
					ScanResult result = scanIter.next();
					// Each display value becomes a key, and blank values are skipped by
					// countTypes.
					countTypes(typeCounts, result.getDisplayValue());
				}
			}		

		} finally {
			if (scanIter != null) {
				Hibernate.close(scanIter);
			}
		}

		return typeCounts;
	}
	
	/**
	 * One count per priority, in the order C, 1, 2, 3, 4, 5. The LinkedHashMap keeps that order.
	 * Keys are the integer priority values as strings.
	 */
	public static Map<String, Integer> getEmbeddedStringCounts(Session session, Project proj, Scan scan, String status) {
		Map<String, Integer> typeCounts = new LinkedHashMap<String, Integer>();
		
		int[] priorities = {
			ScanPriorityType.PRIORITY_C.valueOf(), 
			ScanPriorityType.PRIORITY_1.valueOf(), 
			ScanPriorityType.PRIORITY_2.valueOf(), 
			ScanPriorityType.PRIORITY_3.valueOf(), 
			ScanPriorityType.PRIORITY_4.valueOf(), 
			ScanPriorityType.PRIORITY_5.valueOf()
		};
		
		for (int i : priorities) {
			// The priority integer is written into the query text; the other values are bound as
			// parameters.
			String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId and r.prediction !='F' and r.prediction !='ML False' and r.prediction !='DFP' and r.resultType = :reportType and r.status = :status and r.priority = "+ i;
			Long lCount = (Long)session.createQuery(query).setParameter("scanId", scan.getId()).setParameter("reportType", ScanResultType.EMBEDDED_STRINGS.getValue()).setParameter("status", status).uniqueResult();
			int count = lCount.intValue();
			typeCounts.put(""+ i, count);
		}

		return typeCounts;
	}


	/**
	 * Like getReportTypeCounts, but grouped by method. Results are sorted by reason, then display
	 * value. Each reason is split at its first ":" into a group and a method. With no colon, the
	 * whole reason is the group and the display value the method. Groups get a negative count
	 * under a "GRP " key, and the LinkedHashMap keeps each group ahead of its methods as first
	 * met.
	 */
	public static Map<String, Integer> getUnsafeMethodCounts(Session session, Project proj, Scan scan, String status, int maxResults) {
		Map<String, Integer> typeCounts = new LinkedHashMap<String, Integer>();

		Iterator<ScanResult> scanIter = null;
		try {
			String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId and r.resultType = :reportType and r.prediction !='F' and r.prediction !='ML False' and r.prediction != 'DFP' and r.status = :status";
			Long lCount = (Long)session.createQuery(query).setParameter("scanId", scan.getId()).setParameter("reportType", ScanResultType.UNSAFE_METHODS.getValue()).setParameter("status", status).uniqueResult();
			int count = lCount.intValue();

			if(maxResults != -1 && count >= maxResults){
				typeCounts.put(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.EXCEEDE_163"), maxResults);
			}
			else{

				query = "from ScanResult r where r.scan.id = :scanId and r.resultType = :reportType and r.prediction !='F' and r.prediction !='ML False' and r.prediction != 'DFP' and r.status = :status order by r.filterReason asc,r.displayValue";
				scanIter = session.createQuery(query).setParameter("scanId", scan.getId()).setParameter("reportType", ScanResultType.UNSAFE_METHODS.getValue()).setParameter("status", status).iterate();

				while (scanIter.hasNext()) {
					ScanResult result = scanIter.next();

					String reason = result.getFilterReason();

					int splitIndex = reason.indexOf(":");
					if(splitIndex == -1){
						countUnsafeMethods(typeCounts,result.getFilterReason(),false);
						countUnsafeMethods(typeCounts,result.getDisplayValue(),true);
					}
					else{
						// Example: reason "java.util.Date:toString" adds -1 to "GRP
						// java.util.Date" and +1 to "toString".
						countUnsafeMethods(typeCounts,reason.substring(0,splitIndex),false);
						countUnsafeMethods(typeCounts,reason.substring(splitIndex+1,reason.length()),true);
					}
				}
			}
		} finally {
			if (scanIter != null) {
				Hibernate.close(scanIter);
			}
		}

		return typeCounts;
	}
	
	/**
	 * Names of up to 25 characters come back unchanged and are not recorded. Longer names are cut
	 * to 25 and given a per-prefix counter kept in the tracker. Example: two 30-character names
	 * sharing their first 25 characters become prefix + "1" and prefix + "2". The result can
	 * therefore be longer than 25 characters.
	 */
	public static String getSheetName(Map<String, Integer> tracker, String scanName) 
	{
		String sheetName = scanName;
		if (sheetName.length() > 25) 
		{
			sheetName = sheetName.substring(0, 25);
			if (tracker.containsKey(sheetName)){
				Integer integer = tracker.get(sheetName);
				int x = integer;
				x++;
				tracker.put(sheetName, x);
				sheetName += Integer.toString(x);
			} else {
				tracker.put(sheetName, 1);
				sheetName += "1"; //$NON-NLS-1$
			}
		}
		return sheetName;
	}
	
	/**
	 * Cuts names over 25 characters to 25, with no suffix, so two long names can end up equal.
	 */
	public static String getSheetName(String scanName){
		String sheetName = scanName;
		if (sheetName.length() > 25) 
		{
			sheetName = sheetName.substring(0, 25);
		}
		return sheetName;
	}

	/**
	 *  Returns a list of database ids for scanResults that occur in the given file
	 * 
	 * @param projName
	 * @param scanName
	 * @param currentFile
	 * @param type
	 * @return
	 */
	public static long[] getScanResultsForFile(String projName, String scanName, File currentFile, ScanResultType type) {
		// Returns ids of the scan's results of the given type in one file. All results of that
		// type are loaded and filtered by relative path in Java. A failure is logged, and the ids
		// collected before it are still returned.
		if (projName == null || projName.trim().length() == 0) {
			return new long[0];
		}
		ArrayList<Long> data = new ArrayList<Long>();
		Session session = null;
		Iterator<ScanResult> scanIter = null;

		try
		{
			session = HibernateFactory.getSession(projName);

			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return new long[0];
			}

			Scan scan = getScanByName(proj, scanName);
			if (scan == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName); //$NON-NLS-1$
				return new long[0];
			}
			String basePath = proj.getBasePath();
			String currentFilePath = GIUtilities.normalizePath(currentFile.getAbsolutePath()).replace(basePath + "/", "");

			String query = "from ScanResult r where r.scan.id = :scanId and r.resultType = :resultType";

			scanIter = session.createQuery(query).setParameter("scanId", scan.getId()).setInteger("resultType", type.getValue()).iterate();
			while (scanIter.hasNext()) {
				ScanResult scanResult = scanIter.next();
				if (scanResult.getScanResultFile().getPath().equals(currentFilePath)){
					data.add(scanResult.getId());
				}
			}

		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_164"), e); //$NON-NLS-1$
		} finally {
			HibernateFactory.closeSession(session);
		}
		// Copies the collected Long ids into a primitive array in query order.
		long[] retArr = new long[data.size()];
		int i = 0;
		for (Long l : data) {
			retArr[i++] = l;
		}	
		return retArr;
	}


	/**
	 * Returns a list of scanResultRows for scanResults that occur in the given file
	 * @param projName
	 * @param scanName
	 * @param currentFile path of the file; it is normalized and made relative to the project base path
	 * @param type
	 * @return
	 */
	public static List<ScanResultRow> getScanResultsForFile(String projName, String scanName, String currentFile, ScanResultType type) {
		// First checks that some file record, of any scan, has this relative path, and returns an
		// empty list if none does. The results of this scan and type are then selected by path in
		// HQL. Failures return what was collected.
		ArrayList<ScanResultRow> data = new ArrayList<ScanResultRow>();
		if (projName == null || projName.trim().length() == 0) {
			return data;
		}
		Session session = null;
		Iterator<ScanResult> scanIter = null;

		try
		{
			session = HibernateFactory.getSession(projName);

			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return data;
			}

			Scan scan = getScanByName(proj, scanName);
			if (scan == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName); //$NON-NLS-1$
				return data;
			}
			String basePath = proj.getBasePath();
			String currentFilePath = GIUtilities.normalizePath(currentFile).replace(basePath + "/", "");

			StringBuilder queryStr = new StringBuilder();
			queryStr.append("from ScanResultFile f where f.path = :path");
			
			Query query = session.createQuery(queryStr.toString()).setParameter("path", currentFilePath);
			List<ScanResultFile> sfileList = query.list();
			if (sfileList == null || sfileList.size() == 0) {
				return data;
			}
			// Path, scan and type are all bound as parameters; no text is concatenated into the
			// query.
			scanIter = session.createQuery("from ScanResult r where r.scan.id = :scanId " + 
												" and r.resultType = :resultType and r.scanResultFile.path = :path").
								setParameter("scanId", scan.getId()).
								setInteger("resultType", type.getValue()).
								setParameter("path", currentFilePath).iterate();
			
			while (scanIter.hasNext()) {
				ScanResult scanResult = scanIter.next();
				data.add(new ScanResultRow(scanResult, basePath));
			}

		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_164"), e); //$NON-NLS-1$
		} finally {
			HibernateFactory.closeSession(session);
		}
		return data;
	}

	/*
	 * For multiline scan results load up all lines within the start and end lines of the current line and find the one with end line = current line
	 */
	public static List<ScanResultRow> getScanResultLineOrder(String projName, String scanName, ScanResultRow row, ScanResultType type, String content) {
		if (projName == null || projName.trim().length() == 0) {
			return null;
		}
		Session session = null;
		Iterator<ScanResult> scanIter = null;

		try
		{
			session = HibernateFactory.getSession(projName);

			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return null;
			}
			String basePath = proj.getBasePath();
			Scan scan = getScanByName(proj, scanName);
			if (scan == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName); //$NON-NLS-1$
				return null;
			}
			ArrayList<ScanResultRow> data = new ArrayList<ScanResultRow>();
			String currentFilePath = row.getScanResultFile().replace(basePath + "/", "");

			scanIter = session.createQuery("from ScanResult r where r.scan.id = :scanId and r.scanResultFile.path = :path and r.lineNum <= :lineNum and r.resultType = :resultType order by r.startpos").setLong("scanId", scan.getId()).setParameter("path", currentFilePath).setInteger("lineNum", row.getLineNum()).setInteger("resultType", type.getValue()).iterate();

			while (scanIter.hasNext()) {

				ScanResult r = scanIter.next();
				String detail = r.getDetail();
				if (r.getTruncated()) {
					// The separator list is rebuilt for every truncated result, from the same
					// content.
					LineSeparatorInfo[] lineList = LineSeparatorRecognizer.buildLineSeparatorList(content);
					int linestart = LineSeparatorRecognizer.getStartOfLineFromLine(lineList, r.getLineNum());
					// startpos and endpos are offsets within the start line, so they are added to
					// that line's start offset in content.
					detail = content.substring(linestart + r.getStartpos(), linestart + r.getEndpos());
				}
				// get last line
				int lastLine = r.getLineNum() + LineSeparatorRecognizer.buildLineSeparatorList(detail).length - 1;
				if (lastLine == row.getLineNum()) {
					data.add(new ScanResultRow(r, basePath));
				}
			}
			return data;

		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_165"), e); //$NON-NLS-1$
		} finally {
			HibernateFactory.closeSession(session);
		}
		return null;
	}

	/**
	 * Returns the scanResultRow for the given position in the given file
	 * 
	 * @param projName
	 * @param scanName
	 * @param type
	 * @param file
	 * @param content
	 * @param lineNo
	 * @param position
	 * @return
	 */
	public static ScanResultRow getScanResultFromPosition(String projName, String scanName, ScanResultType type, File file, String content, int lineNo, int position) {
		if (projName == null || projName.trim().length() == 0) {
			return null;
		}
		Session session = null;
		Iterator<ScanResult> scanIter = null;

		try
		{
			session = HibernateFactory.getSession(projName);

			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return null;
			}
			String basePath = proj.getBasePath();
			String currentFilePath = GIUtilities.normalizePath(file.getAbsolutePath()).replace(basePath + "/", "");
			Scan scan = getScanByName(proj, scanName);
			if (scan == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName); //$NON-NLS-1$
				return null;
			}


			scanIter = session.createQuery("from ScanResult r where r.scan.id = :scanId and r.scanResultFile.path = :path and r.lineNum <= :lineNum and r.resultType = :resultType order by r.lineNum, r.startpos").setLong("scanId", scan.getId()).setParameter("path", currentFilePath).setInteger("lineNum", lineNo).setInteger("resultType", type.getValue()).iterate();
			while (scanIter.hasNext()) {
				ScanResult r = scanIter.next();
				String detail = r.getDetail();
				if (r.getTruncated()) {
					LineSeparatorInfo[] lineList = LineSeparatorRecognizer.buildLineSeparatorList(content);
					int linestart = LineSeparatorRecognizer.getStartOfLineFromLine(lineList, r.getLineNum());
					detail = content.substring(linestart + r.getStartpos(), linestart + r.getEndpos());
				}
				// get last line
				int lastLine = r.getLineNum() + LineSeparatorRecognizer.buildLineSeparatorList(detail).length - 1;
				if (lineNo == r.getLineNum()) {
					// If it's on the start line then make sure it's within the startpos and end pos of the line since it can be multiple lines
					if (r.getStartpos() <= position && r.getEndpos() >= position) {
						ScanResultRow row = new ScanResultRow(r, basePath);
						row.setDetail(detail);
						return row;
					}
				} else if (lineNo > r.getLineNum() && lineNo <= lastLine) {
					// lineNo is greater than start line so it must be not greater than last line
					ScanResultRow row = new ScanResultRow(r, basePath);
					row.setDetail(detail);
					return row;
				}
			}
			return null;

		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_166"), e); //$NON-NLS-1$
		} finally {
			HibernateFactory.closeSession(session);
		}
		return null;
	}
	/**
	 * Returns the scanResultRow for the given starting offset pos in the given file
	 * 
	 * @param projName
	 * @param scanName
	 * @param fileName
	 * @param offset
	 * @return
	 */
	public static ScanResultRow getScanResultFromOffset(String projName, String scanName,String fileName, int offset) {
		// First result of the scan in the file whose stored offset equals the given one, of any
		// type. Null when there is none, or on failure.
		if (projName == null || projName.trim().length() == 0) {
			return null;
		}
		Session session = null;
		try
		{
			session = HibernateFactory.getSession(projName);

			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return null;
			}
			String basePath = proj.getBasePath();
			String currentFilePath = GIUtilities.normalizePath(fileName).replace(basePath + "/", "");
			Scan scan = getScanByName(proj, scanName);
			if (scan == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName); //$NON-NLS-1$
				return null;
			}

			StringBuilder queryStr = new StringBuilder();
			queryStr.append("from ScanResult r where r.scan.id = :scanId");
			queryStr.append(" and r.scanResultFile.path = :path");
			queryStr.append(" and r.offset = :startPos");
			
			List<ScanResult> results = session.createQuery(queryStr.toString()).setLong("scanId", scan.getId()).setParameter("path", currentFilePath).setInteger("startPos", offset).list();
			if (results == null || results.size() == 0) {
				return null;
			}
			return new ScanResultRow(results.get(0), basePath);
			
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_166"), e); //$NON-NLS-1$
		} finally {
			HibernateFactory.closeSession(session);
		}
		return null;
	}
	
	

    /**
     * Returns the first scan result on the given line of a file.
     *
     * @param projName
     * @param scanName
     * @param fileName
     * @param lineNo
     * @param offset not used
     * @return the first result on the line, or null if there is none
     */
    public static ScanResultRow getScanResultsOnLine(String projName, String scanName, String fileName, int lineNo, int offset)
    {
        // First result on the line, of any type. Without an order by, "first" is whatever order
        // the database returns. The offset parameter is not used.
        if (projName == null || projName.trim().length() == 0)
            return null;

        Session session = null;

        try {
            session = HibernateFactory.getSession(projName);

            Project proj = getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")+projName);
                return null;
            }

            String basePath = proj.getBasePath();
            String currentFilePath = GIUtilities.normalizePath(fileName);
            currentFilePath = currentFilePath.replace(basePath+"/", "");

            Scan scan = getScanByName(proj, scanName);
            if (scan == null)
            {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")+scanName);
                return null;
            }

            List<ScanResult> results = session.createQuery("from ScanResult r where r.scan.id = :scanId and r.scanResultFile.path = :filePath and r.lineNum = :lineNo")
                    .setLong("scanId", scan.getId())
                    .setString("filePath", currentFilePath)
                    .setInteger("lineNo", lineNo)
                    .list();

            if (results == null || results.size() == 0)
                return null;

            return new ScanResultRow(results.get(0), basePath);
        }
        catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_166"),e);
            return null;
        }
        finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Of the results of the type on that line, ordered by start position, the one that starts
     * last.
     */
    public static ScanResultRow getLastScanResultOnLine(String projName, String scanName, ScanResultType type, File file, int lineNo)
    {
        if (projName == null || projName.trim().length() == 0)
            return null;

        Session session = null;

        try {
            session = HibernateFactory.getSession(projName);

            Project proj = getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")+projName);
                return null;
            }

            String basePath = proj.getBasePath();
            String currentFilePath = GIUtilities.normalizePath(file.getAbsolutePath());
            currentFilePath = currentFilePath.replace(basePath+"/", "");

            Scan scan = getScanByName(proj, scanName);
            if (scan == null)
            {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")+scanName);
                return null;
            }

            ScanResult r = null;

            List results = session.createQuery("from ScanResult r where r.scan.id = :scanId and r.scanResultFile.path = :filePath" +
                     " and r.lineNum = :lineNum and r.resultType = :resultType order by r.lineNum, r.startpos")
                    .setLong("scanId", scan.getId())
                    .setString("filePath", currentFilePath)
                    .setInteger("lineNum", lineNo)
                    .setInteger("resultType", type.getValue())
                    .list();

            if (results == null || results.size() == 0)
                return null;

            return new ScanResultRow((ScanResult)results.get(results.size()-1), basePath);
        }
        catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_166"),e);
            return null;
        }
        finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Reads the name from the scan's embedded rule set; project is not used.
     */
    public static String getRuleSetName(Project project, Scan scan)
    {
        return scan.getRuleSet().getName();
    }

    /**
     * Empty string when the project is blank or unknown, the scan is missing, or the lookup fails.
     */
    public static String getRuleSetLanguage(String projName, String scanName)
    {
        String ruleSetLanguage = "";

        if (projName == null || projName.trim().length() == 0)
            return ruleSetLanguage;

        Session session = null;

        try {
            session = HibernateFactory.getSession(projName);

            Project proj = getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")+projName);
                return ruleSetLanguage;
            }

            Scan myScan = getScanByName(proj, scanName);

            if(myScan!=null){
                ruleSetLanguage = myScan.getRuleSet().getLanguage();
            }
        }
        catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_167"),e);
        }
        finally {
            HibernateFactory.closeSession(session);
        }

        return ruleSetLanguage;

    }

    /**
     * Empty string on every kind of failure, the same as the language getter.
     */
    public static String getRuleSetName(String projName, String scanName)
    {
        String ruleSetName = "";

        if (projName == null || projName.trim().length() == 0)
            return ruleSetName;

        Session session = null;

        try {
            session = HibernateFactory.getSession(projName);

            Project proj = getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")+projName);
                return ruleSetName;
            }

            Scan myScan = getScanByName(proj, scanName);

            if(myScan!=null){
                ruleSetName = myScan.getRuleSet().getName();
            }
        }
        catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_167"),e);
        }
        finally {
            HibernateFactory.closeSession(session);
        }

        return ruleSetName;
    }

    /**
     * -1 stands for a blank project name, an unknown project or scan, a null stored id, or a
     * failure.
     */
    public static long getRuleSetId(String projName, String scanName)
    {
        if (projName == null || projName.trim().length() == 0)
            return -1;

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);

            Project proj = getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")+projName);
                return -1;
            }

            Scan myScan = getScanByName(proj, scanName);

            if(myScan==null) return -1;

            // A missing ruleset id is reported as -1.
            Long id = myScan.getRuleSet().getRulesetId();
            return (id == null ? -1 : id.longValue());
        }
        catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_167"),e);
        }
        finally {
            HibernateFactory.closeSession(session);
        }

        return -1;
    }

    /**
     * Test if a project's scan was configured to use Machine Learning
     *
     * @param projName - project name
     * @param scanName - scan name
     * @return boolean which represent if a project's scan was configured to use Machine Learning
     */
    public static boolean scanConfiguredToUseML(String projName, String scanName) {
        // Uses the session-opening lookup. The flag is read after that session has been closed.
        Scan scan = getScanByName(projName, scanName);
        return scan.getUsedMachineLearning();
    }

    /**
     * Linear search of the project's scan set for an exact, case-sensitive name match. The first
     * match is returned. Null project or name gives null.
     */
    public static synchronized Scan getScanByName(Project project, String scanName)
    {
        if (project==null  || scanName==null)
            return null;

        Set scanset = project.getScanSet();
        Iterator iter = scanset.iterator();
        Scan scan  = null;

        while (iter.hasNext()) {
            Scan tempScan = (Scan)iter.next();
            if (tempScan.getName().equals(scanName)) {
                scan = tempScan;
                break;
            }
        }
        return scan;
    }

    /**
     * Opens its own session, so the Scan returned is detached once the finally block closes it.
     */
    public static synchronized Scan getScanByName(String projName, String scanName)
    {
        if (projName == null || projName.trim().length() == 0)
            return null;

        if (scanName==null)
            return null;

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);

            Project proj = getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")+projName);
                return null;
            }

            Scan scan = getScanByName(proj, scanName);
            return scan;
        }
        catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_168"),e);
            return null;
        }
        finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * A blank project name, null scan name, unknown project or failed lookup all give false.
     */
    public static synchronized boolean scanExists (String projName, String scanName) {
        if (projName == null || projName.trim().length() == 0)
            return false;

        if (scanName==null)
            return false;

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);

            Project proj = getProject(session, projName);
            if (proj == null)
                return false;

            Scan scan = getScanByName(proj, scanName);
            return (scan != null);
        }
        catch (Exception e) {
            // a failed lookup counts as a missing scan
        }
        finally {
            HibernateFactory.closeSession(session);
        }
        return false;
    }

    /**
     * Uses the caller's session and leaves it open. getProject still commits a transaction of its
     * own on that session.
     */
    public static synchronized Scan getScanByName (Session session, String projName, String scanName) {
        if (projName == null || projName.trim().length() == 0)
            return null;

        if (scanName==null)
            return null;

        Project proj = getProject(session, projName);
        if (proj == null) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")+projName);
            return null;
        }

        Scan scan = getScanByName(proj, scanName);
        return scan;
    }

    /**
     * The epoch is returned when the project or scan is missing, the same value new scans store
     * before their first run.
     */
    public static synchronized Date getScanDate(String projName, String scanName)
    {
        Date returnDate = new Date(0);

        if (projName == null || projName.trim().length() == 0)
            return returnDate;

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);

            Project proj = getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")+projName);
                return returnDate;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan!=null)
                returnDate = scan.getLastScanDate();
        }
        catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_169"),e);
        }
        finally {
            HibernateFactory.closeSession(session);
        }

        return returnDate;
    }

    /**
     * Returns copies made with ScanHistory's copy constructor, so callers get objects separate
     * from the closed session. A null type, or ALL_RESULTS_TYPES_VALUE, returns every entry.
     */
    public static ArrayList<ScanHistory> getScanHistory(String projName, String scanName, ScanResultType type)
    {
        if (projName == null || projName.trim().length() == 0)
            return new ArrayList<ScanHistory>();

        ArrayList<ScanHistory> results = new ArrayList<ScanHistory>();
        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);

            Project proj = getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")+projName);
                return results;
            }

            Scan scan = getScanByName(proj, scanName);

            if (scan==null)
                return results;

            Iterator<ScanHistory> historyIter = scan.getScanHistory().iterator();
            while (historyIter.hasNext()) {
                ScanHistory history = historyIter.next();
                if (type == null || (type != null && type.getValue() == ScanResultType.ALL_RESULTS_TYPES_VALUE)) {
                    results.add(new ScanHistory(history));
                }
                else if (history.getResultType().intValue() == type.getValue()) {
                    results.add(new ScanHistory(history));
                }
            }
        }
        catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_170"),e);
        }
        finally {
            HibernateFactory.closeSession(session);
        }

        return results;
    }

    /**
     * The epoch counts as "never scanned", so the current time is used as the history date
     * instead. Each of the seven status counts is a separate query on the caller's session. No
     * path returns null.
     */
    private static ScanHistory getScanHistoryData(Session session, Project project, Scan scan, ScanResultType type, int historyId) throws HibernateException {
        ScanHistory history = new ScanHistory();
        Date lastScan = scan.getLastScanDate();
        if (lastScan.compareTo(new Date(0)) == 0) {
            lastScan = new Date();
        }
        history.setScanDate(lastScan);
        history.setResultType(type.getValue());
        history.setActiveCount(new Long(getScanResultsCount(session, project, scan, ScanStatusType.ACTIVE.toLowerCase(), type)));
        history.setFilteredCount(new Long(getScanResultsCount(session, project, scan, ScanStatusType.FILTERED.toLowerCase(), type)));
        history.setIgnoreCount(new Long(getScanResultsCount(session, project, scan, ScanStatusType.IGNORE.toLowerCase(), type)));
        history.setInvalidCount(new Long(getScanResultsCount(session, project, scan, ScanStatusType.INVALID.toLowerCase(), type)));
        history.setResolvedCount(new Long(getScanResultsCount(session, project, scan, ScanStatusType.RESOLVED.toLowerCase(), type)));
        history.setTodoCount(new Long(getScanResultsCount(session, project, scan, ScanStatusType.TODO.toLowerCase(), type)));
        history.setDfpCount(new Long(getScanResultsCount(session, project, scan, ScanStatusType.DFP.toLowerCase(), type)));
        history.setHistoryId(historyId);
        return history;
    }

    /**
     * Returns the highest numbering among the scan's histories. Entries whose historyId is 0
     * contribute their database id instead. Example: historyIds 3 and 5 plus an entry with
     * historyId 0 and id 7 give 7. No history gives 0.
     */
    private static int getLastScanHistoryId (Scan scan) {
        Iterator<ScanHistory> historyIter = scan.getScanHistory().iterator();
        int result = 0;
        while (historyIter.hasNext()) {
            ScanHistory history = historyIter.next();
            Integer historyId = history.getHistoryId();
            if (historyId.intValue() == 0) {
                long id = history.getId();
                if (result < id)
                    result = (int)id;
            }
            else if (result < historyId.intValue()) {
                result = historyId;
            }
        }
        return result;
    }

    /**
     * Returns base path + "/" + each stored path. The empty default path therefore comes back as
     * the base directory followed by "/".
     */
    public static ArrayList<String> getScanItems(String projName, String scanName)
    {
        Session session = null;
        ArrayList<String> scanItems = new ArrayList<String>();
        if (projName == null || projName.trim().length() == 0)
            return scanItems;
        try {
            session = HibernateFactory.getSession(projName);

            Project proj = getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")+projName);
                return scanItems;
            }

            String basePath = proj.getBasePath();
            Scan scan = getScanByName(proj, scanName);

            if (scan != null)
            {
                Set scanPathSet = scan.getScanPathSet();
                Iterator scanPathIter = scanPathSet.iterator();
                while (scanPathIter.hasNext()) {
                    ScanPath scanPath = (ScanPath)scanPathIter.next();
                    scanItems.add(basePath + "/" + scanPath.getPath());
                }
            }
        }
        catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_171"),e);
        }
        finally {
            HibernateFactory.closeSession(session);
        }
        return scanItems;
    }


    /**
     * Grab names of all the scans for a given project.
     *
     * @param projName the project name.
     * @param includeDisabled whether disabled scans are listed too
     * @return the sorted list of scan names
     */
    public static synchronized String[] getScanNames (String projName, boolean includeDisabled)
    {
        // Sorted with ScanComparator. Disabled scans are left out unless includeDisabled is true.
        // A failure after some names were gathered still returns those names.
        if (projName == null || projName.trim().length() == 0)
            return new String[0];

        ArrayList<String> results = new ArrayList<String>();
        Session session = null;

        try {

            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null)
                return new String[0];

            Set scanSet = proj.getScanSet();
            Iterator iter = scanSet.iterator();

            Vector<String> v = new Vector<String>();
            while (iter.hasNext()) {
                Scan scan = (Scan)iter.next();
                if (!includeDisabled && scan.isDisabled())
                    continue;
                v.add(scan.getName());
            }

            Collections.sort(v, new ScanComparator());

            for (int i=0; i<v.size(); i++) {
                results.add(v.get(i));
            }
        }
        catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_172"),e);
        }
        finally {
        	HibernateFactory.closeSession(session);
        }

        return results.toArray(new String[results.size()]);
    }


    /**
     * Converts every remaining result into a row with paths relative to basePath. The iterator is
     * drained but not closed here.
     */
    private static ArrayList<ScanResultRow> getScanReportTableData(Iterator<ScanResult> resultIter, String basePath)
    {
        ArrayList<ScanResultRow> data = new ArrayList<ScanResultRow>();
        ScanResult scanResult;

        while (resultIter.hasNext()) {
            scanResult = resultIter.next();
            data.add(new ScanResultRow(scanResult, basePath));
        }
        return data;
    }

    /**
     *
     * @param projName
     * @param scanName
     * @param id
     * @return Data from a ScanResult database record packaged as a ScanResultRow object.
     */

    public static ScanResultRow getScanResultById(String projName, String scanName, long id)
    {
        // The scan lookup only checks that the scan exists; the result is then found by id alone.
        Session session = null;

        if (projName == null || projName.trim().length() == 0)
            return null;

        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")+projName);
                return null;
            }

            String basePath = proj.getBasePath();
            Scan scan = getScanByName(proj, scanName);

            if (scan == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_173")+projName+"/"+scanName);
                return null;
            }
            return getScanResultById(session, basePath, id);
        }
        catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_171"),e);
        }
        finally {
        	HibernateFactory.closeSession(session);
        }

        return null;
    }

    /**
     * A missing id is logged and gives null; the caller's session stays open.
     */
    public static ScanResultRow getScanResultById(Session session, String basePath, long id) {
        ScanResult scanResult = (ScanResult) session.createQuery("from ScanResult r where r.id = :resultId")
                .setParameter("resultId", id)
                .uniqueResult();

        if (scanResult == null) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_174")+id);
            return null;
        }

        return new ScanResultRow(scanResult, basePath);
    }


    /**
     * Counts the results of a scan that have the given status and result type.
     *
     * @param scan - the scan whose results are counted
     * @param statusType - the result status to count
     * @param type - the result type to count
     * @return the number of matching results
     */
    private static int getScanResultsCount(Session session, Project project, Scan scan, String statusType, ScanResultType type) throws HibernateException
    {
        // The status is written into the query text in quotes, so callers pass ScanStatusType
        // values, as getScanHistoryData does. Type and scan are bound as parameters.
        int count = 0;

        String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId and r.resultType = :resultType " +
                "and r.status = '" + statusType + "'";

            Long lCount = (Long)session.createQuery(query)
                    .setParameter("scanId", scan.getId())
                    .setInteger("resultType", type.getValue())
                    .uniqueResult();
            count = lCount.intValue();

        return count;
    }


    /**
     * Gets all the scans for a particular project
     *
     * @param projName - the project we want to get the scans for
     *
     * @return the scans
     */

    public static synchronized List<ScanFacade> getScans(String projName, boolean includeDisabled)
    {
        // Returns facade views of the scans, built inside a transaction while the session is open.
        // Disabled scans are skipped unless includeDisabled is true.
        ArrayList<ScanFacade> scans = new ArrayList<ScanFacade>();
        if (projName == null || projName.trim().length() == 0)
            return scans;

        Session session = null;
        Transaction transaction = null;

        try {
            session = HibernateFactory.getSession(projName);

            Project proj = getProject(session, projName);
            if (proj == null)
                return scans;

            transaction = HibernateFactory.beginTransaction(session);
            Set scanset = proj.getScanSet();
            Iterator iter = scanset.iterator();
            while (iter.hasNext())
            {
                Scan scan = (Scan)iter.next();
                if (!includeDisabled && scan.isDisabled())
                    continue;
                scans.add(scan.getFacade());
            }
            HibernateFactory.commitTransaction(transaction);
        }
        catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_175"),e);
            HibernateFactory.rollbackTransaction(transaction);
        }
        finally {
        	HibernateFactory.closeSession(session);
        }

        return scans;
    }

    /**
     * Get the number of scans for a project
     *
     * @param projName
     * @return the number of scans, 0 if the project is not found
     */

    public static synchronized int getScansCount(String projName) {
        // Counts every scan of the project, disabled ones included.
        if (projName == null || projName.trim().length() == 0)
            return 0;

        Session session = null;

        try {
            session = HibernateFactory.getSession(projName);

            Project proj = getProject(session, projName);
            if (proj == null)
                return 0;

            return proj.getScanSet().size();
        }
        catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_176"),e);
        }
        finally {
            HibernateFactory.closeSession(session);
        }

        return 0;
    }

	/**
	 * Retrieve a stored report from a project
	 * @param projName - name of the project
	 * @param reportName - report name to retrieve
	 * @return report or null
	 */
	public static Report getStoredReport(String projName, String reportName) {
		// Returns the first report with the name, as a persistent object whose session is closed
		// in the finally block.
		if (projName == null || projName.trim().length() == 0) {
			return null;
		}

		Session session = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(
						CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
								+ projName); //$NON-NLS-1$
				return null;
			}

			Set storedReports = proj.getReportSet();
			for (Iterator iter = storedReports.iterator(); iter.hasNext();) {
				Report report = (Report) iter.next();
				// return first report found
				if (report.getReportName().equals(reportName)) {
					return report;
				}
			}
		} catch (Exception e) {
			GyzrLogger
					.getLogger(ProjectDao.class)
					.error(CoreMessages
							.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_177"), e); //$NON-NLS-1$
		} finally {
			HibernateFactory.closeSession(session);
		}
		return null;
	}

	/**
	 * Fetch the list of stored reports saved for a project
	 * @param projName - name of the project to fetch stored reports from
	 * @return array of file names
	 */
	public static String[] getStoredReportNames(String projName) {
		// Names sorted with ScanReportComparator. Duplicate names appear more than once.
		if (projName == null || projName.trim().length() == 0) {
			return new String[0];
		}

		Session session = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(
						CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
								+ projName); //$NON-NLS-1$
				return new String[0];
			}

			Set storedReports = proj.getReportSet();
			Iterator iter = storedReports.iterator();
			ArrayList<String> retArr = new ArrayList<String>();
			while (iter.hasNext()) {
				Report report = (Report) iter.next();
				retArr.add(report.getReportName());
			}
			Collections.sort(retArr, new ScanReportComparator());
			return retArr.toArray(new String[retArr.size()]);
		} catch (Exception e) {
			GyzrLogger
					.getLogger(ProjectDao.class)
					.error(CoreMessages
							.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_178"), e); //$NON-NLS-1$
		} finally {
			HibernateFactory.closeSession(session);
		}
		return new String[0];
	}

	/**
	 * Import scan results from a CSV file into a scan
	 * 
	 * @param projName - name of the project
	 * @param scanName - name of the scan
	 * @param file - CSV file to import
	 * @param pl - language expected in the header line
	 * @return true if every row was imported
	 */
	public static boolean importScanData(String projName, String scanName, File file, String pl) {
		// Reads a file written by exportScanData. The header's second column must equal pl,
		// otherwise reading stops and false is returned. Each row's file record is found or
		// created from its relative path and line count, without resetting the modification date.
		// The row is saved through addScanResult with no earlier results, so truncation applies
		// but nothing is carried over. Optional columns get defaults. A bad row is logged, makes
		// the result false, and reading goes on.
		if (projName == null || projName.trim().length() == 0) {
			return false;
		}
		boolean wasSuccessful = true;
		CsvReader reader = null;
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(
						CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
								+ projName); //$NON-NLS-1$
				return false;
			}

			Scan scan = getScanByName(proj, scanName);
			if (scan == null) {
				GyzrLogger
						.getLogger(ProjectDao.class)
						.error(CoreMessages
								.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName); //$NON-NLS-1$
				return false;
			}

			tx = HibernateFactory.beginTransaction(session);

			reader = new CsvReader(file.getAbsolutePath(), ',', Charset.forName("UTF-8")); //$NON-NLS-1$
			reader.setSafetySwitch(false);

			// Only the first record is read as the header; every later record is data.
			boolean infoLine = true;
			boolean stop = false;
			long count = 0;
			while (reader.readRecord() && !stop) {
				try {
					if (infoLine) {
						// the header line names the language of the data
						String lang = reader.get(1);
						infoLine = false;
						if (!lang.equals(pl)) {
							stop = true;
							wasSuccessful = false;
						}
					} else {
						if (!stop) {
							// columns 10 to 13 are optional
							File f = new File(proj.getBasePath() + "/" + reader.get(1)); //$NON-NLS-1$
							// Column 2 carries the file's line count as written by exportScanData.
							// Existing file records keep their stored count.
							ScanResultFile scannedFile = setCurrentScanFile(session, proj, scan, f, Integer.parseInt(reader.get(2)), false);
							ScanResultRow result = new ScanResultRow();
							result.setLineNum(Integer.parseInt(reader.get(6))); // line number
							result.setResultType(Integer.parseInt(reader.get(3))); // result type
							result.setDetail(reader.get(4));
							result.setLineText(reader.get(5));
							result.setStartpos(Integer.parseInt(reader.get(7)));
							result.setEndpos(Integer.parseInt(reader.get(8)));
							result.setStatus(reader.get(0));
							result.setDisplayValue(reader.get(9));
							// Older exports may have only 10 columns. Missing ones default to a
							// null reason, priority 1, offset -1 and prediction "-".
							if (reader.getColumnCount() > 10) {
								result.setFilterReason(reader.get(10));
							} else {
								result.setFilterReason(null);
							}
							if (reader.getColumnCount() > 11) {
								result.setPriority(Integer.parseInt(reader.get(11)));
							} else {
								result.setPriority(ScanPriorityType.PRIORITY_1.valueOf());
							}
							if (reader.getColumnCount() > 12) {
								result.setOffset(Integer.parseInt(reader.get(12)));
							} else {
								result.setOffset(-1);
							}
							if (reader.getColumnCount() > 13) {
								result.setPrediction(reader.get(13));
							} else {
								result.setPrediction("-");
							}
							addScanResult(session, proj, scan, result, scannedFile, false, null);

							count++;
							// Commits every 1000 rows, or every 100 rows while memory use is at or
							// above 80%. Example: row 1000 always commits, row 300 commits only
							// under memory pressure, row 350 never does. Earlier batches stay
							// committed if a later one fails.
							if ((count % 1000 == 0) || ((count % 100 == 0) && MemoryWarningSystem.getInstance().hasUsageThresholdLevel(.80))) {
								HibernateFactory.commitTransaction(tx);
								HibernateFactory.closeSession(session);
								System.gc(); // cleanup memory
								// A fresh session and transaction take over for the next batch;
								// proj and scan remain the objects loaded in the first session.
								session = HibernateFactory.getSession(projName);
								tx = HibernateFactory.beginTransaction(session);
							}
						}
					}
				} catch (Exception ex) {
					GyzrLogger
							.getLogger(ProjectDao.class)
							.error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_179") + reader.getCurrentRecord(), //$NON-NLS-1$
									ex); //$NON-NLS-1$
					wasSuccessful = false;
				}
			}
			HibernateFactory.commitTransaction(tx);
		} catch (Exception e) {
			HibernateFactory.rollbackTransaction(tx);
			GyzrLogger
					.getLogger(ProjectDao.class)
					.error(CoreMessages
							.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_180"), e); //$NON-NLS-1$
			wasSuccessful = false;
		} finally {
			HibernateFactory.closeSession(session);
			if (reader != null) {
				reader.close();
			}
		}
		return wasSuccessful;
	}

	/**
	 * scanExists first checks the scan in a session of its own. Then a new session loads the scan
	 * and copies its settings into config through setConfiguration. A missing project or scan is
	 * logged; nothing is returned.
	 */
	public static void loadScanConfiguration(String projName, ScanConfiguration config) {
		if (projName == null || projName.trim().length() == 0) {
			return;
		}
		// if we can't find the scan, bail
		if (!scanExists(projName, config.getScanName())) {
			return;
		}
		Session session = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj != null) {
				String scanName = config.getScanName();
				Scan myScan = getScanByName(proj, scanName);

				if (myScan != null) {
					config.setConfiguration(myScan);
				} else if (scanName != null && !"No Scans".equals(scanName) && scanName.trim().length() > 0) { //$NON-NLS-1$
					GyzrLogger
							.getLogger(ProjectDao.class)
							.error(CoreMessages
									.format(CoreMessages
											.getString("com.talmerel.database.hibernate.util.ProjectDao.SCAN0DO_181"), scanName)); //$NON-NLS-1$
				}
			} else {
				GyzrLogger
						.getLogger(ProjectDao.class)
						.error(CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.database.hibernate.util.ProjectDao.PROJECT_182"), projName)); //$NON-NLS-1$
			}
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(
					CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_183"), e); //$NON-NLS-1$
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * @param projName - name of the project
	 * @param scanName - name of the scan
	 * @return boolean array of scan result types in use, or null if the project is not found
	 */
	public static boolean[] getScanResultTypes(String projName, String scanName) {
		// Null for a blank name, an unknown project or a failure. A missing scan gives four false
		// flags instead.
		if (projName == null || projName.trim().length() == 0) {
			return null;
		}
		Session session = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				return null;
			}
			Scan myScan = getScanByName(proj, scanName);
			boolean[] results = new boolean[4];
			if (myScan == null) {
				return results;
			}
			return getScanResultTypes(proj, myScan);
		} catch (Exception e) {
			// fall through and return null
		} finally {
			HibernateFactory.closeSession(session);
		}
		return null;
	}

	/**
	 * @param project
	 *            the project
	 * @param scan
	 *            the scan
	 * @return boolean array of scan result types in use
	 */
	public static boolean[] getScanResultTypes(Project project, Scan scan) {
		// Each ScanType's flag is copied into the slot given by its ScanResultType ordinal. Those
		// four ordinals must lie between 0 and 3 to fit the array. Types not present stay false,
		// and types other than 1 to 4 are ignored.
		boolean[] results = new boolean[4];

		if (scan != null) {
			Set scantypes = scan.getScanTypes();
			Iterator typeIter = scantypes.iterator();
			while (typeIter.hasNext()) {
				ScanType type = (ScanType) typeIter.next();
				if (type.getResultType().equals(1)) {
					results[ScanResultType.EMBEDDED_STRINGS.ordinal()] = type.getEnabled();
				} else if (type.getResultType().equals(2)) {
					results[ScanResultType.UNSAFE_METHODS.ordinal()] = type.getEnabled();
				} else if (type.getResultType().equals(3)) {
					results[ScanResultType.GENERAL_PATTERNS.ordinal()] = type.getEnabled();
				} else if (type.getResultType().equals(4)) {
					results[ScanResultType.IMAGE_REFERENCES.ordinal()] = type.getEnabled();
				}
			}
		}
		return results;
	}

	/**
	 * Delete the scanned file lists of all scans of a project
	 * 
	 * @param session - open session
	 * @param project - the project
	 */
	private static void deleteAllScanItems(Session session, Project project) {
		// deleteScanItems runs its own transaction per scan; the update that follows happens
		// outside it.
		Set scanset = project.getScanSet();
		for (Iterator iter = scanset.iterator(); iter.hasNext();) {
			Scan scan = (Scan) iter.next();
			deleteScanItems(session, project, scan);
			session.update(scan);
		}
	}

	/**
	 * Delete previously scanned results for a project
	 * 
	 * @param session - open session
	 * @param project - the project to delete all scan results from
	 */
	private static void deleteAllScanResults(Session session, Project project) {
		// Each scan's results are cleared in that scan's own transaction, so a failure for one
		// scan does not undo the others.
		Set scanset = project.getScanSet();
		for (Iterator iter = scanset.iterator(); iter.hasNext();) {
			Scan scan = (Scan) iter.next();
			deleteScanResults(session, scan);
			session.update(scan);
		}
	}

	/**
	 * Delete previously scanned results for a project
	 * 
	 * @param projName - name of the project to delete results from
	 */
	public static void deleteAllScanResults(String projName) {
		// Session-opening entry point that clears the results of every scan in the project.
		if (projName == null || projName.trim().length() == 0) {
			return;
		}

		Session session = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(
						CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
								+ projName); //$NON-NLS-1$
				return;
			}

			deleteAllScanResults(session, proj);
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(
					CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_184"), e); //$NON-NLS-1$
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Delete the original file list used for scanning for a project
	 * 
	 * @param proj - the project to delete file list from
	 * @param scan - the scan
	 * @throws HibernateException
	 */
	private static void deleteScanItems(Session session, Project proj, Scan scan) throws HibernateException {
		// Deletes each path entry and clears the set in one transaction. Errors are logged and
		// rolled back rather than thrown. A scan with no paths needs no transaction at all.
		if (scan.getScanPathSet().isEmpty()) {
			return;
		}

		Transaction tx = null;
		try {
			tx = HibernateFactory.beginTransaction(session);

			// Delete ScanPath objects
			Set scanPathSet = scan.getScanPathSet();
			Iterator scanPathIter = scanPathSet.iterator();
			while (scanPathIter.hasNext()) {
				ScanPath spath = (ScanPath) scanPathIter.next();
				session.delete(spath);
			}
			scanPathSet.clear();
			session.update(scan);

			HibernateFactory.commitTransaction(tx);
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(
					CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_185"), e); //$NON-NLS-1$
			HibernateFactory.rollbackTransaction(tx);
		}

	}

	/**
	 * Delete previously scanned results for a particular scan
	 * 
	 * @param session
	 * @param scan
	 */
	private static void deleteScanResults(Session session, Scan scan) {
		// Bulk-deletes the scan's results, then each file record by id, then clears the file set
		// in memory and updates the scan, all in one transaction. Bulk HQL deletes bypass the
		// session, so clearing the set keeps the loaded scan in line with the database. Errors are
		// logged and rolled back.
		Transaction tx = null;
		try {
			tx = HibernateFactory.beginTransaction(session);

			// do delete ScanResultRows first
			int count = session.createQuery("delete ScanResult r where r.scan.id = :scanId").setLong("scanId", scan.getId()) //$NON-NLS-1$ //$NON-NLS-2$
					.executeUpdate();
			GyzrLogger
					.getLogger(ProjectDao.class)
					.debug(CoreMessages
							.format(CoreMessages
									.getString("com.talmerel.database.hibernate.util.ProjectDao.REMOVED_186"), count, scan.getName())); //$NON-NLS-1$

			// now do delete ScanResultFiles
			Iterator<ScanResultFile> it = scan.getScanResultFileSet().iterator();
			while (it.hasNext()) {
				ScanResultFile resultFile = it.next();
				count = session.createQuery("delete ScanResultFile r where r.id = :scanFileId") //$NON-NLS-1$
						.setLong("scanFileId", resultFile.getId()) //$NON-NLS-1$
						.executeUpdate();
			}
			scan.getScanResultFileSet().clear();
			session.update(scan);

			HibernateFactory.commitTransaction(tx);
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(
					CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_143"), e); //$NON-NLS-1$
			HibernateFactory.rollbackTransaction(tx);
		}
	}

	/**
	 * @param session
	 * @param scanName
	 * @param projectName
	 */
	public static void deleteScanResults(Session session, String projectName, String scanName) {
		// Finds the scan through the caller's session. A missing scan is logged and nothing is
		// deleted.
		Scan scan = getScanByName(session, projectName, scanName);
		if (scan == null) {
			GyzrLogger.getLogger(ProjectDao.class).error(
					CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_187")); //$NON-NLS-1$
			return;
		}

		deleteScanResults(session, scan);
	}

	/**
	 * Delete previously scanned results for a particular scan
	 * 
	 * @param projName - name of the project
	 * @param scanName - scan name
	 */
	public static void deleteScanResults(String projName, String scanName) {
		// Session-opening form; the scan's results and file records go in one transaction.
		if (projName == null || projName.trim().length() == 0) {
			return;
		}

		Session session = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(
						CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
								+ projName); //$NON-NLS-1$
				return;
			}

			Scan scan = getScanByName(proj, scanName);
			if (scan != null) {
				deleteScanResults(session, scan);
			} else {
				GyzrLogger
						.getLogger(ProjectDao.class)
						.error(CoreMessages
								.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName); //$NON-NLS-1$
			}
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(
					CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_143"), e); //$NON-NLS-1$
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Set the basePathName field
	 * 
	 * @param projName
	 * @param basePathName
	 */
	public static void setBasePath(String projName, String basePathName, boolean doRemoveResults, boolean doRemoveSourcePaths) {
		// Nothing changes when the new base path equals the old one exactly; that transaction is
		// rolled back. Otherwise the new path is committed first. Results and scan paths are then
		// removed on request, in later transactions of their own. A failure during removal
		// therefore leaves the new path in place with some old data.
		if (projName == null || projName.trim().length() == 0) {
			return;
		}

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(
						CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
								+ projName); //$NON-NLS-1$
				return;
			}

			tx = HibernateFactory.beginTransaction(session);
			// only delete scan items if base path changed
			String oldBasePath = proj.getBasePath();
			if (!oldBasePath.equals(basePathName)) {
				proj.setBasePath(basePathName);
				session.update(proj);
				HibernateFactory.commitTransaction(tx);

				// remove scan items
				if (doRemoveResults) {
					deleteAllScanResults(session, proj);
				}
				if (doRemoveSourcePaths) {
					deleteAllScanItems(session, proj);
				}
			} else {
				HibernateFactory.rollbackTransaction(tx);
			}

		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(
					CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_188"), e); //$NON-NLS-1$
			HibernateFactory.rollbackTransaction(tx);
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Set the current scan file data
	 * 
	 * @param session
	 * @param currentScanFile
	 * @throws Exception
	 */
	public static ScanResultFile setCurrentScanFile(Session session, Project proj, Scan scan, File currentScanFile, int numLines,
			boolean doResetModified) throws Exception {
		// Finds the scan's file record for the relative path, or creates one dated with the scan's
		// last scan date and the given line count. The new record is saved, added to the scan and
		// the scan updated. An existing record gets its date from the file's last-modified time
		// only when doResetModified is true; its line count stays. A null scan gives null. A
		// missing file reads as time 0.
		String basePath = proj.getBasePath();
		long fileModified = currentScanFile.lastModified();
		String currentScanFilePath = GIUtilities.normalizePath(currentScanFile.getAbsolutePath()).replace(basePath + "/", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (scan != null) {
			ScanResultFile ss = null;
			// Linear search through the scan's file set, matching the exact relative path.
			Iterator resultIter = scan.getScanResultFileSet().iterator();
			while (resultIter.hasNext()) {
				ScanResultFile srf = (ScanResultFile) resultIter.next();
				if (srf.getPath().equals(currentScanFilePath)) {
					ss = srf;
					break;
				}
			}
			if (ss == null) {
				Date scanDate = scan.getLastScanDate();
				ss = new ScanResultFile(currentScanFilePath, scanDate);
				ss.setLineCount(numLines);
				session.saveOrUpdate(ss);

				// add to scan
				scan.getScanResultFileSet().add(ss);
				session.update(scan);
			} else if (doResetModified) {
				ss.setLastModDate(new Date(fileModified));
				session.update(ss);
			}
			return ss;
		}
		return null;
	}

	/**
	 * Set the description field for a project
	 * 
	 * @param projName
	 * @param description
	 */
	public static void setDescription(String projName, String description) {
		// The project was loaded in this session, so the description change is written when the
		// transaction commits, without an explicit update.
		if (projName == null || projName.trim().length() == 0) {
			return;
		}

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(
						CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
								+ projName); //$NON-NLS-1$
				return;
			}

			tx = HibernateFactory.beginTransaction(session);
			proj.setDescription(description);
			HibernateFactory.commitTransaction(tx);
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(
					CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_189"), e); //$NON-NLS-1$
			HibernateFactory.rollbackTransaction(tx);
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Same pattern as setDescription, for the dashboard name.
	 */
	public static void setDashName(String projName, String dashname) {
		if (projName == null || projName.trim().length() == 0) {
			return;
		}

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(
						CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
								+ projName); //$NON-NLS-1$
				return;
			}

			tx = HibernateFactory.beginTransaction(session);
			proj.setDashboardName(dashname);
			HibernateFactory.commitTransaction(tx);
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(
					CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_207"), e); //$NON-NLS-1$
			HibernateFactory.rollbackTransaction(tx);
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * @param projName
	 * @param shared
	 */
	public static void setShared(String projName, boolean shared) {
		// Same pattern, for the shared flag. Failures are logged with a fixed English text.
		if (projName == null || projName.trim().length() == 0) {
			return;
		}

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(
						CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
								+ projName); //$NON-NLS-1$
				return;
			}

			tx = HibernateFactory.beginTransaction(session);
			proj.setShared(shared);
			HibernateFactory.commitTransaction(tx);
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error("Unable to set shared project", e); //$NON-NLS-1$
			HibernateFactory.rollbackTransaction(tx);
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * @param projName
	 */
	public static void setSharedModDate(String projName) {
		// Stamps the current time as the shared modification date, written at commit.
		if (projName == null || projName.trim().length() == 0) {
			return;
		}

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(
						CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
								+ projName); //$NON-NLS-1$
				return;
			}

			tx = HibernateFactory.beginTransaction(session);
			proj.setSharedModDate(new Date());
			HibernateFactory.commitTransaction(tx);
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error("Unable to set shared project", e); //$NON-NLS-1$
			HibernateFactory.rollbackTransaction(tx);
		} finally {
			HibernateFactory.closeSession(session);
		}
	}
	/**
	 * Same pattern, for the associated flag.
	 */
	public static void setProjectAssociated(String projName, boolean associated) {

		if ((projName == null) || (projName.trim().length() == 0)) {
			return;
		}
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return;
			}
			tx = HibernateFactory.beginTransaction(session);
			proj.setAssociated(associated);
			HibernateFactory.commitTransaction(tx);
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_190"), e);
			HibernateFactory.rollbackTransaction(tx);
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * A count of 0 is stored as 1, so an empty file counts as one line. Negative values are stored
	 * as given, and nothing is persisted here.
	 */
	public static void setLineCountForCurrentFile(ScanResultFile scannedFile, int count) {
		if (count == 0) {
			count = 1;
		}
		scannedFile.setLineCount(count);
	}

	/**
	 * An unknown scan still commits an empty transaction and logs nothing.
	 */
	public static void setScanDateNow(String projName, String scanName) {

		if ((projName == null) || (projName.trim().length() == 0)) {
			return;
		}
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return;
			}
			tx = HibernateFactory.beginTransaction(session);
			Scan scan = getScanByName(proj, scanName);
			if (scan != null) {
				scan.setLastScanDate(new Date());
			}
			HibernateFactory.commitTransaction(tx);
		} catch (Exception e) {
			HibernateFactory.rollbackTransaction(tx);
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_191"), e);
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Changes only the ruleset id. Name, language and variant of the scan's rule set stay as they
	 * were.
	 */
	public static void setRuleSetId(String projName, String scanName, long rulesetId) {

		if ((projName == null) || (projName.trim().length() == 0)) {
			return;
		}
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return;
			}
			tx = HibernateFactory.beginTransaction(session);
			Scan scan = getScanByName(proj, scanName);
			if (scan != null) {
				scan.getRuleSet().setRulesetId(rulesetId);
			}
			HibernateFactory.commitTransaction(tx);
		} catch (Exception e) {
			HibernateFactory.rollbackTransaction(tx);
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_191"), e);
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Overwrites the stored scan with every value of the facade, including its name, so this also
	 * renames. The existing RuleSet object is reused and its fields replaced. The scan types are
	 * replaced with getScanTypesDeFacade's set. An unknown scan rolls back and changes nothing.
	 */
	public static void setScanProperties(String projName, String scanName, ScanFacade scanValues) {

		if ((projName == null) || (projName.trim().length() == 0)) {
			return;
		}
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				if(projName.trim().length() > 0){
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				}
				return;
			}
			tx = HibernateFactory.beginTransaction(session);

			Scan myScan = getScanByName(proj, scanName);
			if (myScan != null) {
				myScan.setName(scanValues.getName());

				// A null description is stored as an empty string.
				String description = scanValues.getDescription()==null?"":scanValues.getDescription();
				myScan.setDescription(description);

				RuleSet ruleSet = myScan.getRuleSet();

				ruleSet.setRulesetId(scanValues.getRuleSet().getRulesetId());
				ruleSet.setName(scanValues.getRuleSet().getName());
				ruleSet.setLanguage(scanValues.getRuleSet().getLanguage());
				ruleSet.setLanguageVariant(scanValues.getRuleSet().getLanguageVariant());
				myScan.setRuleSet(ruleSet);

				myScan.setScanTypes(scanValues.getScanTypesDeFacade());

				myScan.setResourceEncoding(scanValues.getResourceEncoding());
				myScan.setSourceEncoding(scanValues.getSourceEncoding());
				myScan.setResultEncoding(scanValues.getResultEncoding());
				myScan.setResFileType(scanValues.getResFileType());
				myScan.setResFileFreq(scanValues.getResFileFreq());
				myScan.setTagLib(scanValues.getTagLib());
				myScan.setRetrievalMethod(scanValues.getRetrievalMethod());
				myScan.setUseRetrievalClass(scanValues.getUseRetrievalClass());
				myScan.setRetrievalClass(scanValues.getRetrievalClass());
				myScan.setRetrievalPackage(scanValues.getRetrievalPackage());
				myScan.setKeyCurVal(scanValues.getKeyCurVal());
				myScan.setKeyStartVal(scanValues.getKeyStartVal());
				myScan.setKeyEndVal(scanValues.getKeyEndVal());
				myScan.setAdvKey(scanValues.getAdvKey());
				myScan.setSetUnixCat(scanValues.getSetUnixCat());
				myScan.setNlCatdVar(scanValues.getNlCatdVar());
				myScan.setShareStrings(scanValues.getShareStrings());

				myScan.setResFilePath(scanValues.getResFilePath());
				myScan.setHeaderFilePath(scanValues.getHeaderFilePath());
				myScan.setIncludeFilePath(scanValues.getIncludeFilePath());
				myScan.setBasFilePath(scanValues.getBasFilePath());
				myScan.setTodoComment(scanValues.getTodoComment());
				myScan.setNextLineIgnoreComment(scanValues.getNextLineIgnoreComment());
				myScan.setStartIgnoreComment(scanValues.getStartIgnoreComment());
				myScan.setEndIgnoreComment(scanValues.getEndIgnoreComment());
				myScan.setExternalizedStringComment(scanValues.getExternalizedStringComment());
				myScan.setHierarchyString(scanValues.getHierarchyString());
				myScan.setModel(scanValues.getModel());

				session.update(myScan);
				HibernateFactory.commitTransaction(tx);
			} else {
				HibernateFactory.rollbackTransaction(tx);
			}
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_192"), e);
			HibernateFactory.rollbackTransaction(tx);
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	// Update the scan disabled flag for the specified project and scan
	public static void setScanDisabled(String projName, String scanName, boolean disabled) {

		if ((projName == null) || (projName.trim().length() == 0)) {
			return;
		}
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				if(projName.trim().length() > 0){
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				}
				return;
			}
			tx = HibernateFactory.beginTransaction(session);

			Scan myScan = getScanByName(proj, scanName);
			if (myScan != null) {
				myScan.setDisabled(disabled);
				session.update(myScan);
				HibernateFactory.commitTransaction(tx);
			} else {
				HibernateFactory.rollbackTransaction(tx);
			}
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_193"), e);
			HibernateFactory.rollbackTransaction(tx);
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Moves the resource file path to the new base. When the path starts with the old base,
	 * ignoring case, that prefix is swapped for the new base. Otherwise the whole path becomes the
	 * new base. Example: old "/old/proj", new "/new/proj": "/OLD/proj/res" gives "/new/proj/res",
	 * and "/other/res" gives "/new/proj".
	 */
	public static void updateScanResourcePaths(String projName, String scanName, String origBasePath, String newBasePath) {

		if ((projName == null) || (projName.trim().length() == 0)) {
			return;
		}
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				if(projName.trim().length() > 0){
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				}
				return;
			}
			tx = HibernateFactory.beginTransaction(session);

			Scan myScan = getScanByName(proj, scanName);
			if (myScan != null) {

				String path = myScan.getResFilePath();
				if ((path != null) && path.toLowerCase().startsWith(origBasePath.toLowerCase())) {
					String resPath = newBasePath;
					// Cut by the old base's length, so differences in case within the prefix don't
					// affect the result.
					resPath += path.substring(origBasePath.length());
					myScan.setResFilePath(resPath);
				} else {
					myScan.setResFilePath(newBasePath);
				}

				session.update(myScan);
				HibernateFactory.commitTransaction(tx);
			} else {
				HibernateFactory.rollbackTransaction(tx);
			}
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_194"), e);
			HibernateFactory.rollbackTransaction(tx);
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Renames the project inside the resource path only when that path doesn't exist on disk and
	 * its last component contains the old project name. The last occurrence in the whole path is
	 * then replaced. Example: "/x/Old/res/Old.properties" with Old renamed to New gives
	 * "/x/Old/res/New.properties". The scan is updated and committed even when nothing changed.
	 */
	public static void updateScanResourcePathsWithProject(String projName, String scanName, String origProjectName) {

		if ((projName == null) || (projName.trim().length() == 0)) {
			return;
		}
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				if(projName.trim().length() > 0){
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				}
				return;
			}
			tx = HibernateFactory.beginTransaction(session);

			Scan myScan = getScanByName(proj, scanName);
			if (myScan != null) {

				String path = myScan.getResFilePath();
				if (path != null) {

					File f = new File(path);
					if (!f.isDirectory() && !f.exists()) {
						if (f.getName().contains(origProjectName)) {
							//the last instance of origProjectName in the resource path should be replaced with projName.
							String resPath = replaceLast(path, origProjectName, projName);
							myScan.setResFilePath(resPath);
						}
					}
				}

				session.update(myScan);
				HibernateFactory.commitTransaction(tx);
			} else {
				HibernateFactory.rollbackTransaction(tx);
			}
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_195"), e);
			HibernateFactory.rollbackTransaction(tx);
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	// Concatenates everything before the last instance of origProjectName, projName, and everything after it
	private static String replaceLast(String path, String origProjectName, String projName) {

		// Example: path "a/b/a", origProjectName "a", projName "z" gives "a/b/z". No occurrence
		// returns the path unchanged.
		int idx = path.lastIndexOf(origProjectName);
		if (idx == -1) {
			return path;
		}
		return path.substring(0, idx) + projName + path.substring(idx + origProjectName.length());
	}

	// Remove all scan items from the specified scan and replace with specified list of items
	public static void setScanItems(String projName, String scanName, ArrayList<String> scanItems) {

		// The old path entries are deleted and committed by deleteScanItems first, and the new
		// ones are added in a second transaction. A failure while adding therefore leaves the scan
		// with no paths. Items under the base path are stored relative to it: base "/p" and
		// "/p/src/A.java" give "src/A.java", and "/p" itself gives "". Other items stay absolute.
		if ((projName == null) || (projName.trim().length() == 0)) {
			return;
		}
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return;
			}

			Scan scan = getScanByName(proj, scanName);
			if (scan != null) {

				String basepath = proj.getBasePath();

				deleteScanItems(session, proj, scan);
				tx = HibernateFactory.beginTransaction(session);

				for (String fFile : scanItems) {
					fFile = GIUtilities.normalizePath(fFile);
					// add paths relative to 'BASE', not absolute
					if (fFile.startsWith(basepath)) {
						fFile = fFile.substring(basepath.length());
						if (fFile.startsWith("/")) {
							fFile = fFile.substring(1);
						}
					}
					ScanPath scanPath = new ScanPath(fFile);
					scan.getScanPathSet().add(scanPath);
				}
				session.update(scan);
				session.update(proj);
				HibernateFactory.commitTransaction(tx);
			}
		} catch (Exception e) {
			HibernateFactory.rollbackTransaction(tx);
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_196"), e);
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	// finds names of ScanFilters for a project, sorted in alphabetical order
	public static String[] getScanFilterNames(String projName) {

		// Names sorted in natural String order, so upper-case letters sort before lower-case ones.
		// A failure returns what was collected.
		if ((projName == null) || (projName.trim().length() == 0)) {
			return new String[0];
		}
		Session session = null;
		ArrayList<String> results = new ArrayList<String>();
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				return new String[0];
			}
			for (Iterator<ScanFilter> iter = proj.getScanFilters().iterator(); iter.hasNext();) {
				ScanFilter filter = iter.next();
				results.add(filter.getName());
			}
			Collections.sort(results);
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_197"), e);
		} finally {
			HibernateFactory.closeSession(session);
		}
		return results.toArray(new String[results.size()]);
	}

	/**
	 * Returns a copy of the first filter with that exact name, so callers can change it without
	 * touching the project's own filter. Null when there is none.
	 */
	public static ScanFilter getScanFilter(String projName, String filterName) {

		if ((projName == null) || (projName.trim().length() == 0)) {
			return null;
		}
		Session session = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return null;
			}
			for (Iterator<ScanFilter> iter = proj.getScanFilters().iterator(); iter.hasNext();) {
				ScanFilter filter = iter.next();
				if (filter.getName().equals(filterName)) {
					return new ScanFilter(filter); // return a copy
				}
			}
			return null;
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_198"), e);
		} finally {
			HibernateFactory.closeSession(session);
		}
		return null;
	}

	/**
	 * Adds the filter to the project's set, written at commit. Names are not checked, and whether
	 * an equal filter is kept twice depends on ScanFilter's equals.
	 */
	public static void addScanFilter(String projName, ScanFilter filter) {

		if ((projName == null) || (projName.trim().length() == 0)) {
			return;
		}
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return;
			}
			tx = HibernateFactory.beginTransaction(session);
			proj.getScanFilters().add(filter);
			HibernateFactory.commitTransaction(tx);
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_200"), e);
			HibernateFactory.rollbackTransaction(tx);
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Removes only the first filter with that name. The break ends the iteration right after
	 * iter.remove().
	 */
	public static void deleteScanFilter(String projName, String filterName) {

		if ((projName == null) || (projName.trim().length() == 0)) {
			return;
		}
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return;
			}
			tx = HibernateFactory.beginTransaction(session);
			for (Iterator<ScanFilter> iter = proj.getScanFilters().iterator(); iter.hasNext();) {
				ScanFilter filter = iter.next();
				if (filterName.equals(filter.getName())) {
					iter.remove();
					break;
				}
			}
			HibernateFactory.commitTransaction(tx);
			return;
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_199"), e);
			HibernateFactory.rollbackTransaction(tx);
		} finally {
			HibernateFactory.closeSession(session);
		}
	}

	/**
	 * Replaces the filter with the same name as filterToUpdate by filterToUpdate, if such a filter exists
	 */
	public static void updateScanFilter(String projName, ScanFilter filterToUpdate) {

		// The old filter is removed through the iterator and the new one added, then the loop
		// breaks at once. Adding to the set while still iterating would make the iterator fail on
		// its next step. No filter with that name means nothing is added.
		if ((projName == null) || (projName.trim().length() == 0)) {
			return;
		}
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateFactory.getSession(projName);
			Project proj = getProject(session, projName);
			if (proj == null) {
				GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
				return;
			}
			tx = HibernateFactory.beginTransaction(session);
			for (Iterator<ScanFilter> iter = proj.getScanFilters().iterator(); iter.hasNext();) {
				ScanFilter filter = iter.next();
				if (filterToUpdate.getName().equals(filter.getName())) {
					iter.remove();
					// Add the updated scan Filter to the project
					proj.getScanFilters().add(filterToUpdate);
					session.update(proj);
					break;
				}
			}
			HibernateFactory.commitTransaction(tx);
			return;
		} catch (Exception e) {
			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_199"), e);
			HibernateFactory.rollbackTransaction(tx);
		} finally {
			HibernateFactory.closeSession(session);
		}
	}
}
