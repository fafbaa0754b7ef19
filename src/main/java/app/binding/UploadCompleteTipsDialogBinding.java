/*
 * Binds the dialog_photo_picker_upload_complete_tips layout. Its views are a content
 * ConstraintLayout, close and tips icons, title and message texts, continue and finish texts, and
 * a finish button view. inflate, with or without a parent, hands the view to bind. bind checks
 * eight children in order and throws a NullPointerException naming the first missing resource.
 * contentRoot is the root itself rather than a found child, so the two fields share one object.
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

public final class UploadCompleteTipsDialogBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final ConstraintLayout dialogContent;

  /**
   * Alias of root, assigned from the same cast in bind.
   */
  public final ConstraintLayout contentRoot;

  public final ImageView closeIcon;

  public final ImageView tipsIcon;

  public final TextView messageText;

  public final TextView titleText;

  public final TextView continueText;

  /**
   * A separate view from finishButton: this is the TextView under tv_upload_finish, while
   * finishButton is a plain View under v_btn_action_finish.
   */
  public final TextView finishText;

  public final View finishButton;

  private UploadCompleteTipsDialogBinding(ConstraintLayout root, ConstraintLayout dialogContent,
      ConstraintLayout contentRoot, ImageView closeIcon, ImageView tipsIcon, TextView messageText,
      TextView titleText, TextView continueText, TextView finishText, View finishButton) {
    this.root = root;
    this.dialogContent = dialogContent;
    this.contentRoot = contentRoot;
    this.closeIcon = closeIcon;
    this.tipsIcon = tipsIcon;
    this.messageText = messageText;
    this.titleText = titleText;
    this.continueText = continueText;
    this.finishText = finishText;
    this.finishButton = finishButton;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Uses a null parent, so the dialog root is neither attached nor given layout params from a
   * container.
   */
  public static UploadCompleteTipsDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static UploadCompleteTipsDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches. The following addView does so only on request, which requires a
    // non-null parent.
    View root = inflater.inflate(Layout2.dialog_photo_picker_upload_complete_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UploadCompleteTipsDialogBinding bind(View rootView) {
    ConstraintLayout dialogContent = ViewBindings.findChildViewById(rootView, Id.cl_dialog_content);
    if (dialogContent == null) {
      String missingId = rootView.getResources().getResourceName(Id.cl_dialog_content);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast comes after cl_dialog_content is checked, so a missing content view is reported
    // before a wrong root type would be.
    ConstraintLayout contentRoot = (ConstraintLayout) rootView;
    ImageView closeIcon = ViewBindings.findChildViewById(rootView, Id.iv_action_close);
    if (closeIcon == null) {
      String missingId = rootView.getResources().getResourceName(Id.iv_action_close);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    ImageView tipsIcon = ViewBindings.findChildViewById(rootView, Id.iv_tips);
    if (tipsIcon == null) {
      String missingId = rootView.getResources().getResourceName(Id.iv_tips);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // tv_message and tv_title are shared with BasicDialogBinding and ToastBinding. Each lookup
    // searches only under this rootView.
    TextView messageText = ViewBindings.findChildViewById(rootView, Id.tv_message);
    if (messageText == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_message);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView titleText = ViewBindings.findChildViewById(rootView, Id.tv_title);
    if (titleText == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView continueText = ViewBindings.findChildViewById(rootView, Id.tv_upload_continue);
    if (continueText == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_upload_continue);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView finishText = ViewBindings.findChildViewById(rootView, Id.tv_upload_finish);
    if (finishText == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_upload_finish);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Found as a plain View, so any view type with this ID passes the check.
    View finishButton = ViewBindings.findChildViewById(rootView, Id.v_btn_action_finish);
    if (finishButton == null) {
      String missingId = rootView.getResources().getResourceName(Id.v_btn_action_finish);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Several arguments share a type with their neighbours, so their order must mirror the
    // constructor. Otherwise views bind to the wrong fields without a compile error.
    return new UploadCompleteTipsDialogBinding((ConstraintLayout) rootView, dialogContent,
        contentRoot, closeIcon, tipsIcon, messageText, titleText, continueText, finishText,
        finishButton);
  }
}
