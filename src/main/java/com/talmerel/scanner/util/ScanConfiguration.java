package com.talmerel.scanner.util;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.facade.ScanFacade;
import com.talmerel.database.hibernate.pojos.RuleSet;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanType;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.database.hibernate.util.ProjectDao;
import com.talmerel.scanner.comm.RestResponse;
import com.talmerel.scanner.investigator.ScanController;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.resources.GIResourceFrequencies;
import com.talmerel.scanner.resources.GIResourceTypes;
import com.talmerel.scanner.resources.codegenerators.CodeGenerator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Per-scan settings persisted through ProjectDao. An instance flagged empty never reads from or
 * writes to the database.
 */
public class ScanConfiguration extends GObservable {

	/**
	 * Number of possible scan result types: embedded strings, unsafe methods, general patterns and image references.
	 */
	public static final int SCAN_RESULT_TYPES = 4;
	public static final String GI_SET_NAME_DEFAULT = "MainSet";
	public static final String NO_VARIANT = "NULL";

	public static final String GI_CATALOG_DESCRIPTION_VAR_DEFAULT = "catDesc";
	public static final String DEFAULT_RESOURCE_ENCODING = "UTF-8";

	private String scanName;
	private String scanDescription;
	private String scanModel;
	private String projectName;

	private RulesetData rulesetData;

	public final static String GI_TODO_COMMENT_DEFAULT = CoreMessages
			.getString("com.talmerel.scanner.util.ScanConfiguration.GLOBALY_6"); //$NON-NLS-1$
	public final static String GI_START_IGNORE_COMMENT_DEFAULT = CoreMessages
			.getString("com.talmerel.scanner.util.ScanConfiguration.GLOBALY_7");
	public final static String GI_IGNORE_NEXT_LINE_COMMENT_DEFAULT = CoreMessages
			.getString("com.talmerel.scanner.util.ScanConfiguration.GLOBALY_8");
	public final static String GI_END_IGNORE_COMMENT_DEFAULT = CoreMessages
			.getString("com.talmerel.scanner.util.ScanConfiguration.GLOBALY_10");
	private final static String GI_EXTRACTED_COMMENT_DEFAULT = CoreMessages
			.getString("com.talmerel.scanner.util.ScanConfiguration.GLOBALY_9");

	private final static String GI_IGNORE_STRING_COMMENT_DEFAULT = "$NON-NLS-[number]$";
	private final static String GI_IGNORE_LINE_COMMENT_DEFAULT = "$NON-NLS-L$";

	private static final String GLOBALYZER_RESULTS_DIR = "Globalyzer";
	private static final String DIAGNOSTICS_RESULTS_DIR = "Diagnostics";
	private static final String DIAGNOSTIC_PAGES_ZIP = "diagnosticPages.zip";

	private String advKey_string = "";

	private String m_ignoreStringComment = GI_IGNORE_STRING_COMMENT_DEFAULT;
	private String m_ignoreLineComment = GI_IGNORE_LINE_COMMENT_DEFAULT;
	private String m_diagnosticReportName = "DiagnosticScan.html";
	private String m_todoComment = GI_TODO_COMMENT_DEFAULT;
	private String m_ignoreNextLineComment = GI_IGNORE_NEXT_LINE_COMMENT_DEFAULT;
	private String m_startIgnoreComment = GI_START_IGNORE_COMMENT_DEFAULT;
	private String m_endIgnoreComment = GI_END_IGNORE_COMMENT_DEFAULT;
	private String m_extractedComment = GI_EXTRACTED_COMMENT_DEFAULT;
	/**
	 * This field is static and shared by all instances. m_hierarchyString below is the
	 * per-instance copy that is written to the database.
	 */
	private static String m_hiearchString = "";
	private String m_hierarchyString = "";

	/** The string that is used as the generic advanced key */
	public static final String DEFAULT_ADV_KEY_ID = "{FILE:4}_{STRING:7}_{ID}";
	private static final String DEFAULT_ADV_KEY_UID = "{FILE:4}_{STRING:7}_{UID}";

	private String m_resourceType = "properties";
	private GIResourceFrequencies m_resourceFileFrequency = GIResourceFrequencies.RESOURCE_PER_PROJECT;

	/**
	 * May hold either a directory or a file path; getResourceFilePath handles both.
	 */
	private String m_resourceFilePath = null;
	// This value is for import with all resources in one directory
	private String m_baseDirPath = null;
	/**
	 * The placeholder "systemDefault" is resolved by EncodingUtilities.createEncoding in the
	 * getters.
	 */
	private String m_resourceEncoding = "systemDefault";
	private String m_sourceEncoding = "systemDefault";
	private CodeGenerator m_taglibrary;
	private String m_stringRetrievalMethod = "getString";
	private boolean m_useRetrievalClass = false;
	private String m_stringRetrievalClass = "";
	private String m_stringRetrievalPackage = "";

	private String m_setName = GI_SET_NAME_DEFAULT;
	private boolean m_shareCommonStrings = true;
	private String m_catalogDescriptionVar = GI_CATALOG_DESCRIPTION_VAR_DEFAULT;
	private boolean m_embeddedStringsBoolean = true;
	private boolean m_unsafeMethodsBoolean = true;
	private boolean m_generalPatternsBoolean = true;
	private boolean m_imageReferencesBoolean = true;

	private boolean m_isDirty = false;
	private boolean diagnosticScan = false;
	private int diagScanStatus = 0;
	private String m_diagnosticReportPath = null;

	/**
	 * The key counter starts at 1 and is persisted as the current key value.
	 */
	private int m_keyCounterValue = 1;
	/**
	 * Holds the user's result-type flags while a diagnostic scan forces them all on.
	 * SCAN_RESULT_TYPES sets the length.
	 */
	private boolean[] savedScanResultTypes = new boolean[SCAN_RESULT_TYPES];
	private boolean isScanResultTypesSaved = false;
	private boolean isEmpty = false;

	/**
	 * Builds an empty configuration whose defaults are based on the user's home directory. Because
	 * isEmpty is true, loadConfig and storeConfig do nothing on it.
	 */
	private ScanConfiguration() {
		projectName = "";
		scanName = "";
		isEmpty = true;
		rulesetData = null;
		setDefaultValues(System.getProperty("user.home"));
	}

