/*
 * Binds the fragment_member_auth_container layout, which has the same loading ConstraintLayout,
 * LottieAnimationView, toolbar and left action image as the layout bound by
 * MemberAuthContainerBinding, but a FragmentContainerView with ID
 * nav_host_auth_fragment_container. bind resolves these five children one by one and constructs
 * the binding only when all exist, so callers can use every public field without null checks.
 * Otherwise it throws NullPointerException naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import app.res2.Id;
import app.res2.Layout2;

public final class MemberAuthFragmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ConstraintLayout loadingLayout;

    @NonNull
    public final ImageView toolbarLeftAction;

    @NonNull
    public final LottieAnimationView loadingView;

    @NonNull
    public final FragmentContainerView navHostContainer;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Private, so every argument comes from a successful lookup in bind.
     */
    private MemberAuthFragmentBinding(@NonNull ConstraintLayout root,
            @NonNull ConstraintLayout loadingLayout, @NonNull ImageView toolbarLeftAction,
            @NonNull LottieAnimationView loadingView,
            @NonNull FragmentContainerView navHostContainer, @NonNull Toolbar toolbar) {
        this.root = root;
        this.loadingLayout = loadingLayout;
        this.toolbarLeftAction = toolbarLeftAction;
        this.loadingView = loadingView;
        this.navHostContainer = navHostContainer;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static MemberAuthFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for inflating detached, with no parent to supply layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MemberAuthFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // inflate always passes false here and attaches manually below. As a result, the returned
        // binding's root is the inflated layout root rather than the parent.
        View root = inflater.inflate(Layout2.fragment_member_auth_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MemberAuthFragmentBinding bind(@NonNull View rootView) {
        // Breaking out of the block leaves id set to the first view that is missing.
        int id;
        missingId: {
            id = Id.cl_loading;
            ConstraintLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
            if (loadingLayout == null) {
                break missingId;
            }

            id = Id.iv_toolbar_left_action;
            ImageView toolbarLeftAction = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLeftAction == null) {
                break missingId;
            }

            id = Id.lottie_loading_view;
            LottieAnimationView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            // This is the only lookup whose ID differs from MemberAuthContainerBinding. A layout
            // carrying the other container ID fails here, with this ID in the message.
            id = Id.nav_host_auth_fragment_container;
            FragmentContainerView navHostContainer = ViewBindings.findChildViewById(rootView, id);
            if (navHostContainer == null) {
                break missingId;
            }

            id = Id.top_toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new MemberAuthFragmentBinding((ConstraintLayout) rootView, loadingLayout,
                    toolbarLeftAction, loadingView, navHostContainer, toolbar);
        }
        // Reached only by a break, so id still holds the ID whose lookup returned null. For
        // example, it is Id.lottie_loading_view when the Lottie view is the first one absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
