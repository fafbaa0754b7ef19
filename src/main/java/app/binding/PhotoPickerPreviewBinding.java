/*
 * Binds the photo-picker preview layout: a ConstraintLayout root with two ImageViews, a Lottie
 * animation view, an alert TextView and a ViewPager2. inflate builds the root detached, optionally
 * adds it to parent, then hands it to bind. bind resolves the five children by id and returns a
 * binding only if every one exists, throwing otherwise with the missing id's name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

import com.airbnb.lottie.LottieAnimationView;

public final class PhotoPickerPreviewBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ImageView ivState;
    public final ImageView ivToolbarLeftAction;
    public final LottieAnimationView lottieLoadingView;
    public final TextView tvAlert;
    public final ViewPager2 viewPager;

    private PhotoPickerPreviewBinding(ConstraintLayout rootView, ImageView ivState, ImageView ivToolbarLeftAction, LottieAnimationView lottieLoadingView, TextView tvAlert, ViewPager2 viewPager) {
        this.rootView = rootView;
        this.ivState = ivState;
        this.ivToolbarLeftAction = ivToolbarLeftAction;
        this.lottieLoadingView = lottieLoadingView;
        this.tvAlert = tvAlert;
        this.viewPager = viewPager;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Uses no parent and no attachment, leaving the caller to place getRoot() itself.
     */
    public static PhotoPickerPreviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * If attachToParent is true, parent must be non-null, since addView is called on it directly.
     */
    public static PhotoPickerPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(Layout2.fragment_photo_picker_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in the order iv_state, iv_toolbar_left_action, lottie_loading_view, tv_alert,
     * view_pager. The first null decides which id reaches the exception; for example, a missing
     * tv_alert sets id to id4, and view_pager is never searched.
     */
    public static PhotoPickerPreviewBinding bind(View rootView) {
        int id = Id.iv_state;
        ImageView ivState = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (ivState != null) {
            int id2 = Id.iv_toolbar_left_action;
            ImageView ivToolbarLeftAction = (ImageView) ViewBindings.findChildViewById(rootView, id2);
            if (ivToolbarLeftAction != null) {
                int id3 = Id.lottie_loading_view;
                LottieAnimationView lottieLoadingView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id3);
                if (lottieLoadingView != null) {
                    int id4 = Id.tv_alert;
                    TextView tvAlert = (TextView) ViewBindings.findChildViewById(rootView, id4);
                    if (tvAlert != null) {
                        int id5 = Id.view_pager;
                        ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id5);
                        if (viewPager != null) {
                            // All arguments have passed their null checks, so every public field
                            // of the result is non-null.
                            return new PhotoPickerPreviewBinding((ConstraintLayout) rootView, ivState, ivToolbarLeftAction, lottieLoadingView, tvAlert, viewPager);
                        }
                        id = id5;
                    } else {
                        id = id4;
                    }
                } else {
                    id = id3;
                }
            } else {
                id = id2;
            }
        }
        // getResourceName converts the numeric id into its package:type/name string for the error
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