	/**
	 * Constructor which loads the persisted configuration of the scan.
	 * 
	 * @param projectName
	 * @param scanName
	 */
	public ScanConfiguration(String projectName, String scanName) {
		super();
		this.projectName = projectName;
		this.scanName = scanName;
		loadConfig();
	}

	/**
	 * Constructor which can also determine whether or not it should load any persisted data
	 * 
	 * @param projectName
	 * @param scanName
	 * @param doLoadFromDb
	 */
	public ScanConfiguration(String projectName, String scanName, boolean doLoadFromDb) {
		super();
		this.projectName = projectName;
		this.scanName = scanName;

		if (doLoadFromDb) {
			loadConfig();
		}
		else {
			// Without a database load, the defaults are based on the project's base path, as
			// loadConfig would set them.
			setDefaultValues(ProjectDao.getBasePath(projectName));
		}
	}

	public void setIsDirty(boolean b) {

		m_isDirty = b;
	}

	public boolean getIsDirty() {

		return m_isDirty;
	}

	/**
	 * Change the name of the scan in the ProjectConfiguration, then store the configuration in the database.
	 * 
	 * @param newName
	 */
	public void changeName(String newName) {

		String oldName = scanName;
		scanName = newName;
		// scanName is updated before the project configuration is notified. storeConfig(oldName)
		// then writes under the old name a facade that already carries the new name.
		GyzrConfig.getInstance().getProjectConfiguration().changeScanName(oldName, newName, this);
		storeConfig(oldName);
	}

	/**
	 * Store the properties in the configuration.
	 */
	public void storeConfig() {
		// Empty configurations are never written.
		if (isEmpty) {
			return;
		}
		// Store to db
		ProjectDao.setScanProperties(projectName, this.scanName, getScanFacade());
	}

	/**
	 * Store the properties in the configuration under the given scan name.
	 * 
	 * @param name
	 */
	private void storeConfig(String name) {
		if (isEmpty) {
			return;
		}
		// Store to db
		ProjectDao.setScanProperties(projectName, name, getScanFacade());
	}

	/**
	 * Method to set the ScanFacade properties
	 * @return
	 */
	private ScanFacade getScanFacade() {

		ScanFacade scanFacade = new ScanFacade();
		scanFacade.setName(scanName);
		scanFacade.setDescription(scanDescription);
		scanFacade.setModel(scanModel);
		// -1 and empty strings are stored when no ruleset is selected. reloadRulesetInfo treats a
		// negative id as "pick the first ruleset".
		scanFacade.getRuleSet().setRulesetId(rulesetData != null ? rulesetData.getId() : -1L);
		scanFacade.getRuleSet().setName(rulesetData != null ? rulesetData.getName() : "");
		scanFacade.getRuleSet().setLanguage(rulesetData != null ? rulesetData.getLanguage() : "");
		scanFacade.getRuleSet().setLanguageVariant(rulesetData != null ? rulesetData.getVariant() : "");
		scanFacade.setResourceEncoding(getResourceEncoding());
		scanFacade.setSourceEncoding(getSourceEncoding());
		// The result encoding is never taken from this configuration. It is always recomputed from
		// EncodingUtilities.getEncoding(null).
		scanFacade.setResultEncoding(EncodingUtilities.getEncoding(null));
		scanFacade.setResFileType(getResourceType());
		// The frequency is persisted as the enum ordinal and read back through
		// GIResourceFrequencies.getFrequency in setConfiguration. Reordering the enum constants
		// changes the meaning of stored values.
		scanFacade.setResFileFreq(m_resourceFileFrequency.ordinal());
		scanFacade.setTagLib(GIResourceController.getInstance().getTagLibs().getName(getTagLibrary()));
		scanFacade.setRetrievalMethod(getStringRetrievalMethod());
		scanFacade.setUseRetrievalClass(getUseRetrievalClass());
		scanFacade.setRetrievalClass(getStringRetrievalClass());
		scanFacade.setRetrievalPackage(getStringRetrievalPackage());
		scanFacade.setKeyCurVal(m_keyCounterValue);
		// Start and end key values are always stored as 0. setConfiguration reads them back
		// without keeping them.
		scanFacade.setKeyEndVal(0);
		scanFacade.setKeyStartVal(0);
		scanFacade.setAdvKey(advKey_string);
		scanFacade.setSetUnixCat(getSetName());
		scanFacade.setNlCatdVar(getCatalogDescriptionVar());
		// Persisted as "yes" or "no" and parsed back case-insensitively by
		// setShareCommonStrings(String).
		scanFacade.setShareStrings(getShareCommonStringsAsString());
		// needed for the resource file path...
		scanFacade.setResFilePath(getResourceFilePathValue());
		// These are just needed for the database
		scanFacade.setHeaderFilePath("Not Used");
		scanFacade.setIncludeFilePath("Not Used");
		scanFacade.setBasFilePath("Not Used");
		scanFacade.setIgnoreStringComment(m_ignoreStringComment);
		scanFacade.setIgnoreLineComment(m_ignoreLineComment);
		scanFacade.setTodoComment(m_todoComment);
		scanFacade.setNextLineIgnoreComment(m_ignoreNextLineComment);
		scanFacade.setStartIgnoreComment(m_startIgnoreComment);
		scanFacade.setEndIgnoreComment(m_endIgnoreComment);
		scanFacade.setExternalizedStringComment(m_extractedComment);
		scanFacade.setHierarchyString(m_hierarchyString);

		// The flag order is embedded strings, unsafe methods, general patterns, image references.
		// It matches result types 1 to 4 in setConfiguration and indices 0 to 3 of
		// savedScanResultTypes.
		scanFacade.setScanTypes(m_embeddedStringsBoolean, m_unsafeMethodsBoolean, m_generalPatternsBoolean,
								m_imageReferencesBoolean);
		return scanFacade;
	}

	/**
	 * Loads the configuration from the {@code ProjectDao}. The database is NOT updated.
	 */
	public void loadConfig() {

		loadConfig(false);
	}

