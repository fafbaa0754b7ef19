/*
 * Wraps the custom_view_tt_toast layout and exposes its message TextView. inflate passes a freshly
 * inflated view to bind, which requires tv_message under the root and a ConstraintLayout root.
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

public final class ToastBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final TextView message;

  private ToastBinding(ConstraintLayout root, TextView message) {
    this.root = root;
    this.message = message;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static ToastBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // This class has no one-argument overload, so callers pass a parent or null together with
    // false. Passing true with null fails at addView.
    View root = inflater.inflate(Layout2.custom_view_tt_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToastBinding bind(View rootView) {
    // Throws a NullPointerException naming tv_message when the layout lacks it.
    TextView message = ViewBindings.findChildViewById(rootView, Id.tv_message);
    if (message == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_message);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ToastBinding((ConstraintLayout) rootView, message);
  }
}
