/*
 * Binds the list_item_member_section row, holding an icon image, a right arrow image and a title
 * text view, each looked up by ID in bind. Only the three-argument inflate is offered, so callers
 * must always pass a parent argument, which may be null, and an attach flag.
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

public final class MemberSectionItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ImageView rightArrow;

    @NonNull
    public final TextView title;

    private MemberSectionItemBinding(@NonNull ConstraintLayout root, @NonNull ImageView icon,
            @NonNull ImageView rightArrow, @NonNull TextView title) {
        this.root = root;
        this.icon = icon;
        this.rightArrow = rightArrow;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Passing the parent with attachToParent false gives the row the parent's layout params
     * without adding it. When attachToParent is true, parent must be non-null for addView.
     */
    @NonNull
    public static MemberSectionItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(Layout2.list_item_member_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MemberSectionItemBinding bind(@NonNull View rootView) {
        // Breaking out of the block leaves id set to the first view that is missing.
        int id;
        // Example: a row with iv_icon and iv_right_arrow but no tv_title passes two checks, then
        // breaks with id equal to Id.tv_title, and the exception names that resource.
        missingId: {
            id = Id.iv_icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = Id.iv_right_arrow;
            ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
            if (rightArrow == null) {
                break missingId;
            }

            id = Id.tv_title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Casting throws ClassCastException unless the row's root is a ConstraintLayout.
            return new MemberSectionItemBinding((ConstraintLayout) rootView, icon, rightArrow,
                    title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
