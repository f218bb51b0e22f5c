/*
 * Tests MasterDao and ProjectDao against databases in a temporary folder: saving a
 * ProjectCollection and reading it back, counting results per type, deleting and renaming
 * projects, and keeping preferences. Class setup points HibernateFactory at the folder and closes
 * factories opened elsewhere, so the MasterDao taken as each test instance is created opens its
 * master database there. importProject registers the project with addMultipleProject when
 * HibernateFactory.useMultipleDb is true, and only then saves it. All tests share these databases,
 * so each test uses project names of its own.
 */
package com.talmerel.database.hibernate.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talmerel.database.hibernate.facade.ProjectCollection;
import com.talmerel.database.hibernate.facade.ProjectCollectionFacade;
import com.talmerel.database.hibernate.facade.ScanFacade;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.RuleSet;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanPath;
import com.talmerel.database.hibernate.pojos.ScanType;
import com.talmerel.scanner.util.GObservable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The persistence chain on embedded HSQLDB databases in a temporary folder.
 */
public class MasterDaoTest {

    /**
     * One folder for the class holds every database the tests create and is deleted after the last
     * test.
     */
    @ClassRule
    public static TemporaryFolder dataDir = new TemporaryFolder();

    // taken after the data directory is set: the first getInstance opens the master database
    private final MasterDao dao = MasterDao.getInstance();

    @BeforeClass
    public static void openDatabases() {
        HibernateFactory.setDataDirectory(dataDir.getRoot().getAbsolutePath());
        // databases opened before (in another directory) are reopened in this one
        HibernateFactory.closeSessionFactory();
        HibernateFactory.closeMasterSessionFactory();
    }

    @AfterClass
    public static void closeDatabases() {
        HibernateFactory.closeSessionFactory();
        HibernateFactory.closeMasterSessionFactory();
    }

    /** Imports a project the way ExportImportManager does; its pojos carry the ids of the database they came from. */
    private void importProject(String projName, String scanName) {
        ProjectCollection data = new ProjectCollection();
        Project project = new Project(projName, "", null, dataDir.getRoot().getPath(), new Date(), new Date());
        // The ids 5, 7 and 3 are set although the database is new, so the save runs with ids that
        // do not belong to it.
        project.setId(5L);
        data.getProjects().add(project);

        Scan scan = new Scan();
        scan.setId(7L);
        scan.setName(scanName);
        // A single enabled type 1, which is why the read-back scan has exactly one type.
        ScanType type = new ScanType();
        type.setResultType(1);
        type.setEnabled(true);
        scan.getScanTypes().add(type);
        data.getScans(projName).add(scan);

        // the reconciled values live only in the collection's maps
        RuleSet ruleSet = new RuleSet();
        ruleSet.setRulesetId(42L);
        ruleSet.setName("Java rules");
        ruleSet.setLanguage("java");
        // These values are keyed by the same project and scan names as the scan added above; a
        // different scan name would key them to another scan.
        data.setRuleSet(ruleSet, projName, scanName);
        data.setResFilePath("res/messages.properties", projName, scanName);
        ScanPath path = new ScanPath();
        path.setId(3L);
        path.setPath("src");
        data.getScanPaths(projName, scanName).add(path);

        // When each project has its own database, it is registered before the save so the save can
        // find it.
        if (HibernateFactory.useMultipleDb()) {
            dao.addMultipleProject(projName);
        }
        // saveProjectCollection reports success as a boolean; the fresh GObservable has no
        // observer added, so nothing sees its progress.
        assertTrue(dao.saveProjectCollection(data, new GObservable()));
    }

    private static ScanResultRow row(String file, ScanResultType type, String status) {
        ScanResultRow row = new ScanResultRow();
        row.setScanResultFile(new File(dataDir.getRoot(), file).getPath());
        row.setResultType(type.getValue());
        row.setLineNum(1);
        row.setDetail("detail");
        row.setLineText("line");
        row.setStatus(status);
        row.setPriority(1);
        return row;
    }

    @Test
    public void savedProjectIsReadBackWithItsScans() {
        importProject("Alpha project", "Scan 1");

        assertTrue(dao.projectExists("Alpha project"));
        ProjectCollectionFacade loaded = dao.loadProjectCollection("Alpha project");
        assertEquals(1, loaded.getProjects().size());
        assertEquals(1, loaded.getScans().size());
        ScanFacade scan = loaded.getScans().get(0);
        assertEquals("Scan 1", scan.getName());
        assertEquals(42L, scan.getRuleSet().getRulesetId());
        assertEquals("java", scan.getRuleSet().getLanguage());
        assertEquals("res/messages.properties", scan.getResFilePath());
        assertEquals("src", scan.getScanPathSet().iterator().next().getPath());
        assertEquals(1, scan.getScanTypes().size());
        // getScanNames with the same flag as getScans returns the one scan saved above.
        assertArrayEquals(new String[] { "Scan 1" }, ProjectDao.getScanNames("Alpha project", true));
    }

