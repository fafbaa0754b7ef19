/*
 * Binds the list_item_member_app_version row and exposes an update action text and a version title
 * text. inflate creates the row, and bind checks both children before wrapping the
 * ConstraintLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

public final class MemberAppVersionBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final TextView updateText;

  public final TextView versionTitle;

  private MemberAppVersionBinding(ConstraintLayout root, TextView updateText,
      TextView versionTitle) {
    this.root = root;
    this.updateText = updateText;
    this.versionTitle = versionTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static MemberAppVersionBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached and calling addView only on request keeps the row root as the value
    // passed to bind. A true flag with a null parent fails.
    View root = inflater.inflate(Layout2.list_item_member_app_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MemberAppVersionBinding bind(View rootView) {
    TextView updateText = ViewBindings.findChildViewById(rootView, Id.tv_action_update);
    if (updateText == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_action_update);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Checked after tv_action_update, so when both are absent the exception names only
    // tv_action_update.
    TextView versionTitle = ViewBindings.findChildViewById(rootView, Id.tv_version_title);
    if (versionTitle == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_version_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // updateText and versionTitle are both TextView, so their order here must follow the
    // constructor parameters.
    return new MemberAppVersionBinding((ConstraintLayout) rootView, updateText, versionTitle);
  }
}
