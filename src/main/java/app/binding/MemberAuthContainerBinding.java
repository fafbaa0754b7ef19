/*
 * Binds the fragment_member_account_linked_auth_container layout: a loading ConstraintLayout, a
 * LottieAnimationView, a toolbar with a left action image, and a FragmentContainerView with ID
 * nav_host_account_linked_auth_fragment_container. inflate creates the tree, and bind resolves the
 * five children in a fixed order before the private constructor stores them. Each field is
 * therefore final and non-null for the life of the binding. A missing child makes bind throw,
 * naming the first absent ID.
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

public final class MemberAuthContainerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ConstraintLayout loadingLayout;

    @NonNull
    public final ImageView toolbarLeftAction;

    @NonNull
    public final LottieAnimationView loadingView;

    /**
     * This container's ID is what separates this binding's layout from the one bound by
     * MemberAuthFragmentBinding; the other four children use the same IDs in both.
     */
    @NonNull
    public final FragmentContainerView navHostContainer;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Only bind calls this, once every lookup has returned a view.
     */
    private MemberAuthContainerBinding(@NonNull ConstraintLayout root,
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
    public static MemberAuthContainerBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root gets no layout params from a parent and is attached nowhere,
        // so the caller must add it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MemberAuthContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is never passed to the inflater. The root is added by hand on the next
        // lines, so a null parent with attachToParent true fails in addView.
        View root = inflater.inflate(Layout2.fragment_member_account_linked_auth_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MemberAuthContainerBinding bind(@NonNull View rootView) {
        // Breaking out of the block leaves id set to the first view that is missing.
        int id;
        // Lookups run in the order cl_loading, iv_toolbar_left_action, lottie_loading_view,
        // nav_host_account_linked_auth_fragment_container, top_toolbar. When several are absent,
        // the message reports only the earliest in this list.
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

            id = Id.nav_host_account_linked_auth_fragment_container;
            FragmentContainerView navHostContainer = ViewBindings.findChildViewById(rootView, id);
            if (navHostContainer == null) {
                break missingId;
            }

            id = Id.top_toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Casting rootView to ConstraintLayout throws ClassCastException for a layout with
            // another root type.
            return new MemberAuthContainerBinding((ConstraintLayout) rootView, loadingLayout,
                    toolbarLeftAction, loadingView, navHostContainer, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
