/*
 * Writes rows straight into the legacy project and layout databases with raw SQL, then reads them
 * back through ProjectRepository. It checks the project count and order, lookup by id, page rows
 * and layout fields, including what comes back for ids that are not stored.
 */
package app.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectRepositoryTest {
    @Test
    public void readsBackProjectsPagesAndLayoutFieldsWrittenToTheOldDatabases() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase projects = ProjectDbHelper.getInstance(context).getWritableDatabase();
        projects.execSQL("CREATE TABLE ProjectInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, ProjectId TEXT,"
                + " ProjectName TEXT, ProductName TEXT, VacationFormat TEXT, FolderName TEXT,"
                + " PreviewFileName TEXT, StartMonth TEXT, Permalink TEXT, CreateDate TEXT)");
        projects.execSQL("CREATE TABLE MyBook (ProjectId TEXT, PageIndex INTEGER, PhotoPath TEXT, LayoutId TEXT,"
                + " OffsetX TEXT, OffsetY TEXT, RatioWidth TEXT, RatioHeight TEXT, PhotoRatio TEXT, EditRatio TEXT,"
                + " DesText TEXT, Frame TEXT, PreviewFile TEXT, Rotate TEXT)");
        projects.execSQL("INSERT INTO ProjectInfo (ProjectId, ProjectName, ProductName) VALUES (?, ?, ?)",
                new Object[] {"p1", "Trip", "squarebook"});
        projects.execSQL("INSERT INTO ProjectInfo (ProjectId, ProjectName, ProductName) VALUES (?, ?, ?)",
                new Object[] {"p2", "Cards", "postcard"});
        projects.execSQL("INSERT INTO MyBook (ProjectId, PageIndex, PhotoPath, LayoutId) VALUES (?, ?, ?, ?)",
                new Object[] {"p1", 3, "/a.jpg", "7"});
        // Layouts are kept in AppDatabase, a separate database from the ProjectDbHelper one that
        // holds projects and pages.
        SQLiteDatabase layouts = AppDatabase.getInstance(context).getWritableDatabase();
        layouts.execSQL("CREATE TABLE LayoutInfo (LayoutId INTEGER, LayoutName TEXT)");
        layouts.execSQL("INSERT INTO LayoutInfo VALUES (?, ?)", new Object[] {7, "cover"});

        ProjectRepository repository = ProjectRepository.getInstance(context);
        assertEquals(2, repository.getProjectCount());
        ArrayList<HashMap<String, String>> all = repository.getAllProjects();
        // p2 was inserted after p1, yet it comes first in the list.
        assertEquals("p2", all.get(0).get("ProjectId"));
        assertEquals("squarebook", repository.getProjectInfo("p1").get("ProductName"));
        // An unknown project id gives null rather than an empty map.
        assertNull(repository.getProjectInfo("p9"));
        ArrayList<HashMap<String, String>> pages = repository.getBookPages("p1");
        assertEquals(1, pages.size());
        // PageIndex is stored as an integer, but every value in the page map comes back as a
        // String.
        assertEquals("3", pages.get(0).get("PageIndex"));
        // The string id "7" matches the integer LayoutId 7; the unknown id "8" yields an empty
        // string, not null.
        assertEquals("cover", repository.getLayoutField("7", "LayoutName"));
        assertEquals("", repository.getLayoutField("8", "LayoutName"));
    }
}
