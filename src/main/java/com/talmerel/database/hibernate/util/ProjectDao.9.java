package com.talmerel.database.hibernate.util;
import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.facade.ScanFacade;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.RuleSet;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanFilter;
import com.talmerel.database.hibernate.pojos.ScanPath;
import com.talmerel.database.hibernate.pojos.ScanResultFile;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ProjectDao {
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

	public static void setLineCountForCurrentFile(ScanResultFile scannedFile, int count) {
		if (count == 0) {
			count = 1;
		}
		scannedFile.setLineCount(count);
	}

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

		int idx = path.lastIndexOf(origProjectName);
		if (idx == -1) {
			return path;
		}
		return path.substring(0, idx) + projName + path.substring(idx + origProjectName.length());
	}

	// Remove all scan items from the specified scan and replace with specified list of items
	public static void setScanItems(String projName, String scanName, ArrayList<String> scanItems) {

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
