package com.talmerel.scanner;

import com.talmerel.database.hibernate.facade.LiteLoginFacade;
import com.talmerel.database.hibernate.facade.LiteOptionalLoginFacade;
import com.talmerel.database.hibernate.facade.LiteProjectFacade;
import com.talmerel.database.hibernate.util.ExportImportManager;
import com.talmerel.database.hibernate.util.HibernateFactory;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.database.hibernate.util.ProjectDao;
import com.talmerel.database.hibernate.util.ProjectIODao;
import com.talmerel.database.hibernate.util.ProjectReconcileData;
import com.talmerel.database.hibernate.util.ReconcileRuleset;
import com.talmerel.database.hibernate.util.ReportTypes;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.exceptions.GIInvalidLoginException;
import com.talmerel.scanner.investigator.LoginExecutor;
import com.talmerel.scanner.investigator.LoginExecutorStatus;
import com.talmerel.scanner.investigator.ScanController;
import com.talmerel.scanner.investigator.ScanExecutor;
import com.talmerel.scanner.util.EncodingUtilities;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GObservable.GObservableReportStatus;
import com.talmerel.scanner.util.GyzrConfig;
import com.talmerel.scanner.util.RulesetTable;

import java.io.File;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;

/**
 * The command-line start: runs a project definition file (the "gzproject" XML that
 * ExportImportManager.importLite reads). It logs in to the rules server the file names, checks that the user's
 * licence allows command-line use, imports the project, runs its scans and writes each scan's report of the file's
 * report type into its report path.
 * <p>
 * Usage: GyzrLite &lt;project definition file&gt;. The database lives in the folder that the system property
 * gyzr.data names, by default .globalyzer/data under the user's home.
 */
