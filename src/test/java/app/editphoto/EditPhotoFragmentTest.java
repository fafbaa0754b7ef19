/*
 * Opens the editor on a square book and edits the first photo frame of sorted page 3 through the
 * photo edit screen. The first test writes a blue 1600x1200 PNG into the frame, rotates, doubles
 * the zoom and confirms. It then checks that the rotation and scale are stored on the frame. The
 * second test points the frame at a file that does not exist and checks that rotating and
 * confirming leaves its rotation unchanged.
 */
package app.editphoto;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyvetra.editor.EditorScreens;
import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.templates.item.PhotoFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.card.ProjectEditor;
import hd.tintint.l.android.R;
import lib.TTPhotoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoFragmentTest {

    @Test
    public void zoomTwiceAndRotateAreKeptInThePhotoFrame() throws Exception {
        TTEditorMainActivityV2 editor = EditorScreens.open("squarebook", "Trip");
        File photo = new File(editor.getFilesDir(), "trip.png");
        // Filled blue and written as PNG, so the frame has a real file to decode.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        PhotoFrame frame = ProjectEditor.getInstance().getSortedPages(true).get(3).photos.get(0);
        frame.setAbsolutePhotoPath(photo.getAbsolutePath());

        // Page 3 and frame 0 match the frame picked above, so the edit acts on that frame.
        editor.setCurrentPageIndex(3);
        editor.selectPhotoFrame(0);
        EditorScreens.idle();
        // Rotate is clicked before the zoom is set.
        editor.findViewById(R.id.ll_editphoto_rotate_btn_area).performClick();
        EditorScreens.idle();
        PhotoView view = editor.findViewById(R.id.iv_editphoto_photo);
        // mapRadius(1f) reads the matrix's current scale; doubling it with focus at 0,0 and no
        // animation sets twice the current zoom at once.
        view.setScale(view.getImageMatrix().mapRadius(1f) * 2, 0, 0, false);
        hd.tintint.l.android.StartTest.shot(editor, "edit_photo");
        // Confirm writes the edit back to the frame.
        editor.findViewById(R.id.btn_editphoto_confirm).performClick();
        EditorScreens.idle();

        // The rotate button turns a quarter counter-clockwise: quarter turn 3.
        assertEquals(3, frame.rotate);
        // The frame stores 2 for the doubled zoom, within 0.01.
        assertEquals(2f, frame.scale, 0.01f);
    }

    @Test
    public void rotateOnAPhotoGoneFromTheDeviceLeavesTheFrameAsItWas() throws Exception {
        TTEditorMainActivityV2 editor = EditorScreens.open("squarebook", "Trip");
        PhotoFrame frame = ProjectEditor.getInstance().getSortedPages(true).get(3).photos.get(0);
        // No file is written at this path, so the photo is missing when the edit screen opens.
        frame.setAbsolutePhotoPath(new File(editor.getFilesDir(), "deleted.png").getAbsolutePath());
        // The rotation before editing, kept to compare after confirm.
        int rotate = frame.rotate;

        editor.setCurrentPageIndex(3);
        editor.selectPhotoFrame(0);
        EditorScreens.idle();
        editor.findViewById(R.id.ll_editphoto_rotate_btn_area).performClick();
        EditorScreens.idle();
        editor.findViewById(R.id.btn_editphoto_confirm).performClick();
        EditorScreens.idle();

        assertEquals(rotate, frame.rotate);
    }
}
