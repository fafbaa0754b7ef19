/*
 * Wraps the sign-in screen layout in a holder object with one final reference for each required
 * child view, so callers reach those views without repeated lookups. Construction runs inflate,
 * then inflateWithRoot, then bind; callers that already have the view tree can call bind directly.
 * bind looks up each child in a fixed order. It either returns a fully populated holder or throws
 * at the first child it cannot find, so a returned instance never holds a null view. Nothing in
 * the holder can be reassigned after the private constructor runs.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;
import com.cyvetra.ver2.view.member.auth.MemberSignInFormView;

public final class MemberAuthSignInBinding implements ViewBinding {

    /**
     * The same object as the view passed to bind, cast to ConstraintLayout; getRoot hands it out.
     */
    private final ConstraintLayout rootLayout;

    /**
     * The "iv_fb_sing_in" view.
     */
    public final ImageView fbSignInIcon;

    /**
     * The "iv_google_sing_in" view.
     */
    public final ImageView googleSignInIcon;

    /**
     * The "iv_line_sing_in" view.
     */
    public final ImageView lineSignInIcon;

    /**
     * The "sign_in_form_view" view.
     */
    public final MemberSignInFormView signInFormView;

    /**
     * The "tv_forgot_password" view.
     */
    public final TextView forgotPasswordText;

    /**
     * The "tv_sign_up" view.
     */
    public final TextView signUpText;

    /**
     * The "tv_third_part_title" view.
     */
    public final TextView thirdPartTitleText;

    /**
     * The "v_forgot_password_touch_area" view.
     */
    public final View forgotPasswordTouchArea;

    /**
     * The "v_sign_up_touch_area" view.
     */
    public final View signUpTouchArea;

    /**
     * Private, so the only way to obtain an instance is through bind, which reaches this call only
     * after all nine child lookups return non-null.
     */
    private MemberAuthSignInBinding(ConstraintLayout rootLayout, ImageView fbSignInIcon,
            ImageView googleSignInIcon, ImageView lineSignInIcon,
            MemberSignInFormView signInFormView, TextView forgotPasswordText, TextView signUpText,
            TextView thirdPartTitleText, View forgotPasswordTouchArea, View signUpTouchArea) {
        this.rootLayout = rootLayout;
        this.fbSignInIcon = fbSignInIcon;
        this.googleSignInIcon = googleSignInIcon;
        this.lineSignInIcon = lineSignInIcon;
        this.signInFormView = signInFormView;
        this.forgotPasswordText = forgotPasswordText;
        this.signUpText = signUpText;
        this.thirdPartTitleText = thirdPartTitleText;
        this.forgotPasswordTouchArea = forgotPasswordTouchArea;
        this.signUpTouchArea = signUpTouchArea;
    }

    /**
     * Narrows the ViewBinding return type to ConstraintLayout, so callers can use layout-specific
     * methods on the root without casting.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes have no container to resolve
     * against and the view stays detached; the caller must add getRoot() to a hierarchy itself.
     */
    public static MemberAuthSignInBinding inflate(LayoutInflater layoutInflater) {
        return inflateWithRoot(layoutInflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it
     * directly.
     */
    public static MemberAuthSignInBinding inflateWithRoot(LayoutInflater layoutInflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout parameters suited
        // to the parent while leaving attachment to the explicit addView below. The inflated
        // layout is therefore always the view handed to bind, never the parent.
        View root = layoutInflater.inflate(Layout2.fragment_member_auth_sign_in, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the nine required children in field order and stops at the first one missing. For
     * example, if both icons before it are found but iv_line_sing_in is not, id still holds that
     * constant when the block is left, and the exception names that resource.
     */
    public static MemberAuthSignInBinding bind(View rootView) {
        // The id being looked up is kept so a missing view can be reported by name.
        int id;
        // Breaking out of this labeled block skips the return and falls through to the error path;
        // reaching the return means every lookup succeeded.
        missingId: {
            id = Id.iv_fb_sing_in;
            ImageView fbSignInIcon = ViewBindings.findChildViewById(rootView, id);
            if (fbSignInIcon == null) {
                break missingId;
            }
            id = Id.iv_google_sing_in;
            ImageView googleSignInIcon = ViewBindings.findChildViewById(rootView, id);
            if (googleSignInIcon == null) {
                break missingId;
            }
            id = Id.iv_line_sing_in;
            ImageView lineSignInIcon = ViewBindings.findChildViewById(rootView, id);
            if (lineSignInIcon == null) {
                break missingId;
            }
            id = Id.sign_in_form_view;
            MemberSignInFormView signInFormView = ViewBindings.findChildViewById(rootView, id);
            if (signInFormView == null) {
                break missingId;
            }
            id = Id.tv_forgot_password;
            TextView forgotPasswordText = ViewBindings.findChildViewById(rootView, id);
            if (forgotPasswordText == null) {
                break missingId;
            }
            id = Id.tv_sign_up;
            TextView signUpText = ViewBindings.findChildViewById(rootView, id);
            if (signUpText == null) {
                break missingId;
            }
            id = Id.tv_third_part_title;
            TextView thirdPartTitleText = ViewBindings.findChildViewById(rootView, id);
            if (thirdPartTitleText == null) {
                break missingId;
            }
            id = Id.v_forgot_password_touch_area;
            View forgotPasswordTouchArea = ViewBindings.findChildViewById(rootView, id);
            if (forgotPasswordTouchArea == null) {
                break missingId;
            }
            id = Id.v_sign_up_touch_area;
            View signUpTouchArea = ViewBindings.findChildViewById(rootView, id);
            if (signUpTouchArea == null) {
                break missingId;
            }

            // The cast assumes the layout's root element is a ConstraintLayout; any other root
            // type throws ClassCastException here instead of the missing-view error.
            return new MemberAuthSignInBinding((ConstraintLayout) rootView, fbSignInIcon, googleSignInIcon, lineSignInIcon, signInFormView, forgotPasswordText, signUpText, thirdPartTitleText, forgotPasswordTouchArea, signUpTouchArea);
        }
        // getResourceName turns the numeric id into its full package:type/entry name, so the
        // message identifies the view in readable form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
