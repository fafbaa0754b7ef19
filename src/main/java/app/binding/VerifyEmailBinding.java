/*
 * Gives typed access to the views of the Layout2.fragment_member_verify_email layout, including a
 * TTLoadingButton and a BasicTextFields field. inflate builds that layout and calls bind, which
 * requires eight child ids to resolve. bind returns a binding holding those views, or throws
 * naming the first one absent. All view references are fixed when bind returns.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;
import com.cyvetra.android.design.button.ttLoadingButton.TTLoadingButton;
import com.cyvetra.ver2.view.textfields.BasicTextFields;

public final class VerifyEmailBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Declared as TTLoadingButton, so the btn_submit view must be of that class for bind's
   * assignment to succeed.
   */
  public final TTLoadingButton submitButton;

  public final BasicTextFields emailField;

  public final ImageView toolbarLeftAction;

  public final TextView tipsText;

  public final Toolbar toolbar;

  public final TextView cannotGetEmailText;

  public final TextView cannotGetEmailTipsText;

  public final TextView toolbarTitle;

  private VerifyEmailBinding(ConstraintLayout rootView,
      TTLoadingButton submitButton, BasicTextFields emailField,
      ImageView toolbarLeftAction, TextView tipsText,
      Toolbar toolbar, TextView cannotGetEmailText,
      TextView cannotGetEmailTipsText, TextView toolbarTitle) {
    this.rootView = rootView;
    this.submitButton = submitButton;
    this.emailField = emailField;
    this.toolbarLeftAction = toolbarLeftAction;
    this.tipsText = tipsText;
    this.toolbar = toolbar;
    this.cannotGetEmailText = cannotGetEmailText;
    this.cannotGetEmailTipsText = cannotGetEmailTipsText;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static VerifyEmailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static VerifyEmailBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always this one layout resource; the attach flag is handled below by addView, not by the
    // inflater.
    View root = inflater.inflate(Layout2.fragment_member_verify_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so when attaching, the root is already in parent when its
    // children are looked up; the lookups still search only under root.
    return bind(root);
  }

  public static VerifyEmailBinding bind(View rootView) {
    int id;
    missingId: {
      id = Id.btn_submit;
      TTLoadingButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = Id.et_email;
      BasicTextFields emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      // Ids such as iv_toolbar_left_action, top_toolbar and tv_toolbar_title are also looked up by
      // the other bindings. Each search is limited to this root, so views with the same id outside
      // it are never returned.
      id = Id.iv_toolbar_left_action;
      ImageView toolbarLeftAction = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLeftAction == null) {
        break missingId;
      }

      id = Id.tips;
      TextView tipsText = ViewBindings.findChildViewById(rootView, id);
      if (tipsText == null) {
        break missingId;
      }

      id = Id.top_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = Id.tv_cannot_get_email;
      TextView cannotGetEmailText = ViewBindings.findChildViewById(rootView, id);
      if (cannotGetEmailText == null) {
        break missingId;
      }

      id = Id.tv_cannot_get_email_tips;
      TextView cannotGetEmailTipsText = ViewBindings.findChildViewById(rootView, id);
      if (cannotGetEmailTipsText == null) {
        break missingId;
      }

      id = Id.tv_toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // Argument order must match the constructor's. Several parameters share the TextView type,
      // so swapping two of them would still compile and assign the wrong views.
      return new VerifyEmailBinding((ConstraintLayout) rootView, submitButton, emailField,
          toolbarLeftAction, tipsText, toolbar, cannotGetEmailText, cannotGetEmailTipsText,
          toolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
