/*
 * Binds list_item_photo_picker_grid_daily_section, a ConstraintLayout row with an ImageView stored
 * as checkBox and a TextView title. Only the three-argument inflate exists, and it delegates to
 * bind, which finds both children by ID before building the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

public final class PhotoPickerDailySectionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Typed as ImageView, so it has no checked state of its own.
     */
    @NonNull
    public final ImageView checkBox;

    @NonNull
    public final TextView title;

    private PhotoPickerDailySectionBinding(@NonNull ConstraintLayout root,
            @NonNull ImageView checkBox, @NonNull TextView title) {
        this.root = root;
        this.checkBox = checkBox;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static PhotoPickerDailySectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The row is inflated detached, with parent supplying layout params. attachToParent true
        // needs a non-null parent for addView.
        View root = inflater.inflate(Layout2.list_item_photo_picker_grid_daily_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhotoPickerDailySectionBinding bind(@NonNull View rootView) {
        // Breaking out of the block leaves id set to the first view that is missing.
        int id;
        // iv_check_box is checked before tv_title, so a row missing both reports iv_check_box.
        missingId: {
            id = Id.iv_check_box;
            ImageView checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = Id.tv_title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // A ClassCastException results if the row root is not a ConstraintLayout.
            return new PhotoPickerDailySectionBinding((ConstraintLayout) rootView, checkBox, title);
        }
        // getResourceName converts the numeric ID to its package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
