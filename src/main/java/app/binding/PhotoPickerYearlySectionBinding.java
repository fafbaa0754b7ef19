/*
 * Binds list_item_photo_picker_grid_yearly_section, a ConstraintLayout row whose only bound child
 * is the TextView tv_title. bind checks that one ID directly and throws NullPointerException with
 * its resource name when the view is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

public final class PhotoPickerYearlySectionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final TextView title;

    private PhotoPickerYearlySectionBinding(@NonNull ConstraintLayout root,
            @NonNull TextView title) {
        this.root = root;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static PhotoPickerYearlySectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is never passed to the inflater. When it is true, the row is added by
        // addView, so parent must then be non-null.
        View root = inflater.inflate(Layout2.list_item_photo_picker_grid_yearly_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhotoPickerYearlySectionBinding bind(@NonNull View rootView) {
        // This shares the tv_title ID with the daily section and member section rows, but lookups
        // stay within this row's rootView.
        int id = Id.tv_title;
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // A root of any class other than ConstraintLayout makes this cast throw
        // ClassCastException.
        return new PhotoPickerYearlySectionBinding((ConstraintLayout) rootView, title);
    }
}
