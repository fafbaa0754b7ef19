/*
 * Binds list_item_photo_picker_pick_photo_horizontal, a ConstraintLayout item with one ImageView
 * found by ID iv_photo_value. With a single child, bind uses a plain if instead of the labeled
 * block the larger bindings use.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

public final class PhotoPickerHorizontalItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView photoValue;

    private PhotoPickerHorizontalItemBinding(@NonNull ConstraintLayout root,
            @NonNull ImageView photoValue) {
        this.root = root;
        this.photoValue = photoValue;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static PhotoPickerHorizontalItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The item is inflated detached, so the parent only supplies layout params. It is added
        // only when attachToParent is true, and parent must then be non-null.
        View root = inflater.inflate(Layout2.list_item_photo_picker_pick_photo_horizontal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhotoPickerHorizontalItemBinding bind(@NonNull View rootView) {
        // This is the same iv_photo_value ID as PhotoPreviewItemBinding, but here the view is
        // expected to be a plain ImageView.
        int id = Id.iv_photo_value;
        ImageView photoValue = ViewBindings.findChildViewById(rootView, id);
        if (photoValue == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast throws ClassCastException if the item root is not a ConstraintLayout.
        return new PhotoPickerHorizontalItemBinding((ConstraintLayout) rootView, photoValue);
    }
}