public class GyzrLite {

	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Usage: GyzrLite <project definition file>"); //$NON-NLS-1$
			System.exit(2);
		}
		int status = run(new File(args[0]));
		HibernateFactory.closeSessionFactory();
		HibernateFactory.closeMasterSessionFactory();
		System.exit(status);
	}

	/**
	 * @return 0 when every scan ran and its report was written, 1 when the definition, the login, the licence check,
	 *         the import, a scan or a report failed
	 */
	public static int run(File gzproject) {
		LiteProjectFacade lite = load(gzproject);
		if (lite == null) {
			return 1;
		}
		ReportTypes reportType = reportType(lite);
		if (reportType == null) {
			return 1;
		}

		// log in before the import: the scans' ruleset names resolve through the user's rulesets
		// XStream runs no constructor: a definition without a login has none (and its login then fails)
		LiteLoginFacade login = (lite.getLogin() != null) ? lite.getLogin() : new LiteLoginFacade();
		LoginExecutorStatus loginStatus;
		try {
			loginStatus = LoginExecutor.getInstance().login(login.getUsername(), login.getPassword());
		}
		catch (GIInvalidLoginException e) {
			loginStatus = LoginExecutorStatus.FAILED;
		}
		System.out.println("LOGIN: " + loginStatus); //$NON-NLS-1$
		if (!LoginExecutor.isSuccess(loginStatus)) {
			return 1;
		}
		if (!GyzrConfig.getInstance().isCmdLine()) {
			System.out.println("LICENCE: the user's licence does not allow command-line use"); //$NON-NLS-1$
			return 1;
		}
		return scanProject(gzproject, lite, reportType);
	}

	/**
	 * Reads the definition and puts its settings where the code reads them.
	 * 
	 * @return the definition, or null when it cannot be read
	 */
	static LiteProjectFacade load(File gzproject) {
		File dataDir = new File(System.getProperty("gyzr.data", //$NON-NLS-1$
				new File(System.getProperty("user.home"), ".globalyzer/data").getPath())); //$NON-NLS-1$ //$NON-NLS-2$
		dataDir.mkdirs();
		HibernateFactory.setDataDirectory(dataDir.getAbsolutePath());

		LiteProjectFacade lite;
		try {
			lite = ExportImportManager.importLiteFromData(gzproject);
		}
		catch (Exception e) {
			System.err.println("ERROR: " + gzproject + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}

		MasterDao master = MasterDao.getInstance();
		LiteLoginFacade login = (lite.getLogin() != null) ? lite.getLogin() : new LiteLoginFacade();
		if (login.getServer() != null) {
			master.setConfigValue(GyzrConfig.class, "server_url", login.getServer()); //$NON-NLS-1$
		}
		GyzrConfig config = GyzrConfig.getInstance();
		config.loadConfig();
		LiteOptionalLoginFacade proxy = login.getOptional();
		if (proxy != null) {
			config.setProxyHost(proxy.getProxyHost());
			config.setProxyPort(proxy.getProxyPort());
			config.setProxyUserName(proxy.getProxyUser());
			config.setProxyPassword(proxy.getProxyPassword());
		}
		master.setConfigValue("scanTimeoutSec", Integer.toString(lite.getScanTimeout())); //$NON-NLS-1$
		master.setConfigValue("filterAgainstDictionary", Boolean.toString(lite.getFilterWithDictionary())); //$NON-NLS-1$
		HibernateFactory.setDataDictionaryFilesDir(lite.getDataDictionaryLocation());
		return lite;
	}

	/**
	 * @return the definition's report type (CSV when none is given), or null when it names none
	 */
	static ReportTypes reportType(LiteProjectFacade lite) {
		if (lite.getReportType() == null) {
			return ReportTypes.CSV;
		}
		try {
			return ReportTypes.valueOf(lite.getReportType().trim());
		}
		catch (IllegalArgumentException e) {
			System.err.println("ERROR: unknown report type " + lite.getReportType().trim() + "; one of " //$NON-NLS-1$ //$NON-NLS-2$
					+ Arrays.toString(ReportTypes.values()));
			return null;
		}
	}

	/**
	 * The steps behind the login and the licence check: imports the project, runs its scans and writes their
	 * reports.
	 * 
	 * @return 0 when every scan ran and its report was written, 1 when the import, a scan or a report failed
	 */
	static int scanProject(File gzproject, LiteProjectFacade lite, ReportTypes reportType) {
		GyzrConfig config = GyzrConfig.getInstance();
		ExportImportManager eim = ExportImportManager.getInstance();
		eim.addObserver(OBSERVER);
		String project = eim.importLite(gzproject, false, null);
		eim.deleteObserver(OBSERVER);
		if (project == null) {
			return 1;
		}
		config.setSelectedProjectName(project);

		int status = 0;
		File reportDir = new File(lite.getReportPath() != null ? lite.getReportPath() : lite.getProjectPath());
		reportDir.mkdirs();
		Boolean[] priorities = toPriorities(lite.getReportPriorities());
		int types = ScanResultType.ALL_RESULTS_TYPES_VALUE;
		String encoding = EncodingUtilities.DEFAULT_ENCODING;
		ProjectIODao io = ProjectIODao.getInstance();
		String basePath = ProjectDao.getBasePath(project);
		String mlDir = basePath + "/talmerel"; //$NON-NLS-1$

		for (String scan : ProjectDao.getScanNames(project, false)) {
			ScanExecutor executor = new ScanExecutor(OBSERVER, config.getScanConfiguration(project, scan));
			executor.addObserver(OBSERVER);
			boolean ran = executor.executeScan(true, !lite.getGeneratePartialResults());
			if (ran && lite.getGeneratePartialResults()
					&& executor.getState() == ScanController.ScanExecutionStatus.SCAN_FINISHED_WITH_ERROR) {
				System.err.println("SCAN FINISHED WITH ERRORS: " + scan); //$NON-NLS-1$
				status = 1; // the report below holds the files that were scanned
			}
			else if (!ran || executor.getState() != ScanController.ScanExecutionStatus.SCAN_FINISHED_SUCESSFULLY) {
				System.err.println("SCAN FAILED: " + scan + " (" + executor.getState() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				status = 1;
				continue;
			}
			if (ProjectDao.scanConfiguredToUseML(project, scan) && ProjectDao.isValidML(basePath, scan)) {
				ProjectDao.updateScanResultsWithML(project, scan, GIUtilities.generateGBMFilePath(mlDir, scan),
						GIUtilities.generateWordFilePath(mlDir, scan));
			}
			if (lite.getSaveHistory()) {
				ProjectDao.addScanHistory(project, scan, null, null);
			}
			else {
				ProjectDao.addScanHistoryNoDb(project, scan, null, null);
			}

			File file = new File(reportDir, project + "_" + scan + "." + extension(reportType)); //$NON-NLS-1$ //$NON-NLS-2$
			boolean written;
			switch (reportType) {
			case Excel:
				written = io.generateDetailedExcelReport(project, scan, file, types, null, priorities, null);
				break;
			case XML:
				written = io.generateDetailedXMLReport(LoginExecutor.getUser(), project, scan, file, encoding, types, null,
						priorities, null);
				break;
			case Html:
				written = io.generateHTMLSummaryReport(project, scan, file, encoding, config.getServerUrl(), scan, types);
				break;
			case Text:
				written = io.generateTextSummaryReport(project, scan, file, encoding, types);
				break;
			case Aggregate:
			case AggregateSummary:
				continue; // one report of the whole project, below
			default:
				written = io.generateDetailedCSVReport(project, scan, file, encoding, types, null, priorities, null);
			}
			status |= report(written, file);
		}

		if (reportType == ReportTypes.Aggregate || reportType == ReportTypes.AggregateSummary) {
			File file = new File(reportDir, project + "_" + reportType + ".xls"); //$NON-NLS-1$ //$NON-NLS-2$
			boolean written = (reportType == ReportTypes.Aggregate) ? io.generateAggReport(project, file, null, priorities, null)
					: io.generateAggSummaryReport(project, file);
			status |= report(written, file);
		}
		return status;
	}

	private static int report(boolean written, File file) {
		System.out.println((written ? "REPORT: " : "REPORT FAILED: ") + file.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		return written ? 0 : 1;
	}

	private static String extension(ReportTypes type) {
		switch (type) {
		case Excel:
			return "xls"; //$NON-NLS-1$
		case XML:
			return "xml"; //$NON-NLS-1$
		case Html:
			return "html"; //$NON-NLS-1$
		case Text:
			return "txt"; //$NON-NLS-1$
		default:
			return "csv"; //$NON-NLS-1$
		}
	}

	/**
	 * @return the priorities C, 1..5 that a report-priorities value such as "C,1,2" names, or null (all) when it is empty
	 */
	private static Boolean[] toPriorities(String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		Boolean[] priorities = new Boolean[6];
		for (int i = 0; i < priorities.length; i++) {
			priorities[i] = value.toLowerCase().indexOf("c12345".charAt(i)) >= 0; //$NON-NLS-1$
		}
		return priorities;
	}

	/**
	 * A command line cannot ask which ruleset to use: cancels the import when a scan's ruleset is not one of the
	 * user's.
	 */
	private static void cancelOnMissingRulesets(ProjectReconcileData data) {
		RulesetTable rulesets = GyzrConfig.getInstance().getAllAvailableUserRulesets();
		Set<String> missing = new TreeSet<String>();
		for (String project : data.getProjects()) {
			for (String scan : data.getScans(project)) {
				ReconcileRuleset ruleset = data.getRuleset(project, scan);
				if (rulesets.getById(ruleset.getId()) == null && rulesets.getByName(ruleset.getName()) == null) {
					missing.add(ruleset.getName());
				}
			}
		}
		if (!missing.isEmpty()) {
			data.setStatus(ProjectReconcileData.ImportReconcileStatus.CANCEL);
			System.err.println("ERROR: the user has no ruleset named " + missing); //$NON-NLS-1$
		}
	}

	/**
	 * Prints what each step reports, answers the import's overwrite prompt with yes (replace) and cancels an import
	 * whose rulesets the user does not have.
	 */
	private static final Observer OBSERVER = new Observer() {
		public void update(Observable o, Object arg) {
			GObservable observable = (GObservable) o;
			GObservableReportStatus status = observable.getStatus();
			if (status == GObservableReportStatus.OVERWRITE_PROJECT_IMPORT_DATA
					|| status == GObservableReportStatus.OVERWRITE_SCAN_IMPORT_DATA) {
				((Boolean[]) observable.getUserData())[0] = Boolean.TRUE;
			}
			if (status == GObservableReportStatus.RECONCILE_PROJECT_IMPORT_DATA) {
				cancelOnMissingRulesets((ProjectReconcileData) observable.getUserData());
			}
			if (status != GObservableReportStatus.DEBUG && observable.getMessage() != null) {
				System.out.println(status + ": " + observable.getMessage()); //$NON-NLS-1$
			}
		}
	};
}
