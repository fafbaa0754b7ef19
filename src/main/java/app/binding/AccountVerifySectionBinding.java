/*
 * Holds typed references to the four views of the account verify section row: an arrow icon plus
 * status, title and value texts. inflate creates the row from list_item_account_verify_section and
 * passes it to bind. bind looks up each child by ID in a fixed order and stops at the first one
 * absent, before the immutable holder is built.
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

public final class AccountVerifySectionBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final ImageView arrow;

  public final TextView verifyStatus;

  public final TextView verifyTitle;

  public final TextView verifyValue;

  /**
   * Private, so instances come only from bind, after every reference has been checked non-null.
   */
  private AccountVerifySectionBinding(ConstraintLayout root, ImageView arrow,
      TextView verifyStatus, TextView verifyTitle, TextView verifyValue) {
    this.root = root;
    this.arrow = arrow;
    this.verifyStatus = verifyStatus;
    this.verifyTitle = verifyTitle;
    this.verifyValue = verifyValue;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static AccountVerifySectionBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false and attaching by hand means the result is always the
    // inflated root, not parent. Passing true with a null parent fails at addView.
    View root = inflater.inflate(Layout2.list_item_account_verify_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AccountVerifySectionBinding bind(View rootView) {
    // Lookup order decides which ID is reported. If both iv_arrow and tv_verify_status are
    // missing, only iv_arrow appears in the exception message.
    ImageView arrow = ViewBindings.findChildViewById(rootView, Id.iv_arrow);
    if (arrow == null) {
      String missingId = rootView.getResources().getResourceName(Id.iv_arrow);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView verifyStatus = ViewBindings.findChildViewById(rootView, Id.tv_verify_status);
    if (verifyStatus == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_verify_status);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView verifyTitle = ViewBindings.findChildViewById(rootView, Id.tv_verify_title);
    if (verifyTitle == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_verify_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView verifyValue = ViewBindings.findChildViewById(rootView, Id.tv_verify_value);
    if (verifyValue == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_verify_value);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new AccountVerifySectionBinding((ConstraintLayout) rootView, arrow, verifyStatus,
        verifyTitle, verifyValue);
  }
}
