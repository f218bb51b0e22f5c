/*
 * Runs one test per resource format and source language. Each run externalizes "Hello world" from
 * a freshly written source file, then checks the generated retrieval code, the resource file's
 * entries and the source that includeFile returns. The static config method registers the format
 * with GIResourceTypes and builds the ScanConfiguration; the pseudolocalize test reuses it. The
 * data directory is pointed at a class-wide temporary folder, and both session factories are
 * closed so they reopen there. Each test subscribes an error observer to the singleton controller
 * and finally asserts that nothing was recorded.
 */
package com.talmerel.scanner.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talmerel.database.hibernate.util.HibernateFactory;
import com.talmerel.scanner.resources.files.ResourceFile;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.RulesetData;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Externalizes a string into each format's resource file the way the front end does
 * (getGIResource, getKey, externalizeString, includeFile), then a second string with the same text.
 */
@RunWith(Parameterized.class)
public class GIResourceExternalizeTest {

	/**
	 * A class rule, so the database folder outlives every parameter run, while dir is renewed for
	 * each test.
	 */
	@ClassRule
	public static TemporaryFolder dataDir = new TemporaryFolder();

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * The "{0} {1}" name labels each run with its type and language. Rows using a plain %s take
	 * the first format argument, which is the key.
	 */
	@Parameters(name = "{0} {1}")
	public static Object[][] formats() {
		// type, language, source file, retrieval method, expected code and line includeFile adds
		// (%1$s = key, %2$s = retrieval class)
		return new Object[][] {
				{ "properties", "java", "Main.java", "getString(\"[key]\")", "%2$s.getString(\"%1$s\")",
						"import app.%2$s;" },
				{ "resx", "c#", "Main.cs", "Resources.[key]", "Resources.%s", null },
				{ "rc", "c++", "main.cpp", "LoadStr([key])", "LoadStr(%s)", "#include \"Demo.h\"" },
				{ "rc", "delphi", "main.pas", "LoadStr([key])", "LoadStr(%s)", null },
				{ "rc", "vb", "main.bas", "LoadResString([key])", "LoadResString(%s)", null },
				{ "rc", "vbscript", "main.vbs", "GetString([key])", "GetString(%s)", null },
				{ "msg", "c++", "main.cpp", "catgets([catd], [set], [key], \"[originalString]\")",
						"catgets(catd, SET, %s, \"Hello world\")", "#include \"Demo.h\"" },
				{ "po", "c++", "main.cpp", "_(\"[originalString]\")", "_(\"Hello world\")", null },
				{ "xml", "java", "Main.java", "Res.get(\"[key]\")", "Res.get(\"%s\")", null },
				{ "android", "java", "Main.java", "R.string.[key]", "R.string.%s", null },
				{ "js", "javascript", "main.js", "[key]", "%s", null },
				{ "json", "javascript", "main.js", "i18n.t(\"[key]\")", "i18n.t(\"%s\")", null },
				{ "strings", "objectivec", "main.m", "NSLocalizedString(@\"[key]\", nil)",
						"NSLocalizedString(@\"%s\", nil)", null }, };
	}

	private final String type;
	private final String language;
	private final String sourceName;
	private final String method;
	private final String expectedCode;
	private final String addedLine;

	/**
	 * Filled by errorCollector during a test and checked to be empty at its end.
	 */
	private final List<String> errors = new ArrayList<String>();
	/**
	 * Casts the observable to GObservable and records its message only when the status counts as
	 * an error.
	 */
	private final Observer errorCollector = (o, arg) -> {
		GObservable observable = (GObservable) o;
		if (GObservable.isError(observable.getStatus())) {
			errors.add(observable.getMessage());
		}
	};

	public GIResourceExternalizeTest(String type, String language, String sourceName, String method,
			String expectedCode, String addedLine) {
		this.type = type;
		this.language = language;
		this.sourceName = sourceName;
		this.method = method;
		this.expectedCode = expectedCode;
		this.addedLine = addedLine;
	}

	@BeforeClass
	public static void openDatabases() {
		// The directory is set before both factories are closed, so the next session opens its
		// databases inside dataDir.
		HibernateFactory.setDataDirectory(dataDir.getRoot().getAbsolutePath());
		HibernateFactory.closeSessionFactory();
		HibernateFactory.closeMasterSessionFactory();
	}

	@AfterClass
	public static void closeDatabases() {
		HibernateFactory.closeSessionFactory();
		HibernateFactory.closeMasterSessionFactory();
	}

	@Before
	public void watchErrors() {
		// The controller is a singleton; the observer is removed in @After so that runs do not
		// stack observers.
		GIResourceController.getInstance().addObserver(errorCollector);
	}

