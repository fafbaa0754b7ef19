/*
 * Binds the fragment_member_account_delete screen. It covers a checkbox image, a logo, a toolbar
 * with left action and title, subtitle and detail texts, a delete button text and a confirm-agree
 * view. inflate creates the view, and bind resolves nine children in a fixed order. bind throws a
 * NullPointerException naming the first missing resource before any binding exists. All fields are
 * final and set once in the private constructor, so callers can read them but not replace the
 * views.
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

public final class MemberAccountDeleteBinding implements ViewBinding {
  private final ConstraintLayout root;

  /**
   * Declared as an ImageView rather than a CheckBox, so it carries no checked state of its own.
   */
  public final ImageView checkBox;

  public final ImageView logo;

  public final ImageView leftActionIcon;

  public final TextView subtitleText;

  public final Toolbar toolbar;

  public final TextView deleteButton;

  public final TextView deleteDetailDesc;

  public final TextView titleText;

  /**
   * Typed as a plain View, so only View methods such as click listeners or visibility are
   * available without a cast.
   */
  public final View confirmAgreeView;

  private MemberAccountDeleteBinding(ConstraintLayout root, ImageView checkBox, ImageView logo,
      ImageView leftActionIcon, TextView subtitleText, Toolbar toolbar, TextView deleteButton,
      TextView deleteDetailDesc, TextView titleText, View confirmAgreeView) {
    this.root = root;
    this.checkBox = checkBox;
    this.logo = logo;
    this.leftActionIcon = leftActionIcon;
    this.subtitleText = subtitleText;
    this.toolbar = toolbar;
    this.deleteButton = deleteButton;
    this.deleteDetailDesc = deleteDetailDesc;
    this.titleText = titleText;
    this.confirmAgreeView = confirmAgreeView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Passes a null parent, so nothing is attached and the root gets no layout params from a parent.
   */
  public static MemberAccountDeleteBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MemberAccountDeleteBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attachment is kept separate from inflation so that bind receives and casts the inflated
    // root, not parent.
    View root = inflater.inflate(Layout2.fragment_member_account_delete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MemberAccountDeleteBinding bind(View rootView) {
    ImageView checkBox = ViewBindings.findChildViewById(rootView, Id.iv_check_box);
    if (checkBox == null) {
      String missingId = rootView.getResources().getResourceName(Id.iv_check_box);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    ImageView logo = ViewBindings.findChildViewById(rootView, Id.iv_logo);
    if (logo == null) {
      String missingId = rootView.getResources().getResourceName(Id.iv_logo);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    ImageView leftActionIcon = ViewBindings.findChildViewById(rootView, Id.iv_toolbar_left_action);
    if (leftActionIcon == null) {
      String missingId = rootView.getResources().getResourceName(Id.iv_toolbar_left_action);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The layout ID here, textView2, differs from the field name, so searching the layout for
    // subtitleText will not find this view.
    TextView subtitleText = ViewBindings.findChildViewById(rootView, Id.textView2);
    if (subtitleText == null) {
      String missingId = rootView.getResources().getResourceName(Id.textView2);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    Toolbar toolbar = ViewBindings.findChildViewById(rootView, Id.top_toolbar);
    if (toolbar == null) {
      String missingId = rootView.getResources().getResourceName(Id.top_toolbar);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView deleteButton = ViewBindings.findChildViewById(rootView, Id.tv_btn_action_delete);
    if (deleteButton == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_btn_action_delete);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView deleteDetailDesc = ViewBindings.findChildViewById(rootView, Id.tv_delete_detail_desc);
    if (deleteDetailDesc == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_delete_detail_desc);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // titleText reads tv_toolbar_title, the same ID that MemberAccountBinding exposes as
    // toolbarTitle. Each lookup is limited to its own rootView.
    TextView titleText = ViewBindings.findChildViewById(rootView, Id.tv_toolbar_title);
    if (titleText == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_toolbar_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    View confirmAgreeView = ViewBindings.findChildViewById(rootView, Id.v_confirm_agree);
    if (confirmAgreeView == null) {
      String missingId = rootView.getResources().getResourceName(Id.v_confirm_agree);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Argument order must match the constructor exactly. Several arguments share the ImageView or
    // TextView type, so a swap would still compile.
    return new MemberAccountDeleteBinding((ConstraintLayout) rootView, checkBox, logo,
        leftActionIcon, subtitleText, toolbar, deleteButton, deleteDetailDesc, titleText,
        confirmAgreeView);
  }
}
