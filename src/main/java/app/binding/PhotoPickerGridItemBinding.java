/*
 * Binds list_item_photo_picker_grid_photo, a grid cell with four ImageViews (photo value,
 * selected, state and uploaded state), a LottieAnimationView, a TextView for the format and a
 * plain View cover. bind resolves these seven children one at a time and only then calls the
 * private constructor, so every field is non-null once a binding exists. Local names in bind carry
 * a View suffix, which is why the loading view's local reads loadingViewView.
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

import com.airbnb.lottie.LottieAnimationView;

import app.res2.Id;
import app.res2.Layout2;

public final class PhotoPickerGridItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Held as a plain View, so the lookup for v_cover accepts any view type.
     */
    @NonNull
    public final View cover;

    @NonNull
    public final TextView format;

    @NonNull
    public final ImageView photoValue;

    @NonNull
    public final ImageView selected;

    @NonNull
    public final ImageView state;

    @NonNull
    public final ImageView uploadedState;

    @NonNull
    public final LottieAnimationView loadingView;

    /**
     * Arguments arrive in lookup order from bind. Fields are assigned by name, so their
     * declaration order does not matter.
     */
    private PhotoPickerGridItemBinding(@NonNull ConstraintLayout root,
            @NonNull ImageView photoValue, @NonNull ImageView selected, @NonNull ImageView state,
            @NonNull ImageView uploadedState, @NonNull LottieAnimationView loadingView,
            @NonNull TextView format, @NonNull View cover) {
        this.root = root;
        this.photoValue = photoValue;
        this.selected = selected;
        this.state = state;
        this.uploadedState = uploadedState;
        this.loadingView = loadingView;
        this.format = format;
        this.cover = cover;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static PhotoPickerGridItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent true the parent must be non-null, since the cell is added through
        // addView after inflating detached.
        View root = inflater.inflate(Layout2.list_item_photo_picker_grid_photo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhotoPickerGridItemBinding bind(@NonNull View rootView) {
        // Breaking out of the block leaves id set to the first view that is missing.
        int id;
        // The seven checks run in source order within this block. A cell lacking tv_format but
        // having the five views before it breaks at the sixth check and reports Id.tv_format.
        missingId: {
            id = Id.iv_photo_value;
            ImageView photoValueView = ViewBindings.findChildViewById(rootView, id);
            if (photoValueView == null) {
                break missingId;
            }

            id = Id.iv_selected;
            ImageView selectedView = ViewBindings.findChildViewById(rootView, id);
            if (selectedView == null) {
                break missingId;
            }

            id = Id.iv_state;
            ImageView stateView = ViewBindings.findChildViewById(rootView, id);
            if (stateView == null) {
                break missingId;
            }

            id = Id.iv_uploaded_state;
            ImageView uploadedStateView = ViewBindings.findChildViewById(rootView, id);
            if (uploadedStateView == null) {
                break missingId;
            }

            // This uses the same lottie_loading_view ID as the member auth bindings, but the
            // lookup only searches below this cell's rootView.
            id = Id.lottie_loading_view;
            LottieAnimationView loadingViewView = ViewBindings.findChildViewById(rootView, id);
            if (loadingViewView == null) {
                break missingId;
            }

            id = Id.tv_format;
            TextView formatView = ViewBindings.findChildViewById(rootView, id);
            if (formatView == null) {
                break missingId;
            }

            id = Id.v_cover;
            View coverView = ViewBindings.findChildViewById(rootView, id);
            if (coverView == null) {
                break missingId;
            }

            // Throws ClassCastException unless the cell root is a ConstraintLayout.
            return new PhotoPickerGridItemBinding((ConstraintLayout)rootView, photoValueView, selectedView,
                    stateView, uploadedStateView, loadingViewView, formatView, coverView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