	/**
	 * Loads the configuration from the {@code ProjectDao}, invoking {@link ScanConfiguration#storeConfig()} if {@code doUpdate} is true.
	 * @param doUpdate If true, the persistent store will be updated with current configuration properties
	 */
	public void loadConfig(boolean doUpdate) {

		// An empty configuration is left untouched; not even the defaults are reset.
		if (isEmpty) {
			return;
		}
		// If specified, store the properties now
		if (doUpdate) {
			// The current in-memory values are stored before the defaults are reset and reloaded,
			// so they reach the database first and come back through loadScanConfiguration.
			storeConfig();
		}
		// Defaults are applied first so that anything the stored scan does not supply keeps its
		// default value.
		setDefaultValues(ProjectDao.getBasePath(projectName)); // Set the defaults
		ProjectDao.loadScanConfiguration(projectName, this);
	}

	/**
	 * Denotes whether or not this is an empty config
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		return isEmpty;
	}

	/**
	 * Accessor to determine whether or not the scan configuration info is a usable config: it needs a ruleset with a
	 * language and must not be empty.
	 * 
	 * @return
	 */
	public boolean isValid() {
		return ((rulesetData != null) && (rulesetData.getLanguage() != null) && !isEmpty);
	}

	/**
	 * Set the initial parameters of the scan configuration
	 */
	public void setDefaultValues(String baseDirectory) {
		try {
			// If normalizing throws, the rest of the block is skipped. On a fresh instance the
			// resource paths, description and model then stay null.
			baseDirectory = GIUtilities.normalizePath(baseDirectory);
			m_resourceFilePath = GIUtilities.normalizePath(baseDirectory);
			// The base directory is kept separately from the resource path, which setters and
			// setConfiguration may later replace with a file path.
			m_baseDirPath = m_resourceFilePath;
			scanDescription = "";
			scanModel = "";
		}
		catch (Exception e) {
			GyzrLogger.getLogger(getClass()).error(
					CoreMessages
							.getString("com.talmerel.scanner.util.ScanConfiguration.UNABLET_12") + e.getMessage());
		}
	}

	/***
	 * Method sets the items in the ScanConfiguration based on the passed scan database object.
	 * @param scan
	 */
	public void setConfiguration(Scan scan) {

		// Each ScanType carries a result type from 1 to 4. Other values are ignored, and a type
		// missing from the set leaves its flag at its current value.
		Set<ScanType> scantypes = scan.getScanTypes();

		// Look at all the scan types and set the associated result type flags of this scan config
		Iterator<ScanType> typeIter = scantypes.iterator();
		while (typeIter.hasNext()) {
			ScanType type = typeIter.next();
			if (type.getResultType().equals(1)) {
				m_embeddedStringsBoolean = type.getEnabled();
			}
			else if (type.getResultType().equals(2)) {
				m_unsafeMethodsBoolean = type.getEnabled();
			}
			else if (type.getResultType().equals(3)) {
				m_generalPatternsBoolean = type.getEnabled();
			}
			else if (type.getResultType().equals(4)) {
				m_imageReferencesBoolean = type.getEnabled();
			}
		}

		// Get all the values stored in the scan object
		this.scanName = scan.getName();
		this.scanDescription = scan.getDescription();
		this.scanModel = scan.getModel();
		RuleSet ruleset = scan.getRuleSet();
		// setRuleSet may write a corrected ruleset id to the database and reload the user
		// rulesets.
		setRuleSet(ruleset.getRulesetId(), ruleset.getName());
		m_resourceEncoding = scan.getResourceEncoding();
		m_sourceEncoding = scan.getSourceEncoding();
		m_resourceType = scan.getResFileType();
		m_resourceFileFrequency = GIResourceFrequencies.getFrequency(scan.getResFileFreq());
		m_taglibrary = GIResourceController.getInstance().getTagLibs().get(scan.getTagLib());
		m_stringRetrievalMethod = scan.getRetrievalMethod();
		m_useRetrievalClass = scan.getUseRetrievalClass();
		m_stringRetrievalClass = scan.getRetrievalClass();
		m_stringRetrievalPackage = scan.getRetrievalPackage();
		m_keyCounterValue = scan.getKeyCurVal();
		scan.getKeyEndVal();
		scan.getKeyStartVal();
		advKey_string = scan.getAdvKey();
		m_setName = scan.getSetUnixCat();
		m_catalogDescriptionVar = scan.getNlCatdVar();
		setShareCommonStrings(scan.getShareStrings());
		// m_baseDirPath is not touched here. It keeps the base directory set by setDefaultValues
		// during loadConfig.
		m_resourceFilePath = GIUtilities.normalizePath(scan.getResFilePath());
		setTodoComment(scan.getTodoComment());
		setEndIgnoreComment(scan.getEndIgnoreComment());
		setStartIgnoreComment(scan.getStartIgnoreComment());
		setIgnoreNextLineComment(scan.getNextLineIgnoreComment());
		setExtractedComment(scan.getExternalizedStringComment());
		// Hierarchy strings go through a static field, so every instance sees the value most
		// recently loaded or set by any scan. Only the instance copy is persisted.
		setHierarchString(scan.getHierarchyString());
	}

	/**
	 * <p>
	 * Update the ruleset info for this scan from the available user rulesets.
	 * 
	 * @param doReloadRulesets
	 *            if true, the available rulesets are reloaded first.
	 */
	public void reloadRulesetInfo(boolean doReloadRulesets) {

		reloadRulesetInfo(doReloadRulesets, false);
	}

