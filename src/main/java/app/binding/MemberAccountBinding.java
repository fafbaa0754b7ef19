/*
 * Binds the fragment_member_account screen: a toolbar with a left action icon, a title and a
 * delete text, plus a swipe-refresh layout and the account RecyclerView. Both inflate overloads
 * lead into bind. bind looks up six children by ID, throws a NullPointerException naming the first
 * absent resource, and reuses the root as the container field. The private constructor ties every
 * instance to a successful bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

public final class MemberAccountBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final ImageView leftActionIcon;

  public final RecyclerView accountList;

  /**
   * Not a separate child: bind stores the cast root here, so container and getRoot return the same
   * layout.
   */
  public final ConstraintLayout container;

  public final SwipeRefreshLayout swipeRefresh;

  public final Toolbar toolbar;

  public final TextView deleteText;

  public final TextView toolbarTitle;

  private MemberAccountBinding(ConstraintLayout root, ImageView leftActionIcon,
      RecyclerView accountList, ConstraintLayout container, SwipeRefreshLayout swipeRefresh,
      Toolbar toolbar, TextView deleteText, TextView toolbarTitle) {
    this.root = root;
    this.leftActionIcon = leftActionIcon;
    this.accountList = accountList;
    this.container = container;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.deleteText = deleteText;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * For callers without a parent. The view comes back unattached and without layout params derived
   * from a parent.
   */
  public static MemberAccountBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MemberAccountBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Because inflate is told not to attach, a true attachToParent is handled by addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(Layout2.fragment_member_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MemberAccountBinding bind(View rootView) {
    ImageView leftActionIcon = ViewBindings.findChildViewById(rootView, Id.iv_toolbar_left_action);
    if (leftActionIcon == null) {
      String missingId = rootView.getResources().getResourceName(Id.iv_toolbar_left_action);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // findChildViewById searches the descendants of rootView's children, not only direct children,
    // so accountList may sit inside the swipe-refresh layout.
    RecyclerView accountList = ViewBindings.findChildViewById(rootView, Id.recycler_view_account);
    if (accountList == null) {
      String missingId = rootView.getResources().getResourceName(Id.recycler_view_account);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // This cast happens before the remaining lookups. A root that is not a ConstraintLayout fails
    // with ClassCastException before any missing-view error for swipe_refresh_layout or later IDs.
    ConstraintLayout container = (ConstraintLayout) rootView;
    SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, Id.swipe_refresh_layout);
    if (swipeRefresh == null) {
      String missingId = rootView.getResources().getResourceName(Id.swipe_refresh_layout);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    Toolbar toolbar = ViewBindings.findChildViewById(rootView, Id.top_toolbar);
    if (toolbar == null) {
      String missingId = rootView.getResources().getResourceName(Id.top_toolbar);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // A missing view produces the fixed prefix joined to its full resource name. For example, a
    // missing tv_del_content reports that name rather than a numeric ID.
    TextView deleteText = ViewBindings.findChildViewById(rootView, Id.tv_del_content);
    if (deleteText == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_del_content);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView toolbarTitle = ViewBindings.findChildViewById(rootView, Id.tv_toolbar_title);
    if (toolbarTitle == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_toolbar_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new MemberAccountBinding((ConstraintLayout) rootView, leftActionIcon, accountList,
        container, swipeRefresh, toolbar, deleteText, toolbarTitle);
  }
}
