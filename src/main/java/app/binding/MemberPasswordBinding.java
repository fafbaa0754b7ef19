/*
 * Gives typed access to the views of the Layout2.fragment_member_password layout. Either inflate
 * overload inflates that layout and passes its root to bind. bind looks up eleven required
 * children by id, and it either throws on the first one absent or hands all of them, with the
 * root, to the private constructor. The built object exposes the views as final fields, so it does
 * not change after bind returns.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;
import com.cyvetra.ver2.view.textfields.BasicTextFields;

public final class MemberPasswordBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final Button changePasswordButton;

  public final BasicTextFields newPasswordField;

  public final BasicTextFields newPasswordConfirmField;

  public final BasicTextFields nowPasswordField;

  public final ImageView toolbarLeftAction;

  public final Toolbar toolbar;

  public final TextView forgotPasswordText;

  public final TextView newPasswordTitle;

  public final TextView nowPasswordTitle;

  public final TextView toolbarTitle;

  public final View dividerLine;

  /**
   * Only bind calls this, and only after every lookup returned non-null, so each public field of
   * an instance refers to a found view.
   */
  private MemberPasswordBinding(ConstraintLayout rootView,
      Button changePasswordButton, BasicTextFields newPasswordField,
      BasicTextFields newPasswordConfirmField,
      BasicTextFields nowPasswordField, ImageView toolbarLeftAction,
      Toolbar toolbar, TextView forgotPasswordText,
      TextView newPasswordTitle, TextView nowPasswordTitle,
      TextView toolbarTitle, View dividerLine) {
    this.rootView = rootView;
    this.changePasswordButton = changePasswordButton;
    this.newPasswordField = newPasswordField;
    this.newPasswordConfirmField = newPasswordConfirmField;
    this.nowPasswordField = nowPasswordField;
    this.toolbarLeftAction = toolbarLeftAction;
    this.toolbar = toolbar;
    this.forgotPasswordText = forgotPasswordText;
    this.newPasswordTitle = newPasswordTitle;
    this.nowPasswordTitle = nowPasswordTitle;
    this.toolbarTitle = toolbarTitle;
    this.dividerLine = dividerLine;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching, so the root is inflated without parent layout params
   * and stays detached until the caller adds it.
   */
  public static MemberPasswordBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MemberPasswordBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach here; when attachToParent is true the root is added
    // just below, so parent must then be non-null or addView throws.
    View root = inflater.inflate(Layout2.fragment_member_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MemberPasswordBinding bind(View rootView) {
    int id;
    // id is declared outside this block and set before each lookup, so after a break it still
    // holds the id that failed, while the block's own locals are out of scope. Example: if
    // bt_change_password is found but et_new_password is not, the break happens with id equal to
    // Id.et_new_password, and the nine later lookups never run.
    missingId: {
      id = Id.bt_change_password;
      Button changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = Id.et_new_password;
      BasicTextFields newPasswordField = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordField == null) {
        break missingId;
      }

      id = Id.et_new_password_confirm;
      BasicTextFields newPasswordConfirmField = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordConfirmField == null) {
        break missingId;
      }

      id = Id.et_now_password;
      BasicTextFields nowPasswordField = ViewBindings.findChildViewById(rootView, id);
      if (nowPasswordField == null) {
        break missingId;
      }

      id = Id.iv_toolbar_left_action;
      ImageView toolbarLeftAction = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLeftAction == null) {
        break missingId;
      }

      id = Id.top_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = Id.tv_forgot_password;
      TextView forgotPasswordText = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordText == null) {
        break missingId;
      }

      id = Id.tv_new_pwd_title;
      TextView newPasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordTitle == null) {
        break missingId;
      }

      id = Id.tv_now_pwd_title;
      TextView nowPasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (nowPasswordTitle == null) {
        break missingId;
      }

      id = Id.tv_toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = Id.v_divider_line;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      return new MemberPasswordBinding((ConstraintLayout) rootView, changePasswordButton,
          newPasswordField, newPasswordConfirmField, nowPasswordField, toolbarLeftAction, toolbar,
          forgotPasswordText, newPasswordTitle, nowPasswordTitle, toolbarTitle, dividerLine);
    }
    // Java keeps labels and variables in separate namespaces, so this String can share the label's
    // name; getResourceName gives the id's full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
