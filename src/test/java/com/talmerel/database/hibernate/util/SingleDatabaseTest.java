/*
 * Runs one scan end to end against a real database server. The class setup initialises a data
 * directory, starts mariadbd on a free loopback port and waits until it accepts connections, then
 * starts the stub rules server and points HibernateFactory at that database's single URL. The test
 * scans a one-file Java tree through GyzrLiteTest's helper and checks the project list, the report
 * counts and the CSV read back. HibernateFactory settings and the gyzr.data property are
 * process-wide, so the teardown clears them for the classes that run later.
 */
package com.talmerel.database.hibernate.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talmerel.scanner.GyzrLiteTest;
import com.talmerel.scanner.StubRulesServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The single-database mode (a jdbc:mysql URL) on a MariaDB server that the test starts in a temporary folder.
 */
public class SingleDatabaseTest
{
	/**
	 * Holds the database files, the server log, the data folder, the scanned tree and the reports;
	 * JUnit deletes it only after stopServers has run.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static Process mariadb;
	private static StubRulesServer server;

	@BeforeClass
	public static void startServers() throws Exception
	{
		File data = folder.newFolder("mariadb");
		String user = System.getProperty("user.name");
		File log = new File(folder.getRoot(), "mariadb.log");
		// The install step must exit with 0 before the server starts on the same data directory;
		// its output goes to the log that the start-up loop prints on failure.
		assertEquals(0, new ProcessBuilder("mariadb-install-db", "--no-defaults", "--datadir=" + data, "--user=" + user,
				"--auth-root-authentication-method=normal").redirectErrorStream(true).redirectOutput(log).start().waitFor());
		int port;
		// Binding port 0 lets the system choose a free port, which is read and released so
		// mariadbd can bind it.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		mariadb = new ProcessBuilder("mariadbd", "--no-defaults", "--datadir=" + data, "--port=" + port,
				"--bind-address=127.0.0.1", "--socket=" + new File(data, "mariadb.sock"), "--user=" + user)
				.redirectErrorStream(true).redirectOutput(log).start();
		// Polls every 100 ms until a TCP connection succeeds; after 300 failed attempts, about 30
		// seconds, the assertion fails and shows the log contents.
		for (int i = 0; ; i++)
		{
			try (Socket socket = new Socket("127.0.0.1", port))
			{
				break;
			}
			catch (Exception e)
			{
				assertTrue("mariadbd did not start: " + new String(Files.readAllBytes(log.toPath())), i < 300);
				Thread.sleep(100);
			}
		}
		server = new StubRulesServer();

		System.setProperty("gyzr.data", folder.newFolder("data").getPath());
		// Closes session factories that an earlier test in the same JVM opened, so the next ones
		// are built from the URL set below.
		HibernateFactory.closeSessionFactory();
		HibernateFactory.closeMasterSessionFactory();
		// A single jdbc:mysql URL selects the mode that the test checks with useMultipleDb
		// returning false.
		HibernateFactory.setDatabaseUrl("jdbc:mysql://127.0.0.1:" + port + "/GlobalyzerDb");
		HibernateFactory.setDatabaseUser("root");
		HibernateFactory.setDatabasePassword("");
	}

	@AfterClass
	public static void stopServers() throws Exception
	{
		HibernateFactory.closeMasterSessionFactory();
		// Nulling the connection settings undoes the ones made in startServers.
		HibernateFactory.setDatabaseUrl(null);
		HibernateFactory.setDatabaseUser(null);
		HibernateFactory.setDatabasePassword(null);
		System.clearProperty("gyzr.data");
		server.stop();
		// destroy only signals the process; waitFor makes the server exit before the temporary
		// folder is deleted.
		mariadb.destroy();
		mariadb.waitFor();
	}

	@Test
	public void projectIsImportedScannedAndListedInTheServersDatabase() throws Exception
	{
		File src = folder.newFolder("tree", "src");
		Files.write(new File(src, "Clock.java").toPath(), ("import java.text.DateFormat;\n"
				+ "class Clock {\n"
				+ "    String now() { return \"It is now \" + DateFormat.getDateInstance().format(new java.util.Date()); }\n"
				+ "}\n").getBytes(StandardCharsets.UTF_8));
		File reports = new File(folder.getRoot(), "reports");
		File definition = folder.newFile();
		Files.write(definition.toPath(), ("<gzproject><login><username>demo</username><password>demo-pass</password>"
				+ "<server>" + server.getUrl() + "</server></login><project-name>Clock</project-name><project-path>"
				+ src.getParent() + "</project-path><report-path>" + reports + "</report-path><scans><scan>"
				+ "<scan-name>Java</scan-name><ruleset-name>Java</ruleset-name><ruleset-owner>rules@example.com"
				+ "</ruleset-owner><scan-items><item>src</item></scan-items></scan></scans></gzproject>")
				.getBytes(StandardCharsets.UTF_8));

		// The helper logs in to the stub server itself, and 0 is the runner's success status.
		assertEquals(0, GyzrLiteTest.scanBehindTheLicenceCheck(definition));

		assertFalse(HibernateFactory.useMultipleDb());
		assertArrayEquals(new String[] { "Clock" }, MasterDao.getInstance().getProjectNames());
		assertArrayEquals(new int[] { 1, 1, 0, 0 }, ProjectDao.getReportCounts("Clock", "Java"));
		String csv = new String(Files.readAllBytes(new File(reports, "Clock_Java.csv").toPath()), StandardCharsets.UTF_8);
		assertTrue(csv, csv.contains("src/Clock.java,3,") && csv.contains(",getDateInstance,"));
	}
}
