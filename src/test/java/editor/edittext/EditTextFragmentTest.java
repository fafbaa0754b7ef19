package editor.edittext;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.cyvetra.editor.EditorScreens;
import com.cyvetra.editor.TTEditorMainActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;

import app.colorpicker.EditTextDialog;
import hd.tintint.l.android.R;
import hd.tintint.l.android.StartTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTextFragmentTest {

    @Test
    public void helloIsDrawnByTheFontServiceAndOverflowWarns() throws Exception {
        TTEditorMainActivityV2 editor = EditorScreens.open("squarebook", "Trip");
        editor.setCurrentPageIndex(3);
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
        View root = dialog.getDialog().findViewById(R.id.root_layout);
        // On a device the focused field opens the soft keyboard over the window's lower part, and
        // the dialog sizes its text frame then; Robolectric shows no keyboard, so the window is laid
        // out 300 px taller than what stays visible.
        View window = dialog.getDialog().getWindow().getDecorView();
        int width = window.getWidth(), height = window.getHeight() + 300;
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, width, height);
        window.getViewTreeObserver().dispatchOnGlobalLayout();

        // "Hello" in Uhei00m: checked (POST /project/check_text), then the image the local server
        // draws at api/font/image?text=Hello… is shown in the frame.
        ((EditText) root.findViewById(R.id.et_text)).setText("Hello");
        ImageView image = root.findViewById(R.id.tt_text_display).findViewById(R.id.iv_text);
        EditorScreens.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        StartTest.shot(dialog.getDialog().getWindow().getDecorView(), "edit_text");

        // Far too much text: the check answers isOverflow=y and the dialog warns.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) text.append("Hello ");
        ((EditText) root.findViewById(R.id.et_text)).setText(text);
        TextView tips = root.findViewById(R.id.tv_tips);
        EditorScreens.waitFor(() -> tips.getText().length() > 0);
        assertEquals(editor.getString(R.string.com_tt_editor_text_out_of_textframe_length), tips.getText().toString());
    }
}
