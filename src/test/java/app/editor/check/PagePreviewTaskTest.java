/*
 * Renders the first page of a new 4x6 prints project with PagePreviewTask and inspects the PNG it
 * stores. It also checks that a photo at an unreachable address fails both the frame check and
 * PhotoLoadTask. The render helper starts the task and waits on a flag set in notifyListener. It
 * then finds the output file by name anywhere under the app's files folder and decodes it into a
 * pixel array, writing the width and height into the caller's array. The project comes from the
 * selector launcher helper, with one photo added before rendering.
 */
package app.editor.check;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.cyvetra.editor.EditorScreens;
import com.cyvetra.editor.TTImageSelectorActivityTest;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.SelectedPhoto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import app.card.ProjectEditor;
import app.editor.helper.ProductHelper;
import app.sticker.EditData;
import app.editor.page.PhotoPageUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagePreviewTaskTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Renders page 0 in mode 1 (as the editor does) and reads back the PNG it stores. */
    private int[] render(Context context, ProjectEditor editor, int[] size) throws Exception {
        Page page = editor.getPages().get(0);
        // A one-element array, so the anonymous subclass can set the flag that waitFor polls.
        final boolean[] done = {false};
        new PagePreviewTask(context, editor, page, (p, bitmap) -> {}, 1) {
            @Override
            public void notifyListener(int value) {
                // The super call keeps the task's own notification; the flag is set only after it
                // returns.
                super.notifyListener(value);
                done[0] = true;
            }
        }.start();
        EditorScreens.waitFor(() -> done[0]);
        // The stored name joins md5 of "0", then "0", then the mode "1", with no extension; the
        // same string is built here to find the file.
        String name = PhotoPageUtils.md5("0") + "0" + "1";
        File png;
        // Files.walk visits every subfolder, so the project folder's name need not be known;
        // try-with-resources closes the stream, and get() throws if no such PNG was written.
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(context.getFilesDir().toPath())) {
            png = files.filter(f -> f.getFileName().toString().equals(name)).findFirst().get().toFile();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        size[0] = bitmap.getWidth();
        size[1] = bitmap.getHeight();
        // With stride size[0] the rows are laid end to end, so pixel (x, y) sits at y * width + x.
        int[] pixels = new int[size[0] * size[1]];
        bitmap.getPixels(pixels, 0, size[0], 0, 0, size[0], size[1]);
        return pixels;
    }

    @Test
    public void aPrintWithARedPhotoRendersRedInsideTheFrameAndTheSameTwice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = dir.newFile("red.png");
        BufferedImage red = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
        // Every pixel of the 40x60 image is pure red, a 2:3 shape like the print.
        for (int x = 0; x < 40; x++) for (int y = 0; y < 60; y++) red.setRGB(x, y, 0xFF0000);
        ImageIO.write(red, "png", photo);

        // A new 4x6 prints project (the launcher sets up the caches) with that one photo.
        TTImageSelectorActivityTest.openForNewPrintsProject();
        ProjectEditor editor = ProjectEditor.getInstance();
        ArrayList<SelectedPhoto> picked = new ArrayList<>();
        picked.add(new SelectedPhoto(1, photo.getPath()));
        editor.addSelectedPhotos(context, picked);
        // Saved once, so the project has its folder for the page PNGs.
        app.project.ProjectFixtures.saveProject(context, ProjectEditor.getInstance());

        int[] size = new int[2];
        int[] first = render(context, editor, size);
        // Centre pixel index: row height/2, column width/2; for a 400x600 page that is 300 * 400 +
        // 200 = 120200.
        int centre = first[size[1] / 2 * size[0] + size[0] / 2];
        // OR-ing in full alpha compares only the colour channels, whatever alpha the decoded pixel
        // has.
        assertEquals(Color.RED, centre | 0xFF000000);
        // The page keeps the 4x6 (2:3) shape of its layout.
        assertEquals(size[0] * 3, size[1] * 2, size[1] / 50);
        // A second render must give identical pixels; size is overwritten by the same helper.
        assertArrayEquals(first, render(context, editor, size));
    }

    @Test
    public void aPhotoWhoseAddressCannotBeReachedFailsItsCheckAndItsLoading() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TTImageSelectorActivityTest.openForNewPrintsProject();
        ProjectEditor editor = ProjectEditor.getInstance();
        ArrayList<SelectedPhoto> picked = new ArrayList<>();
        // Port 1 on the loopback address, so no connection to the photo can be made.
        picked.add(new SelectedPhoto(1, "http://127.0.0.1:1/photo.jpg"));
        editor.addSelectedPhotos(context, picked);
        Page page = editor.getPages().get(0);
        // The check reads the network, so it runs off the main thread, as the preview task runs it.
        EditData.EditEntry[] entry = new EditData.EditEntry[1];
        // The check runs on a plain thread and join waits for it, so entry[0] is set before the
        // assertions read it.
        Thread check = new Thread(() -> entry[0] = ProductHelper.validatePhotoFrame(context, editor, page, page.photos.get(0)));
        check.start();
        check.join();
        assertEquals(EditData.EditEntry.CODE_URL_INVALID, entry[0].code);
        assertEquals(EditData.EditEntry.LEVEL_ERROR, entry[0].level);

        // Nor can the editor's photo loading fetch it: its task reports a failure.
        PhotoLoadTask load = new PhotoLoadTask(context, picked.get(0));
        java.util.List<String> result = new ArrayList<>();
        // recordResult collects what the task reports into result; the wait ends at its first
        // entry.
        EditorScreens.recordResult(load, result);
        load.start();
        EditorScreens.waitFor(() -> !result.isEmpty());
        assertEquals(java.util.Arrays.asList("failed"), result);
    }
}