    @Test
    public void scanResultsAreCountedPerReportType() {
        importProject("Beta", "Scan");
        ProjectDao.addScanResults("Beta", "Scan", new ArrayList<ScanResultRow>(Arrays.asList(
                row("A.java", ScanResultType.EMBEDDED_STRINGS, "active"),
                row("A.java", ScanResultType.EMBEDDED_STRINGS, "active"),
                row("B.java", ScanResultType.EMBEDDED_STRINGS, "ignore"),
                row("B.java", ScanResultType.UNSAFE_METHODS, "active"),
                row("C.java", ScanResultType.IMAGE_REFERENCES, "active"))));

        // Counts per type, active rows only: two active embedded strings (the ignored B.java row
        // is left out), one unsafe method, no general pattern, one image reference, giving 2, 1,
        // 0, 1.
        assertArrayEquals(new int[] { 2, 1, 0, 1 }, ProjectDao.getReportCounts("Beta", "Scan"));
        // The total counts all five rows, the ignored one included, while the file count is the
        // three distinct files A, B and C.
        assertEquals(5, ProjectDao.getReportCount("Beta", "Scan"));
        assertEquals(3, ProjectDao.getFileCount("Beta", "Scan"));
    }

    @Test
    public void deletedProjectLeavesTheRegistryAndItsDatabase() {
        importProject("Gamma", "Scan");
        importProject("Delta", "Scan");
        ProjectDao.addScanResults("Gamma", "Scan", new ArrayList<ScanResultRow>(Arrays.asList(
                row("A.java", ScanResultType.EMBEDDED_STRINGS, "active"))));

        // Gamma has a result, so its deletion must also remove data in its database.
        assertTrue(dao.deleteProject("Gamma"));

        // Delta staying in the list shows that only the named project was removed.
        assertFalse(Arrays.asList(dao.getProjectNames()).contains("Gamma"));
        assertTrue(Arrays.asList(dao.getProjectNames()).contains("Delta"));
        // With one database per project, no file in the folder may still have Gamma in its
        // database name.
        for (String file : dataDir.getRoot().list()) {
            assertFalse(file, file.startsWith("GlobalyzerDbGamma"));
        }
    }

    @Test
    public void renamedProjectKeepsItsScansAndResultsUnlessTheNameIsTaken() {
        importProject("Epsilon", "Scan");
        importProject("Zeta", "Scan");
        ProjectDao.addScanResults("Epsilon", "Scan", new ArrayList<ScanResultRow>(Arrays.asList(
                row("A.java", ScanResultType.EMBEDDED_STRINGS, "active"))));

        // Renaming onto a taken name fails and moves nothing: Epsilon keeps its 1 result and Zeta
        // still has 0.
        assertFalse(dao.renameProject("Epsilon", "Zeta"));
        assertEquals(1, ProjectDao.getReportCount("Epsilon", "Scan"));
        assertEquals(0, ProjectDao.getReportCount("Zeta", "Scan"));

        // A free name takes over the scans and the result, and the old name leaves the registry.
        assertTrue(dao.renameProject("Epsilon", "Eta"));
        assertFalse(Arrays.asList(dao.getProjectNames()).contains("Epsilon"));
        assertArrayEquals(new String[] { "Scan" }, ProjectDao.getScanNames("Eta", true));
        assertEquals(1, ProjectDao.getReportCount("Eta", "Scan"));
    }

    @Test
    public void unknownProjectIsNeitherRenamedNorDeleted() {
        // A failed rename of an unknown project must not create the target name.
        assertFalse(dao.renameProject("No such project", "Theta"));
        assertFalse(dao.deleteProject("No such project"));
        assertFalse(dao.projectExists("Theta"));
    }

    @Test
    public void preferencesAreKeptPerClassAndForTheFileInspector() {
        dao.setConfigValue(MasterDaoTest.class, "limit", "7");
        // Stored under this class's key, the value 7 is read back as an int in place of the
        // default 1.
        assertEquals(7, dao.getConfigValueInt(MasterDaoTest.class, "limit", 1));
        // the global key of the same name is another preference
        assertEquals(1, dao.getConfigValueInt("limit", 1));

        dao.setConfigValue(MasterDaoTest.class, "limit", "many");
        // A value that is not a number gives back the default, here 3.
        assertEquals(3, dao.getConfigValueInt(MasterDaoTest.class, "limit", 3));

        // The file inspector store is separate: the same class and key now hold fi there and many
        // in the plain store.
        dao.setFIConfigValue(MasterDaoTest.class, "limit", "fi");
        assertEquals("fi", dao.getFIConfigValue(MasterDaoTest.class, "limit"));
        assertEquals("many", dao.getConfigValue(MasterDaoTest.class, "limit"));
    }
}
