/*
 * Wraps the list_item_base_divider_line layout, which has no bound children, so the binding
 * carries only its ConstraintLayout root. bind rejects a null root before the cast.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.res2.Layout2;

public final class BaseDividerLineBinding implements ViewBinding {
  private final ConstraintLayout root;

  private BaseDividerLineBinding(ConstraintLayout root) {
    this.root = root;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static BaseDividerLineBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with false and calling addView by hand means the inflated line, not parent,
    // reaches bind. Attaching with a null parent throws.
    View root = inflater.inflate(Layout2.list_item_base_divider_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BaseDividerLineBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new BaseDividerLineBinding((ConstraintLayout) rootView);
  }
}
