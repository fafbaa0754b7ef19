/*
 * Checks the project preview screen in two cases. In the first, a project saved through the
 * fixtures on the local server is opened in preview. Deleting it through the confirm dialog must
 * remove it from the server's permalinks and from the local database, and must close the preview.
 * In the second, a squarebook drawn by the editor is saved and previewed, and the zoom action must
 * replace the flip view with a grid that shows several pages.
 */
package hd.tintint.l.android;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.http.LocalBackend;
import app.project.ProjectFixtures;
import app.res.IdRes;
import hd.tintint.l.android.database.DBAgent;

@RunWith(RobolectricTestRunner.class)
public class TTPreviewActivityTest {

    /** The preview of "Trip" opens; delete → /project/destroy/{permalink} and the row is gone. */
    @Test
    public void deletingTripRemovesTheRowAndTheServerProject() throws Exception {
        ProjectFixtures.startServer();
        // saveProject returns the stored project id, which is then used to look up the permalink
        // the server knows the project by.
        String pid = ProjectFixtures.saveProject(RuntimeEnvironment.getApplication(), ProjectFixtures.newProject("trip0001", "squarebook", "Trip"));
        String permalink = DBAgent.ProjectDao.findByProjectId(RuntimeEnvironment.getApplication(), pid).permalink;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TTPreviewActivity.class);
        intent.putExtra(TTPreviewActivity.EXTRA_PROJECT_ID, pid);
        TTPreviewActivity preview = Robolectric.buildActivity(TTPreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the buttons' debounce
        assertTrue(preview.getSupportFragmentManager().findFragmentById(R.id.content) instanceof app.preview.PreviewFlipFragment);
        // The delete action only opens a confirm dialog, which is added under the activity's class
        // name as its tag.
        preview.findViewById(R.id.action_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) preview.getSupportFragmentManager().findFragmentByTag("TTPreviewActivity");
        // The confirm's right button starts the deletion. The test then waits on the server's
        // state instead of the looper, because the request runs in the background.
        confirm.getDialog().findViewById(IdRes.right_button).performClick();
        LocalBackend.await(() -> !LocalBackend.server.permalinks().contains(permalink));

        // The server has dropped the permalink, and the local database row must be gone as well.
        assertNull(DBAgent.ProjectDao.findByProjectId(RuntimeEnvironment.getApplication(), pid));
        assertTrue(preview.isFinishing());
    }

    /** A squarebook drawn and saved by the editor; Zoom out shows its pages as a grid. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void zoomOutShowsThePageGrid() throws Exception {
        com.cyvetra.editor.EditorScreens.open("squarebook", "Trip");
        // The editor's in-memory project is saved directly, so the preview gets pages that the
        // editor has already drawn.
        String pid = ProjectFixtures.saveProject(RuntimeEnvironment.getApplication(), app.card.ProjectEditor.getInstance());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TTPreviewActivity.class);
        intent.putExtra(TTPreviewActivity.EXTRA_PROJECT_ID, pid);
        TTPreviewActivity preview = Robolectric.buildActivity(TTPreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the buttons' debounce
        preview.findViewById(R.id.action_zoom).performClick();
        // Three seconds of looper time give the zoom's switch to the grid fragment time to
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(preview.getSupportFragmentManager().findFragmentById(R.id.content) instanceof app.preview.PreviewGridFragment);
        RecyclerView grid = preview.findViewById(R.id.recyclerView);
        // More than one child means that at least two page cells have been laid out in the grid.
        assertTrue(grid.getChildCount() > 1);
        StartTest.shot(preview, "preview_grid");
    }
}
