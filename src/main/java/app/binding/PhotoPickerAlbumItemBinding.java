/*
 * Wraps a list item layout showing an album card, its cover image, a selected-state image and the
 * album name in a holder of final view references. inflateWithRoot inflates the item and passes it
 * to bind, which resolves the four required children in order and throws at the first one missing,
 * so every field of a returned holder is non-null.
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

public final class PhotoPickerAlbumItemBinding implements ViewBinding {

    /**
     * The view passed to bind, cast to ConstraintLayout; returned by getRoot.
     */
    private final ConstraintLayout rootLayout;

    /**
     * The "cardView" view.
     */
    public final CardView albumCardView;

    /**
     * The "iv_album_cover" view.
     */
    public final ImageView albumCoverImage;

    /**
     * The "iv_selected_cover" view.
     */
    public final ImageView selectedCoverImage;

    /**
     * The "tv_album_name" view.
     */
    public final TextView albumNameText;

    /**
     * Private; only bind creates instances, and only after all four lookups succeed.
     */
    private PhotoPickerAlbumItemBinding(ConstraintLayout rootLayout, CardView albumCardView,
            ImageView albumCoverImage, ImageView selectedCoverImage, TextView albumNameText) {
        this.rootLayout = rootLayout;
        this.albumCardView = albumCardView;
        this.albumCoverImage = albumCoverImage;
        this.selectedCoverImage = selectedCoverImage;
        this.albumNameText = albumNameText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * The only inflating entry point here; passing a null parent with attachToParent false
     * inflates a detached item, while attachToParent true requires a real parent for addView.
     */
    public static PhotoPickerAlbumItemBinding inflateWithRoot(LayoutInflater layoutInflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching applies parent-suited layout parameters and
        // keeps the returned view equal to the item root that bind expects.
        View root = layoutInflater.inflate(Layout2.list_item_view_photo_picker_source_album, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order. If cardView is found but iv_album_cover is not, the break leaves
     * id at iv_album_cover and the exception reports that name.
     */
    public static PhotoPickerAlbumItemBinding bind(View rootView) {
        // The id being looked up is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = Id.cardView;
            CardView albumCardView = ViewBindings.findChildViewById(rootView, id);
            if (albumCardView == null) {
                break missingId;
            }
            id = Id.iv_album_cover;
            ImageView albumCoverImage = ViewBindings.findChildViewById(rootView, id);
            if (albumCoverImage == null) {
                break missingId;
            }
            id = Id.iv_selected_cover;
            ImageView selectedCoverImage = ViewBindings.findChildViewById(rootView, id);
            if (selectedCoverImage == null) {
                break missingId;
            }
            id = Id.tv_album_name;
            TextView albumNameText = ViewBindings.findChildViewById(rootView, id);
            if (albumNameText == null) {
                break missingId;
            }

            // Throws ClassCastException instead of the missing-view error if the item root is not
            // a ConstraintLayout.
            return new PhotoPickerAlbumItemBinding((ConstraintLayout) rootView, albumCardView, albumCoverImage, selectedCoverImage, albumNameText);
        }
        // getResourceName gives the readable name of the id that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
