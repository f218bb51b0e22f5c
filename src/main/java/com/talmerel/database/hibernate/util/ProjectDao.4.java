package com.talmerel.database.hibernate.util;
import com.csvreader.CsvWriter;
import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.facade.ScanResultFacade;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.Report;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanFilter;
import com.talmerel.database.hibernate.pojos.ScanResult;
import com.talmerel.database.hibernate.pojos.ScanResultFile;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrLogger;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ProjectDao {

    public static void deleteScanResults(String projName, String scanName, File[] files) {
        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = ProjectDao.getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }
            Scan scan = getScanByName(proj, scanName);
            if (scan != null) {
                String basePath = proj.getBasePath();
                for (File f : files) {
                    String currentFilePath = GIUtilities.normalizePath(f.getAbsolutePath()).replace((basePath + "/"), "");

                    deleteScanResultsInternal(session, proj, scan, currentFilePath, null);
                }
            } else {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName);
            }
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_143"), e);
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    public static List<ScanResultFacade> deleteScanResults(Session session, Project proj, Scan scan, File currentFile) {
        String basePath = proj.getBasePath();
        String currentFilePath = GIUtilities.normalizePath(currentFile.getAbsolutePath()).replace((basePath + "/"), "");

        List<ScanResultFacade> scanResultList = new ArrayList<ScanResultFacade>();
        deleteScanResultsInternal(session, proj, scan, currentFilePath, scanResultList);

        return scanResultList;
    }

    public static void deleteScanResults(Session session, Project proj, Scan scan, List<String> filesToDelete) {
        if (scan == null) {
            return;
        }

        // delete scan results associated with the coming file and file object
        for (String fileName : filesToDelete) {
            deleteScanResultsInternal(session, proj, scan, fileName, null);
            deleteScanResultsFile(session, scan, fileName);
        }
    }

    public static void deleteScanResultsFile(Session session, Scan scan, String fileName) {
        try {
            for (ScanResultFile resultFile : scan.getScanResultFileSet()) {
                if (resultFile.getPath().equals(fileName)) {
                    session.delete(resultFile);
                    scan.getScanResultFileSet().remove(resultFile);
                    session.update(scan);
                    break;
                }
            }
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error("Problem in deleteScanResultsFile", e);
        }
    }

    public static List<File> deleteNonExistentScanResults(String projName) {
        List<File> files = new ArrayList<File>();
        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = ProjectDao.getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return files;
            }
            String basePath = proj.getBasePath();
            Set<Scan> scanSet = proj.getScanSet();
            for (Scan scan : scanSet) {
                StringBuilder queryStr = new StringBuilder();
                queryStr.append("from ScanResultFile f");
                Query query = session.createQuery(queryStr.toString());
                List<ScanResultFile> sfileList = query.list();
                int count = 0;
                for (ScanResultFile sfile : sfileList) {
                    File f = new File(basePath + "/" + sfile.getPath());
                    if (!f.exists()) {
                        queryStr = new StringBuilder();
                        queryStr.append("select count(r.id) from ScanResult r where r.scan.id = :scanId and r.scanResultFile.path = :path");
                        Long lCount = (Long) session.createQuery(queryStr.toString()).setParameter("scanId", scan.getId())
                                .setParameter("path", sfile.getPath()).uniqueResult();
                        count = lCount.intValue();

                        if (count > 0) {
                            queryStr = new StringBuilder();
                            queryStr.append("delete ScanResultFile r where r.id=");
                            queryStr.append(sfile.getId());
                            query = session.createQuery(queryStr.toString());
                            count = query.executeUpdate();
                            files.add(f);
                        }
                    }
                }
            }
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_143"), e);
        } finally {
            HibernateFactory.closeSession(session);
        }

        return files;
    }

    private static void deleteScanResultsInternal(Session session, Project proj, Scan scan, String fileName,
            List<ScanResultFacade> scanResultList) {
        Query query = null;
        StringBuilder queryStr = null;
        try {
            queryStr = new StringBuilder();
            queryStr.append("from ScanResultFile f where f.path = :path");
            query = session.createQuery(queryStr.toString()).setParameter("path", fileName);
            List<ScanResultFile> sfileList = query.list();
            for (ScanResultFile sfile : sfileList) {
                if (scanResultList != null) {
                    Iterator<ScanResult> scanIter = null;
                    try {
                        scanIter = (Iterator<ScanResult>) session
                                .createQuery(
                                        "from ScanResult r where r.scan.id = :scanId and r.scanResultFile.id = :scanFileId")
                                .setLong("scanId", scan.getId()).setLong("scanFileId", sfile.getId()).iterate();
                        while (scanIter.hasNext()) {
                            ScanResult scanResult = scanIter.next();
                            scanResultList.add(scanResult.getFacade());
                        }
                    } finally {
                        // make sure the handle is closed to prevent leak
                        if (scanIter != null) {
                            Hibernate.close(scanIter);
                        }
                    }
                }
                queryStr = new StringBuilder();
                queryStr.append("delete ScanResult r where r.scan.id=");
                queryStr.append(scan.getId());
                queryStr.append(" and r.scanResultFile.id=");
                queryStr.append(sfile.getId());
                query = session.createQuery(queryStr.toString());
                int count = query.executeUpdate();

                if (count == 0) {
                    GyzrLogger.getLogger(ProjectDao.class).debug(CoreMessages.format(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FILERES_148"),
                            fileName));
                } else {
                    sfile.setLastModDate(null);
                    session.update(sfile);
                }
            }

        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages
                    .format(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.QUERY0F_149"),
                            queryStr.toString()), e);
        }
    }

    private static void countTypes(Map<String, Integer> typeCounts, String searchParameter) {
        if ((searchParameter == null) || (searchParameter.trim().length() == 0)) {
            return;
        }
        if (typeCounts.containsKey(searchParameter)) {
            Integer integer = typeCounts.get(searchParameter);
            int x = integer.intValue();
            x++;
            typeCounts.put(searchParameter, x);
        } else {
            typeCounts.put(searchParameter, 1);
        }
    }

    private static void countUnsafeMethods(Map<String, Integer> typeCounts, String searchParameter, Boolean isMethod) {
        if ((searchParameter == null) || (searchParameter.trim().length() == 0)) {
            return;
        }
        if (!isMethod) {
            searchParameter = "GRP " + searchParameter;
        }
        if (typeCounts.containsKey(searchParameter)) {
            Integer integer = typeCounts.get(searchParameter);
            int x = integer.intValue();
            if (isMethod) {
                x++;
            } else {
                x--;
            }
            typeCounts.put(searchParameter, x);
        } else {
            if (isMethod) {
                typeCounts.put(searchParameter, 1);
            } else {
                typeCounts.put(searchParameter, -1);
            }
        }
    }

    /**
     * Delete a scan by name and project name, including all related scan results.
     */
    public static boolean deleteScan(String projName, String name) {
        if (projName == null || projName.trim().length() == 0) {
            return false;
        }
        boolean wasSuccessful = false;
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = ProjectDao.getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return wasSuccessful;
            }
            tx = HibernateFactory.beginTransaction(session);
            // delete results and scans
            {
                Scan scan = getScanByName(proj, name);
                if (scan != null) {
                    Set scanset = proj.getScanSet();
                    scanset.remove(scan);
                    // delete results
                    session.createQuery("delete ScanResult r where r.scan.id = :scanId").setLong("scanId", scan.getId()).executeUpdate();

                    for (ScanResultFile resultFile : scan.getScanResultFileSet()) {
                        session.delete(resultFile);
                    }

                    session.delete(scan);
                    wasSuccessful = true;

                }
            }
            HibernateFactory.commitTransaction(tx);
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_150") + name, e);
            HibernateFactory.rollbackTransaction(tx);
            wasSuccessful = false;
        } finally {
            HibernateFactory.closeSession(session);
        }
        return wasSuccessful;
    }

    /**
     * Delete the given scan of the project, including all related scan results.
     */
    public static boolean deleteScan(Session session, Project project, Scan scan) {
        boolean wasSuccessful = false;
        if (scan != null) {
            Set scanset = project.getScanSet();
            scanset.remove(scan);
            // delete results
            session.createQuery("delete ScanResult r where r.scan.id = :scanId").setLong("scanId", scan.getId()).executeUpdate();
            for (ScanResultFile resultFile : scan.getScanResultFileSet()) {
                session.delete(resultFile);
            }
            session.delete(scan);
            wasSuccessful = true;
        }
        return wasSuccessful;
    }

    public static void deleteStoredReport(String projName, String reportName) {
        if ((projName == null) || (projName.trim().length() == 0)) {
            return;
        }
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = ProjectDao.getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }
            // find the proper report to remove
            tx = HibernateFactory.beginTransaction(session);
            Set storedReports = proj.getReportSet();
            for (Iterator iter = storedReports.iterator(); iter.hasNext(); ) {
                Report report = (Report) iter.next();
                if (report.getReportName().equals(reportName)) {
                    iter.remove();
                }
            }
            // commit
            HibernateFactory.commitTransaction(tx);
        } catch (Exception e) {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_151"), e);
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    @SuppressWarnings("unchecked")
    public static void exportScanData(String projName, String scanName, File file) {
        if ((projName == null) || (projName.trim().length() == 0)) {
            return;
        }
        Session session = null;
        CsvWriter csvWriter = null;
        Iterator<ScanResult> scanIter = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = ProjectDao.getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }
            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName);
                return;
            }
            csvWriter = new CsvWriter(file.getAbsolutePath(), ',', Charset.forName("UTF-8"));
            // write the following in first row: ruleset name, ruleset programming
            // language
            csvWriter.write(scan.getRuleSet().getName());
            String pl = GIUtilities.getProgrammingLanguage(scan.getRuleSet().getRulesetId()
                    .longValue())[0];
            csvWriter.write(pl);
            csvWriter.endRecord();

            String query = "from ScanResult r where r.scan.id = :scanId";
            scanIter = session.createQuery(query).setParameter("scanId", scan.getId()).iterate();
            while (scanIter.hasNext()) {
                ScanResult scanResult = scanIter.next();
                csvWriter.write(scanResult.getStatus());
                csvWriter.write(scanResult.getScanResultFile().getPath());
                csvWriter.write(new Integer(scanResult.getScanResultFile().getLineCount()).toString());
                csvWriter.write(scanResult.getResultType() + "");
                csvWriter.write(scanResult.getDetail());
                csvWriter.write(scanResult.getLineText());
                csvWriter.write(scanResult.getLineNum() + "");
                csvWriter.write(scanResult.getStartpos() + "");
                csvWriter.write(scanResult.getEndpos() + "");
                csvWriter.write(scanResult.getDisplayValue());
                csvWriter.write(scanResult.getFilterReason());
                csvWriter.write(scanResult.getPriority() + "");
                csvWriter.write(scanResult.getOffset() + "");
                csvWriter.write(scanResult.getPrediction());
                csvWriter.endRecord();
            }

        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_152"), e);
        } finally {
            HibernateFactory.closeSession(session);
            if (csvWriter != null) {
                csvWriter.close();
            }
        }
    }

    public static void filterScanResults(Session session, String projName, String scanName, String filter, int resultType) throws Exception {
        if ((projName == null) || (projName.trim().length() == 0)) {
            return;
        }

        Project proj = ProjectDao.getProject(session, projName);
        if (proj == null) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
            return;
        }
        Scan scan = getScanByName(proj, scanName);
        if (scan == null) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName);
            return;
        }
        Transaction tx = null;
        Iterator<ScanResult> scanIter = null;
        try {
            tx = HibernateFactory.beginTransaction(session);
            String query = "from ScanResult r where r.scan.id = :scanId and r.status = 'active'";
            scanIter = session.createQuery(query).setParameter("scanId", scan.getId()).iterate();
            while (scanIter.hasNext()) {
                ScanResult scanResult = scanIter.next();
                Pattern pattern = Pattern.compile(filter);
                Matcher match = pattern.matcher(scanResult.getDetail());
                if (match.find()) {
                    scanResult.setStatus(ScanStatusType.FILTERED.toLowerCase());
                }
            }
            HibernateFactory.commitTransaction(tx);
        } catch (Exception e) {
            HibernateFactory.rollbackTransaction(tx);
            throw e;
        } finally {
            // make sure the handle is closed to prevent leak
            if (scanIter != null) {
                Hibernate.close(scanIter);
            }
        }
    }

    /**
     * Check to see if both the GBM and Word file exists for the given scan.
     */
    public static boolean isValidML(String projectPath, String scanName) {
        String dir = projectPath + "/talmerel";
        File gbmFile = new File(GIUtilities.generateGBMFilePath(dir, scanName));
        File wordFile = new File(GIUtilities.generateWordFilePath(dir, scanName));
        if (gbmFile.exists() && wordFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Gets the basepath for the given project.
     */
    public static String getBasePath(String projName) {
        if ((projName == null) || (projName.trim().length() == 0)) {
            return GIUtilities.normalizePath(System.getProperty("user.home"));
        }
        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = ProjectDao.getProject(session, projName);
            if (proj == null) {
                return null;
            }
            return proj.getBasePath();

        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_153") + projName, e);
            return null;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Checks whether given scan has any scan results.
     */
    public static boolean hasScanResults(String projName, String scanName) {
        int count = 0;
        if ((projName == null) || (projName.trim().length() == 0)) {
            return false;
        }
        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = ProjectDao.getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return false;
            }
            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                if ((scanName != null) && !"No Scans".equals(scanName) && (scanName.trim().length() > 0)) {
                    GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName);
                }
                return false;
            }
            String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId and (r.status = '" + ScanStatusType.ACTIVE.toLowerCase()
                    + "' or r.status = '" + ScanStatusType.FILTERED.toLowerCase()
                    + "')";
            Long lCount = (Long) session.createQuery(query).setParameter("scanId", scan.getId()).uniqueResult();
            count = lCount.intValue();
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_162"), e);
        } finally {
            HibernateFactory.closeSession(session);
        }
        return (count != 0);
    }

    public static int getPredictedCountForReportType(Session session, Project proj, Scan scan, ScanResultType reportType) {
        int count = 0;
        if (scan == null) {
            return count;
        }

        String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId"
                + " and r.prediction != 'F'"
                + " and r.prediction !='ML False'"
                + " and r.prediction != 'DFP'"
                + " and r.resultType = :reportType"
                + " and r.status = 'active'";
        Long lCount = (Long) session.createQuery(query).setParameter("scanId", scan.getId()).setParameter("reportType", reportType.getValue())
                .uniqueResult();
        count = lCount.intValue();
        return count;
    }

    public static int getAllMLCountForReportType(Session session, Project proj, Scan scan, ScanResultType reportType) {
        int count = 0;
        if (scan == null) {
            return count;
        }

        String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId" + " and r.resultType = :reportType"
                + " and r.status = 'active'"
                + " and (r.prediction = 'ML True'" + " or r.prediction = 'ML False'"
                + " or r.prediction = 'ML NULL'" + ")";
        Long lCount = (Long) session.createQuery(query).setParameter("scanId", scan.getId()).setParameter("reportType", reportType.getValue())
                .uniqueResult();
        count = lCount.intValue();
        return count;
    }

    public static int getCountForReportType(Session session, Project proj, Scan scan, ScanResultType reportType, List<String> status,
            Boolean[] priorities, Boolean[] predictions) {
        int count = 0;
        if (scan == null) {
            return count;
        }

        int size = status.size();
        if (size < 1) {
            return count;
        }
        StringBuffer sbuf = new StringBuffer();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sbuf.append(" or ");
            }
            if (status.get(i).equals("active")) {
                // append status
                sbuf.append("(r.status = 'active'");

                // append priorities
                String priorityStr = ScanFilter.getScanStatusPriorityQuery(priorities);
                if (priorityStr != null) {
                    sbuf.append(" and (" + priorityStr + ")");
                }
                // append predictions
                String predictionStr = ScanFilter.getScanStatusPredictionQuery(predictions);
                if (predictionStr != null) {
                    sbuf.append(predictionStr);
                }
                sbuf.append(")");
            } else {
                sbuf.append("r.status = :status" + i);
            }
        }
        String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId and r.resultType = :reportType and (" + sbuf.toString()
                + ")";

        Query countQuery = session.createQuery(query).setParameter("scanId", scan.getId()).setParameter("reportType", reportType.getValue());
        // bind the status values that were not written inline
        for (int i = 0; i < size; i++) {
            if (!status.get(i).equals("active")) {
                countQuery.setParameter("status" + i, status.get(i));
            }
        }
        Long lCount = (Long) countQuery.uniqueResult();
        count = lCount.intValue();
        return count;
    }

    public static int getCountForStatusType(Session session, Project proj, Scan scan, String status) {
        int count = 0;
        if (scan == null) {
            return count;
        }

        String query = "select count(r.id) from ScanResult r where r.scan.id = :scanId and r.status = :status";
        Long lCount = (Long) session.createQuery(query).setParameter("scanId", scan.getId()).setParameter("status", status).uniqueResult();
        count = lCount.intValue();
        return count;
    }
}
