/*
 * Pseudolocalizes sample properties, PO and .strings files in place and checks that every
 * translatable value is rewritten. The pseudolocalize helper writes the text to a new folder and
 * builds a scan configuration for that file. It runs the resource's pseudolocalization with a
 * Pseudolocalizer that wraps each value in brackets. It then reads the file back into a sorted
 * key-to-value map, so each result can be compared as one string.
 */
package com.talmerel.scanner.resources;

import static org.junit.Assert.assertEquals;

import com.talmerel.database.hibernate.util.HibernateFactory;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Pseudolocalizes a properties file, a PO file and a .strings file in place through the caller's own Pseudolocalizer.
 */
public class GIResourcePseudolocalizeTest {

	/**
	 * Shared by the whole class and holds the databases; dir below is created fresh for each test.
	 */
	@ClassRule
	public static TemporaryFolder dataDir = new TemporaryFolder();

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void openDatabases() {
		HibernateFactory.setDataDirectory(dataDir.getRoot().getAbsolutePath());
		HibernateFactory.closeSessionFactory();
		// Both factories are closed so they reopen under the new data directory.
		HibernateFactory.closeMasterSessionFactory();
	}

	@AfterClass
	public static void closeDatabases() {
		HibernateFactory.closeSessionFactory();
		HibernateFactory.closeMasterSessionFactory();
	}

	/**
	 * Wrapping in brackets makes each change visible: Hello becomes [Hello].
	 */
	private final Pseudolocalizer brackets = new Pseudolocalizer() {
		@Override
		public String pseudolocalize(String theString) {
			return "[" + theString + "]";
		}
	};

	private Map<String, String> pseudolocalize(String type, String language, String fileName, String text)
			throws Exception {
		// The folder is named after the type, so each call within one test must use a different
		// type.
		File resourceDir = dir.newFolder(type);
		File file = new File(resourceDir, fileName);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		ScanConfiguration cfg = GIResourceExternalizeTest.config(resourceDir, type, language, "[key]");
		cfg.setResourceFilePath(file.getAbsolutePath());
		ResourceFileAttributes attrs = new ResourceFileAttributes();
		GIResource res = GIResourceController.getInstance().getGIResource(cfg, type);

		res.pseudolocalizeResourceFile(cfg, brackets, file.getAbsolutePath(), null, null, attrs);

		// A TreeMap orders the keys alphabetically, so toString matches the expected strings
		// whatever order the file kept.
		Map<String, String> values = new TreeMap<String, String>();
		for (GIResourceEntry entry : res.getResourceFile(cfg, file.getAbsolutePath(), attrs).getAllEntries()) {
			values.put(entry.getKey(), entry.getValue());
		}
		return values;
	}

	@Test
	public void changesEveryValue() throws Exception {
		// The comment line is skipped, the spaces around = are dropped, and the backslash
		// continuation joins Good with bye after dropping the next line's leading spaces, giving
		// [Goodbye]; colon: also separates a key.
		Map<String, String> properties = pseudolocalize("properties", "java", "app.properties",
				"# greeting\nhello=Hello\nbye = Good\\\n    bye\ncolon:Yes\n");
		assertEquals("{bye=[Goodbye], colon=[Yes], hello=[Hello]}", properties.toString());

		// The header entry with an empty msgid does not appear in the result. The plural entry is
		// keyed by its singular msgid and takes msgstr[0]. Bye, with an empty msgstr, is expected
		// to be pseudolocalized from its msgid.
		Map<String, String> po = pseudolocalize("po", "c++", "app.po", "msgid \"\"\nmsgstr \"\"\n"
				+ "\"Content-Type: text/plain; charset=UTF-8\\n\"\n\n"
				+ "msgid \"Hello\"\nmsgstr \"Hallo\"\n\nmsgid \"file\"\nmsgid_plural \"files\"\n"
				+ "msgstr[0] \"Datei\"\nmsgstr[1] \"Dateien\"\n\nmsgid \"Bye\"\nmsgstr \"\"\n");
		assertEquals("{Bye=[Bye], Hello=[Hallo], file=[Datei]}", po.toString());

		// Block comments are skipped, including one after the semicolon, and the unquoted key bye
		// is read like a quoted one.
		Map<String, String> strings = pseudolocalize("strings", "objectivec", "app.strings",
				"/* greeting */\n\"hello\" = \"Hello\";\nbye=\"Bye\"; /* farewell */\n");
		assertEquals("{bye=[Bye], hello=[Hello]}", strings.toString());
	}
}
