/*
 * Runs the save task against the local server and checks what it wrote: a draft project row titled
 * Trip, one page row per page in the document, and a permalink the server knows. The task reports
 * through a callback, so the test records into a two-slot array and polls until the first slot is
 * set.
 */
package app.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyvetra.editor.EditorSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.http.LocalBackend;
import app.project.ProjectFixtures;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Project;

@RunWith(RobolectricTestRunner.class)
public class SaveProjectTaskTest {

    /** Saving "Trip" writes a draft row with its page rows; the draft's permalink is stored. */
    @Test
    public void savingTripStoresADraftWithPagesAndThePermalink() throws Exception {
        ProjectFixtures.startServer();
        Context context = RuntimeEnvironment.getApplication();
        ProjectEditor document = ProjectFixtures.newProject("trip0001", "squarebook", "Trip");
        // Slot 0 marks that onSaved ran and slot 1 keeps its ok flag; an array lets the anonymous
        // callback write to it.
        final boolean[] saved = new boolean[2];
        new SaveProjectTask(context, EditorSdk.getInstance().getProjectSaver(), new SaveProjectTask.SaveCallback() {
            @Override
            public void onSaved(boolean ok) {
                saved[0] = true;
                saved[1] = ok;
            }

            @Override
            public int getRevision() {
                return 7;
            }
        }).execute();
        LocalBackend.await(() -> saved[0]);

        assertTrue(saved[1]);
        // The row is looked up by the pid of the document the fixture built.
        Project row = DBAgent.ProjectDao.findByProjectId(context, document.getPid());
        assertEquals("Trip", row.title);
        assertEquals("draft", row.state);
        assertEquals(document.getPages().size(), DBAgent.ProjectPageDao.listPageFiles(context, row.projectId).size());
        assertTrue(LocalBackend.server.permalinks().contains(row.permalink));
    }
}
