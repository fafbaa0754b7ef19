/*
 * Checks that a photo used in an earlier saved project is offered again under that project on the
 * selector's page of earlier projects. A one-row fake media store serves a real JPEG from a
 * temporary folder. Project A gets that photo and is saved. A second selector is then opened for
 * project B and switched to page 1, where the folder list is awaited and read. The expected row
 * count, folder path and photo URL all follow from project A.
 */
package app.editor.ui;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Context;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvetra.editor.EditorScreens;
import com.cyvetra.editor.TTImageSelectorActivity;
import com.cyvetra.editor.TTImageSelectorActivityTest;
import com.cyvetra.editor.templates.item.SelectedPhoto;
import com.cyvetra.ver2.controller.photopicker.PickerScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import app.card.ProjectEditor;
import app.picker.PhotoItem;
import hd.tintint.l.android.R;

@RunWith(RobolectricTestRunner.class)
public class ImageFoldersFragmentTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aPhotoOfAnEarlierProjectIsListedUnderThatProject() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // mkdirs below creates the DCIM/Camera folders under the temporary root before the image
        // is written.
        File photo = new File(dir.getRoot(), "DCIM/Camera/IMG_1.jpg");
        photo.getParentFile().mkdirs();
        // A 40x30 JPEG written to disk, so the path in the media row points at a real file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Map<String, Object> row = new HashMap<>();
        // The _ID 7 matches the id given to SelectedPhoto below, tying the media row to the picked
        // photo.
        row.put(MediaStore.Images.Media._ID, 7);
        row.put(MediaStore.Images.Media.DATA, photo.getPath());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row list is shared, so it is cleared before this test's single row is added.
        PickerScreens.INSTANCE.getRows().clear();
        PickerScreens.INSTANCE.getRows().add(row);
        // Registered under the MediaStore authority, so image queries reach the fake rows.
        Robolectric.setupContentProvider(PickerScreens.FakeMediaStore.class, MediaStore.AUTHORITY);
        // Granting read permission lets the selector query the store.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // Project A (titled with the product's default title) gets the photo, as the selector's result gives it, and is saved.
        TTImageSelectorActivityTest.openForNewPrintsProject();
        ArrayList<SelectedPhoto> picked = new ArrayList<>();
        picked.add(new SelectedPhoto(7, photo.getPath()));
        ProjectEditor.getInstance().addSelectedPhotos(context, picked);
        app.project.ProjectFixtures.saveProject(context, ProjectEditor.getInstance());

        // Project B: the selector's page of earlier projects lists A with its one photo.
        TTImageSelectorActivity picker = TTImageSelectorActivityTest.openForNewPrintsProject();
        EditorScreens.waitFor(() -> picker.findViewById(R.id.imagefolders_listview) != null);
        // Page index 1 holds the earlier projects.
        picker.openPageAt(1);
        // Waits until the list exists, has an adapter and starts with an earlier-project row,
        // since other folders may show before it fills.
        EditorScreens.waitFor(() -> {
            ListView list = picker.findViewById(R.id.imagefolders_listview);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0
                    && ((PhotoItem) list.getAdapter().getItem(0)).path.startsWith("\u6211\u7684\u4f5c\u54c1/");
        });
        ListAdapter folders = ((ListView) picker.findViewById(R.id.imagefolders_listview)).getAdapter();
        assertEquals(1, folders.getCount());
        PhotoItem earlier = (PhotoItem) folders.getItem(0);
        // The row is named after project A's title under the earlier-projects prefix.
        assertEquals("\u6211\u7684\u4f5c\u54c1/4x6 prints000", earlier.path);
        assertEquals("1", earlier.data.toString());
        // getUrl gives the same file path that project A was given.
        assertEquals(photo.getPath(), earlier.getUrl());
    }
}
