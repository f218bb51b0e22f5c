package com.talmerel.database.hibernate.util;

import com.csvreader.CsvReader;
import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.Report;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanPath;
import com.talmerel.database.hibernate.pojos.ScanResultFile;
import com.talmerel.database.hibernate.pojos.ScanType;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.MemoryWarningSystem;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ProjectDao {

	/**
	 * Retrieve a stored report from a project
	 * @param projName - name of the project
	 * @param reportName - report name to retrieve
	 * @return report or null
	 */
	public static Report getStoredReport(String projName, String reportName) {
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
							if ((count % 1000 == 0) || ((count % 100 == 0) && MemoryWarningSystem.getInstance().hasUsageThresholdLevel(.80))) {
								HibernateFactory.commitTransaction(tx);
								HibernateFactory.closeSession(session);
								System.gc(); // cleanup memory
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
		String basePath = proj.getBasePath();
		long fileModified = currentScanFile.lastModified();
		String currentScanFilePath = GIUtilities.normalizePath(currentScanFile.getAbsolutePath()).replace(basePath + "/", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (scan != null) {
			ScanResultFile ss = null;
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
}