	/**
	 * <p>
	 * Update the ruleset info for this scan from the available user rulesets.
	 * 
	 * @param doReloadRulesets
	 *            if true, the available rulesets are reloaded first.
	 * @param doReloadRulesetData
	 *            if true, the data of the selected ruleset is loaded as well.
	 */
	public void reloadRulesetInfo(boolean doReloadRulesets, boolean doReloadRulesetData) {
		try {
			// Rulesets are fetched only when none are cached or a reload is forced. On failure a
			// fatal status is reported and rulesetData is left as it was.
			if (GyzrConfig.getInstance().getAllAvailableUserRulesets() == null || doReloadRulesets) {
				RestResponse response = GyzrConfig.getInstance().loadUserRulesets();
				if (response == null || !response.isOK()) {
					reportStatus(CoreMessages
										 .getString("com.talmerel.scanner.util.ScanConfiguration.UNABLET_13"), GObservableReportStatus.FATAL);
					return;
				}
			}
			// The id comes from the current rulesetData. With none loaded it is -1, which leads to
			// the first-ruleset branch below.
			long ruleSetId = getRuleSetId();
			if (ruleSetId >= 0) {
				RulesetData data = GyzrConfig.getInstance().getAllAvailableUserRulesets().get(ruleSetId);
				if (data != null) {
					rulesetData = data;
					if (doReloadRulesetData) {
						rulesetData.loadRulesetData();
					}
				}
				else {
					// An id that is no longer among the available rulesets clears the ruleset, so
					// isValid returns false afterwards.
					rulesetData = null;
				}
			}
			else {
				// If the ruleset is -1 then we don't have a ruleset for the scan yet, so get the first one and update the database
				RulesetData ruleset = GyzrConfig.getInstance().getAllAvailableUserRulesets().getFirst();
				rulesetData = ruleset;
				if (doReloadRulesetData) {
					rulesetData.loadRulesetData();
				}
				// Store it in the database
				loadConfig(true);
			}
		}
		catch (Exception e) {
			reportStatus(CoreMessages
								 .getString("com.talmerel.scanner.util.ScanConfiguration.GLOBALY_14"), getScanName(), GObservableReportStatus.FATAL, false);
			reportStatus(CoreMessages
								 .getString("com.talmerel.scanner.util.ScanConfiguration.PLEASEM_15"), getScanName(), GObservableReportStatus.FATAL, false);
			reportStatus(CoreMessages
								 .getString("com.talmerel.scanner.util.ScanConfiguration.ALSOCHE_16"), getScanName(), GObservableReportStatus.FATAL, true);
		}

	}

	public static ScanConfiguration getEmptyScanConfiguration() {
		ScanConfiguration sc = new ScanConfiguration();
		return sc;
	}

	/**
	 * <p>
	 * Creates a new empty scan configuration carrying over the name, description and model of the passed in scan
	 * configuration.
	 * 
	 * @param origConfig
	 * @return
	 */
	public static ScanConfiguration getEmptyScanConfiguration(ScanConfiguration origConfig) {
		// Only the name, description and model are carried over. Everything else keeps its
		// default, and the copy stays empty, so it is never stored.
		ScanConfiguration sc = new ScanConfiguration();
		sc.scanName = origConfig.getScanName();
		sc.scanDescription = origConfig.getScanDescription();
		sc.scanModel = origConfig.getScanModel();
		return sc;
	}

	/**
	 * <p>
	 * Creates a new empty scan configuration with the given name and, if not null, description.
	 * 
	 * @param name
	 * @param description
	 * @return
	 */
	public static ScanConfiguration getEmptyScanConfiguration(String name, String description) {
		ScanConfiguration sc = new ScanConfiguration();
		sc.scanName = name;
		// A null description keeps the empty default set by setDefaultValues.
		if (description != null) {
			sc.scanDescription = description;
		}
		return sc;
	}

	/**
	 * @return resourceType
	 */
	public String getResourceType() {
		return m_resourceType;
	}

	/**
	 * @return ruleset
	 */
	public String getRuleSetName() {
		return (rulesetData != null ? rulesetData.getName() : "");
	}

	/**
	 * @return ruleset id
	 */
	public long getRuleSetId() {
		return (rulesetData != null ? rulesetData.getId() : -1L);
	}

	/**
	 * @return encoding of the resource file
	 */
	public String getResourceEncoding() {
		// The raw value, for example "systemDefault", is stored in the field. The getter returns
		// the resolved encoding, which is what gets persisted.
		return EncodingUtilities.createEncoding(m_resourceEncoding);
	}

	/**
	 * @return resource file frequency
	 */
	public GIResourceFrequencies getResourceFileFrequency() {
		return m_resourceFileFrequency;
	}

	/**
	 * @return true if the resource files are per project
	 */
	public boolean isProjectFrequency() {
		return (m_resourceFileFrequency == GIResourceFrequencies.RESOURCE_PER_PROJECT);
	}

	/**
	 * @return source encoding
	 */
	public String getSourceEncoding() {
		return EncodingUtilities.createEncoding(m_sourceEncoding);
	}

	/**
	 * @return tag library
	 */
	public CodeGenerator getTagLibrary() {
		return m_taglibrary;
	}

	/**
	 * @return start ignore comment
	 */
	public String getStartIgnoreComment() {
		return m_startIgnoreComment;
	}

	/**
	 * @return string retrieval method
	 */
	public String getStringRetrievalMethod() {
		return m_stringRetrievalMethod;
	}

	/**
	 * @return state of if we should use retrieval class.
	 */
	public boolean getUseRetrievalClass() {
		return m_useRetrievalClass;
	}

	/**
	 * @return string retrieval class
	 */
	public String getStringRetrievalClass() {
		return m_stringRetrievalClass;
	}

	/**
	 * @return string retrieval package
	 */
	public String getStringRetrievalPackage() {
		return m_stringRetrievalPackage;
	}

	/**
	 * @return String
	 */
	public String getSetName() {
		return m_setName;
	}

	/**
	 * @return shareCommonStrings
	 */
	public boolean getShareCommonStrings() {
		return m_shareCommonStrings;
	}

	/**
	 * @return shareCommonStrings as a string
	 */
	public String getShareCommonStringsAsString() {
		return (m_shareCommonStrings ? "yes" : "no");
	}

	/**
	 * @return catalogDescriptionVar
	 */
	public String getCatalogDescriptionVar() {
		return m_catalogDescriptionVar;
	}

	/**
	 * @return scan description
	 */
	public String getScanDescription() {
		return scanDescription;
	}

	/**
	 * @return Returns the model.
	 */
	public String getScanModel() {
		return scanModel;
	}

	/**
	 * @return scan name
	 */
	public String getScanName() {
		return scanName;
	}

