/*
 * Binds the main activity layout: a ConstraintLayout root holding seven required children. These
 * are two keyboard toolbar buttons and its title, a FrameLayout, the navigation host
 * FragmentContainerView, and two custom views. The one-argument inflate delegates to the
 * three-argument form with no parent; that form inflates detached, attaches by hand if requested,
 * and passes the root to bind. bind checks the seven ids in field order. It either returns a
 * binding whose fields are all non-null or throws, naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

import com.cyvetra.android.design.view.TTLoadingView;
import com.cyvetra.ver2.view.toast.TTToastView;

public final class MainActivityBinding implements ViewBinding {
    public final Button btnKeyboardCancel;
    public final Button btnKeyboardDone;
    public final FrameLayout flKeyboardTool;
    public final FragmentContainerView navHostFragmentContainer;
    /**
     * Private and returned only by getRoot, typed as ConstraintLayout rather than plain View.
     */
    private final ConstraintLayout rootView;
    public final TTLoadingView ttLoadingView;
    public final TTToastView ttToastView;
    public final TextView tvKeyboardToolbarTitle;

    private MainActivityBinding(ConstraintLayout rootView, Button btnKeyboardCancel, Button btnKeyboardDone, FrameLayout flKeyboardTool, FragmentContainerView navHostFragmentContainer, TTLoadingView ttLoadingView, TTToastView ttToastView, TextView tvKeyboardToolbarTitle) {
        this.rootView = rootView;
        this.btnKeyboardCancel = btnKeyboardCancel;
        this.btnKeyboardDone = btnKeyboardDone;
        this.flKeyboardTool = flKeyboardTool;
        this.navHostFragmentContainer = navHostFragmentContainer;
        this.ttLoadingView = ttLoadingView;
        this.ttToastView = ttToastView;
        this.tvKeyboardToolbarTitle = tvKeyboardToolbarTitle;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Passes a null parent and false, so the root is neither attached nor given layout params from
     * a parent; the caller decides where it goes.
     */
    public static MainActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(Layout2.activity_main_ver2, parent, false);
        // Adding the view here instead of letting inflate attach it keeps inflate's return value
        // as the layout root rather than parent, so bind always receives the root.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each successful lookup nests one level deeper, and on failure the else branch copies that
     * lookup's id into id. For example, a missing nav_host_fragment_container sets id to id4,
     * while a missing btn_keyboard_cancel keeps the initial value.
     */
    public static MainActivityBinding bind(View rootView) {
        int id = Id.btn_keyboard_cancel;
        Button btnKeyboardCancel = (Button) ViewBindings.findChildViewById(rootView, id);
        if (btnKeyboardCancel != null) {
            int id2 = Id.btn_keyboard_done;
            Button btnKeyboardDone = (Button) ViewBindings.findChildViewById(rootView, id2);
            if (btnKeyboardDone != null) {
                int id3 = Id.fl_keyboard_tool;
                FrameLayout flKeyboardTool = (FrameLayout) ViewBindings.findChildViewById(rootView, id3);
                if (flKeyboardTool != null) {
                    int id4 = Id.nav_host_fragment_container;
                    FragmentContainerView navHostFragmentContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id4);
                    if (navHostFragmentContainer != null) {
                        int id5 = Id.tt_loading_view;
                        // The cast throws ClassCastException if the view under that id is of
                        // another class; a null result passes the cast and is caught by the check
                        // below.
                        TTLoadingView ttLoadingView = (TTLoadingView) ViewBindings.findChildViewById(rootView, id5);
                        if (ttLoadingView != null) {
                            int id6 = Id.tt_toast_view;
                            TTToastView ttToastView = (TTToastView) ViewBindings.findChildViewById(rootView, id6);
                            if (ttToastView != null) {
                                int id7 = Id.tv_keyboard_toolbar_title;
                                TextView tvKeyboardToolbarTitle = (TextView) ViewBindings.findChildViewById(rootView, id7);
                                if (tvKeyboardToolbarTitle != null) {
                                    // Every argument has passed its null check, and the root cast
                                    // requires the inflated layout's root to be a
                                    // ConstraintLayout.
                                    return new MainActivityBinding((ConstraintLayout) rootView, btnKeyboardCancel, btnKeyboardDone, flKeyboardTool, navHostFragmentContainer, ttLoadingView, ttToastView, tvKeyboardToolbarTitle);
                                }
                                id = id7;
                            } else {
                                id = id6;
                            }
                        } else {
                            id = id5;
                        }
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
        // Callers get a NullPointerException whose message carries the full resource name of the
        // first id not found.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
