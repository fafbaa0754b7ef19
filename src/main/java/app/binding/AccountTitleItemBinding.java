/*
 * Wraps the list_item_account_title layout and exposes its title TextView. An instance comes
 * either from inflate, which creates the layout, or from bind, which wraps a view that is already
 * inflated. bind requires the tv_title child and casts the root to ConstraintLayout.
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

public final class AccountTitleItemBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final TextView title;

  private AccountTitleItemBinding(ConstraintLayout root, TextView title) {
    this.root = root;
    this.title = title;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static AccountTitleItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated without attaching, so the inflater can still use parent to build layout
    // params. It is added by hand only when attachToParent is true, and then parent must be
    // non-null.
    View root = inflater.inflate(Layout2.list_item_account_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AccountTitleItemBinding bind(View rootView) {
    TextView title = ViewBindings.findChildViewById(rootView, Id.tv_title);
    if (title == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new AccountTitleItemBinding((ConstraintLayout) rootView, title);
  }
}
