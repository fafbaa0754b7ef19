/*
 * Binds the account-linked section layout to typed fields: its ConstraintLayout root, an icon
 * ImageView and three TextViews for button text, subtitle and title. inflate creates the view tree
 * without attaching it, optionally adds it to the parent, then delegates to bind. bind resolves
 * the four children by ID and either returns the binding or throws for the first ID not found.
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
 *   layout/list_item_account_linked_section.xml
 * </pre>
 *
 * @see #bind(View)
 * @see #inflate(LayoutInflater, ViewGroup, boolean)
 */
public final class AccountLinkedSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView btnText;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private AccountLinkedSectionBinding(@NonNull ConstraintLayout root, @NonNull ImageView icon,
      @NonNull TextView btnText, @NonNull TextView subtitle, @NonNull TextView title) {
    this.root = root;
    this.icon = icon;
    this.btnText = btnText;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Passing parent with attachToRoot false keeps the returned view as the item root while still
   * using parent for layout parameters. If attachToParent is true and parent is null, addView
   * throws NullPointerException.
   */
  @NonNull
  public static AccountLinkedSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.list_item_account_linked_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountLinkedSectionBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order icon, button text, subtitle, title. Any null breaks out here, and
    // id keeps the failing ID for the message below.
    missingId:
    {
      id = Id.iv_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = Id.tv_btn;
      TextView btnText = ViewBindings.findChildViewById(rootView, id);
      if (btnText == null) {
        break missingId;
      }

      id = Id.tv_sub_title;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = Id.tv_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new AccountLinkedSectionBinding((ConstraintLayout) rootView, icon, btnText, subtitle,
          title);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the exception
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
