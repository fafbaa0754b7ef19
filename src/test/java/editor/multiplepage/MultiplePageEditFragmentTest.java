/*
 * Checks that reordering pages in the editor's page strip reaches the saved project. The test
 * opens the squarebook project "Trip" and scrolls the strip. It gives the first two attached pages
 * distinct photo paths as marks, then drives the fragment's item listener directly with
 * long-press, move and up events placed on the left page's view. After the editor settles, it
 * saves through the exit dialog and reads the stored project XML. The moved page's mark must come
 * before the target's mark in that XML.
 */
package editor.multiplepage;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvetra.editor.EditorScreens;
import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.templates.item.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.card.ProjectEditor;
import hd.tintint.l.android.R;
import hd.tintint.l.android.database.DBAgent;

@RunWith(RobolectricTestRunner.class)
public class MultiplePageEditFragmentTest {

    /**
     * The event lands 2 px inside the view's top-left corner, in the strip's coordinates, so it
     * falls on that child and not on the gap before it.
     */
    private static MotionEvent at(int action, View view) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, view.getLeft() + 2, view.getTop() + 2, 0);
    }

    @Test
    public void draggingAPageBeforeTheOneLeftOfItChangesTheSavedOrder() throws Exception {
        TTEditorMainActivityV2 editor = EditorScreens.open("squarebook", "Trip");
        ProjectEditor project = ProjectEditor.getInstance();
        MultiplePageEditFragment strip = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) if (f instanceof MultiplePageEditFragment) strip = (MultiplePageEditFragment) f;
        RecyclerView list = editor.findViewById(R.id.rv_multiple_page);
        list.scrollToPosition(8);
        EditorScreens.idle();
        // Two pages side by side in the strip: the right one is held and dropped on the left one.
        View left = list.getChildAt(0), right = list.getChildAt(1);
        Page target = ((PreviewAdapter.PageHolder) list.getChildViewHolder(left)).getPage();
        Page moved = ((PreviewAdapter.PageHolder) list.getChildViewHolder(right)).getPage();
        // The distinct paths end up in the saved XML, so the string index of each mark shows which
        // page is stored first.
        target.photos.get(0).setAbsolutePhotoPath("/marks/target.jpg");
        moved.photos.get(0).setAbsolutePhotoPath("/marks/moved.jpg");
        int position = list.getChildAdapterPosition(right) - 1;
        strip.itemListener.onPageLongPress(at(MotionEvent.ACTION_DOWN, left), moved, position);
        strip.itemListener.onTouchMove(at(MotionEvent.ACTION_MOVE, left), moved, position);
        strip.itemListener.onTouchUp(at(MotionEvent.ACTION_UP, left), moved, position);
        // Saving before the move and its preview redraw have finished could store the old order.
        EditorScreens.waitFor(() -> !editor.isProcessing() && !project.hasPreviewDrawing());

        // Save through the exit dialog's confirm.
        editor.onBackPressed();
        EditorScreens.idle();
        DialogFragment exit = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("EXIT_DIALOG");
        exit.getDialog().findViewById(R.id.right_button).performClick();
        // Confirming the exit dialog saves the project and then finishes the editor, so a finished
        // editor means the database row can be read.
        EditorScreens.waitFor(editor::isFinishing);
        String xml = DBAgent.ProjectDao.findByProjectId(editor, project.getPid()).projectData;
        assertTrue(xml.indexOf("/marks/moved.jpg") < xml.indexOf("/marks/target.jpg"));
    }
}
