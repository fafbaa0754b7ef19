/*
 * Tests the photo selector and the screens it leads to against a fake media store. The helpers
 * write real files in a TemporaryFolder and add one MediaStore row per file to the shared
 * PickerScreens.INSTANCE row list. FakeMediaStore is registered under MediaStore.AUTHORITY, and
 * read permission is granted before the selector opens. openForNewPrintsProject starts a prints
 * project through EditorScreens and builds the selector from its intent. The tests cover folder
 * listing, 4x6 prints going through the theme picker into the editor, photos picked from the book
 * editor filling frames, and 4x4 prints going through the layout dialog and the editor's tools.
 */
package com.cyvetra.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvetra.ver2.controller.photopicker.PickerScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;


import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import app.picker.PhotoItem;
import hd.tintint.l.android.R;
import hd.tintint.l.android.StartTest;

/**
 * GraphicsMode is set per test, not on the class, so the book-editor test runs in Robolectric's
 * default graphics mode.
 */
@RunWith(RobolectricTestRunner.class)
public class TTImageSelectorActivityTest {
    /**
     * Every photo path lives under this folder's root, which is why the folder test strips the
     * root's path length off each listed path.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Device photos as MediaStore rows over real files, in the given folder. */
    private void photos(String folder, int count) throws Exception {
        File parent = new File(dir.getRoot(), folder);
        parent.mkdirs();
        for (int i = 0; i < count; i++) {
            File file = new File(parent, "IMG_" + i + ".jpg");
            // The bytes are plain text rather than image data; portraitPhotos overwrites them with
            // real JPEGs where thumbnails must decode.
            java.nio.file.Files.write(file.toPath(), ("photo " + i).getBytes());
            Map<String, Object> row = new HashMap<>();
            // The id is the list size plus one at insert time, so three camera rows and then two
            // screenshot rows get ids 1 to 5, restarting at 1 after a clear.
            row.put(MediaStore.Images.Media._ID, PickerScreens.INSTANCE.getRows().size() + 1);
            row.put(MediaStore.Images.Media.DATA, file.getPath());
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            PickerScreens.INSTANCE.getRows().add(row);
        }
    }

    /** Portrait JPEGs (40x60) as MediaStore rows, so each print keeps the upright layout. */
    private void portraitPhotos(String folder, int count) throws Exception {
        // The loop below walks every row in the shared list, not just this folder's, so files
        // written earlier by photos are turned into JPEGs too; the folder test relies on that.
        photos(folder, count);
        for (Map<String, Object> row : PickerScreens.INSTANCE.getRows()) {
            // 40 wide by 60 tall makes height greater than width, which is what keeps each print
            // upright.
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
            javax.imageio.ImageIO.write(image, "jpg", new File((String) row.get(MediaStore.Images.Media.DATA)));
        }
    }

    /** A new photo-prints project: the launcher opens the image selector first (request 900). */
    public static TTImageSelectorActivity openForNewPrintsProject() throws Exception {
        // 4x6 is the default product; pickThreePrints passes others such as 4x4.
        return openForNewPrintsProject("photoprints-4x6");
    }

    static TTImageSelectorActivity openForNewPrintsProject(String product) throws Exception {
        // The returned intent is ignored; the static EditorScreens.started and requestCode carry
        // what the selector needs.
        EditorScreens.start(product, "Prints");
        // 900 is the request code the launcher uses for the image selector, as the book editor's
        // add-photo tool also does.
        assertEquals(900, EditorScreens.requestCode);
        // The controller is stored in the static field before setup, so other tests can drive the
        // same selector through its lifecycle.
        selector = Robolectric.buildActivity(TTImageSelectorActivity.class, EditorScreens.started.intent);
        return selector.setup().get();
    }

