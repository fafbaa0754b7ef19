/*
 * Holds typed references to the views of the account-linked list item layout: a ConstraintLayout
 * root, five MaterialCardView cards, an arrow ImageView and a cell-content TextView. inflate
 * builds the view tree from the layout resource and hands its root to bind. bind looks up each
 * required child by ID in a fixed order and either returns a binding holding all of them or
 * throws, naming the first ID it did not find. The constructor is private, so instances come only
 * through these two factories.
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

import com.google.android.material.card.MaterialCardView;

/**
 * A view binding class for the layout:
 * <pre>
 *   layout/list_item_account_account_linked.xml
 * </pre>
 *
 * @see #bind(View)
 * @see #inflate(LayoutInflater, ViewGroup, boolean)
 */
public final class AccountLinkedItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final MaterialCardView appleCard;

  @NonNull
  public final MaterialCardView facebookCard;

  @NonNull
  public final MaterialCardView googleCard;

  @NonNull
  public final MaterialCardView lineCard;

  /**
   * Bound to the view with ID cv_tintint, while the other cards take names that follow their own
   * IDs.
   */
  @NonNull
  public final MaterialCardView ownAccountCard;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final TextView cellContent;

  private AccountLinkedItemBinding(@NonNull ConstraintLayout root,
      @NonNull MaterialCardView appleCard, @NonNull MaterialCardView facebookCard,
      @NonNull MaterialCardView googleCard, @NonNull MaterialCardView lineCard,
      @NonNull MaterialCardView ownAccountCard, @NonNull ImageView arrow,
      @NonNull TextView cellContent) {
    this.root = root;
    this.appleCard = appleCard;
    this.facebookCard = facebookCard;
    this.googleCard = googleCard;
    this.lineCard = lineCard;
    this.ownAccountCard = ownAccountCard;
    this.arrow = arrow;
    this.cellContent = cellContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflating with attachToRoot false lets parent supply layout parameters while inflate still
   * returns the item's own root rather than parent. The explicit addView then attaches it when
   * asked, and it throws NullPointerException if parent is null while attachToParent is true.
   */
  @NonNull
  public static AccountLinkedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.list_item_account_account_linked, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountLinkedItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block and skips the return. id still holds the
    // ID just tried, so the exception below names the first missing view. For example, with the
    // apple and Facebook cards found but no cv_google, the message carries cv_google's resource
    // name.
    missingId:
    {
      id = Id.cv_apple;
      MaterialCardView appleCard = ViewBindings.findChildViewById(rootView, id);
      if (appleCard == null) {
        break missingId;
      }

      id = Id.cv_fb;
      MaterialCardView facebookCard = ViewBindings.findChildViewById(rootView, id);
      if (facebookCard == null) {
        break missingId;
      }

      id = Id.cv_google;
      MaterialCardView googleCard = ViewBindings.findChildViewById(rootView, id);
      if (googleCard == null) {
        break missingId;
      }

      id = Id.cv_line;
      MaterialCardView lineCard = ViewBindings.findChildViewById(rootView, id);
      if (lineCard == null) {
        break missingId;
      }

      id = Id.cv_tintint;
      MaterialCardView ownAccountCard = ViewBindings.findChildViewById(rootView, id);
      if (ownAccountCard == null) {
        break missingId;
      }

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

      // Reached only when all seven lookups succeed; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new AccountLinkedItemBinding((ConstraintLayout) rootView, appleCard, facebookCard,
          googleCard, lineCard, ownAccountCard, arrow, cellContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
