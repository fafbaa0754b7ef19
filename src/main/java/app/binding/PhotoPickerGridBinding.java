/*
 * Gives typed access to the three required views of the Layout2.fragment_photo_picker_grid layout:
 * bind finds each by id, throws for the first absent one, and otherwise builds the binding around
 * the ConstraintLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;
import com.cyvetra.ver2.view.photopicker.ProjectPhotoPickerSourceView;

public final class PhotoPickerGridBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Typed as ProjectPhotoPickerSourceView, so the album_picker id must belong to a view of that
   * class in the layout.
   */
  public final ProjectPhotoPickerSourceView albumPicker;

  public final RecyclerView photoGrid;

  public final TextView errorMessageText;

  private PhotoPickerGridBinding(ConstraintLayout rootView,
      ProjectPhotoPickerSourceView albumPicker, RecyclerView photoGrid,
      TextView errorMessageText) {
    this.rootView = rootView;
    this.albumPicker = albumPicker;
    this.photoGrid = photoGrid;
    this.errorMessageText = errorMessageText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PhotoPickerGridBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PhotoPickerGridBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.fragment_photo_picker_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhotoPickerGridBinding bind(View rootView) {
    int id;
    missingId: {
      // Checked in the order album_picker, rv_grid_photo, tv_error_message. If both of the last
      // two are missing, only rv_grid_photo is named in the error, because bind stops at the first
      // gap.
      id = Id.album_picker;
      ProjectPhotoPickerSourceView albumPicker = ViewBindings.findChildViewById(rootView, id);
      if (albumPicker == null) {
        break missingId;
      }

      id = Id.rv_grid_photo;
      RecyclerView photoGrid = ViewBindings.findChildViewById(rootView, id);
      if (photoGrid == null) {
        break missingId;
      }

      id = Id.tv_error_message;
      TextView errorMessageText = ViewBindings.findChildViewById(rootView, id);
      if (errorMessageText == null) {
        break missingId;
      }

      // Only reached with all three views non-null, so the constructor never receives a null
      // field.
      return new PhotoPickerGridBinding((ConstraintLayout) rootView, albumPicker, photoGrid,
          errorMessageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
