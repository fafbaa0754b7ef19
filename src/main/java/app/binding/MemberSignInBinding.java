/*
 * Binds fragment_member_account_linked_auth_sign_in, exposing a MemberSignInFormView, a
 * forgot-password TextView and a separate plain View with ID v_forgot_password_touch_area. inflate
 * builds the layout, and bind resolves the three children. It hands them to the private
 * constructor only if all are present; otherwise it throws NullPointerException naming the first
 * missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvetra.ver2.view.member.auth.MemberSignInFormView;

import app.res2.Id;
import app.res2.Layout2;

public final class MemberSignInBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final TextView forgotPassword;

    /**
     * Typed only as View, so any view class in the layout with this ID satisfies the lookup.
     */
    @NonNull
    public final View forgotPasswordTouchArea;

    @NonNull
    public final MemberSignInFormView signInFormView;

    /**
     * The parameter order is forgotPassword, touch area, form, which differs from the lookup order
     * in bind; the final call there maps them by position.
     */
    private MemberSignInBinding(@NonNull ConstraintLayout root, @NonNull TextView forgotPassword,
            @NonNull View forgotPasswordTouchArea, @NonNull MemberSignInFormView signInFormView) {
        this.root = root;
        this.forgotPassword = forgotPassword;
        this.forgotPasswordTouchArea = forgotPasswordTouchArea;
        this.signInFormView = signInFormView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static MemberSignInBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MemberSignInBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true the parent must be non-null, because the root is added with
        // addView rather than by the inflater.
        View root = inflater.inflate(Layout2.fragment_member_account_linked_auth_sign_in, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MemberSignInBinding bind(@NonNull View rootView) {
        // Breaking out of the block leaves id set to the first view that is missing.
        int id;
        // The form view is checked first, so a layout missing both the form and tv_forgot_password
        // reports sign_in_form_view.
        missingId: {
            id = Id.sign_in_form_view;
            MemberSignInFormView signInFormView = ViewBindings.findChildViewById(rootView, id);
            if (signInFormView == null) {
                break missingId;
            }

            id = Id.tv_forgot_password;
            TextView forgotPassword = ViewBindings.findChildViewById(rootView, id);
            if (forgotPassword == null) {
                break missingId;
            }

            id = Id.v_forgot_password_touch_area;
            View forgotPasswordTouchArea = ViewBindings.findChildViewById(rootView, id);
            if (forgotPasswordTouchArea == null) {
                break missingId;
            }

            return new MemberSignInBinding((ConstraintLayout) rootView, forgotPassword,
                forgotPasswordTouchArea, signInFormView);
        }
        // The label and this local share the name missingId. Java keeps labels and variables in
        // separate namespaces, so they do not clash.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
