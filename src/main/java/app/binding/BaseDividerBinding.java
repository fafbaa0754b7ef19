/*
 * Wraps the list_item_base_divider layout, which has no bound children. bind therefore only
 * rejects a null root and casts it to ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.res2.Layout2;

public final class BaseDividerBinding implements ViewBinding {
  private final ConstraintLayout root;

  private BaseDividerBinding(ConstraintLayout root) {
    this.root = root;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static BaseDividerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(Layout2.list_item_base_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BaseDividerBinding bind(View rootView) {
    // There are no child lookups that could fail, so this explicit check is the only guard against
    // a null view. A root that is not a ConstraintLayout still fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new BaseDividerBinding((ConstraintLayout) rootView);
  }
}
