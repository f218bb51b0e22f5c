package com.talmerel.database.hibernate.util;
import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanFilter;
import com.talmerel.database.hibernate.pojos.ScanResult;
import com.talmerel.database.hibernate.pojos.ScanResultFile;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorInfo;
import com.talmerel.scanner.util.LineSeparatorRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;

public class ProjectDao {

	
	/**
	 * Returns the number of active scan results of the given type that match the filter.
	 */
	public static int getActiveCount(String projName, String scanName, ScanFilter filter, int resultType) {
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
			String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId and r.prediction !='F' and r.prediction !='ML False' and r.prediction !='DFP' and r.resultType = :reportType and r.status = :status and r.priority = "+ i;
			Long lCount = (Long)session.createQuery(query).setParameter("scanId", scan.getId()).setParameter("reportType", ScanResultType.EMBEDDED_STRINGS.getValue()).setParameter("status", status).uniqueResult();
			int count = lCount.intValue();
			typeCounts.put(""+ i, count);
		}

		return typeCounts;
	}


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
			ScanResultFile resultFile = sfileList.get(0);
			
			scanIter = session.createQuery("from ScanResult r where r.scan.id = :scanId " + 
												" and r.resultType = :resultType and r.scanResultFile.id = :scanFileId").
								setParameter("scanId", scan.getId()).
								setInteger("resultType", type.getValue()).
								setLong("scanFileId", resultFile.getId()).iterate();
			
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
					LineSeparatorInfo[] lineList = LineSeparatorRecognizer.buildLineSeparatorList(content);
					int linestart = LineSeparatorRecognizer.getStartOfLineFromLine(lineList, r.getLineNum());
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
	
	
}
