/*
 * Exercises the photo book editor for the "squarebook" product through the shared ProjectEditor
 * singleton. The first test follows one session: page strip counts, the Pages tool, an unsaved
 * change and the exit dialog, then finish, the final check and the preview. The second redraws two
 * pages and checks that the progress toast ends at 100%. Each check that follows background work
 * polls with EditorScreens.waitFor, and each screen change is preceded by its action.
 */
package com.cyvetra.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import app.card.ProjectEditor;
import com.cyvetra.editor.templates.item.Page;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTPreviewActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TTEditorMainActivityV2Test {

    @Test
    public void stripShowsEveryPagePagesChangesTheCountBackAsksAndFinishOpensThePreview() throws Exception {
        // After open, ProjectEditor.getInstance() holds this project, and every later check reads
        // it.
        TTEditorMainActivityV2 editor = EditorScreens.open("squarebook", "Trip");

        // The first allowed count gives 24 pages; the strip holds a header, the cover, its flap and
        // fly leaf, the 24 pages and a footer.
        RecyclerView strip = editor.findViewById(R.id.rv_multiple_page);
        assertEquals(24, ProjectEditor.getInstance().countDrawablePages());
        // The strip is header + cover, flap and fly leaf + pages + footer: 1 + 3 + 24 + 1 = 29
        // items, and 41 once there are 36 pages.
        assertEquals(1 + 3 + 24 + 1, strip.getAdapter().getItemCount());
        hd.tintint.l.android.StartTest.shot(editor, "editor");

        // The bar's Pages tool offers the allowed counts (24, 36); 36 adds twelve pages to the strip.
        EditorScreens.tapTool(editor, 1);
        // The expanded toolbar holds one row per allowed count, 24 and 36, so option index 1 picks
        // 36.
        assertEquals(2, ((RecyclerView) editor.findViewById(R.id.rv_expand_toolbar)).getAdapter().getItemCount());
        EditorScreens.pickOption(editor, 1);
        assertEquals(36, ProjectEditor.getInstance().countDrawablePages());
        assertEquals(1 + 3 + 36 + 1, strip.getAdapter().getItemCount());
        hd.tintint.l.android.StartTest.shot(editor, "editor_pages");

        // A change (the strip's copies count), then back.
        editor.updatePageCounts(ProjectEditor.getInstance().getSortedPages(true).get(1).editIdx, 2);
        // Back is followed by idle so the dialog fragment's transaction has been committed before
        // the lookup by tag.
        editor.onBackPressed();
        EditorScreens.idle();
        // The dialog is dismissed rather than answered, so the editor stays open for the finish
        // step.
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("EXIT_DIALOG"));
        ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("EXIT_DIALOG")).dismiss();

        // Finish → the final check → continue → the project is saved and the preview opens.
        editor.findViewById(R.id.action_done).performClick();
        // FINAL_CHECK is not present right after the click, so the test polls for it instead of
        // asserting at once.
        EditorScreens.waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag("FINAL_CHECK") != null);
        Dialog check = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("FINAL_CHECK")).getDialog();
        // bt_continue_anyway goes past the check; the save and the preview start follow
        // asynchronously.
        check.findViewById(R.id.bt_continue_anyway).performClick();
        // peek only looks, so the loop can wait, and get below then takes the intent.
        EditorScreens.waitFor(() -> Shadows.shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult preview = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(TTPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        // The preview finds the project through the EXTRA_PROJECT_ID extra, which must equal the
        // editor's pid.
        assertEquals(ProjectEditor.getInstance().getPid(), preview.intent.getStringExtra(TTPreviewActivity.EXTRA_PROJECT_ID));
        // The preview is built from the captured intent only to take its screenshot.
        hd.tintint.l.android.StartTest.shot(org.robolectric.Robolectric.buildActivity(TTPreviewActivity.class, preview.intent).setup().get(), "preview");
    }

    @Test
    public void redrawingTwoPagesEndsItsProgressAtAHundredPercent() throws Exception {
        TTEditorMainActivityV2 editor = EditorScreens.open("squarebook", "Trip");

        // A photo swap redraws its two pages; the toast counts them up to "… 100%".
        ArrayList<Page> pages = new ArrayList<>(ProjectEditor.getInstance().getSortedPages(true).subList(1, 3));
        // subList(1, 3) takes sorted positions 1 and 2, which are two pages, copied into an
        // ArrayList for renderPagesDefault.
        editor.renderPagesDefault(pages);
        EditorScreens.waitFor(() -> !editor.isProcessing());
        // With two pages the toast counts 1 of 2 and then 2 of 2, so the final text is the drawing
        // message plus " 100%".
        assertEquals(editor.getString(R.string.com_tt_editor_product_drawing_message) + " 100%",
                ((TextView) editor.findViewById(R.id.tv_toast_text)).getText().toString());
    }
}
