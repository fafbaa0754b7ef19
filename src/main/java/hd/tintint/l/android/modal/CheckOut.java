/*
 * Collects what checkout needs: cart lines, shipping and billing addresses, a coupon, the shipping
 * method and invoice details. It can be built empty with defaults, from a JSON object carrying the
 * shipping choice and address, or from a Parcel. The Parcel form carries the addresses and strings
 * only, so carts come back as an empty list.
 */
package hd.tintint.l.android.modal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class CheckOut implements Parcelable {
    public ArrayList<Cart> carts;
    public Address shippingAddress;
    public Address billingAddress;
    public String couponCode;
    public String shippingMethod;
    public String shippingVendor;
    public String shippingMethodTitle;
    public String addressType;
    public String invoiceType;
    public String invoiceMode;
    public String firmName;
    public String invoiceTaxId;
    public String carrierType;
    public String carrierBarcode;
    public String dexpressValue;

    public CheckOut() {
        carts = new ArrayList<>();
        shippingAddress = new Address();
        billingAddress = new Address();
        couponCode = "";
        shippingMethod = "";
        shippingVendor = "";
        shippingMethodTitle = "";
        addressType = "";
        invoiceType = "";
        // invoiceMode starts as donate, while the other strings start empty.
        invoiceMode = "donate";
        firmName = "";
        invoiceTaxId = "";
        carrierType = "";
        carrierBarcode = "";
        dexpressValue = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The addresses go first through their own writeToParcel, and the string order must match
        // CheckOut(Parcel).
        parcel.writeParcelable(shippingAddress, i);
        parcel.writeParcelable(billingAddress, i);
        parcel.writeString(couponCode);
        parcel.writeString(shippingMethod);
        parcel.writeString(shippingVendor);
        parcel.writeString(shippingMethodTitle);
        parcel.writeString(addressType);
        parcel.writeString(invoiceType);
        parcel.writeString(invoiceMode);
        parcel.writeString(firmName);
        parcel.writeString(invoiceTaxId);
        parcel.writeString(carrierType);
        parcel.writeString(carrierBarcode);
        parcel.writeString(dexpressValue);
    }

    /**
     * Only the shipping fields, the address and the address type are read; billingAddress, the
     * coupon and the invoice fields keep their defaults.
     */
    public CheckOut(JSONObject data) {
        this();
        // optString gives an empty string for missing keys.
        shippingMethod = data.optString("shipping_method");
        shippingVendor = data.optString("shipping_vendor");
        shippingMethodTitle = data.optString("shipping_method_title");
        shippingAddress = new Address(data.optJSONObject("address"));
        addressType = data.optString("address_type_system");
    }

    public CheckOut(Parcel parcel) {
        this();
        // Each Address is read with its own class loader so its CREATOR can be found.
        shippingAddress = parcel.readParcelable(Address.class.getClassLoader());
        billingAddress = parcel.readParcelable(Address.class.getClassLoader());
        couponCode = parcel.readString();
        shippingMethod = parcel.readString();
        shippingVendor = parcel.readString();
        shippingMethodTitle = parcel.readString();
        addressType = parcel.readString();
        invoiceType = parcel.readString();
        invoiceMode = parcel.readString();
        firmName = parcel.readString();
        invoiceTaxId = parcel.readString();
        carrierType = parcel.readString();
        carrierBarcode = parcel.readString();
        dexpressValue = parcel.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances through the Parcel constructor.
     */
    public static final Creator<CheckOut> CREATOR = new Creator<CheckOut>() {
        @Override
        public CheckOut createFromParcel(Parcel parcel) {
            return new CheckOut(parcel);
        }

        @Override
        public CheckOut[] newArray(int i) {
            return new CheckOut[i];
        }
    };
}
