/*
 * Checks the project tab of the main activity. Two project rows are written straight to the
 * database before the tab is selected. The tab's pager must then show one page per project, and a
 * click on a page must start the preview activity. Native graphics mode lets the screenshot helper
 * draw real pixels.
 */
package app.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.http.LocalBackend;
import app.project.ProjectFixtures;
import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.StartTest;
import hd.tintint.l.android.TTPreviewActivity;
import hd.tintint.l.android.database.DBAgent;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectBookshelfFragmentTest {

    /** Tab 3 lists a draft and a finished project; a project's page opens its preview. */
    @Test
    public void tabThreeListsDraftAndFinishedProjects() throws Exception {
        ProjectFixtures.startServer();
        MainView main = Robolectric.buildActivity(MainView.class, StartTest.launch(R.id.btn_next_time)).setup().get();
        addProject(main, "draft001", "Trip", "draft");
        addProject(main, "done0001", "Cards", "finished");

        main.selectTab(3);
        // Idling the main looper after selecting the tab lets the tab's queued work build the
        // pager before its adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.porject_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        hd.tintint.l.android.StartTest.shot(main, "bookshelf");

        // The click starts nothing in the test; the shadow only records the intent, which
        // getNextStartedActivity then takes.
        pager.getChildAt(0).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(TTPreviewActivity.class.getName(), preview.getComponent().getClassName());
    }

    /**
     * Inserts a project row through the DAO with only the columns the tab needs; every row uses
     * the squarebook product, and folder repeats the id.
     */
    static void addProject(MainView main, String id, String title, String state) {
        ContentValues values = new ContentValues();
        values.put("project_id", id);
        values.put("product", "squarebook");
        values.put("title", title);
        values.put("state", state);
        values.put("folder", id);
        DBAgent.ProjectDao.addProject(main, values);
    }
}
