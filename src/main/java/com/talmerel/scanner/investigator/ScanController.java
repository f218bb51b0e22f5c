/*
 * Runs a scan over source files and reports its progress to observers. Each assess call resets the
 * per-run counters and builds a FileScanner that observes this controller. It runs setup and
 * startUp to mark the run as running and announce it, then analyzes each selected file in its own
 * transaction, rolling back the files that fail. A timeout thread is created before the file loop
 * and discarded after it, and the FileScanner's session is closed in a finally block. Messages
 * from the FileScanner come back through update, and in demo mode the result counts kept in
 * m_scanTypeResultCount are checked against DEMO_RESULT_LIMIT.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.FileParseException;
import com.talmerel.database.hibernate.util.HibernateFactory;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.database.hibernate.util.ProjectDao;
import com.talmerel.database.hibernate.util.ScanFileModification;
import com.talmerel.database.hibernate.util.ScanPriorityType;
import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.database.hibernate.util.ScanStatusType;
import com.talmerel.database.hibernate.util.ScanTimeoutException;
import com.talmerel.scanner.dictionary.Indexer;
import com.talmerel.scanner.util.FileSelectorFilter;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrConfig;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.RulesetData;
import com.talmerel.scanner.util.RulesetTable;
import com.talmerel.scanner.util.ScanConfiguration;
import com.talmerel.scanner.util.ScanData;
import com.talmerel.scanner.util.TimeoutThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;

public class ScanController extends GObservable implements Observer
{
	/**
	 * Each constant carries an integer code: zero or positive for not started, running and
	 * success, negative for error, abort and timeout. Both assess methods test getStatus() > -1 to
	 * mean "nothing has failed yet".
	 */
	public static enum ScanExecutionStatus {
		SCAN_DID_NOT_START(0), 
		SCAN_IS_RUNNING(1), 
		SCAN_FINISHED_SUCESSFULLY(2), 
		SCAN_FINISHED_WITH_ERROR(-1), 
		SCAN_ABORTED(-2),
		SCAN_TIMEDOUT(-3);
		
		private int status;
		
		private ScanExecutionStatus (int status)
		{
			this.status = status;
		}
		
		public int getStatus()
		{
			return status;
		}
	};
	private ScanConfiguration m_scanConfiguration = null;
	private ScanData m_scanData = null;
	/**
	 * Keys are the lower-case status, "_", the priority, "_" and the result type value, for
	 * example the ACTIVE status at priority 1 for embedded strings maps to 45. These keys must
	 * match the ones built by addResultCount and getLimitReached(ScanResultRow), or a count never
	 * meets its limit.
	 */
	private static Map<String, Integer> DEMO_RESULT_LIMIT = new HashMap<String, Integer>();
	static {
		// Only active embedded strings get separate limits per priority (0 to 5). Every other
		// status and type pair below gets 5 for each priority in the HIGHEST to LOWEST range.
		int type = ScanResultType.EMBEDDED_STRINGS.getValue();
		String status = ScanStatusType.ACTIVE.toLowerCase();
		DEMO_RESULT_LIMIT.put(status + "_0_" + type, 5);
		DEMO_RESULT_LIMIT.put(status + "_1_" + type, 45);
		DEMO_RESULT_LIMIT.put(status + "_2_" + type, 30);
		DEMO_RESULT_LIMIT.put(status + "_3_" + type, 10);
		DEMO_RESULT_LIMIT.put(status + "_4_" + type, 5);
		DEMO_RESULT_LIMIT.put(status + "_5_" + type, 5);

		status = ScanStatusType.FILTERED.toLowerCase();
		// The loop runs from HIGHEST.valueOf() up to LOWEST.valueOf() inclusive, so it adds keys
		// only when the HIGHEST value is not greater than the LOWEST value.
		for (int i = ScanPriorityType.HIGHEST.valueOf(); i <= ScanPriorityType.LOWEST.valueOf(); i++)
		{
			DEMO_RESULT_LIMIT.put(status + "_" + i + "_" + type, 5);
		}
		status = ScanStatusType.IGNORE.toLowerCase();
		for (int i = ScanPriorityType.HIGHEST.valueOf(); i <= ScanPriorityType.LOWEST.valueOf(); i++)
		{
			DEMO_RESULT_LIMIT.put(status + "_" + i + "_" + type, 5);
		}
		status = ScanStatusType.INVALID.toLowerCase();
		for (int i = ScanPriorityType.HIGHEST.valueOf(); i <= ScanPriorityType.LOWEST.valueOf(); i++)
		{
			DEMO_RESULT_LIMIT.put(status + "_" + i + "_" + type, 5);
		}
		status = ScanStatusType.RESOLVED.toLowerCase();
		for (int i = ScanPriorityType.HIGHEST.valueOf(); i <= ScanPriorityType.LOWEST.valueOf(); i++)
		{
			DEMO_RESULT_LIMIT.put(status + "_" + i + "_" + type, 5);
		}
		status = ScanStatusType.TODO.toLowerCase();
		for (int i = ScanPriorityType.HIGHEST.valueOf(); i <= ScanPriorityType.LOWEST.valueOf(); i++)
		{
			DEMO_RESULT_LIMIT.put(status + "_" + i + "_" + type, 5);
		}
		status = ScanStatusType.DFP.toLowerCase();
		for (int i = ScanPriorityType.HIGHEST.valueOf(); i <= ScanPriorityType.LOWEST.valueOf(); i++)
		{
			DEMO_RESULT_LIMIT.put(status + "_" + i + "_" + type, 5);
		}
		
		type = ScanResultType.UNSAFE_METHODS.getValue();
		status = ScanStatusType.ACTIVE.toLowerCase();
		for (int i = ScanPriorityType.HIGHEST.valueOf(); i <= ScanPriorityType.LOWEST.valueOf(); i++)
		{
			DEMO_RESULT_LIMIT.put(status + "_" + i + "_" + type, 5);
		}
		
		type = ScanResultType.GENERAL_PATTERNS.getValue();
		status = ScanStatusType.ACTIVE.toLowerCase();
		for (int i = ScanPriorityType.HIGHEST.valueOf(); i <= ScanPriorityType.LOWEST.valueOf(); i++)
		{
			DEMO_RESULT_LIMIT.put(status + "_" + i + "_" + type, 5);
		}
		
		type = ScanResultType.IMAGE_REFERENCES.getValue();
		status = ScanStatusType.ACTIVE.toLowerCase();
		for (int i = ScanPriorityType.HIGHEST.valueOf(); i <= ScanPriorityType.LOWEST.valueOf(); i++)
		{
			DEMO_RESULT_LIMIT.put(status + "_" + i + "_" + type, 5);
		}
	}
	
	/**
	 * getSourcePathString stops adding paths once its buffer is longer than this many characters.
	 */
	private static final int MAX_LENGTH_IN_SOURCE_PATH = 200;
	
	/**
	 * Replaced by each assess call; the finally block of that call closes this scanner's session.
	 */
	private FileScanner m_theRecursor = null;
	/**
	 * Cleared by startUp at the start of each run and set by setCancelled; assess reads it to
	 * choose the cancel message.
	 */
	private boolean m_isCancelled = false;
	private boolean m_isBatch = false;
	private File m_currentlyScannedFile = null;
	/**
	 * Copied from the configuration in setup. When true, it bypasses the demo limits, turns off
	 * incremental scanning and triggers the diagnostics report.
	 */
	private boolean diagnosticScan;
	/**
	 * Filled only by startUp for diagnostic scans, together with projectName, for use in the
	 * report.
	 */
	private String rulesetName;
	private String projectName;
	/**
	 * Moved to running by setup and to a failure state by the per-file catch blocks. Once it is
	 * negative, it stays negative for the rest of the run unless setState or setCancelled change
	 * it.
	 */
	private ScanExecutionStatus m_state = ScanExecutionStatus.SCAN_DID_NOT_START;
	
	/**
	 * Null outside the file loop. createTimer replaces it and deleteTimer finishes it and sets it
	 * back to null.
	 */
	private TimeoutThread m_timeoutThread = null;

	/**
	 * A fresh map per assess call, with keys in the DEMO_RESULT_LIMIT format. addResultCount and
	 * the limit checks use it, so they need assess to have run first.
	 */
	private Map<String, Integer> m_scanTypeResultCount = null;
	
	/**
	 * Static, so it counts assess calls on every instance; both overloads increment it.
	 */
	private static int scanCount = 0;

	/**
	 * Read once per instance from the master configuration, defaulting to 120 seconds. createTimer
	 * converts it to milliseconds.
	 */
	private int scanTimeoutSec = MasterDao.getInstance().getConfigValueInt("scanTimeoutSec", 120);

	//-----------------------------------------------------------
	
	public void assess(ScanConfiguration scanConfig, ScanData arguments,
			boolean doUpdate, boolean returnOnFirstFail)
	{
		// This assess scans the source paths from ScanData, filtered by the configured extensions.
		// It can stop at the first failed file, and it removes stored results for files that were
		// not seen in this run.
		scanCount++;
		m_scanTypeResultCount = new HashMap<String, Integer>();
		m_scanConfiguration = scanConfig;
		m_scanData = arguments;

		// A report count above zero means the project and scan already have reports, and the
		// FileScanner then gets true as its second argument. The other assess fills that same
		// argument from doIncremental.
		int count = ProjectDao.getReportCount(m_scanConfiguration.getProjectName(), m_scanConfiguration.getScanName());
		m_theRecursor = new FileScanner(this, count > 0);
		m_theRecursor.addObserver(this);

		boolean fileSucceeded = true;
		// Cleared so the finally block's deleteTimer does nothing if the method returns before
		// createTimer.
		m_timeoutThread = null;

		try
		{
			// With no ruleset the method reports an error and returns before setup. The finally
			// block still runs deleteTimer and closeSession.
			if (arguments.getRulesetData() == null)
			{
				String msg = CoreMessages
						.format(CoreMessages
										.getString("com.talmerel.scanner.investigator.ScanController.UNABLET_327"),   //$NON-NLS-1$
								scanConfig.getScanName(),
								scanConfig.getRuleSetName());
				reportStatus(msg, scanConfig.getScanName(),
						GObservableReportStatus.ERROR, false);

				GyzrLogger.getLogger(getClass()).error(msg);

				return;
			}
			
			String programmingLanguage = arguments.getProgrammingLanguage();
			String languageVariant = arguments.getProgrammingLanguageVariant();

			// setup runs before the session starts. It sets SCAN_IS_RUNNING and runs startUp,
			// which catches its own exceptions, so a startUp failure leaves m_state negative
			// without ending this method.
			setup(doUpdate, m_theRecursor, false);

			// quit if session could not be started
			if(!m_theRecursor.startSessionOnly())
				return;
			
			m_theRecursor.setForceScan(arguments.getForceScan());
			// If the file is analyzed and we will update the results in the last
			// run, we want to avoid trashing the result set, and delete the
			// results on the fly if fail for the file.
			Map<String, ScanFileModification> modDateMap = ProjectDao.getScanResultFilesModDate(
					m_theRecursor.getSession(),
					m_theRecursor.getProject(),
					m_theRecursor.getScan());
			// analyze fills this set with the files it handles. After the loop,
			// removeDeletedFilesResults uses it together with modDateMap to drop results for files
			// that were not scanned.
			Set<String> scannedFiles = new HashSet<String>();

			String[] fileNames = m_scanData.getSourcePaths();
			FileSelectorFilter filter = new FileSelectorFilter(m_scanConfiguration.getExtensions(), m_scanConfiguration.getExtensionFiltersData());
			List<ScanFilePath> filesToScan = GIUtilities.getAllScannedFiles(
					fileNames, filter, false);
			
			GyzrLogger.getLogger(getClass()).debug("List of Files to Scan:");
			for (ScanFilePath scanFile : filesToScan)
			{
				GyzrLogger.getLogger(getClass()).debug("     File: " + scanFile.getFilePath());
			}
			
			// createTimer only constructs the TimeoutThread; starting it is the separate
			// startTimer call.
			createTimer();

			// stopScan(null) skips the demo limit check, so only an abort state ends this loop
			// early. Files already marked as scanned are passed over.
			for (ScanFilePath scanFile : filesToScan)
			{
				//Finish scanning on cancel
				if (stopScan(null))
				{
					break;
				}
				if (scanFile.isScanned())
				{
					continue;
				}
				File file = new File(scanFile.getFilePath());
				// Filtered paths are only reported, as a skipped directory or a skipped file, and
				// their scanned flag is left unchanged.
				if (scanFile.doSkip())
				{
					reportStatus(GIUtilities.normalizePath(scanFile.getFilePath()), 
							file.isDirectory() ? 
									GObservableReportStatus.SKIPPING_FILTERED_DIRECTORY
									: GObservableReportStatus.SKIPPING_FILTERED_FILE);
				}
				else
				{
					try
					{
						GyzrLogger.getLogger(getClass()).debug("Scanning file: " + file.getAbsolutePath());
						m_theRecursor.startTransaction();
						// fileSucceeded turns true only after the commit. Any exception from
						// analyze or from the commit leaves it false, and the file's transaction
						// is rolled back.
						fileSucceeded = false;
						m_theRecursor.analyze(file, modDateMap,
								scannedFiles);
						m_theRecursor.commitTransaction();
						fileSucceeded = true;
						GyzrLogger.getLogger(getClass()).debug("Succeeded scanning file: " + file.getAbsolutePath());
					}catch(com.talmerel.database.hibernate.util.ScanTimeoutException ex)
					{
						// A timeout fails only this file. The loop continues unless
						// returnOnFirstFail is set, and the negative state later selects the
						// timeout message.
						GyzrLogger.getLogger(getClass()).debug("FAILED (timeout) scanning file: " + file.getAbsolutePath());
						m_state = ScanExecutionStatus.SCAN_TIMEDOUT;
						m_scanConfiguration.setDiagScanStatus(m_state);
						fileSucceeded = false;
						m_theRecursor.rollbackTransaction();
					}
					catch(com.talmerel.database.hibernate.util.FileParseException ex)
					{
						GyzrLogger.getLogger(getClass()).debug("FAILED parsing file: " + file.getAbsolutePath());
						// A parse failure sets the error state. From then on the final check
						// treats the whole run as unsuccessful, even if later files succeed.
						m_state = ScanExecutionStatus.SCAN_FINISHED_WITH_ERROR;
						m_scanConfiguration.setDiagScanStatus(m_state);
						fileSucceeded = false;
						m_theRecursor.rollbackTransaction();
					}
					catch(Exception ex)
					{
						GyzrLogger.getLogger(getClass()).debug("FAILED scanning file: " + file.getAbsolutePath());
						m_state = ScanExecutionStatus.SCAN_FINISHED_WITH_ERROR;
						m_scanConfiguration.setDiagScanStatus(m_state);
						fileSucceeded = false;
						m_theRecursor.rollbackTransaction();
					}
					catch(ThreadDeath th)
					{
						// ThreadDeath is an Error, so the Exception catch above does not take it.
						// It is handled as a timeout, and the timer is replaced with a fresh one
						// so later files get a new TimeoutThread.
						GyzrLogger.getLogger(getClass()).debug("FAILED (threaddeath/timeout) scanning file: " + file.getAbsolutePath());
						deleteTimer();
						createTimer();
						m_state = ScanExecutionStatus.SCAN_TIMEDOUT;
						m_scanConfiguration.setDiagScanStatus(m_state);
						fileSucceeded = false;
						m_theRecursor.rollbackTransaction();
					}
					catch(Throwable th)
					{
						// Any other Throwable is logged and rethrown without a rollback here. The
						// outer catch(Throwable) reports it and rethrows it again, and the finally
						// block closes the session.
						GyzrLogger.getLogger(getClass()).error("Throwable occurred when scanning file: " + file.getAbsolutePath() + "; " + th.getMessage());
						throw th;
					}
					
					// A failed file is marked as not scanned.
					scanFile.setScanned(fileSucceeded);
					if (returnOnFirstFail && !fileSucceeded)
					{
						break;
					}
				}
			}
			// The timer is discarded before the cleanup and report steps, so they do not run under
			// the scan timeout.
			deleteTimer();

			// If we updated existing scan results, delete if there are
			// extra results from previous file content
			m_theRecursor.removeDeletedFilesResults(modDateMap, scannedFiles);

			String status = null;

			// The diagnostics report is generated whatever the final state of the run.
			if (diagnosticScan) {
				
				DiagnosticsReport.generateReport(m_scanConfiguration,
						m_theRecursor.getCurrentAnalyzers(),
						m_scanData.getReportImageUrl(),
						CoreMessages
						.getString("com.talmerel.scanner.investigator.ScanController.GLOBALY_329"), //$NON-NLS-1$
								rulesetName, projectName, programmingLanguage, languageVariant);
								
			}

			// Only a non-negative state counts as success, for example SCAN_IS_RUNNING(1). A
			// single failed file, an abort or a timeout leaves a negative code and falls through
			// to the branches below.
			if (m_state.getStatus() > -1)
			{
				m_state  = ScanExecutionStatus.SCAN_FINISHED_SUCESSFULLY;
				m_scanConfiguration.setDiagScanStatus(m_state);
				if (diagnosticScan)
					status = CoreMessages
					.getString("com.talmerel.scanner.investigator.ScanController.GLOBALY_330"); //$NON-NLS-1$
				else
					status = CoreMessages
					.format(CoreMessages
							.getString("com.talmerel.scanner.investigator.ScanController.GLOBALY_331"), //$NON-NLS-1$
							m_scanConfiguration
							.getScanName());
				// Passing null checks every limit key. The extra message is added only when every
				// demo limit has been met.
				if (GyzrConfig.getInstance().isDemo())
				{
					if (getLimitReached((ScanResultRow)null))
					{
						status += CoreMessages.getString("com.talmerel.scanner.investigator.ScanController.NSCANFI_332"); //$NON-NLS-1$
					}
				}
			}
			else if (isCancelled())
			{
				status = m_state == ScanExecutionStatus.SCAN_ABORTED ?
					CoreMessages
					.getString("com.talmerel.scanner.investigator.ScanController.SCANWAS_333") //$NON-NLS-1$
					:
					CoreMessages
					.getString("com.talmerel.scanner.investigator.ScanController.GLOBALY_334"); //$NON-NLS-1$
			}
			else if (m_state == ScanExecutionStatus.SCAN_TIMEDOUT)
			{
				status = CoreMessages.format("Globalyzer timed out executing the scan {0}", scanConfig.getScanName());
			}
			else
			{
				status = CoreMessages
					.format(CoreMessages
							.getString("com.talmerel.scanner.investigator.ScanController.GLOBALY_335"), //$NON-NLS-1$
							scanConfig.getScanName());
			}
			
			// Cleared after the run; setup sets it again from the configuration on the next assess
			// call.
			if (diagnosticScan) {
				diagnosticScan = false;
			}

			// Batch runs report DONE instead of FINISHED
			reportStatus(status, scanConfig.getScanName(), m_isBatch ? GObservableReportStatus.DONE : GObservableReportStatus.FINISHED, false);
		}
		catch (Exception e)
		{
			// Exceptions outside the per-file handling are reported as an error and then as
			// FINISHED or DONE, so observers still see the run end. They are not rethrown.
			m_state = ScanExecutionStatus.SCAN_FINISHED_WITH_ERROR;
			m_scanConfiguration.setDiagScanStatus(m_state);
			String msg =
				CoreMessages
				.getString("com.talmerel.scanner.investigator.ScanController.SCANNER_336"); //$NON-NLS-1$

			reportStatus(msg + e.toString(), scanConfig.getScanName(),
					GObservableReportStatus.ERROR, false);
			GyzrLogger.getLogger(getClass()).error(msg + e.getMessage(), e); 

			reportStatus(
					CoreMessages
					.getString("com.talmerel.scanner.investigator.ScanController.SCANNER_337"), //$NON-NLS-1$
					scanConfig.getScanName(),
					m_isBatch ? GObservableReportStatus.DONE
							: GObservableReportStatus.FINISHED, 
							false);
		}
		catch(Throwable th)
		{
			// Reports the same way as the Exception case, then rethrows, so callers see Errors
			// such as those rethrown from the file loop.
			m_state = ScanExecutionStatus.SCAN_FINISHED_WITH_ERROR;
			m_scanConfiguration.setDiagScanStatus(m_state);
			String msg =
				CoreMessages
				.getString("com.talmerel.scanner.investigator.ScanController.SCANNER_336"); //$NON-NLS-1$

			reportStatus(msg + th.toString(), scanConfig.getScanName(),
					GObservableReportStatus.ERROR, false);
			GyzrLogger.getLogger(getClass()).error(msg + th.getMessage(), th); 

			reportStatus(
					CoreMessages
					.getString("com.talmerel.scanner.investigator.ScanController.SCANNER_337"), //$NON-NLS-1$
					scanConfig.getScanName(),
					m_isBatch ? GObservableReportStatus.DONE
							: GObservableReportStatus.FINISHED, 
							false);

			throw th;
		}
		finally
		{
			// deleteTimer is safe to call twice because it checks for null.
			deleteTimer();
			HibernateFactory.closeSession(m_theRecursor.getSession());
		}
	}
	
	
	//----------------------------------------------------------------
	
	public void createTimer()
	{
		// Converts seconds to milliseconds, for example 120 seconds becomes 120000. It replaces
		// the reference without finishing the old thread, so the ThreadDeath handlers call
		// deleteTimer first.
		m_timeoutThread = new TimeoutThread(scanTimeoutSec * 1000);
	}
	
	public void startTimer()
	{
		// Needs a prior createTimer, since m_timeoutThread is null otherwise.
		m_timeoutThread.start();
	}

	/**
	 * Needs a prior createTimer. The deprecation warning for stop is suppressed.
	 */
	@SuppressWarnings("deprecation")
	public void stopTimer()
	{
		m_timeoutThread.stop();
	}

	public void deleteTimer()
	{
		// Calls done on the current thread and drops the reference, so repeated calls do nothing.
		if (m_timeoutThread != null)
		{
			m_timeoutThread.done();
			m_timeoutThread = null;
		}
	}
	
	/**
	 * This assess scans an explicit file list. It runs setup before the ruleset check, and a setup
	 * exception returns before the try with the finally block. It does not collect scanned files,
	 * does not remove results for missing files and does not stop on the first failure. It always
	 * ends with the same finish message.
	 */
	protected void assess(ScanConfiguration scanConfig,
			Vector<File> fileList, ScanData arguments, boolean doUpdate,
			boolean doIncremental)
	{
		scanCount++;
		m_scanTypeResultCount = new HashMap<String, Integer>();
		m_scanConfiguration = scanConfig;
		m_scanData = arguments;
		
		m_theRecursor = new FileScanner(this, doIncremental);
		m_theRecursor.addObserver(this);

		boolean fileSucceeded = true;
		m_timeoutThread = null;

		try
		{
			// specificFiles is true, so startUp reports the ruleset name instead of the source
			// paths.
			setup(doUpdate, m_theRecursor, true);
		}
		catch (Exception e)
		{

			reportStatus(
					CoreMessages
					.getString("com.talmerel.scanner.investigator.ScanController.SCANNER_339") //$NON-NLS-1$
					+ e.toString(),
					scanConfig.getScanName(), GObservableReportStatus.ERROR,
					false);
			GyzrLogger.getLogger(getClass()).error(e.getMessage(), e); 

			reportStatus(
					CoreMessages
					.getString("com.talmerel.scanner.investigator.ScanController.SCANNER_337"), //$NON-NLS-1$
					scanConfig.getScanName(),
					m_isBatch ? GObservableReportStatus.DONE
								: GObservableReportStatus.FINISHED, 
								false);

			return;
		}

		// Set only after setup succeeds, because the early return above skips it.
		m_theRecursor.setForceScan(arguments.getForceScan());
        
		try
		{
			if (arguments.getRulesetData() == null)
			{
				String msg = CoreMessages
				.format(CoreMessages
						.getString("com.talmerel.scanner.investigator.ScanController.UNABLET_327"),   //$NON-NLS-1$
						scanConfig.getScanName(),
						scanConfig.getRuleSetName());
				reportStatus(msg, scanConfig.getScanName(),
						GObservableReportStatus.ERROR, false);
				GyzrLogger.getLogger(getClass()).error(msg);

				return;
			}

			// quit if session could not be started
			if(!m_theRecursor.startSessionOnly())
				return;
			
			// If the file is analyzed and we will update the results in the last
			// run, we want to avoid trashing the result set, and delete the
			// results on the fly if fail for the file.
			Map<String, ScanFileModification> modDateMap = ProjectDao.getScanResultFilesModDate(
					m_theRecursor.getSession(),
					m_theRecursor.getProject(),
					m_theRecursor.getScan());
			
			FileSelectorFilter filter = new FileSelectorFilter(m_scanConfiguration.getExtensions(), m_scanConfiguration.getExtensionFiltersData());
			// This overload takes the given Vector of files instead of path strings.
			List<ScanFilePath> filesToScan = GIUtilities.getAllScannedFiles(
					fileList, filter);
			
			createTimer();
			
			for (ScanFilePath scanFile : filesToScan)
			{
				//Finish scanning on cancel
				if (stopScan(null))
				{
					break;
				}
				if (scanFile.isScanned())
				{
					continue;
				}
				File file = new File(scanFile.getFilePath());
				if (scanFile.doSkip())
				{
					reportStatus(GIUtilities.normalizePath(scanFile.getFilePath()), 
							file.isDirectory() ? 
									GObservableReportStatus.SKIPPING_FILTERED_DIRECTORY
									: GObservableReportStatus.SKIPPING_FILTERED_FILE);
				}
				else
				{
					try
					{
						GyzrLogger.getLogger(getClass()).debug("Scanning file: " + file.getAbsolutePath());
						m_theRecursor.startTransaction();
						fileSucceeded = false;
						// Passing null instead of a set means this variant does not track which
						// files were scanned.
						m_theRecursor.analyze(file, modDateMap,	null);
						m_theRecursor.commitTransaction();
						fileSucceeded = true;
						GyzrLogger.getLogger(getClass()).debug("Succeeded scanning file: " + file.getAbsolutePath());
					}catch(com.talmerel.database.hibernate.util.ScanTimeoutException ex)
					{
						GyzrLogger.getLogger(getClass()).debug("FAILED (timeout) scanning file: " + file.getAbsolutePath());
						m_state = ScanExecutionStatus.SCAN_TIMEDOUT;
						m_scanConfiguration.setDiagScanStatus(m_state);
						fileSucceeded = false;
						m_theRecursor.rollbackTransaction();
					}
					catch(com.talmerel.database.hibernate.util.FileParseException ex)
					{
						GyzrLogger.getLogger(getClass()).debug("FAILED parsing file: " + file.getAbsolutePath());
						m_state = ScanExecutionStatus.SCAN_FINISHED_WITH_ERROR;
						m_scanConfiguration.setDiagScanStatus(m_state);
						fileSucceeded = false;
						m_theRecursor.rollbackTransaction();
					}
					catch(Exception ex)
					{
						GyzrLogger.getLogger(getClass()).debug("FAILED scanning file: " + file.getAbsolutePath());
						m_state = ScanExecutionStatus.SCAN_FINISHED_WITH_ERROR;
						m_scanConfiguration.setDiagScanStatus(m_state);
						fileSucceeded = false;
						m_theRecursor.rollbackTransaction();
					}
					catch(ThreadDeath th)
					{
						deleteTimer();
						createTimer();
						GyzrLogger.getLogger(getClass()).debug("FAILED (threaddeath/timeout) scanning file: " + file.getAbsolutePath());
						m_state = ScanExecutionStatus.SCAN_TIMEDOUT;
						m_scanConfiguration.setDiagScanStatus(m_state);
						fileSucceeded = false;
						m_theRecursor.rollbackTransaction();
					}
					catch(Throwable th)
					{
						GyzrLogger.getLogger(getClass()).error("Throwable occurred when scanning file: " + file.getAbsolutePath() + "; " + th.getMessage());
						throw th;
					}
					
					// The outcome flag is recorded as in the other assess, but a failure never
					// ends the loop here.
					scanFile.setScanned(fileSucceeded);
				}
			}
			deleteTimer();
			// Only m_state is promoted to success in this branch; setDiagScanStatus is not called
			// with it.
			if (m_state.getStatus() > -1)
				m_state = ScanExecutionStatus.SCAN_FINISHED_SUCESSFULLY;

			// Batch runs report DONE instead of FINISHED
			reportStatus(
					CoreMessages
					.getString("com.talmerel.scanner.investigator.ScanController.SCANNER_337"), //$NON-NLS-1$
					scanConfig.getScanName(),
					m_isBatch ? GObservableReportStatus.DONE
							: GObservableReportStatus.FINISHED, 
							false);
			
		}
		catch (Exception e)
		{
			m_state = ScanExecutionStatus.SCAN_FINISHED_WITH_ERROR;
			m_scanConfiguration.setDiagScanStatus(m_state);
			// Failures outside the per-file handling are reported and then closed with the usual
			// finish message, without rethrowing.
			reportStatus(
					CoreMessages
					.getString("com.talmerel.scanner.investigator.ScanController.SCANNER_339") //$NON-NLS-1$
					+ e.toString(),
					scanConfig.getScanName(), GObservableReportStatus.ERROR,
					false);
			GyzrLogger.getLogger(getClass()).error(e.getMessage(), e); 

			reportStatus(
					CoreMessages
					.getString("com.talmerel.scanner.investigator.ScanController.SCANNER_337"), //$NON-NLS-1$
					scanConfig.getScanName(),
					m_isBatch ? GObservableReportStatus.DONE
							: GObservableReportStatus.FINISHED, 
							false);
		}
		catch(Throwable th)
		{
			// Reports the Throwable and rethrows it after the finish message. The finally block
			// still closes the session.
			m_state = ScanExecutionStatus.SCAN_FINISHED_WITH_ERROR;
			m_scanConfiguration.setDiagScanStatus(m_state);
			String msg =
				CoreMessages
				.getString("com.talmerel.scanner.investigator.ScanController.SCANNER_336"); //$NON-NLS-1$

			reportStatus(msg + th.toString(), scanConfig.getScanName(),
					GObservableReportStatus.ERROR, false);
			GyzrLogger.getLogger(getClass()).error(msg + th.getMessage(), th); 

			reportStatus(
					CoreMessages
					.getString("com.talmerel.scanner.investigator.ScanController.SCANNER_337"), //$NON-NLS-1$
					scanConfig.getScanName(),
					m_isBatch ? GObservableReportStatus.DONE
							: GObservableReportStatus.FINISHED, 
							false);

			throw th;
		}
		finally
		{
			deleteTimer();
			HibernateFactory.closeSession(m_theRecursor.getSession());
		}
	}

	
	//----------------------------------------------------------------
	
	private void setup(boolean doUpdate, FileScanner theRecursor, boolean specificFiles)
	{
		// Marks the run as running both here and in the configuration before startUp.
		// getDiagnosticScan must not return null, because the Boolean is unboxed into the field.
		m_state = ScanExecutionStatus.SCAN_IS_RUNNING;
		m_scanConfiguration.setDiagScanStatus(m_state);
		Boolean diagBoolean = m_scanConfiguration.getDiagnosticScan();
		diagnosticScan =  diagBoolean;
		
		// A diagnostic scan always analyzes everything, so incremental scanning is turned off
		// before startUp.
		if (diagnosticScan) {
			theRecursor.setIcrementalScan(false);
		}
		
		startUp(doUpdate, theRecursor, specificFiles);

	}
	
	/**
	 * In a diagnostic scan the limits never apply. With null, every limit key must have a count at
	 * or above its limit, and any key with no count returns false at once. With a row, a key that
	 * has no limit counts as reached, and a key with a limit but no count yet is not reached.
	 */
	boolean getLimitReached(ScanResultRow result)
	{
		if (diagnosticScan)
		{
			return false;
		}
		if (result == null)
		{
			boolean reached = true;
	
			for (String typeStr : DEMO_RESULT_LIMIT.keySet())
			{
				Integer counter = m_scanTypeResultCount.get(typeStr);
				if (counter == null)
				{
					return false;
				}
				Integer limit = DEMO_RESULT_LIMIT.get(typeStr);
				if (limit != null)
					reached &= counter >= limit;
			}
			return reached;
		}
		else
		{
			String key = result.getStatus() + "_" + result.getPriority() + "_" + result.getResultType();
			Integer counter = m_scanTypeResultCount.get(key);
			Integer limit = DEMO_RESULT_LIMIT.get(key);
			if (limit == null)
			{
				return true;
			}
			return counter != null ? counter >= limit : false;
		}		
	}

	/**
	 * Returns false if any limit key of any type has no count yet. Otherwise only the keys whose
	 * text ends with the type value must meet their limits; the other keys do not affect the
	 * result.
	 */
	boolean getLimitReached(Integer type)
	{
		if (diagnosticScan)
		{
			return false;
		}
		boolean reached = true;

		for (String typeStr : DEMO_RESULT_LIMIT.keySet())
		{
			Integer counter = m_scanTypeResultCount.get(typeStr);
			if (counter == null)
			{
				return false;
			}
			if (typeStr.endsWith(type + "") )
				reached &= counter >= DEMO_RESULT_LIMIT.get(typeStr);
		}
		return reached;
	}

	/** @return the count of the scan's results of the status and type so far */
	int getResultCount(ScanStatusType status, ScanResultType type)
	{
		// Adds up the counts whose key starts with the lower-case status and "_" and ends with "_"
		// and the type value, for example active_0_T=3 and active_2_T=4 give 7.
		int count = 0;
		for (Map.Entry<String, Integer> entry : m_scanTypeResultCount.entrySet())
		{
			if (entry.getKey().startsWith(status.toLowerCase() + "_") && entry.getKey().endsWith("_" + type.getValue()))
				count += entry.getValue();
		}
		return count;
	}

	/**
	 * Builds the key the same way as getLimitReached(ScanResultRow). The first result for a key
	 * stores 1 and each later one adds 1.
	 */
	void addResultCount(ScanResultRow result)
	{
		String key = result.getStatus() + "_" + result.getPriority() + "_" + result.getResultType();
		Integer counter = m_scanTypeResultCount.get(key);
		if (counter != null)
			m_scanTypeResultCount.put(key, counter + 1);
		else
			m_scanTypeResultCount.put(key, 1);		
	}
	
	/**
	 * The demo limit is checked only for a non-null type in demo mode. An abort state stops the
	 * scan in every case.
	 */
	protected boolean stopScan(ScanResultType scanType)
	{
		if (scanType != null && GyzrConfig.getInstance().isDemo())
		{
			if (getLimitReached(scanType.getValue()))
			{
				return true;
			}
		}
		
		if (getState() == ScanExecutionStatus.SCAN_ABORTED)
		{
			return true;
		}
		
		return false;
	}
	public ScanExecutionStatus getState()
	{
		return m_state;
	}
	
	/**
	 * These getters read m_scanData, which assess sets, so they must not be called before a run
	 * starts.
	 */
	public Vector<String> getFileExtensions()
	{
		return m_scanData.getFileExtensions();
	}

	public Vector<String> getHtmlIgnoreTags()
	{
		return m_scanData.getHtmlIgnoreTags();
	}

	public Vector<String> getHtmlIncludeTags()
	{
		return m_scanData.getHtmlIncludeTags();
	}

	public Vector<String> getStaticFileFilters()
	{
		return m_scanData.getStaticFileFilters();
	}

	public Vector<String> getStaticFilePatterns()
	{
		return m_scanData.getStaticFilePatterns();
	}

	public Vector<String> getStaticFileLineFilters()
	{
		return m_scanData.getStaticFileLineFilters();
	}

	public Vector<String> getMethodLineFilter()
	{
		return m_scanData.getMethodLineFilters();
	}

	public Vector<String> getGeneralPatternLineFilters()
	{
		return m_scanData.getGeneralPatternLineFilters();
	}
	
	public Vector<String> getGeneralPatterns()
	{
		return m_scanData.getGeneralPatterns();
	}

	public Vector<String> getStringLiteralFilters()
	{
		return m_scanData.getStringLiteralFilters();
	}

	public Vector<String> getStringLineFilters()
	{
		return m_scanData.getStringLineFilters();
	}
	
	public Vector<String> getStringStatementFilters()
	{
		return m_scanData.getStringStatementFilters();
	}
	
	/**
	 * Adds the escaped string retrieval method to the filter list from ScanData when escapePattern
	 * returns a non-null value.
	 */
	public Vector<String> getStringMethodFilters()
	{
		// Also filter calls to the configured string retrieval method
		Vector<String> stringMethodFilters = m_scanData.getStringMethodFilters();
		
		String retrievalFilter = GIUtilities.escapePattern(m_scanConfiguration.getStringRetrievalMethod());
		if (retrievalFilter != null)
		{
			stringMethodFilters.add(retrievalFilter);
		}
		
		return stringMethodFilters;
	}

	public Vector<String> getStringOperandFilters()
	{
		return m_scanData.getStringOperandFilters();
	}

	public Vector<String> getStringRetentionPatterns()
	{
		return m_scanData.getStringRetentionPatterns();
	}

	public Vector<String> getStringMethodPatterns()
	{
		return m_scanData.getStringMethodPatterns();
	}

	public Vector<String> getStringOperandPatterns()
	{
		return m_scanData.getStringOperandPatterns();
	}

	public Vector<String> getStringConcatenationPatterns()
	{
		return m_scanData.getStringConcatenationPatterns();
	}

	public HashMap<String, String> getLocaleSensitiveMethodPatterns()
	{
		return m_scanData.getLocaleSensitiveMethodPatterns();
	}

	public boolean isBatch()
	{
		return m_isBatch;
	}

	public boolean isCancelled()
	{
		return m_isCancelled;
	}

	public void setBatch(boolean isBatch)
	{
		m_isBatch = isBatch;
	}

	/**
	 * The state becomes SCAN_ABORTED whatever the argument is. stopScan checks that state to end
	 * the file loop.
	 */
	public void setCancelled(boolean cancelled)
	{
		m_isCancelled = cancelled;
		m_state = ScanExecutionStatus.SCAN_ABORTED;
	}

	// Reports the scanned paths, records the scan date and flags updated index/rulesets
	private void startUp(boolean doUpdatePatterns, FileScanner theRecursor, boolean specificFiles)
	{
		// Runs inside setup. Its exceptions are caught below and reported as FATAL, and the assess
		// that called it keeps going.
		String projName = m_scanConfiguration.getProjectName();
		String scanName = m_scanConfiguration.getScanName();
		
		try
		{
			List<String> sourcePaths = ProjectDao.getScanItems(projName, scanName);
			
			// With no scan items stored, the project's base path alone is reported.
			if (sourcePaths == null || sourcePaths.size() == 0)
			{
				sourcePaths = new ArrayList<String>();
				sourcePaths.add(ProjectDao.getBasePath(projName));
			}
			String pathsStr = getSourcePathString(sourcePaths);
			
			// Clears any earlier cancel. setup has already moved m_state to running, so an abort
			// from before the run does not carry over.
			m_isCancelled = false;
			m_currentlyScannedFile = null;

			// The previous scan date is read before being overwritten with now, so the checks
			// below compare against the last run. A null date would make Date.after throw, which
			// the catch reports as FATAL.
			Date lastScanDate = ProjectDao.getScanDate(projName, scanName);
			ProjectDao.setScanDateNow(projName, scanName);
			
			if (specificFiles)
			{
				reportStatus(CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.scanner.investigator.ScanController.GLOBALY_341"),  //$NON-NLS-1$
										m_scanData.getRulesetData().getName()), m_scanConfiguration.getScanName(),
										GObservableReportStatus.INFO, false);				
			}
			else
			{
				reportStatus(CoreMessages
								.format(CoreMessages
											.getString("com.talmerel.scanner.investigator.ScanController.GLOBALY_340"),  //$NON-NLS-1$
											pathsStr), m_scanConfiguration.getScanName(),
											GObservableReportStatus.INFO, false);
			}
			
			//set base path to bootstrap 
			reportStatus(null, GObservableReportStatus.SET_BASE_PATH);

			// In a normal scan, the FileScanner is flagged if the dictionary index, this scan's
			// ruleset or the user ruleset table was changed after the last scan.
			if(!diagnosticScan)
			{
				Date rulesetUpdated;
				Date indexUpdated;
	
				rulesetUpdated = m_scanData.getRulesetUpdated();
				indexUpdated = new Date(Indexer.getDictIndexLastModified());
	
				if (indexUpdated.after(lastScanDate))
				{
					theRecursor.setIndexUpdated(true);
				}
	
				if (rulesetUpdated.after(lastScanDate))
				{
					theRecursor.setRulesetUpdated(true);
				}
				
				RulesetTable ruleSetTable = GyzrConfig.getInstance().getAllAvailableUserRulesets();
				rulesetUpdated = ruleSetTable.getReloadDate();
				if (rulesetUpdated.after(lastScanDate))
				{
					theRecursor.setRulesetUpdated(true);
				}
			}
			else
			{
				// A diagnostic scan skips the update checks and keeps the names used by
				// DiagnosticsReport in assess.
				rulesetName = m_scanData.getRulesetData().getName();
				projectName = m_scanConfiguration.getProjectName();
			}
		}
		catch (Exception e)
		{
			// The second reportStatus argument, true, asks observers to shut down, unlike the
			// other reports in this class.
			m_state = ScanExecutionStatus.SCAN_FINISHED_WITH_ERROR;
			m_scanConfiguration.setDiagScanStatus(m_state);
			String msg =
				CoreMessages
				.getString("com.talmerel.scanner.investigator.ScanController.THESCAN_342"); //$NON-NLS-1$

			reportStatus(msg, m_scanConfiguration.getScanName(),
					GObservableReportStatus.FATAL, true);
			GyzrLogger.getLogger(ScanController.class).fatal(msg, e);
		}
	}
	
	/**
	 * The length is checked before each path is added, so the text can go past the limit by one
	 * path. For example, three 150-character paths give 150 characters, then 301 with the comma
	 * and second path, then "..." is appended instead of the third path.
	 */
	private String getSourcePathString(List<String> sourcePaths)
	{
		StringBuffer buf = new StringBuffer();
		for(String path : sourcePaths)
		{
			if (buf.length() > MAX_LENGTH_IN_SOURCE_PATH)
			{
				buf.append("...");
				break;
			}
			
			if (buf.length() > 0)
			{				
				buf.append(",");
			}
			buf.append(path);			
		}
		return buf.toString();
	}
	
	public void update(Observable obs, Object o)
	{
		// Passes on the message, status and exit flag of any GObservable that notifies this
		// controller, tagged with the current scan name; assess registers it on the FileScanner.
		if (obs instanceof GObservable)
		{
			GObservable gobs = (GObservable) obs;

			boolean shutdown = gobs.getExitApp();
			String message = gobs.getMessage();
			GObservableReportStatus status = gobs.getStatus();

			reportStatus(message, m_scanConfiguration.getScanName(), status, shutdown);
		}
	}

	public void setScannedFile(File scannedFile)
	{
		m_currentlyScannedFile = scannedFile;
	}

	public File getScannedFile()
	{
		return m_currentlyScannedFile;
	}
	
	/**
	 * Changes only m_state; it does not update the configuration's status or the cancel flag.
	 */
	public void setState(ScanExecutionStatus state)
	{
		m_state = state;
	}
	
	public ScanConfiguration getScanConfiguration()
	{
		return m_scanConfiguration;
	}
	
	public static int getScanCount()
	{
		return scanCount;
	}

	/**
	 * Returns null before any assess has set m_scanData.
	 */
	public RulesetData getRulesetData() {
		return (m_scanData == null) ? null : m_scanData.getRulesetData();
	}
}