	@After
	public void stopWatching() {
		GIResourceController.getInstance().deleteObserver(errorCollector);
	}

	/**
	 * Registers the type as a supported resource with the given method before building an empty
	 * "Demo" configuration. The set name "SET" and the catalog variable "catd" are what produce
	 * "catgets(catd, SET, key, ...)" in the msg row.
	 */
	public static ScanConfiguration config(File resourceDir, String type, String language, String method) {
		GIResourceTypes.addSupportedResource(type, new ResourceFileType(type, type, method, method,
				GIResourceTypes.getExtensionFromType(type)));
		ScanConfiguration cfg = ScanConfiguration.getEmptyScanConfiguration("demo", null);
		cfg.setProjectName("Demo");
		RulesetData ruleset = new RulesetData();
		ruleset.setLanguage(language);
		cfg.setRulesetData(ruleset);
		cfg.setResourceType(type);
		cfg.setResourceFilePath(resourceDir.getAbsolutePath());
		cfg.setResourceEncoding("UTF-8");
		cfg.setSourceEncoding("UTF-8");
		cfg.setStringRetrievalMethod(method);
		cfg.setSetName("SET");
		cfg.setCatalogDescriptionVar("catd");
		return cfg;
	}

	@Test
	public void externalizesIntoResourceFile() throws Exception {
		File srcDir = dir.newFolder("src", "app");
		File source = new File(srcDir, sourceName);
		String text = "package app;\n#include <stdio.h>\n\nclass Main { String s = \"Hello world\"; }\n";
		Files.write(source.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// the folders of an Android and an Xcode project, where those resource files go
		File resourceDir = dir.newFolder("res");
		new File(resourceDir, "res/values").mkdirs();
		new File(resourceDir, "en.lproj").mkdirs();
		ScanConfiguration cfg = config(resourceDir, type, language, method);
		// Turns the retrieval class on, which is the value that fills %2$s in the properties row's
		// expected code and import line.
		cfg.setUseRetrievalClass(true);
		ResourceFileAttributes attrs = new ResourceFileAttributes();

		GIResource res = GIResourceController.getInstance().getGIResource(cfg, type);
		// The first request for this text creates a new key, so the key is not shared.
		GIResourceKey first = res.getKey(cfg, "\"Hello world\"", source.getPath(), 4, attrs);
		assertFalse(first.isShared());
		String code = res.externalizeString(cfg, first, false, attrs);
		String retrievalClass = res.getRetreivalClass(cfg, source.getPath());
		// For example, the rc/c++ row expects "LoadStr(" followed by the generated key and ")".
		assertEquals(String.format(expectedCode, first.getKey(), retrievalClass), code);

		GIResourceKey second = res.getKey(cfg, "\"Hello world\"", source.getPath(), 9, attrs);
		assertEquals(first.getKey(), second.getKey());
		assertTrue(second.isShared());
		assertEquals(code, res.externalizeString(cfg, second, false, attrs));

		ResourceFile file = res.getResourceFile(cfg, source.getPath(), attrs);
		assertEquals("Hello world", file.findEntry(first.getKey()).getValue());
		// Counts entries whose value is the text. Exactly one means that reusing the key added no
		// duplicate entry.
		int withText = 0;
		for (GIResourceEntry e : file.getAllEntries()) {
			withText += e.getValue().equals("Hello world") ? 1 : 0;
		}
		assertEquals(1, withText);

		GIResourceChange change = res.includeFile(cfg, text.toCharArray(), source.getPath(), attrs);
		String changed = new String(change.getSourceFileContent());
		// Rows with a null addedLine expect includeFile to leave the source text unchanged.
		if (addedLine == null) {
			assertEquals(text, changed);
		} else {
			assertTrue(changed, changed.contains(String.format(addedLine, first.getKey(), retrievalClass)));
		}
		if (type.equals("properties")) {
			// the retrieval class includeFile made compiles and reads the string from the bundle
			File classes = dir.newFolder("classes");
			// The run returns 0 when compilation succeeds. getSystemJavaCompiler is only present
			// on a JDK, not on a bare JRE.
			assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
					new File(srcDir, retrievalClass + ".java").getPath()));
			URL[] path = { classes.toURI().toURL(), resourceDir.toURI().toURL() };
			// A null parent loader means the app class and its bundle load only from the compiled
			// classes and the resource folder.
			try (URLClassLoader loader = new URLClassLoader(path, null)) {
				Method get = loader.loadClass("app." + retrievalClass).getMethod("getString", String.class);
				assertEquals("Hello world", get.invoke(null, first.getKey()));
			}
		}
		// Compared with an empty list so that a failure prints the collected error messages.
		assertEquals(new ArrayList<String>(), errors);
	}
}
