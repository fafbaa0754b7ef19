/*
 * Gives typed access to the views of the Layout2.fragment_photo_picker layout, including a
 * progress indicator, a RecyclerView and a FragmentContainerView. inflate builds the layout and
 * delegates to bind, which checks fourteen child ids in a fixed order and throws for the first
 * missing one. A successful bind yields an object whose fields and root never change. It holds
 * references only and attaches no adapters, fragments or listeners.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class PhotoPickerBinding implements ViewBinding {
  /**
   * Cast from the view passed to bind, so that view must itself be a ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final Button actionSubmitButton;

  public final ImageView toolbarLeftAction;

  public final LinearProgressIndicator progressBar;

  public final LinearLayout bottomPoolLayout;

  public final FragmentContainerView photoSourceContainer;

  public final RecyclerView poolRecyclerView;

  public final Toolbar toolbar;

  public final TextView goUploadPageText;

  public final TextView selectMessageText;

  public final TextView toolbarTitle;

  public final TextView uploadStatusText;

  public final View bottomPoolDivider;

  public final View uploadDivider;

  public final View uploadStatusBarBackground;

  private PhotoPickerBinding(ConstraintLayout rootView,
      Button actionSubmitButton, ImageView toolbarLeftAction,
      LinearProgressIndicator progressBar, LinearLayout bottomPoolLayout,
      FragmentContainerView photoSourceContainer, RecyclerView poolRecyclerView,
      Toolbar toolbar, TextView goUploadPageText,
      TextView selectMessageText, TextView toolbarTitle,
      TextView uploadStatusText, View bottomPoolDivider,
      View uploadDivider, View uploadStatusBarBackground) {
    this.rootView = rootView;
    this.actionSubmitButton = actionSubmitButton;
    this.toolbarLeftAction = toolbarLeftAction;
    this.progressBar = progressBar;
    this.bottomPoolLayout = bottomPoolLayout;
    this.photoSourceContainer = photoSourceContainer;
    this.poolRecyclerView = poolRecyclerView;
    this.toolbar = toolbar;
    this.goUploadPageText = goUploadPageText;
    this.selectMessageText = selectMessageText;
    this.toolbarTitle = toolbarTitle;
    this.uploadStatusText = uploadStatusText;
    this.bottomPoolDivider = bottomPoolDivider;
    this.uploadDivider = uploadDivider;
    this.uploadStatusBarBackground = uploadStatusBarBackground;
  }

  /**
   * Overrides ViewBinding's View-returning method with the narrower ConstraintLayout type, so
   * callers need no cast.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PhotoPickerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PhotoPickerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Giving parent here lets the inflater build layout params for the root, even though this call
    // does not attach it.
    View root = inflater.inflate(Layout2.fragment_photo_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhotoPickerBinding bind(View rootView) {
    int id;
    missingId: {
      id = Id.btn_action_submit;
      // findChildViewById searches only below rootView, not rootView itself. Its generic result is
      // cast to the variable's declared type, so a view of a different class under this id fails
      // with ClassCastException rather than yielding null.
      Button actionSubmitButton = ViewBindings.findChildViewById(rootView, id);
      if (actionSubmitButton == null) {
        break missingId;
      }

      id = Id.iv_toolbar_left_action;
      ImageView toolbarLeftAction = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLeftAction == null) {
        break missingId;
      }

      id = Id.linear_progress_bar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = Id.ll_bottom_pool;
      LinearLayout bottomPoolLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomPoolLayout == null) {
        break missingId;
      }

      id = Id.nav_host_photo_source_fragment_container;
      // A FragmentContainerView is looked up like any other view; whatever it hosts is not touched
      // by this class.
      FragmentContainerView photoSourceContainer = ViewBindings.findChildViewById(rootView, id);
      if (photoSourceContainer == null) {
        break missingId;
      }

      id = Id.rv_select_pool;
      // bind only finds the RecyclerView and sets no adapter or layout manager on it.
      RecyclerView poolRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (poolRecyclerView == null) {
        break missingId;
      }

      id = Id.top_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = Id.tv_action_go_upload_page;
      TextView goUploadPageText = ViewBindings.findChildViewById(rootView, id);
      if (goUploadPageText == null) {
        break missingId;
      }

      id = Id.tv_select_message;
      TextView selectMessageText = ViewBindings.findChildViewById(rootView, id);
      if (selectMessageText == null) {
        break missingId;
      }

      id = Id.tv_toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = Id.tv_upload_status_message;
      TextView uploadStatusText = ViewBindings.findChildViewById(rootView, id);
      if (uploadStatusText == null) {
        break missingId;
      }

      id = Id.v_bottom_pool_divider;
      View bottomPoolDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomPoolDivider == null) {
        break missingId;
      }

      id = Id.v_upload_divider;
      View uploadDivider = ViewBindings.findChildViewById(rootView, id);
      if (uploadDivider == null) {
        break missingId;
      }

      id = Id.v_upload_status_bar_background;
      // Last in the order, so if this is the only missing view, all thirteen earlier lookups have
      // already run and their results are dropped when the block is left.
      View uploadStatusBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (uploadStatusBarBackground == null) {
        break missingId;
      }

      // The cast of rootView comes only after every child is found, so a missing child is reported
      // even when the root has the wrong type.
      return new PhotoPickerBinding((ConstraintLayout) rootView, actionSubmitButton,
          toolbarLeftAction, progressBar, bottomPoolLayout, photoSourceContainer, poolRecyclerView,
          toolbar, goUploadPageText, selectMessageText, toolbarTitle, uploadStatusText,
          bottomPoolDivider, uploadDivider, uploadStatusBarBackground);
    }
    // getResourceName throws Resources.NotFoundException if the id is not a known resource, and
    // that exception would then replace this message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
