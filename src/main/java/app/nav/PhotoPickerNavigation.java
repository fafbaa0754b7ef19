package app.nav;

import app.res2.Id;
import x0.a_2;
import x0.o_2;

/**
 * Each method returns a new object built from one photo picker action id.
 */
public class PhotoPickerNavigation {

    public static o_2 toPhotoPickerUpload() {

        return new a_2(Id.action_photoPicker_to_photoPickerUploadFragment);
    }

    public static o_2 toPhotoPickerPreview() {

        return new a_2(Id.action_photo_picker_to_photo_picker_preview_fragment);
    }
}
