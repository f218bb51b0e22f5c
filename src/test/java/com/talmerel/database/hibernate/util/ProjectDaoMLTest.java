/*
 * Tests the prediction labels ProjectDao gives scan results, using trained model files from the
 * test resources' ml folder. Each test saves a project with one scan whose path is that folder,
 * adds result rows for files under it, then reads back the active and filtered rows and maps each
 * detail to its prediction. The first test names a binomial model on the scan before adding rows;
 * the second leaves the model unset and applies the GBM and word-vector files afterwards with
 * updateScanResultsWithML. Each test uses its own project name because the databases are shared
 * across the class.
 */
package com.talmerel.database.hibernate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talmerel.database.hibernate.facade.ProjectCollection;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The machine-learning predictions, with the small H2O models in src/test/resources/ml/talmerel: a binomial model
 * over the scan CSV report's columns, and a word2vec model with a GBM over its summed word vectors. They were made
 * once, outside the build, by an H2O 3.44.0.1 (h2o-core, h2o-algos) training run on rows of the shapes used here.
 */
public class ProjectDaoMLTest {

    @ClassRule
    public static TemporaryFolder dataDir = new TemporaryFolder();

    private static String base;

    @BeforeClass
    public static void openDatabases() throws Exception {
        HibernateFactory.setDataDirectory(dataDir.getRoot().getAbsolutePath());
        HibernateFactory.closeSessionFactory();
        HibernateFactory.closeMasterSessionFactory();
        // Going through a URI turns escapes in the resource URL, such as spaces, into a plain file
        // path.
        base = GIUtilities.normalizePath(new File(ProjectDaoMLTest.class.getResource("/ml").toURI()).getPath());
    }

    @AfterClass
    public static void closeDatabases() {
        HibernateFactory.closeSessionFactory();
        HibernateFactory.closeMasterSessionFactory();
    }

    private static void addScanResults(String projName, String model, ScanResultRow... rows) {
        MasterDao dao = MasterDao.getInstance(); // opens the master database, which tells useMultipleDb
        ProjectCollection data = new ProjectCollection();
        // The project path is the ml folder, so result files and model paths resolve under it.
        data.getProjects().add(new Project(projName, "", null, base, new Date(), new Date()));
        Scan scan = new Scan();
        scan.setName("Scan");
        // The model path may be null, as in the second test.
        scan.setModel(model);
        data.getScans(projName).add(scan);
        if (HibernateFactory.useMultipleDb()) {
            dao.addMultipleProject(projName);
        }
        assertTrue(dao.saveProjectCollection(data, new GObservable()));
        // Rows are added only after the save, once the project and its scan exist.
        ProjectDao.addScanResults(projName, "Scan", new ArrayList<ScanResultRow>(Arrays.asList(rows)));
    }

    private static ScanResultRow row(String file, int line, String detail, String lineText, int priority, String status) {
        ScanResultRow row = new ScanResultRow();
        // Result files are given as paths under base joined with a forward slash.
        row.setScanResultFile(base + "/" + file);
        row.setResultType(ScanResultType.EMBEDDED_STRINGS.getValue());
        row.setLineNum(line);
        row.setDetail(detail);
        row.setLineText(lineText);
        row.setStatus(status);
        row.setPriority(priority);
        return row;
    }

    private static Map<String, String> predictions(String projName) {
        Map<String, String> predictions = new HashMap<String, String>();
        // The limit of 100 is above any row count here; keying by detail needs every detail in a
        // test to be unique.
        for (ScanResultRow row : ProjectDao.getAllActiveAndFilteredRows(projName, "Scan", 100)) {
            predictions.put(row.getDetail(), row.getPrediction());
        }
        return predictions;
    }

    @Test
    public void importedResultsTakeTheLabelOfTheScansModel() {
        // the model learnt from the Status column: results of priority 1 are kept, those of priority 5 are not
        addScanResults("Imported", base + "/talmerel/Scan_binomial.zip",
                row("src/ui/MainWindow.java", 57, "Open", "button.setText(\"Open\");", 1, "active"),
                row("src/net/Client.java", 12, "connection reset", "log.debug(\"connection reset\");", 5, "active"),
                row("src/ui/Toolbar.java", 33, "Undo", "undoItem.setLabel(\"Undo\");", 1, "filtered"));

        Map<String, String> predictions = predictions("Imported");
        assertEquals("ML True", predictions.get("Open"));
        assertEquals("ML False", predictions.get("connection reset"));
        assertEquals("Negative", predictions.get("Undo"));
    }

    @Test
    public void activeResultsAreMarkedByTheWordVectorModels() {
        addScanResults("Predicted", null,
                row("src/ui/MainWindow.java", 42, "Save changes?", "dialog.setTitle(\"Save changes?\");", 1, "active"),
                row("src/db/Query.java", 25, "SELECT id FROM users", "stmt.execute(\"SELECT id FROM users\");", 1, "active"),
                row("src/test/FooTest.java", 9, "expected", "assertEquals(\"expected\", value);", 1, "active"));
        // Confirms the scan's model files are present under base before they are applied.
        assertTrue(ProjectDao.isValidML(base, "Scan"));

        Locale locale = Locale.getDefault();
        // A comma as the decimal separator checks that the update does not depend on the default
        // locale; the finally block restores the locale so later tests see the original.
        Locale.setDefault(Locale.GERMANY); // a comma decimal separator
        try {
            // Both file paths are built from the model folder inside base and the scan name.
            ProjectDao.updateScanResultsWithML("Predicted", "Scan",
                    GIUtilities.generateGBMFilePath(base + "/talmerel", "Scan"),
                    GIUtilities.generateWordFilePath(base + "/talmerel", "Scan"));
        } finally {
            Locale.setDefault(locale);
        }

        Map<String, String> predictions = predictions("Predicted");
        assertEquals("ML True", predictions.get("Save changes?"));
        assertEquals("ML False", predictions.get("SELECT id FROM users"));
        // the model's third class, "ignore", is no issue either
        assertEquals("ML False", predictions.get("expected"));
    }
}
