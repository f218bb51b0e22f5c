/*
 * Moves projects, scans and rule sets between the local database and portable files, and reads
 * them back. Exports load a facade collection from the DAO layer, serialize it with XStream into
 * an XML entry in a temporary directory, optionally add per-scan CSV result files, and zip the
 * directory into the target file. Imports unzip, pre-check the root element and version with a
 * pull parser, deserialize (or migrate) the facades, convert them to persistent objects with the
 * deFacade overloads, and let observers reconcile rule sets and base paths before saving. The lite
 * variants read and write a single plain XML configuration instead of a zip. Progress, prompts and
 * outcomes go out through reportStatus, and the static isImporting and isExporting flags bracket
 * each operation.
 */
package com.talmerel.database.hibernate.util;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.facade.ConfigurationFacade;
import com.talmerel.database.hibernate.facade.DataCollection;
import com.talmerel.database.hibernate.facade.DataCollectionFacade;
import com.talmerel.database.hibernate.facade.FIConfigurationFacade;
import com.talmerel.database.hibernate.facade.LiteLoginFacade;
import com.talmerel.database.hibernate.facade.LiteOptionalLoginFacade;
import com.talmerel.database.hibernate.facade.LiteProjectFacade;
import com.talmerel.database.hibernate.facade.LiteScanFacade;
import com.talmerel.database.hibernate.facade.ProjectCollection;
import com.talmerel.database.hibernate.facade.ProjectCollectionFacade;
import com.talmerel.database.hibernate.facade.ProjectFacade;
import com.talmerel.database.hibernate.facade.ProjectSummaryFacade;
import com.talmerel.database.hibernate.facade.ReportFacade;
import com.talmerel.database.hibernate.facade.RuleSetFacade;
import com.talmerel.database.hibernate.facade.ScanCollection;
import com.talmerel.database.hibernate.facade.ScanCollectionFacade;
import com.talmerel.database.hibernate.facade.ScanFacade;
import com.talmerel.database.hibernate.facade.ScanFilterFacade;
import com.talmerel.database.hibernate.facade.ScanHistoryFacade;
import com.talmerel.database.hibernate.facade.ScanPathFacade;
import com.talmerel.database.hibernate.facade.ScanResultFileFacade;
import com.talmerel.database.hibernate.facade.ScanTypeFacade;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanFilter;
import com.talmerel.database.hibernate.pojos.ScanHistory;
import com.talmerel.database.hibernate.pojos.ScanPath;
import com.talmerel.database.hibernate.pojos.ScanResultFile;
import com.talmerel.scanner.investigator.LoginExecutor;
import com.talmerel.scanner.investigator.LoginUser;
import com.talmerel.scanner.resources.GIResourceTypes;
import com.talmerel.scanner.resources.GISupportedLanguages;
import com.talmerel.scanner.resources.ProgrammingLanguageFacade;
import com.talmerel.scanner.resources.ResourceFileTypeFacade;
import com.talmerel.scanner.util.ExportRulesetFacade;
import com.talmerel.scanner.util.FileExtensionData;
import com.talmerel.scanner.util.FileExtensionFilterData;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrConfig;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.HtmlTagData;
import com.talmerel.scanner.util.MemoryWarningSystem;
import com.talmerel.scanner.util.PatternData;
import com.talmerel.scanner.util.PatternGroup;
import com.talmerel.scanner.util.ProjectConfiguration;
import com.talmerel.scanner.util.RulesetData;
import com.talmerel.scanner.util.RulesetDataFacade;
import com.talmerel.scanner.util.RulesetTable;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Single shared instance that observers subscribe to. Every public operation reports its progress
 * and result through reportStatus rather than by throwing. Some notifications carry mutable arrays
 * or reconcile objects that observers fill in to steer the import.
 */
public class ExportImportManager extends GObservable
{
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static final ExportImportManager _instance = new ExportImportManager();

	public static final ExportImportManager getInstance()
	{
		return _instance;
	}

	/**
	 * Static and shared by every caller. Each export returns at once while isImporting is set, but
	 * imports never check isExporting. Each flag is cleared in the finally block of the method
	 * that set it.
	 */
	private static boolean isImporting = false;
	private static boolean isExporting = false;

	private ExportImportManager()
	{
	}

	/**
	 * Entry name of the serialized collection inside every archive. The three collection exports
	 * write it and the three import readers open exactly this name inside the unzipped directory.
	 */
	public final static String DATA_COLLECTION_NAME = "globalyzer_data_collection.xml";

	/**
	 * An import file carrying exactly this name counts as a shared-project import in importProject
	 * and importLite.
	 */
	public final static String SHARED_PROJECT_NAME = "project.gproj";

	/**
	 * Result files are named project + "_" + scan + this suffix. For example, project "Web" and
	 * scan "Main" give "Web_Main_Data.csv", the same name the import side later searches for.
	 */
	private static final String SCAN_RESULT_FILE_SUFFIX = "_Data.csv";

	/**
	 * Copies the project summaries first and then each project in turn, so the result mirrors the
	 * facade collection but holds persistent objects that the DAO layer can save.
	 */
	private DataCollection deFacade(DataCollectionFacade dataCollection)
	{
		DataCollection outData = new DataCollection();
		for (Iterator<ProjectSummaryFacade> itps = dataCollection.getProjectSummary().iterator(); itps.hasNext();)
		{
			outData.getProjectSummary().add(itps.next().deFacade());
		}

		for (ProjectFacade project : dataCollection.getProjects())
		{
			deFacade(outData, project);
		}

		return outData;
	}

	/**
	 * Shared by the full and project-level conversions. The project goes into the project list,
	 * and its reports and filters are appended under the project's name. Each scan is handed to
	 * the scan overload with that same name, so the collection's per-project lookups all use one
	 * key.
	 */
	private void deFacade(ProjectCollection outData, ProjectFacade project)
	{
		outData.getProjects().add(project.deFacade());

		// reports
		for (Iterator<ReportFacade> itReport = project.getReportSet().iterator(); itReport.hasNext();)
		{
			outData.getReports(project.getName()).add(itReport.next().deFacade());
		}

		// filters
		for (Iterator<ScanFilterFacade> itFilter = project.getScanFilters().iterator(); itFilter.hasNext();)
		{
			outData.getFilters(project.getName()).add(itFilter.next().deFacade());
		}

		for (Iterator<ScanFacade> itScan = project.getScanSet().iterator(); itScan.hasNext();)
		{
			ScanFacade scan = itScan.next();
			deFacade(outData, project.getName(), scan);
		}
	}

	private ProjectCollection deFacade(ProjectCollectionFacade dataCollection)
	{
		ProjectCollection outData = new ProjectCollection();

		for (ProjectFacade project : dataCollection.getProjects())
		{
			deFacade(outData, project);
		}

		return outData;
	}

	/**
	 * Stores the scan under its project, then its rule set under the pair (project, scan name),
	 * then its paths, result files and histories under that same pair. The scan name must
	 * therefore be unique within the project or later entries land in the same buckets.
	 */
	private void deFacade(ScanCollection outData, String projectName, ScanFacade scan)
	{
		outData.getScans(projectName).add(scan.deFacade());

		RuleSetFacade ruleSet = scan.getRuleSet();
		outData.setRuleSet(ruleSet.deFacade(), projectName, scan.getName());

		for (Iterator<ScanPathFacade> itScanPath = scan.getScanPathSet().iterator(); itScanPath.hasNext();)
		{
			ScanPath scanPath = itScanPath.next().deFacade();
			outData.getScanPaths(projectName, scan.getName()).add(scanPath);
		}

		for (Iterator<ScanResultFileFacade> itResultFiles = scan.getScanResultFileSet().iterator(); itResultFiles
				.hasNext();)
		{
			ScanResultFile scanResultFile = itResultFiles.next().deFacade();
			outData.getScanResultFileSet(projectName, scan.getName()).add(scanResultFile);
		}

		// scan history
		int hid = 1;
		for (Iterator<ScanHistoryFacade> itScanHistory = scan.getScanHistory().iterator(); itScanHistory.hasNext();)
		{
			ScanHistory scanHistory = itScanHistory.next().deFacade();

			// Assign a history id where it is missing.
			if (scanHistory.getHistoryId() == null || scanHistory.getHistoryId().intValue() == 0)
			{
				scanHistory.setHistoryId(hid++);
			}

			outData.getScanHistories(projectName, scan.getName()).add(scanHistory);
		}
	}

	/**
	 * Used by importScan. The caller supplies the target project name because a scan archive
	 * carries only scans.
	 */
	private ScanCollection deFacade(ScanCollectionFacade dataCollection, String projectName)
	{
		ScanCollection outData = new ScanCollection();

		for (Iterator<ScanFacade> itScan = dataCollection.getScans().iterator(); itScan.hasNext();)
		{
			ScanFacade scan = itScan.next();
			deFacade(outData, projectName, scan);
		}

		return outData;
	}

	/**
	 * Convenience overload that exports without scan result files.
	 */
	public void exportAll(File xmlExportFile)
	{
		exportAll(xmlExportFile, false);
	}