	/**
	 * @return project name
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * Returns the resource file path without defaulting, falling back to the default path if none is found.
	 * 
	 * @return
	 */
	public String getResourceFilePathValue() {
		// Passing false keeps the stored file name even when its extension does not match the
		// current type.
		String path = getResourceFilePath((String) null, getResourceType(), false);
		if (path != null) {
			return path;
		}
		return getResourceFilePath((String) null, getResourceType(), true);
	}

	/**
	 * Get the path to the language resource file, using the default when applicable.
	 * 
	 * @return the language resource file.
	 */
	public String getResourceFilePath() {
		return getResourceFilePath((String) null, getResourceType(), true);
	}

	/**
	 * <p>
	 * Get the resource file path for this scan and the given resource type.
	 * 
	 * @param type
	 *            string for type
	 * @param useDefault
	 *            whether or not to determine if we should be using the default
	 * @return the resource file path, or null if type is null.
	 */
	public String getResourceFilePath(String type, boolean useDefault) {
		// A null type returns null without consulting the configuration.
		if (type == null) {
			return null;
		}

		return getResourceFilePath(null, type, useDefault);
	}

	/**
	 * Per-source lookup that never substitutes a default file name.
	 */
	public String getResourceFilePath(String sourceFilePath) {
		return getResourceFilePath(sourceFilePath, getResourceType(), false);
	}

	/**
	 * <p>
	 * Get the path to the language resource file.
	 * 
	 * @param sourceFilePath
	 *            The full path to an existing file in the project being scanned.
	 * @param type
	 *            string for resource file
	 * @param useDefault
	 *            whether or not to determine if we should be using the default
	 * 
	 * @return the language resource file name.
	 */
	private String getResourceFilePath(String sourceFilePath, String type, boolean useDefault) {
		String returnPath = m_resourceFilePath;
		// With per-source frequency the resource file sits beside each source file. Without a
		// source path only the directory of the configured path is returned.
		if (!isProjectFrequency()) {
			// build the resource file name from the directory of the configured resource path
			returnPath = GIUtilities.normalizePath(GIUtilities.getDirectory(m_resourceFilePath));

			if (sourceFilePath != null) {
				String filePath = null;
				// For resx a trailing .cs is stripped before the resource extension is added. For
				// example, ".../Form1.cs" becomes ".../Form1." followed by the extension for the
				// type.
				if (type.equals("resx")) {
					// resx resources are for C#, so strip the source extension before adding the resource one.
					filePath = GIUtilities.getPathFromSourceWithExt(m_resourceFilePath, sourceFilePath,
																	   "");

					if (filePath.endsWith(".cs")) {
						// 3 is the length of ".cs".
						filePath = filePath.substring(0, filePath.length() - 3);
					}
					filePath = filePath + "." + GIResourceTypes.getExtensionFromType(type);
				}
				else {
					// create the resource file to be located at the MessageBundle.property location
					filePath = GIUtilities.getPathFromSource(m_resourceFilePath, sourceFilePath,
																"." + GIResourceTypes.getExtensionFromType(type));
				}
				returnPath = GIUtilities.normalizePath(filePath);
			}
			return returnPath;
		}
		// else PROJECT frequency
		returnPath = m_resourceFilePath;
		// A null stored path yields null in project frequency whatever useDefault is.
		if (returnPath == null) {
			return null;
		}
		File rcFileTest = new File(returnPath);
		// A directory gets a generated file name. For example, with directory "/work/app", project
		// "Demo" and a type whose extension is ext, the result is "/work/app/Demo.ext". For
		// strings it is "/work/app/en.lproj/Demo.ext". For android the extension value becomes the
		// whole file name under res/values/.
		if (rcFileTest.isDirectory()) {
			returnPath = GIUtilities.normalizePath(returnPath);
			// The trailing slash is needed because the remaining pieces are appended directly.
			if (!returnPath.endsWith("/")) {
				returnPath = returnPath + "/";
			}
			if (type.equals("strings")) {
				returnPath = returnPath + "en.lproj";
				returnPath = returnPath + "/" + projectName + "." +
							 GIResourceTypes.getExtensionFromType(type);
			}
			else if (type.equals("android")) {
				returnPath = returnPath + "res/values/";
				returnPath = returnPath + GIResourceTypes.getExtensionFromType(type);
			}
			else {
				returnPath = returnPath + projectName + "." +
							 GIResourceTypes.getExtensionFromType(type);
			}
		}
		else
			// check to see if we should make it of the default type
			// we'll do this only if the current return path already ends
			// with a resource type extension.
			if (GIUtilities.endsWithResourceType(rcFileTest) && useDefault) {
				// A stored path to strings.xml is dropped in favour of the base directory saved by
				// setDefaultValues, so a changed type does not build on the Android path.
				int index = returnPath.indexOf("/strings.xml");
				if (index != -1) {
					// handle case of the user entering the full path of the strings file, but we changed the type.
					returnPath = GIUtilities.normalizePath(m_baseDirPath);
					if (!returnPath.endsWith("/")) {
						returnPath = returnPath + "/";
					}
				}
				if (type.equals("android")) {
					returnPath = GIUtilities.normalizePath(GIUtilities.replaceFilename(
																			  returnPath,
																			  "res/values/"
																			+ GIResourceTypes.getExtensionFromType(type)));
				}
				else {
					returnPath = GIUtilities.normalizePath(GIUtilities.replaceFilename(
																			  returnPath,
																			  projectName + "."
																			+ GIResourceTypes.getExtensionFromType(type)));
				}
			}
		return returnPath;
	}

	/**
	 * @return project extensions
	 */
	public String[] getExtensions() {
		if (rulesetData == null) {
			// With no ruleset no extension matches, so isRulesetExtension returns false for every
			// extension.
			return new String[0];
		}

		return rulesetData.getFileExtensionsArr();
	}

	/**
	 * @return a list of the file extensions for this scan's ruleset as {@link FileExtensionData} objects.
	 */
	public List<FileExtensionData> getExtensionsData() {
		if (rulesetData == null) {
			return new ArrayList<FileExtensionData>();
		}

		return rulesetData.getFileExtensions();
	}

