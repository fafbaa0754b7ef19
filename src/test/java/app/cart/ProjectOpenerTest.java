/*
 * Checks how a stored project is reopened. A saved draft starts the editor for a result, with its
 * title and pid loaded into the editor singleton. A project whose stored data does not parse sends
 * that data to the server's error dump, and nothing is started. Each test saves through the
 * fixture and then releases the editor singleton, so opening has to rebuild it from the database
 * rather than reuse what the save left.
 */
package app.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.cyvetra.editor.TTEditorMainActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.content.ContentValues;

import app.http.LocalBackend;
import localserver.LocalServer;
import localserver.TestServer;
import app.project.ProjectFixtures;
import hd.tintint.l.android.MainView;
import hd.tintint.l.android.database.DBAgent;

@RunWith(RobolectricTestRunner.class)
public class ProjectOpenerTest {

    /** A saved draft "Trip" opened from the bookshelf's host → the editor starts (600) on Trip's document. */
    @Test
    public void aDraftReopensInTheEditor() throws Exception {
        ProjectFixtures.startServer();
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        String pid = ProjectFixtures.saveProject(main, ProjectFixtures.newProject("trip0001", "squarebook", "Trip"));
        app.card.ProjectEditor.releaseInstance();

        ProjectOpener.open(main, null, DBAgent.ProjectDao.findByProjectId(main, pid));
        // Opening finishes asynchronously, so the test polls with peek, which leaves the recorded
        // start in place for the get below.
        LocalBackend.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult editor = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TTEditorMainActivityV2.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(600, editor.requestCode);
        assertEquals("Trip", app.card.ProjectEditor.getInstance().getTitle());
        assertEquals(pid, app.card.ProjectEditor.getInstance().getPid());
    }

    /** A project whose saved data no longer parses → the broken-project notice and its data sent to /log/dump_error. */
    @Test
    public void aCorruptProjectIsReportedNotOpened() throws Exception {
        // Keeps the server handle to read the error dumps it receives.
        LocalServer server = TestServer.get();
        ProjectFixtures.startServer();
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        String pid = ProjectFixtures.saveProject(main, ProjectFixtures.newProject("trip0002", "squarebook", "Trip"));
        ContentValues broken = new ContentValues();
        broken.put("project_data", "<project broken");
        // Overwrites only project_data with unclosed markup, so parsing the row fails.
        DBAgent.ProjectDao.updateProject(main, pid, broken);
        app.card.ProjectEditor.releaseInstance();

        ProjectOpener.open(main, null, DBAgent.ProjectDao.findByProjectId(main, pid));
        LocalBackend.await(() -> server.errorDumps().contains("<project broken"));
        // Once the dump has arrived, no editor start has been recorded.
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
    }
}