    /** The selector openForNewPrintsProject opened last, for tests that take it through its lifecycle. */
    public static ActivityController<TTImageSelectorActivity> selector;

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewPrintsProjectListsTheTwoDeviceFolders() throws Exception {
        // The row list is a shared singleton that outlives each test, so it is emptied before new
        // rows are added.
        PickerScreens.INSTANCE.getRows().clear();
        photos("DCIM/Camera", 3);
        portraitPhotos("Pictures/Screenshots", 2); // all five as JPEGs, for the grid's thumbnails
        // Queries to MediaStore.AUTHORITY now reach FakeMediaStore, which serves the rows built
        // above.
        Robolectric.setupContentProvider(PickerScreens.FakeMediaStore.class, MediaStore.AUTHORITY);
        // Without READ_EXTERNAL_STORAGE granted the selector would not read the store, so the
        // grant comes before the selector opens.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        TTImageSelectorActivity picker = openForNewPrintsProject();

        // The folders fragment comes once FolderLoader has read the media store in the background.
        EditorScreens.waitFor(() -> picker.findViewById(R.id.imagefolders_listview) != null
                && ((ListView) picker.findViewById(R.id.imagefolders_listview)).getAdapter() != null);
        hd.tintint.l.android.StartTest.shot(picker, "image_folders");
        ListView list = picker.findViewById(R.id.imagefolders_listview);
        Map<String, String> folders = new TreeMap<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            PhotoItem folder = (PhotoItem) adapter.getItem(i);
            // Items with id -1 are skipped; each remaining one maps its path below the temporary
            // root to its data, expected to read as the photo count, e.g. "/DCIM/Camera" to "3".
            if (folder.id != -1) folders.put(folder.path.substring(dir.getRoot().getPath().length()), folder.data.toString());
        }
        Map<String, String> expected = new TreeMap<>();
        expected.put("/DCIM/Camera", "3");
        expected.put("/Pictures/Screenshots", "2");
        assertEquals(expected, folders);

