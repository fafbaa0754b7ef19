/*
 * Builds navigation directions without arguments for the two photo picker destinations, upload and
 * preview, from the action ids in Id.
 */
package app.nav;

import app.res2.Id;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class PhotoPickerNavigation {

    public static NavDirections toPhotoPickerUpload() {

        return new ActionOnlyNavDirections(Id.action_photoPicker_to_photoPickerUploadFragment);
    }

    public static NavDirections toPhotoPickerPreview() {

        return new ActionOnlyNavDirections(Id.action_photo_picker_to_photo_picker_preview_fragment);
    }
}
