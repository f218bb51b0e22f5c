package com.talmerel.database.hibernate.util;
import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.facade.ScanFacade;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanHistory;
import com.talmerel.database.hibernate.pojos.ScanPath;
import com.talmerel.database.hibernate.pojos.ScanResult;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ProjectDao
{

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

    public static String getRuleSetName(Project project, Scan scan)
    {
        return scan.getRuleSet().getName();
    }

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
        Scan scan = getScanByName(projName, scanName);
        return scan.getUsedMachineLearning();
    }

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
}
