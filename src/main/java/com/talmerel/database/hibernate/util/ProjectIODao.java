/*
 * Turns a project's stored scan results into reports: spreadsheets through jxl, CSV through
 * CsvWriter, XML through JDOM, HTML through template substitution and plain text through
 * PrintWriter. Most public methods check the project name and the target file, open a Hibernate
 * session for the project, and resolve the project and scan through ProjectDao. They then run HQL
 * filtered by scan id, result type and a status clause, and write one row, element or line per
 * ScanResultRow. Sessions close in finally blocks. Failures are logged and returned as false, null
 * or an empty string; an OutOfMemoryError first frees hedge memory and reports OUT_OF_MEMORY.
 */
package com.talmerel.database.hibernate.util;

import com.csvreader.CsvWriter;
import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanFilter;
import com.talmerel.database.hibernate.pojos.ScanResult;
import com.talmerel.scanner.investigator.LoginUser;
import com.talmerel.scanner.util.EncodingUtilities;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrConfig;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorRecognizer;
import com.talmerel.scanner.util.MemoryWarningSystem;
import com.talmerel.scanner.util.ScanConfiguration;
import com.talmerel.scanner.util.TemplateFileSubstitution;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jxl.CellView;
import jxl.SheetSettings;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Formula;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.hibernate.Session;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalDataException;
import org.jdom.Verifier;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This class manages I/O for the database
 */

public class ProjectIODao extends GObservable {
    /**
     * Upper length for a help URL that is written as a HYPERLINK formula in the per-scan summary
     * sheet. A longer URL makes that sheet fall back to a plain label holding only the indented
     * pattern name, so the cell loses its link but still shows the text and count. The per-scan
     * summary sheet is the only place that reads this constant.
     */
    private final static int MAX_URL_LEN = 255;

    /**
     * Built eagerly when the class loads, so getInstance needs no locking and always hands out
     * this one object. Because every report method is an instance method on it, every reportStatus
     * notification and the synchronized canWrite check go through this shared instance, whichever
     * thread or caller starts the report.
     */
    private static ProjectIODao INSTANCE = new ProjectIODao();

    /**
     * Private so that the eager INSTANCE above stays the only object of this class; callers reach
     * it through getInstance.
     */
    private ProjectIODao() {
    }

    /**
     * Get the single instance of ProjectIODao
     *
     * @return single instance of ProjectIODao
     */
    public static ProjectIODao getInstance() {
        // Returns the object created at class load; it is never replaced, so repeated calls give
        // the same reference.
        return INSTANCE;
    }

    /**
     * Generate XLS file containing all scan results for the given scan
     *
     * @param projName name of the project
     * @param scanName name of the scan
     * @param fileToWriteTo name of the file to write
     * @return true if the XLS file was successfully written; false otherwise
     */

    public boolean writeScanResultsXLSFile(String projName, String scanName, File fileToWriteTo) {
        // A null or all-blank project name is rejected before touching the file system or the
        // database. The scan name is not checked here: a null or unknown name reaches the scan
        // lookup below, which logs it and returns false.
        if ((projName == null) || (projName.trim().length() == 0))
            return false;

        // canWrite may create missing parent directories as a side effect. When it returns false,
        // no session is opened and nothing is written.
        if (!canWrite(fileToWriteTo))
            return false;

        // Declared outside the try so the finally block can test them for null. An early return
        // before the workbook is created leaves workbook null, and the write and close steps are
        // then skipped.
        Session session = null;
        WritableWorkbook workbook = null;
        Iterator<ScanResult> scanIter = null;

        try {
            // One session per call, keyed by project name. The finally block closes it on every
            // path, including the early returns for a missing project or scan.
            session = HibernateFactory.getSession(projName);
            Project proj = ProjectDao.getProject(session, projName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") //$NON-NLS-1$
                                + projName);

                return false;
            }

            // Looks the scan up through the project object, not through the session, so the scan
            // name must match one of the project's scans.
            Scan scan = ProjectDao.getScanByName(proj, scanName);

            if (scan == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") //$NON-NLS-1$
                                + scanName);

                return false;
            }

            // Selects every result of the scan, whatever its status or result type, with no
            // ordering clause. Rows therefore appear in the order the iterator yields them, unlike
            // the filtered reports further down, which sort by status, path and line.
            String query = "from ScanResult r where r.scan.id = :scanId";

            // Hibernate's iterate() returns entities one at a time rather than loading the whole
            // list first. The session must therefore stay open until the while loop below has
            // finished, which is why it is closed only in finally.
            scanIter = (Iterator<ScanResult>) session.createQuery(query).
                            setParameter("scanId", scan.getId()).iterate();

            // step 1 - create a workbook

            workbook = Workbook.createWorkbook(fileToWriteTo);

            // step 2 - create the worksheet

            WritableSheet sheet = workbook.createSheet(CoreMessages.getString(
                            "com.talmerel.database.hibernate.util.ProjectIODao.GLOBALY_528"), 0); //$NON-NLS-1$

            // Header row 0 holds six columns in this order: status, priority, file, line, issue
            // and code line. The data rows below write the same column indexes, so adding or
            // moving a header means changing the matching Label or Number index in the loop as
            // well.
            Label labelStatus = new Label(0, 0, CoreMessages.getString(
                            "com.talmerel.database.hibernate.util.ProjectIODao.STATUS_529")); //$NON-NLS-1$

            sheet.addCell(labelStatus);

            Label labelPriority = new Label(1, 0, CoreMessages.getString(
                            "com.talmerel.database.hibernate.util.ProjectIODao.PRIORIT_530")); //$NON-NLS-1$

            sheet.addCell(labelPriority);

            Label labelFile = new Label(2, 0, CoreMessages.getString(
                            "com.talmerel.scanner.inspector.Inspector.FILE_265")); //$NON-NLS-1$

            sheet.addCell(labelFile);

            Label labelLineNum = new Label(3, 0, CoreMessages.getString(
                            "com.talmerel.database.hibernate.util.ProjectIODao.LINE_531")); //$NON-NLS-1$

            sheet.addCell(labelLineNum);

            Label labelErrorType = new Label(4, 0, CoreMessages.getString(
                            "com.talmerel.database.hibernate.util.ProjectIODao.ISSUE_532")); //$NON-NLS-1$

            sheet.addCell(labelErrorType);

            Label labelError = new Label(5, 0, CoreMessages.getString(
                            "com.talmerel.database.hibernate.util.ProjectIODao.CODELIN_533")); //$NON-NLS-1$

            sheet.addCell(labelError);

            // This right alignment is applied only to the file column of each data row. Headers
            // and other cells keep the default format.
            WritableCellFormat fileFormat = new WritableCellFormat();
            fileFormat.setAlignment(Alignment.RIGHT);

            // Data starts at row 1 because row 0 holds the headers. y advances once per result, so
            // result n is written to row n.
            int y = 1;

            while (scanIter.hasNext()) {
                    ScanResult result = scanIter.next();

                    // Each result is wrapped with the project base path, which lets the row report
                    // the file relative to that path, for example base /src and file /src/a/B.java
                    // giving a relative name under a/.
                    ScanResultRow row = new ScanResultRow(result, proj.getBasePath());

                    Label label = new Label(0, y, row.getStatus());

                    sheet.addCell(label);

                    // The priority is shown only for results whose status equals "active",
                    // ignoring case. Priority 0 is written as "C" and any other value as its
                    // number, so 3 becomes "3". Every other status gets an empty label, which
                    // keeps the later columns in the same positions.
                    if (row.getStatus().equalsIgnoreCase("active")) {
                        String pri = "" + row.getPriority();

                        if (row.getPriority() == 0)
                            pri = "C";

                        label = new Label(1, y, pri);

                        sheet.addCell(label);
                    } else {
                        label = new Label(1, y, "");

                        sheet.addCell(label);
                    }

                    label = new Label(2, y, row.getScanResultFileRelative(proj.getBasePath()));
                    label.setCellFormat(fileFormat);

                    sheet.addCell(label);

                    try {
                        double dLineNumber = Double.parseDouble("" + row.getLineNum());

                        jxl.write.Number number = new jxl.write.Number(3, y, dLineNumber);
                        sheet.addCell(number);
                    } catch (NumberFormatException e) {
                        GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                        "com.talmerel.database.hibernate.util.ProjectIODao.FAILEDT_534") + //$NON-NLS-1$
                                        row.getLineNum());

                        label = new Label(3, y, "???");

