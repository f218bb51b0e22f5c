package com.talmerel.database.hibernate.util;

import com.csvreader.CsvReader;
import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.Report;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanResult;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrLogger;

import hex.genmodel.GenModel;
import hex.genmodel.MojoModel;
import hex.genmodel.algos.word2vec.WordEmbeddingModel;
import hex.genmodel.easy.EasyPredictModelWrapper;
import hex.genmodel.easy.RowData;
import hex.genmodel.easy.prediction.MultinomialModelPrediction;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ProjectDao {

    public static void addStoredReport(String projName, String reportName, String reportType,
        int scanResultType, String encoding, String statusTypeSelected, String reportPriorities, String reportPredictions) {

        if(projName == null || projName.trim().length() == 0) return;

        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateFactory.getSession(projName);

            Project proj = getProject(session, projName);
            if(proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }

            tx = HibernateFactory.beginTransaction(session);
            Report report = new Report();
            report.setReportName(reportName);
            report.setReportType(reportType);
            report.setScanResultType(scanResultType);
            report.setEncoding(encoding);
            report.setScanResultStatus(statusTypeSelected);
            report.setReportPriorities(reportPriorities);
            report.setReportPredictions(reportPredictions);

            proj.getReportSet().add(report);
            session.update(proj);

            HibernateFactory.commitTransaction(tx);
        }
        catch (Exception e)
        {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_142"), e); //$NON-NLS-1$
        }
        finally {
            HibernateFactory.closeSession(session);
        }
    }

    public static void deleteScanResults(String projName, String scanName, List<ScanResultRow> values) {
        if(projName == null || projName.trim().length() == 0) return;

        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if(proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }

            tx = HibernateFactory.beginTransaction(session);
            Iterator<ScanResultRow> it = values.iterator();
            while(it.hasNext()) {
                ScanResultRow row = it.next();
                ScanResult result = (ScanResult) session.get(ScanResult.class,row.getId());
                session.delete(result);
            }

            HibernateFactory.commitTransaction(tx);
        }
        catch (Exception e)
        {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_143"), e); //$NON-NLS-1$
        }
        finally {
            HibernateFactory.closeSession(session);
        }
    }

    public static void deleteScanResults(String projName, Map<String, ArrayList<ScanResultRow>> rows) {
        if(projName == null || projName.trim().length() == 0) return;

        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if(proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }

            tx = HibernateFactory.beginTransaction(session);

            ArrayList<String> files = new ArrayList<String>(rows.keySet());
            String nextFile;
            Iterator<String> it = files.iterator();
            while(it.hasNext()) {
                nextFile = it.next();
                ArrayList<ScanResultRow> fileRows = rows.get(nextFile);

                resolveScanRows(session, fileRows);
            }
            HibernateFactory.commitTransaction(tx);
        }
        catch (Exception e)
        {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_144"), e); //$NON-NLS-1$
        }
        finally {
            HibernateFactory.closeSession(session);
        }
    }

    private static void resolveScanRows(Session session, ArrayList<ScanResultRow> rows) {
        for (ScanResultRow row : rows) {

            //make sure there is a resolved status
            if (row.isResolved() != true) {
                continue;
            }

            ScanResult result = (ScanResult) session.get(ScanResult.class,row.getId());
            result.setStatus( ScanStatusType.RESOLVED.toLowerCase() );
            session.saveOrUpdate(result);

        }
    }

    public static void changeStatus(String projName, String scanName, List<ScanResultRow> values, String status) {
        if(projName == null || projName.trim().length() == 0) return;
        if(scanName == null || scanName.trim().length() == 0) return;

        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if(proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }

            Scan scan = getScanByName(proj, scanName);
            if(scan == null) return;

            tx = HibernateFactory.beginTransaction(session);

            Iterator<ScanResultRow> it = values.iterator();
            while(it.hasNext()) {
                ScanResultRow row = it.next();
                ScanResult result = (ScanResult) session.get(ScanResult.class,row.getId());
                if(result != null) {
                    result.setStatus(status);
                    if( status.equals("ignore") || status.equals("invalid")) {
                        result.setPrediction("F");
                    }
                    if( status.equals("todo")) {
                        result.setPrediction("T");
                    }
                    session.saveOrUpdate(result);
                }
                else {
                    GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_145") + row.getId());
                }
            }
        HibernateFactory.commitTransaction(tx);
        }
        catch (Exception e)
        {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_141"), e); //$NON-NLS-1$
        }
        finally {
            HibernateFactory.closeSession(session);
        }
    }

    public static void changeStatus(String projName, String scanName, List<ScanResultRow> values, ScanPriorityType priority) {
        if (projName == null || projName.trim().length() == 0) {
            return;
        }
        if (scanName == null || scanName.trim().length() == 0) {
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
            if (scan == null) {
                return;
            }

            tx = HibernateFactory.beginTransaction(session);

            Iterator<ScanResultRow> it = values.iterator();
            while (it.hasNext()) {
                ScanResultRow row = it.next();
                ScanResult result = (ScanResult) session.get(ScanResult.class, row.getId());
                if (result != null) {
                    String oldPrediction = result.getPrediction();
                    String oldStatus = result.getStatus();

                    result.setStatus("active");
                    result.setPriority(priority.valueOf());
                    
                    if(oldStatus.equals("filtered")) {
                        result.setFilterReason("Changed Status");
                        result.setPrediction("T");
                    }else {
                        if (!oldPrediction.equals("T") && !oldPrediction.equals("DFP") && !oldPrediction.equals("P")) {
                            result.setPrediction("P");
                        }
                    }

                    session.saveOrUpdate(result);
                } else {
                    GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_146") + row.getId());
                }
            }

            HibernateFactory.commitTransaction(tx);
        } catch (Exception e) {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_147"), e); //$NON-NLS-1$
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    public static void changePrediction(String projName, String scanName, List<ScanResultRow> values, String prediction) {
        if(projName == null || projName.trim().length() == 0) return;
        if(scanName == null || scanName.trim().length() == 0) return;

        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if(proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }

            Scan scan = getScanByName(proj, scanName);
            if(scan == null) return;

            tx = HibernateFactory.beginTransaction(session);

            Iterator<ScanResultRow> it = values.iterator();
            while(it.hasNext()) {
                ScanResultRow row = it.next();
                ScanResult result = (ScanResult) session.get(ScanResult.class,row.getId());
                if(result != null) {
                    result.setPrediction(prediction);
                    
                    if(result.getStatus().equals("filtered")) {
                        if ( prediction.equals("T")) {
                            result.setStatus("active");
                            result.setPriority(1);
                            result.setFilterReason("Changed Status");
                        } else if ( prediction.equals("F")) {
                            result.setPrediction("Negative");
                        } else if ( prediction.equals("P")) {
                            result.setStatus("active");
                            result.setPriority(3);
                            result.setFilterReason("Changed Status");
                        }               
                    } else {
                        if (!result.getStatus().equals("active")) {
                            result.setStatus("active");
                        }
                    }
                    
                    session.saveOrUpdate(result);
                }
                else {
                    GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_145") + row.getId());
                }
            }
        HibernateFactory.commitTransaction(tx);
        }
        catch (Exception e)
        {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_141"), e); //$NON-NLS-1$
        }
        finally {
            HibernateFactory.closeSession(session);
        }
    }

    private static List<ScanResultRow> parsePredictionReport(File pFile) {
        CsvReader reader = null;
        List<ScanResultRow> result = new ArrayList<ScanResultRow>();

        try {
            reader = new CsvReader(pFile.getAbsolutePath(), ',', Charset.forName("UTF-8"));
            reader.setSafetySwitch(false);
            while (reader.readRecord()) {

                String status = reader.get(0);
                if (!status.equals("T") && !status.equals("F") && !status.equals("P") && !status.equals("DFP")) {
                    continue;
                }

                ScanResultRow r = new ScanResultRow();

                r.setStatus("active");
                r.setScanResultFile(reader.get(2));
                r.setLineNum(Integer.parseInt(reader.get(3)));
                r.setOffset(Integer.parseInt(reader.get(4)));
                r.setResultType(Integer.parseInt(reader.get(5)));
                r.setDetail(reader.get(6));
                r.setLineText(reader.get(7));
                r.setPriority(Integer.parseInt(reader.get(8)));
                r.setFilterReason(reader.get(9));
                r.setPrediction(status);

                result.add(r);
            }

            return result;
        } catch (Exception ex) {

        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return null;
    }

    private static ScanResultRow findScanResultMatch(ScanResultRow pRow, List<ScanResultRow> currentResults, String basePath) {

        double lastSimilarity = Double.MAX_VALUE;
        int lastLineDistance = Integer.MAX_VALUE;
        int lastOffsetDiff = Integer.MAX_VALUE;
        ScanResultRow matchRow = null;

        for (ScanResultRow resultRow : currentResults) {
            String sError
                    = resultRow.getTruncated()
                    ? GIUtilities.normalizeWhitespace(resultRow.getDetail()) + "..." : GIUtilities.normalizeWhitespace(resultRow.getDetail());

            String sErrorLine = GIUtilities.normalizeWhitespace(resultRow.getLineText());

            if (pRow.getResultType() == resultRow.getResultType() && pRow.getScanResultFile().equals(resultRow.getScanResultFileRelative(basePath)) && pRow.getDetail().equals(sError)) {
                // 100% Match, we can stop searching
                if (pRow.getLineText().equals(sErrorLine) && pRow.getLineNum() == resultRow.getLineNum() && pRow.getOffset() == resultRow.getOffset()) {
                    return resultRow;
                }

                // Find most similar, closest lineNum and offset gap
                double similarity = isSimilar(pRow.getLineText(), resultRow.getLineText());
                int lineDistance = isNearLine(pRow.getLineNum(), resultRow.getLineNum());

                if ((similarity > .75 || lineDistance < 5) && lastSimilarity >= similarity && lastLineDistance >= lineDistance) {
                    int diff = Math.abs(pRow.getOffset() - resultRow.getOffset());
                    if (diff < lastOffsetDiff) {
                        lastOffsetDiff = diff;
                        lastSimilarity = similarity;
                        lastLineDistance = lineDistance;
                        matchRow = resultRow;
                    }
                }
            }
        }

        return matchRow;
    }

    public static void updateScanResultsWithPredictionReport(String projName, String scanName, String pPath) {
        if (projName == null || projName.trim().length() == 0) {
            return;
        }
        if (scanName == null || scanName.trim().length() == 0) {
            return;
        }
        if (pPath == null || pPath.trim().length() == 0) {
            return;
        }

        File pFile = new File(pPath);
        if (pFile == null || pFile.exists() == false) {
            return;
        }

        List<ScanResultRow> pRows = parsePredictionReport(pFile);
        if (pRows == null || pRows.size() == 0) {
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
            if (scan == null) {
                return;
            }

            tx = HibernateFactory.beginTransaction(session);

            ArrayList<ScanResultRow> resultRows = getAllActiveAndFilteredRows(projName, scanName, 100000);

            for (ScanResultRow pRow : pRows) {
                ScanResultRow resultMatch = findScanResultMatch(pRow, resultRows, proj.getBasePath());
                if (resultMatch != null) {
                    ScanResult result = (ScanResult) session.get(ScanResult.class, resultMatch.getId());
                    if (result != null) {
                        if(result.getStatus().equals("active") ) {
                            result.setPrediction(pRow.getPrediction());
                            result.setPriority(pRow.getPriority());
                            result.setFilterReason(pRow.getFilterReason());
                        } else if ( result.getStatus().equals("filtered") ) {
                            if (pRow.getFilterReason().equals("Changed Status")) {
                                result.setStatus("active");
                                result.setPrediction(pRow.getPrediction());
                                result.setPriority(pRow.getPriority());
                                result.setFilterReason(pRow.getFilterReason());
                            }                                
                        }
                        session.saveOrUpdate(result);
                    }
                }
            }

            HibernateFactory.commitTransaction(tx);
        } catch (Exception e) {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_141"), e); //$NON-NLS-1$
        } finally {
            HibernateFactory.closeSession(session);
        }
    }
    
    public static void updateScanResultsWithML(String projName, String scanName, String model, String wordPath) {
        if (projName == null || projName.trim().length() == 0) {
            return;
        }
        if (scanName == null || scanName.trim().length() == 0) {
            return;
        }

        Session session = null;
        Transaction tx = null;
        String prediction = "N";

        try {
            session = HibernateFactory.getSession(projName);
            Project proj = getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }

            Scan scan = getScanByName(proj, scanName);
            
            File modelf = new File(model);
            File wordf = new File(wordPath);
            
            if (scan == null || model == null || wordPath == null) {
                return;
            }

            tx = HibernateFactory.beginTransaction(session);

            ArrayList<ScanResultRow> values = getActiveRowsThatNeedPredicting(projName, scanName, 100000);

            Iterator<ScanResultRow> it = values.iterator();
            while (it.hasNext()) {
                ScanResultRow row = it.next();
                ScanResult result = (ScanResult) session.get(ScanResult.class, row.getId());
                
                if (result != null) {
                    if ( result.getStatus().equals("active") ) {
                        String basePath = proj == null ? "" : proj.getBasePath();
                        String sFile = row.getScanResultFileRelative(basePath);
                        String sLine = "" + row.getLineNum(); //$NON-NLS-1$                
                        String sError = row.getTruncated() ? GIUtilities.normalizeWhitespace(row.getDetail()) + "..."
                                : GIUtilities.normalizeWhitespace(row.getDetail());

                        String sErrorLine = GIUtilities.normalizeWhitespace(row.getLineText());
                        String sReason = GIUtilities.normalizeWhitespace(row.getFilterReason());
                        String line = sFile + " " + sLine + " " + ScanResultType.getTypeName( row.getResultType()) + " " + sError + " " + sErrorLine + " " + sReason;
                        String words[];
                        words = line.toLowerCase().split("\\W");
                        
                        float vector[] = new float[100];
                        float tem_vector[] = new float[100];
                        
                        MojoModel word = MojoModel.load(wordPath);
                        WordEmbeddingModel wordModel = (WordEmbeddingModel)word;
                        for (int i=0; i < words.length;i++) {
                            if (words[i].length() > 1) {
                                tem_vector = wordModel.transform0(words[i].toLowerCase(), new float[100]);
                                for (int j=0; j < 100;j++) {
                                    if (tem_vector != null) {
                                        vector[j] = vector[j] + tem_vector[j];  
                                    }
                                }
                            }
                        }
                        
                        GenModel gbm = MojoModel.load(model);
                        
                        EasyPredictModelWrapper gbmWrapper = new EasyPredictModelWrapper(new EasyPredictModelWrapper.Config().setModel(gbm));
                        RowData row1 = new RowData();
                        
                        row1.put("Row", 1);
                        for (int i=0;i<100;i++) {
                            DecimalFormat decimalFormat = new DecimalFormat(".0000");
                            String pp = decimalFormat.format(vector[i]/20f);
                            row1.put("C" + (i+1), pp);
                        }                        
                        
                        try {
                            MultinomialModelPrediction p = gbmWrapper.predictMultinomial(row1);
                            prediction = p.label;
                        } catch(Exception m) {
                            prediction = "NP";
                        }
                        
                        // Prediction does not exist
                        if (result.getPrediction().equals("F") || 
                            result.getPrediction().equals("T") || 
                            result.getPrediction().equals("P") || 
                            result.getPrediction().equals("DFP")) {
                            // do nothing
                        } else {
                            if (prediction.equals("F") || prediction.equals("ignore") || prediction.equals("filtered") ) {
                                result.setPrediction("ML False");
                            } else if (prediction.equals("T")) {
                                result.setPrediction("ML True");
                            } else {
                                result.setPrediction("ML NULL");
                            }
                            session.saveOrUpdate(result);                                
                        } 
                    } 
                } else {
                    GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_145") + row.getId());
                }
            }

            HibernateFactory.commitTransaction(tx);
        } catch (Exception e) {
            HibernateFactory.rollbackTransaction(tx);
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDT_141"), e); //$NON-NLS-1$
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    public static void deleteScanResults(String projName, String scanName, File currentFile) {

        Session session = null;
        try {
            session = HibernateFactory.getSession(projName);

            Project proj = getProject(session, projName);
            if (proj == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName);
                return;
            }

            Scan scan = getScanByName(proj, scanName);
            if (scan == null) {
                GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName);
                return;
            }

            String basePath = proj.getBasePath();
            String currentFilePath = GIUtilities.normalizePath(currentFile.getAbsolutePath()).replace(basePath + "/", "");
            
            deleteScanResultsInternal(session, proj, scan, currentFilePath, null);
        } catch (Exception e) {
            GyzrLogger.getLogger(ProjectDao.class).error(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.FAILEDI_143"), e); //$NON-NLS-1$
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

}
