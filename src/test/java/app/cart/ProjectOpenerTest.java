package app.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.cyvetra.editor.TTEditorMainActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.http.LocalBackend;
import app.project.ProjectFixtures;
import hd.tintint.l.android.MainView;
import hd.tintint.l.android.database.DBAgent;

@RunWith(RobolectricTestRunner.class)
public class ProjectOpenerTest {

    /** E2: a saved draft "Trip" opened from the bookshelf's host → the editor starts (600) on Trip's document. */
    @Test
    public void aDraftReopensInTheEditor() throws Exception {
        ProjectFixtures.startServer();
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        String pid = ProjectFixtures.saveProject(main, ProjectFixtures.newProject("trip0001", "squarebook", "Trip"));
        app.card.ProjectEditor.releaseInstance();

        ProjectOpener.open(main, null, DBAgent.ProjectDao.findByProjectId(main, pid));
        LocalBackend.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult editor = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TTEditorMainActivityV2.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(600, editor.requestCode);
        assertEquals("Trip", app.card.ProjectEditor.getInstance().getTitle());
        assertEquals(pid, app.card.ProjectEditor.getInstance().getPid());
    }
}
