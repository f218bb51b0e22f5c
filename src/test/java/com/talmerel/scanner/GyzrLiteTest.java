package com.talmerel.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talmerel.database.hibernate.util.HibernateFactory;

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
		HibernateFactory.closeSessionFactory();
		HibernateFactory.closeMasterSessionFactory();
	}

	private File definition(String password, File reports) throws Exception
	{
		File file = folder.newFile();
		Files.write(file.toPath(), ("<gzproject><login><username>demo</username><password>" + password
				+ "</password><server>" + server.getUrl() + "</server></login>"
				+ "<project-name>Clock</project-name><project-path>" + new File(folder.getRoot(), "tree")
				+ "</project-path><report-path>" + reports + "</report-path><report-type>CSV</report-type>"
				+ "<scans><scan><scan-name>Java</scan-name><ruleset-name>Java</ruleset-name>"
				+ "<ruleset-owner>rules@example.com</ruleset-owner><scan-items><item>src</item></scan-items></scan></scans>"
				+ "</gzproject>").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void scanWritesTheReportOfTheTreesIssues() throws Exception
	{
		File reports = new File(folder.getRoot(), "reports");
		assertEquals(0, GyzrLite.run(definition("demo-pass", reports)));

		String csv = new String(Files.readAllBytes(new File(reports, "Clock_Java.csv").toPath()), StandardCharsets.UTF_8);
		assertTrue(csv, csv.contains("src/Clock.java,5,") && csv.contains("\"\"\"It is now \"\"\""));
		assertTrue(csv, csv.contains("src/Clock.java,4,") && csv.contains(",getDateInstance,"));
	}

	@Test
	public void wrongPasswordFailsWithoutReport() throws Exception
	{
		File reports = new File(folder.getRoot(), "refused");
		assertEquals(1, GyzrLite.run(definition("wrong", reports)));
		assertFalse(reports.exists());
	}
}
