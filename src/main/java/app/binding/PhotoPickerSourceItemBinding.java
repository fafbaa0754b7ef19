/*
 * Wraps a list item layout with a photo card, its image, a count text and a title in a holder of
 * final view references. inflateWithRoot inflates the item and hands it to bind; bind finds the
 * four required children in order and either returns a complete holder or throws, naming the first
 * absent one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

public final class PhotoPickerSourceItemBinding implements ViewBinding {

    /**
     * The item root as passed to bind and cast to ConstraintLayout; exposed by getRoot.
     */
    private final ConstraintLayout rootLayout;

    /**
     * The "cv_photo" view.
     */
    public final CardView photoCard;

    /**
     * The "iv_photo_value" view.
     */
    public final ImageView photoImage;

    /**
     * The "tv_count" view.
     */
    public final TextView countText;

    /**
     * The "tv_title" view.
     */
    public final TextView titleText;

    /**
     * Reachable only from bind, so all four view arguments are non-null.
     */
    private PhotoPickerSourceItemBinding(ConstraintLayout rootLayout, CardView photoCard,
            ImageView photoImage, TextView countText, TextView titleText) {
        this.rootLayout = rootLayout;
        this.photoCard = photoCard;
        this.photoImage = photoImage;
        this.countText = countText;
        this.titleText = titleText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * The sole inflating entry point; a null parent works only with attachToParent false, since
     * true calls addView on the parent.
     */
    public static PhotoPickerSourceItemBinding inflateWithRoot(LayoutInflater layoutInflater,
            ViewGroup parent, boolean attachToParent) {
        // Gives the root layout parameters suited to parent without attaching it, so inflate
        // returns the item root itself.
        View root = layoutInflater.inflate(Layout2.list_item_photo_picker_source_album, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Stops at the first missing child in field order. If tv_count is absent, cv_photo and
     * iv_photo_value are found first, and the exception names tv_count.
     */
    public static PhotoPickerSourceItemBinding bind(View rootView) {
        // The id being looked up is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = Id.cv_photo;
            CardView photoCard = ViewBindings.findChildViewById(rootView, id);
            if (photoCard == null) {
                break missingId;
            }
            id = Id.iv_photo_value;
            ImageView photoImage = ViewBindings.findChildViewById(rootView, id);
            if (photoImage == null) {
                break missingId;
            }
            id = Id.tv_count;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }
            id = Id.tv_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here.
            return new PhotoPickerSourceItemBinding((ConstraintLayout) rootView, photoCard, photoImage, countText, titleText);
        }
        // Converts the failing id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
