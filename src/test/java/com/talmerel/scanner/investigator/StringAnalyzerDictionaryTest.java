/*
 * Tests how a StringAnalyzer ranks and filters string literals against the dictionary index built
 * from a data dictionary folder. newAnalyzer points HibernateFactory at a temporary folder and
 * builds the analyzer. rank then runs ScanStringData.calculatePriority with that analyzer's
 * dictionary reader. After each test, closeReader releases the reader and clears the folder
 * setting, so one test's dictionary cannot reach the next. One test edits the words file and
 * rebuilds the analyzer to check that the index is renewed; the other runs with no words file at
 * all.
 */
package com.talmerel.scanner.investigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.HibernateFactory;
import com.talmerel.database.hibernate.util.ScanStatusType;
import com.talmerel.scanner.dictionary.Indexer;
import com.talmerel.scanner.dictionary.StringSearcher;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StringAnalyzerDictionaryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StringAnalyzer analyzer;

    // the ScanController opens the master database: keep it out of the working folder
    @BeforeClass
    public static void useTemporaryDatabaseFolder() throws Exception {
        // Only set when no directory is configured yet, so a data directory chosen earlier in the
        // same JVM is kept.
        if (HibernateFactory.getDataDirectory() == null) {
            HibernateFactory.setDataDirectory(Files.createTempDirectory("gz-analyzer-db").toString());
        }
    }

    @After
    public void closeReader() {
        if (analyzer != null) {
            StringSearcher.closeDictionaryReader(analyzer.dictionaryReader);
        }
        HibernateFactory.setDataDictionaryFilesDir(null);
    }

    // the analyzer opens the dictionary of the data dictionary folder when it is made
    private StringAnalyzer newAnalyzer() {
        HibernateFactory.setDataDictionaryFilesDir(folder.getRoot().getPath());
        final ScanConfiguration config = ScanConfiguration.getEmptyScanConfiguration();
        // An anonymous controller that overrides only getScanConfiguration and hands back one
        // empty configuration.
        return new StringAnalyzer(new ScanController() {
            @Override
            public ScanConfiguration getScanConfiguration() {
                return config;
            }
        });
    }

    /**
     * A fresh ScanStringData on each call, so its type, priority and filter reason come from this
     * literal alone.
     */
    private ScanStringData rank(String literal, boolean filterAgainstDictionary) {
        ScanStringData data = new ScanStringData();
        ScanStringData.calculatePriority(analyzer, data, literal, filterAgainstDictionary, analyzer.dictionaryReader);
        return data;
    }

    @Test
    public void dictionaryWordsRankStringsAndFilterTheOthers() throws Exception {
        File words = folder.newFile("words.txt");
        Files.write(words.toPath(), "please\nEnter\nyour\nname\n".getBytes(StandardCharsets.UTF_8));
        analyzer = newAnalyzer();
        assertNotNull(analyzer.dictionaryReader);

        ScanStringData withWords = rank("\"Please enter your name\"", false);
        ScanStringData without = rank("\"Xqzt vbnm\"", false);
        assertEquals(ScanStatusType.ACTIVE, withWords.getType());
        assertEquals(ScanStatusType.ACTIVE, without.getType());
        // With filtering off, both literals stay ACTIVE. The one made of dictionary words gets the
        // smaller priority value.
        assertTrue(withWords.getPriority().valueOf() < without.getPriority().valueOf());

        // With filtering on, a literal holding no dictionary word is FILTERED, and the NODICTI
        // message is its reason.
        assertEquals(ScanStatusType.ACTIVE, rank("\"Please enter your name\"", true).getType());
        ScanStringData filtered = rank("\"Xqzt vbnm\"", true);
        assertEquals(ScanStatusType.FILTERED, filtered.getType());
        assertEquals(CoreMessages.getString("com.talmerel.scanner.investigator.ScanStringData.NODICTI_358"),
                filtered.getFilterReason());

        // a changed word list renews the index (and so forces a full re-scan) and its words count
        long built = Indexer.getDictIndexLastModified();
        assertTrue(built > 0);
        Files.write(words.toPath(), "xqzt\n".getBytes(StandardCharsets.UTF_8));
        // Moves the file's time a second past the index build, so the rewrite counts as newer
        // however quickly it ran.
        words.setLastModified(built + 1000);
        // The old reader is closed before the new analyzer opens the renewed index.
        StringSearcher.closeDictionaryReader(analyzer.dictionaryReader);
        analyzer = newAnalyzer();
        assertTrue(Indexer.getDictIndexLastModified() > built);
        // "xqzt" is now a dictionary word, so the same literal passes the filter even though its
        // case differs.
        assertEquals(ScanStatusType.ACTIVE, rank("\"Xqzt vbnm\"", true).getType());
    }

    @Test
    public void withoutDictionaryStringsRankByTheirOwnWords() {
        analyzer = newAnalyzer();
        // With no words file there is no reader, and the index build time reads 0.
        assertNull(analyzer.dictionaryReader);
        assertEquals(0, Indexer.getDictIndexLastModified());

        // Without a dictionary, the filter judges a literal by its own words: "Xqzt vbnm" stays
        // active, while "%d: ", which is only a format specifier and punctuation, is filtered.
        assertEquals(ScanStatusType.ACTIVE, rank("\"Xqzt vbnm\"", true).getType());
        assertEquals(ScanStatusType.FILTERED, rank("\"%d: \"", true).getType());
    }
}
