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
	private static final String SCAN_BASE_NAME = CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNTITLE_131"); //$NON-NLS-1$
	private static final int SCAN_RESULT_DETAIL_LENGTH = 255;
	private static final int SCAN_RESULT_LINE_LENGTH = 255;
	private static final int SCAN_RESULT_FILTER_REASON_LENGTH = 100;
	private static final int MAX_LINES_DIFFERENCE = 5;
	// Threashold for similarity of similar scan results
	// e.g. String matches should be >= 75% the same
	private static final double SIMILARITY_THREASHOLD = 0.75;
	

    public static synchronized Project getProject(String projName)
    {
        Session s = null;
        try
        {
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

    public static synchronized Project getProject(Session s, String projName)
    {
        Transaction tx = null;
        String query = null;

        if (projName == null || projName.trim().length() == 0)
            return null;

        try
        {
            tx = s.beginTransaction();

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
                if (ex instanceof LockAcquisitionException)
                {
                    try
                    {
                        // rollback the transaction before trying the query
                        // again
                        HibernateFactory.rollbackTransaction(tx);
                        Thread.sleep(15000);
                        GyzrLogger
                                .getLogger(ProjectDao.class)
                                .warn(
                                        "In getProject trying to execute query a second time due to LockAcquisitionException: " + query); //$NON-NLS-1$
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

            HibernateFactory.commitTransaction(tx);

            return proj;
        }
        catch (Exception e)
        {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_133") + projName, e); //$NON-NLS-1$
            HibernateFactory.rollbackTransaction(tx);
            return null;
        }
    } // getProject(Session, String)
    
    public static void renameProject(String projectName, String newProjectName)
	{
    	Session s = null;
    	Transaction tx = null;
    	try
    	{
    		s = HibernateFactory.getSession(newProjectName);
    		Project proj = ProjectDao.getProject(s, projectName);
    		if(proj==null)
    		{
    			GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projectName);
    			return;
    		}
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
    
	private static String generateScanName(String projName, String scanBaseName )
	{
		if (projName == null || projName.trim().length() == 0)
			return null;
		
		String[] scanNames = ProjectDao.getScanNames(projName, true);
		int count = 1;
	    String name = scanBaseName + count;

	    boolean hasName = true;
	    while(hasName)
	    {
	    	hasName = false;
	    	for( String scanName : scanNames )
	    	{
	    		if( scanName.equals( name ))
	    		{
	    			hasName = true;
	    			name = scanBaseName + ++count;
	    			break;
	    		}
	    	}
	    }
	    
		return name;	
	}
	public static String getNewScanName(String projName)
	{
		return generateScanName(projName, SCAN_BASE_NAME);
	}
	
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
		if (projName == null || projName.trim().length() == 0)
			return;

		RulesetData[] rulesets = RulesetData.getRulesetArray(ruleSetTable);

		if( rulesets.length == 0 )
		{
			GyzrLogger.getLogger(ProjectDao.class).fatal( CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.NORULES_134") + LoginExecutor.getUser().getUsername() ); //$NON-NLS-1$
			return;
		}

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
			scan.setSourceEncoding("systemDefault");
			scan.setResourceEncoding( ScanConfiguration.getDefaultResourceEncoding(ruleset) );
			
			boolean isUnsafeSupported = GISupportedLanguages.isLocaleSensitiveMethodSupported(language);
			
			// Add the scan types (1 embedded strings, 2 locale-sensitive methods,
			// 3 general patterns, 4 image references)
			ScanType embeddedStrings = new ScanType();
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

			scan.getScanTypes().add(embeddedStrings);
			scan.getScanTypes().add(unsafeMethods);
			scan.getScanTypes().add(patternMatches);
			scan.getScanTypes().add(imageReferences);

			// create a default scan path
    		Set<ScanPath> scanPathSet= new HashSet<ScanPath>();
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
			if(encoding != null)
				scan.setSourceEncoding(encoding);
			else
				scan.setSourceEncoding("systemDefault");

			scan.setResourceEncoding( ScanConfiguration.getDefaultResourceEncoding(ruleset) );

			boolean isUnsafeSupported = GISupportedLanguages.isLocaleSensitiveMethodSupported(language);

			// Add the scan types (1 embedded strings, 2 locale-sensitive methods,
			// 3 general patterns, 4 image references)
			ScanType embeddedStrings = new ScanType();
			embeddedStrings.setResultType(1);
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
				unsafeMethods.setEnabled( isUnsafeSupported && checkLocaleSensitiveMethods );
			}
			else
			{
				unsafeMethods.setEnabled( isUnsafeSupported );
			}

			ScanType patternMatches = new ScanType();
			patternMatches.setResultType(3);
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
	    		ScanPath sc = new ScanPath("");
	    		scanPathSet.add(sc);				
			}
			
			// add the scan path set to the scan
    		scan.setScanPathSet(scanPathSet);
    		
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
			tx = HibernateFactory.beginTransaction(s);

			// create the scan object
			Scan scan = new Scan();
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
			
			scan.setAdvKey( config.getAdvancedKeyString() );
			scan.setShareStrings( config.getShareCommonStringsAsString() );

			scan.setRetrievalMethod( config.getStringRetrievalMethod() );
			scan.setResFileType( config.getResourceType() );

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
			scan.setIncludeFilePath("Not Used");
			scan.setBasFilePath("Not Used");
			
			scan.setResultEncoding("systemDefault");
			scan.setSourceEncoding( config.getSourceEncoding() );
			scan.setResourceEncoding( config.getResourceEncoding() );
				
			// Add the scan types (1 embedded strings, 2 locale-sensitive methods,
			// 3 general patterns, 4 image references)
			ScanType embeddedStrings = new ScanType();
			embeddedStrings.setResultType(1);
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
			GyzrLogger.getLogger(ProjectDao.class).error( CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_135") + config.getScanName(), e); //$NON-NLS-1$
			HibernateFactory.rollbackTransaction(tx);
		}
		finally
		{
			HibernateFactory.closeSession(s);
		}    

	}
	
	private static String getDuplicateScanName(String projName, String originalScanName)
	{
		return generateScanName(projName,originalScanName);		
	}
	public static String createDuplicateScan(String projName, String originalScanName)
	{
		String scanName = getDuplicateScanName(projName, originalScanName);
		
		if( scanName != null )
		{
	    	duplicateScan(projName, scanName, originalScanName);
		}
		return scanName;
	}
	

}
