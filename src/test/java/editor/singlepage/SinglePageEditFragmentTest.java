/*
 * Checks the single page editor's layout tool on page edit index 3 of the squarebook project
 * "Trip". The test opens the bottom toolbar's second tool and expects it to offer exactly two
 * layouts. It then picks each layout in turn and checks the page's layoutId and photo count after
 * each pick. Every pick waits for the editor to stop processing before the page is read.
 */
package editor.singlepage;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvetra.editor.EditorScreens;
import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.templates.item.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.card.ProjectEditor;
import hd.tintint.l.android.R;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SinglePageEditFragmentTest {

    @Test
    public void layoutToolPutsTheTwoPhotoLayoutOnThePage() throws Exception {
        TTEditorMainActivityV2 editor = EditorScreens.open("squarebook", "Trip");
        // Page 1 (edit index 3) in the single page editor.
        editor.setCurrentPageIndex(3);
        editor.replaceFragment(SinglePageEditFragment.newInstance());
        EditorScreens.idle();
        Page page = ProjectEditor.getInstance().findPageByEditIdx(3);

        // The layout tool lists the page's layouts (fewest photos first: 202 with one, 201 with two).
        RecyclerView tools = editor.findViewById(R.id.rv_bottom_toolbar);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the row drops taps within a second of boot
        EditorScreens.waitFor(() -> !editor.isProcessing());
        // Position 1 of the bottom toolbar is the tool that fills the expand row with layouts,
        // which is why the row is read next.
        tools.findViewHolderForAdapterPosition(1).itemView.performClick();
        EditorScreens.idle();
        RecyclerView layouts = editor.findViewById(R.id.rv_expand_toolbar);
        assertEquals(2, layouts.getAdapter().getItemCount());

        choose(layouts, 0);
        assertEquals("202", page.layoutId);
        assertEquals(1, page.photos.size());
        choose(layouts, 1);
        assertEquals("201", page.layoutId);
        assertEquals(2, page.photos.size());
        hd.tintint.l.android.StartTest.shot(editor, "single_page");
    }

    /**
     * Taps a layout and returns only once the editor is idle, so the page's fields already show
     * the chosen layout. The cast relies on the list having been inflated with the editor activity
     * as its context.
     */
    private static void choose(RecyclerView layouts, int position) throws InterruptedException {
        layouts.findViewHolderForAdapterPosition(position).itemView.performClick();
        TTEditorMainActivityV2 editor = (TTEditorMainActivityV2) layouts.getContext();
        EditorScreens.waitFor(() -> !editor.isProcessing());
    }
}