        // The camera folder opens on its photos.
        for (int i = 0; i < adapter.getCount(); i++) {
            // The camera folder is found by path suffix, since the list order is not fixed by the
            // test.
            if (((PhotoItem) adapter.getItem(i)).path.endsWith("/DCIM/Camera")) list.performItemClick(null, i, i);
        }
        // The grid is waited for until it holds at least the folder's three photos.
        EditorScreens.waitFor(() -> picker.findViewById(R.id.imagepicker) != null
                && ((RecyclerView) picker.findViewById(R.id.imagepicker)).getAdapter() != null
                && ((RecyclerView) picker.findViewById(R.id.imagepicker)).getAdapter().getItemCount() >= 3);
        RecyclerView grid = picker.findViewById(R.id.imagepicker);
        // This wait passes only once some grid cell has decoded a thumbnail, which needs the real
        // JPEG files.
        EditorScreens.waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                android.widget.ImageView photo = grid.getChildAt(i).findViewById(R.id.img_photo);
                if (photo != null && photo.getDrawable() != null) return true;
            }
            return false;
        });
        hd.tintint.l.android.StartTest.shot(picker, "image_picker");
    }

    /** count portrait photos in the device's Camera folder, which the app may read. */
    private void cameraPhotos(int count) throws Exception {
        // Clearing first leaves exactly count rows, all in one folder.
        PickerScreens.INSTANCE.getRows().clear();
        portraitPhotos("DCIM/Camera", count);
        Robolectric.setupContentProvider(PickerScreens.FakeMediaStore.class, MediaStore.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the device's photo folder once the selector lists it, then picks all its count photos. */
    private static void pickAllOfTheDeviceFolder(TTImageSelectorActivity picker, int count) throws Exception {
        EditorScreens.waitFor(() -> picker.findViewById(R.id.imagefolders_listview) != null
                && ((ListView) picker.findViewById(R.id.imagefolders_listview)).getAdapter() != null);
        ListView list = picker.findViewById(R.id.imagefolders_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item whose id is not -1 is clicked; with photos in only the camera folder,
            // that is the one folder.
            if (((PhotoItem) list.getAdapter().getItem(i)).id != -1) list.performItemClick(null, i, i);
        }
        selectAllThenDone(picker, count);
    }

    /** On an open folder's grid of count photos: "select all", then done. */
    public static void selectAllThenDone(TTImageSelectorActivity picker, int count) throws Exception {
        // The wait needs all count photos in the grid, so that "select all" takes every one.
        EditorScreens.waitFor(() -> picker.findViewById(R.id.imagepicker) != null
                && ((RecyclerView) picker.findViewById(R.id.imagepicker)).getAdapter() != null
                && ((RecyclerView) picker.findViewById(R.id.imagepicker)).getAdapter().getItemCount() >= count);
        // The button ignores a tap within a second of the (emulated) boot.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // This click comes after the main looper was advanced two seconds above, past the
        // one-second window in which the button ignores taps.
        picker.findViewById(R.id.btn_select_all).performClick();
        // Idling lets the selection settle before done reads it.
        EditorScreens.idle();
        picker.findViewById(R.id.action_done).performClick();
    }

    /** A new prints project of the product: 3 device photos picked, then done. */
    private TTImageSelectorActivity pickThreePrints(String product) throws Exception {
        cameraPhotos(3);
        TTImageSelectorActivity picker = openForNewPrintsProject(product);
        // After this call the selector has accepted the three photos; what opens next depends on
        // the product.
        pickAllOfTheDeviceFolder(picker, 3);
        return picker;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void threePickedPrintsBecomeThreePagesThenTheThemePickerAndTheEditorOpen() throws Exception {
        TTImageSelectorActivity picker = pickThreePrints("photoprints-4x6");

        // 4x6 is a small print: with no earlier photos the selector opens the theme picker (903),
        // not the full/blank/scale dialog; the pages keep the product's default layout.
        EditorScreens.waitFor(() -> Shadows.shadowOf(picker).peekNextStartedActivityForResult() != null);
        // For 4x6 the next screen is a started activity with code 903, not a dialog.
        ShadowActivity.IntentForResult themes = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(903, themes.requestCode);
        ArrayList<String> layouts = new ArrayList<>();
        for (Page page : app.card.ProjectEditor.getInstance().getPages()) layouts.add(page.layoutId);
        // Three photos give three pages, each still on layout 6358 from the product's defaults.
        assertEquals(Arrays.asList("6358", "6358", "6358"), layouts);

        // The picker lists the product's two themes; with the second one (white border) picked, the
        // launcher opens the editor on the theme's upright template.
        ShadowActivity picked = app.editor.ui.ProductThemesFragmentTest.pick(themes.intent, 1, "product_themes_4x6");
        // The theme result is handed back to the selector, which then finishes and sets the
        // project's theme.
        Shadows.shadowOf(picker).receiveResult(themes.intent, picked.getResultCode(), picked.getResultIntent());
        assertTrue(picker.isFinishing());
        // Picking index 1 in the themes list sets the project's theme to "3".
        assertEquals("3", app.card.ProjectEditor.getInstance().getTheme());
        // The selector's own result goes back to the host under the launcher's original intent,
        // which is what starts the editor.
        Shadows.shadowOf(EditorScreens.host).receiveResult(EditorScreens.started.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        // The host starts the editor asynchronously, so the test polls until a started intent is
        // present.
        EditorScreens.waitFor(() -> Shadows.shadowOf(EditorScreens.host).peekNextStartedActivityForResult() != null);
        TTEditorMainActivityV2 editor = EditorScreens.openEditor(Shadows.shadowOf(EditorScreens.host).getNextStartedActivityForResult());
        StartTest.shot(editor, "editor_prints_4x6");
        // The title carries the print count in brackets, here three.
        assertEquals("4x6 prints (3)", ((android.widget.TextView) editor.findViewById(R.id.txt_action_title)).getText().toString());
        // Every page now uses template 8403, taken from theme "3".
        for (Page page : app.card.ProjectEditor.getInstance().getPages()) assertEquals("8403", page.getTemplateId());

        // The editor's theme tool (903) switches every print to the other theme's template.
        EditorScreens.tapTool(editor, 3);
        // Tool 3 starts the theme picker again, and the next started intent is that request.
        ShadowActivity.IntentForResult again = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        picked = app.editor.ui.ProductThemesFragmentTest.pick(again.intent, 0, "product_themes_4x6");
        Shadows.shadowOf(editor).receiveResult(again.intent, picked.getResultCode(), picked.getResultIntent());
        EditorScreens.waitFor(() -> !editor.isProcessing());
        // Theme index 0 moves every page to template 8401.
        for (Page page : app.card.ProjectEditor.getInstance().getPages()) assertEquals("8401", page.getTemplateId());
    }

    @Test
    public void twoPhotosPickedFromTheBookEditorFillItsFirstTwoFrames() throws Exception {
        // Two portrait photos, so exactly two frames can be filled.
        cameraPhotos(2);
        TTEditorMainActivityV2 editor = EditorScreens.open("squarebook", "Trip");

        // The editor's "add photo" tool (the first of its bottom toolbar) opens the selector (900).
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((RecyclerView) editor.findViewById(R.id.rv_bottom_toolbar)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The selector is started with code 900, the same as in a new prints project.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(900, started.requestCode);
        TTImageSelectorActivity picker = Robolectric.buildActivity(TTImageSelectorActivity.class, started.intent).setup().get();
        pickAllOfTheDeviceFolder(picker, 2);
        // The result is read only after the selector finishes, when its result code and intent are
        // set.
        EditorScreens.waitFor(picker::isFinishing);
        Shadows.shadowOf(editor).receiveResult(started.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());

        ArrayList<String> frames = new ArrayList<>();
        for (Page page : app.card.ProjectEditor.getInstance().getPages()) {
            for (PhotoFrame frame : page.photos) {
                // Only frames that are preSelect and have an empty link are collected, in page
                // order; the collected value is each frame's original photo path.
                if (frame.preSelect && frame.link.isEmpty()) frames.add(frame.getOriginalPhotoPath());
            }
        }
        File camera = new File(dir.getRoot(), "DCIM/Camera");
        // Both sides are TreeSets, so the order in which the two photos went into the first two
        // frames does not matter.
        assertEquals(new TreeSet<>(Arrays.asList(new File(camera, "IMG_0.jpg").getPath(), new File(camera, "IMG_1.jpg").getPath())),
                new TreeSet<>(frames.subList(0, 2)));
        // The third such frame gets no photo, so its path is the empty string.
        assertEquals("", frames.get(2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLargerPrintsProjectOffersTheLayoutsBlankOpensTheEditorAndItsToolsChangeEveryPrint() throws Exception {
        TTImageSelectorActivity picker = pickThreePrints("photoprints-4x4");

        // For 4x4 the selector shows a dialog instead of starting the 903 theme picker.
        EditorScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View blank = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_blank_linear);
        // The blank option is pressed with a touch-down and then a touch-up event at (1, 1) inside
        // its view.
        blank.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        blank.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Choosing blank finishes the selector straight away.
        assertTrue(picker.isFinishing());
        ArrayList<String> layouts = new ArrayList<>();
        for (Page page : app.card.ProjectEditor.getInstance().getPages()) layouts.add(page.layoutId);
        // The blank choice puts all three pages on layout 6355.
        assertEquals(Arrays.asList("6355", "6355", "6355"), layouts);

        // Back on the product page the launcher opens the editor on the 3 prints; "+" on the
        // first print raises its copies.
        Shadows.shadowOf(EditorScreens.host).receiveResult(EditorScreens.started.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        // As in the 4x6 test, the host starts the editor asynchronously.
        EditorScreens.waitFor(() -> Shadows.shadowOf(EditorScreens.host).peekNextStartedActivityForResult() != null);
        TTEditorMainActivityV2 editor = EditorScreens.openEditor(Shadows.shadowOf(EditorScreens.host).getNextStartedActivityForResult());
        RecyclerView strip = editor.findViewById(R.id.rv_multiple_page);
        // A prints strip has no cover items: header + 3 prints + footer = 5, compared with the
        // book's 1 + 3 + n + 1.
        assertEquals(1 + 3 + 1, strip.getAdapter().getItemCount());
        StartTest.shot(editor, "editor_prints_4x4");
        assertEquals("4x4 prints (3)", ((android.widget.TextView) editor.findViewById(R.id.txt_action_title)).getText().toString());
        // Adapter position 1 is the first print, since position 0 is the header.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ib_preview_photoprints_plus).performClick();
        EditorScreens.idle();
        // Sorted page 0 is that first print, and one "+" takes its copies to "2".
        assertEquals("2", app.card.ProjectEditor.getInstance().getFaceCopies(app.card.ProjectEditor.getInstance().getSortedPages(true).get(0).editIdx));

        // The bar's Text, Background (cream) and Layout (full) tools each change every print.
        EditorScreens.tapTool(editor, 2);
        // The text tool's fragment is the last one the editor's fragment manager added.
        androidx.fragment.app.Fragment text = editor.getSupportFragmentManager().getFragments().get(editor.getSupportFragmentManager().getFragments().size() - 1);
        StartTest.shot(editor, "editor_prints_text");
        ((com.cyvetra.android.design.view.TTEditTextView) text.requireView().findViewById(R.id.ttedit_text)).setText("Hello");
        // Done does not apply the text right away; it shows a dialog as a child fragment, which
        // the test waits for and confirms with its right button.
        text.requireView().findViewById(R.id.action_done).performClick();
        EditorScreens.waitFor(() -> !text.getChildFragmentManager().getFragments().isEmpty());
        ((androidx.fragment.app.DialogFragment) text.getChildFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.right_button).performClick();
        // The text is applied to the prints while isProcessing is true.
        EditorScreens.waitFor(() -> !editor.isProcessing());
        EditorScreens.tapTool(editor, 3);
        // Tool 3, option 3 picks the cream background.
        EditorScreens.pickOption(editor, 3);
        StartTest.shot(editor, "editor_prints_text_background");
        EditorScreens.tapTool(editor, 1);
        // Tool 1, option 0 picks the full layout.
        EditorScreens.pickOption(editor, 0);
        StartTest.shot(editor, "editor_prints_layout");
        ArrayList<String> pages = new ArrayList<>();
        // Each page is summed up as layout id, first text, background color and first layer's
        // value, so a single list compares all three tool changes.
        for (Page page : app.card.ProjectEditor.getInstance().getPages()) pages.add(page.layoutId + " " + page.texts.get(0).value + " " + page.backgroundColor + " " + page.layers.get(0).value);
        String changed = "6354 Hello 6363 #f5efe0";
        // The same string for all three pages shows that each tool changed every print, not only
        // the first.
        assertEquals(Arrays.asList(changed, changed, changed), pages);
    }
}
