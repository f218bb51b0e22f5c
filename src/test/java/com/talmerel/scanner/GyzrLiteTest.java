/*
 * Exercises the command-line runner GyzrLite against the stub rules server over a temporary tree.
 * Setup gives its src folder one Java file, and later tests add HTML, JavaScript, VB and XML
 * files. Each test writes a project definition with definition, then runs either GyzrLite.run,
 * which goes through the login and licence check, or scanBehindTheLicenceCheck, which logs in and
 * scans directly. It then checks the exit status and the CSV report. Files that one test adds stay
 * in the shared src folder, so later scans of src include them, while each test writes to its own
 * report folder.
 */
package com.talmerel.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talmerel.database.hibernate.facade.LiteProjectFacade;
import com.talmerel.database.hibernate.util.HibernateFactory;
import com.talmerel.scanner.investigator.LoginExecutor;
import com.talmerel.scanner.investigator.LoginExecutorStatus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line runner on a project definition over a small Java tree, against the rules server stand-in.
 */
public class GyzrLiteTest
{
	/**
	 * Shared for the whole class: the data folder, the scanned tree, every definition file and
	 * every report folder.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static StubRulesServer server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = new StubRulesServer();
		System.setProperty("gyzr.data", folder.newFolder("data").getPath());
		// databases another test opened elsewhere are reopened in the runner's data folder
		HibernateFactory.closeSessionFactory();
		HibernateFactory.closeMasterSessionFactory();
		File src = folder.newFolder("tree", "src");
		Files.write(new File(src, "Clock.java").toPath(), ("import java.text.DateFormat;\n"
				+ "class Clock {\n"
				+ "    String now() {\n"
				+ "        DateFormat format = DateFormat.getDateInstance();\n"
				+ "        return \"It is now \" + format.format(new java.util.Date());\n"
				+ "    }\n"
				+ "}\n").getBytes(StandardCharsets.UTF_8));
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
		System.clearProperty("gyzr.data");
		// Closed again after gyzr.data is cleared, so later test classes don't reuse factories
		// opened on this class's data folder.
		HibernateFactory.closeSessionFactory();
		HibernateFactory.closeMasterSessionFactory();
	}

	/**
	 * Writes a definition to a new temporary file. The password goes into the login, and ruleset
	 * fills both the scan name and the ruleset name, so reports come out as project_ruleset.csv,
	 * for example Clock_Java.csv. scanSettings is inserted verbatim into the scan element after
	 * its items. The report type is always CSV and the only scan item is src.
	 */
	private File definition(String password, File reports, String project, String ruleset, String scanSettings)
			throws Exception
	{
		File file = folder.newFile();
		Files.write(file.toPath(), ("<gzproject><login><username>demo</username><password>" + password
				+ "</password><server>" + server.getUrl() + "</server></login>"
				+ "<project-name>" + project + "</project-name><project-path>" + new File(folder.getRoot(), "tree")
				+ "</project-path><report-path>" + reports + "</report-path><report-type>CSV</report-type>"
				+ "<scans><scan><scan-name>" + ruleset + "</scan-name><ruleset-name>" + ruleset + "</ruleset-name>"
				+ "<ruleset-owner>rules@example.com</ruleset-owner><scan-items><item>src</item></scan-items>" + scanSettings
				+ "</scan></scans></gzproject>").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Runs the steps behind the login and the licence check, as only a test's own call does: logs in itself first. */
	public static int scanBehindTheLicenceCheck(File definition) throws Exception
	{
		// The definition is loaded before the login, and the login must succeed with the demo
		// account for a scan to run; the value returned is the runner's exit status.
		LiteProjectFacade lite = GyzrLite.load(definition);
		assertEquals(LoginExecutorStatus.SUCCESS, LoginExecutor.getInstance().login("demo", "demo-pass"));
		return GyzrLite.scanProject(definition, lite, GyzrLite.reportType(lite));
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void startRefusesAUserWithoutTheCommandLineRight() throws Exception
	{
		File reports = new File(folder.getRoot(), "unlicensed");
		// Uses the same password that scanBehindTheLicenceCheck logs in with, so status 1 and the
		// absent report folder come from run's own checks and not from a wrong password.
		assertEquals(1, GyzrLite.run(definition("demo-pass", reports, "Clock", "Java", "")));
		assertFalse(reports.exists());
	}

	@Test
	public void scanWritesTheReportOfTheTreesIssues() throws Exception
	{
		File reports = new File(folder.getRoot(), "reports");
		assertEquals(0, scanBehindTheLicenceCheck(definition("demo-pass", reports, "Clock", "Java", "")));

		String csv = read(new File(reports, "Clock_Java.csv"));
		// The literal's text includes its quotes, and the CSV field is quoted with each inner
		// quote doubled, so It is now appears with three quote characters on each side.
		assertTrue(csv, csv.contains("src/Clock.java,5,") && csv.contains("\"\"\"It is now \"\"\""));
		assertTrue(csv, csv.contains("src/Clock.java,4,") && csv.contains(",getDateInstance,"));
	}

	@Test
	public void wrongPasswordFailsWithoutReport() throws Exception
	{
		File reports = new File(folder.getRoot(), "refused");
		assertEquals(1, GyzrLite.run(definition("wrong", reports, "Clock", "Java", "")));
		assertFalse(reports.exists());
	}

	@Test
	public void missingRulesetCancelsTheImport() throws Exception
	{
		File reports = new File(folder.getRoot(), "typo");
		// The misspelt ruleset name gives status 1, and the report folder is never created.
		assertEquals(1, scanBehindTheLicenceCheck(definition("demo-pass", reports, "Clock", "Jawa", "")));
		assertFalse(reports.exists());
	}

	@Test
	public void scanWithMachineLearningTakesTheModelsPredictions() throws Exception
	{
		// Places the two model archives in tree/talmerel under names prefixed by the ruleset,
		// Java_gbm.zip and Java_word2vec.zip, copied from the Scan_ test resources.
		File models = new File(folder.getRoot(), "tree/talmerel");
		models.mkdirs();
		for (String model : new String[] { "gbm", "word2vec" })
		{
			Files.copy(new File(GyzrLiteTest.class.getResource("/ml/talmerel/Scan_" + model + ".zip").toURI()).toPath(),
					new File(models, "Java_" + model + ".zip").toPath());
		}
		File reports = new File(folder.getRoot(), "predicted");
		assertEquals(0, scanBehindTheLicenceCheck(definition("demo-pass", reports, "Predicted", "Java",
				"<use-machine-learning>true</use-machine-learning>")));

		// the report leaves out what the models predict is no issue, as the method call here
		String csv = read(new File(reports, "Predicted_Java.csv"));
		assertTrue(csv, csv.contains("priority C,ML True,src/Clock.java,5,") && !csv.contains(",getDateInstance,"));
	}

	@Test
	public void htmlScanListsThePagesTextWithoutItsComment() throws Exception
	{
		Files.write(new File(folder.getRoot(), "tree/src/page.html").toPath(), ("<html><body>\n"
				+ "<!-- Hidden comment text -->\n"
				+ "<p>Welcome to the shop</p>\n"
				+ "<img src=\"logo.png\" alt=\"Company logo\">\n"
				+ "<p>\n  Next page\n</p>\n"
				+ "<script>var s = \"Script message\";</script>\n"
				+ "</body></html>\n").getBytes(StandardCharsets.UTF_8));
		File reports = new File(folder.getRoot(), "html");
		assertEquals(0, scanBehindTheLicenceCheck(definition("demo-pass", reports, "Pages", "HTML", "")));

		String csv = read(new File(reports, "Pages_HTML.csv"));
		assertTrue(csv, csv.contains("src/page.html,3,Embedded Strings,Welcome to the shop,")
				&& csv.contains("src/page.html,6,Embedded Strings,Next page,") && !csv.contains("Hidden")
				&& !csv.contains("Script"));
		assertTrue(csv, csv.contains("src/page.html,4,Static File References,logo.png,"));
	}

	@Test
	public void javaScriptScanReadsTheScriptsOfPages() throws Exception
	{
		Files.write(new File(folder.getRoot(), "tree/src/clock.htm").toPath(), ("<html><body>\n"
				+ "<p>Page text</p>\n"
				+ "<script type=\"text/javascript\">var t = \"Typed script text\";</script>\n"
				+ "<script>\nvar u = \"Untyped script text\";\nvar d = new Date().toLocaleDateString();\n</script>\n"
				+ "</body></html>\n").getBytes(StandardCharsets.UTF_8));
		File reports = new File(folder.getRoot(), "scripts");
		assertEquals(0, scanBehindTheLicenceCheck(definition("demo-pass", reports, "Scripts", "JavaScript", "")));

		String csv = read(new File(reports, "Scripts_JavaScript.csv"));
		assertTrue(csv, csv.contains("src/clock.htm,3,Embedded Strings,\"\"\"Typed script text\"\"\",")
				&& csv.contains("src/clock.htm,5,Embedded Strings,\"\"\"Untyped script text\"\"\",")
				&& csv.contains("src/clock.htm,6,Locale-Sensitive Methods,toLocaleDateString,") && !csv.contains("Page text"));
	}

	@Test
	public void vbScanFindsTheMethodsWhateverTheirCase() throws Exception
	{
		Files.write(new File(folder.getRoot(), "tree/src/clock.vb").toPath(), ("Module Clock\n"
				+ "    Function Today() As String\n"
				+ "        Return formatdatetime(Now)\n"
				+ "    End Function\n"
				+ "End Module\n").getBytes(StandardCharsets.UTF_8));
		File reports = new File(folder.getRoot(), "vb");
		assertEquals(0, scanBehindTheLicenceCheck(definition("demo-pass", reports, "Basic", "VB", "")));

		String csv = read(new File(reports, "Basic_VB.csv"));
		assertTrue(csv, csv.contains("src/clock.vb,3,Locale-Sensitive Methods,formatdatetime,"));
	}

	@Test
	public void partialResultsReportTheFilesThatWereScanned() throws Exception
	{
		Files.write(new File(folder.getRoot(), "tree/src/data.xml").toPath(),
				"<data>\n  <greeting>Hello xml user</greeting>\n</data>\n".getBytes(StandardCharsets.UTF_8));
		// This file is left unclosed. With generate-partial-results set, the scan returns 1 but
		// still writes the report for data.xml.
		Files.write(new File(folder.getRoot(), "tree/src/broken.xml").toPath(), "<a><b>text".getBytes(StandardCharsets.UTF_8));
		File reports = new File(folder.getRoot(), "partial");
		File definition = definition("demo-pass", reports, "Partial", "XML", "");
		// The partial-results flag is spliced in before scans because definition has no parameter
		// for it.
		Files.write(definition.toPath(), read(definition).replace("<scans>",
				"<generate-partial-results>true</generate-partial-results><scans>").getBytes(StandardCharsets.UTF_8));
		assertEquals(1, scanBehindTheLicenceCheck(definition));

		String csv = read(new File(reports, "Partial_XML.csv"));
		assertTrue(csv, csv.contains("src/data.xml,2,Embedded Strings,Hello xml user,"));
	}
}
