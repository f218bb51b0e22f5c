/*
 * Scans a small Java project against the local rules server once for the class, then drives the
 * front-end tools over that stored scan. It covers the inspector workbook, inserting and removing
 * an ignore comment, a rescan after one file changes, and a diagnostic scan. The project has two
 * Java files and two non-code files; the tests read results back from the scan named "Strings".
 * The rescan test rewrites B.java, but the new text keeps three lines and one string, so the other
 * tests' counts hold in any order.
 */
package com.talmerel.scanner.investigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talmerel.database.hibernate.util.HibernateFactory;
import com.talmerel.database.hibernate.util.ProjectDao;
import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.GyzrLiteTest;
import com.talmerel.scanner.StubRulesServer;
import com.talmerel.scanner.inspector.Inspector;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GObservable.GObservableReportStatus;
import com.talmerel.scanner.util.GyzrConfig;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The front end's calls around a scan (inspector, comment insertion, rescan, diagnostic scan) on a small Java
 * project that the runner scanned against the rules server stand-in.
 */
public class ScanToolsTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Names used both in the project definition and when reading results back.
	 */
	private static final String PROJECT = "Tools";
	private static final String SCAN = "Strings";
	/**
	 * "[number]" is replaced with the string's order on its line, giving $NON-NLS-1$ for the first
	 * string.
	 */
	private static final String IGNORE = "$NON-NLS-[number]$";

	private static StubRulesServer server;
	private static File tree;

	@BeforeClass
	public static void scanProject() throws Exception
	{
		server = new StubRulesServer();
		// The data folder is set and both session factories are closed before the scan, so the
		// scan and the later lookups are expected to use databases in the temporary folder.
		System.setProperty("gyzr.data", folder.newFolder("data").getPath());
		HibernateFactory.closeSessionFactory();
		HibernateFactory.closeMasterSessionFactory();
		tree = folder.newFolder("tree");
		// A.java has five lines and one string, "Good morning".
		write("A.java", "class A {\n    String a() {\n        return \"Good morning\";\n    }\n}\n"); // B.java has no final line break
		// B.java has three lines and one string, "Good night".
		write("B.java", "class B {\n    String b = \"Good night\";\n}");
		// notes.txt and README are not Java; they appear only in the inspector's sheet for other
		// files.
		write("notes.txt", "no code");
		write("README", "no code");
		File definition = folder.newFile();
		// The definition logs in with the server's account, names the project and its path, writes
		// CSV reports, and lists two scans over the same tree.
		Files.write(definition.toPath(), ("<gzproject><login><username>demo</username><password>demo-pass</password><server>"
				+ server.getUrl() + "</server></login><project-name>" + PROJECT + "</project-name><project-path>" + tree
				+ "</project-path><report-path>" + folder.newFolder("reports") + "</report-path><report-type>CSV</report-type>"
				+ "<scans>" + scan("First") + scan(SCAN) + "</scans></gzproject>").getBytes(StandardCharsets.UTF_8));
		// An exit status of 0 means both scans finished; every test depends on this stored result.
		assertEquals(0, GyzrLiteTest.scanBehindTheLicenceCheck(definition));
	}

	/** A scan of the whole tree; the one that runs first keeps the files' first records. */
	private static String scan(String name)
	{
		// Only the name differs between the two scans; both use the server's Java ruleset.
		return "<scan><scan-name>" + name + "</scan-name><ruleset-name>Java</ruleset-name>"
				+ "<ruleset-owner>rules@example.com</ruleset-owner></scan>";
	}

	@AfterClass
	public static void stopServer()
	{
		// The property is cleared and the factories closed so later test classes do not use this
		// class's data folder.
		server.stop();
		System.clearProperty("gyzr.data");
		HibernateFactory.closeSessionFactory();
		HibernateFactory.closeMasterSessionFactory();
	}

	private static File write(String name, String content) throws Exception
	{
		File file = new File(tree, name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static ScanConfiguration config()
	{
		// The configuration of the "Strings" scan, as stored in the preferences.
		return GyzrConfig.getInstance().getScanConfiguration(PROJECT, SCAN);
	}

	private static List<ScanResultRow> strings(String file)
	{
		// The stored embedded-string rows of one file in the "Strings" scan, looked up by the
		// file's full path.
		return ProjectDao.getScanResultsForFile(PROJECT, SCAN, new File(tree, file).getPath(), ScanResultType.EMBEDDED_STRINGS);
	}

	@Test
	public void inspectorWorkbookCountsFilesAndLinesPerGroup() throws Exception
	{
		File xls = new File(folder.getRoot(), "inspector.xls");
		Inspector inspector = new Inspector();
		inspector.loadList(); // no stored groups: the server's list
		// The report covers the whole tree; false is passed as the third argument.
		assertTrue(inspector.runReport(tree.getPath(), xls.getPath(), false));

		Workbook workbook = Workbook.getWorkbook(xls);
		Sheet summary = workbook.getSheet(0);
		// The cells are addressed by column, then row. Row 1 of the summary is the Java group,
		// with 2 files and 5 + 3 = 8 lines.
		assertEquals("Java", summary.getCell(0, 1).getContents());
		assertEquals("2", summary.getCell(2, 1).getContents());
		assertEquals("8", summary.getCell(3, 1).getContents());
		assertEquals("java", summary.getCell(1, 2).getContents());
		Sheet java = workbook.getSheet("JAVA");
		Map<String, String> lines = new HashMap<String, String>();
		// Row 0 is skipped; each later row maps the file's name to its line count, and the TreeMap
		// sorts them for a stable string.
		for (int row = 1; row < java.getRows(); row++) {
			lines.put(new File(java.getCell(1, row).getContents()).getName(), java.getCell(2, row).getContents());
		}
		assertEquals("{A.java=5, B.java=3}", new TreeMap<String, String>(lines).toString());
		// The last sheet lists the files of no known group: README has no extension and shows as
		// NONE, notes.txt shows as TXT.
		Sheet other = workbook.getSheet(workbook.getNumberOfSheets() - 1);
		assertEquals("NONE", other.getCell(0, 1).getContents());
		assertEquals(new File(tree, "README").getPath(), other.getCell(1, 1).getContents());
		assertEquals("TXT", other.getCell(0, 2).getContents());
		workbook.close();
	}

	@Test
	public void commentInsertorInsertsAndRemovesTheIgnoreComment() throws Exception
	{
		File file = new File(tree, "A.java");
		String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The first, and only, string row of A.java, "Good morning".
		ScanResultRow row = strings("A.java").get(0);
		StringBuilder edited = new StringBuilder(content);
		// The editor applies insertions and replacements to a copy of the text, so the file on
		// disk stays unchanged.
		ICommentInsertorExecutor editor = new ICommentInsertorExecutor() {
			public void insert(String text, int offset) {
				edited.insert(offset, text);
			}

			public void replaceRange(String text, int start, int end) {
				edited.replace(start, end, text);
			}
		};

		CommentInsertor insertor = new CommentInsertor(file, content, editor, config().getExtensionsData());
		int order = insertor.getIssueLineOrder("java", null, row, PROJECT, SCAN, ScanResultType.EMBEDDED_STRINGS);
		// Order 1 means this is the first string on its line; it becomes the number in the ignore
		// comment.
		assertEquals(1, order);
		assertTrue(insertor.copyInlineComment(PROJECT, SCAN, ScanResultType.EMBEDDED_STRINGS, row,
				IGNORE.replace("[number]", "" + order), "java", null, IGNORE));
		// The comment is expected after the statement's semicolon, preceded by two spaces.
		assertEquals(content.replace("\"Good morning\";", "\"Good morning\";  //$NON-NLS-1$"), edited.toString());

		// A new insertor is built over the edited text, since removal must work on the text that
		// now holds the comment.
		new CommentInsertor(file, edited.toString(), editor, config().getExtensionsData())
				.removeNLSComment(row, order, row.getOffset(), "java", null, IGNORE);
		// Removal is expected to leave the two spaces before the line break; the comparison strips
		// them.
		assertEquals(content, edited.toString().replace(";  \n", ";\n"));
	}

	@Test
	public void rescanScansOnlyTheChangedFile() throws Exception
	{
		// The id of A.java's row shows later whether A.java was scanned again.
		long unchanged = strings("A.java").get(0).getId();
		File b = write("B.java", "class B {\n    String b = \"Good evening\";\n}");
		// Setting the modification time a minute ahead makes B.java newer than the stored scan
		// even on a file system with coarse timestamps.
		b.setLastModified(System.currentTimeMillis() + 60000); // clearly after the first scan

		List<String> scanned = new ArrayList<String>();
		// The observer records the message of each SCANNING_FILE status, one per file the rescan
		// actually scans.
		ScanExecutor executor = new ScanExecutor((o, arg) -> {
			if (((GObservable) o).getStatus() == GObservableReportStatus.SCANNING_FILE) {
				scanned.add(((GObservable) o).getMessage());
			}
		}, config());
		assertTrue(executor.executeRescan(new Vector<File>(Arrays.asList(new File(tree, "A.java"), b)), true, false, false));

		assertEquals(ScanController.ScanExecutionStatus.SCAN_FINISHED_SUCESSFULLY, executor.getState());
		assertEquals(1, scanned.size());
		// Only B.java is scanned although both files were passed; the message is shown if the
		// check fails.
		assertTrue(scanned.get(0), scanned.get(0).endsWith("/B.java"));
		assertEquals("\"Good evening\"", strings("B.java").get(0).getDetail());
		// A.java keeps its stored row with the same id, since it was not scanned again.
		assertEquals(unchanged, (long) strings("A.java").get(0).getId());
	}

	@Test
	public void diagnosticScanReportsTheRulesetAndTheIssuesOfAllFiles() throws Exception
	{
		ScanConfiguration config = config();
		File dir = folder.newFolder("diagnostics");
		config.setDiagnosticResultDirectory(dir.getPath());
		// The report is written into a new folder, and diagnostic mode is turned on for this scan
		// only.
		config.setDiagnosticScan(true);
		try {
			ScanExecutor executor = new ScanExecutor((o, arg) -> { }, config);
			assertTrue(executor.executeScan(true, false));
			assertEquals(ScanController.ScanExecutionStatus.SCAN_FINISHED_SUCESSFULLY, executor.getState());
		}
		finally {
			// Diagnostic mode is turned off again even if the scan or an assertion fails, so later
			// uses of this configuration run normal scans.
			config.setDiagnosticScan(false);
		}
		String html = new String(Files.readAllBytes(new File(config.getDiagnosticScanPath()).toPath()), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("Ruleset:</td><td>Java<"));
		// Only A.java and B.java count as scanned files; together they hold the 2 embedded
		// strings.
		assertTrue(html, html.contains("Files scanned:</td><td>2<"));
		assertTrue(html, html.contains("<td>Embedded Strings</td><td>2<"));
	}
}
