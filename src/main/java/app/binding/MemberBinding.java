/*
 * Wraps the member screen layout, a toolbar area with cart and notification badges, a sign-in
 * group and a swipe-refreshable list, in a holder of final view references. inflate and
 * inflateWithRoot inflate the layout and pass it to bind, which is also the entry point for an
 * existing tree. bind checks the twelve required children in order and throws at the first missing
 * one. The root appears twice in the holder, as the private rootLayout and as the public
 * contentLayout, and both fields refer to the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

public final class MemberBinding implements ViewBinding {

    /**
     * Holds the same object as contentLayout; getRoot returns it.
     */
    private final ConstraintLayout rootLayout;

    /**
     * The "cl_sign_in_group" view.
     */
    public final ConstraintLayout signInGroup;

    /**
     * The "iv_nav_cart" view.
     */
    public final ImageView navCartIcon;

    /**
     * The "iv_nav_notification" view.
     */
    public final ImageView navNotificationIcon;

    /**
     * The "iv_nav_setting" view.
     */
    public final ImageView navSettingIcon;

    /**
     * The "iv_profile_photo" view.
     */
    public final ImageView profilePhotoImage;

    /**
     * The "iv_sign_arrow" view.
     */
    public final ImageView signArrowIcon;

    /**
     * The root view itself, as a layout.
     */
    public final ConstraintLayout contentLayout;

    /**
     * The "rv_account" view.
     */
    public final RecyclerView accountRecyclerView;

    /**
     * The "swipe_refresh_layout" view.
     */
    public final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The "top_toolbar" view.
     */
    public final Toolbar topToolbar;

    /**
     * The "tv_cart_badge" view.
     */
    public final TextView cartBadgeText;

    /**
     * The "tv_notification_badge" view.
     */
    public final TextView notificationBadgeText;

    /**
     * The "tv_top_title" view.
     */
    public final TextView topTitleText;

    /**
     * Private; bind passes the cast root for both rootLayout and contentLayout, so the two
     * parameters always arrive as one instance.
     */
    private MemberBinding(ConstraintLayout rootLayout, ConstraintLayout signInGroup,
            ImageView navCartIcon, ImageView navNotificationIcon, ImageView navSettingIcon,
            ImageView profilePhotoImage, ImageView signArrowIcon, ConstraintLayout contentLayout,
            RecyclerView accountRecyclerView, SwipeRefreshLayout swipeRefreshLayout,
            Toolbar topToolbar, TextView cartBadgeText, TextView notificationBadgeText,
            TextView topTitleText) {
        this.rootLayout = rootLayout;
        this.signInGroup = signInGroup;
        this.navCartIcon = navCartIcon;
        this.navNotificationIcon = navNotificationIcon;
        this.navSettingIcon = navSettingIcon;
        this.profilePhotoImage = profilePhotoImage;
        this.signArrowIcon = signArrowIcon;
        this.contentLayout = contentLayout;
        this.accountRecyclerView = accountRecyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.topToolbar = topToolbar;
        this.cartBadgeText = cartBadgeText;
        this.notificationBadgeText = notificationBadgeText;
        this.topTitleText = topTitleText;
    }

    /**
     * The covariant return type lets callers use the root as a ConstraintLayout without casting.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates without a parent, so the root stays detached and its layout_ attributes are not
     * applied until the caller adds it somewhere.
     */
    public static MemberBinding inflate(LayoutInflater layoutInflater) {
        return inflateWithRoot(layoutInflater, null, false);
    }

    /**
     * Requires a non-null parent whenever attachToParent is true, since addView is called on it.
     */
    public static MemberBinding inflateWithRoot(LayoutInflater layoutInflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout parameters, but attachment is done by hand below, so the
        // returned view is always the layout root that bind needs.
        View root = layoutInflater.inflate(Layout2.fragment_member, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups follow field order, and id always names the most recent one. For example, if the six
     * views before rv_account exist but rv_account does not, the cast at the root still runs, the
     * break leaves id at rv_account, and the exception reports that name.
     */
    public static MemberBinding bind(View rootView) {
        // The id being looked up is kept so a missing view can be reported by name.
        int id;
        // A break from this label lands on the error path; only a full pass reaches the return
        // inside.
        missingId: {
            id = Id.cl_sign_in_group;
            ConstraintLayout signInGroup = ViewBindings.findChildViewById(rootView, id);
            if (signInGroup == null) {
                break missingId;
            }
            id = Id.iv_nav_cart;
            ImageView navCartIcon = ViewBindings.findChildViewById(rootView, id);
            if (navCartIcon == null) {
                break missingId;
            }
            id = Id.iv_nav_notification;
            ImageView navNotificationIcon = ViewBindings.findChildViewById(rootView, id);
            if (navNotificationIcon == null) {
                break missingId;
            }
            id = Id.iv_nav_setting;
            ImageView navSettingIcon = ViewBindings.findChildViewById(rootView, id);
            if (navSettingIcon == null) {
                break missingId;
            }
            id = Id.iv_profile_photo;
            ImageView profilePhotoImage = ViewBindings.findChildViewById(rootView, id);
            if (profilePhotoImage == null) {
                break missingId;
            }
            id = Id.iv_sign_arrow;
            ImageView signArrowIcon = ViewBindings.findChildViewById(rootView, id);
            if (signArrowIcon == null) {
                break missingId;
            }

            // The root is cast here, between the image lookups and the list lookup. A root that is
            // not a ConstraintLayout therefore throws ClassCastException before the remaining six
            // children are checked, even if one of them is also missing.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = Id.rv_account;
            RecyclerView accountRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (accountRecyclerView == null) {
                break missingId;
            }
            id = Id.swipe_refresh_layout;
            SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }
            id = Id.top_toolbar;
            Toolbar topToolbar = ViewBindings.findChildViewById(rootView, id);
            if (topToolbar == null) {
                break missingId;
            }
            id = Id.tv_cart_badge;
            TextView cartBadgeText = ViewBindings.findChildViewById(rootView, id);
            if (cartBadgeText == null) {
                break missingId;
            }
            id = Id.tv_notification_badge;
            TextView notificationBadgeText = ViewBindings.findChildViewById(rootView, id);
            if (notificationBadgeText == null) {
                break missingId;
            }
            id = Id.tv_top_title;
            TextView topTitleText = ViewBindings.findChildViewById(rootView, id);
            if (topTitleText == null) {
                break missingId;
            }

            // contentLayout is passed in both the root position and its own position, so getRoot()
            // and contentLayout return the same view.
            return new MemberBinding(contentLayout, signInGroup, navCartIcon, navNotificationIcon, navSettingIcon, profilePhotoImage, signArrowIcon, contentLayout, accountRecyclerView, swipeRefreshLayout, topToolbar, cartBadgeText, notificationBadgeText, topTitleText);
        }
        // getResourceName gives the full resource name of the id that failed, which reads better
        // in a crash report than the number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