	public List<FileExtensionFilterData> getExtensionFiltersData() {
		if (rulesetData == null) {
			return new ArrayList<FileExtensionFilterData>();
		}

		return rulesetData.getFileExtensionFilters();
	}

	/**
	 * @return ruleset language variant
	 */
	public String getProjectLanguageVariant() {
		return (rulesetData != null ? rulesetData.getVariant() : "");
	}

	/**
	 * @return project programming language
	 */
	public String getProjectProgrammingLanguage() {
		return (rulesetData != null ? rulesetData.getLanguage() : "");
	}

	/**
	 * @return if this is a diagnostic scan
	 */
	public boolean getDiagnosticScan() {
		return diagnosticScan;
	}

	/**
	 * @return if we should look for embedded strings
	 */
	public boolean getEmbeddedStrings() {
		return m_embeddedStringsBoolean;
	}

	/**
	 * @return if we should look for unsafe methods
	 */
	public boolean getUnsafeMethods() {
		return m_unsafeMethodsBoolean;
	}

	/**
	 * @return if we should look for general pattern
	 */
	public boolean getGeneralPatterns() {
		return m_generalPatternsBoolean;
	}

	/**
	 * @return if we should look for image references
	 */
	public boolean getImageReferences() {
		return m_imageReferencesBoolean;
	}

	/**
	 * @return diagnostic scan status
	 */
	public int getDiagScanStatus() {
		return diagScanStatus;
	}

	/**
	 * get the path to the diagnostic report file
	 * @return
	 */
	public String getDiagnosticScanPath() {
		return getDiagnosticResultDirectory() + File.separator + getDiagnosticReportNameAndExt();
	}

