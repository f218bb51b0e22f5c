/*
 * Checks login, ruleset download and what a login makes available, against a rules server started
 * once for the whole class. Before any test runs, the databases are pointed at a temporary folder
 * and the server is started. Before each test, the server's address is written as a stored
 * preference and the preferences are reloaded. Each test then calls login on the shared
 * LoginExecutor and reads the logged-in user and its rulesets back through static getters.
 */
package com.talmerel.scanner.investigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talmerel.database.hibernate.util.HibernateFactory;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.scanner.StubRulesServer;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.resources.GIResourceExternalizeTest;
import com.talmerel.scanner.resources.GIResourceKey;
import com.talmerel.scanner.resources.GIResourceTypes;
import com.talmerel.scanner.resources.GISupportedLanguages;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrConfig;
import com.talmerel.scanner.util.PatternData;
import com.talmerel.scanner.util.RulesetData;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Login and ruleset download against the rules server stand-in (stubs/gzserver), started as a child process;
 * the preferences live in databases in a temporary folder.
 */
public class LoginExecutorTest
{
	/**
	 * As a class rule, the folder is created before startServer and deleted after stopServer, so
	 * the database files last across every test in the class.
	 */
	@ClassRule
	public static TemporaryFolder dataDir = new TemporaryFolder();

	/**
	 * One server process serves every test; it is stopped only in stopServer.
	 */
	private static StubRulesServer server;
	/**
	 * Kept so pointAtServer can restore the address after a test that points the preferences
	 * somewhere else.
	 */
	private static String serverUrl;

	@BeforeClass
	public static void startServer() throws Exception
	{
		HibernateFactory.setDataDirectory(dataDir.getRoot().getAbsolutePath());
		// Closing the master factory after the data directory changes makes its next use open
		// databases in the temporary folder, not one opened before this class.
		HibernateFactory.closeMasterSessionFactory();
		server = new StubRulesServer();
		serverUrl = server.getUrl();
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
		// Closed again so the next test class can point the master databases at its own folder.
		HibernateFactory.closeMasterSessionFactory();
	}

	@Before
	public void pointAtServer()
	{
		// Test order is not fixed, and emptyUserNameIsRefusedWithoutACall stores a dead address,
		// so every test resets to the running server first.
		useServer(serverUrl);
	}

	/** Stores the server address preference and loads the preferences, as the program does when it starts. */
	private static void useServer(String url)
	{
		// The value must be stored before loadConfig, because loadConfig reads the preferences
		// back from the database.
		MasterDao.getInstance().setConfigValue(GyzrConfig.class, "server_url", url);
		GyzrConfig.getInstance().loadConfig();
	}

	@Test
	public void loginWithRightPasswordGivesTheUsersRulesets() throws Exception
	{
		assertEquals(LoginExecutorStatus.SUCCESS, LoginExecutor.getInstance().login("demo", "demo-pass"));
		// Login keeps the user on LoginExecutor, so getUser is read statically after a SUCCESS.
		assertEquals("demo@example.com", LoginExecutor.getUser().getEmail());
		assertNotNull(LoginExecutor.getUser().getAllRulesets().getByName("Java"));
		// The supported languages are expected to follow from the rulesets received at login.
		assertTrue(GISupportedLanguages.isSupported("java"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception
	{
		assertEquals(LoginExecutorStatus.INVALID_PASSWORD, LoginExecutor.getInstance().login("demo", "wrong"));
	}

	@Test
	public void storedPreferencesKeepTheDashboardPasswordEncrypted() throws Exception
	{
		GyzrConfig config = GyzrConfig.getInstance();
		config.setDashPassword("dash-pass");
		config.storeConfig();
		// The raw stored value is read straight from the database and must decrypt to the plain
		// password.
		assertEquals("dash-pass",
				GIUtilities.decrypt(MasterDao.getInstance().getConfigValue(GyzrConfig.class, "user_dash_password")));
		// Clearing the value in memory proves the value checked next came from loadConfig and not
		// from setDashPassword.
		config.setDashPassword(null);
		config.loadConfig();
		assertEquals("dash-pass", config.getDashPassword());
	}

	@Test
	public void emptyUserNameIsRefusedWithoutACall() throws Exception
	{
		// nothing listens on this port: a call would end in UNABLE_TO_CONNECT
		int port;
		// Port 0 lets the system choose a free port; the try block closes the socket again,
		// leaving a port with no listener.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		useServer("http://127.0.0.1:" + port + "/gzserver");
		// INVALID_USER rather than a connection failure shows the empty name is rejected before
		// any request is sent.
		assertEquals(LoginExecutorStatus.INVALID_USER, LoginExecutor.getInstance().login("", "demo-pass"));
	}

	@Test
	public void downloadedRulesetHasTheServersPatterns() throws Exception
	{
		assertEquals(LoginExecutorStatus.SUCCESS, LoginExecutor.getInstance().login("demo", "demo-pass"));
		// The id comes from the ruleset list received at login; the full ruleset is then loaded by
		// that id.
		long id = LoginExecutor.getUser().getAllRulesets().getByName("Java").getId();

		RulesetData ruleset = GIUtilities.loadRulesetData(id);

		// Each list holds one pattern, so the outer brackets come from List.toString and the rest
		// is the pattern as the server sent it.
		assertEquals("[^[^A-Za-z]*$]", PatternData.getPatterns(ruleset.getStringLiteralFilters()).toString());
		assertEquals("[getDateInstance]", PatternData.getPatterns(ruleset.getLocaleSensitiveMethodPatterns()).toString());
		assertEquals("[\\.toUpperCase\\s*\\(\\s*\\)]", PatternData.getPatterns(ruleset.getGeneralPatterns()).toString());
		assertEquals("[\\.(gif|jpe?g|png)]", PatternData.getPatterns(ruleset.getStaticFilePatterns()).toString());
	}

	@Test
	public void loggedInAStringGoesIntoTheResourceTypeTheServerOffersTheLanguage() throws Exception
	{
		assertEquals(LoginExecutorStatus.SUCCESS, LoginExecutor.getInstance().login("demo", "demo-pass"));
		// After login, c# is expected to default to the resx resource type.
		String type = GISupportedLanguages.getDefaultResourceType("c#", null);
		assertEquals("resx", type);
		File resourceDir = dataDir.newFolder();
		ScanConfiguration cfg = GIResourceExternalizeTest.config(resourceDir, type, "c#",
				GIResourceTypes.getDefaultRetrievalMethod("c#", null, type));
		ResourceFileAttributes attrs = new ResourceFileAttributes();
		String source = new File(resourceDir, "Main.cs").getPath();

		GIResource res = GIResourceController.getInstance().getGIResource(cfg, type);
		GIResourceKey key = res.getKey(cfg, "\"Hello world\"", source, 1, attrs);

		// Externalizing replaces the literal with a reference to the generated key, prefixed with
		// Resources.
		assertEquals("Resources." + key.getKey(), res.externalizeString(cfg, key, false, attrs));
		// The resource file entry holds the text without the quotes.
		assertEquals("Hello world", res.getResourceFile(cfg, source, attrs).findEntry(key.getKey()).getValue());
	}
}
