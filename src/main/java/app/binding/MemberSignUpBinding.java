/*
 * Binds fragment_member_account_linked_auth_sign_up, whose root is a ScrollView rather than a
 * ConstraintLayout. It exposes a MemberSignUpFormView plus three TextViews with IDs
 * tv_btn_action_sign_in, tv_or and tv_sign_in_title. bind looks up the four children in order and
 * passes them to the private constructor, so each public field is non-null. The first missing ID
 * aborts with NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvetra.ver2.view.member.auth.MemberSignUpFormView;

import app.res2.Id;
import app.res2.Layout2;

public final class MemberSignUpBinding implements ViewBinding {
    /**
     * Declared as ScrollView, so getRoot returns that type and bind requires the layout root to be
     * one.
     */
    @NonNull
    private final ScrollView root;

    @NonNull
    public final TextView or;

    @NonNull
    public final TextView signInButton;

    @NonNull
    public final TextView signInTitle;

    @NonNull
    public final MemberSignUpFormView signUpFormView;

    /**
     * Arguments follow the lookup order in bind, not the order in which the fields are declared.
     */
    private MemberSignUpBinding(@NonNull ScrollView root,
            @NonNull MemberSignUpFormView signUpFormView, @NonNull TextView signInButton,
            @NonNull TextView or, @NonNull TextView signInTitle) {
        this.root = root;
        this.signUpFormView = signUpFormView;
        this.signInButton = signInButton;
        this.or = or;
        this.signInTitle = signInTitle;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    @NonNull
    public static MemberSignUpBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MemberSignUpBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated detached and added to parent only when attachToParent is true. A
        // null parent with true makes addView throw NullPointerException.
        View root = inflater.inflate(Layout2.fragment_member_account_linked_auth_sign_up, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MemberSignUpBinding bind(@NonNull View rootView) {
        // Breaking out of the block leaves id set to the first view that is missing.
        int id;
        // The checks run in the order sign_up_form_view, tv_btn_action_sign_in, tv_or,
        // tv_sign_in_title. For example, with only the form present, the break happens at the
        // second check and the message names tv_btn_action_sign_in.
        missingId: {
            id = Id.sign_up_form_view;
            MemberSignUpFormView signUpFormView = ViewBindings.findChildViewById(rootView, id);
            if (signUpFormView == null) {
                break missingId;
            }

            id = Id.tv_btn_action_sign_in;
            TextView signInButton = ViewBindings.findChildViewById(rootView, id);
            if (signInButton == null) {
                break missingId;
            }

            id = Id.tv_or;
            TextView or = ViewBindings.findChildViewById(rootView, id);
            if (or == null) {
                break missingId;
            }

            id = Id.tv_sign_in_title;
            TextView signInTitle = ViewBindings.findChildViewById(rootView, id);
            if (signInTitle == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout root is some other view class than
            // ScrollView.
            return new MemberSignUpBinding((ScrollView) rootView, signUpFormView, signInButton,
                    or, signInTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
