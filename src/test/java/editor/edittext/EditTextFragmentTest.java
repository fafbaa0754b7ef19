package editor.edittext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvetra.editor.EditorScreens;
import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.editpage.DrawTextFrameReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;

import app.card.ProjectEditor;
import app.editor.helper.CacheFiles;
import app.colorpicker.EditTextDialog;
import hd.tintint.l.android.R;
import hd.tintint.l.android.StartTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTextFragmentTest {

    /** The editor's text tool on the card's message page (edit index 1), its frame tapped: the text dialog. */
    private static EditTextDialog openDialog(TTEditorMainActivityV2 editor) throws Exception {
        editor.setCurrentPageIndex(1);
        editor.openTextPage();
        EditorScreens.idle();
        EditTextFragment fragment = (EditTextFragment) editor.getSupportFragmentManager().findFragmentById(R.id.content);
        // Tapping the selected frame opens the text dialog.
        Method select = EditTextFragment.class.getDeclaredMethod("selectFrame", int.class);
        select.setAccessible(true);
        select.invoke(fragment, 0);
        EditorScreens.idle();
        EditTextDialog dialog = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) if (f instanceof EditTextDialog) dialog = (EditTextDialog) f;
        // On a device the focused field opens the soft keyboard over the window's lower part, and
        // the dialog sizes its text frame then; Robolectric shows no keyboard, so the window is laid
        // out 300 px taller than what stays visible.
        View window = dialog.getDialog().getWindow().getDecorView();
        int width = window.getWidth(), height = window.getHeight() + 300;
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, width, height);
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        return dialog;
    }

    private static boolean shown(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    /** How often a text image for the message page has come in (each one redraws its preview). */
    private static long textDrawn() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getIntExtra(DrawTextFrameReceiver.RECEIVERS_DRAW_EDIT_INDEX, -1) == 1).count();
    }

    @Test
    public void helloIsDrawnByTheFontServiceAndOverflowWarns() throws Exception {
        TTEditorMainActivityV2 editor = EditorScreens.openCard("Card");
        EditTextDialog dialog = openDialog(editor);
        View root = dialog.getDialog().findViewById(R.id.root_layout);

        // "Hello" in Uhei00m: checked (POST /project/check_text), then the image the local server
        // draws at api/font/image?text=Hello… is shown in the frame.
        ImageView image = root.findViewById(R.id.tt_text_display).findViewById(R.id.iv_text);
        EditorScreens.waitFor(() -> shown(image));
        ((EditText) root.findViewById(R.id.et_text)).setText("Hello");
        EditorScreens.waitFor(() -> !shown(image));
        EditorScreens.waitFor(() -> shown(image));
        StartTest.shot(dialog.getDialog().getWindow().getDecorView(), "edit_text");

        // Done in the dialog and on the text page: the page's preview is drawn again with the text,
        // once the text's image has come from the server.
        long drawn = textDrawn();
        root.findViewById(R.id.tv_done).performClick();
        EditorScreens.idle();
        editor.findViewById(R.id.btn_done).performClick();
        EditorScreens.waitFor(() -> textDrawn() > drawn);
        EditorScreens.waitFor(() -> !ProjectEditor.getInstance().hasPreviewDrawing() && !editor.isProcessing());
        assertEquals("Hello", ProjectEditor.getInstance().findPageByEditIdx(1).texts.get(0).value_textData);
        StartTest.shot(editor, "edit_text_page");

        // Far too much text: the check answers isOverflow=y and the dialog warns.
        dialog = openDialog(editor);
        root = dialog.getDialog().findViewById(R.id.root_layout);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) text.append("Hello ");
        ((EditText) root.findViewById(R.id.et_text)).setText(text);
        TextView tips = root.findViewById(R.id.tv_tips);
        EditorScreens.waitFor(() -> tips.getText().length() > 0);
        assertEquals(editor.getString(R.string.com_tt_editor_text_out_of_textframe_length), tips.getText().toString());
        // The field holds a few lines, so the warning stays on the (800 px) screen.
        StartTest.shot(dialog.getDialog().getWindow().getDecorView(), "edit_text_overflow");
        int[] at = new int[2];
        tips.getLocationInWindow(at);
        assertTrue(tips.getHeight() > 0 && at[1] + tips.getHeight() <= 800);
    }

    @Test
    public void withoutCachedSettingsTheTextPageStillOpensOnItsFrame() throws Exception {
        TTEditorMainActivityV2 editor = EditorScreens.openCard("Card");
        // An upload clears the cache, the product settings with it.
        CacheFiles.clearStaleCache(editor);
        EditTextDialog dialog = openDialog(editor);
        assertTrue(dialog.getDialog().isShowing());
    }
}
