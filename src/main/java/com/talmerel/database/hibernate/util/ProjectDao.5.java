package com.talmerel.database.hibernate.util;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanFilter;
import com.talmerel.database.hibernate.pojos.ScanResult;
import com.talmerel.database.hibernate.pojos.ScanResultFile;
import com.talmerel.scanner.util.GyzrLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class ProjectDao {

    public static Date getCreatedDate(final String projName) {

        if (projName == null || projName.trim().length() == 0) {
            return null;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return null;
            }
            return proj.getNewEntryDate();
        } catch (Exception e) {
            GyzrLogger
                .getLogger(ProjectDao.class)
                .error(
                    CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_154"),
                    e);
            return null;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    public static String getProjectName(final String projName) {
        if (projName == null || projName.trim().length() == 0) {
            return null;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return null;
            }
            return proj.getName();
        } catch (Exception e) {
            GyzrLogger
                .getLogger(ProjectDao.class)
                .error(
                    CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_155"),
                    e);
            return null;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    public static String getProjectDescriptionName(final String projName) {
        if (projName == null || projName.trim().length() == 0) {
            return null;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return null;
            }
            return proj.getDescription();
        } catch (Exception e) {
            GyzrLogger
                .getLogger(ProjectDao.class)
                .error(
                    CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_156"),
                    e);
            return null;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    public static String getProjectDashboardName(final String projName) {
        if (projName == null || projName.trim().length() == 0) {
            return null;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return null;
            }
            return proj.getDashboardName();
        } catch (Exception e) {
            GyzrLogger
                .getLogger(ProjectDao.class)
                .error(
                    CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_156"),
                    e);
            return null;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }
    
    public static boolean getProjectAssociated(final String projName) {
        if (projName == null || projName.trim().length() == 0) {
            return false;
        }

        Session session = null;

        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return false;
            }
            return proj.getAssociated();
        } catch (Exception e) {
            GyzrLogger
                .getLogger(ProjectDao.class)
                .error(
                    CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_156"),
                    e);
            return false;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    public static boolean getSharedProject(final String projName) {
        if (projName == null || projName.trim().length() == 0) {
            return false;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return false;
            }
            return proj.getShared();
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class)
                .error("Failed in getSharedProject()", e);
        } finally {
            HibernateFactory.closeSession(session);
        }
        return false;
    }

    /**
     * @return the file count
     */
    public static int getFileCount(final String projName, final String scanName) {
        if (projName == null || projName.trim().length() == 0) {
            return 0;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return 0;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                        + scanName);
                return 0;
            }

            return getFileCount(session, proj, scan);
        } catch (Exception e) {
            GyzrLogger
                .getLogger(ProjectDao.class)
                .error(
                    CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_157"),
                    e);
            return 0;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * @return the file count
     * @throws HibernateException
     */
    public static int getFileCount(final Session session, final Project project, final Scan scan)
                                                                                                 throws HibernateException {
        return scan.getScanResultFileSet().size();
    }

    /**
     * @return a hash containing the filePath and the modification date
     */
    public static Map<String, ScanFileModification> getScanResultFilesModDate(final Session session,
                                                                              Project proj,
                                                                              final Scan scan) {
        Map<String, ScanFileModification> fileHash = new HashMap<String, ScanFileModification>();

        if (scan == null) {
            return fileHash;
        }

        Iterator resultIter = scan.getScanResultFileSet().iterator();
        while (resultIter.hasNext()) {
            ScanResultFile result = (ScanResultFile) resultIter.next();
            String fileName = proj.getBasePath() + "/" + result.getPath();
            // files with errors get the epoch as their modification date
            if (result.getHasErrors()) {
                fileHash.put(fileName, new ScanFileModification(new Date(0), new File(fileName)
                    .exists()));
            } else {
                fileHash.put(fileName, new ScanFileModification(result.getLastModDate(), new File(
                    fileName).exists()));
            }
        }

        return fileHash;
    }

    /**
     * @return the line count
     * @throws HibernateException
     */
    public static int getLineCountForAllFiles(final Session session, Project proj, final Scan scan)
                                                                                                   throws HibernateException {
        int count = 0;
        Iterator iter = scan.getScanResultFileSet().iterator();
        while (iter.hasNext()) {
            ScanResultFile srf = (ScanResultFile) iter.next();
            count += srf.getLineCount();
        }
        return count;
    }

    /**
     * @return the line count
     */
    public static int getLineCountForAllFiles(final String projName, final String scanName) {
        if (projName == null || projName.trim().length() == 0) {
            return 0;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return 0;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                        + scanName);
                return 0;
            }

            return getLineCountForAllFiles(session, proj, scan);
        } catch (Exception e) {
            GyzrLogger
                .getLogger(ProjectDao.class)
                .error(
                    CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_158"),
                    e);
            return 0;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Returns a partial scan report based on the sort order, the scan filter, the starting index,
     * and the number of results needed.
     * 
     * @param projName  The project name.
     * @param scanName  The scan name.
     * @param from          The index to start at.
     * @param resultCount   The number of results needed.
     * @param sortingOrder  Specifies what to sort the results by.
     * @param filter        Specifies which files to include.
     * @param resultType    Specifies the type of file we want results for (source or properties)
     * @return A partial scan report.
     */
    public static ArrayList<ScanResultRow> getReport(final String projName, final String scanName,
                                                     final int from, final int resultCount,
                                                     ScanResultSortOrder sortingOrder,
                                                     ScanFilter filter, int resultType) {
        ArrayList<ScanResultRow> data = new ArrayList<ScanResultRow>();

        if (projName == null || projName.trim().length() == 0) {
            return data;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                    CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return data;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                if (scanName != null && !"No Scans".equals(scanName) && scanName.trim().length() > 0) {
                    GyzrLogger.getLogger(ProjectDao.class).error(
                        CoreMessages.getString(
                            "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                            + scanName);
                }
                return data;
            }

            String scanStatus = ScanFilter.getScanStatusQuery(filter);
            if (scanStatus == null || scanStatus.length() == 0) {
                return data;
            }

            String queryStr =
                "from ScanResult r where " + "r.scan.id = :scanId and "
                    + "r.resultType = :resultType " + scanStatus
                    + sortingOrder.toOrderByClause();
            Query query =
                session.createQuery(queryStr).setParameter("scanId", scan.getId())
                    .setParameter("resultType", resultType).setFirstResult(from)
                    .setMaxResults(resultCount);

            GyzrLogger
                .getLogger(ProjectDao.class)
                .debug(
                    CoreMessages
                        .format(
                            CoreMessages
                                .getString("com.talmerel.database.hibernate.util.ProjectDao.SCANRES_159"),
                            scan.getName(), from, resultCount, query.getQueryString()));

            Iterator<ScanResult> results = query.iterate();

            data = getScanReportTableData(results, proj.getBasePath());
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(
                CoreMessages
                    .getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_160"), e);
            // return empty set of results
            data = new ArrayList<ScanResultRow>();
        } finally {
            HibernateFactory.closeSession(session);
        }

        return data;
    }

    /**
     * Returns a partial scan report.
     * 
     * @return A partial scan report.
     */
    public static ArrayList<ScanResultRow> getRows(final String projName, final String scanName,
                                                   final int resultCount) {
        ArrayList<ScanResultRow> data = new ArrayList<ScanResultRow>();

        if (projName == null || projName.trim().length() == 0) {
            return data;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                	CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return data;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                if (scanName != null && !"No Scans".equals(scanName) && scanName.trim().length() > 0) {
                    GyzrLogger.getLogger(ProjectDao.class).error(
                    	CoreMessages
                            .getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                            + scanName);
                }
                return data;
            }

            String queryStr =
                "from ScanResult r where " + "r.scan.id = :scanId and "
                    + "r.status!='dfp' and r.status!='filtered'";
            Query query =
                session.createQuery(queryStr).setParameter("scanId", scan.getId()).
                    setMaxResults(resultCount);

            Iterator<ScanResult> results = query.iterate();
            data = getScanReportTableData(results, proj.getBasePath());
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(
                CoreMessages
                    .getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_160"), e);
            // return empty set of results
            data = new ArrayList<ScanResultRow>();
        } finally {
            HibernateFactory.closeSession(session);
        }

        return data;
    }

    /**
     * Returns a list of all active and filtered (status=active,filtered) rows
     * 
     * @return A partial scan report.
     */
    public static ArrayList<ScanResultRow> getAllActiveAndFilteredRows(final String projName,
                                                                       final String scanName,
                                                                       final int resultCount) {
        ArrayList<ScanResultRow> data = new ArrayList<ScanResultRow>();

        if (projName == null || projName.trim().length() == 0) {
            return data;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                	CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return data;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                if (scanName != null && !"No Scans".equals(scanName) && scanName.trim().length() > 0) {
                    GyzrLogger.getLogger(ProjectDao.class).error(
                    	CoreMessages
                            .getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                            + scanName);
                }
                return data;
            }

            String queryStr =
                "from ScanResult r where " + "r.scan.id = :scanId and "
                    + "(r.status='active' or r.status='filtered')";
            Query query =
                session.createQuery(queryStr).setParameter("scanId", scan.getId()).
                    setMaxResults(resultCount);

            Iterator<ScanResult> results = query.iterate();
            data = getScanReportTableData(results, proj.getBasePath());
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(
                CoreMessages
                    .getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_160"), e);
            // return empty set of results
            data = new ArrayList<ScanResultRow>();
        } finally {
            HibernateFactory.closeSession(session);
        }

        return data;
    }

    /**
     * Returns a list of active rows whose prediction is not T, F, DFP or P.
     * 
     * @return A partial scan report.
     */
    public static ArrayList<ScanResultRow> getActiveRowsThatNeedPredicting(final String projName,
                                                                           final String scanName,
                                                                           final int resultCount) {
        ArrayList<ScanResultRow> data = new ArrayList<ScanResultRow>();

        if (projName == null || projName.trim().length() == 0) {
            return data;
        }

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                	CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return data;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                if (scanName != null && !"No Scans".equals(scanName) && scanName.trim().length() > 0) {
                    GyzrLogger.getLogger(ProjectDao.class).error(
                    	CoreMessages
                            .getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                            + scanName);
                }
                return data;
            }

            String queryStr =
                "from ScanResult r where " + "r.scan.id = :scanId and "
                    + "r.status='active' and " + "r.prediction!='T' and "
                    + "r.prediction!='F' and " + "r.prediction!='DFP' and "
                    + "r.prediction!='P'";
            Query query =
                session.createQuery(queryStr).setParameter("scanId", scan.getId()).
                    setMaxResults(resultCount);

            Iterator<ScanResult> results = query.iterate();
            data = getScanReportTableData(results, proj.getBasePath());
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(
                CoreMessages
                    .getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_160"), e);
            // return empty set of results
            data = new ArrayList<ScanResultRow>();
        } finally {
            HibernateFactory.closeSession(session);
        }

        return data;
    }

    /**
     * @return a count of all report rows for a given scan
     */
    public static int getReportCount(final String projName, final String scanName) {
        if (projName == null || projName.trim().length() == 0) {
            return 0;
        }

        Session session = null;
        int count = 0;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                	CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return count;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                if (scanName != null && !"No Scans".equals(scanName) && scanName.trim().length() > 0) {
                    GyzrLogger.getLogger(ProjectDao.class).error(
                    	CoreMessages
                            .getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                            + scanName);
                }
                return count;
            }
            return getReportCount(session, proj, scan);
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(
            	CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_161"), e);
        } finally {
            HibernateFactory.closeSession(session);
        }

        return count;
    }

    /**
     * @return a count of all report rows for a given scan
     */
    public static int getReportCount(final Session session, final Project proj, final Scan scan) {
        Long lCount =
            (Long) session
                .createQuery("select count(r.id) from ScanResult r where r.scan.id = :scanId")
                .setLong("scanId", scan.getId()).uniqueResult();
        return lCount.intValue();
    }


    /**
     * @return the number of results that match the given scan filter, result
     *         type and status
     */
    public static int getReportCount(final String projName, final String scanName,
                                     final ScanFilter filter, final int resultType) {
        if (projName == null || projName.trim().length() == 0) {
            return 0;
        }

        Session session = null;
        int count = 0;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                	CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return count;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                if (scanName != null && !"No Scans".equals(scanName) && scanName.trim().length() > 0) {
                    GyzrLogger.getLogger(ProjectDao.class).error(
                    	CoreMessages
                            .getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                            + scanName);
                }
                return count;
            }

            String scanStatus = ScanFilter.getScanStatusQuery(filter);
            if (scanStatus == null || scanStatus.length() == 0) {
                return count;
            }

            String query =
                "select count(r.id) from ScanResult r where " + "r.scan.id = :scanId and "
                    + "r.resultType = :resultType " + scanStatus;
            Long lCount =
                (Long) session.createQuery(query).setParameter("scanId", scan.getId())
                    .setParameter("resultType", resultType).uniqueResult();
            count = lCount.intValue();
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(
                CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_161"), e);
        } finally {
            HibernateFactory.closeSession(session);
        }

        return count;
    }

    /**
     * @return the number of results with the given prediction that match the
     *         given scan filter, result type and status
     */
    public static int getPredictCount(final String projName, final String scanName,
                                      final ScanFilter filter, final int resultType,
                                      final String prediction) {
        if (projName == null || projName.trim().length() == 0) {
            return 0;
        }

        Session session = null;
        int count = 0;
        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(
                	CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114")
                        + projName);
                return count;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                if (scanName != null && !"No Scans".equals(scanName) && scanName.trim().length() > 0) {
                    GyzrLogger.getLogger(ProjectDao.class).error(
                    	CoreMessages
                            .getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136")
                            + scanName);
                }
                return count;
            }

            String scanStatus = ScanFilter.getScanStatusQuery(filter);
            if (scanStatus == null || scanStatus.length() == 0) {
                return count;
            }

            String query =
                "select count(r.id) from ScanResult r where " + "r.scan.id = :scanId and "
                    + "r.prediction = :prediction and "
                    + "r.resultType = :resultType " + scanStatus;
            Long lCount =
                (Long) session.createQuery(query).setParameter("scanId", scan.getId())
                    .setParameter("prediction", prediction)
                    .setParameter("resultType", resultType).uniqueResult();
            count = lCount.intValue();
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(
            	CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_161"), e);
        } finally {
            HibernateFactory.closeSession(session);
        }

        return count;

    }
}