	/**
	 * Runs the whole export pipeline in order: temporary directory, XML entry, optional CSV per
	 * scan, zip, then deletion of the temporary directory. Failures are never thrown to the
	 * caller. They are logged and reported as EXPORT_FAILED.
	 */
	public void exportAll(File xmlExportFile, boolean addScanResults)
	{
		if (isImporting)
		{
			return;
		}

		File tmpDir = null;
		try
		{
			isExporting = true;

			reportStatus(
					CoreMessages.getString("com.talmerel.database.hibernate.util.ExportImportManager.EXPORTI_29")
							+ xmlExportFile.getAbsolutePath(), new String[] { xmlExportFile.getAbsolutePath(), null,
							null }, GObservableReportStatus.EXPORT_STARTING);

			// Everything goes into a fresh temporary directory first, so the zip step can archive
			// the directory as a whole.
			tmpDir = GIUtilities.createTempDir();
			exportData(tmpDir);
			reportStatus(null, new String[] { xmlExportFile.getAbsolutePath(), null, null },
					GObservableReportStatus.EXPORTED_DATA);

			// Project and scan names come from the database at this point, so the CSV names match
			// the ones importAll later rebuilds from the imported data.
			if (addScanResults)
			{
				// Loop through each project and each scan and generate a scan result file.
				String[] projectNames = MasterDao.getInstance().getProjectNames();
				for (String projName : projectNames)
				{
					String[] scanNames = ProjectDao.getScanNames(projName, true);
					for (String scanName : scanNames)
					{
						reportStatus(
								CoreMessages
										.format(CoreMessages
												.getString("com.talmerel.database.hibernate.util.ExportImportManager.EXPORTI_51"),
												projName, scanName), new String[] { projName, scanName },
								GObservableReportStatus.EXPORTING_SCAN_RESULTS);

						File file = new File(tmpDir, projName + "_" + scanName + SCAN_RESULT_FILE_SUFFIX);
						ProjectDao.exportScanData(projName, scanName, file);

						reportStatus(null, new String[] { projName, scanName },
								GObservableReportStatus.EXPORTED_SCAN_RESULTS);
					}
				}
			}

			// Zipping comes last, so the archive holds both the XML entry and every CSV written
			// above.
			GIUtilities.zipFile(xmlExportFile, tmpDir);

			reportStatus(
					CoreMessages.getString("com.talmerel.database.hibernate.util.ExportImportManager.ALLGLOB_52")
							+ xmlExportFile.getAbsolutePath(), new String[] { xmlExportFile.getAbsolutePath(), null,
							null }, GObservableReportStatus.EXPORT_FINISHED);
		}
		catch (Throwable e)
		{
			// An OutOfMemoryError first triggers freeHedgeData and a separate OUT_OF_MEMORY
			// notification. After that it still goes through the same logging and EXPORT_FAILED
			// report as any other error.
			if (e instanceof OutOfMemoryError)
			{
				MemoryWarningSystem.getInstance().freeHedgeData();
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_53"),
						null, GObservableReportStatus.OUT_OF_MEMORY, true);
			}

			GyzrLogger
					.getLogger(getClass())
					.error(CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_53"),
							e);

			reportStatus(
					CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_54")
							+ e.getMessage(), new String[] { xmlExportFile.getAbsolutePath(), null, null },
					GObservableReportStatus.EXPORT_FAILED);
		}
		finally
		{
			// Runs on success and failure alike, so the temporary files never outlive the call,
			// and the flag is cleared even when an Error was thrown.
			if (tmpDir != null)
			{
				GIUtilities.deleteDirs(tmpDir);
			}

			isExporting = false;
		}
	}

	/**
	 * Serializes the full data collection as DATA_COLLECTION_NAME in the given directory. A null
	 * collection becomes an IOException, which the public caller turns into EXPORT_FAILED.
	 */
	private void exportData(File dir) throws IOException
	{
		DataCollectionFacade dataCollection = MasterDao.getInstance().loadDataCollection();
		if (dataCollection == null)
		{
			throw new IOException(
					CoreMessages.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_55"));
		}

		OutputStream os = null;
		Writer w = null;
		File exportFile = new File(dir, DATA_COLLECTION_NAME);
		try
		{
			os = new FileOutputStream(exportFile);
			w = new OutputStreamWriter(os, "UTF-8");

			String xmlHeader = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
			// The header goes straight to the byte stream before anything is written through the
			// writer, so it lands ahead of the XStream output in the file.
			os.write(xmlHeader.getBytes("UTF-8"));
			os.write("\n".getBytes("UTF-8"));

			XStream xstream = new XStream();
			// Registers the same short element names the import readers expect. Without this call
			// the file would hold full class names that those readers do not alias back.
			setAliases(xstream);

			xstream.toXML(dataCollection, w);
		}
		finally
		{
			// Closing the writer flushes the XML that XStream left in its buffer and also closes
			// the underlying stream. The second close on the stream then has nothing left to do,
			// and its exception is ignored.
			if (w != null)
			{
				w.close();
			}

			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Export project and all scans.
	 * 
	 * @param xmlExportFile
	 * @param projectName
	 */
	public void exportProject(File xmlExportFile, String projectName)
	{
		exportProject(xmlExportFile, projectName, false);
	}

	/**
	 * Export project and all scans, optionally with all scan results.
	 * 
	 * @param xmlExportFile
	 * @param projectName
	 * @param addScanResults
	 */
	public void exportProject(File xmlExportFile, String projectName, boolean addScanResults)
	{
		if (isImporting)
		{
			return;
		}

		File tmpDir = null;
		try
		{
			isExporting = true;

			reportStatus(
					CoreMessages.format(
							CoreMessages
									.getString("com.talmerel.database.hibernate.util.ExportImportManager.EXPORTI_56"),
							projectName, xmlExportFile.getAbsolutePath()),
					new String[] { xmlExportFile.getAbsolutePath(), projectName, null },
					GObservableReportStatus.EXPORT_STARTING);

			tmpDir = GIUtilities.createTempDir();
			// Writes a ProjectCollection root, which is the element importProjectFromData checks
			// for.
			exportProject(projectName, tmpDir);
			reportStatus(null, new String[] { xmlExportFile.getAbsolutePath(), projectName, null },
					GObservableReportStatus.EXPORTED_DATA);

			if (addScanResults)
			{
				String[] scanNames = ProjectDao.getScanNames(projectName, true);
				for (String scanName : scanNames)
				{
					reportStatus(
							CoreMessages
									.format(CoreMessages
											.getString("com.talmerel.database.hibernate.util.ExportImportManager.EXPORTI_51"),
											projectName, scanName), new String[] { projectName, scanName },
							GObservableReportStatus.EXPORTING_SCAN_RESULTS);

					// Uses the same project_scan_Data.csv naming that addScanResults matches on
					// import.
					File file = new File(tmpDir, projectName + "_" + scanName + SCAN_RESULT_FILE_SUFFIX);
					ProjectDao.exportScanData(projectName, scanName, file);

					reportStatus(null, new String[] { projectName, scanName },
							GObservableReportStatus.EXPORTED_SCAN_RESULTS);
				}
			}

			GIUtilities.zipFile(xmlExportFile, tmpDir);

			reportStatus(
					CoreMessages
							.format(CoreMessages
									.getString("com.talmerel.database.hibernate.util.ExportImportManager.PROJECT_57"),
									projectName, xmlExportFile.getAbsolutePath()),
					new String[] { xmlExportFile.getAbsolutePath(), projectName, null },
					GObservableReportStatus.EXPORT_FINISHED);
		}
		catch (Throwable e)
		{
			if (e instanceof OutOfMemoryError)
			{
				MemoryWarningSystem.getInstance().freeHedgeData();
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_58"),
						null, GObservableReportStatus.OUT_OF_MEMORY, true);
			}

			GyzrLogger
					.getLogger(getClass())
					.error(CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_58"),
							e);

			reportStatus(
					CoreMessages
							.format(CoreMessages
									.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_59"),
									projectName, e.getMessage()),
					new String[] { xmlExportFile.getAbsolutePath(), projectName, null },
					GObservableReportStatus.EXPORT_FAILED);
		}
		finally
		{
			if (tmpDir != null)
			{
				GIUtilities.deleteDirs(tmpDir);
			}

			isExporting = false;
		}
	}

	/**
	 * Same steps as exportData but limited to one project. A null collection, such as for a name
	 * the DAO cannot find, raises an IOException. When an import is running it returns without
	 * writing the XML entry.
	 */
	private void exportProject(String projectName, File dir) throws IOException
	{
		if (isImporting)
		{
			return;
		}

		ProjectCollectionFacade dataCollection = MasterDao.getInstance().loadProjectCollection(projectName);
		if (dataCollection == null)
		{
			throw new IOException(
					CoreMessages.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_60"));
		}

		OutputStream os = null;
		Writer w = null;
		File exportFile = new File(dir, DATA_COLLECTION_NAME);
		try
		{
			os = new FileOutputStream(exportFile);
			w = new OutputStreamWriter(os, "UTF-8");

			String xmlHeader = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
			os.write(xmlHeader.getBytes("UTF-8"));
			os.write("\n".getBytes("UTF-8"));

			XStream xstream = new XStream();
			setAliases(xstream);

			xstream.toXML(dataCollection, w);
		}
		finally
		{
			if (w != null)
			{
				w.close();
			}

			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Writes one rule set as XML next to the lite export and then zips it. A null file name from
	 * generateRulesetFilenameNoExtension skips the rule set without any report. Write and zip
	 * errors are only printed, and the EXPORTING_RULE_SET notice is still sent afterwards.
	 */
	private void exportRuleSet(RulesetData rsd, String dir)
	{

		// Loads the rule set's full contents first, so that getFacade below has its data to
		// serialize.
		rsd.loadRulesetData();

		OutputStream os = null;
		Writer w = null;
		// Both the .xml and the reported .zip paths derive from this one base name, with only the
		// extension differing.
		String exportFileName = GIUtilities.generateRulesetFilenameNoExtension(dir, rsd.getName(),
				rsd.getOwner());

		if (exportFileName == null)
		{
			return;
		}

		File exportFile = new File(exportFileName + ".xml");
		File zipFile = new File(exportFileName + ".zip");

		try
		{
			os = new FileOutputStream(exportFile);
			w = new OutputStreamWriter(os, "UTF-8");

			String xmlHeader = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
			os.write(xmlHeader.getBytes("UTF-8"));
			os.write("\n".getBytes("UTF-8"));

			XStream xstream = new XStream();

			// These classes take their element names from their own annotations, so this
			// serializer does not use setAliases.
			xstream.processAnnotations(ExportRulesetFacade.class);
			xstream.processAnnotations(RulesetDataFacade.class);
			xstream.processAnnotations(PatternData.class);
			xstream.processAnnotations(PatternGroup.class);
			xstream.processAnnotations(FileExtensionData.class);
			xstream.processAnnotations(FileExtensionFilterData.class);
			xstream.processAnnotations(HtmlTagData.class);
			xstream.processAnnotations(ProgrammingLanguageFacade.class);
			xstream.processAnnotations(ResourceFileTypeFacade.class);

			ExportRulesetFacade facade = rsd.getFacade();
			xstream.toXML(facade, w);
		}

		catch (Exception ex)
		{
			String msg = ex.getMessage();
			System.out.println(msg);
		}
		finally
		{

			if (w != null)
			{
				try
				{
					w.close();
				}
				catch (IOException e)
				{
				}
			}

			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException e)
				{
				}
			}

		}

		// Runs even when writing the XML failed, so the zip may wrap a partial or empty file.
		try
		{
			GIUtilities.zipFile(exportFile);
		}
		catch (Exception ex)
		{
			String msg = ex.getMessage();
			System.out.println(msg);
		}

		reportStatus(
				CoreMessages
						.format(CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.EXPORTI_52"),
								rsd.getName(), rsd.getOwner(), zipFile.getAbsolutePath()),
				new String[] { rsd.getName(), rsd.getOwner(), zipFile.getAbsolutePath() },
				GObservableReportStatus.EXPORTING_RULE_SET);

	}

	/**
	 * Writes a single uncompressed XML file directly at the target path, with no temporary
	 * directory or zip. It then reports the scans that used machine learning and, if asked,
	 * exports each scan's rule set beside the file. The machineLearning and reportPriorities
	 * arguments are passed on unchanged to loadLiteCollection.
	 */
	public void exportLite(File xmlExportFile, String projectName, boolean exportRuleSets, Object[] machineLearning,
			String reportPriorities)
	{
		if (isImporting)
		{
			return;
		}

		try
		{
			isExporting = true;

			reportStatus(CoreMessages.format("Exporting Lite Project \"{0}\" data to: {1}", projectName,
					xmlExportFile.getAbsolutePath()), new String[] { xmlExportFile.getAbsolutePath(), projectName,
					null },
					GObservableReportStatus.EXPORT_STARTING);

			// The full project collection is loaded first because loadLiteCollection derives the
			// lite view from it.
			ProjectCollectionFacade dataCollection = MasterDao.getInstance().loadProjectCollection(projectName);
			if (dataCollection == null)
			{
				throw new IOException(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_60"));
			}

			LiteProjectFacade liteProjectFacade = MasterDao.getInstance().loadLiteCollection(dataCollection,
					projectName, exportRuleSets, machineLearning, reportPriorities);

			OutputStream os = null;
			Writer w = null;
			File exportFile = new File(xmlExportFile.getAbsolutePath());
			try
			{
				os = new FileOutputStream(exportFile);
				w = new OutputStreamWriter(os, "UTF-8");

				String xmlHeader = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
				// A fixed XML comment line follows the declaration, so a lite file starts with two
				// non-element lines before the root element.
				String xmlComment = "<!-- see  http://wiki.vendor.example/lite-configuration -->";
				os.write(xmlHeader.getBytes("UTF-8"));
				os.write("\n".getBytes("UTF-8"));
				os.write(xmlComment.getBytes("UTF-8"));
				os.write("\n".getBytes("UTF-8"));

				XStream xstream = new XStream();
				// Uses the hyphenated lite element names, the same ones importLiteFromData reads
				// back.
				setLiteAliases(xstream);

				xstream.toXML(liteProjectFacade, w);
			}
			finally
			{
				if (w != null)
				{
					w.close();
				}

				if (os != null)
				{
					try
					{
						os.close();
					}
					catch (IOException e)
					{
					}
				}
			}

			reportStatus(null, new String[] { xmlExportFile.getAbsolutePath(), projectName, null },
					GObservableReportStatus.EXPORTED_DATA);

			// This loop only sends notifications. It writes no file for machine-learning scans.
			Iterator<LiteScanFacade> itScan = liteProjectFacade.getScans().iterator();

			while (itScan.hasNext())
			{
				LiteScanFacade scan = itScan.next();
				if (scan.getUsedMachineLearning())
				{
					reportStatus(
							CoreMessages
									.format(CoreMessages
											.getString("com.talmerel.database.hibernate.util.ExportImportManager.EXPORTI_53"),
											scan.getScanName(), xmlExportFile.getAbsolutePath()),
							new String[] { scan.getScanName(), xmlExportFile.getAbsolutePath() },
							GObservableReportStatus.EXPORTING_MACHINE_LEARNING);
				}
			}

			if (exportRuleSets)
			{
				// Rule sets are looked up among the current login user's rule sets by name and
				// owner. Each one is written into the export file's parent directory, so two scans
				// sharing a rule set write the same files twice.
				LoginUser user = LoginExecutor.getUser();
				RulesetTable rulesets = user.getAllRulesets();
				itScan = liteProjectFacade.getScans().iterator();
				while (itScan.hasNext())
				{
					LiteScanFacade scan = itScan.next();

					RulesetData rsd = rulesets.getByNameAndOwner(scan.getRulesetName(), scan.getRulesetOwner());

					exportRuleSet(rsd, exportFile.getParent());
				}

			}

			reportStatus(
					CoreMessages
							.format(CoreMessages
									.getString("com.talmerel.database.hibernate.util.ExportImportManager.PROJECT_57"),
									projectName, xmlExportFile.getAbsolutePath()),
					new String[] { xmlExportFile.getAbsolutePath(), projectName, null },
					GObservableReportStatus.EXPORT_FINISHED);
		}
		catch (Throwable e)
		{
			if (e instanceof OutOfMemoryError)
			{
				MemoryWarningSystem.getInstance().freeHedgeData();
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_58"),
						null, GObservableReportStatus.OUT_OF_MEMORY, true);
			}

			GyzrLogger
					.getLogger(getClass())
					.error(CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_58"),
							e);

			reportStatus(
					CoreMessages
							.format(CoreMessages
									.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_59"),
									projectName, e.getMessage()),
					new String[] { xmlExportFile.getAbsolutePath(), projectName, null },
					GObservableReportStatus.EXPORT_FAILED);
		}
		finally
		{
			// No temporary directory exists on this path, so the only cleanup is clearing the
			// flag.
			isExporting = false;
		}
	}

	/**
	 * Convenience overload that exports the scan without its result file.
	 */
	public void exportScan(File xmlExportFile, String projectName, String scanName)
	{
		exportScan(xmlExportFile, projectName, scanName, false);
	}

	/**
	 * Same pipeline as exportProject but for one scan. The archive then holds a ScanCollection
	 * entry and at most one CSV.
	 */
	public void exportScan(File xmlExportFile, String projectName, String scanName, boolean addScanResults)
	{
		if (isImporting)
		{
			return;
		}

		File tmpDir = null;
		try
		{
			isExporting = true;

			reportStatus(
					CoreMessages
							.format(CoreMessages
									.getString("com.talmerel.database.hibernate.util.ExportImportManager.EXPORTI_61"),
									projectName, scanName, xmlExportFile.getAbsolutePath()),
					new String[] { xmlExportFile.getAbsolutePath(), projectName, scanName },
					GObservableReportStatus.EXPORT_STARTING);

			tmpDir = GIUtilities.createTempDir();
			exportScan(projectName, scanName, tmpDir);
			reportStatus(null, new String[] { xmlExportFile.getAbsolutePath(), projectName, scanName },
					GObservableReportStatus.EXPORTED_DATA);

			if (addScanResults)
			{
				reportStatus(
						CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.EXPORTI_51"),
										projectName, scanName), new String[] { projectName, scanName },
						GObservableReportStatus.EXPORTING_SCAN_RESULTS);

				File file = new File(tmpDir, projectName + "_" + scanName + SCAN_RESULT_FILE_SUFFIX);
				ProjectDao.exportScanData(projectName, scanName, file);

				reportStatus(null, new String[] { projectName, scanName },
						GObservableReportStatus.EXPORTED_SCAN_RESULTS);
			}

			GIUtilities.zipFile(xmlExportFile, tmpDir);

			reportStatus(
					CoreMessages
							.format(CoreMessages
									.getString("com.talmerel.database.hibernate.util.ExportImportManager.SCAN01H_62"),
									projectName, scanName, xmlExportFile.getAbsolutePath()),
					new String[] { xmlExportFile.getAbsolutePath(), projectName, scanName },
					GObservableReportStatus.EXPORT_FINISHED);
		}
		catch (Throwable e)
		{
			if (e instanceof OutOfMemoryError)
			{
				MemoryWarningSystem.getInstance().freeHedgeData();
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_63"),
						null, GObservableReportStatus.OUT_OF_MEMORY, true);
			}

			GyzrLogger
					.getLogger(getClass())
					.error(CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_63"),
							e);

			reportStatus(
					CoreMessages
							.format(CoreMessages
									.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_64"),
									projectName, scanName, e.getMessage()),
					new String[] { xmlExportFile.getAbsolutePath(), projectName, scanName },
					GObservableReportStatus.EXPORT_FAILED);
		}
		finally
		{
			if (tmpDir != null)
			{
				GIUtilities.deleteDirs(tmpDir);
			}

			isExporting = false;
		}
	}

	/**
	 * Serializes one scan's collection. Like the project export, a null collection raises an
	 * IOException, and the method returns without writing when an import is running.
	 */
	private void exportScan(String projectName, String scanName, File dir) throws IOException
	{
		if (isImporting)
		{
			return;
		}

		ScanCollectionFacade dataCollection = MasterDao.getInstance().loadScanCollection(projectName, scanName);
		if (dataCollection == null)
		{
			throw new IOException(
					CoreMessages.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_60"));
		}

		OutputStream os = null;
		Writer w = null;
		File exportFile = new File(dir, DATA_COLLECTION_NAME);
		try
		{
			os = new FileOutputStream(exportFile);
			w = new OutputStreamWriter(os, "UTF-8");

			String xmlHeader = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
			os.write(xmlHeader.getBytes("UTF-8"));
			os.write("\n".getBytes("UTF-8"));

			XStream xstream = new XStream();
			setAliases(xstream);

			xstream.toXML(dataCollection, w);
		}
		finally
		{
			if (w != null)
			{
				w.close();
			}

			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	// Return a similar project if found, or null
	private Project getSimilarProject(String[] projects, ProjectFacade importedProject)
	{
		if (!hasProject(projects, importedProject))
		{
			return null;
		}

		Project existingProject = ProjectDao.getProject(importedProject.getName());
		if (existingProject == null)
		{
			return null;
		}

		// verification process check here to prevent false positive
		// check for basepath mismatch
		if (!hasSimilarBasepath(importedProject, existingProject))
		{
			return null;
		}

		// compare rulesets
		if (!hasSameRulesets(importedProject, existingProject))
		{
			return null;
		}

		return existingProject;
	}

	/**
	 * Disabled imported scans are ignored. A scan that has a counterpart in the existing project
	 * must use a matching rule set. A scan without one must find a locally available rule set with
	 * the same name, language and variant. The first mismatch returns false.
	 */
	private boolean hasSameRulesets(ProjectFacade importedProject, Project existingProject)
	{
		Set<ScanFacade> importedScans = importedProject.getScanSet();
		List<ScanFacade> existingScans = ProjectDao.getScans(existingProject.getName(), true);
		RulesetTable rulesets = GyzrConfig.getInstance().getAllAvailableUserRulesets();

		for (ScanFacade iScan : importedScans)
		{
			if (iScan.isDisabled())
			{
				continue;
			}

			ScanFacade eScan = getScanByName(existingScans, iScan.getName(), iScan.getRuleSet());
			if (eScan != null)
			{
				if (!compareRulesets(iScan, eScan))
				{
					return false;
				}
			}
			else
			{
				if (!hasRuleset(rulesets, iScan.getRuleSet()))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Unlike hasRuleset, the lookup here goes by id. A rule set is missing if its id is unknown or
	 * if the local one differs in language or variant. Disabled scans count too. Names are kept
	 * once each, in order of first occurrence, and an empty list means everything is available.
	 */
	private List<String> findMissingRulesets(ProjectFacade importedProject)
	{
		Set<ScanFacade> importedScans = importedProject.getScanSet();
		RulesetTable rulesets = GyzrConfig.getInstance().getAllAvailableUserRulesets();
		List<String> missingRulesets = new ArrayList<String>();
		for (ScanFacade iScan : importedScans)
		{
			RuleSetFacade ruleSet = iScan.getRuleSet();
			RulesetData rdata = rulesets.getById(ruleSet.getRulesetId());
			if (rdata == null)
			{
				if (!missingRulesets.contains(ruleSet.getName()))
				{
					missingRulesets.add(ruleSet.getName());
				}
				continue;
			}
			if (rdata.getLanguage().equals(ruleSet.getLanguage())
					&& isSameVariant(rdata.getVariant(), ruleSet.getLanguageVariant()))
			{
				continue;
			}
			if (!missingRulesets.contains(ruleSet.getName()))
			{
				missingRulesets.add(ruleSet.getName());
			}
		}
		return missingRulesets;
	}

	/**
	 * Looks up by name only, then requires the same language and a variant that isSameVariant
	 * accepts.
	 */
	private boolean hasRuleset(RulesetTable rulesets, RuleSetFacade ruleSet)
	{
		RulesetData rdata = rulesets.getByName(ruleSet.getName());
		if (rdata == null)
		{
			return false;
		}

		if (rdata.getLanguage().equals(ruleSet.getLanguage())
				&& isSameVariant(rdata.getVariant(), ruleSet.getLanguageVariant()))
		{
			return true;
		}
		return false;
	}

	/**
	 * Null-safe equality: two nulls match, a null against a value does not. For example, (null,
	 * null) gives true, (null, "x") gives false, and ("x", "x") gives true.
	 */
	private boolean isSameVariant(String first, String second)
	{
		if ((first == null) && (second == null))
		{
			return true;
		}

		if ((first == null) || (second == null))
		{
			return false;
		}

		return first.equals(second);
	}

	/**
	 * Both languages must be non-null, so two rule sets with the same name and null languages
	 * never compare equal here.
	 */
	private boolean compareRulesets(ScanFacade iScan, ScanFacade eScan)
	{
		RuleSetFacade iRule = iScan.getRuleSet();
		RuleSetFacade eRule = eScan.getRuleSet();

		if (iRule.getName().equals(eRule.getName())
				&& (null != iRule.getLanguage())
				&& (null != eRule.getLanguage())
				&& iRule.getLanguage().equals(eRule.getLanguage())
				&& isSameVariant(iRule.getLanguageVariant(), eRule.getLanguageVariant()))
		{
			return true;
		}

		return false;
	}

	/**
	 * Identical base paths pass at once. Otherwise every imported scan that has an existing
	 * counterpart must cover all of that counterpart's paths. When no scan has a counterpart, the
	 * result is true.
	 */
	private boolean hasSimilarBasepath(ProjectFacade importedProject, Project existingProject)
	{
		// set true on basepath matched
		if (existingProject.getBasePath().equals(importedProject.getBasePath()))
		{
			return true;
		}

		Set<ScanFacade> importedScans = importedProject.getScanSet();
		List<ScanFacade> existingScans = ProjectDao.getScans(existingProject.getName(), true);
		for (ScanFacade iScan : importedScans)
		{
			// scans without an existing counterpart cannot be compared and pass
			ScanFacade eScan = getScanByName(existingScans, iScan.getName(), iScan.getRuleSet());
			if (eScan != null)
			{
				if (!compareScanPaths(iScan, eScan))
				{
					// compare failed
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * The check runs one way only: each existing path must appear among the imported ones, and
	 * extra imported paths are allowed. With existing {src, lib}, imported {src, lib, test} passes
	 * but imported {src} fails.
	 */
	private boolean compareScanPaths(ScanFacade iScan, ScanFacade eScan)
	{
		Set<ScanPathFacade> iPathSet = iScan.getScanPathSet();
		Set<ScanPathFacade> ePathSet = eScan.getScanPathSet();
		for (ScanPathFacade ePath : ePathSet)
		{
			if (!containsPath(iPathSet, ePath.getPath()))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses exact, case-sensitive string equality, with no path normalization.
	 */
	private boolean containsPath(Set<ScanPathFacade> iPathSet, String path)
	{
		for (ScanPathFacade iPath : iPathSet)
		{
			if (iPath.getPath().equals(path))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A scan matches on its name plus either the same rule set id or the same rule set name. The
	 * first such scan in list order is returned.
	 */
	private ScanFacade getScanByName(List<ScanFacade> existingScans, String name, RuleSetFacade ruleset)
	{
		for (ScanFacade scn : existingScans)
		{
			if (scn.getName().equals(name))
			{
				RuleSetFacade rule = scn.getRuleSet();
				if (rule.getRulesetId() == ruleset.getRulesetId() || rule.getName().equals(ruleset.getName()))
				{
					return scn;
				}
			}
		}
		return null;
	}

	/**
	 * Exact, case-sensitive comparison against the given name list.
	 */
	private boolean hasProject(String[] projects, ProjectFacade project)
	{
		for (String name : projects)
		{
			if (name.equals(project.getName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares names only. The rule set plays no part, unlike getScanByName.
	 */
	private boolean hasScan(List<ScanFacade> scans, ScanFacade scan)
	{
		for (ScanFacade scn : scans)
		{
			if (scn.getName().equals(scan.getName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Convenience overload that imports without scan result files.
	 */
	public void importAll(File xmlImportFile)
	{
		importAll(xmlImportFile, false);
	}

	/**
	 * Replaces the whole database with the archive's contents once observers have reconciled it.
	 * The order is: unzip, read, convert, reconcile, delete all projects, save, then optionally
	 * load the CSVs. Errors are reported, never thrown.
	 */
	public void importAll(File xmlImportFile, boolean addScanResults)
	{
		File tmpDir = null;
		try
		{
			isImporting = true;

			reportStatus(
					CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.IMPORTI_65")
							+ xmlImportFile.getAbsolutePath(), new String[] { xmlImportFile.getAbsolutePath(), null,
							null }, GObservableReportStatus.IMPORT_STARTING);

			tmpDir = GIUtilities.createTempDir();
			GIUtilities.unzipFile(xmlImportFile, tmpDir);

			reportStatus(null, new String[] { xmlImportFile.getAbsolutePath(), null, null },
					GObservableReportStatus.IMPORTED_DATA);
			DataCollectionFacade data = importData(tmpDir);
			DataCollection dataCollection = deFacade(data);

			ProjectReconcileData reconcileData = new ProjectReconcileData(dataCollection);

			// let observers reconcile the imported data
			reportStatus(null, reconcileData, GObservableReportStatus.RECONCILE_ALL_IMPORT_DATA);

			if (reconcileData.getStatus() == ProjectReconcileData.ImportReconcileStatus.SUCCESS)
			{
				// Every existing project is deleted before the imported collection is saved. A
				// failed save only sets the status to FAILED.
				MasterDao.getInstance().deleteAllProjects();

				reconcileData.updateReconciledData(dataCollection);
				if (!MasterDao.getInstance().saveDataCollection(dataCollection, this))
				{
					reconcileData.setStatus(ProjectReconcileData.ImportReconcileStatus.FAILED);
				}

				if ((reconcileData.getStatus() == ProjectReconcileData.ImportReconcileStatus.SUCCESS)
						&& addScanResults)
				{
					// Loop through each project and each scan and import its scan result file.
					String[] projectNames = MasterDao.getInstance().getProjectNames();
					for (String projName : projectNames)
					{
						String[] scanNames = ProjectDao.getScanNames(projName, true);
						for (String scanName : scanNames)
						{
							reportStatus(
									CoreMessages
											.format(CoreMessages
													.getString("com.talmerel.database.hibernate.util.ExportImportManager.IMPORTI_66"),
													projName, scanName), new String[] { projName, scanName },
									GObservableReportStatus.IMPORTING_SCAN_RESULTS);

							File file = new File(tmpDir, projName + "_" + scanName + SCAN_RESULT_FILE_SUFFIX);
							if (file.exists())
							{
								long rulesetId = GyzrConfig.getInstance().getRuleSetId(projName, scanName);
								// The ruleset id recorded for the scan picks the programming
								// language, and the first element of the returned array is passed
								// to the CSV import.
								String language = GIUtilities.getProgrammingLanguage(rulesetId)[0];
								boolean success = ProjectDao.importScanData(projName, scanName, file, language);

								reportStatus(
										success ? CoreMessages
												.format(CoreMessages
														.getString("com.talmerel.database.hibernate.util.ExportImportManager.IMPORTE_67"),
														scanName)
												: CoreMessages
														.format(CoreMessages
																.getString("com.talmerel.database.hibernate.util.ExportImportManager.FAILEDT_68"),
																scanName),
										new String[] { projName, scanName },
										GObservableReportStatus.IMPORTED_SCAN_RESULTS);
							}
							else
							{
								GyzrLogger
										.getLogger(getClass())
										.error(CoreMessages
												.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_69")
												+ file.getAbsolutePath());

								reportStatus(
										CoreMessages
												.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_69")
												+ file.getAbsolutePath(), GObservableReportStatus.ERROR);
							}
						}
					}
				}

			}

			// A cancelled reconciliation is still reported as IMPORT_FINISHED, with its own
			// message. Only FAILED and other statuses give IMPORT_FAILED.
			if (reconcileData.getStatus() == ProjectReconcileData.ImportReconcileStatus.SUCCESS)
			{
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.ALLGLOB_70")
								+ xmlImportFile.getAbsolutePath(), new Object[] { xmlImportFile.getAbsolutePath(),
								null, null, reconcileData }, GObservableReportStatus.IMPORT_FINISHED);
			}
			else if (reconcileData.getStatus() == ProjectReconcileData.ImportReconcileStatus.CANCEL)
			{
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.GLOBALY_71"),
						new Object[] { xmlImportFile.getAbsolutePath(), null, null, reconcileData },
						GObservableReportStatus.IMPORT_FINISHED);
			}
			else
			{
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.GLOBLAY_72"),
						new Object[] { xmlImportFile.getAbsolutePath(), null, null, reconcileData },
						GObservableReportStatus.IMPORT_FAILED);
			}
		}
		catch (Throwable e)
		{
			if (e instanceof OutOfMemoryError)
			{
				MemoryWarningSystem.getInstance().freeHedgeData();
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_73"),
						null, GObservableReportStatus.OUT_OF_MEMORY, true);
			}

			GyzrLogger
					.getLogger(getClass())
					.error(CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_73"),
							e);

			reportStatus(
					CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_74")
							+ (e.getMessage() != null ? e.getMessage() : ""),
					new Object[] { xmlImportFile.getAbsolutePath(), null, null, null },
					GObservableReportStatus.IMPORT_FAILED);
		}
		finally
		{
			if (tmpDir != null)
			{
				GIUtilities.deleteDirs(tmpDir);
			}

			isImporting = false;
		}
	}

	/**
	 * Reads an unzipped full-data archive. The first pass checks the root and version with a pull
	 * parser. The file is then reopened, and either MigrationManager or XStream reads it from the
	 * start. A wrong root or a missing version child raises an IOException before any
	 * deserialization.
	 */
	public static DataCollectionFacade importData(File dir) throws IOException, FileNotFoundException,
			XmlPullParserException, IncompatibleDatabaseException
	{
		File importFile = new File(dir, DATA_COLLECTION_NAME);
		InputStream inputStream = null;
		Reader fileReader = null;
		try
		{
			inputStream = new FileInputStream(importFile);
			fileReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
			XmlPullParser xpp = new MXParser();
			xpp.setInput(fileReader);

			// nextTag skips the XML declaration and whitespace, so the first element found must be
			// the root.
			xpp.nextTag();

			if (!xpp.getName().equals("DataCollection"))
			{
				throw new IOException(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.INVALID_75"));
			}

			xpp.nextTag();

			// The version must be the very first child element. Any other element in that position
			// is rejected.
			if (!xpp.getName().equals("version"))
			{
				throw new IOException(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.INVALID_76"));
			}

			String version = xpp.nextText().trim();
			// The pull parser has already consumed part of the stream, so both streams are closed
			// and reopened and the next reader starts at the top of the file.
			fileReader.close();
			inputStream.close();

			inputStream = new FileInputStream(importFile);
			fileReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));

			GyzrLogger
					.getLogger(ExportImportManager.class)
					.info(CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.DATAVER_77")
							+ version);

			// The same compatibility check from ScanCollectionFacade serves all three collection
			// kinds. Incompatible versions go to the migration reader, which receives the reopened
			// reader.
			if (!ScanCollectionFacade.isCompatibleVersion(version))
			{
				// Data of another version is migrated
				return MigrationManager.convertDataCollection(fileReader, version);
			}

			XStream xstream = createImportXStream();
			setAliases(xstream);

			xstream.alias("DataCollection", DataCollectionFacade.class);

			DataCollectionFacade data = (DataCollectionFacade) xstream.fromXML(fileReader);
			return data;
		}
		finally
		{
			if (fileReader != null)
			{
				try
				{
					fileReader.close();
				}
				catch (IOException e)
				{
				}
			}

			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Convenience overload that ignores the returned project name.
	 */
	public void importProject(File xmlImportFile)
	{
		importProject(xmlImportFile, false);
	}

	/**
	 * Imports one project, either as a new project (replacing any project with the same name) or
	 * merged into a similar existing project. It returns the resolved project name on success, and
	 * null on failure, cancellation or an empty archive.
	 */
	public String importProject(File xmlImportFile, boolean addScanResults)
	{
		String projectName = ""; // set to empty string as log and status messages will concat with this
		File tmpDir = null;
		try
		{
			isImporting = true;

			reportStatus(
					CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.IMPORTI_78")
							+ xmlImportFile.getAbsolutePath(), new String[] { xmlImportFile.getAbsolutePath(),
							projectName, null }, GObservableReportStatus.IMPORT_STARTING);
			tmpDir = GIUtilities.createTempDir();
			// The list of extracted files is kept so that addScanResults can find each scan's CSV
			// among them.
			List<File> files = GIUtilities.unzipFile(xmlImportFile, tmpDir);
			ProjectCollectionFacade data = importProjectFromData(tmpDir);

			ProjectFacade project = null;

			// An archive without projects fails at once. Otherwise only the first project is used,
			// and any others in the file are ignored.
			if (data.getProjects().size() == 0)
			{
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.PROJECT_79"),
						new String[] { xmlImportFile.getAbsolutePath(), projectName, null },
						GObservableReportStatus.IMPORT_FAILED);
				return null;
			}
			project = (ProjectFacade) data.getProjects().get(0);
			projectName = project.getName();

			reportStatus(null, new String[] { xmlImportFile.getAbsolutePath(), projectName, null },
					GObservableReportStatus.IMPORTED_DATA);
			String[] projects = MasterDao.getInstance().getProjectNames();
			ProjectCollection dataCollection = deFacade(data);
			ProjectReconcileData reconcileData = new ProjectReconcileData(dataCollection);

			// The status is checked before any observer has run, so it reflects only what the
			// constructor derived from the collection.
			if (reconcileData.getStatus() != ProjectReconcileData.ImportReconcileStatus.SUCCESS)
			{
				reportStatus(
						CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.PROJECT_85"),
										project.getName()),
						new Object[] { xmlImportFile.getAbsolutePath(), project.getName(), null, reconcileData },
						GObservableReportStatus.IMPORT_FAILED);
				return null;
			}
			// These flags decide between prompting, merging and a fresh import. For example, a
			// similar non-shared project gives doMerge true and a prompt. A shared project
			// imported from a file named project.gproj gives no prompt and a fresh import over the
			// existing one.
			boolean hasProject = hasProject(projects, project);
			Project existingProject = null;
			boolean isProjectShared = false;

			if (hasProject)
			{
				existingProject = getSimilarProject(projects, project);

				// shared if the imported or the existing project is shared
				isProjectShared = project.getShared() || ProjectDao.getSharedProject(project.getName());
			}

			// true if the imported file is project.gproj
			boolean isSharedImportFile = SHARED_PROJECT_NAME.equals(xmlImportFile.getName());

			// merge if this is not a shared project import and a similar project exists
			boolean doMerge = (!isProjectShared || !isSharedImportFile) && (existingProject != null);

			// User prompt is needed if there is a project with the same name and it's not sharing related
			if (hasProject && (!isProjectShared || !isSharedImportFile))
			{
				// Observers answer through this array: index 0 is whether to proceed and starts
				// false, and index 1 is whether to merge and starts at the computed default. Only
				// the values written back count.
				Boolean[] retValue = { false, doMerge };
				reportStatus(project.getName(), retValue,
						GObservableReportStatus.OVERWRITE_PROJECT_IMPORT_DATA);
				if (!retValue[0])
				{
					reconcileData.setStatus(ProjectReconcileData.ImportReconcileStatus.CANCEL);
					reportStatus(
							CoreMessages
									.format(CoreMessages
											.getString("com.talmerel.database.hibernate.util.ExportImportManager.PROJECT_84"),
											project.getName()),
							new Object[] { xmlImportFile.getAbsolutePath(), project.getName(), null, reconcileData },
							GObservableReportStatus.IMPORT_FINISHED);
					return null;
				}
				doMerge = retValue[1];
			}

			// On the fresh-import path, a non-shared project always goes to observer
			// reconciliation. A shared one does so only when findMissingRulesets reports gaps, and
			// those gaps are reported as an ERROR first.
			if (!doMerge)
			{
				// import a new project
				if (!isProjectShared)
				{
					reportStatus(null, reconcileData, GObservableReportStatus.RECONCILE_PROJECT_IMPORT_DATA);
				}
				else
				{
					List<String> missingRulesets = findMissingRulesets(project);
					if (missingRulesets.size() > 0)
					{
						reportStatus("Project " + project.getName()
								+ " has missing Rule Sets: " + StringUtils.join(missingRulesets, ','), new Object[] {
								xmlImportFile.getAbsolutePath(), project.getName(), missingRulesets, reconcileData },
								GObservableReportStatus.ERROR);
						reportStatus(null, reconcileData,
								GObservableReportStatus.RECONCILE_PROJECT_IMPORT_DATA);
					}
				}

				reconcileData.updateReconciledData(dataCollection);

				if (reconcileData.getStatus() == ProjectReconcileData.ImportReconcileStatus.SUCCESS)
				{
					// Delete project before creating another with the same name
					if (hasProject(projects, project) && !MasterDao.getInstance().deleteProject(project.getName()))
					{
						reportStatus(
								CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.FAILEDT_80")
										+ project.getName(), GObservableReportStatus.ERROR);
					}

					// When separate databases are in use, the project has to be registered before
					// its collection is saved.
					if (HibernateFactory.useMultipleDb())
					{
						MasterDao.getInstance().addMultipleProject(project.getName());
					}

					// A failed save removes whatever part of the project was stored, then sets the
					// status to FAILED. CSV results are imported only after a successful save.
					if (!MasterDao.getInstance().saveProjectCollection(dataCollection, this))
					{
						if (!MasterDao.getInstance().deleteProject(project.getName()))
						{
							reportStatus(
									CoreMessages
											.getString("com.talmerel.database.hibernate.util.ExportImportManager.FAILEDT_80")
											+ project.getName(), GObservableReportStatus.ERROR);
						}

						reconcileData.setStatus(ProjectReconcileData.ImportReconcileStatus.FAILED);
					}
					else if (addScanResults)
					{
						addScanResults(project, files);
					}

				}
			}
			else
			{
				// merge the imported project with the existing project
				reconcileData.updateReconciledData(dataCollection);
				if (reconcileData.getStatus() == ProjectReconcileData.ImportReconcileStatus.SUCCESS)
				{
					// The imported base path is captured before the update, so updateScanRulesets
					// can map scan rule data from the old base path to the existing project's base
					// path.
					String origBasePath = dataCollection.getBasePath(project.getName());

					// The encodings are compared before updateProjectCollection, while the stored
					// scans still carry their previous values.
					Map<String, boolean[]> needToUpdateScanMap = checkScansToUpdate(project, existingProject,
							dataCollection);

					if (!MasterDao.getInstance().updateProjectCollection(dataCollection, false, this))
					{
						reconcileData.setStatus(ProjectReconcileData.ImportReconcileStatus.FAILED);
					}
					else
					{
						if (addScanResults)
						{
							// First delete the scan results of all imported scans
							List<Scan> scans = dataCollection.getScans(project.getName());
							for (Scan scan : scans)
							{
								ProjectDao.deleteScanResults(project.getName(), scan.getName());
							}

							// Add scan results
							addScanResults(project, files);
						}

						// update basepath even if it is the same as existing
						reconcileData.setBasepath(existingProject.getName(), existingProject.getBasePath());
						ProjectConfiguration projectConfig = new ProjectConfiguration(existingProject.getName());
						reconcileData.updateScanRulesets(projectConfig, origBasePath, existingProject.getBasePath());

						if (needToUpdateScanMap.size() > 0)
						{
							// Observers get a map from scan name to encoding-change flags, so they
							// can prompt about scans whose encodings changed or that are new.
							reportStatus(project.getName(), needToUpdateScanMap,
									GObservableReportStatus.MERGE_PROJECT_IMPORT);
						}

					}
				}
			}

			if (reconcileData.getStatus() == ProjectReconcileData.ImportReconcileStatus.SUCCESS)
			{
				// The project's session factory is restarted only after a successful import, so
				// later sessions see the saved data.
				HibernateFactory.restartSessionFactory(project.getName());

				reportStatus(
						CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.PROJECT_83"),
										project.getName(), xmlImportFile.getAbsolutePath()), new Object[] {
						xmlImportFile.getAbsolutePath(), project.getName(), null, reconcileData },
						GObservableReportStatus.IMPORT_FINISHED);
				// The returned name may differ from the archive's, since observers may have
				// renamed the project or matched it to an existing base path.
				return getProjectName(reconcileData, project.getName());
			}
			else if (reconcileData.getStatus() == ProjectReconcileData.ImportReconcileStatus.CANCEL)
			{
				reportStatus(
						CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.PROJECT_84"),
										project.getName()), new Object[] { xmlImportFile.getAbsolutePath(),
						project.getName(), null, reconcileData }, GObservableReportStatus.IMPORT_FINISHED);
				return null;
			}
			else
			{
				reportStatus(
						CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.PROJECT_85"),
										project.getName()),
						new Object[] { xmlImportFile.getAbsolutePath(), project.getName(), null, reconcileData },
						GObservableReportStatus.IMPORT_FAILED);
				return null;
			}
		}
		catch (Throwable e)
		{
			if (e instanceof OutOfMemoryError)
			{
				MemoryWarningSystem.getInstance().freeHedgeData();
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_86"),
						null, GObservableReportStatus.OUT_OF_MEMORY, true);
			}

			GyzrLogger
					.getLogger(getClass())
					.error(CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_87")
							+ projectName, e);

			reportStatus(
					CoreMessages
							.format(CoreMessages
									.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_88"),
									projectName, (e.getMessage() != null ? e.getMessage() : "")), new Object[] {
					xmlImportFile.getAbsolutePath(), projectName, null, null }, GObservableReportStatus.IMPORT_FAILED);
			return null;
		}
		finally
		{
			if (tmpDir != null)
			{
				GIUtilities.deleteDirs(tmpDir);
			}

			isImporting = false;
		}
	}

	/**
	 * Imports a plain lite XML configuration. It follows importProject's prompt, merge and save
	 * rules, but there is no zip, no scan results, and reconciliation can be skipped. It returns
	 * the resolved project name, or null on any failure or cancellation.
	 */
	public String importLite(File xmlImportFile, boolean skipReconcile, String eclipseProjectName)
	{
		String projectName = ""; // set to empty string as log and status messages will concat with this

		try
		{
			isImporting = true;

			reportStatus(
					CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.IMPORTI_79")
							+ xmlImportFile.getAbsolutePath(), new String[] { xmlImportFile.getAbsolutePath(),
							projectName, null }, GObservableReportStatus.IMPORT_STARTING);

			LiteProjectFacade litedata = importLiteFromData(xmlImportFile);
			if (skipReconcile)
			{
				// get project name and basepath from eclipse setup
				String lingoportpath = xmlImportFile.getParent();
				File talmerelDir = new File(lingoportpath);
				String eclipseProjectPath = talmerelDir.getParent();

				// use the eclipse project name and directory instead of the values in the file
				litedata.setProjectName(eclipseProjectName);
				litedata.setProjectPath(eclipseProjectPath);
			}

			ProjectCollectionFacade data = convertLiteProjectFacadeToProjectCollectionFacade(litedata);
			// Null here means either that nothing was read or that validation failed and was
			// already reported, so nothing more is reported.
			if (data == null)
			{
				return null;
			}

			ProjectFacade project = (ProjectFacade) data.getProjects().get(0);
			projectName = project.getName();

			reportStatus(null, new String[] { xmlImportFile.getAbsolutePath(), projectName, null },
					GObservableReportStatus.IMPORTED_DATA);
			String[] projects = MasterDao.getInstance().getProjectNames();
			ProjectCollection dataCollection = deFacade(data);
			ProjectReconcileData reconcileData = new ProjectReconcileData(dataCollection);

			if (reconcileData.getStatus() != ProjectReconcileData.ImportReconcileStatus.SUCCESS)
			{
				reportStatus(
						CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.PROJECT_85"),
										project.getName()),
						new Object[] { xmlImportFile.getAbsolutePath(), project.getName(), null, reconcileData },
						GObservableReportStatus.IMPORT_FAILED);
				return null;
			}
			boolean hasProject = hasProject(projects, project);
			Project existingProject = null;
			boolean isProjectShared = false;

			if (hasProject)
			{
				existingProject = getSimilarProject(projects, project);

				// shared if the imported or the existing project is shared
				isProjectShared = project.getShared() || ProjectDao.getSharedProject(project.getName());
			}

			// true if the imported file is project.gproj
			boolean isSharedImportFile = SHARED_PROJECT_NAME.equals(xmlImportFile.getName());

			// merge if this is not a shared project import and a similar project exists
			boolean doMerge = (!isProjectShared || !isSharedImportFile) && (existingProject != null);

			// User prompt is needed if there is a project with the same name and it's not sharing related
			if (hasProject && (!isProjectShared || !isSharedImportFile))
			{
				Boolean[] retValue = { false, doMerge };
				reportStatus(project.getName(), retValue,
						GObservableReportStatus.OVERWRITE_PROJECT_IMPORT_DATA);
				if (!retValue[0])
				{
					reconcileData.setStatus(ProjectReconcileData.ImportReconcileStatus.CANCEL);
					reportStatus(
							CoreMessages
									.format(CoreMessages
											.getString("com.talmerel.database.hibernate.util.ExportImportManager.PROJECT_84"),
											project.getName()),
							new Object[] { xmlImportFile.getAbsolutePath(), project.getName(), null, reconcileData },
							GObservableReportStatus.IMPORT_FINISHED);
					return null;
				}
				doMerge = retValue[1];
			}

			if (!doMerge)
			{
				// import a new project
				boolean doReconcile = true;

				// With skipReconcile set and every rule set available locally, the observer
				// reconciliation prompt is skipped for non-shared projects.
				if (skipReconcile)
				{
					List<String> missingRulesets = findMissingRulesets(project);

					if (missingRulesets.isEmpty())
					{
						doReconcile = false;
					}
				}

				if (!isProjectShared)
				{
					if (doReconcile)
					{
						reportStatus(null, reconcileData,
								GObservableReportStatus.RECONCILE_PROJECT_IMPORT_DATA);
					}
				}
				else
				{
					List<String> missingRulesets = findMissingRulesets(project);
					if (missingRulesets.size() > 0)
					{
						reportStatus("Project " + project.getName()
								+ " has missing Rule Sets: " + StringUtils.join(missingRulesets, ','), new Object[] {
								xmlImportFile.getAbsolutePath(), project.getName(), missingRulesets, reconcileData },
								GObservableReportStatus.ERROR);
						reportStatus(null, reconcileData,
								GObservableReportStatus.RECONCILE_PROJECT_IMPORT_DATA);
					}
				}

				reconcileData.updateReconciledData(dataCollection);

				if (reconcileData.getStatus() == ProjectReconcileData.ImportReconcileStatus.SUCCESS)
				{
					// Delete project before creating another with the same name
					if (hasProject(projects, project) && !MasterDao.getInstance().deleteProject(project.getName()))
					{
						reportStatus(
								CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.FAILEDT_80")
										+ project.getName(), GObservableReportStatus.ERROR);
					}

					if (HibernateFactory.useMultipleDb())
					{
						MasterDao.getInstance().addMultipleProject(project.getName());
					}

					if (!MasterDao.getInstance().saveProjectCollection(dataCollection, this))
					{
						if (!MasterDao.getInstance().deleteProject(project.getName()))
						{
							reportStatus(
									CoreMessages
											.getString("com.talmerel.database.hibernate.util.ExportImportManager.FAILEDT_80")
											+ project.getName(), GObservableReportStatus.ERROR);
						}

						reconcileData.setStatus(ProjectReconcileData.ImportReconcileStatus.FAILED);
						// Unlike importProject, a failed save returns right away, so no final
						// IMPORT_FAILED report follows.
						return null;
					}
				}
			}
			else
			{
				// merge the imported project with the existing project
				reconcileData.updateReconciledData(dataCollection);
				if (reconcileData.getStatus() == ProjectReconcileData.ImportReconcileStatus.SUCCESS)
				{
					String origBasePath = dataCollection.getBasePath(project.getName());

					Map<String, boolean[]> needToUpdateScanMap = checkScansToUpdate(project, existingProject,
							dataCollection);

					if (!MasterDao.getInstance().updateProjectCollection(dataCollection, false, this))
					{
						reconcileData.setStatus(ProjectReconcileData.ImportReconcileStatus.FAILED);
					}
					else
					{
						// update basepath even if it is the same as existing
						reconcileData.setBasepath(existingProject.getName(), existingProject.getBasePath());
						ProjectConfiguration projectConfig = new ProjectConfiguration(existingProject.getName());
						reconcileData.updateScanRulesets(projectConfig, origBasePath, existingProject.getBasePath());

						if (needToUpdateScanMap.size() > 0)
						{
							reportStatus(project.getName(), needToUpdateScanMap,
									GObservableReportStatus.MERGE_PROJECT_IMPORT);
						}

					}
				}
			}

			if (reconcileData.getStatus() == ProjectReconcileData.ImportReconcileStatus.SUCCESS)
			{
				HibernateFactory.restartSessionFactory(project.getName());

				reportStatus(
						CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.PROJECT_83"),
										project.getName(), xmlImportFile.getAbsolutePath()), new Object[] {
						xmlImportFile.getAbsolutePath(), project.getName(), null, reconcileData },
						GObservableReportStatus.IMPORT_FINISHED);
				return getProjectName(reconcileData, project.getName());
			}
			else if (reconcileData.getStatus() == ProjectReconcileData.ImportReconcileStatus.CANCEL)
			{
				reportStatus(
						CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.PROJECT_84"),
										project.getName()), new Object[] { xmlImportFile.getAbsolutePath(),
						project.getName(), null, reconcileData }, GObservableReportStatus.IMPORT_FINISHED);
				return null;
			}
			else
			{
				reportStatus(
						CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.PROJECT_85"),
										project.getName()),
						new Object[] { xmlImportFile.getAbsolutePath(), project.getName(), null, reconcileData },
						GObservableReportStatus.IMPORT_FAILED);
				return null;
			}
		}
		catch (Throwable e)
		{
			if (e instanceof OutOfMemoryError)
			{
				MemoryWarningSystem.getInstance().freeHedgeData();
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_58"),
						null, GObservableReportStatus.OUT_OF_MEMORY, true);
			}

			GyzrLogger
					.getLogger(getClass())
					.error(CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_75"),
							e);

			reportStatus(
					CoreMessages
							.format(CoreMessages
									.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_76"),
									projectName, e.getMessage()),
					new Object[] { xmlImportFile.getAbsolutePath(), projectName, null, null },
					GObservableReportStatus.IMPORT_FAILED);
		}
		finally
		{

			isImporting = false;
		}
		// Reached only after the catch block, because every path inside the try returns on its
		// own.
		return null;

	}

	/**
	 * Builds a one-project collection from a lite configuration. Blank project, scan, rule set or
	 * owner names each report IMPORT_FAILED and give null. The project gets id 1, a default CSV
	 * report and the template filters, and each lite scan becomes a scan filled with fixed
	 * defaults.
	 */
	private ProjectCollectionFacade convertLiteProjectFacadeToProjectCollectionFacade(LiteProjectFacade lite)
	{
		if (lite == null)
		{
			return null;
		}

		// A blank value means null or only whitespace. Every scan is validated before anything is
		// built, so a bad scan anywhere rejects the whole file.
		if ((lite.getProjectName() == null) || (lite.getProjectName().trim().length() == 0))
		{
			reportStatus(
					CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.LITEPRO_79"),
					null, GObservableReportStatus.IMPORT_FAILED);
			return null;
		}

		Set<LiteScanFacade> liteScans = lite.getScans();

		for (LiteScanFacade liteScan : liteScans)
		{
			if ((liteScan.getScanName() == null) || (liteScan.getScanName().trim().length() == 0))
			{
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.LITEPRO_81"),
						null, GObservableReportStatus.IMPORT_FAILED);
				return null;
			}

			if ((liteScan.getRulesetName() == null) || (liteScan.getRulesetName().trim().length() == 0))
			{
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.LITEPRO_82"),
						null, GObservableReportStatus.IMPORT_FAILED);
				return null;
			}

			if ((liteScan.getRulesetOwner() == null) || (liteScan.getRulesetOwner().trim().length() == 0))
			{
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.LITEPRO_83"),
						null, GObservableReportStatus.IMPORT_FAILED);
				return null;
			}
		}

		ProjectCollectionFacade projectCollectionFacade = new ProjectCollectionFacade();

		// create the list of scans
		List<ScanFacade> projectScans = new ArrayList<ScanFacade>();

		// create the project
		ProjectFacade projectFacade = new ProjectFacade();

		projectFacade.setId(1L);
		projectFacade.setName(lite.getProjectName());
		// scan items and result files are kept relative to an absolute base path
		projectFacade.setBasePath(lite.getProjectPath() == null ? null : GIUtilities.normalizePath(new File(lite.getProjectPath()).getAbsolutePath()));

		Date rightnow = new Date();
		projectFacade.setNewEntryDate(rightnow);
		projectFacade.setModEntryDate(rightnow);

		ReportFacade defaultReport = new ReportFacade();
		defaultReport.setReportName("Default");
		defaultReport.setReportType("CSV");
		defaultReport.setScanResultType(ScanResultType.ALL_RESULTS_TYPES_VALUE);
		defaultReport.setScanResultStatus(ScanStatusType.STATUS_TYPE);
		defaultReport.setEncoding("systemDefault");

		// need to add the default report to the project
		projectFacade.getReportSet().add(defaultReport);

		List<ScanFilter> filters = ScanFilter.createFiltersFromTemplate();
		// need to add all the filters to the project
		for (ScanFilter filter : filters)
		{
			ScanFilterFacade filterFacade = filter.getFacade();
			projectFacade.getScanFilters().add(filterFacade);
		}

		RulesetTable rulesets = GyzrConfig.getInstance().getAllAvailableUserRulesets();

		for (LiteScanFacade liteScan : liteScans)
		{
			// create a scan
			ScanFacade scanFacade = new ScanFacade();

			scanFacade.setName(liteScan.getScanName());
			scanFacade.setDescription("");

			// set ruleset info
			String language = null;
			String languageVariant = null;
			long rulesetId = -1;
			String rulesetName = liteScan.getRulesetName();

			String rsc = null;
			String retrievalMethod = null;
			boolean isUnsafeSupported = true;

			// When the owner does not have a rule set by that name, the scan keeps id -1, null
			// language and variant, no resource type or retrieval method, and locale-sensitive
			// checks allowed.
			RulesetData rsd = rulesets.getByNameAndOwner(liteScan.getRulesetName(), liteScan.getRulesetOwner());
			if (rsd != null)
			{
				language = rsd.getLanguage();
				languageVariant = rsd.getVariant();
				rulesetId = rsd.getId();

				// set default resource type
				rsc = GISupportedLanguages.getDefaultResourceType(language, languageVariant);

				// set default retrieval method
				retrievalMethod = GIResourceTypes.getDefaultRetrievalMethod(language, languageVariant,
						rsc);

				// This comes from the language and is later combined with the file's own flag for
				// the locale-sensitive check.
				isUnsafeSupported = GISupportedLanguages.isLocaleSensitiveMethodSupported(language);
			}

			// add ruleset to the scan
			scanFacade.getRuleSet().setRulesetId(rulesetId);
			scanFacade.getRuleSet().setName(rulesetName);
			scanFacade.getRuleSet().setLanguage(language);
			scanFacade.getRuleSet().setLanguageVariant(languageVariant);

			// set scan defaults
			scanFacade.setAdvKey("{FILE:4}_{STRING:7}_{ID}");
			scanFacade.setShareStrings("yes");
			scanFacade.setRetrievalMethod(retrievalMethod);
			scanFacade.setResFileType(rsc);
			scanFacade.setRetrievalClass("");
			scanFacade.setRetrievalPackage("");
			scanFacade.setNlCatdVar("catDesc");
			scanFacade.setSetUnixCat("MainSet");
			// The last scan date starts at epoch time zero.
			scanFacade.setLastScanDate(new Date(0));
			// The resource, header, include and base file paths all start at the project base
			// path, which may be null.
			String defaultDirectory = projectFacade.getBasePath();
			scanFacade.setResFilePath(defaultDirectory);
			scanFacade.setHeaderFilePath(defaultDirectory);
			scanFacade.setIncludeFilePath(defaultDirectory);
			scanFacade.setBasFilePath(defaultDirectory);
			scanFacade.setResultEncoding("systemDefault");
			// A blank or missing encoding falls back to systemDefault. Resource encoding, by
			// contrast, is fixed at UTF-8.
			if ((liteScan.getEncoding() != null) && (liteScan.getEncoding().trim().length() != 0))
			{
				scanFacade.setSourceEncoding(liteScan.getEncoding());
			}
			else
			{
				scanFacade.setSourceEncoding("systemDefault");
			}

			scanFacade.setResourceEncoding("UTF-8");
			scanFacade.setUsedMachineLearning(liteScan.getUsedMachineLearning());

			// set type of checks to perform using default flags
			ScanTypeFacade embeddedStrings = new ScanTypeFacade();
			embeddedStrings.setResultType(1);
			embeddedStrings.setEnabled(liteScan.getChecks().getEmbeddedStrings());

			ScanTypeFacade unsafeMethods = new ScanTypeFacade();
			unsafeMethods.setResultType(2);
			// For example, a file asking for locale-sensitive checks on a language that does not
			// support them ends up with this type disabled.
			unsafeMethods.setEnabled(isUnsafeSupported && liteScan.getChecks().getLocaleSensitiveMethods());

			ScanTypeFacade patternMatches = new ScanTypeFacade();
			patternMatches.setResultType(3);
			patternMatches.setEnabled(liteScan.getChecks().getGeneralPatterns());

			ScanTypeFacade imageReferences = new ScanTypeFacade();
			imageReferences.setResultType(4);
			imageReferences.setEnabled(liteScan.getChecks().getStaticFileReferences());

			scanFacade.getScanTypes().add(embeddedStrings);
			scanFacade.getScanTypes().add(unsafeMethods);
			scanFacade.getScanTypes().add(patternMatches);
			scanFacade.getScanTypes().add(imageReferences);

			scanFacade.setTodoComment(liteScan.getComments().getTodo());
			scanFacade.setNextLineIgnoreComment(liteScan.getComments().getIgnoreNextLine());
			scanFacade.setStartIgnoreComment(liteScan.getComments().getStartIgnore());
			scanFacade.setEndIgnoreComment(liteScan.getComments().getEndIgnore());

			Set<ScanPathFacade> scanPathSet = new HashSet<ScanPathFacade>();

			Set<String> liteScanItems = liteScan.getScanItems();
			for (String item : liteScanItems)
			{
				ScanPathFacade sp = new ScanPathFacade();
				sp.setPath(item);
				scanPathSet.add(sp);
			}
			// If no items listed, add an empty path
			if (scanPathSet.size() == 0)
			{
				ScanPathFacade sp = new ScanPathFacade();
				sp.setPath("");
				scanPathSet.add(sp);
			}

			scanFacade.setScanPathSet(scanPathSet);

			// need to add the scan to the project
			projectFacade.getScanSet().add(scanFacade);

			// add scan to collection for return
			projectScans.add(scanFacade);

		}

		// need to add the project to the list of project facades
		List<ProjectFacade> projects = new ArrayList<ProjectFacade>();
		projects.add(projectFacade);
		projectCollectionFacade.setProjects(projects);

		// The scans are also listed at collection level, in the same order as the lite file's set.
		projectCollectionFacade.setScans(projectScans);

		return projectCollectionFacade;

	}

	/**
	 * Check if the project being imported is shared.
	 * 
	 * @param xmlImportFile
	 */
	private boolean isProjectShared(File xmlImportFile)
	{
		File tmpDir = null;
		try
		{
			tmpDir = GIUtilities.createTempDir();
			GIUtilities.unzipFile(xmlImportFile, tmpDir);

			ProjectCollectionFacade data = importProjectFromData(tmpDir);

			ProjectFacade project = null;

			if (data.getProjects().size() == 0)
			{
				return false;
			}

			project = (ProjectFacade) data.getProjects().get(0);

			return project.getShared();
		}
		catch (Throwable e)
		{
			if (e instanceof OutOfMemoryError)
			{
				MemoryWarningSystem.getInstance().freeHedgeData();
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_86"),
						null, GObservableReportStatus.OUT_OF_MEMORY, true);
			}

			GyzrLogger
					.getLogger(getClass())
					.error("Unable to get project shared status",
							e);

			return false;
		}
		finally
		{
			if (tmpDir != null)
			{
				GIUtilities.deleteDirs(tmpDir);
			}
		}
	}

	/**
	 * Returns a reconciled project name that exists with its reconciled basepath, otherwise
	 * an existing project with the same basepath as the default project, or the default name.
	 */
	private String getProjectName(ProjectReconcileData reconcileData, String defaultName)
	{
		Map<String, String> basepathMap = reconcileData.getProjectBasePaths();
		String[] projectNames = MasterDao.getInstance().getProjectNames();
		for (String projectName : basepathMap.keySet())
		{
			if (MasterDao.getInstance().projectExists(projectName))
			{
				String basepath = ProjectDao.getBasePath(projectName);
				if (basepath.equals(GIUtilities.normalizePath(basepathMap.get(projectName))))
				{
					return projectName;
				}
			}

			// same basepath, different project name?
			for (String name : projectNames)
			{
				String basepath = ProjectDao.getBasePath(name);
				String path = GIUtilities.normalizePath(reconcileData.getBasepath(defaultName));
				if (basepath.equals(path))
				{
					return name;
				}
			}
		}
		return defaultName;
	}

	/**
	 * Maps each imported scan name to {source differs, resource differs}. A scan that does not
	 * exist yet gets {true, true}, and scans whose encodings are both unchanged are left out, so
	 * an empty map means no prompt.
	 */
	private Map<String, boolean[]> checkScansToUpdate(ProjectFacade project, Project existingProject,
			ProjectCollection dataCollection)
	{
		Map<String, boolean[]> scansToUpdateList = new HashMap<String, boolean[]>();
		Iterator<Scan> itScan = dataCollection.getScans(project.getName()).iterator();
		while (itScan.hasNext())
		{
			Scan scan = itScan.next();
			Scan existingScan = ProjectDao.getScanByName(existingProject.getName(), scan.getName());
			if (existingScan == null)
			{
				scansToUpdateList.put(scan.getName(), new boolean[] { true, true });
			}
			else
			{
				boolean[] result = encodingDiffers(scan, existingScan);
				if (result[0] || result[1])
				{
					scansToUpdateList.put(scan.getName(), result);
				}
			}
		}
		return scansToUpdateList;
	}

	/**
	 * Plain string comparisons. Index 0 covers the source encoding and index 1 the resource
	 * encoding.
	 */
	private boolean[] encodingDiffers(Scan scan, Scan existingScan)
	{
		boolean[] result = new boolean[2];
		result[0] = !scan.getSourceEncoding().equals(existingScan.getSourceEncoding());
		result[1] = !scan.getResourceEncoding().equals(existingScan.getResourceEncoding());
		return result;
	}

	/**
	 * For each scan stored under the project, it takes the first extracted file whose name ends
	 * with project_scan_Data.csv and loads it with the language of the scan's rule set. A scan
	 * without a file gets a warning but does not stop the others.
	 */
	private void addScanResults(ProjectFacade project, List<File> files)
	{
		String[] scanNames = ProjectDao.getScanNames(project.getName(), true);
		for (String scanName : scanNames)
		{
			reportStatus(
					CoreMessages
							.format(CoreMessages
									.getString("com.talmerel.database.hibernate.util.ExportImportManager.IMPORTI_66"),
									project.getName(), scanName),
					new String[] { project.getName(), scanName },
					GObservableReportStatus.IMPORTING_SCAN_RESULTS);

			File file = null;
			for (File f : files)
			{
				if (f.getName().endsWith(project.getName() + "_" + scanName + SCAN_RESULT_FILE_SUFFIX))
				{
					file = f;
					break;
				}
			}

			if ((file != null) && file.exists())
			{
				long rulesetId = GyzrConfig.getInstance().getRuleSetId(project.getName(), scanName);
				String language = GIUtilities.getProgrammingLanguage(rulesetId)[0];
				boolean success = ProjectDao.importScanData(project.getName(), scanName, file, language);

				reportStatus(
						success ? CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.IMPORTE_67"),
										scanName) : CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.FAILEDT_68"),
										scanName),
						new String[] { project.getName(), scanName },
						GObservableReportStatus.IMPORTED_SCAN_RESULTS);
			}
			else
			{
				GyzrLogger
						.getLogger(getClass())
						.warn(CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.SCANRES_81")
								+ project.getName());

				reportStatus(
						CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.SCANRES_82"),
										project.getName()), GObservableReportStatus.WARNING);
			}
		}
	}

	/**
	 * Unzips the archive and checks whether its first project has exactly the given name. An empty
	 * archive gives false. Errors are logged, reported as IMPORT_FAILED, and also give false.
	 */
	public boolean hasProject(File xmlImportFile, String projectName)
	{
		File tmpDir = null;
		try
		{
			tmpDir = GIUtilities.createTempDir();
			GIUtilities.unzipFile(xmlImportFile, tmpDir);
			ProjectCollectionFacade data = importProjectFromData(tmpDir);

			ProjectFacade project = null;

			if (data.getProjects().size() == 0)
			{
				return false;
			}
			project = (ProjectFacade) data.getProjects().get(0);

			return project.getName().equals(projectName);
		}
		catch (Throwable e)
		{
			if (e instanceof OutOfMemoryError)
			{
				MemoryWarningSystem.getInstance().freeHedgeData();
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_86"),
						null, GObservableReportStatus.OUT_OF_MEMORY, true);
			}

			GyzrLogger
					.getLogger(getClass())
					.error(CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_87")
							+ projectName, e);

			reportStatus(
					CoreMessages
							.format(CoreMessages
									.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_88"),
									projectName, (e.getMessage() != null ? e.getMessage() : "")), new Object[] {
					xmlImportFile.getAbsolutePath(), projectName, null, null }, GObservableReportStatus.IMPORT_FAILED);
		}
		finally
		{
			if (tmpDir != null)
			{
				GIUtilities.deleteDirs(tmpDir);
			}
		}

		return false;
	}

	/**
	 * Same two-pass read as importData, but requires a ProjectCollection root and migrates with
	 * convertProjectCollection.
	 */
	public static ProjectCollectionFacade importProjectFromData(File dir) throws IOException, FileNotFoundException,
			XmlPullParserException, IncompatibleDatabaseException
	{
		File importFile = new File(dir, DATA_COLLECTION_NAME);
		InputStream inputStream = null;
		Reader fileReader = null;
		try
		{
			inputStream = new FileInputStream(importFile);
			fileReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
			XmlPullParser xpp = new MXParser();
			xpp.setInput(fileReader);

			xpp.nextTag();

			if (!xpp.getName().equals("ProjectCollection"))
			{
				throw new IOException(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.INVALID_89"));
			}

			xpp.nextTag();

			if (!xpp.getName().equals("version"))
			{
				throw new IOException(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.INVALID_90"));
			}

			String version = xpp.nextText().trim();
			fileReader.close();
			inputStream.close();

			inputStream = new FileInputStream(importFile);
			fileReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));

			GyzrLogger
					.getLogger(ExportImportManager.class)
					.info(CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.DATAVER_77")
							+ version);

			if (!ScanCollectionFacade.isCompatibleVersion(version))
			{
				// Data of another version is migrated
				return MigrationManager.convertProjectCollection(fileReader, version);
			}

			XStream xstream = createImportXStream();
			setAliases(xstream);

			xstream.alias("ProjectCollection", ProjectCollectionFacade.class);

			ProjectCollectionFacade data = (ProjectCollectionFacade) xstream.fromXML(fileReader);
			return data;
		}
		finally
		{
			if (fileReader != null)
			{
				try
				{
					fileReader.close();
				}
				catch (IOException e)
				{
				}
			}

			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Reads a lite file directly, with no unzip. It checks only that the root is gzproject, with
	 * no version check or migration, then reopens the file and deserializes it with the lite
	 * aliases.
	 */
	public static LiteProjectFacade importLiteFromData(File importFile) throws IOException, FileNotFoundException,
			XmlPullParserException, IncompatibleDatabaseException
	{
		InputStream inputStream = null;
		Reader fileReader = null;
		try
		{
			inputStream = new FileInputStream(importFile);
			fileReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
			XmlPullParser xpp = new MXParser();
			xpp.setInput(fileReader);

			xpp.nextTag();

			if (!xpp.getName().equals("gzproject"))
			{
				throw new IOException(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.INVALID_87"));
			}

			// The pre-check has consumed part of the input, so the file is reopened for XStream.
			fileReader.close();
			inputStream.close();

			inputStream = new FileInputStream(importFile);
			fileReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));

			XStream xstream = createImportXStream();
			setLiteAliases(xstream);

			LiteProjectFacade data = (LiteProjectFacade) xstream.fromXML(fileReader);

			return data;
		}
		finally
		{
			if (fileReader != null)
			{
				try
				{
					fileReader.close();
				}
				catch (IOException e)
				{
				}
			}

			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Convenience overload that imports the scan without its result file.
	 */
	public void importScan(File xmlImportFile, String projectName)
	{
		importScan(xmlImportFile, projectName, false);
	}

	/**
	 * Adds the archive's first scan to an existing project, using that project's base path for
	 * reconciliation. A scan with the same name is replaced only after the observers confirm.
	 */
	public void importScan(File xmlImportFile, String projectName, boolean addScanResults)
	{
		String scanName = ""; // set to empty string as log and status messages will concat with this
		File tmpDir = null;
		try
		{
			isImporting = true;

			reportStatus(
					CoreMessages
							.format(CoreMessages
									.getString("com.talmerel.database.hibernate.util.ExportImportManager.IMPORTI_91"),
									projectName, xmlImportFile.getAbsolutePath()), new String[] {
					xmlImportFile.getAbsolutePath(), projectName, scanName },
					GObservableReportStatus.IMPORT_STARTING);

			tmpDir = GIUtilities.createTempDir();
			List<File> files = GIUtilities.unzipFile(xmlImportFile, tmpDir);
			ScanCollectionFacade data = importScanFromData(tmpDir);

			ScanFacade scan = null;

			if (data.getScans().size() == 0)
			{
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.SCANIMP_92"),
						new String[] { xmlImportFile.getAbsolutePath(), projectName, scanName },
						GObservableReportStatus.IMPORT_FAILED);
				return;
			}
			// Only the first scan in the archive is imported. Any others are ignored.
			scan = (ScanFacade) data.getScans().get(0);
			scanName = scan.getName();

			reportStatus(null, new String[] { xmlImportFile.getAbsolutePath(), projectName, scanName },
					GObservableReportStatus.IMPORTED_DATA);

			ScanCollection dataCollection = deFacade(data, projectName);
			ProjectReconcileData reconcileData = new ProjectReconcileData(projectName, dataCollection);

			String basepath = ProjectDao.getBasePath(projectName);
			// Reconciliation uses the base path of the target project, not anything recorded in
			// the archive.
			reconcileData.setBasepath(projectName, basepath);

			// let observers reconcile the imported data
			reportStatus(null, reconcileData, GObservableReportStatus.RECONCILE_SCAN_IMPORT_DATA);

			if (reconcileData.getStatus() == ProjectReconcileData.ImportReconcileStatus.SUCCESS)
			{
				List<ScanFacade> scans = ProjectDao.getScans(projectName, true);
				if (hasScan(scans, scan))
				{
					// User prompt is needed if there is a scan with the same name
					Boolean[] retValue = { false };
					reportStatus(scan.getName(), retValue,
							GObservableReportStatus.OVERWRITE_SCAN_IMPORT_DATA);
					if (!retValue[0])
					{
						// Declining returns without a final status report. The finally block still
						// removes the temporary directory and clears the flag.
						return;
					}
					ProjectDao.deleteScan(projectName, scan.getName());
				}

				reconcileData.updateReconciledData(projectName, basepath, dataCollection);
				if (!MasterDao.getInstance().saveScanCollection(projectName, dataCollection))
				{
					reconcileData.setStatus(ProjectReconcileData.ImportReconcileStatus.FAILED);
				}

				if ((reconcileData.getStatus() == ProjectReconcileData.ImportReconcileStatus.SUCCESS)
						&& addScanResults)
				{
					reportStatus(
							CoreMessages
									.format(CoreMessages
											.getString("com.talmerel.database.hibernate.util.ExportImportManager.IMPORTI_66"),
											projectName, scanName), new String[] { projectName, scanName },
							GObservableReportStatus.IMPORTING_SCAN_RESULTS);

					File file = null;
					for (File f : files)
					{
						// Any file ending in the suffix is accepted, because a scan archive
						// carries at most one result file.
						if (f.getName().endsWith(SCAN_RESULT_FILE_SUFFIX))
						{
							file = f;
							break;
						}
					}

					if ((file != null) && file.exists())
					{

						long rulesetId = GyzrConfig.getInstance().getRuleSetId(projectName, scanName);
						String language = GIUtilities.getProgrammingLanguage(rulesetId)[0];
						boolean success = ProjectDao.importScanData(projectName, scanName, file, language);

						reportStatus(
								success ? CoreMessages
										.format(CoreMessages
												.getString("com.talmerel.database.hibernate.util.ExportImportManager.IMPORTE_67"),
												scanName) : CoreMessages
										.format(CoreMessages
												.getString("com.talmerel.database.hibernate.util.ExportImportManager.FAILEDT_68"),
												scanName),
								new String[] { projectName, scanName },
								GObservableReportStatus.IMPORTED_SCAN_RESULTS);
					}
					else
					{
						GyzrLogger
								.getLogger(getClass())
								.warn(CoreMessages
										.format(CoreMessages
												.getString("com.talmerel.database.hibernate.util.ExportImportManager.SCANRES_93"),
												projectName, scanName));

						reportStatus(
								CoreMessages
										.format(CoreMessages
												.getString("com.talmerel.database.hibernate.util.ExportImportManager.SCANRES_94"),
												projectName, scanName), GObservableReportStatus.WARNING);

						// The directory is deleted here and again in the finally block, so the
						// later call may find nothing left to delete.
						GIUtilities.deleteDirs(tmpDir);
					}
				}
			}

			// Restarted whatever the status, including after a failed save.
			HibernateFactory.restartSessionFactory(projectName);

			if (reconcileData.getStatus() == ProjectReconcileData.ImportReconcileStatus.SUCCESS)
			{
				reportStatus(
						CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.SCAN01H_95"),
										projectName, scanName, xmlImportFile.getAbsolutePath()), new Object[] {
						xmlImportFile.getAbsolutePath(), projectName, scanName, reconcileData },
						GObservableReportStatus.IMPORT_FINISHED);
			}
			else if (reconcileData.getStatus() == ProjectReconcileData.ImportReconcileStatus.CANCEL)
			{
				reportStatus(
						CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.SCAN01I_96"),
										projectName, scanName),
						new Object[] { xmlImportFile.getAbsolutePath(), projectName, scanName, reconcileData },
						GObservableReportStatus.IMPORT_FINISHED);
			}
			else
			{
				reportStatus(
						CoreMessages
								.format(CoreMessages
										.getString("com.talmerel.database.hibernate.util.ExportImportManager.SCAN01I_97"),
										projectName, scanName),
						new Object[] { xmlImportFile.getAbsolutePath(), projectName, scanName, reconcileData },
						GObservableReportStatus.IMPORT_FAILED);
			}
		}
		catch (Throwable e)
		{
			if (e instanceof OutOfMemoryError)
			{
				MemoryWarningSystem.getInstance().freeHedgeData();
				reportStatus(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_98"),
						null, GObservableReportStatus.OUT_OF_MEMORY, true);
			}

			GyzrLogger
					.getLogger(getClass())
					.error(CoreMessages
							.format(CoreMessages
									.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_99"),
									scanName, projectName), e);

			reportStatus(
					CoreMessages
							.format(CoreMessages
									.getString("com.talmerel.database.hibernate.util.ExportImportManager.UNABLET_100"),
									projectName, scanName, (e.getMessage() != null ? e.getMessage() : "")),
					new Object[] { xmlImportFile.getAbsolutePath(), projectName, scanName, null },
					GObservableReportStatus.IMPORT_FAILED);
		}
		finally
		{
			if (tmpDir != null)
			{
				GIUtilities.deleteDirs(tmpDir);
			}

			isImporting = false;
		}
	}

	/**
	 * Same two-pass read as importData, but requires a ScanCollection root and migrates with
	 * convertScanCollection. Unlike the other two readers, it does not declare
	 * IncompatibleDatabaseException.
	 */
	public static ScanCollectionFacade importScanFromData(File dir) throws IOException, FileNotFoundException,
			XmlPullParserException
	{
		File importFile = new File(dir, DATA_COLLECTION_NAME);
		InputStream inputStream = null;
		Reader fileReader = null;
		try
		{
			inputStream = new FileInputStream(importFile);
			fileReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
			XmlPullParser xpp = new MXParser();
			xpp.setInput(fileReader);

			xpp.nextTag();

			if (!xpp.getName().equals("ScanCollection"))
			{
				throw new IOException(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.INVALID_101"));
			}

			xpp.nextTag();

			if (!xpp.getName().equals("version"))
			{
				throw new IOException(
						CoreMessages
								.getString("com.talmerel.database.hibernate.util.ExportImportManager.INVALID_102"));
			}

			String version = xpp.nextText().trim();
			fileReader.close();
			inputStream.close();

			inputStream = new FileInputStream(importFile);
			fileReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));

			GyzrLogger
					.getLogger(ExportImportManager.class)
					.info(CoreMessages
							.getString("com.talmerel.database.hibernate.util.ExportImportManager.DATAVER_77")
							+ version);

			if (!ScanCollectionFacade.isCompatibleVersion(version))
			{
				// Data of another version is migrated
				return MigrationManager.convertScanCollection(fileReader, version);
			}

			XStream xstream = createImportXStream();
			setAliases(xstream);

			xstream.alias("ScanCollection", ScanCollectionFacade.class);

			ScanCollectionFacade data = (ScanCollectionFacade) xstream.fromXML(fileReader);
			return data;
		}
		finally
		{
			if (fileReader != null)
			{
				try
				{
					fileReader.close();
				}
				catch (IOException e)
				{
				}
			}

			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Maps the lite format's hyphenated element names onto the facade fields. Export and import
	 * both call it, so the two sides only stay readable by each other while they share this
	 * mapping. The "item" alias is for the String entries in scan items.
	 */
	public static void setLiteAliases(XStream xstream)
	{
		xstream.alias("gzproject", LiteProjectFacade.class);
		xstream.alias("scan", LiteScanFacade.class);

		xstream.aliasField("use-local-rulesets", LiteLoginFacade.class, "useLocalRulesets");

		xstream.aliasField("project-name", LiteProjectFacade.class, "projectName");
		xstream.aliasField("project-path", LiteProjectFacade.class, "projectPath");
		xstream.aliasField("report-path", LiteProjectFacade.class, "reportPath");
		xstream.aliasField("report-type", LiteProjectFacade.class, "reportType");
		xstream.aliasField("report-priorities", LiteProjectFacade.class, "reportPriorities");
		xstream.aliasField("data-dictionary-location", LiteProjectFacade.class, "dataDictionaryLocation");
		xstream.aliasField("filter-with-dictionary", LiteProjectFacade.class, "filterWithDictionary");
		xstream.aliasField("generate-partial-results", LiteProjectFacade.class, "generatePartialResults");
		xstream.aliasField("save-history", LiteProjectFacade.class, "saveHistory");
		xstream.aliasField("scan-timeout", LiteProjectFacade.class, "scanTimeout");

		xstream.aliasField("scan-name", LiteScanFacade.class, "scanName");
		xstream.aliasField("ruleset-name", LiteScanFacade.class, "rulesetName");
		xstream.aliasField("ruleset-owner", LiteScanFacade.class, "rulesetOwner");
		xstream.aliasField("use-machine-learning", LiteScanFacade.class, "usedMachineLearning");
		xstream.aliasField("scan-items", LiteScanFacade.class, "scanItems");
		xstream.alias("item", String.class);

		xstream.aliasField("ignore-next-line", LiteScanFacade.Comments.class, "ignoreNextLine");
		xstream.aliasField("start-ignore", LiteScanFacade.Comments.class, "startIgnore");
		xstream.aliasField("end-ignore", LiteScanFacade.Comments.class, "endIgnore");

		xstream.aliasField("embedded-strings", LiteScanFacade.Checks.class, "embeddedStrings");
		xstream.aliasField("locale-sensitive-methods", LiteScanFacade.Checks.class, "localeSensitiveMethods");
		xstream.aliasField("general-patterns", LiteScanFacade.Checks.class, "generalPatterns");
		xstream.aliasField("static-file-references", LiteScanFacade.Checks.class, "staticFileReferences");

		xstream.aliasField("proxy-user", LiteOptionalLoginFacade.class, "proxyUser");
		xstream.aliasField("proxy-password", LiteOptionalLoginFacade.class, "proxyPassword");
		xstream.aliasField("proxy-host", LiteOptionalLoginFacade.class, "proxyHost");
		xstream.aliasField("proxy-port", LiteOptionalLoginFacade.class, "proxyPort");
	}

	/**
	 * Short element names for the collection facades. The three collection exports and imports all
	 * use this one method, so any renamed alias changes both the names written and the names
	 * expected.
	 */
	public static void setAliases(XStream xstream)
	{
		xstream.alias("DataCollection", DataCollectionFacade.class);
		xstream.alias("ProjectCollection", ProjectCollectionFacade.class);
		xstream.alias("ScanCollection", ScanCollectionFacade.class);
		xstream.alias("config", ConfigurationFacade.class);
		xstream.alias("ficonfig", FIConfigurationFacade.class);
		xstream.alias("psum", ProjectSummaryFacade.class);
		xstream.alias("proj", ProjectFacade.class);
		xstream.alias("rprt", ReportFacade.class);
		xstream.alias("rules", RuleSetFacade.class);
		xstream.alias("scan", ScanFacade.class);
		xstream.alias("spath", ScanPathFacade.class);
		xstream.alias("srfile", ScanResultFileFacade.class);
		xstream.alias("stype", ScanTypeFacade.class);
		xstream.alias("shist", ScanHistoryFacade.class);
	}

	/**
	 * Builds the serializer every reader uses. The mapper reports a member as not serialized when
	 * XStream resolves its declaring class to Object, which is how an XML element without a
	 * matching field shows up.
	 */
	public static XStream createImportXStream()
	{
		// skip XML members that have no matching field instead of failing
		XStream xstream = new XStream()
		{
			protected MapperWrapper wrapMapper(MapperWrapper next)
			{
				return new MapperWrapper(next)
				{
					@Override
					public boolean shouldSerializeMember(Class definedIn, String fieldName)
					{
						return (definedIn != Object.class) ? super.shouldSerializeMember(definedIn, fieldName)
								: false;
					}
				};
			}
		};
		// XStream refuses every type it was not told to allow
		xstream.allowTypesByWildcard(new String[] { "com.talmerel.**" });

		return xstream;
	}

	/**
	 * Lets other components check whether an import is in progress.
	 */
	public static boolean isImporting()
	{
		return isImporting;
	}

	/**
	 * Lets other components check whether an export is in progress.
	 */
	public static boolean isExporting()
	{
		return isExporting;
	}

}
