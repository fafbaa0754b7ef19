/*
 * Binds the firm invoice form layout: a ConstraintLayout root holding an AddressCellView, two
 * TTEditTextView inputs for firm name and tax ID, a sent-address title TextView and three divider
 * views. inflate builds the tree from the layout resource and calls bind, which resolves the seven
 * children by ID in declaration order. Any absent child stops the lookup and raises
 * NullPointerException naming that ID, so a binding always holds all seven views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

import com.cyvetra.android.design.view.TTEditTextView;
import com.cyvetra.ver2.view.address.AddressCellView;

/**
 * A view binding class for the layout:
 * <pre>
 *   layout/custom_view_invoice_firm.xml
 * </pre>
 *
 * @see #bind(View)
 * @see #inflate(LayoutInflater, ViewGroup, boolean)
 */
public final class InvoiceFirmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AddressCellView addressCell;

  @NonNull
  public final TTEditTextView etFirmName;

  @NonNull
  public final TTEditTextView etFirmTaxId;

  @NonNull
  public final TextView sentAddressTitle;

  /**
   * The three dividers are typed as plain View, so only View members are available on them.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  /**
   * Parameters firmName and firmTaxId fill the fields etFirmName and etFirmTaxId. The constructor
   * is private, so only bind creates instances.
   */
  private InvoiceFirmBinding(@NonNull ConstraintLayout root, @NonNull AddressCellView addressCell,
      @NonNull TTEditTextView firmName,
      @NonNull TTEditTextView firmTaxId, @NonNull TextView sentAddressTitle,
      @NonNull View divider1, @NonNull View divider2, @NonNull View divider3) {
    this.root = root;
    this.addressCell = addressCell;
    this.etFirmName = firmName;
    this.etFirmTaxId = firmTaxId;
    this.sentAddressTitle = sentAddressTitle;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * parent is passed with attachToRoot false so its layout parameters apply while inflate returns
   * the form's own root. When attachToParent is true, parent must be non-null for addView.
   */
  @NonNull
  public static InvoiceFirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.custom_view_invoice_firm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InvoiceFirmBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block past the return, and id then holds the failing ID.
    // For example, with the address cell and name found but no et_firm_tax_id, the message names
    // et_firm_tax_id.
    missingId:
    {
      id = Id.address_cell;
      AddressCellView addressCell = ViewBindings.findChildViewById(rootView, id);
      if (addressCell == null) {
        break missingId;
      }

      id = Id.et_firm_name;
      TTEditTextView firmName = ViewBindings.findChildViewById(rootView, id);
      if (firmName == null) {
        break missingId;
      }

      id = Id.et_firm_tax_id;
      TTEditTextView firmTaxId = ViewBindings.findChildViewById(rootView, id);
      if (firmTaxId == null) {
        break missingId;
      }

      id = Id.tv_sent_address_title;
      TextView sentAddressTitle = ViewBindings.findChildViewById(rootView, id);
      if (sentAddressTitle == null) {
        break missingId;
      }

      id = Id.v_divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = Id.v_divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = Id.v_divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      // Reached only after all seven lookups return non-null; the cast fails with
      // ClassCastException if the root is not a ConstraintLayout.
      return new InvoiceFirmBinding((ConstraintLayout) rootView, addressCell,
          firmName, firmTaxId, sentAddressTitle, divider1, divider2, divider3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
