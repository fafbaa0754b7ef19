/*
 * Binds list_item_photo_picker_preview, a ConstraintLayout item holding a single ZoomImageView
 * found by ID iv_photo_value. inflate delegates to bind, which throws NullPointerException naming
 * that ID if the view is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvetra.ver2.view.zoomimage.ZoomImageView;

import app.res2.Id;
import app.res2.Layout2;

public final class PhotoPreviewItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ZoomImageView photoView;

    private PhotoPreviewItemBinding(@NonNull ConstraintLayout root,
            @NonNull ZoomImageView photoView) {
        this.root = root;
        this.photoView = photoView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static PhotoPreviewItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The item is inflated detached, so parent only supplies layout params. With
        // attachToParent true, addView requires a non-null parent.
        View root = inflater.inflate(Layout2.list_item_photo_picker_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhotoPreviewItemBinding bind(@NonNull View rootView) {
        int id = Id.iv_photo_value;
        // The generic lookup result is assigned to ZoomImageView. If a view with this ID exists
        // but is another class, the assignment throws ClassCastException rather than the
        // missing-view error.
        ZoomImageView photoView = ViewBindings.findChildViewById(rootView, id);
        if (photoView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root must be a ConstraintLayout, or this cast throws ClassCastException.
        return new PhotoPreviewItemBinding((ConstraintLayout) rootView, photoView);
    }
}
