/*
 * Binds the dialog_tt_basic layout: a content ConstraintLayout, a title Group, a close icon, and
 * left, message, right and title texts. The one-argument inflate passes a null parent; both
 * overloads end in bind. bind resolves seven children in order and throws on the first missing
 * one. contentRoot is not looked up but is the root itself, so root and contentRoot always refer
 * to the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

public final class BasicDialogBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final ConstraintLayout dialogContent;

  /**
   * Same instance as root; bind assigns the cast rootView to both.
   */
  public final ConstraintLayout contentRoot;

  public final Group titleGroup;

  public final ImageView closeButton;

  public final TextView leftText;

  public final TextView messageText;

  public final TextView rightText;

  public final TextView titleText;

  private BasicDialogBinding(ConstraintLayout root, ConstraintLayout dialogContent,
      ConstraintLayout contentRoot, Group titleGroup, ImageView closeButton, TextView leftText,
      TextView messageText, TextView rightText, TextView titleText) {
    this.root = root;
    this.dialogContent = dialogContent;
    this.contentRoot = contentRoot;
    this.titleGroup = titleGroup;
    this.closeButton = closeButton;
    this.leftText = leftText;
    this.messageText = messageText;
    this.rightText = rightText;
    this.titleText = titleText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Delegates with a null parent and no attaching, so addView is never reached. The inflater then
   * has no parent from which to build layout params for the root.
   */
  public static BasicDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BasicDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches by itself. Attachment happens in the next step only when asked, so
    // the returned root is always the dialog view.
    View root = inflater.inflate(Layout2.dialog_tt_basic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BasicDialogBinding bind(View rootView) {
    ConstraintLayout dialogContent = ViewBindings.findChildViewById(rootView, Id.cl_dialog_content);
    if (dialogContent == null) {
      String missingId = rootView.getResources().getResourceName(Id.cl_dialog_content);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Taken from the root rather than searched for, so it cannot be missing. If rootView is not a
    // ConstraintLayout, this cast throws before the remaining lookups run.
    ConstraintLayout contentRoot = (ConstraintLayout) rootView;
    Group titleGroup = ViewBindings.findChildViewById(rootView, Id.group_title);
    if (titleGroup == null) {
      String missingId = rootView.getResources().getResourceName(Id.group_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    ImageView closeButton = ViewBindings.findChildViewById(rootView, Id.iv_close_btn);
    if (closeButton == null) {
      String missingId = rootView.getResources().getResourceName(Id.iv_close_btn);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView leftText = ViewBindings.findChildViewById(rootView, Id.tv_left);
    if (leftText == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_left);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView messageText = ViewBindings.findChildViewById(rootView, Id.tv_message);
    if (messageText == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_message);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView rightText = ViewBindings.findChildViewById(rootView, Id.tv_right);
    if (rightText == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_right);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // tv_title is also used by AccountTitleItemBinding and UploadCompleteTipsDialogBinding.
    // Lookups search only under rootView, so the same ID in other layouts does not clash.
    TextView titleText = ViewBindings.findChildViewById(rootView, Id.tv_title);
    if (titleText == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new BasicDialogBinding((ConstraintLayout) rootView, dialogContent, contentRoot,
        titleGroup, closeButton, leftText, messageText, rightText, titleText);
  }
}