	/**
	 * <p>
	 * Unzip the bundled diagnosticPages.zip into the diagnostic results directory.
	 * 
	 * @throws IOException
	 */
	public void copyDiagnosticPagesDirectory() throws IOException {
		File resultDirectory = new File(getDiagnosticResultDirectory());
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream("/" + DIAGNOSTIC_PAGES_ZIP);
		}
		catch (Exception e) {
			GyzrLogger.getLogger(getClass()).error(
					CoreMessages
							.getString("com.talmerel.scanner.util.ScanConfiguration.UNABLET_17") +
					DIAGNOSTIC_PAGES_ZIP, e);
			return;
		}
		GIUtilities.unzipFile(in, DIAGNOSTIC_PAGES_ZIP, resultDirectory);
	}

	/**
	 * <p>
	 * Get path where the diagnostic results are kept.
	 * 
	 * @return path to the diagnostic results directory
	 */
	public String getDiagnosticResultDirectory() {
		// If it's set, use the path that was set by the user when they create the new scan.
		if (m_diagnosticReportPath != null) {
			// A path set through setDiagnosticResultDirectory always wins over the default
			// location.
			return m_diagnosticReportPath;
		}
		// otherwise, use the default location
		return System.getProperty("user.home") + File.separator + GLOBALYZER_RESULTS_DIR + File.separator +
			   projectName + File.separator + DIAGNOSTICS_RESULTS_DIR + File.separator + scanName;
	}

	/**
	 * @return diagnostic report name
	 */
	public String getDiagnosticReportNameAndExt() {
		// Surrounding whitespace is trimmed before ".htm" is appended.
		return m_diagnosticReportName.trim() + ".htm";
	}

	/**
	 * @return ignore next line comment
	 */
	public String getIgnoreNextLineComment() {
		return m_ignoreNextLineComment;
	}

	/**
	 * @return end ignore comment
	 */
	public String getEndIgnoreComment() {
		return m_endIgnoreComment;
	}

	/**
	 * @return extracted string comment
	 */
	public String getExtractedComment() {
		return m_extractedComment;
	}

	/**
	 * @return hierarchy string
	 */
	public static String getHierarchString() {
		return m_hiearchString;
	}

	/**
	 * @return default advance key string
	 */
	public static String getDefaultAdvKeyString() {
		// The UID form is used only when the master setting dynamicallyGenerateKeys is true; the
		// setting defaults to false.
		return MasterDao.getInstance().getConfigValueBoolean("dynamicallyGenerateKeys", false) ? DEFAULT_ADV_KEY_UID : DEFAULT_ADV_KEY_ID;
	}

	/**
	 * @return old default advance key string
	 */
	public String getOldDefaultAdvKeyString() {
		// Always the ID form, whatever the dynamicallyGenerateKeys setting.
		return DEFAULT_ADV_KEY_ID;
	}

	/**
	 * @return key counter value
	 */
	public int getKeyCounterValue() {
		return m_keyCounterValue;
	}

	/**
	 * @return advanced key string
	 */
	public String getAdvancedKeyString() {
		return advKey_string;
	}

	/**
	 * @return ignore string comment
	 */
	public String getIgnoreStringComment() {
		return m_ignoreStringComment;
	}

	/**
	 * @return ignore line comment
	 */
	public String getIgnoreLineComment() {
		return m_ignoreLineComment;
	}

	/**
	 * @return todo comment
	 */
	public String getTodoComment() {
		return m_todoComment;
	}

	/**
	 * Set the ruleset used for this scan
	 */
	public void setRuleSet(long id, String name) {
		// The lookup tries the id first, then the name. If only the name matches, the found id is
		// written back to the stored scan. If the name also misses, rulesets are reloaded once and
		// the name is tried again. If that fails too, rulesetData stays null and only a warning is
		// logged.
		rulesetData = GyzrConfig.getInstance().getAllAvailableUserRulesets().get(id);
		if (rulesetData == null) {
			GyzrLogger.getLogger(getClass()).debug(
					CoreMessages
							.getString("com.talmerel.scanner.util.ScanConfiguration.UNABLET_18") + id);
			rulesetData = GyzrConfig.getInstance().getAllAvailableUserRulesets().getByName(name);
			// Only a non-negative id is written back, because -1 stands for no ruleset.
			if (rulesetData != null && rulesetData.getId() > -1L) {
				ProjectDao.setRuleSetId(projectName, scanName, rulesetData.getId());
			}
			else {
				GyzrConfig.getInstance().loadUserRulesets();
				rulesetData = GyzrConfig.getInstance().getAllAvailableUserRulesets().getByName(name);
				if (rulesetData != null && rulesetData.getId() > -1L) {
					ProjectDao.setRuleSetId(projectName, scanName, rulesetData.getId());
				}
				else {
					GyzrLogger.getLogger(getClass()).warn(
							CoreMessages
									.getString("com.talmerel.scanner.util.ScanConfiguration.UNABLET_19") +
							name);
				}
			}
		}
	}

	/**
	 * Sets the current ruleset data for this scan configuration.
	 * @param data
	 */
	public void setRulesetData(RulesetData data) {

		this.rulesetData = data;
	}

	/**
	 * Set the m_shareCommonStrings
	 * 
	 * @param share
	 *            what to set the value to.
	 */
	private void setShareCommonStrings(String share) {
		// Null leaves the current value. Any text other than "yes", in any case, means false.
		if (share == null) {
			return;
		}

		if (share.equalsIgnoreCase("yes")) {
			m_shareCommonStrings = true;
		}
		else {
			m_shareCommonStrings = false;
		}
	}

	/**
	 * Set the m_shareCommonStrings
	 *
	 * @param share
	 *            what to set the value to.
	 */
	public void setShareCommonStrings(boolean share) {
		m_shareCommonStrings = share;
	}

	/**
	 * Set the end ignore comment
	 * 
	 * @param comment
	 *            to set
	 */
	public void setEndIgnoreComment(String comment) {
		// Null restores the default instead of clearing the comment; the other comment setters
		// follow the same rule.
		if (comment == null) {
			m_endIgnoreComment = GI_END_IGNORE_COMMENT_DEFAULT;
		}
		else {
			this.m_endIgnoreComment = comment;
		}
	}

	/**
	 * Set the start ignore comment
	 * 
	 * @param comment
	 *            to set
	 */
	public void setStartIgnoreComment(String comment) {
		if (comment == null) {
			m_startIgnoreComment = GI_START_IGNORE_COMMENT_DEFAULT;
		}
		else {
			this.m_startIgnoreComment = comment;
		}
	}

	/**
	 * Set the ignore next line String
	 * 
	 * @param comment
	 *            to set
	 */
	public void setIgnoreNextLineComment(String comment) {
		if (comment == null) {
			m_ignoreNextLineComment = GI_IGNORE_NEXT_LINE_COMMENT_DEFAULT;
		}
		else {
			this.m_ignoreNextLineComment = comment;
		}
	}

	/**
	 * Set the extracted string comment
	 * 
	 * @param comment
	 *            to set
	 */
	public void setExtractedComment(String comment) {
		if (comment == null) {
			this.m_extractedComment = GI_EXTRACTED_COMMENT_DEFAULT;
		}
		else {
			this.m_extractedComment = comment;
		}
	}

	/**
	 * set the hierarchy string
	 * @param hierarchy
	 */
	public void setHierarchString(String hierarchy) {
		// Null becomes an empty string. The static field is written first, then copied into the
		// per-instance field that getScanFacade persists.
		if (hierarchy == null) {
			m_hiearchString = "";
		}
		else {
			m_hiearchString = hierarchy;
		}
		m_hierarchyString = m_hiearchString;
	}

	public void setDiagnosticScan(boolean newBool) {
		/*if we're currently setting this to true than we want to save off the current
		 * results types and later restore if we're turning it back off */
		if (newBool) {
			saveScanResultTypes();
		}
		else {
			if (!newBool && diagnosticScan) {
				restoreScanResultTypes();
			}
		}
		diagnosticScan = newBool;
	}

	private void restoreScanResultTypes() {
		// Indices follow the order used in saveScanResultTypes: embedded, unsafe, general
		// patterns, image references.
		m_embeddedStringsBoolean = savedScanResultTypes[0];
		m_unsafeMethodsBoolean = savedScanResultTypes[1];
		m_generalPatternsBoolean = savedScanResultTypes[2];
		m_imageReferencesBoolean = savedScanResultTypes[3];
		isScanResultTypesSaved = false;
	}

	private void saveScanResultTypes() {
		// The guard keeps repeated calls with true from overwriting the saved user flags with the
		// forced all-true values.
		if (!isScanResultTypesSaved) {
			savedScanResultTypes = new boolean[] { m_embeddedStringsBoolean, m_unsafeMethodsBoolean,
					m_generalPatternsBoolean, m_imageReferencesBoolean };
			m_embeddedStringsBoolean = true;
			m_unsafeMethodsBoolean = true;
			m_generalPatternsBoolean = true;
			m_imageReferencesBoolean = true;
			isScanResultTypesSaved = true;
		}
	}

	public void setDiagScanStatus(ScanController.ScanExecutionStatus newStatus) {
		diagScanStatus = newStatus.getStatus();
	}

	public void setKeyCounterValue(String number) {
		// set the key counter value based on the passed number
		m_keyCounterValue = Integer.parseInt(number);
	}

	public void setDiagnosticResultDirectory(String path) {
		m_diagnosticReportPath = path;
	}

	/**
	 * Set the key value
	 * @param keyString
	 */
	public void setAdvancedKeyString(String keyString) {
		advKey_string = keyString;
	}	

	/**
	 * Set the catalog description variable
	 * @param catalogDescriptionVar
	 */
	public void setCatalogDescriptionVar(String catalogDescriptionVar) {
		this.m_catalogDescriptionVar = catalogDescriptionVar;
	}

	/**
	 * Sets the name of the <app>.properties (.xml, ...) file that strings are copied to.
	 *
	 * @param path
	 */
	public void setResourceFilePath(String path) {
		m_resourceFilePath = GIUtilities.normalizePath(path);
	}

	/**
	 * Sets the encoding of the resource file.
	 *
	 * @param encoding
	 */
	public void setResourceEncoding(String encoding) {
		m_resourceEncoding = encoding;
	}

	/**
	 * Set the frequency of the resource file.
	 *
	 * @param frequency
	 */
	public void setResourceFileFrequency(String frequency) {
		// Parses the frequency from its string form, unlike setConfiguration, which maps the
		// stored ordinal.
		m_resourceFileFrequency = GIResourceFrequencies.getFrequencies(frequency);
	}	

	/**
	 * Set the resource type
	 *
	 * @param type
	 */
	public void setResourceType(String type) {
		m_resourceType = type;
	}

	/**
	 * Set the setName variable
	 * @param name
	 */
	public void setSetName(String name) {
		m_setName = name;
	}

	/**
	 * Set the retrieval method
	 * @param method
	 */
	public void setStringRetrievalMethod(String method) {
		m_stringRetrievalMethod = method;
	}

	/**
	 * Set whether the retrieval class should be used
	 * @param state
	 */
	public void setUseRetrievalClass(boolean state) {
		m_useRetrievalClass = state;
	}

	/**
	 * set the retrieval class name
	 * @param className
	 */
	public void setStringRetrievalClass(String className) {
		m_stringRetrievalClass = className;
	}

	/**
	 * Set the retrieval package name
	 * @param packageName
	 */
	public void setStringRetrievalPackage(String packageName) {
		m_stringRetrievalPackage = packageName;
	}

	/**
	 * set the tag library
	 * @param taglibrary
	 */
	public void setTagLibrary(String taglibrary) {
		// The tag library is looked up by name, matching the name that getScanFacade persists.
		m_taglibrary = GIResourceController.getInstance().getTagLibs().get(taglibrary);
	}

	public void setEmbeddedStrings(boolean b) {
		m_embeddedStringsBoolean = b;
	}

	public void setUnsafeMethods(boolean b) {
		m_unsafeMethodsBoolean = b;
	}

	public void setGeneralPatterns(boolean b) {
		m_generalPatternsBoolean = b;
	}

	public void setImageReferences(boolean b) {
		m_imageReferencesBoolean = b;
	}

	public void setSourceEncoding(String encoding) {
		m_sourceEncoding = encoding;
	}

	public void setScanDescription(String scanDescription) {
		this.scanDescription = scanDescription;
	}

	public void setScanModel(String model) {
		scanModel = model;
	}

	/**
	 * Set the ignore string comment
	 * 
	 * @param comment
	 *            to set
	 */
	public void setIgnoreStringComment(String comment) {
		if (comment == null) {
			m_ignoreStringComment = GI_IGNORE_STRING_COMMENT_DEFAULT;
		}
		else {
			this.m_ignoreStringComment = comment;
		}
	}

	/**
	 * Set the ignore line comment
	 *
	 * @param comment to set
	 */
	public void setIgnoreLineComment(String comment) {
		if (comment == null) {
			m_ignoreLineComment = GI_IGNORE_LINE_COMMENT_DEFAULT;
		}
		else {
			this.m_ignoreLineComment = comment;
		}
	}	

	/**
	 * Set the todo String
	 *
	 * @param comment
	 *            to set
	 */
	public void setTodoComment(String comment) {
		if (comment == null) {
			m_todoComment = GI_TODO_COMMENT_DEFAULT;
		}
		else {
			this.m_todoComment = comment;
		}
	}

	/**
	 * <p>Set whether or not this configuration is an empty configuration
	 * @param isEmpty
	 */
	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

	/**
	 * @param name
	 */
	public void setProjectName(String name) {
		projectName = name;
	}

	/**
	 * Is this file marked as a resource file?
	 *
	 * @return true if the given file path is a resource file.
	 */
	public boolean isResourceFile(File file) {
		String path = GIUtilities.normalizePath(file.getAbsolutePath());
		File f = new File(path);
		// Directories are never resource files.
		if (f.isDirectory()) {
			return false;
		}
		else {
			// Paths are compared as normalized strings, so both sides must be normalized the same
			// way.
			if ((m_resourceFilePath != null) && path.equals(m_resourceFilePath)) {
				return true;
			}
		}

		// In project frequency with an existing resource file, companions with the same base name
		// and a .h, .asp or .bas extension also count.
		if (isProjectFrequency() && new File(m_resourceFilePath).isFile()) {
			String headerFilePath = GIUtilities.replaceExtension(m_resourceFilePath, ".h");
			if (path.equals(headerFilePath)) {
				return true;
			}
			String aspFilePath = GIUtilities.replaceExtension(m_resourceFilePath, ".asp");
			if (path.equals(aspFilePath)) {
				return true;
			}
			String basFilePath = GIUtilities.replaceExtension(m_resourceFilePath, ".bas");
			if (path.equals(basFilePath)) {
				return true;
			}
		}
		else {
			// files of these types count as resource files unless the ruleset scans that extension
			if (!isRulesetExtension(".h")) {
				String headerFilePath = GIUtilities.replaceExtension(path, ".h");
				if (path.equals(headerFilePath)) {
					return true;
				}
			}

			if (!isRulesetExtension(".asp")) {
				String aspFilePath = GIUtilities.replaceExtension(path, ".asp");
				if (path.equals(aspFilePath)) {
					return true;
				}
			}

			if (!isRulesetExtension(".bas")) {
				String basFilePath = GIUtilities.replaceExtension(path, ".bas");
				if (path.equals(basFilePath)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Utility method to check if the passed in extension is in the list of ruleset extensions.
	 *
	 * @param extension
	 * @return
	 */
	private boolean isRulesetExtension(String extension) {
		// if passed in a "." extension we'll assume we were passed in ".xyz" and we need to strip the .
		if (extension.startsWith(".")) {
			// strip the first character...
			extension = extension.substring(1);
		}

		String[] extensions = getExtensions();
		for (String ext : extensions) {
			if (ext.equals(extension)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * This will provide the default encoding for the creation of resource files
	 *
	 * @param ruleset
	 * @return
	 */
	public static String getDefaultResourceEncoding(RulesetData ruleset) {
		// Always returns UTF-8 whatever ruleset is passed.
		return DEFAULT_RESOURCE_ENCODING;
	}

	/**
	 * Loads the data of this scan configuration's ruleset, if there is one.
	 */
	public void loadRulesetData() {
		// Does nothing when no ruleset is selected.
		if (rulesetData == null) {
			return;
		}

		rulesetData.loadRulesetData();
	}
}
