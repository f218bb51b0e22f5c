package com.talmerel.database.hibernate.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talmerel.database.hibernate.facade.ProjectCollection;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.RuleSet;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanFilter;
import com.talmerel.database.hibernate.pojos.ScanType;
import com.talmerel.scanner.investigator.DiagnosticsReport;
import com.talmerel.scanner.StubRulesServer;
import com.talmerel.scanner.investigator.LoginExecutor;
import com.talmerel.scanner.investigator.LoginExecutorStatus;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrConfig;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import jxl.Cell;
import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each report of a scan holding results of every type, stored through ProjectDao.
 */
public class ProjectIODaoTest {

    /**
     * One folder for the class holds the database and every report file the tests write.
     */
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    private static final String PROJECT = "Reports";
    private static final String SCAN = "Scan";
    private final ProjectIODao io = ProjectIODao.getInstance();

    @BeforeClass
    public static void storeScanResults() throws Exception {
        // The database files go in their own subfolder, apart from the reports written to the
        // root.
        HibernateFactory.setDataDirectory(dir.newFolder("db").getAbsolutePath());
        HibernateFactory.closeSessionFactory();
        HibernateFactory.closeMasterSessionFactory();
        createProject(PROJECT, true);
        createProject("Empty", false);
        GyzrConfig.getInstance().setSelectedProjectName(PROJECT);
        // active: 2 embedded strings, 1 locale-sensitive method, 3 general patterns, 1 static file reference
        ProjectDao.addScanResults(PROJECT, SCAN, new ArrayList<ScanResultRow>(Arrays.asList(
                row("A.java", ScanResultType.EMBEDDED_STRINGS, "active", 1, "String"),
                row("A.java", ScanResultType.EMBEDDED_STRINGS, "active", 0, "String"),
                row("B.java", ScanResultType.EMBEDDED_STRINGS, "ignore", 1, "String"),
                row("B.java", ScanResultType.UNSAFE_METHODS, "active", 1, "Date:format"),
                row("C.java", ScanResultType.GENERAL_PATTERNS, "active", 1, "TODO"),
                row("C.java", ScanResultType.GENERAL_PATTERNS, "active", 1, "TODO"),
                row("C.java", ScanResultType.GENERAL_PATTERNS, "active", 1, "TODO"),
                row("C.java", ScanResultType.IMAGE_REFERENCES, "active", 1, "logo.gif"),
                row("D.java", ScanResultType.IMAGE_REFERENCES, "todo", 1, "icon.gif"))));
    }

    @AfterClass
    public static void closeDatabases() {
        HibernateFactory.closeSessionFactory();
        HibernateFactory.closeMasterSessionFactory();
    }

    private static void createProject(String name, boolean withScan) {
        ProjectCollection data = new ProjectCollection();
        data.getProjects().add(new Project(name, "", null, dir.getRoot().getPath(), new Date(), new Date()));
        if (withScan) {
            Scan scan = new Scan();
            scan.setName(SCAN);
            scan.setLastScanDate(new Date(0));
            // All four types are enabled, so every report has a part for each type.
            for (int t = 1; t <= 4; t++) {
                ScanType type = new ScanType();
                type.setResultType(t);
                type.setEnabled(true);
                scan.getScanTypes().add(type);
            }
            data.getScans(name).add(scan);
            RuleSet ruleSet = new RuleSet();
            ruleSet.setRulesetId(1L); // the stand-in's Java ruleset
            ruleSet.setName("Java rules");
            ruleSet.setLanguage("java");
            data.setRuleSet(ruleSet, name, SCAN);
        }
        MasterDao dao = MasterDao.getInstance(); // opens the master database, which tells useMultipleDb
        if (HibernateFactory.useMultipleDb()) {
            dao.addMultipleProject(name);
        }
        assertTrue(dao.saveProjectCollection(data, new GObservable()));
    }

    private static ScanResultRow row(String file, ScanResultType type, String status, int priority, String reason) {
        ScanResultRow row = new ScanResultRow();
        row.setScanResultFile(new File(dir.getRoot(), file).getPath());
        row.setResultType(type.getValue());
        row.setLineNum(3);
        row.setDetail("issue in " + file);
        row.setLineText("code of " + file);
        row.setStatus(status);
        row.setPriority(priority);
        row.setFilterReason(reason);
        row.setDisplayValue(reason.replaceFirst(".*:", ""));
        return row;
    }

    private static String read(File file) throws Exception {
        // Read in the platform charset, which the reports written with systemDefault are expected
        // to use.
        return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
    }

    private static int[] rowsPerSheet(Workbook book) {
        int[] rows = new int[book.getNumberOfSheets()];
        for (int i = 0; i < rows.length; i++) {
            // jxl's row count includes the heading row.
            rows[i] = book.getSheet(i).getRows();
        }
        return rows;
    }

