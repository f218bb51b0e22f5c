/*
 * Checks ExportImportManager's project export and import and its lite definition export and
 * import, giving each phase its own data directory so an import lands in a database that has never
 * held the project. Class setup logs in to a StubRulesServer and writes a one-class Java source
 * tree; each test then imports a definition built by definition and compares scan settings and
 * exported result rows before and after the transfer. The anonymous observer is added and removed
 * around every test; it records each reported status in order and answers both overwrite prompts
 * with yes. useDatabase must run before a phase touches any database, because it closes both
 * session factories and points the data directory at a new folder.
 */
package com.talmerel.database.hibernate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmerel.database.hibernate.facade.ScanFacade;
import com.talmerel.database.hibernate.facade.ScanTypeFacade;
import com.talmerel.scanner.StubRulesServer;
import com.talmerel.scanner.investigator.LoginExecutor;
import com.talmerel.scanner.investigator.ScanExecutor;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GObservable.GObservableReportStatus;
import com.talmerel.scanner.util.GyzrConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeSet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Export and import of projects through ExportImportManager's public calls, as the front end makes them, against the
 * rules server stand-in; each import goes into a database of its own.
 */
public class ExportImportManagerTest
{
	/**
	 * A class rule keeps one folder for the whole class, so the source tree written in logIn and
	 * the exported zip stay readable by every test until JUnit deletes the folder.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static StubRulesServer server;

	/**
	 * listen and stopListening pair around each test, so frontEnd is registered only while one
	 * test runs.
	 */
	private final ExportImportManager eim = ExportImportManager.getInstance();

	/** the statuses reported, in order */
	private final List<GObservableReportStatus> statuses = new ArrayList<GObservableReportStatus>();

	/** answers the overwrite prompts with yes, keeping the suggested merge */
	private final Observer frontEnd = new Observer()
	{
		// Runs on each notification the observed object sends, and records its status before
		// looking at the prompt.
		public void update(Observable o, Object arg)
		{
			GObservable observable = (GObservable) o;
			statuses.add(observable.getStatus());
			// For these two statuses the user data is a Boolean array, and setting its first
			// element to true is the answer; any other status is only recorded.
			if (observable.getStatus() == GObservableReportStatus.OVERWRITE_PROJECT_IMPORT_DATA
					|| observable.getStatus() == GObservableReportStatus.OVERWRITE_SCAN_IMPORT_DATA)
			{
				((Boolean[]) observable.getUserData())[0] = Boolean.TRUE;
			}
		}
	};

	@Before
	public void listen()
	{
		eim.addObserver(frontEnd);
	}

	@After
	public void stopListening()
	{
		eim.deleteObserver(frontEnd);
	}

	@BeforeClass
	public static void logIn() throws Exception
	{
		server = new StubRulesServer();
		// The login gets a data directory of its own, so the databases the tests open later start
		// in other folders.
		useDatabase("login");
		// The server URL is set before login so LoginExecutor reaches the stub server started just
		// above.
		GyzrConfig.getInstance().setServerUrl(server.getUrl());
		assertTrue(LoginExecutor.isSuccess(LoginExecutor.getInstance().login("demo", "demo-pass")));
		// Creates tree/src; definition points project-path at tree and JAVA_SCAN scans src, so the
		// scan finds Clock.java with its two string literals.
		File src = folder.newFolder("tree", "src");
		Files.write(new File(src, "Clock.java").toPath(), ("class Clock {\n"
				+ "    String now() { return \"It is now \" + new java.util.Date(); }\n"
				+ "    String name() { return \"Clock\"; }\n"
				+ "}\n").getBytes(StandardCharsets.UTF_8));
	}

	@AfterClass
	public static void stopServer()
	{
		// Stops the server and closes both factories so no database stays open when the class rule
		// deletes the folder.
		server.stop();
		HibernateFactory.closeSessionFactory();
		HibernateFactory.closeMasterSessionFactory();
	}

	/** Closes the open databases; the next ones open in a new folder. */
	private static void useDatabase(String name) throws Exception
	{
		// Closing both factories first makes the next access reopen them in the new directory.
		// TemporaryFolder.newFolder fails if the folder already exists, so each name can be used
		// once per run.
		HibernateFactory.closeSessionFactory();
		HibernateFactory.closeMasterSessionFactory();
		HibernateFactory.setDataDirectory(folder.newFolder(name).getAbsolutePath());
	}

