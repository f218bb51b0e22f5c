package com.talmerel.database.hibernate.util;
import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.facade.ScanResultFacade;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanHistory;
import com.talmerel.database.hibernate.pojos.ScanPath;
import com.talmerel.database.hibernate.pojos.ScanResult;
import com.talmerel.database.hibernate.pojos.ScanResultFile;
import com.talmerel.database.hibernate.pojos.ScanType;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrLogger;

import hex.genmodel.GenModel;
import hex.genmodel.MojoModel;
import hex.genmodel.easy.EasyPredictModelWrapper;
import hex.genmodel.easy.RowData;
import hex.genmodel.easy.prediction.BinomialModelPrediction;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ProjectDao
{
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
			Scan originalScan = getScanByName(proj, originalScanName);
			
			tx = HibernateFactory.beginTransaction(session);

			Scan duplicatedScan = new Scan();
			duplicatedScan.setName(duplicatedName);
			duplicatedScan.setDescription(originalScan.getDescription());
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

			duplicatedScan.setLastScanDate(new Date(0));
			
			duplicatedScan.setResFilePath(originalScan.getResFilePath());
			duplicatedScan.setHeaderFilePath(originalScan.getHeaderFilePath());
			duplicatedScan.setIncludeFilePath(originalScan.getIncludeFilePath());
			duplicatedScan.setBasFilePath(originalScan.getBasFilePath());
			
			duplicatedScan.setResultEncoding(originalScan.getResultEncoding());
			duplicatedScan.setSourceEncoding(originalScan.getSourceEncoding());
			duplicatedScan.setResourceEncoding(originalScan.getResourceEncoding());
			
			Iterator<ScanType> itScanTypes = originalScan.getScanTypes().iterator();
			while(itScanTypes.hasNext())
				duplicatedScan.getScanTypes().add(itScanTypes.next());
			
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

			Map<String, List<ScanHistory>> historiesMap = new HashMap<String, List<ScanHistory>>();
			int historyId = 0;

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

			tx = HibernateFactory.beginTransaction(session);

			Map<String, List<ScanHistory>> historiesMap = new HashMap<String, List<ScanHistory>>();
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
			session.update(scan);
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

				int historyId = getLastScanHistoryId(scan);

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

	public static void addScanResult(Session session, Project proj, Scan scan, ScanResultRow row, ScanResultFile scannedFile, boolean hasError,
			List<ScanResultFacade> deletedResults) throws Exception
	{
		String theError = row.getDetail();
		String theLine = row.getLineText();
		scan.getModel();

		boolean isTruncated = false;
		if (theError.length() > 255)
		{
			char[] chars = theError.toCharArray();
			char[] newChars = new char[255];
			System.arraycopy(chars, 0, newChars, 0, Math.min(chars.length, newChars.length));
			theError = new String(newChars);
			isTruncated = true;
		}
		if (theLine.length() > 255)
		{
			char[] chars = theLine.toCharArray();
			char[] newChars = new char[255];
			System.arraycopy(chars, 0, newChars, 0, Math.min(chars.length, newChars.length));
			theLine = new String(newChars);
		}
		String filterReason = row.getFilterReason();
		if (filterReason != null && filterReason.length() > 100)
		{
			char[] chars = filterReason.toCharArray();
			char[] newChars = new char[100];
			System.arraycopy(chars, 0, newChars, 0, Math.min(chars.length, newChars.length));
			filterReason = new String(newChars);
		}

		String status = row.getStatus();
		Integer priority = row.getPriority();
		String prediction = (row.getPrediction() == null ? "-" : row.getPrediction());

		// identify status value if row is already in database from previous scan
		if (deletedResults != null && deletedResults.size() != 0)
		{
			ScanResultFacade oldResult = findScanResult(deletedResults, row.getLineNum(), row.getResultType(), theError, theLine,
					row.getStartpos(), row.getEndpos(), row.getOffset());
			if (oldResult != null)
			{
				status = getOriginalStatus(oldResult, status);
				priority = getOriginalPriority(oldResult, priority);
				prediction = getOriginalPrediction(oldResult, prediction);
				filterReason = getOriginalReason(oldResult, filterReason);
			}
		}

		if(status.equals("filtered"))
				prediction = "Negative";

		ScanResult scanResult = new ScanResult();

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
		if (oldStatus.equalsIgnoreCase(ScanStatusType.ACTIVE.toLowerCase()) && oldReason.equalsIgnoreCase("Changed Status"))
			return oldStatus;
		return newStatus;
	}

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
			String model = (scan == null ? null : scan.getModel());

			if (scan != null)
			{
				tx = HibernateFactory.beginTransaction(session);
				for (ScanResultRow row : values)
				{
					ScanResultFile scannedFile = setCurrentScanFile(session, proj, scan, new File(row.getScanResultFile()), 0, true);

					String prediction = "-";

					if (model != null && model.length() > 1)
					 {					
						 GenModel genModel = MojoModel.load(model);
						 EasyPredictModelWrapper machineModel = new EasyPredictModelWrapper(
								 new EasyPredictModelWrapper.Config()
								 .setModel(genModel)
								 .setConvertUnknownCategoricalLevelsToNa(
										 true));
						 
						 String basePath = (proj == null ? "" : proj.getBasePath());
						 
						 RowData row1 = new RowData();
						 String priority1 = null;
						 
						 if (row.getPriority() == 0)
							 priority1 = "C";
						 else priority1 = "" + row.getPriority();
						 
						 String sta = "priority " + priority1;
						 row1.put("Status", "priority " + sta);
						 row1.put("File", row.getScanResultFileRelative(basePath));
						 row1.put("Line #", "" + row.getLineNum());
						 row1.put("Issue Type", ScanResultType.getTypeName(row.getResultType()));
						 row1.put("Issue", row.getDetail());
						 row1.put("Code Line", GIUtilities.normalizeWhitespace(row.getLineText()));
						 row1.put("Reason", GIUtilities.normalizeWhitespace(row.getFilterReason()));
						 
						 BinomialModelPrediction p;
						 
						 p = machineModel.predictBinomial(row1);
	
						 prediction = p.label;
					 }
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

}