    /** The numbers in the second column of the sheet, top down. */
    private static List<Integer> counts(Sheet sheet) {
        List<Integer> counts = new ArrayList<Integer>();
        // Only number cells count, so headings and blanks in the column are skipped.
        for (Cell cell : sheet.getColumn(1)) {
            if (cell.getType() == CellType.NUMBER) {
                counts.add(Integer.valueOf(cell.getContents()));
            }
        }
        return counts;
    }

    @Test
    public void detailedCsvHoldsTheActiveAndTodoRows() throws Exception {
        File csv = new File(dir.getRoot(), "detail.csv");
        assertTrue(io.generateDetailedCSVReport(PROJECT, SCAN, csv, "systemDefault",
                ScanResultType.ALL_RESULTS_TYPES_VALUE, null, null, null));

        String[] lines = read(csv).split("\r?\n");
        assertEquals(1 + 8, lines.length);
        assertTrue(lines[1], lines[1].contains("A.java") && lines[1].contains("issue in A.java"));
        assertFalse(read(csv).contains("ignore"));
    }

    @Test
    public void detailedExcelHasASheetOfEachType() throws Exception {
        File xls = new File(dir.getRoot(), "detail.xls");
        assertTrue(io.generateDetailedExcelReport(PROJECT, SCAN, xls, ScanResultType.ALL_RESULTS_TYPES_VALUE,
                null, null, null));

        Workbook book = Workbook.getWorkbook(xls);
        // a heading and the active and todo rows: embedded strings, methods, patterns, file references
        assertArrayEquals(new int[] { 3, 2, 4, 3 }, rowsPerSheet(book));
        // Sheet 2 holds the patterns; jxl's getCell takes column then row, so this is the third
        // column of the first data row.
        assertEquals("C.java", book.getSheet(2).getCell(2, 1).getContents());
    }

    @Test
    public void detailedXmlCountsAndListsEveryResult() throws Exception {
        File xml = new File(dir.getRoot(), "detail.xml");
        StubRulesServer server = new StubRulesServer();
        try {
            // logged in, the scan's ruleset is found: a plain embedded string has no rule of it
            MasterDao.getInstance().setConfigValue(GyzrConfig.class, "server_url", server.getUrl());
            GyzrConfig.getInstance().loadConfig();
            assertEquals(LoginExecutorStatus.SUCCESS, LoginExecutor.getInstance().login("demo", "demo-pass"));
            assertTrue(io.generateDetailedXMLReport(LoginExecutor.getUser(), PROJECT, SCAN, xml, "UTF-8",
                    ScanResultType.ALL_RESULTS_TYPES_VALUE, null, null, null));
        } finally {
            // The server is stopped even if the login or the report fails.
            server.stop();
        }

        Element scan = new SAXBuilder().build(xml).getRootElement().getChild("Scan");
        // Total counts all nine rows, active the seven active ones, filecount the four files A to
        // D.
        assertEquals("9", scan.getAttributeValue("total"));
        assertEquals("7", scan.getAttributeValue("active"));
        assertEquals("4", scan.getAttributeValue("filecount"));
        int results = 0;
        // Results may be split over several ScanResults elements, so their children are summed.
        for (Object o : scan.getChildren("ScanResults")) {
            results += ((Element) o).getChildren("result").size();
        }
        assertEquals(9, results);
    }

    @Test
    public void htmlSummaryFillsEveryTemplateKey() throws Exception {
        File html = new File(dir.getRoot(), "summary.html");
        assertTrue(io.generateHTMLSummaryReport(PROJECT, SCAN, html, "UTF-8", "http://localhost", "Summary",
                ScanResultType.ALL_RESULTS_TYPES_VALUE));

        String text = read(html);
        // No @key@ placeholder may be left unfilled.
        assertFalse(text, text.matches("(?s).*@\\w+@.*"));
        // Each type row ends with its active count: 2 embedded strings and 3 general patterns.
        assertTrue(text.matches("(?s).*Embedded Strings</td>[^\n]*>2</td></tr>.*"));
        assertTrue(text.matches("(?s).*General Patterns</td>[^\n]*>3</td></tr>.*"));
        assertTrue(text.matches("(?s).*>format</td>\\s*<td[^>]*>1</td>.*"));
    }

    @Test
    public void scanSummaryLeavesOutTheDisabledTypes() {
        ScanConfiguration config = GyzrConfig.getInstance().getScanConfiguration(PROJECT, SCAN);
        String text = io.generateHTMLSummaryReport(config, SCAN, 100);

        assertFalse(text, text.matches("(?s).*@\\w+@.*"));
        assertTrue(text.contains("Files scanned:</td><td>4<"));
        assertTrue(text.matches("(?s).*Static File References</td>[^\n]*>1</td></tr>.*"));
    }

