/*
 * Wraps the sign-up screen layout in a holder with a final reference for each of its six required
 * child views. inflate delegates to inflateWithRoot, which inflates the layout and passes it to
 * bind; callers holding an existing tree call bind directly. bind resolves every child before
 * building the holder and throws at the first one absent, so a returned instance has no null
 * fields.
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
import com.cyvetra.ver2.view.member.auth.MemberSignUpFormView;

public final class MemberAuthSignUpBinding implements ViewBinding {

    /**
     * The view given to bind, cast to ConstraintLayout; returned by getRoot.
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
     * The "sign_up_form_view" view.
     */
    public final MemberSignUpFormView signUpFormView;

    /**
     * The "tv_signing_tips" view.
     */
    public final TextView signingTipsText;

    /**
     * The "tv_third_part_title" view.
     */
    public final TextView thirdPartTitleText;

    /**
     * Reachable only from bind, after every lookup has produced a non-null view.
     */
    private MemberAuthSignUpBinding(ConstraintLayout rootLayout, ImageView fbSignInIcon,
            ImageView googleSignInIcon, ImageView lineSignInIcon,
            MemberSignUpFormView signUpFormView, TextView signingTipsText,
            TextView thirdPartTitleText) {
        this.rootLayout = rootLayout;
        this.fbSignInIcon = fbSignInIcon;
        this.googleSignInIcon = googleSignInIcon;
        this.lineSignInIcon = lineSignInIcon;
        this.signUpFormView = signUpFormView;
        this.signingTipsText = signingTipsText;
        this.thirdPartTitleText = thirdPartTitleText;
    }

    /**
     * Returns the ConstraintLayout type rather than plain View, sparing callers a cast.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * A null parent means the root is neither attached nor given parent-based layout parameters;
     * adding it to a hierarchy is left to the caller.
     */
    public static MemberAuthSignUpBinding inflate(LayoutInflater layoutInflater) {
        return inflateWithRoot(layoutInflater, null, false);
    }

    /**
     * A true attachToParent with a null parent fails at addView, so a parent is required in that
     * case.
     */
    public static MemberAuthSignUpBinding inflateWithRoot(LayoutInflater layoutInflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching keeps the parent's layout-parameter type
        // while making sure the returned view is the layout root, which is what bind expects.
        View root = layoutInflater.inflate(Layout2.fragment_member_auth_sign_up, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order, and id is updated before each one. If, say, sign_up_form_view is
     * absent, the three icons are found first, the break leaves id at that constant, and the
     * message reports sign_up_form_view.
     */
    public static MemberAuthSignUpBinding bind(View rootView) {
        // The id being looked up is kept so a missing view can be reported by name.
        int id;
        // Leaving this block by break means some lookup returned null; falling off its end is
        // impossible because the block ends with a return.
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
            id = Id.sign_up_form_view;
            MemberSignUpFormView signUpFormView = ViewBindings.findChildViewById(rootView, id);
            if (signUpFormView == null) {
                break missingId;
            }
            id = Id.tv_signing_tips;
            TextView signingTipsText = ViewBindings.findChildViewById(rootView, id);
            if (signingTipsText == null) {
                break missingId;
            }
            id = Id.tv_third_part_title;
            TextView thirdPartTitleText = ViewBindings.findChildViewById(rootView, id);
            if (thirdPartTitleText == null) {
                break missingId;
            }

            // Throws ClassCastException instead of the missing-view error if the inflated root is
            // not a ConstraintLayout.
            return new MemberAuthSignUpBinding((ConstraintLayout) rootView, fbSignInIcon, googleSignInIcon, lineSignInIcon, signUpFormView, signingTipsText, thirdPartTitleText);
        }
        // Converts the failing numeric id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