                        sheet.addCell(label);
                    }

                    // The issue column holds the detail text with its whitespace normalized. When
                    // the row is flagged as truncated, "..." is appended so readers can see that
                    // the text was cut.
                    label = new Label(4, y,
                                    row.getTruncated() ?
                                        GIUtilities.normalizeWhitespace(row.getDetail()) + "..." //$NON-NLS-1$
                                        : GIUtilities.normalizeWhitespace(row.getDetail()));

                    sheet.addCell(label);

                    // The code line is normalized the same way, so tabs and line breaks do not
                    // split the cell in spreadsheet viewers.
                    label = new Label(5, y, GIUtilities.normalizeWhitespace(row.getLineText()));
                    sheet.addCell(label);

                // Incremented once per result, so the row index always equals the number of
                // results written so far plus one.
                y++;
            }

        } catch (Throwable e) {

            // Every Throwable ends here. For an OutOfMemoryError, hedge memory is released first
            // so that the status report and the log call have heap to run in. The method then
            // returns false, but the finally block still writes whatever cells were added.
            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); // give heap back
                reportStatus(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), null, GObservableReportStatus.OUT_OF_MEMORY, true); //$NON-NLS-1$
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                            "com.talmerel.database.hibernate.util.ProjectIODao.ERRORCR_535"), e); //$NON-NLS-1$

            return false;
        } finally {
            // The workbook is written even after a failure, so a partly filled file can exist when
            // false is returned. Write and close sit in separate try blocks, so close is still
            // attempted if write throws; both swallow their errors.
            if (workbook != null) {
                try {
                    workbook.write();
                } catch (Throwable e) {
                }
            }

            if (workbook != null) {
                try {
                    workbook.close();
                } catch (Throwable e) {
                }
            }

            // The session is closed last, after the workbook, whatever happened above.
            HibernateFactory.closeSession(session);
        }

        // Reached only when the loop finished without throwing. A scan with no results still
        // yields true and a sheet that holds only the header row.
        return true;
    }

    /**
     * Generate summary report for all of the scans associated with the given
     * project.
     *
     *
     * @param projectName
     *           name of the project
     * @param file
     *           the output file
     * @param statuses
     *           selected statuses
     * @param priorities
     *           selected priorities (if status is "active")
     * @param predictions
     *           selected ml predictions (if status is "active")
     */

    public boolean generateAggReport(String projectName, File file, List<String> statuses,
                    Boolean[] priorities, Boolean[] predictions) {

        // A null or blank project name fails at once, before any workbook is created, so no file
        // is produced.
        if ((projectName == null) || (projectName.trim().length() == 0)) {
            return false;
        }

        if (!canWrite(file)) {
            return false;
        }

        WritableWorkbook workbook = null;
        // Starts false and becomes true only through the summary sheet's result. A project with no
        // scans therefore returns false, even though the finally block still writes a placeholder
        // sheet.
        boolean status = false;
        // Sets default statuses to active and todo.
        if (statuses == null) {
            List<String> de_status = new ArrayList<String>();

            de_status.add("active");
            de_status.add("todo");

            statuses = de_status;
        }

        try {

            // The scan names are read before the workbook exists. If this throws, the catch
            // returns false and the finally block finds workbook null and writes nothing.
            String[] scanNames = ProjectDao.getScanNames(projectName, false);

            workbook = Workbook.createWorkbook(file);

            // Sorted in reverse string order, for example [b, a, c] becoming [c, b, a]. Each
            // helper inserts its sheet at index 0, so later insertions push earlier ones right.
            // The result ends with scan a's sheets first, then b, then c, and the summary, added
            // last, comes first of all.
            Arrays.sort(scanNames, Collections.reverseOrder());

            if (scanNames.length > 0) {
                // The map is shared across the whole loop so that getSheetName sees every name
                // already handed out when it derives the name for the next scan.
                Map<String, Integer> sheetNames = new HashMap<String, Integer>();

                for (int i = 0; i < scanNames.length; i++) {
                    String sheetName = ProjectDao.getSheetName(sheetNames, scanNames[i]);

                    // insert scan results in a separate sheet within this workbook
                    generateAggReport(projectName, scanNames[i], sheetName, ScanResultType.IMAGE_REFERENCES, workbook, statuses,
                                    priorities, predictions);
                    // The four type calls per scan run in the order image references, general
                    // patterns, unsafe methods, embedded strings. Since each sheet is inserted at
                    // index 0, that scan's sheets end up in reverse: embedded strings first. Their
                    // boolean results are ignored; false simply means no sheet was added.
                    generateAggReport(projectName, scanNames[i], sheetName, ScanResultType.GENERAL_PATTERNS, workbook, statuses,
                                    priorities, predictions);
                    generateAggReport(projectName, scanNames[i], sheetName, ScanResultType.UNSAFE_METHODS, workbook, statuses,
                                    priorities, predictions);
                    generateAggReport(projectName, scanNames[i], sheetName, ScanResultType.EMBEDDED_STRINGS, workbook, statuses,
                                    priorities, predictions);
                }

                // Called after all per-type sheets so that the summary, also inserted at index 0,
                // becomes the first sheet of the workbook. Its result becomes this method's return
                // value.
                status = generateAggReportSummary(projectName, workbook, statuses, priorities, predictions);

                workbook.write();
                workbook.close();
            }
        } catch (Throwable e) {

            // Same failure handling as the other report methods: free hedge memory on
            // OutOfMemoryError, report it, log it and return false. The finally block below still
            // tries to write the workbook.
            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); // give heap back
                reportStatus(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), null, GObservableReportStatus.OUT_OF_MEMORY, true); //$NON-NLS-1$
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(e.getMessage(), e);

            return false;
        } finally {
            // Runs on every path once the workbook exists. When no sheet was added, for example
            // with no scans or no matching results, a placeholder sheet is created before writing.
            // Errors here are swallowed, so they never change the returned value.
            if (workbook != null) {
                try {
                    if (workbook.getNumberOfSheets() == 0) workbook.createSheet("No Scan Results", 0); // jxl cannot write a workbook without a sheet
                    workbook.write();
                    workbook.close();
                } catch (Exception e) {
                }
            }
        }
        // The summary sheet's result, or false if there were no scans. The per-type sheet results
        // do not affect it.
        return status;
    }

    /**
     * Generate summary report for all of the scans associated with the given
     * project.
     *
     *
     * @param projectName Name of the project
     * @param file XLS file
     *
     * @return true if the summary report was successfully generated; false if not
     */

    public boolean generateAggSummaryReport(String projectName, File file) {
        // A blank or null project name is rejected before any file work, so no workbook is
        // created.
        if ((projectName == null) || (projectName.trim().length() == 0)) {
            return false;
        }

        if (!canWrite(file)) {
            return false;
        }

        WritableWorkbook workbook = null;
        // Starts true and is AND-ed with each scan's summary result. A failure on one scan makes
        // the final value false, but the later scans are still processed: results true, false,
        // true give false. With no scans it stays true and only the placeholder sheet is written.
        boolean status = true;

        try {

            String[] scanNames = ProjectDao.getScanNames(projectName, false);

            workbook = Workbook.createWorkbook(file);

            // Reverse string order combined with insertion at index 0 leaves the per-scan summary
            // sheets in ascending name order in the finished workbook.
            Arrays.sort(scanNames, Collections.reverseOrder());

            if (scanNames.length > 0) {
                Map<String, Integer> sheetNames = new HashMap<String, Integer>();

                for (int i = 0; i < scanNames.length; i++) {
                    // The shared map lets getSheetName account for names already used earlier in
                    // the loop when naming the next sheet.
                    String sheetName = ProjectDao.getSheetName(sheetNames, scanNames[i]);

                    // insert scan results in a separate sheet within this workbook
                    ScanConfiguration config = GyzrConfig.getInstance().getScanConfiguration(projectName, scanNames[i]);
                    // The scan configuration is fetched separately for every scan and passed to
                    // the helper, which opens its own session from that configuration's project
                    // name.
                    status &= generateAggSummaryReport(config, projectName, scanNames[i], sheetName, workbook);
                }

                workbook.write();
                workbook.close();
            }
        } catch (Throwable e) {
            // A Throwable anywhere in the loop, including one from the configuration lookup, stops
            // all remaining scans and returns false. The finally block still writes the sheets
            // that were already added.
            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); // get heap back
                reportStatus(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), null, GObservableReportStatus.OUT_OF_MEMORY, true); //$NON-NLS-1$
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(e.getMessage(), e);

            return false;
        } finally {
            // Once the workbook exists, this always writes and closes it, adding a placeholder
            // sheet first when there are none. Failures are swallowed, so the returned value is
            // unaffected.
            if (workbook != null) {
                try {
                    if (workbook.getNumberOfSheets() == 0) workbook.createSheet("No Scan Results", 0); // jxl cannot write a workbook without a sheet
                    workbook.write();
                    workbook.close();
                } catch (Exception e) {
                }
            }
        }

        // true only when every scan's summary helper returned true, or when the project had no
        // scans.
        return status;
    }

    /**
     * Generate the aggregate summary sheet for the workbook
     *
     * @param projectName name of the project
     * @param workbook workbook to put summary in
     * @param statuses statuses of the scan results
     * @param priorities priorities (if status is "active")
     * @param predictions ML prediction (if status is "active")
     *
     * @throws RowsExceededException Too many rows for the sheet
     * @throws WriteException Error writing to the XLS file
     */
    private boolean generateAggReportSummary(String projectName, WritableWorkbook workbook,
                    List<String> statuses, Boolean[] priorities, Boolean[] predictions)
                    throws RowsExceededException, WriteException {
        // The summary sheet is created at index 0 before any check, so it exists even when a later
        // check returns false. In that case the caller writes a sheet that is blank or only partly
        // filled.
        WritableSheet sheet = workbook.createSheet(
                        CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.SUMMARY_258"), //$NON-NLS-1$
                        0);

        // Autosize is applied to the only two columns this sheet uses: labels in column 0 and
        // counts in column 1.
        CellView cv = new CellView();
        cv.setAutosize(true);

        sheet.setColumnView(0, cv);
        sheet.setColumnView(1, cv);

        int size = statuses.size();

        // An empty status list returns false after the sheet was created, leaving that sheet
        // empty.
        if (size < 1)
            return false;

        List<String> statusList = new ArrayList<String>(size);

        // Get scan status format
        for (int i = 0; i < size; ++i) {
            StringBuffer sbuf = new StringBuffer();
            if (statuses.get(i).equals("active")) {
                sbuf.append("active");
                String priorityStr = "priority:"
                                + ScanFilter.getScanStatusPriorityString(priorities);
                String predictionStr = "prediction:"
                                + ScanFilter.getScanStatusPredictionString(predictions);
                if ((priorityStr != null) && (predictionStr != null)) {
                    sbuf.append(" (");
                    sbuf.append(priorityStr);
                    sbuf.append("  ");
                    sbuf.append(predictionStr);
                    sbuf.append(")");
                }
            } else {
                sbuf.append(statuses.get(i));
            }

            statusList.add(sbuf.toString());
        }

        // The last argument to WritableFont is the italic flag, so every Times font here is bold
        // italic. header14 and header12 carry no border and are used for the title block;
        // times14format adds a thin border and a lime background for the table header;
        // lingoThinBorFormat is plain Arial 10 with a thin border for the table body.
        WritableFont header14 = new WritableFont(WritableFont.TIMES, 14, WritableFont.BOLD, true);
        WritableCellFormat header14format = new WritableCellFormat(header14);

        WritableFont header12 = new WritableFont(WritableFont.TIMES, 12, WritableFont.BOLD, true);
        WritableCellFormat header12format = new WritableCellFormat(header12);

        WritableFont times12font = new WritableFont(WritableFont.TIMES, 12, WritableFont.BOLD, true);
        WritableCellFormat times12format = new WritableCellFormat(times12font);
        times12format.setBorder(Border.ALL, BorderLineStyle.THIN);

        WritableFont times14font = new WritableFont(WritableFont.TIMES, 14, WritableFont.BOLD, true);
        WritableCellFormat times14format = new WritableCellFormat(times14font);
        times14format.setBorder(Border.ALL, BorderLineStyle.THIN);
        times14format.setBackground(Colour.LIME);

        WritableFont lingoThinBorder = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false);
        WritableCellFormat lingoThinBorFormat = new WritableCellFormat(lingoThinBorder);
        lingoThinBorFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

        // A single row cursor shared by the title block and the table. Every addCell is followed
        // by a row increment, so rows are never overwritten.
        int row = 0;

        // The title block comes first: a localized title, then the project line, then a heading
        // for the statuses included.
        Label label = new Label(0, row,
                        CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.GLOBALY_536"), //$NON-NLS-1$
                        header14format);

        sheet.addCell(label);
        ++row;

        label = new Label(0, row,
                        CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.PROJECT_537")
                                        + projectName,
                        header12format); //$NON-NLS-1$

        sheet.addCell(label);
        ++row;

        label = new Label(0, row,
                        CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.PROJECT_539"), //$NON-NLS-1$
                        header12format);

        sheet.addCell(label);
        ++row;
        // Each status line is indented with five spaces so it reads as a sub-item of the heading
        // above it.
        for( int i = 0; i<size; ++i){
            label = new Label(0, row, "     " + statusList.get(i), header12format);
            sheet.addCell(label);

            ++row;
        }
        // The timestamp uses the JVM's default locale date-time format at the moment the report is
        // built, not any date stored with the scans.
        label = new Label(0, row,
                        CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.DATE_538")
                                        + SimpleDateFormat.getDateTimeInstance().format(new java.util.Date()),
                        header12format); //$NON-NLS-1$

        sheet.addCell(label);
        // Skipping two rows leaves one blank row between the title block and the count table.
        row = row + 2;

        // Table header row: result description in column 0 and count in column 1, both in the
        // bordered lime format.
        label = new Label(0, row,
                        CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.RESULTT_539"), //$NON-NLS-1$
                        times14format);

        sheet.addCell(label);
        label = new Label(1, row, CoreMessages
                        .getString("com.talmerel.scanner.inspector.Inspector.COUNT_261"), times14format); //$NON-NLS-1$
        sheet.addCell(label);
        ++row;

        Session session = null;
        // The scan names are fetched again and sorted in ascending natural order here, so the
        // table lists scans alphabetically. This is independent of the reverse order the caller
        // used to place the sheets.
        String[] scanNames = ProjectDao.getScanNames(projectName, false);

        Arrays.sort(scanNames);

        // With no scans, this returns false and the sheet keeps only the title block and the table
        // header.
        if (scanNames.length > 0) {
            try {
                // This method opens its own session, separate from the per-type sheet helpers, and
                // closes it in the finally below on every path.
                session = HibernateFactory.getSession(projectName);
                Project project = ProjectDao.getProject(session, projectName);

                int count = 0;

                if (project == null) {
                    GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                    "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") //$NON-NLS-1$
                                    + projectName);

                    // A missing project returns false after the title block is already on the
                    // sheet. The sheet stays in the workbook in that partial state.
                    return false;
                }

                for (int i = 0; i < scanNames.length; i++) {
                    Scan scan = ProjectDao.getScanByName(project, scanNames[i]);

                    if (scan == null) {
                        GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                        "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") //$NON-NLS-1$
                                        + scanNames[i]);

                        // A missing scan stops the whole table. Rows for the scans processed
                        // earlier remain, and later scans are not listed.
                        return false;
                    }

                        // Reset for each scan. The real values come from the per-type count
                        // queries below.
                        count = 0;

                        label = new Label(0, row,
                                        scanNames[i]
                                                        + CoreMessages.getString(
                                                        "com.talmerel.database.hibernate.util.ProjectIODao.LINESSC_540"), //$NON-NLS-1$
                                        lingoThinBorFormat);

                        sheet.addCell(label);

                        // Two fixed rows per scan, lines scanned and files scanned, come before
                        // the per-type rows. Their labels are the scan name followed by a
                        // localized suffix.
                        int linesScanned = ProjectDao.getLineCountForAllFiles(session, project, scan);
                        jxl.write.Number linesScannedNumber = new jxl.write.Number(1, row, linesScanned, lingoThinBorFormat);
                        sheet.addCell(linesScannedNumber);
                        ++row;

                        label = new Label(0, row, scanNames[i] + CoreMessages.getString(
                                        "com.talmerel.database.hibernate.util.ProjectIODao.FILESSC_541"), //$NON-NLS-1$
                                        lingoThinBorFormat);

                        sheet.addCell(label);

                        int filesScanned = ProjectDao.getFileCount(session, project, scan);
                        jxl.write.Number filesScannedNumber = new jxl.write.Number(1, row, filesScanned, lingoThinBorFormat);
                        sheet.addCell(filesScannedNumber);
                        ++row;

                    // For each enabled type, in the order embedded strings, unsafe methods,
                    // general patterns, image references, the count uses the same status, priority
                    // and prediction filters as the sheets. A row is written only for a count of
                    // zero or more. For example, scan s1 with 12 matching embedded strings gives
                    // the row "s1 - <type name>" with 12.
                    if (ScanResultType.isScanTypeEnabled(scan, ScanResultType.EMBEDDED_STRINGS)) {
                        count = ProjectDao.getCountForReportType(session, project, scan, ScanResultType.EMBEDDED_STRINGS, statuses, priorities, predictions);

                        if (count >= 0) {
                            label = new Label(0, row,
                                            scanNames[i]
                                                     + " - " + ScanResultType.getTypeName(ScanResultType.EMBEDDED_STRINGS), //$NON-NLS-1$
                                            lingoThinBorFormat);
                            sheet.addCell(label);
                            jxl.write.Number number = new jxl.write.Number(1, row, count, lingoThinBorFormat);
                            sheet.addCell(number);
                            ++row;
                        }
                    }

                    if (ScanResultType.isScanTypeEnabled(scan, ScanResultType.UNSAFE_METHODS)) {
                        count = ProjectDao.getCountForReportType(session, project, scan, ScanResultType.UNSAFE_METHODS, statuses, priorities, predictions);

                        if (count >= 0) {
                            label = new Label(0, row,
                                            scanNames[i] + " - " + ScanResultType.getTypeName(ScanResultType.UNSAFE_METHODS), //$NON-NLS-1$
                                            lingoThinBorFormat);
                            sheet.addCell(label);
                            jxl.write.Number number = new jxl.write.Number(1, row, count, lingoThinBorFormat);
                            sheet.addCell(number);
                            ++row;
                        }
                    }

                    if (ScanResultType.isScanTypeEnabled(scan, ScanResultType.GENERAL_PATTERNS)) {
                        count = ProjectDao.getCountForReportType(session, project, scan, ScanResultType.GENERAL_PATTERNS, statuses, priorities, predictions);

                        if (count >= 0) {
                            label = new Label(0, row,
                                            scanNames[i]
                                                            + " - " + ScanResultType.getTypeName(ScanResultType.GENERAL_PATTERNS), //$NON-NLS-1$
                                            lingoThinBorFormat);
                            sheet.addCell(label);
                            jxl.write.Number number = new jxl.write.Number(1, row, count, lingoThinBorFormat);
                            sheet.addCell(number);
                            ++row;
                        }
                    }

                    if (ScanResultType.isScanTypeEnabled(scan, ScanResultType.IMAGE_REFERENCES)) {
                        count = ProjectDao.getCountForReportType(session, project, scan, ScanResultType.IMAGE_REFERENCES, statuses, priorities, predictions);

                        if (count >= 0) {
                            label = new Label(0, row,
                                            scanNames[i]
                                                            + " - " + ScanResultType.getTypeName(ScanResultType.IMAGE_REFERENCES), //$NON-NLS-1$
                                            lingoThinBorFormat);
                            sheet.addCell(label);
                            jxl.write.Number number = new jxl.write.Number(1, row, count, lingoThinBorFormat);
                            sheet.addCell(number);
                            ++row;
                        }
                    }
                    // One empty row separates the block of each scan from the next.
                    ++row;
                }
                // true means every scan was found and every row was added; it does not say whether
                // any count was non-zero.
                return true;
            } catch (Throwable e) {
                // Any Throwable, including jxl write errors, is logged and turned into false. The
                // finally block then closes the session.
                GyzrLogger.getLogger(ProjectIODao.class).error(e.getMessage(), e);
                return false;
            } finally {
                HibernateFactory.closeSession(session);
            }
        } else {
            return false;
        }
    }

    /**
     * Generate the sheet of scan results of the given type
     *
     * @param projectName
     *            name of the project
     * @param sheetName
     *            name of the sheet
     * @param workbook
     *            workbook to put the sheet in
     *
     * @throws RowsExceededException
     *             Too many rows for the sheet
     * @throws WriteException
     *             Error writing to the XLS file
     */
    private boolean generateAggReport(String projectName, String scanName, String sheetName, ScanResultType type,
                    WritableWorkbook workbook, List<String> statuses, Boolean[] priorities, Boolean[] predictions) throws RowsExceededException, WriteException {
        Session session = null;
        Iterator<ScanResult> scanIter = null;

        try {
            // Fails before opening a session when no statuses are given, so no sheet is created
            // for this type.
            int size = statuses.size();

            if (size < 1)
                return false;

            StringBuffer sbuf = new StringBuffer();

            for (int i = 0; i < size; ++i) {
                if (i > 0) {
                    sbuf.append(" or ");
                }

                if (statuses.get(i).equals("active")) {
                    sbuf.append("(r.status = 'active'");

                    String priorityStr = ScanFilter.getScanStatusPriorityQuery(priorities);

                    if (priorityStr != null) {
                        sbuf.append(" and (");
                        sbuf.append(priorityStr);
                        sbuf.append(")");
                    }

                    String predictionStr = ScanFilter.getScanStatusPredictionQuery(predictions);

                    if (predictionStr != null) {
                        sbuf.append(predictionStr);
                    }

                    sbuf.append(")");
                } else {
                    // Single quotes are doubled by escapeQuotes, so a status o'x is written as the
                    // literal 'o''x' inside the query.
                    sbuf.append("r.status = '" + escapeQuotes(statuses.get(i)) + "'");
                }
            }

            // Each call opens its own session. For one scan the caller's four type calls therefore
            // open and close four sessions one after another.
            session = HibernateFactory.getSession(projectName);

            Project proj = ProjectDao.getProject(session, projectName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") //$NON-NLS-1$
                                + projectName);
                return false;
            }

            Scan scan = ProjectDao.getScanByName(proj, scanName);

            if (scan == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") //$NON-NLS-1$
                                + scanName);
                return false;
            }

            // A type that was not enabled for this scan returns false before any query, so it gets
            // no sheet.
            if (!ScanResultType.isScanTypeEnabled(scan, type))
                return false;

            // Filters by scan id and result type through named parameters, and by status through
            // the text built above. Rows are sorted by status, then file path, then line number,
            // so the same file's hits appear together within each status.
            String query = "from ScanResult r where r.scan.id = :scanId and r.resultType = :reportType and ("
                            + sbuf.toString()
                            + ") order by r.status asc, r.scanResultFile.path asc, r.lineNum asc";

            scanIter = (Iterator<ScanResult>) session.createQuery(query).setParameter(
                    "scanId", scan.getId()).setParameter("reportType", type.getValue()).iterate();

            // create the worksheet only if there are results

            if (scanIter.hasNext()) {
                String scanType = ScanResultType.getTypeAbbrev(type);

                // The name is the caller's per-scan sheet name, a dash and the type abbreviation.
                // Inserting at index 0 means each new sheet goes before all earlier ones.
                WritableSheet sheet = workbook.createSheet(sheetName + "-" + scanType, 0);
                SheetSettings sheets = sheet.getSettings();
                // Freezing one row keeps the header row visible while scrolling through long
                // result lists.
                sheets.setVerticalFreeze(1);

                // Set column width
                CellView autoview = new CellView();
                autoview.setAutosize(true);
                CellView fixedview = new CellView();
                fixedview.setSize(11000);
                CellView fixedview2 = new CellView();
                fixedview2.setSize(18000);
                sheet.setColumnView(0, autoview);
                sheet.setColumnView(1, autoview);
                sheet.setColumnView(2, fixedview);
                sheet.setColumnView(3, autoview);
                sheet.setColumnView(4, fixedview);
                sheet.setColumnView(5, fixedview2);
                sheet.setColumnView(6, autoview);

                // Bold italic Times 12 with a lime background and a thin border, used only for the
                // header row.
                WritableFont times12font = new WritableFont(WritableFont.TIMES, 12, WritableFont.BOLD, true);
                WritableCellFormat times12format = new WritableCellFormat(times12font);
                times12format.setBorder(Border.ALL, BorderLineStyle.THIN);
                times12format.setBackground(Colour.LIME);

                // wrapformat is used for issue, code line and reason so long text wraps inside the
                // fixed-width columns. noWrapformat is used for the numeric line cell and as the
                // initial format of the first three columns.
                WritableFont wrap = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false);
                WritableCellFormat wrapformat = new WritableCellFormat(wrap);
                wrapformat.setWrap(true);
                wrapformat.setBorder(Border.ALL, BorderLineStyle.THIN);

                WritableFont noWrap = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false);
                WritableCellFormat noWrapformat = new WritableCellFormat(noWrap);
                noWrapformat.setBorder(Border.ALL, BorderLineStyle.THIN);

                // Header row with seven columns: status, prediction, file, line, issue, code line
                // and reason. The local variable names do not match every column, so go by the
                // column index when editing.
                Label labelPriority = new Label(0, 0,
                                CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.STATUS_534"), times12format); //$NON-NLS-1$

                sheet.addCell(labelPriority);

                Label labelPrediction = new Label(1, 0,
                                CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.PREDICTION_534"), times12format); //$NON-NLS-1$

                sheet.addCell(labelPrediction);

                Label labelFile = new Label(2, 0,
                                CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.FILE_265"), times12format); //$NON-NLS-1$

                sheet.addCell(labelFile);

                Label labelLineNum = new Label(3, 0,
                                CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.LINE_531"), times12format); //$NON-NLS-1$

                sheet.addCell(labelLineNum);

                Label labelError = new Label(4, 0,
                                CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.ISSUE_532"), times12format); //$NON-NLS-1$

                sheet.addCell(labelError);

                Label labelLine = new Label(5, 0,
                                CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.CODELIN_533"), times12format); //$NON-NLS-1$

                sheet.addCell(labelLine);

                Label labelReason = new Label(6, 0,
                                CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.REASON_534"), times12format); //$NON-NLS-1$

                sheet.addCell(labelReason);

                int y = 1;

                // Right-aligned with a thin border. setCellFormat in the loop replaces the
                // noWrapformat given to the constructor, so the status, prediction and file
                // columns are right-aligned.
                WritableCellFormat fileFormat = new WritableCellFormat();
                fileFormat.setAlignment(Alignment.RIGHT);
                fileFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

                // Read once before the loop, because every row needs it both to build
                // ScanResultRow and to compute the relative file name.
                String basePath = proj.getBasePath();
                while (scanIter.hasNext()) {

                    ScanResultRow row = new ScanResultRow(scanIter.next(), basePath);

                    // Concatenating with "" turns a null status into the text "null". For "active"
                    // the cell becomes "priority N", with priority 0 shown as "priority C" and 2
                    // as "priority 2". Other statuses are written as they are.
                    String sta = "" + row.getStatus();

                    if (sta.equals("active")) {
                        String pri = "priority ";
                        String priority = "" + row.getPriority();

                        if (row.getPriority() == 0)
                            priority = "C";

                        sta = pri + priority;
                    }

                    labelFile = new Label(0, y, sta, noWrapformat);
                    labelFile.setCellFormat(fileFormat);

                    sheet.addCell(labelFile);

                    labelFile = new Label(1, y, row.getPrediction(), noWrapformat);
                    labelFile.setCellFormat(fileFormat);

                    sheet.addCell(labelFile);

                    labelFile = new Label(2, y, row.getScanResultFileRelative(basePath), noWrapformat);
                    labelFile.setCellFormat(fileFormat);

                    sheet.addCell(labelFile);

                    // The line number goes through its string form to a double so the cell is
                    // numeric. There is no local handler here: a value that does not parse reaches
                    // the outer catch, which returns false and keeps the rows written so far.
                    double dLineNumber = Double.parseDouble("" + row.getLineNum());

                    jxl.write.Number number = new jxl.write.Number(3, y, dLineNumber, noWrapformat);

                    sheet.addCell(number);

                    // Issue text is whitespace-normalized, with "..." appended when the row is
                    // flagged as truncated, and wraps in its cell.
                    labelError = new Label(4, y,
                                    row.getTruncated() ?
                                            GIUtilities.normalizeWhitespace(row.getDetail()) + "..." //$NON-NLS-1$
                                            : GIUtilities.normalizeWhitespace(row.getDetail()),
                                            wrapformat);

                    sheet.addCell(labelError);

                    labelLine = new Label(5, y, GIUtilities.normalizeWhitespace(row.getLineText()), wrapformat);

                    sheet.addCell(labelLine);

                    // The reason column holds the row's filter reason, normalized like the other
                    // text columns.
                    labelReason = new Label(6, y, GIUtilities.normalizeWhitespace(row.getFilterReason()), wrapformat);

                    sheet.addCell(labelReason);

                    ++y;
                }
            }

            // Returned both when a sheet was filled and when no result matched, so true does not
            // mean a sheet was added.
            return true;
        } catch (Throwable e) {

            // On failure the partly filled sheet stays in the workbook. OutOfMemoryError frees
            // hedge memory and is reported before logging; the finally block closes this call's
            // session.
            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); // give heap back
                reportStatus(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), null, GObservableReportStatus.OUT_OF_MEMORY, true); //$NON-NLS-1$
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                    "com.talmerel.database.hibernate.util.ProjectIODao.UNABLET_542"), e); //$NON-NLS-1$
            return false;
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * Generate the summary sheet for the given scan
     *
     * @param projectName
     *            name of the project
     * @param sheetName
     *            name of the sheet
     * @param workbook
     *            workbook to put summary in
     * @throws RowsExceededException
     *             Too many rows for the sheet
     * @throws WriteException
     *             Error writing to the XLS file
     */
    private boolean generateAggSummaryReport(ScanConfiguration scanConfig, String projectName,
                    String scanName, String sheetName, WritableWorkbook workbook)
                    throws RowsExceededException, WriteException {
        // A null or blank scan name returns false before any sheet is created.
        if ((scanName == null) || (scanName.trim().length() == 0)) {
            return false;
        }

        // Create the global summary sheet
        WritableSheet sheet = workbook.createSheet(sheetName, 0);
        boolean useMachineLearning = false;
        // Set column width
        CellView autoview = new CellView();
        autoview.setAutosize(true);
        CellView fixedview = new CellView();
        // Column 0 holds labels and pattern names at a fixed width. Column 1 holds counts and
        // sizes to its content.
        fixedview.setSize(20480);
        sheet.setColumnView(0, fixedview);
        sheet.setColumnView(1, autoview);

        // Initialize cell formats for the scan summary
        WritableFont header14 = new WritableFont(WritableFont.TIMES, 14, WritableFont.BOLD,
                        true);
        WritableCellFormat header14format = new WritableCellFormat(header14);

        WritableFont header12 = new WritableFont(WritableFont.TIMES, 12, WritableFont.BOLD,
                        true);
        WritableCellFormat header12format = new WritableCellFormat(header12);

        WritableFont times14font = new WritableFont(WritableFont.TIMES, 14, WritableFont.BOLD, true);
        WritableCellFormat times14format = new WritableCellFormat(times14font);
        times14format.setBorder(Border.ALL, BorderLineStyle.THIN);
        times14format.setBackground(Colour.LIME);

        // Used only for grouped pattern rows: the same bold italic Times 12 font, with a border
        // and a very light yellow background so groups stand out from the indented entries below
        // them.
        WritableCellFormat groupFormat = new WritableCellFormat(header12);
        groupFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        groupFormat.setBackground(Colour.VERY_LIGHT_YELLOW);

        int row = 0;
        // The rule set name fills a header line. The numeric id is used only for the help URL
        // lookups of each pattern row.
        String ruleSetName = ProjectDao.getRuleSetName(projectName, scanName);
        long rulesetId = GyzrConfig.getInstance().getRuleSetId(projectName, scanName);

        Session session = null;

        try {
            // The session and the project lookup use the configuration's project name, while the
            // header text prints the projectName argument. The caller fetches the configuration
            // for that same project name.
            session = HibernateFactory.getSession(scanConfig.getProjectName());
            Project project = ProjectDao.getProject(session, scanConfig.getProjectName());

            if (project == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.UNABLET_543") //$NON-NLS-1$
                                + scanConfig.getProjectName());
                return false;
            }

            Scan scan = ProjectDao.getScanByName(project, scanName);

            if (scan == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.UNABLET_544") //$NON-NLS-1$
                                + scanName);
                return false;
            }

            // Header block: project line, then the generation timestamp in the default locale
            // date-time format.
            Label label = new Label(0, row,
                            CoreMessages.getString(
                                            "com.talmerel.database.hibernate.util.ProjectIODao.PROJECT_537")
                                            + projectName,
                            header12format); //$NON-NLS-1$
            sheet.addCell(label);
            ++row;

            label = new Label(0, row,
                            CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.DATE_538") //$NON-NLS-1$
                                            + SimpleDateFormat.getDateTimeInstance().format(new java.util.Date()),
                            header12format);
            sheet.addCell(label);

            // Skipping two rows leaves one blank row before the scan-specific lines.
            row = row + 2;

            label = new Label(0, row,
                            CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.SCANNAM_545")
                                            + scanName,
                            header14format); //$NON-NLS-1$
            sheet.addCell(label);
            ++row;

            label = new Label(0, row,
                            CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.RULESET_546")
                                            + ruleSetName,
                            header14format); //$NON-NLS-1$
            sheet.addCell(label);
            ++row;

            // The language line is the base language with " (variant)" appended only when a
            // variant exists and is not the literal text "NULL". For example, a variant of "NULL"
            // leaves only the language name.
            StringBuilder language = new StringBuilder();
            language.append(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.LANGUAG_547"));
            language.append(scanConfig.getProjectProgrammingLanguage());

            if (scanConfig.getProjectLanguageVariant() != null
                            && !scanConfig.getProjectLanguageVariant().equals("NULL"))
                language.append(" (").append(scanConfig.getProjectLanguageVariant()).append(")");

            label = new Label(0, row, language.toString(), header14format); //$NON-NLS-1$
            sheet.addCell(label);
            ++row;

            int fileCount = ProjectDao.getFileCount(session, project, scan);

            // A scan that covered no files returns true right after the header block. No counts,
            // ML note or type tables are written for it.
            if (fileCount == 0)
                return true;

            label = new Label(0, row, CoreMessages
                            .getString("com.talmerel.database.hibernate.util.ProjectIODao.LINESSC_548") //$NON-NLS-1$
                            + ProjectDao.getLineCountForAllFiles(session, project, scan),
                            header14format);

            sheet.addCell(label);
            ++row;

            label = new Label(0, row, CoreMessages
                            .getString("com.talmerel.database.hibernate.util.ProjectIODao.FILESSC_549") //$NON-NLS-1$
                            + fileCount,
                            header14format);

            sheet.addCell(label);
            ++row;

            // The report types are derived from the value meaning all types. The enabled check in
            // each loop then narrows them to what this scan ran.
            ScanResultType[] typeArr = ScanResultType.getReportTypes(ScanResultType.ALL_RESULTS_TYPES_VALUE, project, scan);

            boolean containsMLResults = false;

            // Stops at the first enabled type with a machine-learning count above zero. The flag
            // only decides which of the two note lines is written.
            for (ScanResultType type : typeArr) {
                if (ScanResultType.isScanTypeEnabled(scan, type)) {
                    int ml = ProjectDao.getAllMLCountForReportType(session, project, scan, type);

                    if (ml > 0) {
                        containsMLResults = true;

                        break;
                    }
                }
            }

            if (containsMLResults)
                label = new Label(0, row, "Results contain machine learning predictions", header14format); //$NON-NLS-1$
            else
                label = new Label(0, row, "Results do not contain machine learning predictions", header14format); //$NON-NLS-1$

            sheet.addCell(label);
            ++row;

            // For each enabled type: a header row with the type name and its predicted count in
            // the lime format, then one row per pattern from the count map chosen below.
            for (ScanResultType type : typeArr) {
                if (ScanResultType.isScanTypeEnabled(scan, type)) {
                    String typeLabel = ScanResultType.getTypeName(type);
                    label = new Label(0, row, typeLabel, times14format);

                    sheet.addCell(label);

                    double dTotal = ProjectDao.getPredictedCountForReportType(session, project, scan, type);

                    jxl.write.Number number = new jxl.write.Number(1, row, dTotal, times14format);
                    sheet.addCell(number);
                    ++row;

                    Map<String, Integer> typeCounts;

                    // All three count sources are limited to results whose status is active.
                    // Unsafe methods and general counts pass -1 as the last argument. Embedded
                    // strings use their own query, whose keys are priorities.
                    if (type.isSet(ScanResultType.UNSAFE_METHODS)) {
                        typeCounts = ProjectDao.getUnsafeMethodCounts(session, project, scan,
                                        ScanStatusType.ACTIVE.toLowerCase(), -1);
                    } else if (type.isSet(ScanResultType.EMBEDDED_STRINGS)) {
                        typeCounts = ProjectDao.getEmbeddedStringCounts(session, project, scan, ScanStatusType.ACTIVE.toLowerCase());
                    } else {
                        typeCounts = ProjectDao.getReportTypeCounts(session, project, scan, type,
                                        ScanStatusType.ACTIVE.toLowerCase(), -1);
                    }

                    // Rows follow the map's key order, so the position of group entries relative
                    // to their members depends on how ProjectDao builds the map.
                    for (String typeName : typeCounts.keySet()) {
                        Integer howMany = typeCounts.get(typeName);
                        String numberFound;
                        String offset;
                        WritableCellFormat fmt;

                        // A negative count marks a group entry. The key starts with "GRP ", which
                        // is stripped, and the count is negated: "GRP Foo" with -7 becomes a row
                        // "Foo" with 7 in groupFormat and no indent.
                        if (howMany < 0) {
                            // It's a grouped pattern type
                            numberFound = new Integer(-howMany).toString();
                            offset = "";
                            fmt = groupFormat;
                            typeName = typeName.substring("GRP ".length());
                        } else if (type.isSet(ScanResultType.EMBEDDED_STRINGS)) {
                            numberFound = howMany.toString();
                            offset = "    ";
                            fmt = header12format;
                            if (typeName.equals("0"))
                            	typeName = "C";
                            typeName = CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.PRIORIT_550") + typeName;
                        } else {
                            numberFound = howMany.toString();
                            offset = "    ";
                            fmt = header12format;
                        }

                        // The help URL is looked up with the name after the rewrites above: the
                        // group name without "GRP ", or the prefixed priority label for embedded
                        // strings.
                        String helpUrl = GIUtilities.getPatternHelpUrl(rulesetId, type, typeName);
                        if (helpUrl != null) {
                            if (helpUrl.length() <= MAX_URL_LEN) {
                                // A HYPERLINK formula whose displayed text is the indent plus the
                                // name. It is used only when the URL fits within MAX_URL_LEN;
                                // otherwise, or when there is no URL, a plain label with the same
                                // text is written.
                                Formula f = new Formula(0, row, "HYPERLINK(\"" + helpUrl
                                                + "\", \"" + offset + typeName + "\")", fmt);
                                sheet.addCell(f);
                            } else {
                                label = new Label(0, row, offset + typeName, fmt);
                                sheet.addCell(label);
                            }
                        } else {
                            label = new Label(0, row, offset + typeName, fmt);
                            sheet.addCell(label);
                        }

                        // The count text is parsed back to a double so column 1 holds a numeric
                        // cell in the same format as its label.
                        dTotal = Double.parseDouble(numberFound);
                        number = new jxl.write.Number(1, row, dTotal, fmt);
                        sheet.addCell(number);

                        ++row;
                    }
                }
            }
        } catch (Throwable e) {
            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); // give heap back
                reportStatus(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), null, GObservableReportStatus.OUT_OF_MEMORY, true); //$NON-NLS-1$
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(e.getMessage(), e);
            return false;
        } finally {
            HibernateFactory.closeSession(session);
        }

        // Reached after every enabled type was written, or after nothing was found to write.
        return true;
    }

    /**
     * Generate model based selection report (CSV file) for the given scan.
     *
     * @param projectName
     *            name of the project
     * @param scanName
     *            name of the scan
     * @param file
     *            the output CSV file
     * @param encoding
     *            the encoding to use
     * @param types
     *            the type of documented issues
     * @param statuses
     *            the status (todo, active, etc.)
     *
     * @return true if the detailed CSV report was successfully generated; false
     *         if not
     */

    public boolean generateModelCSVReport(String projectName, String scanName, File file, String encoding, int types,
                    List<String> statuses) {
        // A null or blank project name returns false before any file or session work.
        if ((projectName == null) || (projectName.trim().length() == 0))
            return false;

        if (!canWrite(file))
            return false;

        Session session = null;
        CsvWriter csvWriter = null;
        boolean status = true;

        // When statuses is null, every status value listed here is exported. An empty non-null
        // list makes get(0) below throw before the try, so that exception reaches the caller.
        if (statuses == null) {
            // default status types
            List<String> de_status = new ArrayList<String>();
            de_status.add("active");
            de_status.add("todo");
            de_status.add("dfp");
            de_status.add("filtered");
            de_status.add("invalid");
            de_status.add("ignore");
            de_status.add("resolved");
            statuses = de_status;
        }

        int size = statuses.size();
        // Builds a plain OR of quoted status equalities with quotes doubled. Unlike the detailed
        // reports, it adds no priority or prediction filter.
        String s = "r.status = \'" + escapeQuotes(statuses.get(0)) + "\'";

        for (int i = 1; i < size; i++) {
            s = s + "or r.status = \'" + escapeQuotes(statuses.get(i)) + "\'";
        }

        try {
            session = HibernateFactory.getSession(projectName);

            Project proj = ProjectDao.getProject(session, projectName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") //$NON-NLS-1$
                                + projectName);
                return false;
            }

            Scan scan = ProjectDao.getScanByName(proj, scanName);

            if (scan == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") //$NON-NLS-1$
                                + scanName);
            }

            // If none of the requested types is enabled for the scan, the method returns false
            // before the CSV writer is created.
            if (!ScanResultType.isScanTypeEnabled(scan, types))
                return false;

            String basePath = proj.getBasePath();

            // "systemDefault" selects the JVM's default charset. Any other name goes through
            // EncodingUtilities and then Charset.forName, which throws for unknown names; that
            // lands in the outer catch and returns false.
            if (encoding.equals("systemDefault")) {
                csvWriter = new CsvWriter(file.getAbsolutePath(), ',', Charset.defaultCharset());
            } else {
                csvWriter = new CsvWriter(file.getAbsolutePath(), ',',
                                Charset.forName(EncodingUtilities.getEncoding(encoding)));
            }

            // An eight-column header: ML status, status, file, line, issue type, issue, code line
            // and reason. Each record below writes the same eight fields in the same order.
            csvWriter.write("ML status");
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.STATUS_534")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.FILE_265")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.LINE_531")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.ISSUETY_551")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.ISSUE_532")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.CODELIN_533")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.REASON_534")); //$NON-NLS-1$

            csvWriter.endRecord();

            // Expands the requested type bits into the individual result types. Each one is
            // queried separately below.
            ScanResultType[] typeArr = ScanResultType.getReportTypes(types, proj, scan);

            for (ScanResultType type : typeArr) {
                if (ScanResultType.isScanTypeEnabled(scan, type)) {
                    Iterator<ScanResult> scanIter = null;

                    // Errors are handled per type. A failing query or row logs, sets status to
                    // false and moves on to the next type, keeping the records already written.
                    try {
                        String query = "from ScanResult r where r.scan.id = :scanId and r.resultType = :reportType and ("
                                        + s
                                        + ") order by r.status asc, r.scanResultFile.path asc, r.lineNum asc";

                        scanIter = (Iterator<ScanResult>) session.createQuery(query).setParameter(
                                "scanId", scan.getId()).setParameter("reportType", type.getValue()).iterate();

                        while (scanIter.hasNext()) {

                            ScanResultRow row = new ScanResultRow(scanIter.next(), basePath);

                            // Globalizer file and line
                            String sFile = row.getScanResultFileRelative(basePath);

                            // Globalizer status
                            String sta = "" + row.getStatus();
                            // sta is always rebuilt as "priority " plus the priority, whatever the
                            // row's status, so the status column reads, for example, "priority 4",
                            // or "priority C" for priority 0.
                            String pri = "priority ";
                            String priority = "" + row.getPriority();

                            if (row.getPriority() == 0)
                                priority = "C";

                            sta = pri + priority;

                            String sLine = "" + row.getLineNum();
                            String sError = row.getTruncated() ? GIUtilities.normalizeWhitespace(row.getDetail())
                                    + "..." //$NON-NLS-1$
                                    : GIUtilities.normalizeWhitespace(row.getDetail());
                            String sErrorLine = GIUtilities.normalizeWhitespace(row.getLineText());
                            String sReason = GIUtilities.normalizeWhitespace(row.getFilterReason());

                            String prediction = "ML False";

                            if (row.getPrediction().equals("T") || row.getStatus().equals("todo")) {
                                prediction = "ML True";
                            }
                            if (row.getPrediction().equals("F")) {
                                prediction = "ML False";
                            }

                            if (row.getStatus().equals("ignore") || row.getStatus().equals("dfp")
                                            || row.getStatus().equals("invalid") || row.getStatus().equals("filtered")) {
                                prediction = "ML False";
                            }

                            // Active results are exported only when they carry a T or F
                            // prediction. Any other active row is skipped entirely and does not
                            // appear in the file.
                            if (row.getStatus().equals("active")) {
                                if (!row.getPrediction().equals("T") && !row.getPrediction().equals("F")) {
                                    continue;
                                }
                            }

                            csvWriter.write(prediction);
                            csvWriter.write(sta);
                            csvWriter.write(sFile);
                            csvWriter.write(sLine);
                            csvWriter.write(ScanResultType.getTypeName(type));
                            csvWriter.write(sError);
                            csvWriter.write(sErrorLine);
                            csvWriter.write(sReason);
                            csvWriter.endRecord();
                        }
                    } catch (Exception e) {
                        GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                        "com.talmerel.database.hibernate.util.ProjectIODao.UNABLET_552"), e); //$NON-NLS-1$

                        status = false;
                    }
                }
            }
        } catch (Throwable e) {

            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); // give heap back
                reportStatus(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), null, GObservableReportStatus.OUT_OF_MEMORY, true); //$NON-NLS-1$
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(e.getMessage(), e);

            return false;
        } finally {
            // Closing the CSV writer in finally pushes out its buffered records whether the method
            // succeeds or fails. The session is closed after it.
            if (csvWriter != null) {
                csvWriter.close();
            }

            HibernateFactory.closeSession(session);
        }
        // false if any type's loop failed, even though the file holds the other types' records.
        return status;
    }

    public boolean generateModelCSVReportl(String projectName, String scanName, File file, String encoding, int types,
                    List<String> statuses) {
        // Same checks and defaults as the labelled variant above. The only change is in the first
        // column of each record, further down.
        if ((projectName == null) || (projectName.trim().length() == 0))
            return false;

        if (!canWrite(file))
            return false;

        Session session = null;
        CsvWriter csvWriter = null;
        boolean status = true;

        if (statuses == null) {
            // default status types
            List<String> de_status = new ArrayList<String>();
            de_status.add("active");
            de_status.add("todo");
            de_status.add("dfp");
            de_status.add("filtered");
            de_status.add("invalid");
            de_status.add("ignore");
            de_status.add("resolved");
            statuses = de_status;
        }

        int size = statuses.size();
        // The same plain OR of quoted statuses, without priority or prediction filters. An empty
        // list throws at get(0) before the try.
        String s = "r.status = \'" + escapeQuotes(statuses.get(0)) + "\'";

        for (int i = 1; i < size; i++) {
            s = s + "or r.status = \'" + escapeQuotes(statuses.get(i)) + "\'";
        }

        try {
            session = HibernateFactory.getSession(projectName);

            Project proj = ProjectDao.getProject(session, projectName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") //$NON-NLS-1$
                                + projectName);
                return false;
            }

            Scan scan = ProjectDao.getScanByName(proj, scanName);

            if (scan == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") //$NON-NLS-1$
                                + scanName);
            }

            if (!ScanResultType.isScanTypeEnabled(scan, types))
                return false;

            String basePath = proj.getBasePath();

            // Encoding selection works as in the other CSV exports: "systemDefault" or a name
            // mapped through EncodingUtilities.
            if (encoding.equals("systemDefault")) {
                csvWriter = new CsvWriter(file.getAbsolutePath(), ',', Charset.defaultCharset());
            } else {
                csvWriter = new CsvWriter(file.getAbsolutePath(), ',',
                                Charset.forName(EncodingUtilities.getEncoding(encoding)));
            }

            // Same eight-column header as the labelled variant, although the first column here
            // holds 1 or 0 instead of a label.
            csvWriter.write("ML status");
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.STATUS_534")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.FILE_265")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.LINE_531")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.ISSUETY_551")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.ISSUE_532")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.CODELIN_533")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.REASON_534")); //$NON-NLS-1$

            csvWriter.endRecord();

            ScanResultType[] typeArr = ScanResultType.getReportTypes(types, proj, scan);

            for (ScanResultType type : typeArr) {
                if (ScanResultType.isScanTypeEnabled(scan, type)) {
                    Iterator<ScanResult> scanIter = null;

                    try {
                        String query = "from ScanResult r where r.scan.id = :scanId and r.resultType = :reportType and ("
                                        + s
                                        + ") order by r.status asc, r.scanResultFile.path asc, r.lineNum asc";

                        scanIter = (Iterator<ScanResult>) session.createQuery(query).setParameter(
                                "scanId", scan.getId()).setParameter("reportType", type.getValue()).iterate();

                        while (scanIter.hasNext()) {

                            ScanResultRow row = new ScanResultRow(scanIter.next(), basePath);

                            // Globalizer file and line
                            String sFile = row.getScanResultFileRelative(basePath);

                            // Globalizer status
                            String sta = "" + row.getStatus();
                            // As in the labelled variant, the status column always carries
                            // "priority N", with 0 shown as C.
                            String pri = "priority ";
                            String priority = "" + row.getPriority();

                            if (row.getPriority() == 0)
                                priority = "C";

                            sta = pri + priority;

                            String sLine = "" + row.getLineNum();
                            String sError = row.getTruncated() ? GIUtilities.normalizeWhitespace(row.getDetail())
                                    + "..." //$NON-NLS-1$
                                    : GIUtilities.normalizeWhitespace(row.getDetail());
                            String sErrorLine = GIUtilities.normalizeWhitespace(row.getLineText());
                            String sReason = GIUtilities.normalizeWhitespace(row.getFilterReason());

                            String prediction = "0";

                            if (row.getPrediction().equals("T") || row.getStatus().equals("todo")) {
                                prediction = "1";
                            }
                            if (row.getPrediction().equals("F")) {
                                prediction = "0";
                            }

                            if (row.getStatus().equals("ignore") || row.getStatus().equals("dfp")
                                            || row.getStatus().equals("invalid") || row.getStatus().equals("filtered")) {
                                prediction = "0";
                            }

                            // Active rows without a T or F prediction are left out of the file.
                            if (row.getStatus().equals("active")) {
                                if (!row.getPrediction().equals("T") && !row.getPrediction().equals("F")) {
                                    continue;
                                }
                            }

                            csvWriter.write(prediction);
                            csvWriter.write(sta);
                            csvWriter.write(sFile);
                            csvWriter.write(sLine);
                            csvWriter.write(ScanResultType.getTypeName(type));
                            csvWriter.write(sError);
                            csvWriter.write(sErrorLine);
                            csvWriter.write(sReason);
                            csvWriter.endRecord();
                        }
                    } catch (Exception e) {
                        GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                        "com.talmerel.database.hibernate.util.ProjectIODao.UNABLET_552"), e); //$NON-NLS-1$

                        // Records written for earlier types remain in the file when a later type
                        // fails.
                        status = false;
                    }
                }
            }
        } catch (Throwable e) {

            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); // give heap back
                reportStatus(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), null, GObservableReportStatus.OUT_OF_MEMORY, true); //$NON-NLS-1$
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(e.getMessage(), e);

            return false;
        } finally {
            if (csvWriter != null) {
                csvWriter.close();
            }

            HibernateFactory.closeSession(session);
        }

        return status;
    }

    public boolean generatePredictionReport(String projectName, String scanName, File file,
                    String encoding, int types, List<String> statuses) {


        // A null or blank project name returns false before any other work.
        if ((projectName == null) || (projectName.trim().length() == 0)) {
            return false;
        }
        if (!canWrite(file)) {
            // Unlike the other exports, this one logs the path it could not write, which helps
            // when a report silently fails to appear.
            GyzrLogger.getLogger(ProjectIODao.class).error("Cannot write to file: " + file.getAbsolutePath());
            return false;
        }

        Session session = null;
        CsvWriter csvWriter = null;
        boolean status = true;

        // set to true once at least one row has been written to the report
        boolean report_actually_generated = false;

        // The default is every status value listed, as in the model exports. An empty list throws
        // at get(0) before the try.
        if (statuses == null) {
            // default status types
            List<String> de_status = new ArrayList<String>();
            de_status.add("active");
            de_status.add("todo");
            de_status.add("dfp");
            de_status.add("filtered");
            de_status.add("invalid");
            de_status.add("ignore");
            de_status.add("resolved");
            statuses = de_status;
        }

        int size = statuses.size();
        String s = "r.status = \'" + escapeQuotes(statuses.get(0)) + "\'"; //$NON-NLS-1$

        for (int i = 1; i < size; ++i) {
            s = s + "or r.status = \'" + escapeQuotes(statuses.get(i)) + "\'"; //$NON-NLS-1$
        }

        try {
            session = HibernateFactory.getSession(projectName);

            Project proj = ProjectDao.getProject(session, projectName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") //$NON-NLS-1$
                                + projectName);
                return false;
            }

            Scan scan = ProjectDao.getScanByName(proj, scanName);

            if (scan == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") //$NON-NLS-1$
                                + scanName);
            }

            // Returns false when none of the requested types is enabled for the scan; no writer is
            // created.
            if (!ScanResultType.isScanTypeEnabled(scan, types))
                return false;

            String basePath = proj.getBasePath();

            if (encoding.equals("systemDefault")) {
                csvWriter = new CsvWriter(file.getAbsolutePath(), ',', Charset.defaultCharset());
            } else {
                csvWriter = new CsvWriter(file.getAbsolutePath(), ',',
                                Charset.forName(EncodingUtilities.getEncoding(encoding)));
            }

            // This export writes no header row. Each record has ten columns, described below.
            ScanResultType[] typeArr = ScanResultType.getReportTypes(types, proj, scan);

            for (ScanResultType type : typeArr) {
                if (ScanResultType.isScanTypeEnabled(scan, type)) {
                    Iterator<ScanResult> scanIter = null;

                    try {
                        String query = "from ScanResult r where r.scan.id = :scanId and r.resultType = :reportType and ("
                                        + s
                                        + ") order by r.status asc, r.scanResultFile.path asc, r.lineNum asc";

                        scanIter = (Iterator<ScanResult>) session.createQuery(query).setParameter(
                                "scanId", scan.getId()).setParameter("reportType", type.getValue()).iterate();

                        while (scanIter.hasNext()) {

                            ScanResultRow row = new ScanResultRow(scanIter.next(), basePath);

                            // Globalizer file and line
                            String sFile = row.getScanResultFileRelative(basePath);

                            // Globalizer status
                            String sta = "" + row.getStatus();
                            String pri = "priority ";
                            String priority = "" + row.getPriority();

                            if (row.getPriority() == 0)
                                priority = "C";

                            sta = pri + priority;

                            String sLine = "" + row.getLineNum();
                            String sError = row.getTruncated() ? GIUtilities.normalizeWhitespace(row.getDetail())
                                            + "..."
                                            : GIUtilities.normalizeWhitespace(row.getDetail());
                            String sErrorLine = GIUtilities.normalizeWhitespace(row.getLineText());
                            String sReason = GIUtilities.normalizeWhitespace(row.getFilterReason());

                            String prediction = row.getPrediction();
                            // fall back to the status when the row has no known prediction

                            if (!prediction.equals("F") && !prediction.equals("T") && !prediction.equals("P")
                                            && !prediction.equals("DFP")) {
                                csvWriter.write(row.getStatus());
                            } else {
                                csvWriter.write(prediction);
                            }

                            // The second column joins file, line, type name, issue, code line and
                            // reason with single spaces into one text field per result.
                            csvWriter.write(sFile + " " + sLine + " " + ScanResultType.getTypeName(type) + " "
                                    +sError + " " + sErrorLine + " " + sReason);

                            // Structured columns follow: relative file, raw line number, offset,
                            // numeric result type, issue, code line, raw priority and reason.
                            // Priority 0 stays "0" here, not "C".
                            csvWriter.write(sFile);
                            csvWriter.write(""+row.getLineNum());
                            csvWriter.write(""+row.getOffset());
                            csvWriter.write(""+row.getResultType()); 
                            csvWriter.write(sError);
                            csvWriter.write(sErrorLine);
                            csvWriter.write(""+row.getPriority());
                            csvWriter.write(sReason);

                            csvWriter.endRecord();
                            // Set after each completed record, so any one written row is enough to
                            // flip it.
                            report_actually_generated = true;
                        }
                    } catch (Exception e) {
                        GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                        "com.talmerel.database.hibernate.util.ProjectIODao.UNABLET_552"), e); //$NON-NLS-1$

                        status = false;
                    }
                }
            }
        } catch (Throwable e) {

            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); // give heap back
                reportStatus(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), null, GObservableReportStatus.OUT_OF_MEMORY, true); //$NON-NLS-1$
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(e.getMessage(), e);

            return false;
        } finally {
            if (csvWriter != null) {
                csvWriter.close();
            }

            HibernateFactory.closeSession(session);
        }
        // When no record was written, the method warns and returns false even if nothing failed.
        if (report_actually_generated == false) {
            GyzrLogger.getLogger(ProjectIODao.class).warn(
                            "No information to write to Prediction Report. Are there current Scan Results?");
        }
        // true only if no exceptions AND something written to the file
        return (status && report_actually_generated);
    }

    public boolean generateWordModelReportW(String projectName, String scanName, File file, String encoding, int types,
                    List<String> statuses) {
        // A null or blank project name returns false before any other work.
        if ((projectName == null) || (projectName.trim().length() == 0)) {
            return false;
        }

        if (!canWrite(file)) {
            return false;
        }

        Session session = null;
        CsvWriter csvWriter = null;
        boolean status = true;

        // The same defaults as the other model exports except "filtered". An empty list throws at
        // get(0) before the try.
        if (statuses == null) {
            // use subset of status types
            List<String> de_status = new ArrayList<String>();
            de_status.add("active");
            de_status.add("todo");
            de_status.add("dfp");
            de_status.add("invalid");
            de_status.add("ignore");
            de_status.add("resolved");
            statuses = de_status;
        }

        int size = statuses.size();
        String s = "r.status = \'" + escapeQuotes(statuses.get(0)) + "\'";

        for (int i = 1; i < size; i++) {
            s = s + "or r.status = \'" + escapeQuotes(statuses.get(i)) + "\'";
        }

        try {
            session = HibernateFactory.getSession(projectName);

            Project proj = ProjectDao.getProject(session, projectName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") //$NON-NLS-1$
                                + projectName);
                return false;
            }

            Scan scan = ProjectDao.getScanByName(proj, scanName);

            if (scan == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") //$NON-NLS-1$
                                + scanName);
            }

            // Returns false before the writer exists when none of the requested types is enabled.
            if (!ScanResultType.isScanTypeEnabled(scan, types))
                return false;

            String basePath = proj.getBasePath();

            if (encoding.equals("systemDefault")) {
                csvWriter = new CsvWriter(file.getAbsolutePath(), ',', Charset.defaultCharset());
            } else {
                csvWriter = new CsvWriter(file.getAbsolutePath(), ',',
                                Charset.forName(EncodingUtilities.getEncoding(encoding)));
            }

            // Like the prediction report, this export has no header row. Every record has exactly
            // two columns.
            ScanResultType[] typeArr = ScanResultType.getReportTypes(types, proj, scan);

            for (ScanResultType type : typeArr) {
                if (ScanResultType.isScanTypeEnabled(scan, type)) {
                    Iterator<ScanResult> scanIter = null;

                    try {
                        String query = "from ScanResult r where r.scan.id = :scanId and r.resultType = :reportType and ("
                                        + s
                                        + ") order by r.status asc, r.scanResultFile.path asc, r.lineNum asc";

                        scanIter = (Iterator<ScanResult>) session.createQuery(query).setParameter(
                                "scanId", scan.getId()).setParameter("reportType", type.getValue()).iterate();

                        while (scanIter.hasNext()) {

                            ScanResultRow row = new ScanResultRow(scanIter.next(), basePath);

                            // Globalizer file and line
                            String sFile = row.getScanResultFileRelative(basePath);

                            // Globalizer status
                            String sta = "" + row.getStatus();
                            String pri = "priority ";
                            String priority = "" + row.getPriority();

                            if (row.getPriority() == 0)
                                priority = "C";

                            sta = pri + priority;

                            String sLine = "" + row.getLineNum();
                            String sError = row.getTruncated() ? GIUtilities.normalizeWhitespace(row.getDetail())
                                            + "..."
                                            : GIUtilities.normalizeWhitespace(row.getDetail());
                            String sErrorLine = GIUtilities.normalizeWhitespace(row.getLineText());
                            String sReason = GIUtilities.normalizeWhitespace(row.getFilterReason());

                            // The first column holds the prediction when it is F or T, and the
                            // status in every other case. Unlike the prediction report, P and DFP
                            // fall back to the status. The second column joins file, line, type,
                            // issue, code line and reason with spaces.
                            String prediction = row.getPrediction();

                            if (row.getPrediction().equals("F")) {
                                csvWriter.write(prediction);
                                csvWriter.write(sFile + " " + sLine + " " + ScanResultType.getTypeName(type) + " "
                                                + sError + " " + sErrorLine + " " + sReason);

                                csvWriter.endRecord();
                            } else if (row.getPrediction().equals("T")) {
                                csvWriter.write(prediction);
                                csvWriter.write(sFile + " " + sLine + " " + ScanResultType.getTypeName(type) + " "
                                                + sError + " " + sErrorLine + " " + sReason);

                                csvWriter.endRecord();
                            } else {

                                csvWriter.write(row.getStatus());
                                csvWriter.write(sFile + " " + sLine + " " + ScanResultType.getTypeName(type) + " "
                                                + sError + " " + sErrorLine + " " + sReason);

                                csvWriter.endRecord();
                            }
                        }
                    } catch (Exception e) {
                        GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                        "com.talmerel.database.hibernate.util.ProjectIODao.UNABLET_552"), e); //$NON-NLS-1$

                        // A failure marks the result false but keeps the earlier types' records
                        // and continues with the next type.
                        status = false;
                    }
                }
            }
        } catch (Throwable e) {

            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); // give heap back
                reportStatus(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), null, GObservableReportStatus.OUT_OF_MEMORY, true); //$NON-NLS-1$
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(e.getMessage(), e);

            return false;
        } finally {
            if (csvWriter != null) {
                csvWriter.close();
            }

            HibernateFactory.closeSession(session);
        }

        return status;
    }

    /**
     * Generate detailed report (CSV file) for the given scan.
     *
     * @param projectName
     *            name of the project
     * @param scanName
     *            name of the scan
     * @param file
     *            the output CSV file
     * @param encoding
     *            the encoding to use
     * @param types
     *            the type of documented issues
     * @param statuses
     *            the status (todo, active, etc.)
     * @param priorities
     *            the priorities (1-5, C) (if status is "active")
     * @param predictions
     *            the ML predictions (if status is "active")
     *
     * @return true if the detailed CSV report was successfully generated; false
     *         if not
     */

    public boolean generateDetailedCSVReport(String projectName, String scanName, File file,
                    String encoding, int types, List<String> statuses, Boolean[] priorities,
                    Boolean[] predictions) {
        // A null or blank project name returns false before any other work.
        if ((projectName == null) || (projectName.trim().length() == 0))
            return false;

        if (!canWrite(file))
            return false;

        Session session = null;
        CsvWriter csvWriter = null;
        boolean status = true;

        // Sets default statuses to active and todo.
        if (statuses == null) {
            List<String> de_status = new ArrayList<String>();
            de_status.add("active");
            de_status.add("todo");
            statuses = de_status;
        }

        int size = statuses.size();
        StringBuffer sbuf = new StringBuffer();

        // The same clause shape as the spreadsheet export: active gets its priority fragment and
        // its prediction fragment appended inside one parenthesis, and other statuses become
        // quoted equalities joined with " or ".
        for (int i = 0; i < size; ++i) {
            if (i > 0) {
                sbuf.append(" or ");
            }

            if (statuses.get(i).equals("active")) {
                sbuf.append("(r.status = 'active'");

                String priorityStr = ScanFilter.getScanStatusPriorityQuery(priorities);

                if (priorityStr != null) {
                    sbuf.append(" and (");
                    sbuf.append(priorityStr);
                    sbuf.append(")");
                }

                String predictionStr = ScanFilter.getScanStatusPredictionQuery(predictions);

                if (predictionStr != null) {
                    sbuf.append(predictionStr);
                }

                sbuf.append(")");
            } else {
                sbuf.append("r.status = '" + escapeQuotes(statuses.get(i)) + "'");
            }
        }

        try {
            session = HibernateFactory.getSession(projectName);

            Project proj = ProjectDao.getProject(session, projectName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") //$NON-NLS-1$
                                + projectName);
                return false;
            }

            Scan scan = ProjectDao.getScanByName(proj, scanName);

            if (scan == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") //$NON-NLS-1$
                                + scanName);
            }

            if (!ScanResultType.isScanTypeEnabled(scan, types))
                return false;

            String basePath = proj.getBasePath();

            if (encoding.equals("systemDefault")) {
                csvWriter = new CsvWriter(file.getAbsolutePath(), ',', Charset.defaultCharset());
            } else {
                csvWriter = new CsvWriter(file.getAbsolutePath(), ',',
                                Charset.forName(EncodingUtilities.getEncoding(encoding)));
            }

            // Eight header columns in this order: status, prediction, file, line, issue type,
            // issue, code line and reason.
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.STATUS_534")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.PREDICTION_534")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.FILE_265")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.LINE_531")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.ISSUETY_551")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.ISSUE_532")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.CODELIN_533")); //$NON-NLS-1$
            csvWriter.write(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.REASON_534")); //$NON-NLS-1$

            csvWriter.endRecord();

            ScanResultType[] typeArr = ScanResultType.getReportTypes(types, proj, scan);

            for (ScanResultType type : typeArr) {
                if (ScanResultType.isScanTypeEnabled(scan, type)) {
                    Iterator<ScanResult> scanIter = null;

                    try {
                        String query = "from ScanResult r where r.scan.id = :scanId and r.resultType = :reportType and ("
                                        + sbuf.toString()
                                        + ") order by r.status asc, r.scanResultFile.path asc, r.lineNum asc";

                        scanIter = (Iterator<ScanResult>) session.createQuery(query).setParameter(
                                "scanId", scan.getId()).setParameter("reportType", type.getValue()).iterate();

                        while (scanIter.hasNext()) {
                            ScanResultRow row = new ScanResultRow(scanIter.next(), basePath);

                            // Globalizer file and line
                            String sFile = row.getScanResultFileRelative(basePath);

                            // Globalizer status
                            String sta = "" + row.getStatus();

                            if (sta.equals("active")) {
                                String pri = "priority ";
                                String priority = "" + row.getPriority();

                                if (row.getPriority() == 0)
                                    priority = "C";

                                sta = pri + priority;
                            }

                            String sLine = "" + row.getLineNum();
                            String sError = row.getTruncated() ? GIUtilities.normalizeWhitespace(row.getDetail())
                                            + "..." //$NON-NLS-1$
                                            : GIUtilities.normalizeWhitespace(row.getDetail());
                            String sErrorLine = GIUtilities.normalizeWhitespace(row.getLineText());
                            String sReason = GIUtilities.normalizeWhitespace(row.getFilterReason());

                            /* Globalizer items */
                            csvWriter.write(sta);
                            // The prediction is written exactly as the row returns it, with no
                            // mapping to labels or digits.
                            csvWriter.write(row.getPrediction());
                            csvWriter.write(sFile);
                            csvWriter.write(sLine);
                            csvWriter.write(ScanResultType.getTypeName(type));
                            csvWriter.write(sError);
                            csvWriter.write(sErrorLine);
                            csvWriter.write(sReason);

                            csvWriter.endRecord();
                        }
                    } catch (Exception e) {
                        GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                        "com.talmerel.database.hibernate.util.ProjectIODao.UNABLET_552"), e); //$NON-NLS-1$

                        // A failed type marks the result false. Records for other types are still
                        // written.
                        status = false;
                    }
                }
            }
        } catch (Throwable e) {

            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); // give heap back
                reportStatus(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), null, GObservableReportStatus.OUT_OF_MEMORY, true); //$NON-NLS-1$
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(e.getMessage(), e);

            return false;
        } finally {
            if (csvWriter != null) {
                csvWriter.close();
            }

            HibernateFactory.closeSession(session);
        }

        return status;
    }

    /**
     * Generate detailed report (XML file) for the given user.
     *
     * @param user
     *            the logged in user
     * @param projectName
     *            name of the project
     * @param scanName
     *            name of the scan (can be null to fetch all scans)
     * @param file
     *            the output XML file
     * @param encoding
     *            the encoding to use
     * @param types
     *            the type of documented issues
     * @param statusArr
     *            the status (todo, active, etc.)
     * @param priorities
     *            the priorities (1-5, C)
     * @param predictions the ml predictions
     *
     * @return true if the detailed XML report was successfully generated; false
     *         if not
     */
    public boolean generateDetailedXMLReport(LoginUser user, String projectName, String scanName,
                    File file, String encoding, int types, List<String> statusArr,
                    Boolean[] priorities, Boolean[] predictions) {
        // A null or blank project name returns false before any other work.
        if ((projectName == null) || (projectName.trim().length() == 0))
            return false;

        if (!canWrite(file))
            return false;

        Session session = null;
        boolean status = true;
        // A null status list becomes a fixed-size list view of every status label. An empty list
        // is passed on unchanged and replaced by all labels inside the per-scan method.
        String[] statusTypeArr = ScanStatusType.labels();

        if (statusArr == null) {
            List<String> de_status = Arrays.asList(statusTypeArr);

            statusArr = de_status;
        }

        try {
            String[] scanNames = null;

            // Scan names are read only when no scan was named. In that case every scan of the
            // project goes into the same document.
            if (scanName == null)
                scanNames = ProjectDao.getScanNames(projectName, false);

            session = HibernateFactory.getSession(projectName);
            Project proj = ProjectDao.getProject(session, projectName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") //$NON-NLS-1$
                                + projectName);
                return false;
            }

            // The root element records the client version, the project and its base path, then
            // several values read from the user. The user must not be null; a null user throws
            // into the catch and no file is written.
            Element rootElement = new Element("GlobalyzerResults");
            rootElement.setAttribute("clientVersion", GIUtilities.getCoreVersionWithBuildNumber());
            rootElement.setAttribute("projectName", projectName);
            rootElement.setAttribute("basepath", proj.getBasePath());

            rootElement.setAttribute("companyName", user.getCompanyName());
            rootElement.setAttribute("endDate", GIUtilities.YYYYMMDD.format(user.getEndDate()));
            rootElement.setAttribute("numLines", "" + user.getNumLines());
            rootElement.setAttribute("numProjects", "" + user.getNumProjects());
            rootElement.setAttribute("numProducts", "" + user.getNumProducts());
            rootElement.setAttribute("numRepositories", "" + user.getNumRepositories());

            Document doc = new Document(rootElement);

            // Results are AND-ed across scans, so one failing scan makes the whole result false.
            if (scanName == null) {
                for (String sname : scanNames) {
                    status &= generateDetailedScanXMLReport(rootElement, session, proj,
                                    sname, types, statusArr, priorities, predictions);
                }
            } else {
                status &= generateDetailedScanXMLReport(rootElement, session, proj,
                                scanName, types, statusArr, priorities, predictions);
            }

            // The whole document is kept in memory and written only when every scan succeeded. Any
            // failure means no file at all is written.
            if (status == true) {
                // A ".csv" in the path is replaced and everything after it dropped:
                // "out/report.csv" becomes "out/report.xml", and "a.csv.bak" becomes "a.xml". A
                // path without ".csv" is used as given.
                int csvIndex = file.getPath().lastIndexOf(".csv");

                if (csvIndex > -1)
                    file = new File(file.getPath().substring(0, csvIndex) + ".xml");

                // The XML declaration and the writer both use UTF-8, so the declared encoding
                // always matches the bytes written.
                Format format = Format.getPrettyFormat();
                format.setEncoding("UTF-8");

                XMLOutputter outputter = new XMLOutputter(format);

                // try-with-resources closes the writer and then the stream, even if output throws.
                // Such an error reaches the catch and returns false.
                try (FileOutputStream fos = new FileOutputStream(file);
                                OutputStreamWriter outWriter = new OutputStreamWriter(fos, "UTF-8")) {
                    outputter.output(doc, outWriter);
                }
            }
        } catch (Throwable e) {

            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); // give heap back
                reportStatus(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), //$NON-NLS-1$
                                null, GObservableReportStatus.OUT_OF_MEMORY, true);
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(e.getMessage(), e);

            return false;
        } finally {
            HibernateFactory.closeSession(session);
        }

        return status;
    }

    /**
     * Generate detailed report (XML file) for the given scan.
     *
     * @param rootElement
     *            the root XML element
     * @param session
     *            hibernate session
     * @param proj
     *            the project
     * @param scanName
     *            name of the scan
     * @param types
     *            the type of documented issues
     * @param statusArr
     *            the status (todo, active, etc.)
     * @param priorities
     *            the priorities (1-5, C)
     * @param predictions the ml predictions
     *
     * @return true if the detailed scan was successfully generated; false if not
     */

    public boolean generateDetailedScanXMLReport(Element rootElement, Session session,
                    Project proj, String scanName, int types, List<String> statusArr,
                    Boolean[] priorities, Boolean[] predictions) {
        boolean status = true;
        // The scan is resolved through the project; an unknown name logs and returns false, adding
        // nothing to the document.
        Scan scan = ProjectDao.getScanByName(proj, scanName);

        if (scan == null) {
            GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                            "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") //$NON-NLS-1$
                            + scanName);
            return false;
        }

        boolean resultsContainPredictions = false;
        String basePath = proj.getBasePath();
        String mlPath = basePath + "/talmerel";
        
        // Returns false before adding a Scan element when none of the requested types is enabled
        // for this scan.
        if (!ScanResultType.isScanTypeEnabled(scan, types)) {
            return false;
        }

        // The rule set id is used only for the help URL and description lookups on patterns and
        // results.
        long ruleSetId = GyzrConfig.getInstance().getRuleSetId(proj.getName(), scanName);
        List<String> statusTypeArr = null;

        // Null or empty both mean every status label, so each status gets its own summary and
        // results section.
        if (statusArr == null || statusArr.size() == 0) {
            List<String> de_status = Arrays.asList(ScanStatusType.labels());
            statusTypeArr = de_status;
        } else {
            statusTypeArr = statusArr;
        }

        Element scanElement = new Element("Scan");
        scanElement.setAttribute("scanName", scanName);
        scanElement.setAttribute("ruleSetName", scan.getRuleSet().getName());
        scanElement.setAttribute("language", scan.getRuleSet().getLanguage());

        String variant = scan.getRuleSet().getLanguageVariant();

        // The variant attribute is left out when it is null or the literal text "NULL".
        if (variant != null && !"NULL".equals(variant)) {
            scanElement.setAttribute("languageVariant", variant);
        }

        // A null Boolean counts as false for both flags. The machine-learning flag set here is
        // replaced at the end of this method by what the exported rows actually contain.
        if (scan.getUsedLocalRuleset() != null && scan.getUsedLocalRuleset()) {
            scanElement.setAttribute("usedLocalRuleset", "true");
        } else {
            scanElement.setAttribute("usedLocalRuleset", "false");
        }
        
        if (scan.getUsedMachineLearning() != null && scan.getUsedMachineLearning()) {
            scanElement.setAttribute("usedMachineLearning", "true");

        } else {
            scanElement.setAttribute("usedMachineLearning", "false");
        }
        // The date pattern comes from the message bundle, so the format of lastScanDate can change
        // with the bundle.
        scanElement.setAttribute("lastScanDate", new SimpleDateFormat(
                        CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.YYYYMMD_553")) //$NON-NLS-1$
                        .format(scan.getLastScanDate()));
        scanElement.setAttribute("filecount", "" + ProjectDao.getFileCount(session, proj, scan));
        scanElement.setAttribute("linecount", ""
                        + ProjectDao.getLineCountForAllFiles(session, proj, scan));
        // Totals for files, lines and results, then one attribute per status type, named by its
        // lower-case label and holding that status's count.
        scanElement.setAttribute("total", "" + ProjectDao.getReportCount(session, proj, scan));

        for (ScanStatusType stype : ScanStatusType.values()) {
            scanElement.setAttribute(stype.toLowerCase(),
                            ""
                                            + ProjectDao.getCountForStatusType(session, proj, scan,
                                                            stype.toLowerCase()));
        }

        // Attached to the root before its children exist. JDOM elements are live objects, so
        // content added to them afterwards still appears in the output.
        rootElement.addContent(scanElement);

        ScanResultType[] typeArr = ScanResultType.getReportTypes(types, proj, scan);

        for (ScanResultType type : typeArr) {
            if (!ScanResultType.isScanTypeEnabled(scan, type)) {
                continue;
            }

            // First pass: one ScanSummary per enabled type and status. Each carries the filtered
            // count and, for active, the priority and prediction descriptions together with a
            // second "predicted" count.
            for (String statusTypeName : statusTypeArr) {
                Element scanSumaryElement = new Element("ScanSummary");

                List<String> statusList = new ArrayList<String>();
                statusList.add(statusTypeName);

                int count = ProjectDao.getCountForReportType(session, proj, scan, type,
                                statusList, priorities, predictions);

                scanSumaryElement.setAttribute("type", ScanResultType.getTypeName(type));
                scanSumaryElement.setAttribute("status", statusTypeName);

                if (statusTypeName.equals("active")) {
                    String priorityStr = ScanFilter.getScanStatusPriorityString(priorities);

                    scanSumaryElement.setAttribute("priority", priorityStr);

                    String predictionStr = ScanFilter.getScanStatusPredictionString(predictions);

                    scanSumaryElement.setAttribute("prediction", predictionStr);
                }

                scanSumaryElement.setAttribute("count", "" + count);

                if (statusTypeName.equals("active")) {
                    // The predicted count reruns the same query with the predictions array that
                    // ScanFilter derives for predicted active results. Both arrays share the
                    // priorities filter.
                    Boolean[] updatedPredictions =
                              ScanFilter.updateScanStatusPredictionsForPredictedActive(predictions);
                    int predicted =
                                    ProjectDao.getCountForReportType(session, proj, scan, type,
                                                    statusList, priorities, updatedPredictions);

                    scanSumaryElement.setAttribute("predicted", "" + predicted);
                }

                // Unsafe methods list pattern children from their own count query and skip
                // negative entries, which are group markers.
                if (type.isSet(ScanResultType.UNSAFE_METHODS)) {
                    Map<String, Integer> typeCounts =
                                    ProjectDao.getUnsafeMethodCounts(session, proj, scan,
                                                    statusTypeName, -1);

                    for (String typeName : typeCounts.keySet()) {
                        Integer numFound = typeCounts.get(typeName);

                        if (numFound < 0)
                            continue;

                        String numberFound = numFound.toString();
                        Element scanSumaryPatternElement = new Element("ScanSummaryPattern");
                        // Names are escaped with replaceHTMLChars for the attribute, but the help
                        // URL is looked up with the raw name. A missing URL becomes an empty help
                        // attribute.
                        String displayName = GIUtilities.replaceHTMLChars(typeName);

                        scanSumaryPatternElement.setAttribute("pattern", displayName);
                        scanSumaryPatternElement.setAttribute("count", numberFound);

                        String helpUrl =
                                        GIUtilities.getPatternHelpUrl(ruleSetId, type, typeName);

                        scanSumaryPatternElement.setAttribute("help", helpUrl != null ? helpUrl
                                        : "");

                        scanSumaryElement.addContent(scanSumaryPatternElement);
                    }
                } else {
                    Map<String, Integer> typeCounts =
                                    ProjectDao.getReportTypeCounts(session, proj, scan, type,
                                                    statusTypeName, -1);

                    for (String typeName : typeCounts.keySet()) {
                        // Embedded strings skip every key, so their ScanSummary carries counts but
                        // no pattern children.
                        if (type.isSet(ScanResultType.EMBEDDED_STRINGS))
                            continue;

                        Element scanSumaryPatternElement = new Element("ScanSummaryPattern");
                        String numberFound = typeCounts.get(typeName).toString();
                        String displayName = GIUtilities.replaceHTMLChars(typeName);

                        scanSumaryPatternElement.setAttribute("pattern", displayName);
                        scanSumaryPatternElement.setAttribute("count", numberFound);

                        String helpUrl =
                                        GIUtilities.getPatternHelpUrl(ruleSetId, type, typeName);

                        scanSumaryPatternElement.setAttribute("help", helpUrl != null ? helpUrl
                                        : "");

                        scanSumaryElement.addContent(scanSumaryPatternElement);
                    }
                }

                scanElement.addContent(scanSumaryElement);
            }

            // Second pass: one ScanResults element per enabled type and status, with the same
            // header attributes, count and predicted count, followed by a result child for each
            // matching row.
            for (String statusTypeName : statusTypeArr) {
                Element scanResultsElement = new Element("ScanResults");
                scanResultsElement.setAttribute("type", ScanResultType.getTypeName(type));
                scanResultsElement.setAttribute("status", statusTypeName);

                if (statusTypeName.equals("active")) {
                    String priorityStr = ScanFilter.getScanStatusPriorityString(priorities);

                    scanResultsElement.setAttribute("priority", priorityStr);

                    String predictionStr = ScanFilter.getScanStatusPredictionString(predictions);

                    scanResultsElement.setAttribute("prediction", predictionStr);
                }

                List<String> statusList = new ArrayList<String>();
                statusList.add(statusTypeName);

                int count = ProjectDao.getCountForReportType(session, proj, scan, type,
                                statusList, priorities, predictions);

                scanResultsElement.setAttribute("count", "" + count);

                if (statusTypeName.equals("active")) {
                    Boolean[] updatedPredictions =
                              ScanFilter.updateScanStatusPredictionsForPredictedActive(predictions);
                    int predicted =
                                    ProjectDao.getCountForReportType(session, proj, scan, type,
                                                    statusList, priorities, updatedPredictions);
                    scanResultsElement.setAttribute("predicted", "" + predicted);
                }

                Iterator<ScanResult> scanIter = null;

                try {
                    // The clause for a single status. Active adds its priority and prediction
                    // fragments; any other status becomes one quoted equality with quotes doubled.
                    StringBuffer statusQuery = new StringBuffer();

                    if (statusTypeName.equals("active")) {
                        statusQuery.append("(r.status = 'active'");

                        String priorityStr = ScanFilter.getScanStatusPriorityQuery(priorities);

                        if (priorityStr != null) {
                            statusQuery.append(" and (");
                            statusQuery.append(priorityStr);
                            statusQuery.append(")");
                        }

                        String predictionStr =
                                        ScanFilter.getScanStatusPredictionQuery(predictions);

                        if (predictionStr != null) {
                            statusQuery.append(predictionStr);
                        }

                        statusQuery.append(")");
                    } else {
                        statusQuery.append("r.status = '" + escapeQuotes(statusTypeName) + "'");
                    }

                    String query =
                                    "from ScanResult r where r.scan.id = :scanId and r.resultType = :reportType and (";

                    query = query + statusQuery;
                    query = query + ") order by r.status asc, r.scanResultFile.path asc, r.lineNum asc";

                    // Ordered by status, file path and line, so results for the same file stay
                    // together within each section.
                    scanIter = session.createQuery(query).setParameter("scanId", scan.getId())
                                    .setParameter("reportType", type.getValue()).iterate();

                    while (scanIter.hasNext()) {

                        ScanResultRow row = new ScanResultRow(scanIter.next(), basePath);

                        // Globalizer file and line
                        String sFile = row.getScanResultFileRelative(basePath);

                        String sLine = "" + row.getLineNum();
                        String sError =
                                        row.getTruncated() ? GIUtilities
                                                        .normalizeWhitespace(row.getDetail())
                                                        + "..." //$NON-NLS-1$
                                                        : GIUtilities.normalizeWhitespace(row
                                                                        .getDetail());
                        String sErrorLine =
                                        GIUtilities.normalizeWhitespace(row.getLineText());

                        Element resultElement = new Element("result");

                        resultElement.setAttribute("file", sFile);
                        resultElement.setAttribute("linenum", sLine);
                        resultElement.setAttribute("prediction", row.getPrediction());

                        // Set as soon as one exported row has one of the three machine-learning
                        // labels. After that the check is skipped for the remaining rows.
                        if (!resultsContainPredictions) {
                            if (row.getPrediction().equals("ML False")
                                            || row.getPrediction().equals("ML True")
                                            || row.getPrediction().equals("ML NULL"))
                                resultsContainPredictions = true;
                        }

                        // General patterns report the display value as reason and the others the
                        // filter reason, but only when a filter reason exists. Otherwise the
                        // attribute is empty.
                        if (row.getFilterReason() != null) {
                            if (type.isSet(ScanResultType.GENERAL_PATTERNS))
                                resultElement.setAttribute("reason", row.getDisplayValue());
                            else
                                resultElement.setAttribute("reason", row.getFilterReason());
                        } else {
                            resultElement.setAttribute("reason", "");
                        }

                        // Priority is filled only in active sections, with 0 written as "C". Other
                        // sections get an empty attribute.
                        if (statusTypeName.equalsIgnoreCase("active")) {
                            String pri = "" + row.getPriority();

                            if (row.getPriority() == 0)
                                pri = "C";

                            resultElement.setAttribute("priority", pri);
                        } else {
                            resultElement.setAttribute("priority", "");
                        }

                        String filterPattern = null;

                        // Derives the pattern key for the help and description lookups. An unsafe
                        // method reason containing ":" is used whole; otherwise the display value
                        // is used. Embedded strings turn "String" into null and strip their known
                        // prefixes, so "Method: format" becomes "format".
                        switch (type) {
                            case UNSAFE_METHODS:
                                String reason = row.getFilterReason();
                                int splitIndex = (reason == null) ? -1 : reason.indexOf(":");

                                if (splitIndex == -1) {
                                    filterPattern = row.getDisplayValue();
                                } else {
                                    filterPattern = row.getFilterReason();
                                }

                                break;

                            case EMBEDDED_STRINGS:
                                filterPattern = row.getFilterReason();

                                if (filterPattern.equals("String"))
                                    filterPattern = null;
                                else {
                                    filterPattern = filterPattern.replace("Content: ", "");
                                    filterPattern = filterPattern.replace("Method: ", "");
                                    filterPattern = filterPattern.replace("Variable: ", "");
                                    filterPattern = filterPattern.replace("Concatenation: ", "");
                                }

                                break;

                            case GENERAL_PATTERNS:
                                filterPattern = row.getDisplayValue();
                                break;

                            // String.replace works on literal text, not regular expressions, so it
                            // removes exactly these two fragments. For example the text
                            // icon_[\w\-\.]+\.gif becomes icon_\.gif.
                            case IMAGE_REFERENCES:
                                filterPattern = row.getDisplayValue();

                                // remove the generic regex parts from the pattern
                                filterPattern = filterPattern.replace("[\\w\\-\\.]+", "");
                                filterPattern = filterPattern.replace("\\b(?!\\.)(?!(\\s*\\())", "");

                                break;

                            default:
                                break;
                        }

                        // Both lookups use the derived key, which may be null. A missing result
                        // becomes an empty attribute rather than being left out.
                        String helpUrl =
                                        GIUtilities.getPatternHelpUrl(ruleSetId, type, filterPattern);

                        resultElement.setAttribute("help", helpUrl != null ? helpUrl : "");

                        String ruleDesc =
                                GIUtilities.getPatternDescription(ruleSetId, type, filterPattern);

                        resultElement.setAttribute("description", ruleDesc != null ? ruleDesc : "");

                        resultElement.setAttribute("startpos", "" + row.getStartpos());
                        resultElement.setAttribute("endpos", "" + row.getEndpos());
  
                        /*
                         * Characters that are not allowed in XML are replaced
                         * with the Unicode replacement character.
                         */

                        Element issueElement = new Element("issue");

                        // JDOM's setText throws IllegalDataException when the text holds
                        // characters not allowed in XML. The fallback copies the text character by
                        // character, so for example "a" followed by the control character 1 and
                        // then "b" becomes "a", U+FFFD, "b".
                        try {
                            issueElement.setText(sError);
                        } catch (IllegalDataException ide) {
                            StringBuffer newVal = new StringBuffer();
                            int len = sError.length();

                            for (int i = 0; i < len; i++) {
                                if (Verifier.isXMLCharacter(sError.charAt(i))) {
                                    newVal.append(sError.charAt(i));
                                } else {
                                    // using Unicode "Replacement Character":
                                    newVal.append((char) 0xfffd);
                                }
                            }

                            String modifiedString = newVal.toString();
                            String msg =
                                            "Cannot insert issue '" + sError + "' found on line "
                                                            + sLine + " in file '" + sFile + "'"
                                                            + " into report because"
                                                            + " it contains invalid characters";

                            msg += "; replaced invalid characters with the Unicode replacement character: '"
                                            + modifiedString + "'";
                            // The warning records both the original and the replaced text, with
                            // the file and line, so the altered entry can be traced.
                            GyzrLogger.getLogger(ProjectIODao.class).warn(msg);

                            issueElement.setText(modifiedString);
                        }

                        resultElement.addContent(issueElement);

                        Element lineElement = new Element("line");

                        // The code line gets the same fallback as the issue text: setText is tried
                        // first and, if it throws, each character not allowed in XML is replaced.
                        try {
                            lineElement.setText(sErrorLine);
                        } catch (IllegalDataException ide) {
                            StringBuffer newVal = new StringBuffer();
                            int len = sErrorLine.length();

                            for (int i = 0; i < len; i++) {
                                if (Verifier.isXMLCharacter(sErrorLine.charAt(i))) {
                                    newVal.append(sErrorLine.charAt(i));
                                } else {
                                    // using Unicode "Replacement Character":
                                    newVal.append((char) 0xfffd);
                                }
                            }

                            String modifiedString = newVal.toString();
                            String msg =
                                            "Cannot insert line '" + sErrorLine
                                                            + "' found on line " + sLine
                                                            + " in file '" + sFile + "'"
                                                            + " into report because"
                                                            + " it contains invalid characters";

                            msg += "; replaced invalid characters with the Unicode replacement character: '"
                                            + modifiedString + "'";
                            GyzrLogger.getLogger(ProjectIODao.class).warn(msg);

                            lineElement.setText(modifiedString);
                        }

                        resultElement.addContent(lineElement);
                        scanResultsElement.addContent(resultElement);
                    }
                } catch (Exception e) {
                    GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                    "com.talmerel.database.hibernate.util.ProjectIODao.UNABLET_554"), e); //$NON-NLS-1$
                    status = false;
                }

                scanElement.addContent(scanResultsElement);
            }
        }

        // This replaces the flag copied from the scan earlier, so the attribute reflects only
        // whether an exported row carried a machine-learning label.
        if (resultsContainPredictions)
            scanElement.setAttribute("usedMachineLearning", "true");
        else
            scanElement.setAttribute("usedMachineLearning", "false");

        return status;
    }

    /**
     * Generate summary report (XML file) for the given scan.
     *
     * @param projectName
     *            name of the project
     * @param scanName
     *            name of the scan
     *
     * @return the XML document if the summary XML report was successfully
     *         generated; null if not
     */
    public Document generateXMLSummaryReport(String projectName, String scanName) {
        // Returns null for a null or blank scan name, before reading any configuration.
        if ((scanName == null) || (scanName.trim().length() == 0)) {
            return null;
        }

        // The rule set id is read before the session opens and is used only for the help URL
        // lookups.
        long ruleSetId = GyzrConfig.getInstance().getRuleSetId(projectName, scanName);
        Session session = null;
        Document doc = null;

        try {
            session = HibernateFactory.getSession(projectName);

            Project project = ProjectDao.getProject(session, projectName);

            if (project == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") //$NON-NLS-1$
                                + projectName);
                // null signals a missing project, and likewise a missing scan below. Callers must
                // tell these apart from an empty document.
                return null;
            }

            Scan scan = ProjectDao.getScanByName(project, scanName);

            if (scan == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") //$NON-NLS-1$
                                + scanName);
                return null;
            }

            Element rootElement = new Element("GlobalyzerResults");
            rootElement.setAttribute("projectName", projectName);
            rootElement.setAttribute("basepath", project.getBasePath());
            doc = new Document(rootElement);

            int fileCount = ProjectDao.getFileCount(session, project, scan);

            // A scan with no files yields a document that holds only the root element, with no
            // Scan element.
            if (fileCount == 0) {
                return doc;
            }

            String[] statusTypeArr = ScanStatusType.labels();

            ScanConfiguration scanConfig = GyzrConfig.getInstance().getScanConfiguration(
                            projectName, scanName);
            Element scanElement = new Element("Scan");
            scanElement.setAttribute("scanName", scanName);
            scanElement.setAttribute("ruleSetName", scan.getRuleSet().getName());
            // Language and variant come from the scan configuration here, while the detailed XML
            // report reads them from the scan's rule set.
            scanElement.setAttribute("language", scanConfig.getProjectProgrammingLanguage());

            if ((scanConfig.getProjectLanguageVariant() != null)
                            && (!scanConfig.getProjectLanguageVariant().equals("NULL"))) {
                scanElement.setAttribute("languageVariant",
                                scanConfig.getProjectLanguageVariant());
            }

            scanElement.setAttribute("lastScanDate", new SimpleDateFormat(
                            CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.YYYYMMD_553")) //$NON-NLS-1$
                            .format(scan.getLastScanDate()));
            scanElement.setAttribute("filecount", "" + fileCount);
            scanElement.setAttribute("linecount", ""
                            + ProjectDao.getLineCountForAllFiles(session, project, scan));
            scanElement.setAttribute("total", "" + ProjectDao.getReportCount(session, project, scan));

            // One count attribute per status type, named by its lower-case label, as in the
            // detailed XML report.
            for (ScanStatusType stype : ScanStatusType.values()) {
                scanElement.setAttribute(stype.toLowerCase(),
                                ""
                                                + ProjectDao.getCountForStatusType(session,
                                                                project, scan,
                                                                stype.toLowerCase()));
            }

            rootElement.addContent(scanElement);

            ScanResultType[] typeArr = ScanResultType.getReportTypes(ScanResultType.ALL_RESULTS_TYPES_VALUE, project, scan);

            for (ScanResultType type : typeArr) {
                if (ScanResultType.isScanTypeEnabled(scan, type)) {
                    // Every status label gets its own ScanSummary. The count passes null
                    // priorities and predictions, so it is not filtered by priority or prediction.
                    for (String statusTypeName : statusTypeArr) {
                        Map<String, Integer> typeCounts;

                        if (type.isSet(ScanResultType.UNSAFE_METHODS)) {
                            typeCounts =
                                            ProjectDao.getUnsafeMethodCounts(session, project,
                                                            scan, statusTypeName, -1);
                        } else if (type.isSet(ScanResultType.EMBEDDED_STRINGS)) {
                            typeCounts =
                                            ProjectDao.getEmbeddedStringCounts(session, project,
                                                            scan, statusTypeName);
                        } else {
                            typeCounts =
                                            ProjectDao.getReportTypeCounts(session, project,
                                                            scan, type, statusTypeName, -1);
                        }

                        Element scanSumaryElement = new Element("ScanSummary");
                        scanSumaryElement.setAttribute("type", ScanResultType.getTypeName(type));
                        scanSumaryElement.setAttribute("status", statusTypeName);

                        List<String> statusList = new ArrayList<String>();
                        statusList.add(statusTypeName);
                        scanSumaryElement.setAttribute("count", ""
                                        + ProjectDao.getCountForReportType(session, project,
                                                        scan, type, statusList, null, null));

                        // Non-embedded types nest patterns under groups. A negative entry opens a
                        // new group, with "GRP " stripped and the count negated. Later positive
                        // entries go into the latest group; entries before any group attach to the
                        // summary itself. For keys A:3, "GRP G":-5, B:2, A stays top-level and B
                        // sits under group G with count 5.
                        if (!type.isSet(ScanResultType.EMBEDDED_STRINGS)) {
                            String groupName = null;
                            Element scanSummaryGroupElement = null;

                            for (String typeName : typeCounts.keySet()) {
                                Element scanSumaryPatternElement;
                                String numberFound;
                                Integer howMany = typeCounts.get(typeName);

                                if (howMany < 0) {
                                    // It's a grouped pattern type
                                    numberFound = new Integer(-howMany).toString();
                                    groupName = typeName.substring("GRP ".length());
                                    scanSummaryGroupElement = new Element("ScanSummaryPatternGroup");
                                } else if (type.isSet(ScanResultType.UNSAFE_METHODS)) {
                                    numberFound = howMany.toString();
                                } else if (type.isSet(ScanResultType.EMBEDDED_STRINGS)) {
                                    numberFound = howMany.toString();
                                    typeName = "Priority " + typeName; //$NON-NLS-1$
                                } else {
                                    numberFound = howMany.toString();
                                }

                                String displayName = GIUtilities.replaceHTMLChars(typeName);

                                if (howMany < 0) {
                                    scanSummaryGroupElement.setAttribute("group", groupName);
                                    scanSummaryGroupElement.setAttribute("count", numberFound);
                                    // The group's help URL is looked up with the full key, still
                                    // starting with "GRP ". Only the group attribute uses the
                                    // stripped name.
                                    String helpUrl = GIUtilities.getPatternHelpUrl(ruleSetId, type, typeName);
                                    if (helpUrl != null && helpUrl.trim().length() > 0) {
                                        scanSummaryGroupElement.setAttribute("help", helpUrl);
                                    }
                                    scanSumaryElement.addContent(scanSummaryGroupElement);
                                } else {
                                    scanSumaryPatternElement = new Element("ScanSummaryPattern");
                                    scanSumaryPatternElement.setAttribute("pattern", displayName);
                                    scanSumaryPatternElement.setAttribute("count", numberFound);
                                    String helpUrl = GIUtilities.getPatternHelpUrl(ruleSetId, type, typeName);
                                    if (helpUrl != null && helpUrl.trim().length() > 0) {
                                        scanSumaryPatternElement.setAttribute("help", helpUrl);
                                    }
                                    if (scanSummaryGroupElement != null) {
                                        scanSummaryGroupElement.addContent(scanSumaryPatternElement);
                                    } else {
                                        scanSumaryElement.addContent(scanSumaryPatternElement);
                                    }
                                }
                            }
                        } else {
                            // Embedded strings list their counts only in the active summary, one
                            // attribute per priority key: key 3 with 14 hits gives
                            // priority_3="14". The other statuses show just the total count.
                            if (statusTypeName.equalsIgnoreCase(ScanStatusType.ACTIVE.toLowerCase())) {
                                for (String typeName : typeCounts.keySet()) {
                                    Integer howMany = typeCounts.get(typeName);
                                    scanSumaryElement.setAttribute("priority_" + typeName, howMany.toString());
                                }
                            }
                        }

                        scanElement.addContent(scanSumaryElement);
                    }
                }
            }
        } catch (Throwable e) {

            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); // give heap back
                reportStatus(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), null, GObservableReportStatus.OUT_OF_MEMORY, true); //$NON-NLS-1$
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(e.getMessage(), e);

            // After a failure the document built so far is returned. It may be partial, or null if
            // the failure came before the root existed.
            return doc;
        } finally {
            HibernateFactory.closeSession(session);
        }

        return doc;
    }

    /**
     * Generate detailed report (Excel XLS file) for the given scan.
     *
     * @param projectName
     *            name of the project
     * @param scanName
     *            name of the scan
     * @param file
     *            the output XLS file
     * @param types
     *            the type of documented issues
     * @param statusArr
     *            the status (todo, active, etc.)
     * @param priorities
     *            the priorities (1-5, C)
     * @param predictions the ml predictions
     *
     * @return true if the detailed Excel report was successfully generated;
     *         false if not
     */
    public boolean generateDetailedExcelReport(String projectName, String scanName, File file, int types, List<String> statusArr,
                    Boolean[] priorities, Boolean[] predictions) {
        // A null or blank project name returns false before any workbook is created.
        if ((projectName == null) || (projectName.trim().length() == 0)) {
            return false;
        }

        if (!canWrite(file)) {
            return false;
        }

        Session session = null;
        WritableWorkbook workbook = null;
        boolean status = true;

        // Sets default statuses to active and todo.
        if (statusArr == null) {
            List<String> de_status = new ArrayList<String>();
            de_status.add("active");
            de_status.add("todo");
            statusArr = de_status;
        }

        try {
            session = HibernateFactory.getSession(projectName);
            Project proj = ProjectDao.getProject(session, projectName);

            if (proj == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") //$NON-NLS-1$
                                + projectName);
                return false;
            }

            Scan scan = ProjectDao.getScanByName(proj, scanName);

            if (scan == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") //$NON-NLS-1$
                                + scanName);
            }

            // Returns false before the workbook is created when none of the requested types is
            // enabled for the scan.
            if (!ScanResultType.isScanTypeEnabled(scan, types)) {
                return false;
            }

            String basePath = proj.getBasePath();

            // step 1 - create a workbook
            workbook = Workbook.createWorkbook(file);

            // Header format: bold italic Times 12 with lime background and border. wrapformat
            // serves the long text columns and noWrapformat the numeric line cell.
            WritableFont times12font = new WritableFont(WritableFont.TIMES, 12, WritableFont.BOLD, true);
            WritableCellFormat times12format = new WritableCellFormat(times12font);
            times12format.setBorder(Border.ALL, BorderLineStyle.THIN);
            times12format.setBackground(Colour.LIME);

            WritableFont wrap = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false);
            WritableCellFormat wrapformat = new WritableCellFormat(wrap);
            wrapformat.setWrap(true);
            wrapformat.setBorder(Border.ALL, BorderLineStyle.THIN);

            WritableFont noWrap = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false);
            WritableCellFormat noWrapformat = new WritableCellFormat(noWrap);
            noWrapformat.setBorder(Border.ALL, BorderLineStyle.THIN);

            ScanResultType[] typeArr = ScanResultType.getReportTypes(types, proj, scan);

            // ScanResultType is an enum, so its natural order follows declaration order. Reversing
            // it and inserting each sheet at index 0 leaves the sheets in declaration order in the
            // saved file.
            Arrays.sort(typeArr, Collections.reverseOrder());

            int size = statusArr.size();

            // An empty list returns false after the workbook exists. The finally block then writes
            // it with only the placeholder sheet.
            if (size < 1) {
                return false;
            }

            StringBuffer sbuf = new StringBuffer();

            // The same clause shape as the other filtered reports: active with its priority and
            // prediction fragments, other statuses as quoted equalities, joined with " or ".
            for (int i = 0; i < size; ++i) {
                if (i > 0) {
                    sbuf.append(" or ");
                }

                if (statusArr.get(i).equals("active")) {
                    sbuf.append("(r.status = 'active'");

                    String priorityStr = ScanFilter.getScanStatusPriorityQuery(priorities);

                    if (priorityStr != null) {
                        sbuf.append(" and (");
                        sbuf.append(priorityStr);
                        sbuf.append(")");
                    }

                    String predictionStr = ScanFilter.getScanStatusPredictionQuery(predictions);

                    if (predictionStr != null) {
                        sbuf.append(predictionStr);
                    }

                    sbuf.append(")");
                } else {
                    sbuf.append("r.status = '" + escapeQuotes(statusArr.get(i)) + "'");
                }
            }

            for (ScanResultType type : typeArr) {
                if (!ScanResultType.isScanTypeEnabled(scan, type)) {
                    continue;
                }

                Iterator<ScanResult> scanIter = null;

                // Each type is handled in its own try. A failure marks the result false and
                // continues, leaving the sheet filled so far in the workbook.
                try {
                    String query = "from ScanResult r where r.scan.id = :scanId and r.resultType = :reportType and ("
                                    + sbuf.toString()
                                    + ") order by r.status asc, r.scanResultFile.path asc, r.lineNum asc";

                    scanIter = (Iterator<ScanResult>) session.createQuery(query).setParameter(
                                    "scanId", scan.getId()).setParameter("reportType", type.getValue()).iterate();


                    // A sheet is created only for a type that has at least one matching result, so
                    // empty types produce no sheet.
                    if (scanIter.hasNext()) {
                        String scanType = ScanResultType.getTypeAbbrev(type);
                        // The sheet name is the single-argument getSheetName of the scan, a dash
                        // and the type abbreviation.
                        String sheetName = ProjectDao.getSheetName(scanName) + "-" + scanType;

                        WritableSheet sheet = workbook.createSheet(sheetName, 0);

                        // Freeze the first row
                        SheetSettings sheets = sheet.getSettings();
                        sheets.setVerticalFreeze(1);

                        // Set column width
                        CellView autoview = new CellView();
                        autoview.setAutosize(true);
                        CellView fixedview = new CellView();
                        fixedview.setSize(11000);
                        CellView fixedview2 = new CellView();
                        fixedview2.setSize(18000);
                        sheet.setColumnView(0, autoview);
                        sheet.setColumnView(1, autoview);
                        sheet.setColumnView(2, fixedview);
                        sheet.setColumnView(3, autoview);
                        sheet.setColumnView(4, fixedview);
                        sheet.setColumnView(5, fixedview2);
                        sheet.setColumnView(6, autoview);

                        Label labelPriority = new Label(0, 0, CoreMessages.getString(
                                        "com.talmerel.database.hibernate.util.ProjectIODao.STATUS_534"), times12format); //$NON-NLS-1$

                        sheet.addCell(labelPriority);

                        Label labelPrediction = new Label(1, 0, CoreMessages.getString(
                                        "com.talmerel.database.hibernate.util.ProjectIODao.PREDICTION_534"), times12format); //$NON-NLS-1$

                        sheet.addCell(labelPrediction);

                        Label labelFile = new Label(2, 0, CoreMessages.getString(
                                        "com.talmerel.scanner.inspector.Inspector.FILE_265"),
                                        times12format); //$NON-NLS-1$

                        sheet.addCell(labelFile);

                        Label labelLineNum = new Label(3, 0, CoreMessages.getString(
                                        "com.talmerel.database.hibernate.util.ProjectIODao.LINE_531"), times12format); //$NON-NLS-1$

                        sheet.addCell(labelLineNum);

                        Label labelError = new Label(4, 0, CoreMessages.getString(
                                        "com.talmerel.database.hibernate.util.ProjectIODao.ISSUE_532"), times12format); //$NON-NLS-1$

                        sheet.addCell(labelError);

                        Label labelLine = new Label(5, 0, CoreMessages
                                        .getString("com.talmerel.database.hibernate.util.ProjectIODao.CODELIN_533"), times12format); //$NON-NLS-1$

                        sheet.addCell(labelLine);

                        Label labelReason = new Label(6, 0, CoreMessages
                                        .getString("com.talmerel.database.hibernate.util.ProjectIODao.REASON_534"), times12format); //$NON-NLS-1$

                        sheet.addCell(labelReason);

                        int y = 1;

                        WritableCellFormat fileFormat = new WritableCellFormat();
                        fileFormat.setAlignment(Alignment.RIGHT);
                        fileFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

                        while (scanIter.hasNext()) {
                            ScanResultRow row = new ScanResultRow(scanIter.next(), basePath);

                            // Globalizer status
                            String sta = "" + row.getStatus();

                            // Active rows read "priority N", with 0 shown as C. Other statuses are
                            // written unchanged.
                            if (sta.equals("active")) {
                                String pri = "priority ";
                                String priority = "" + row.getPriority();

                                if (row.getPriority() == 0)
                                    priority = "C";

                                sta = pri + priority;
                            }

                            // Constructed without a format, then set to the right-aligned bordered
                            // format, for status, prediction and file alike.
                            labelFile = new Label(0, y, sta);
                            labelFile.setCellFormat(fileFormat);

                            sheet.addCell(labelFile);

                            labelFile = new Label(1, y, row.getPrediction());
                            labelFile.setCellFormat(fileFormat);

                            sheet.addCell(labelFile);

                            labelFile = new Label(2, y, row.getScanResultFileRelative(basePath));
                            labelFile.setCellFormat(fileFormat);
                            sheet.addCell(labelFile);

                            // A line number that does not parse throws into the per-type catch.
                            // That type stops, and its rows written so far remain.
                            double dLineNumber = Double.parseDouble("" + row.getLineNum());

                            jxl.write.Number number = new jxl.write.Number(3, y, dLineNumber, noWrapformat);
                            sheet.addCell(number);

                            labelError = new Label(4, y, row.getTruncated() ? GIUtilities
                                            .normalizeWhitespace(row.getDetail())
                                            + "..." //$NON-NLS-1$
                                            : GIUtilities.normalizeWhitespace(row.getDetail()),
                                            wrapformat);
                            sheet.addCell(labelError);

                            labelLine = new Label(5, y, GIUtilities.normalizeWhitespace(row.getLineText()), wrapformat);
                            sheet.addCell(labelLine);

                            labelReason = new Label(6, y, GIUtilities.normalizeWhitespace(row.getFilterReason()), wrapformat);
                            sheet.addCell(labelReason);

                            ++y;
                        }
                    }

                } catch (Exception e) {
                    GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                    "com.talmerel.database.hibernate.util.ProjectIODao.UNABLET_555"), e); //$NON-NLS-1$
                    status = false;
                }
            }
        } catch (Throwable e) {
            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); // give heap back
                reportStatus(CoreMessages.getString(
                    "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), null, GObservableReportStatus.OUT_OF_MEMORY, true); //$NON-NLS-1$
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(e.getMessage(), e);
            return false;
        } finally {
            if (workbook != null) {
                try {
                    // An empty workbook gets a placeholder sheet before writing. If write or close
                    // throws, the return in this catch replaces whatever value the method was
                    // about to return, including true.
                    if (workbook.getNumberOfSheets() == 0) {
                        // Write a blank sheet when there are no results
                        String sheetName = "No Scan Results";
                        workbook.createSheet(sheetName, 0);

                    }
                    workbook.write();
                    workbook.close();
                } catch (Exception e) {
                    return false;
                }
            }

            HibernateFactory.closeSession(session);
        }

        return status;
    }

    public boolean generateHTMLSummaryReport(String projectName, String scanName, File file,
                    String encoding, String serverUrl, String reportName, int types) {
        // A null or blank project name returns false before any lookup.
        if ((projectName == null) || (projectName.trim().length() == 0))
            return false;

        if (!canWrite(file))
            return false;

        // The rule set name, its id and the language pair are read before the session opens. The
        // language pair is [language, variant].
        String ruleSetName = ProjectDao.getRuleSetName(projectName, scanName);
        long rulesetId = GyzrConfig.getInstance().getRuleSetId(projectName, scanName);
        String[] langArr = GIUtilities.getProgrammingLanguage(rulesetId);

        Session session = null;

        try {
            session = HibernateFactory.getSession(projectName);

            Project project = ProjectDao.getProject(session, projectName);

            if (project == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") //$NON-NLS-1$
                                + projectName);
                return false;
            }

            Scan scan = ProjectDao.getScanByName(project, scanName);
            if (scan == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") //$NON-NLS-1$
                                + scanName);
                return false;
            }

            // Returns false before building anything when none of the requested types is enabled.
            if (!ScanResultType.isScanTypeEnabled(scan, types))
                return false;

            // The mapped encoding name is used both to write the file and as the value of the
            // template's encoding placeholder, so the two agree.
            encoding = EncodingUtilities.getEncoding(encoding);

            ScanResultType[] typeArr = ScanResultType.getReportTypes(ScanResultType.ALL_RESULTS_TYPES_VALUE, project, scan);

            // Stops at the first enabled type with a machine-learning count above zero; the flag
            // picks one of two note texts.
            boolean containsMLResults = false;

            for (ScanResultType type : typeArr) {
                if (ScanResultType.isScanTypeEnabled(scan, type)) {
                    int ml = ProjectDao.getAllMLCountForReportType(session, project, scan,
                                    type);

                    if (ml > 0) {
                        containsMLResults = true;

                        break;
                    }
                }
            }

            String mlNote;

            if (containsMLResults)
                mlNote = "results contain machine learning predictions";
            else
                mlNote = "results do not contain machine learning predictions";

            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            String programmingLanguage = langArr[0];

            // A variant is appended in parentheses with no space, for example language L and
            // variant V giving "L(V)".
            if (langArr[1] != null) {
                programmingLanguage = programmingLanguage + "(" + langArr[1] + ")";
            }
            List<TemplateFileSubstitution> substitutions;

            // Every substitution in this method is built with the flag set to true. The
            // string-returning overload passes false with empty values for the sections whose type
            // is disabled.
            substitutions = new ArrayList<TemplateFileSubstitution>();

            substitutions.add(new TemplateFileSubstitution("encoding", encoding, true));
            substitutions
                    .add(new TemplateFileSubstitution("title",
                            CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.GLOBALY_565"),
                            true)); //$NON-NLS-1$
            substitutions.add(new TemplateFileSubstitution("serverUrl", serverUrl, true));
            substitutions.add(new TemplateFileSubstitution("reportName", reportName, true));
            substitutions.add(new TemplateFileSubstitution("reportDate", df.format(new Date()), true));
            substitutions.add(new TemplateFileSubstitution("projectName", projectName, true));
            substitutions.add(new TemplateFileSubstitution("scanName", scanName, true));
            substitutions.add(new TemplateFileSubstitution("rulesetName", ruleSetName, true));
            substitutions.add(new TemplateFileSubstitution("programmingLanguage", programmingLanguage, true));
            substitutions.add(new TemplateFileSubstitution("lineCount", ""
                            + ProjectDao.getLineCountForAllFiles(session, project, scan), true));
            substitutions.add(new TemplateFileSubstitution("fileCount", ""
                            + ProjectDao.getFileCount(session, project, scan), true));
            substitutions.add(new TemplateFileSubstitution("mlNote", mlNote, true));
            substitutions.add(new TemplateFileSubstitution("projectBasepath", project.getBasePath(), true));
            substitutions.add(new TemplateFileSubstitution("embeddedStringsCount",
                            ""
                                            + ProjectDao.getPredictedCountForReportType(session,
                                                            project, scan,
                                                            ScanResultType.EMBEDDED_STRINGS),
                            true));

            // Embedded string counts are keyed by priority text, and "0" feeds the priority C
            // placeholder. A missing key gives the text "null", since concatenating a null Integer
            // yields that word.
            Map<String, Integer> typeCounts =
                            ProjectDao.getEmbeddedStringCounts(session, project, scan,
                                            ScanStatusType.ACTIVE.toLowerCase());

            substitutions.add(new TemplateFileSubstitution("priorityCCount",
                            "" + typeCounts.get("0"), true));
            substitutions.add(new TemplateFileSubstitution("priority1Count",
                            "" + typeCounts.get("1"), true));
            substitutions.add(new TemplateFileSubstitution("priority2Count",
                            "" + typeCounts.get("2"), true));
            substitutions.add(new TemplateFileSubstitution("priority3Count",
                            "" + typeCounts.get("3"), true));
            substitutions.add(new TemplateFileSubstitution("priority4Count",
                            "" + typeCounts.get("4"), true));
            substitutions.add(new TemplateFileSubstitution("priority5Count",
                            "" + typeCounts.get("5"), true));

            substitutions.add(new TemplateFileSubstitution("localeSensitiveMethodsCount",
                            ""
                                            + ProjectDao.getPredictedCountForReportType(session,
                                                            project, scan,
                                                            ScanResultType.UNSAFE_METHODS),
                            true));

            // Unsafe method rows: group entries drop "GRP ", are negated and use the bold group
            // row. The others use the indented row. The help URL is looked up with the original
            // key, before the prefix is removed.
            typeCounts =
                            ProjectDao.getUnsafeMethodCounts(session, project, scan,
                                            ScanStatusType.ACTIVE.toLowerCase(), -1);

            StringBuilder buffer = new StringBuilder();

            for (String typeName : typeCounts.keySet()) {
                Integer howMany = typeCounts.get(typeName);
                String helpUrl = GIUtilities.getPatternHelpUrl(rulesetId,
                                ScanResultType.UNSAFE_METHODS, typeName);

                if (howMany < 0) {
                    typeName = typeName.substring("GRP ".length());
                    buffer.append(htmlReportGroup(GIUtilities.replaceHTMLChars(typeName),
                                    new Integer(-howMany).toString(), helpUrl));
                } else {
                    buffer.append(htmlReportRow(GIUtilities.replaceHTMLChars(typeName),
                                    howMany.toString(), helpUrl, "style='padding-left:20px;'"));
                }
            }

            substitutions.add(new TemplateFileSubstitution("localeSensitiveMethodsRows",
                            buffer.toString(), true));

            substitutions.add(new TemplateFileSubstitution("generalPatternsCount", ""
                            + ProjectDao.getPredictedCountForReportType(session, project, scan,
                                            ScanResultType.GENERAL_PATTERNS), true));

            // General pattern and image reference rows use the plain row with no extra style, each
            // linked to its help URL when one exists.
            typeCounts =
                            ProjectDao.getReportTypeCounts(session, project, scan,
                                            ScanResultType.GENERAL_PATTERNS,
                                            ScanStatusType.ACTIVE.toLowerCase(), -1);
            buffer = new StringBuilder();

            for (String typeName : typeCounts.keySet()) {
                Integer howMany = typeCounts.get(typeName);
                String helpUrl = GIUtilities.getPatternHelpUrl(rulesetId,
                                ScanResultType.GENERAL_PATTERNS, typeName);

                buffer.append(htmlReportRow(GIUtilities.replaceHTMLChars(typeName),
                                howMany.toString(), helpUrl, null));
            }

            substitutions.add(new TemplateFileSubstitution("generalPatternsRows",
                            buffer.toString(), true));

            substitutions.add(new TemplateFileSubstitution("staticFileReferencesCount",
                            ""
                                            + ProjectDao.getPredictedCountForReportType(session,
                                                            project, scan,
                                                            ScanResultType.IMAGE_REFERENCES),
                            true));

            typeCounts =
                            ProjectDao.getReportTypeCounts(session, project, scan,
                                            ScanResultType.IMAGE_REFERENCES,
                                            ScanStatusType.ACTIVE.toLowerCase(), -1);
            buffer = new StringBuilder();

            for (String typeName : typeCounts.keySet()) {
                Integer howMany = typeCounts.get(typeName);
                String helpUrl = GIUtilities.getPatternHelpUrl(rulesetId,
                                ScanResultType.IMAGE_REFERENCES, typeName);

                buffer.append(htmlReportRow(GIUtilities.replaceHTMLChars(typeName),
                                howMany.toString(), helpUrl, null));
            }

            substitutions.add(new TemplateFileSubstitution("staticFileReferencesRows",
                            buffer.toString(), true));
            // The named HTML template is written to the target file in the chosen encoding, with
            // every placeholder replaced by its value from the list.
            GIUtilities.createFileFromTemplate(file, "HtmlSummaryReportTemplate.html", encoding,
                            substitutions);
            return true;
        } catch (Throwable e) {
            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); // give heap back
                reportStatus(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), null, GObservableReportStatus.OUT_OF_MEMORY, true); //$NON-NLS-1$
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(e.getMessage(), e);
            return false;
        } finally {
            HibernateFactory.closeSession(session);
        }

    }

    /**
     * Builds one three-cell table row: a narrow spacer, the label (wrapped in a link opening a new
     * window when link is not null, with style inserted into the cell tag when given) and a
     * centered value. The label is inserted as given, so callers pass it already HTML-escaped.
     */
    private static String htmlReportRow(String label, String value, String link, String style) {
        StringBuilder buffer = new StringBuilder();

        String sep = LineSeparatorRecognizer.getDefaultSeparator();

        // Each piece ends with the platform line separator, so the generated HTML lines match the
        // line endings of the rest of the template output.
        buffer.append("<tr>").append(sep);
        buffer.append("  <td width='4'>&nbsp;</td>").append(sep);

        if (link != null) {
            if (style != null) {
                buffer.append("  <td width='400' class='formLabelSmUnder' ").append(style).append("><a href='").append(link)
                                .append("' target='_blank'>").append(label).append("</a></td>").append(sep);
            } else {
                buffer.append("  <td width='400' class='formLabelSmUnder'><a href='").append(link)
                                .append("' target='_blank'>").append(label).append("</a></td>").append(sep);
            }
        } else {
            if (style != null) {
                buffer.append("  <td width='400' class='formLabelSmUnder' ").append(style).append(">" + label + "</td>").append(sep);

            } else {
                buffer.append("  <td width='400' class='formLabelSmUnder'>" + label + "</td>").append(sep);
            }
        }

        buffer.append("  <td width='80' align='center' class='formLabelSmUnder'>" + value + "</td>").append(sep);
        buffer.append("</tr>").append(sep);

        return buffer.toString();
    }

    /**
     * Like htmlReportRow, but the label cell is bold through inline style and the value is wrapped
     * in a b tag. There is no style parameter, which marks group rows apart from their members.
     */
    private static String htmlReportGroup(String label, String value, String link) {
        StringBuilder buffer = new StringBuilder();

        String sep = LineSeparatorRecognizer.getDefaultSeparator();

        buffer.append("<tr>").append(sep);
        buffer.append("  <td width='4'>&nbsp;</td>").append(sep);

        if (link != null) {
            buffer.append("  <td width='400' class='formLabelSmUnder' style='font-weight:bold;'><a href='").append(link)
                            .append("' target='_blank'>").append(label).append("</a></td>").append(sep);
        } else {
            buffer.append("  <td width='400' class='formLabelSmUnder' style='font-weight:bold;'>").append(label).append("</td>").append(sep);
        }

        buffer.append("  <td width='80' align='center' class='formLabelSmUnder'><b>").append(value).append("</b></td>").append(sep);
        buffer.append("</tr>").append(sep);

        return buffer.toString();
    }

    /**
     * Generate text summary report file
     *
     * @param projectName
     *            project to summarize
     * @param file
     *            file to write summary to
     * @param encoding
     *            encoding to use for the file
     * @param types
     *            the type of documented issues
     *
     * @return true if the text summary report was successfully generated; false
     *         if not
     */
    public boolean generateTextSummaryReport(String projectName, File file, String encoding, int types) {
        // Writes every scan of the project one after another into one file. Unlike the single-scan
        // overload, this one does not check the project name or call canWrite first.
        OutputStreamWriter osw = null;
        FileOutputStream fos = null;
        PrintWriter pw = null;
        Session session = null;

        boolean status = true;

        try {
            session = HibernateFactory.getSession(projectName);

            Project project = ProjectDao.getProject(session, projectName);

            if (project == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") //$NON-NLS-1$
                                + projectName);
                return false;
            }

            // Opened with append false, so an existing file is truncated. The project lookup above
            // must succeed first, so a missing project leaves any existing file untouched.
            fos = new FileOutputStream(file, false);

            if (encoding.equals("systemDefault")) {
                osw = new OutputStreamWriter(fos);
            } else {
                osw = new OutputStreamWriter(fos, EncodingUtilities.getEncoding(encoding));
            }

            // Auto-flush is on, so each println pushes its line through to the stream as it is
            // written.
            pw = new PrintWriter(osw, true);

            String[] scanNames = ProjectDao.getScanNames(projectName, false);

            for (String sname : scanNames) {
                String ruleSetName = ProjectDao.getRuleSetName(projectName, sname);
                long rulesetId = GyzrConfig.getInstance().getRuleSetId(projectName, sname);
                // Each scan's result is AND-ed in, so one missing scan or disabled type makes the
                // overall result false while the other scans are still written.
                status &= generateTextSummaryReport(session, project, sname, ruleSetName, rulesetId, pw, types);
            }
        } catch (Throwable e) {
            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); // get heap back
                reportStatus(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), null, GObservableReportStatus.OUT_OF_MEMORY, true); //$NON-NLS-1$
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(e.getMessage(), e);
            return false;
        } finally {
            // Closing in order PrintWriter, writer, stream. Later closes of already closed streams
            // are harmless. Here, unlike the single-scan overload, a close failure turns the
            // result false.
            if (pw != null) {
                pw.flush();
                pw.close();
            }

            if (osw != null) {
                try {
                    osw.close();
                } catch (Exception ex) {
                    status = false;
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                    status = false;
                }
            }

            HibernateFactory.closeSession(session);
        }

        // Read after the finally block, so close failures recorded there are included in the
        // result.
        return status;
    }

    /**
     * Generate text summary report file
     *
     * @param projectName
     *            project to summarize
     * @param scanName
     *            name of the scan
     * @param file
     *            file to write summary to
     * @param encoding
     *            encoding to use for the file
     * @param types
     *            the type of documented issues
     *
     * @return true if the text summary report was successfully generated; false
     *         if not
     */
    public boolean generateTextSummaryReport(String projectName, String scanName, File file, String encoding, int types) {
        // A null or blank project name returns false before the rule set lookups and before the
        // file check.
        if ((projectName == null) || (projectName.trim().length() == 0)) {
            return false;
        }

        if (!canWrite(file)) {
            return false;
        }

        String ruleSetName = ProjectDao.getRuleSetName(projectName, scanName);
        long rulesetId = GyzrConfig.getInstance().getRuleSetId(projectName, scanName);

        OutputStreamWriter osw = null;
        FileOutputStream fos = null;
        PrintWriter pw = null;
        Session session = null;

        try {
            session = HibernateFactory.getSession(projectName);

            Project project = ProjectDao.getProject(session, projectName);

            if (project == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") //$NON-NLS-1$
                                + projectName);
                return false;
            }

            fos = new FileOutputStream(file, false);
            if (encoding.equals("systemDefault")) {
                osw = new OutputStreamWriter(fos);
            } else {
                osw = new OutputStreamWriter(fos, EncodingUtilities.getEncoding(encoding));
            }

            pw = new PrintWriter(osw, true);

            // Returns the helper's result directly. The finally block still runs first, flushing
            // and closing the writers before the caller receives the value.
            return generateTextSummaryReport(session, project, scanName, ruleSetName, rulesetId, pw, types);
        } catch (Throwable e) {
            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); // get heap back
                reportStatus(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), null, GObservableReportStatus.OUT_OF_MEMORY, true); //$NON-NLS-1$
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(e.getMessage(), e);
            return false;
        } finally {
            if (pw != null) {
                pw.flush();
                pw.close();
            }

            // Close failures are swallowed here, so they cannot change the value already returned
            // from the try.
            if (osw != null) {
                try {
                    osw.close();
                } catch (Exception e) {
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }

            HibernateFactory.closeSession(session);
        }
    }

    private boolean generateTextSummaryReport(Session session, Project project, String scanName,
                    String ruleSetName, long rulesetId, PrintWriter pw, int types) {
        // The language pair comes from the rule set id. Element 1 is the variant, which is printed
        // only when it is not null.
        String[] langArr = GIUtilities.getProgrammingLanguage(rulesetId);
        Scan scan = ProjectDao.getScanByName(project, scanName);

        if (scan == null) {
            GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                            "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") //$NON-NLS-1$
                            + scanName);
            return false;
        }

        // A scan that has none of the requested types enabled writes nothing and returns false. In
        // the project-wide overload this makes the overall result false.
        if (!ScanResultType.isScanTypeEnabled(scan, types)) {
            return false;
        }

        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // The header lines come first: generation date in medium date format, project, scan, rule
        // set and language.
        pw.println(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.CREATED_556") //$NON-NLS-1$
                        + df.format(new Date()));
        pw.println(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.PROJECT_557") //$NON-NLS-1$
                        + project.getName());
        pw.println(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.SCAN_558") //$NON-NLS-1$
                        + scanName);
        pw.println(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.RULESET_559") //$NON-NLS-1$
                        + ruleSetName);
        pw.println(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.PROGRAM_560") //$NON-NLS-1$
                        + langArr[0]);

        String languageVariant = langArr[1];

        if (languageVariant != null)
            pw.println(CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectIODao.LANGUAG_561") //$NON-NLS-1$
                            + languageVariant);

        // The machine-learning note considers all result types. The counts below use only the
        // requested types, so the note can mention predictions from a type that is not listed.
        ScanResultType[] typeArr = ScanResultType.getReportTypes(ScanResultType.ALL_RESULTS_TYPES_VALUE, project, scan);

        boolean containsMLResults = false;

        for (ScanResultType type : typeArr) {
            if (ScanResultType.isScanTypeEnabled(scan, type)) {
                int ml = ProjectDao.getAllMLCountForReportType(session, project, scan,
                                type);

                if (ml > 0) {
                    containsMLResults = true;

                    break;
                }
            }
        }

        if (containsMLResults)
            pw.println("note: results contain machine learning predictions");
        else
            pw.println("note: results do not contain machine learning predictions");

        // Line and file totals are passed as single-element parameter arrays into localized
        // message patterns.
        Object[] countParam = {ProjectDao.getLineCountForAllFiles(session, project, scan)};
        pw.println(CoreMessages.format(CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.ProjectIODao.THENUMB_562"), //$NON-NLS-1$
                        countParam));

        Object[] fileParameters = {ProjectDao.getFileCount(session, project, scan)};
        pw.println(CoreMessages.format(CoreMessages.getString(
                        "com.talmerel.database.hibernate.util.ProjectIODao.THENUMB_563"), //$NON-NLS-1$
                        fileParameters));

        typeArr = ScanResultType.getReportTypes(types, project, scan);

        for (ScanResultType type : typeArr) {
            if (ScanResultType.isScanTypeEnabled(scan, type)) {
                String label = ScanResultType.getTypeName(type);
                // The type name is wrapped in double quotes before formatting. For example a type
                // named T with predicted count 5 is passed as the parameters "T" (with its quotes)
                // and 5.
                Object[] parameters = {"\"" + label + "\"",
                                ProjectDao.getPredictedCountForReportType(session, project, scan,
                                                type)};

                pw.println(CoreMessages.format(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.THENUMB_564"), //$NON-NLS-1$
                                parameters));
            }
        }

        return true;
    }

    public String generateHTMLSummaryReport(ScanConfiguration scanConfig, String scanName, int maxResults) {
        // Delegates with doSetWidth set to true and no help protocol, passing maxResults through
        // unchanged.
        return generateHTMLSummaryReport(scanConfig, scanName, true, maxResults, null);
    }

    public String generateHTMLSummaryReport(ScanConfiguration scanConfig, String scanName, boolean doSetWidth,
                    int maxResults, String helpProtocol) {
        // A blank or null scan name returns an empty string, as does every failure below, so
        // callers cannot tell an empty report from an error.
        if ((scanName == null) || (scanName.trim().length() == 0)) {
            return "";
        }

        // The project name comes from the configuration, so the configuration must be non-null and
        // belong to the project whose scan is named.
        String projectName = scanConfig.getProjectName();
        String ruleSetName = ProjectDao.getRuleSetName(projectName, scanName);
        long ruleSetId = GyzrConfig.getInstance().getRuleSetId(projectName, scanName);

        Session session = null;

        try {
            session = HibernateFactory.getSession(projectName);

            Project project = ProjectDao.getProject(session, projectName);

            if (project == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") //$NON-NLS-1$
                                + projectName);
                return "";
            }

            Scan scan = ProjectDao.getScanByName(project, scanName);

            if (scan == null) {
                GyzrLogger.getLogger(ProjectIODao.class).error(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") //$NON-NLS-1$
                                + scanName);
                return "";
            }

            int fileCount = ProjectDao.getFileCount(session, project, scan);

            // A scan with no files yields an empty string instead of a report with zero counts.
            if (fileCount == 0)
                return "";

            String programmingLanguage = scanConfig.getProjectProgrammingLanguage();

            if ((scanConfig.getProjectLanguageVariant() != null)
                            && (!scanConfig.getProjectLanguageVariant().equals("NULL"))) {
                programmingLanguage = programmingLanguage + "("
                                + scanConfig.getProjectLanguageVariant() + ")";
            }

            // The template is rendered into memory, so the JVM default charset name is used
            // instead of a caller-chosen encoding.
            String encoding = Charset.defaultCharset().name();

            ScanResultType[] typeArr = ScanResultType.getReportTypes(ScanResultType.ALL_RESULTS_TYPES_VALUE, project, scan   );
            boolean containsMLResults = false;

            for (ScanResultType type : typeArr) {
                if (ScanResultType.isScanTypeEnabled(scan, type)) {
                    int ml = ProjectDao.getAllMLCountForReportType(session, project, scan,
                                    type);

                    if (ml > 0) {
                        containsMLResults = true;

                        break;
                    }
                }
            }

            String mlNote;

            if (containsMLResults)
                mlNote = "Results contain machine learning predictions";
            else
                mlNote = "Results do not contain machine learning predictions";

            List<TemplateFileSubstitution> substitutions = new ArrayList<TemplateFileSubstitution>();
            substitutions.add(new TemplateFileSubstitution("projectName", projectName, true));
            substitutions.add(new TemplateFileSubstitution("scanName", scanName, true));
            substitutions.add(new TemplateFileSubstitution("rulesetName", ruleSetName, true));
            substitutions.add(new TemplateFileSubstitution("programmingLanguage", programmingLanguage, true));
            substitutions.add(new TemplateFileSubstitution("lineCount", ""
                            + ProjectDao.getLineCountForAllFiles(session, project, scan), true));
            substitutions.add(new TemplateFileSubstitution("fileCount", "" + fileCount, true));
            substitutions.add(new TemplateFileSubstitution("mlNote", mlNote, true));
            substitutions.add(new TemplateFileSubstitution("projectBasepath", project.getBasePath(), true));

            // Each type section is filled only when that type is enabled. Otherwise every
            // placeholder of the section gets an empty value and the false flag.
            if (ScanResultType.isScanTypeEnabled(scan, ScanResultType.EMBEDDED_STRINGS)) {
                substitutions.add(new TemplateFileSubstitution("embeddedStringsCount",
                                ""
                                                + ProjectDao.getPredictedCountForReportType(
                                                                session, project, scan,
                                                                ScanResultType.EMBEDDED_STRINGS),
                                true));

                Map<String, Integer> typeCounts =
                                ProjectDao.getEmbeddedStringCounts(session, project, scan,
                                                ScanStatusType.ACTIVE.toLowerCase());

                substitutions.add(new TemplateFileSubstitution("priorityCCount",
                                "" + typeCounts.get("0"), true));
                substitutions.add(new TemplateFileSubstitution("priority1Count",
                                "" + typeCounts.get("1"), true));
                substitutions.add(new TemplateFileSubstitution("priority2Count",
                                "" + typeCounts.get("2"), true));
                substitutions.add(new TemplateFileSubstitution("priority3Count",
                                "" + typeCounts.get("3"), true));
                substitutions.add(new TemplateFileSubstitution("priority4Count",
                                "" + typeCounts.get("4"), true));
                substitutions.add(new TemplateFileSubstitution("priority5Count",
                                "" + typeCounts.get("5"), true));
            } else {
                substitutions.add(new TemplateFileSubstitution("embeddedStringsCount", "", false));
                substitutions.add(new TemplateFileSubstitution("priorityCCount", "", false));
                substitutions.add(new TemplateFileSubstitution("priority1Count", "", false));
                substitutions.add(new TemplateFileSubstitution("priority2Count", "", false));
                substitutions.add(new TemplateFileSubstitution("priority3Count", "", false));
                substitutions.add(new TemplateFileSubstitution("priority4Count", "", false));
                substitutions.add(new TemplateFileSubstitution("priority5Count", "", false));
            }

            if (ScanResultType.isScanTypeEnabled(scan, ScanResultType.UNSAFE_METHODS)) {
                substitutions.add(new TemplateFileSubstitution("localeSensitiveMethodsCount",
                                ""
                                                + ProjectDao.getPredictedCountForReportType(
                                                                session, project, scan,
                                                                ScanResultType.UNSAFE_METHODS),
                                true));

                Map<String, Integer> typeCounts =
                                ProjectDao.getUnsafeMethodCounts(session, project, scan,
                                                ScanStatusType.ACTIVE.toLowerCase(), -1);

                StringBuilder buffer = new StringBuilder();

                for (String typeName : typeCounts.keySet()) {
                    Integer howMany = typeCounts.get(typeName);
                    // Group rows are passed no help URL and render as plain bold text. Only
                    // ordinary entries look up a help link.
                    String helpUrl = null;

                    if (howMany < 0) {
                        typeName = typeName.substring("GRP ".length());
                        buffer.append(htmlReportGroupSummary(
                                        GIUtilities.replaceHTMLChars(typeName),
                                        new Integer(-howMany).toString(), helpUrl));
                    } else {
                        helpUrl = GIUtilities.getPatternHelpUrl(ruleSetId,
                                        ScanResultType.UNSAFE_METHODS, typeName);
                        buffer.append(htmlReportRowSummary(GIUtilities.replaceHTMLChars(typeName),
                                        howMany.toString(), helpUrl,
                                        "style='padding-left:15px;'"));
                    }
                }

                substitutions.add(new TemplateFileSubstitution("localeSensitiveMethodsRows",
                                buffer.toString(), true));
            } else {
                substitutions.add(new TemplateFileSubstitution("localeSensitiveMethodsCount", "",
                                false));
                substitutions.add(new TemplateFileSubstitution("localeSensitiveMethodsRows", "",
                                false));
            }

            if (ScanResultType.isScanTypeEnabled(scan, ScanResultType.GENERAL_PATTERNS)) {
                substitutions.add(new TemplateFileSubstitution("generalPatternsCount", ""
                                + ProjectDao.getPredictedCountForReportType(session, project, scan,
                                                ScanResultType.GENERAL_PATTERNS), true));

                Map<String, Integer> typeCounts =
                                ProjectDao.getReportTypeCounts(session, project, scan,
                                                ScanResultType.GENERAL_PATTERNS,
                                                ScanStatusType.ACTIVE.toLowerCase(), -1);

                StringBuilder buffer = new StringBuilder();

                for (String typeName : typeCounts.keySet()) {
                    Integer howMany = typeCounts.get(typeName);
                    String helpUrl = GIUtilities.getPatternHelpUrl(ruleSetId,
                                    ScanResultType.GENERAL_PATTERNS, typeName);

                    buffer.append(htmlReportRowSummary(GIUtilities.replaceHTMLChars(typeName),
                                    howMany.toString(), helpUrl, null));
                }

                substitutions.add(new TemplateFileSubstitution("generalPatternsRows",
                                buffer.toString(), true));
            } else {
                substitutions.add(new TemplateFileSubstitution("generalPatternsCount", "", false));
                substitutions.add(new TemplateFileSubstitution("generalPatternsRows", "", false));
            }

            if (ScanResultType.isScanTypeEnabled(scan, ScanResultType.IMAGE_REFERENCES)) {
                substitutions.add(new TemplateFileSubstitution("staticFileReferencesCount",
                                ""
                                                + ProjectDao.getPredictedCountForReportType(
                                                                session, project, scan,
                                                                ScanResultType.IMAGE_REFERENCES),
                                true));

                Map<String, Integer> typeCounts =
                                ProjectDao.getReportTypeCounts(session, project, scan,
                                                ScanResultType.IMAGE_REFERENCES,
                                                ScanStatusType.ACTIVE.toLowerCase(), -1);

                StringBuilder buffer = new StringBuilder();

                for (String typeName : typeCounts.keySet()) {
                    Integer howMany = typeCounts.get(typeName);
                    String helpUrl = GIUtilities.getPatternHelpUrl(ruleSetId,
                                    ScanResultType.IMAGE_REFERENCES, typeName);

                    buffer.append(htmlReportRowSummary(GIUtilities.replaceHTMLChars(typeName),
                                    howMany.toString(), helpUrl, null));
                }

                substitutions.add(new TemplateFileSubstitution("staticFileReferencesRows",
                                buffer.toString(), true));
            } else {
                substitutions.add(new TemplateFileSubstitution("staticFileReferencesCount", "",
                                false));
                substitutions.add(new TemplateFileSubstitution("staticFileReferencesRows", "",
                                false));
            }

            // The filled template is rendered into a StringWriter and returned as a String, so no
            // file is written by this overload.
            StringWriter writer = new StringWriter();

            GIUtilities.createFileFromTemplate(writer, "ProjectScanSummaryTemplate.html", encoding,
                            substitutions);
            return writer.toString();
        } catch (Throwable e) {
            if (e instanceof OutOfMemoryError) {
                MemoryWarningSystem.getInstance().freeHedgeData(); 
                reportStatus(CoreMessages.getString(
                                "com.talmerel.database.hibernate.util.ProjectIODao.OUTOFME_293"), null, GObservableReportStatus.OUT_OF_MEMORY, true); //$NON-NLS-1$
            }

            GyzrLogger.getLogger(ProjectIODao.class).error(e.getMessage(), e);
            // Any failure, including OutOfMemoryError after the hedge memory is freed, returns an
            // empty string. The finally block closes the session.
            return "";
        } finally {
            HibernateFactory.closeSession(session);
        }
    }

    /**
     * A two-cell row: the label left-aligned, linked when a URL is given and styled when a style
     * is given, and the value right-aligned. There is no spacer cell, unlike the file report's
     * rows.
     */
    private static String htmlReportRowSummary(String label, String value, String link,
                    String style) {
        StringBuilder buffer = new StringBuilder();

        String sep = LineSeparatorRecognizer.getDefaultSeparator();

        buffer.append("<tr>").append(sep);

        if (link != null) {
            if (style != null) {
                buffer.append("  <td align='left' class='formLabelSmUnder' ").append(style).append("><a href='").append(link).append("' target='_blank'>")
                                .append(label).append("</a></td>").append(sep);
            } else {
                buffer.append("  <td align='left' class='formLabelSmUnder'><a href='").append(link).append("' target='_blank'>").append(label)
                                .append("</a></td>").append(sep);
            }
        } else {
            if (style != null) {
                buffer.append("  <td align='left' class='formLabelSmUnder' ").append(style).append(">").append(label).append("</td>").append(sep);
            } else {
                buffer.append("  <td align='left' class='formLabelSmUnder'>").append(label).append("</td>").append(sep);
            }
        }

        buffer.append("  <td align='right' class='formLabelSmUnder'>").append(value).append("</td>").append(sep);
        buffer.append("</tr>").append(sep);

        return buffer.toString();
    }

    /**
     * The bold group form of the summary row. The value cell carries two align attributes, and the
     * right alignment comes first in the tag.
     */
    private static String htmlReportGroupSummary(String label, String value, String link) {
        StringBuilder buffer = new StringBuilder();

        String sep = LineSeparatorRecognizer.getDefaultSeparator();

        buffer.append("<tr>").append(sep);

        if (link != null) {
            buffer.append("  <td align='left' class='formLabelSmUnder' style='font-weight:bold;'><a href='").append(link).append("' target='_blank'>")
                            .append(label).append("</a></td>").append(sep);
        } else {
            buffer.append("  <td align='left' class='formLabelSmUnder' style='font-weight:bold;'>").append(label).append("</td>").append(sep);
        }

        buffer.append("  <td align='right' align='center' class='formLabelSmUnder'><b>").append(value).append("</b></td>").append(sep);

        buffer.append("</tr>").append(sep);

        return buffer.toString();
    }

    // Doubles single quotes so the value can sit inside an HQL string literal
    private static String escapeQuotes(String value) {
        // A null value is returned as null, and concatenating it into a query literal produces the
        // text 'null'.
        if (value == null) {
            return null;
        }

        // Doubling each quote keeps the value inside its HQL string literal: o'x becomes o''x and
        // is stored as the single literal 'o''x'.
        return value.replace("'", "''");
    }

    /**
     * Synchronized on the single instance, so concurrent report calls run the existence and
     * directory creation check one at a time.
     */
    private synchronized boolean canWrite(File file) {
        // check if target file already exists
        if (file.exists()) {
            // An existing file is judged only by its own write permission.
            return file.canWrite();
        }

        // get parent directory
        File parent = file.getParentFile();

        // A bare file name has no parent in File's terms; it is accepted without any directory
        // check.
        if (parent == null) {
            return true;
        } else {
            // An existing parent is accepted without checking whether it is writable, so a write
            // can still fail later inside the report method.
            if (parent.exists()) {
                return true;
            } else {
                // no parent directory, create it
                if (!parent.mkdirs())
                    return false;
            }
        }

        // Reached after mkdirs created the whole missing chain, for example out/a for out/a/b.xls.
        // Those directories remain even if the report later aborts.
        return true;
    }
}