	private File definition(String project, String scans) throws Exception
	{
		File file = folder.newFile();
		// The name and scans are pasted in unescaped, so they must already be valid XML; passing
		// an empty scans string gives a project with no scan.
		Files.write(file.toPath(), ("<gzproject><project-name>" + project + "</project-name><project-path>"
				+ new File(folder.getRoot(), "tree") + "</project-path>" + scans + "</gzproject>")
				.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static final String JAVA_SCAN = "<scans><scan><scan-name>Java</scan-name><ruleset-name>Java</ruleset-name>"
			+ "<ruleset-owner>rules@example.com</ruleset-owner><encoding>UTF-8</encoding>"
			+ "<checks><general-patterns>false</general-patterns></checks><comments><todo>FIXME</todo></comments>"
			+ "<scan-items><item>src</item></scan-items></scan></scans>";

	/** @return the project's scans with the settings that a transfer keeps, one line each */
	private static List<String> settings(String project)
	{
		List<String> lines = new ArrayList<String>();
		for (ScanFacade scan : ProjectDao.getScans(project, true))
		{
			// The TreeSet sorts the type entries, for example 1=true before 2=true, so the line
			// does not depend on set order.
			TreeSet<String> types = new TreeSet<String>();
			for (ScanTypeFacade type : scan.getScanTypes())
			{
				types.add(type.deFacade().getResultType() + "=" + type.deFacade().getEnabled());
			}
			lines.add(scan.getName() + " " + scan.getRuleSet().getRulesetId() + " " + scan.getRuleSet().getName() + " "
					+ scan.getRuleSet().getLanguage() + " " + scan.getSourceEncoding() + " " + scan.getResultEncoding()
					+ " " + scan.getTodoComment() + " " + types + " " + scan.getScanPathSet().iterator().next().getPath());
		}
		// Sorted so two databases compare equal whatever order they load the scans in.
		Collections.sort(lines);
		return lines;
	}

	/** @return the scan's results, each as its row of the result data file, sorted */
	private List<String> results(String project, String scan) throws Exception
	{
		File file = folder.newFile();
		ProjectDao.exportScanData(project, scan, file);
		List<String> rows = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		// Rows are sorted so the comparison after import does not depend on the order of the
		// exported file.
		Collections.sort(rows);
		return rows;
	}

	@Test
	public void projectExportedWithResultsIsImportedUnderANewDatabase() throws Exception
	{
		useDatabase("exported");
		assertEquals("Clock", eim.importLite(definition("Clock", JAVA_SCAN), false, null));
		GyzrConfig.getInstance().setSelectedProjectName("Clock");
		assertTrue(new ScanExecutor(frontEnd, GyzrConfig.getInstance().getScanConfiguration("Clock", "Java"))
				.executeScan(true, true));
		List<String> settings = settings("Clock");
		assertEquals("[Java 1 Java java UTF-8 systemDefault FIXME [1=true, 2=true, 3=false, 4=true] src]",
				settings.toString());
		List<String> results = results("Clock", "Java");
		// The failure message prints the rows themselves.
		assertEquals(results.toString(), 3, results.size()); // the ruleset line and two strings
		File zip = new File(folder.getRoot(), "Clock.zip");
		eim.exportProject(zip, "Clock", true);

		// The zip is imported into a new database, so the settings and results must match exactly
		// what was exported.
		useDatabase("imported");
		assertEquals("Clock", eim.importProject(zip, true));
		assertEquals(settings, settings("Clock"));
		assertEquals(results, results("Clock", "Java"));

		// an older file without the shared flag, imported again: the front end is asked, the project merged and
		// its results replaced, not added
		File dir = folder.newFolder("unzipped");
		GIUtilities.unzipFile(zip, dir);
		File xml = new File(dir, ExportImportManager.DATA_COLLECTION_NAME);
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		// Asserting the tag first keeps the removal below from passing silently if the tag were
		// missing.
		assertTrue(text.contains("<shared>false</shared>"));
		Files.write(xml.toPath(), text.replace("<shared>false</shared>", "").getBytes(StandardCharsets.UTF_8));
		GIUtilities.zipFile(zip, dir);
		// Cleared so only the statuses of this second import are checked.
		statuses.clear();
		assertEquals("Clock", eim.importProject(zip, true));
		assertTrue(statuses.toString(), statuses.contains(GObservableReportStatus.OVERWRITE_PROJECT_IMPORT_DATA));
		// Still equal to the first result list, so the second import did not double the rows.
		assertEquals(results, results("Clock", "Java"));
	}

	@Test
	public void definitionExportedWithExportLiteReadsBackTheSameSettings() throws Exception
	{
		useDatabase("lite");
		assertEquals("Lite", eim.importLite(definition("Lite", JAVA_SCAN), false, null));
		List<String> settings = settings("Lite");
		File exported = new File(folder.getRoot(), "lite.xml");
		eim.exportLite(exported, "Lite", false, null, null);

		useDatabase("liteImported");
		assertEquals("Lite", eim.importLite(exported, false, null));
		assertEquals(settings, settings("Lite"));
	}

	@Test
	public void definitionWithoutScansIsImportedAndAnUnreadableOneFails() throws Exception
	{
		useDatabase("definitions");
		assertEquals("Empty", eim.importLite(definition("Empty", ""), false, null));
		assertEquals(0, ProjectDao.getScans("Empty", true).size());

		File broken = folder.newFile();
		Files.write(broken.toPath(), "<gzproject><scans><scan>".getBytes(StandardCharsets.UTF_8));
		statuses.clear();
		assertNull(eim.importLite(broken, false, null));
		assertEquals(GObservableReportStatus.IMPORT_FAILED, statuses.get(statuses.size() - 1));
	}
}
