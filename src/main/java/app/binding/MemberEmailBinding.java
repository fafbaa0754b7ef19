/*
 * Wraps the email settings screen layout in a holder of final references to its fifteen required
 * children: toolbar pieces, the current-email texts, the two new-email fields, the change button
 * and a constraint Group. inflate delegates to inflateWithRoot, which inflates the layout and
 * passes it to bind; bind also serves callers with an existing tree. bind resolves every child in
 * field order and either returns a complete holder or throws, naming the first missing id. After
 * construction, no field can be reassigned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;
import com.cyvetra.ver2.view.textfields.BasicTextFields;

public final class MemberEmailBinding implements ViewBinding {

    /**
     * The layout root as passed to bind and cast to ConstraintLayout; exposed through getRoot.
     */
    private final ConstraintLayout rootLayout;

    /**
     * The "bt_change_email" view.
     */
    public final Button changeEmailButton;

    /**
     * The "et_new_email" view.
     */
    public final BasicTextFields newEmailField;

    /**
     * The "et_new_email_confirm" view.
     */
    public final BasicTextFields newEmailConfirmField;

    /**
     * The "group_edit_email" view.
     */
    public final Group editEmailGroup;

    /**
     * The "iv_toolbar_left_action" view.
     */
    public final ImageView toolbarLeftIcon;

    /**
     * The "top_toolbar" view.
     */
    public final Toolbar toolbar;

    /**
     * The "tv_email_state" view.
     */
    public final TextView emailStateText;

    /**
     * The "tv_email_title" view.
     */
    public final TextView emailTitleText;

    /**
     * The "tv_email_value" view.
     */
    public final TextView emailValueText;

    /**
     * The "tv_toolbar_title" view.
     */
    public final TextView toolbarTitleText;

    /**
     * The "tv_update_email_title" view.
     */
    public final TextView updateEmailTitleText;

    /**
     * The "tv_verify_change_email_tips" view.
     */
    public final TextView verifyChangeEmailTipsText;

    /**
     * The "tv_verify_tips" view.
     */
    public final TextView verifyTipsText;

    /**
     * The "v_divider_line" view.
     */
    public final View dividerLine;

    /**
     * The "v_email_group" view.
     */
    public final View emailGroupView;

    /**
     * Private, so instances exist only after bind has found all fifteen children; none of these
     * arguments is null.
     */
    private MemberEmailBinding(ConstraintLayout rootLayout, Button changeEmailButton,
            BasicTextFields newEmailField, BasicTextFields newEmailConfirmField,
            Group editEmailGroup, ImageView toolbarLeftIcon, Toolbar toolbar, TextView emailStateText,
            TextView emailTitleText, TextView emailValueText, TextView toolbarTitleText,
            TextView updateEmailTitleText, TextView verifyChangeEmailTipsText,
            TextView verifyTipsText, View dividerLine, View emailGroupView) {
        this.rootLayout = rootLayout;
        this.changeEmailButton = changeEmailButton;
        this.newEmailField = newEmailField;
        this.newEmailConfirmField = newEmailConfirmField;
        this.editEmailGroup = editEmailGroup;
        this.toolbarLeftIcon = toolbarLeftIcon;
        this.toolbar = toolbar;
        this.emailStateText = emailStateText;
        this.emailTitleText = emailTitleText;
        this.emailValueText = emailValueText;
        this.toolbarTitleText = toolbarTitleText;
        this.updateEmailTitleText = updateEmailTitleText;
        this.verifyChangeEmailTipsText = verifyChangeEmailTipsText;
        this.verifyTipsText = verifyTipsText;
        this.dividerLine = dividerLine;
        this.emailGroupView = emailGroupView;
    }

    /**
     * Returns ConstraintLayout rather than View, so the root can be used as that type without
     * casting.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * No parent is given, so the root stays detached with its layout_ attributes unresolved until
     * the caller adds it to a container.
     */
    public static MemberEmailBinding inflate(LayoutInflater layoutInflater) {
        return inflateWithRoot(layoutInflater, null, false);
    }

    /**
     * When attachToParent is true, a non-null parent is needed, because addView is called on it.
     */
    public static MemberEmailBinding inflateWithRoot(LayoutInflater layoutInflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root parent-appropriate layout
        // parameters and makes sure inflate returns the layout root rather than the parent.
        View root = layoutInflater.inflate(Layout2.fragment_member_email, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup is scoped to rootView's tree, so ids such as top_toolbar that other layouts also
     * use resolve only within this screen. The first null stops the search. For example, if the
     * Group is absent, the three views before it are found, id is left at group_edit_email, and
     * the exception names that id.
     */
    public static MemberEmailBinding bind(View rootView) {
        // The id being looked up is kept so a missing view can be reported by name.
        int id;
        // Exiting by break routes to the error path below; completing the block always returns, so
        // the throw runs only after a failed lookup.
        missingId: {
            id = Id.bt_change_email;
            Button changeEmailButton = ViewBindings.findChildViewById(rootView, id);
            if (changeEmailButton == null) {
                break missingId;
            }
            id = Id.et_new_email;
            BasicTextFields newEmailField = ViewBindings.findChildViewById(rootView, id);
            if (newEmailField == null) {
                break missingId;
            }
            id = Id.et_new_email_confirm;
            BasicTextFields newEmailConfirmField = ViewBindings.findChildViewById(rootView, id);
            if (newEmailConfirmField == null) {
                break missingId;
            }
            id = Id.group_edit_email;
            // A Group is itself a view in the tree, so it is found like any other child; it counts
            // as required just like the visible views.
            Group editEmailGroup = ViewBindings.findChildViewById(rootView, id);
            if (editEmailGroup == null) {
                break missingId;
            }
            id = Id.iv_toolbar_left_action;
            ImageView toolbarLeftIcon = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLeftIcon == null) {
                break missingId;
            }
            id = Id.top_toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = Id.tv_email_state;
            TextView emailStateText = ViewBindings.findChildViewById(rootView, id);
            if (emailStateText == null) {
                break missingId;
            }
            id = Id.tv_email_title;
            TextView emailTitleText = ViewBindings.findChildViewById(rootView, id);
            if (emailTitleText == null) {
                break missingId;
            }
            id = Id.tv_email_value;
            TextView emailValueText = ViewBindings.findChildViewById(rootView, id);
            if (emailValueText == null) {
                break missingId;
            }
            id = Id.tv_toolbar_title;
            TextView toolbarTitleText = ViewBindings.findChildViewById(rootView, id);
            if (toolbarTitleText == null) {
                break missingId;
            }
            id = Id.tv_update_email_title;
            TextView updateEmailTitleText = ViewBindings.findChildViewById(rootView, id);
            if (updateEmailTitleText == null) {
                break missingId;
            }
            id = Id.tv_verify_change_email_tips;
            TextView verifyChangeEmailTipsText = ViewBindings.findChildViewById(rootView, id);
            if (verifyChangeEmailTipsText == null) {
                break missingId;
            }
            id = Id.tv_verify_tips;
            TextView verifyTipsText = ViewBindings.findChildViewById(rootView, id);
            if (verifyTipsText == null) {
                break missingId;
            }
            id = Id.v_divider_line;
            View dividerLine = ViewBindings.findChildViewById(rootView, id);
            if (dividerLine == null) {
                break missingId;
            }
            id = Id.v_email_group;
            View emailGroupView = ViewBindings.findChildViewById(rootView, id);
            if (emailGroupView == null) {
                break missingId;
            }

            // The cast throws ClassCastException instead of the missing-view error if the layout
            // root is not a ConstraintLayout.
            return new MemberEmailBinding((ConstraintLayout) rootView, changeEmailButton, newEmailField, newEmailConfirmField, editEmailGroup, toolbarLeftIcon, toolbar, emailStateText, emailTitleText, emailValueText, toolbarTitleText, updateEmailTitleText, verifyChangeEmailTipsText, verifyTipsText, dividerLine, emailGroupView);
        }
        // Turns the failing numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
