/*
 * Binds the address list item. Its views are a Group over the filled-in address values, a pencil
 * icon, name, phone and address texts, and an add-address button text. Instances are built only
 * through bind, called directly or via inflate. bind fetches all six children by ID and throws a
 * NullPointerException naming the resource of the first missing one, so a half-filled binding is
 * never returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

public final class AddressItemBinding implements ViewBinding {
  private final ConstraintLayout root;

  /**
   * A ConstraintLayout Group, so changing its visibility affects the views it references in the
   * layout; it does not hold views of its own.
   */
  public final Group addressGroup;

  public final ImageView pencil;

  public final TextView addressText;

  public final TextView nameText;

  public final TextView phoneText;

  public final TextView addAddressButton;

  private AddressItemBinding(ConstraintLayout root, Group addressGroup, ImageView pencil,
      TextView addressText, TextView nameText, TextView phoneText, TextView addAddressButton) {
    this.root = root;
    this.addressGroup = addressGroup;
    this.pencil = pencil;
    this.addressText = addressText;
    this.nameText = nameText;
    this.phoneText = phoneText;
    this.addAddressButton = addAddressButton;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static AddressItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false and then calling addView keeps the return value as the
    // item root, which bind needs for its ConstraintLayout cast.
    View root = inflater.inflate(Layout2.list_item_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AddressItemBinding bind(View rootView) {
    // Each check turns a missing view into a NullPointerException. The message is the fixed prefix
    // followed by the full resource name from getResourceName, so crash reports show which layout
    // ID failed.
    Group addressGroup = ViewBindings.findChildViewById(rootView, Id.address_value_group);
    if (addressGroup == null) {
      String missingId = rootView.getResources().getResourceName(Id.address_value_group);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    ImageView pencil = ViewBindings.findChildViewById(rootView, Id.iv_pencil);
    if (pencil == null) {
      String missingId = rootView.getResources().getResourceName(Id.iv_pencil);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView addressText = ViewBindings.findChildViewById(rootView, Id.tv_address_address);
    if (addressText == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_address_address);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView nameText = ViewBindings.findChildViewById(rootView, Id.tv_address_name);
    if (nameText == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_address_name);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView phoneText = ViewBindings.findChildViewById(rootView, Id.tv_address_phone);
    if (phoneText == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_address_phone);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    TextView addAddressButton = ViewBindings.findChildViewById(rootView, Id.tv_btn_add_address);
    if (addAddressButton == null) {
      String missingId = rootView.getResources().getResourceName(Id.tv_btn_add_address);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if the inflated or passed root is not a ConstraintLayout.
    return new AddressItemBinding((ConstraintLayout) rootView, addressGroup, pencil, addressText,
        nameText, phoneText, addAddressButton);
  }
}
