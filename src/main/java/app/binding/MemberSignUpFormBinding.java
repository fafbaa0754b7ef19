/*
 * Binds the member sign-up form layout: a ConstraintLayout root holding a sign-up Button, email,
 * password and user-name BasicTextFields, and a title TextView. inflate creates the tree from the
 * layout resource and delegates to bind, which resolves the five children by ID. Only when every
 * one is present does bind return a binding; otherwise it throws NullPointerException carrying the
 * resource name of the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

import com.cyvetra.ver2.view.textfields.BasicTextFields;

/**
 * A view binding class for the layout:
 * <pre>
 *   layout/custom_view_member_sign_up_form.xml
 * </pre>
 *
 * @see #bind(View)
 * @see #inflate(LayoutInflater, ViewGroup, boolean)
 */
public final class MemberSignUpFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Button signUpButton;

  @NonNull
  public final BasicTextFields emailField;

  @NonNull
  public final BasicTextFields passwordField;

  @NonNull
  public final BasicTextFields userNameField;

  @NonNull
  public final TextView title;

  private MemberSignUpFormBinding(@NonNull ConstraintLayout root, @NonNull Button signUpButton,
      @NonNull BasicTextFields emailField, @NonNull BasicTextFields passwordField,
      @NonNull BasicTextFields userNameField, @NonNull TextView title) {
    this.root = root;
    this.signUpButton = signUpButton;
    this.emailField = emailField;
    this.passwordField = passwordField;
    this.userNameField = userNameField;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflating with attachToRoot false keeps the form root as the returned view while parent
   * supplies layout parameters. A true attachToParent with a null parent makes addView throw
   * NullPointerException.
   */
  @NonNull
  public static MemberSignUpFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.custom_view_member_sign_up_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberSignUpFormBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run button, email, password, user name, title. With bt_sign_up and et_email present
    // but et_password absent, the break leaves id at et_password, so the message names it and the
    // last two IDs go unchecked.
    missingId:
    {
      id = Id.bt_sign_up;
      Button signUpButton = ViewBindings.findChildViewById(rootView, id);
      if (signUpButton == null) {
        break missingId;
      }

      id = Id.et_email;
      BasicTextFields emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      id = Id.et_password;
      BasicTextFields passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = Id.et_user_name;
      BasicTextFields userNameField = ViewBindings.findChildViewById(rootView, id);
      if (userNameField == null) {
        break missingId;
      }

      id = Id.tv_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new MemberSignUpFormBinding((ConstraintLayout) rootView, signUpButton, emailField,
          passwordField, userNameField, title);
    }
    // getResourceName converts the numeric ID to its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
