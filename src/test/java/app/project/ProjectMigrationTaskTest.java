/*
 * Checks that ProjectMigrationTask moves projects out of a legacy project.db. Each test builds the
 * legacy tables by hand through ProjectDbHelper, runs the task, and waits on the main looper for
 * its finish callback. It then reads the new project rows through DBAgent and checks which
 * database files exist on disk. Static singletons are cleared first so that each test opens its
 * own databases.
 */
package app.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.http.LocalBackend;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Project;

@RunWith(RobolectricTestRunner.class)
public class ProjectMigrationTaskTest {

    /** A legacy book becomes a project row and project.db becomes bak_project.db; a second run changes nothing. */
    @Test
    public void aLegacyBookIsMigratedOnce() throws Exception {
        // Sets up the test server, the SDK config and a fresh cookie store before any activity or
        // task is created.
        ProjectFixtures.startServer();
        forget(ProjectDbHelper.class, "mInstance"); // singletons of an earlier test's process
        forget(ProjectDbHelper.class, "database");
        forget(ProjectRepository.class, "instance");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        hd.tintint.l.android.StartTest.launch(hd.tintint.l.android.R.id.btn_next_time);
        SQLiteDatabase legacy = ProjectDbHelper.getInstance(activity).getWritableDatabase();
        // Only the legacy column names are created; the book row below fills just four of them, so
        // the rest are left NULL.
        legacy.execSQL("CREATE TABLE ProjectInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, ProjectId TEXT, ProjectName TEXT,"
                + " ProductName TEXT, VacationFormat TEXT, FolderName TEXT, PreviewFileName TEXT, StartMonth TEXT, Permalink TEXT, CreateDate TEXT)");
        legacy.execSQL("CREATE TABLE MyBook (ProjectId TEXT, PageIndex INTEGER, PhotoPath TEXT, LayoutId TEXT, OffsetX TEXT, OffsetY TEXT,"
                + " RatioWidth TEXT, RatioHeight TEXT, PhotoRatio TEXT, EditRatio TEXT, DesText TEXT, Frame TEXT, PreviewFile TEXT, Rotate TEXT)");
        // One book, old1, with no pages in MyBook: the migrated project must still carry its title
        // and product.
        legacy.execSQL("INSERT INTO ProjectInfo (ProjectId, ProjectName, ProductName, CreateDate) VALUES ('old1', 'Trip', 'squarebook', '2015-01-02 03:04:05')");

        // Two runs: the count of one checked below shows that the second run adds no duplicate
        // row.
        for (int run = 0; run < 2; run++) {
            final boolean[] finished = new boolean[1];
            new ProjectMigrationTask(activity.getApplication(), activity, () -> finished[0] = true).execute();
            // await runs the main looper until the callback has set the flag, and fails the test
            // after 15 seconds.
            LocalBackend.await(() -> finished[0]);
        }

        ArrayList<Project> projects = DBAgent.ProjectDao.listProjects(activity);
        assertEquals(1, projects.size());
        assertEquals("Trip", projects.get(0).title);
        assertEquals("squarebook", projects.get(0).product);
        // The title must also appear inside projectData, not only in the title column.
        assertTrue(projects.get(0).projectData.contains("Trip"));
        assertFalse(activity.getDatabasePath("project.db").exists());
        assertTrue(activity.getDatabasePath("bak_project.db").exists());
    }

    /** A legacy project.db that holds no book is still set aside, so the migration does not run at every start. */
    @Test
    public void anEmptyLegacyDatabaseIsSetAside() throws Exception {
        ProjectFixtures.startServer();
        forget(ProjectDbHelper.class, "mInstance");
        forget(ProjectDbHelper.class, "database");
        forget(ProjectRepository.class, "instance");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Only ProjectInfo, with fewer columns, no rows and no MyBook table: the task must still
        // finish and set the file aside.
        ProjectDbHelper.getInstance(activity).getWritableDatabase().execSQL("CREATE TABLE ProjectInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, ProjectId TEXT,"
                + " ProjectName TEXT, ProductName TEXT, FolderName TEXT, PreviewFileName TEXT)");

        final boolean[] finished = new boolean[1];
        new ProjectMigrationTask(activity.getApplication(), activity, () -> finished[0] = true).execute();
        LocalBackend.await(() -> finished[0]);

        assertFalse(activity.getDatabasePath("project.db").exists());
        assertTrue(activity.getDatabasePath("bak_project.db").exists());
    }

    /**
     * Sets a static field to null through reflection; the null receiver passed to set works only
     * for static fields, and a name that is not declared throws NoSuchFieldException.
     */
    private static void forget(Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
