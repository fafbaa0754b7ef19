/*
 * Binds the personal invoice form layout, exposing fifteen child views plus its ConstraintLayout
 * root. These are an address cell, a phone-carrier input, three ConstraintLayout Groups, an
 * address LinearLayout, member and phone radio buttons, a carrier phone title, four dividers and
 * two title views. inflate creates the tree and hands its root to bind, which checks each ID in
 * turn. It returns a binding only when all fifteen are found; otherwise it throws, naming the
 * first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

import com.cyvetra.android.design.view.TTEditTextView;
import com.cyvetra.ver2.view.address.AddressCellView;

/**
 * A view binding class for the layout:
 * <pre>
 *   layout/custom_view_invoice_personal.xml
 * </pre>
 *
 * @see #bind(View)
 * @see #inflate(LayoutInflater, ViewGroup, boolean)
 */
public final class InvoicePersonalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AddressCellView addressCell;

  @NonNull
  public final TTEditTextView etPhoneCarrier;

  /**
   * A ConstraintLayout Group applies its visibility to the views it references in the layout
   * rather than laying out children of its own.
   */
  @NonNull
  public final Group memberCarrierGroup;

  @NonNull
  public final Group phoneCarrierGroup;

  @NonNull
  public final Group phoneCarrierTitleGroup;

  @NonNull
  public final LinearLayout addressGroup;

  @NonNull
  public final RadioButton memberRadio;

  @NonNull
  public final RadioButton phoneRadio;

  @NonNull
  public final TextView carrierPhoneTitle;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final View divider4;

  /**
   * memberCarrierTitle and phoneCarrierTitle are typed as plain View, unlike carrierPhoneTitle,
   * which is a TextView, so only View members are reachable through them.
   */
  @NonNull
  public final View memberCarrierTitle;

  @NonNull
  public final View phoneCarrierTitle;

  /**
   * Parameter phoneCarrier populates etPhoneCarrier, and every other parameter maps to the field
   * of the same name. The constructor is private, so only bind constructs instances.
   */
  private InvoicePersonalBinding(@NonNull ConstraintLayout root,
      @NonNull AddressCellView addressCell,
      @NonNull TTEditTextView phoneCarrier, @NonNull Group memberCarrierGroup,
      @NonNull Group phoneCarrierGroup, @NonNull Group phoneCarrierTitleGroup,
      @NonNull LinearLayout addressGroup, @NonNull RadioButton memberRadio,
      @NonNull RadioButton phoneRadio, @NonNull TextView carrierPhoneTitle,
      @NonNull View divider1, @NonNull View divider2, @NonNull View divider3,
      @NonNull View divider4, @NonNull View memberCarrierTitle,
      @NonNull View phoneCarrierTitle) {
    this.root = root;
    this.addressCell = addressCell;
    this.etPhoneCarrier = phoneCarrier;
    this.memberCarrierGroup = memberCarrierGroup;
    this.phoneCarrierGroup = phoneCarrierGroup;
    this.phoneCarrierTitleGroup = phoneCarrierTitleGroup;
    this.addressGroup = addressGroup;
    this.memberRadio = memberRadio;
    this.phoneRadio = phoneRadio;
    this.carrierPhoneTitle = carrierPhoneTitle;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.divider4 = divider4;
    this.memberCarrierTitle = memberCarrierTitle;
    this.phoneCarrierTitle = phoneCarrierTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflating with attachToRoot false returns the form root instead of parent while still taking
   * layout parameters from parent. addView then attaches it only when attachToParent is true,
   * which requires a non-null parent.
   */
  @NonNull
  public static InvoicePersonalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.custom_view_invoice_personal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InvoicePersonalBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break out of this block leaves id
    // naming the view that was not found. For example, if the three groups are present but
    // ll_address_group is absent, the exception names ll_address_group and no later IDs are
    // checked.
    missingId:
    {
      id = Id.address_cell;
      AddressCellView addressCell = ViewBindings.findChildViewById(rootView, id);
      if (addressCell == null) {
        break missingId;
      }

      id = Id.et_phone_carrier;
      TTEditTextView phoneCarrier = ViewBindings.findChildViewById(rootView, id);
      if (phoneCarrier == null) {
        break missingId;
      }

      // Group extends View through ConstraintHelper, so it is found by the same child-ID search as
      // ordinary views.
      id = Id.group_member_carrier;
      Group memberCarrierGroup = ViewBindings.findChildViewById(rootView, id);
      if (memberCarrierGroup == null) {
        break missingId;
      }

      id = Id.group_phone_carrier;
      Group phoneCarrierGroup = ViewBindings.findChildViewById(rootView, id);
      if (phoneCarrierGroup == null) {
        break missingId;
      }

      id = Id.group_phone_carrier_title;
      Group phoneCarrierTitleGroup = ViewBindings.findChildViewById(rootView, id);
      if (phoneCarrierTitleGroup == null) {
        break missingId;
      }

      id = Id.ll_address_group;
      LinearLayout addressGroup = ViewBindings.findChildViewById(rootView, id);
      if (addressGroup == null) {
        break missingId;
      }

      id = Id.rb_member;
      RadioButton memberRadio = ViewBindings.findChildViewById(rootView, id);
      if (memberRadio == null) {
        break missingId;
      }

      id = Id.rb_phone;
      RadioButton phoneRadio = ViewBindings.findChildViewById(rootView, id);
      if (phoneRadio == null) {
        break missingId;
      }

      id = Id.tv_carrier_phone_title;
      TextView carrierPhoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (carrierPhoneTitle == null) {
        break missingId;
      }

      // All four divider lookups are mandatory; a layout with only the first three dividers
      // throws, naming v_divider4.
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

      id = Id.v_divider4;
      View divider4 = ViewBindings.findChildViewById(rootView, id);
      if (divider4 == null) {
        break missingId;
      }

      id = Id.v_member_carrier_title;
      View memberCarrierTitle = ViewBindings.findChildViewById(rootView, id);
      if (memberCarrierTitle == null) {
        break missingId;
      }

      id = Id.v_phone_carrier_title;
      View phoneCarrierTitle = ViewBindings.findChildViewById(rootView, id);
      if (phoneCarrierTitle == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed. rootView is cast to ConstraintLayout, which
      // throws ClassCastException for any other root type.
      return new InvoicePersonalBinding((ConstraintLayout) rootView, addressCell,
          phoneCarrier, memberCarrierGroup, phoneCarrierGroup, phoneCarrierTitleGroup, addressGroup,
          memberRadio, phoneRadio, carrierPhoneTitle, divider1, divider2, divider3, divider4,
          memberCarrierTitle, phoneCarrierTitle);
    }
    // getResourceName gives the ID's package:type/entry name, which becomes the suffix of the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