    @Test
    public void textSummaryCountsEachType() throws Exception {
        File txt = new File(dir.getRoot(), "summary.txt");
        assertTrue(io.generateTextSummaryReport(PROJECT, SCAN, txt, "systemDefault", ScanResultType.ALL_RESULTS_TYPES_VALUE));

        String text = read(txt);
        assertTrue(text, text.contains(SCAN) && text.contains("Java rules"));
        // Active counts in the order of ScanResultType.values(), whose first four entries the loop
        // treats as the four types.
        int[] active = { 2, 1, 3, 1 };
        for (int i = 0; i < active.length; i++) {
            String label = Pattern.quote("\"" + ScanResultType.getTypeName(ScanResultType.values()[i]) + "\"");
            // The label is matched in quotes; non-digits are skipped and the word boundary keeps 2
            // from matching a longer number such as 23.
            assertTrue(text, text.matches("(?s).*" + label + "\\D*" + active[i] + "\\b.*"));
        }
    }

    @Test
    public void aggregateReportSumsUpEachScan() throws Exception {
        File xls = new File(dir.getRoot(), "aggregate.xls");
        assertTrue(io.generateAggReport(PROJECT, xls, null, null, null));

        Workbook book = Workbook.getWorkbook(xls);
        // Sheets 1 to 4 match the detailed Excel report; sheet 0 holds the sums.
        assertArrayEquals(new int[] { 3, 2, 4, 3 }, Arrays.copyOfRange(rowsPerSheet(book), 1, 5));
        // lines, files, then the active and todo results of each type
        assertEquals(Arrays.asList(0, 4, 2, 1, 3, 2), counts(book.getSheet(0)));
    }

    @Test
    public void aggregateSummaryCountsEachPattern() throws Exception {
        File xls = new File(dir.getRoot(), "aggsummary.xls");
        assertTrue(io.generateAggSummaryReport(PROJECT, xls));

        // each type's active count, then its priorities (C, 1..5), method group and method, or patterns
        assertEquals(Arrays.asList(2, 1, 1, 0, 0, 0, 0, 1, 1, 1, 3, 3, 1, 1),
                counts(Workbook.getWorkbook(xls).getSheet(0)));
    }

    @Test
    public void aggregateReportsOfAProjectWithoutScansAreReadable() throws Exception {
        File agg = new File(dir.getRoot(), "empty-agg.xls");
        File summary = new File(dir.getRoot(), "empty-summary.xls");
        // Return values are not checked; each file must open with one sheet.
        io.generateAggReport("Empty", agg, null, null, null);
        io.generateAggSummaryReport("Empty", summary);

        assertEquals(1, Workbook.getWorkbook(agg).getNumberOfSheets());
        assertEquals(1, Workbook.getWorkbook(summary).getNumberOfSheets());
    }

    @Test
    public void diagnosticsReportShowsTheScanAndItsBanner() throws Exception {
        // A five-byte file whose last byte, 7, is checked after the report copies the banner.
        File banner = dir.newFile("banner.gif");
        Files.write(banner.toPath(), new byte[] { 'G', 'I', 'F', 0, 7 });
        ScanConfiguration config = new ScanConfiguration(PROJECT, SCAN);
        config.setDiagnosticResultDirectory(new File(dir.getRoot(), "diag").getPath());

        DiagnosticsReport.generateReport(config, null, banner.toURI().toURL(), "Diagnostics", "Java rules", PROJECT,
                "java", null);

        String text = read(new File(config.getDiagnosticScanPath()));
        assertFalse(text, text.matches("(?s).*@\\w+@.*"));
        assertTrue(text.contains("Files scanned:</td><td>4<") && text.contains("<td>Java rules</td>"));
        // The banner is copied as images/rptBanner.gif into the result directory, byte for byte.
        byte[] image = Files.readAllBytes(new File(config.getDiagnosticResultDirectory(), "images/rptBanner.gif").toPath());
        assertEquals(7, image[4]);
    }

    @Test
    public void filtersTemplateGivesTheDefaultFilter() {
        List<ScanFilter> filters = ScanFilter.createFiltersFromTemplate();

        assertEquals(1, filters.size());
        assertEquals("Default", filters.get(0).getName());
        assertTrue(filters.get(0).getViewTODO() && !filters.get(0).getViewIgnore());
        // Index 5 of the prediction view flags is off in the default filter.
        assertFalse(filters.get(0).getViewPrediction()[5]);
    }
}
