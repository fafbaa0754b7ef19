package app.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvetra.editor.EditorScreens;
import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.editpage.DrawTextFrameReceiver;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.card.ProjectEditor;
import hd.tintint.l.android.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalCheckDialogTest {

    @Test
    public void listsALowResolutionPhotoAndAnOverflowingText() throws Exception {
        TTEditorMainActivityV2 editor = EditorScreens.open("squarebook", "Trip");
        Page page = ProjectEditor.getInstance().findPageByEditIdx(3);

        // A 20×20 photo in the page's first frame, and far too much text for its text frame.
        File photo = new File(editor.getFilesDir(), "tiny.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoFrame frame = page.photos.get(0);
        frame.setAbsolutePhotoPath(photo.getAbsolutePath());
        frame.width = 20;
        frame.height = 20;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) text.append("Hello ");
        page.texts.get(0).value = text.toString();
        page.texts.get(0).value_textData = text.toString();
        ArrayList<Page> pages = new ArrayList<>();
        pages.add(page);
        editor.renderPagesDefault(pages);
        EditorScreens.waitFor(() -> !editor.isProcessing());
        // The text's image comes from the server after that drawing, and the page is drawn again
        // then (its photo check redone): finishing waits for that, as a user would see it.
        EditorScreens.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getIntExtra(DrawTextFrameReceiver.RECEIVERS_DRAW_EDIT_INDEX, -1) == page.editIdx));

        editor.findViewById(R.id.action_done).performClick();
        EditorScreens.waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag("FINAL_CHECK") != null);
        EditorScreens.idle();
        DialogFragment check = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("FINAL_CHECK");
        String count = ((TextView) check.getDialog().findViewById(R.id.tv_error_tips_count_title)).getText().toString();
        RecyclerView list = check.getDialog().findViewById(R.id.recyclerView);
        hd.tintint.l.android.StartTest.shot(check.getDialog().getWindow().getDecorView(), "final_check");
        // Two errors: the photo's resolution and the text's overflow; the overflow has its group
        // title and page row (the list's photo group is for unreadable formats).
        assertTrue(count, count.contains("2"));
        assertEquals(2, list.getAdapter().getItemCount());
    }
}

