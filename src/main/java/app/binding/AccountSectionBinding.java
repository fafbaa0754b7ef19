/*
 * Gives typed access to the account section list item: its ConstraintLayout root, an arrow
 * ImageView and a cell-content TextView. inflate produces the view tree and passes its root to
 * bind. bind looks up both children by ID and builds the binding when both exist; otherwise it
 * throws NullPointerException with the resource name of the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

/**
 * A view binding class for the layout:
 * <pre>
 *   layout/list_item_account_section.xml
 * </pre>
 *
 * @see #bind(View)
 * @see #inflate(LayoutInflater, ViewGroup, boolean)
 */
public final class AccountSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final TextView cellContent;

  private AccountSectionBinding(@NonNull ConstraintLayout root, @NonNull ImageView arrow,
      @NonNull TextView cellContent) {
    this.root = root;
    this.arrow = arrow;
    this.cellContent = cellContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflates unattached so the result is the item root rather than parent, then adds it only when
   * attachToParent is true; that case needs a non-null parent.
   */
  @NonNull
  public static AccountSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.list_item_account_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSectionBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      id = Id.iv_arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = Id.tv_cell_content;
      TextView cellContent = ViewBindings.findChildViewById(rootView, id);
      if (cellContent == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so binding a view whose root is another type throws
      // ClassCastException.
      return new AccountSectionBinding((ConstraintLayout) rootView, arrow, cellContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
