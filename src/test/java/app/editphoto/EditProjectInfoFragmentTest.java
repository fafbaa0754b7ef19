/*
 * Drives the editor's project-info screen end to end. It opens an editor on a project, taps the
 * title to bring EditProjectInfoFragment into R.id.content, types a new title and presses Done. It
 * then waits until the ProjectEditor singleton holds that title and checks that the serialized XML
 * carries it.
 */
package app.editphoto;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyvetra.editor.EditorScreens;
import com.cyvetra.editor.TTEditorMainActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.card.ProjectEditor;
import hd.tintint.l.android.R;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class EditProjectInfoFragmentTest {

    @Test
    public void newTitleGoesIntoTheProjectXml() throws Exception {
        TTEditorMainActivityV2 editor = EditorScreens.open("squarebook", "Trip");
        editor.findViewById(R.id.txt_action_title).performClick();
        // Idling runs the fragment transaction started by the click, so findFragmentById can find
        // the info screen.
        EditorScreens.idle();
        EditProjectInfoFragment info = (EditProjectInfoFragment) editor.getSupportFragmentManager().findFragmentById(R.id.content);
        hd.tintint.l.android.StartTest.shot(editor, "project_info");

        ((EditText) info.getView().findViewById(R.id.ttedit_title).findViewById(R.id.edit_content)).setText("Trip 2024");
        info.getView().findViewById(R.id.action_done).performClick(); // the toolbar's Done
        // The font check (POST /project/checkLostFont) passes, and the title is the project's.
        EditorScreens.waitFor(() -> ProjectEditor.getInstance().getTitle().equals("Trip 2024"));
        assertTrue(ProjectEditor.getInstance().toXmlString().contains("Trip 2024"));
    }
}
