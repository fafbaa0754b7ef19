/*
 * Builds form parameters for the shopping-cart web calls and sends each one through the inherited
 * request method, with the action name as the first argument. Callers reach the methods through a
 * lazily created single instance. CheckoutInfo collects line items and accessories into comma
 * strings and holds optional shipping and billing fields, which calculatePrice and checkout read.
 * TTUserAddressItem supplies the address fields for addToCart and can travel through a Parcel.
 * CartItem, ProductAttribute and AttributeValue hold item and option data, the last filled from
 * the attributes of an XML start tag.
 */
package com.cyvetra.android.webservices.controller;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

import api.BaseApi;

import app.http.HttpMethod2;
import app.net.CartResultHandler;
import app.net.CountedResultHandler;
import app.net.ResponseCallback;
import app.services.EditorServices;
import app.util2.AppUtils;

public class TTCartController extends BaseApi {

    /**
     * Holds the one shared controller and stays null until the first getInstance call.
     */
    private static TTCartController instance;

    /**
     * Private so that getInstance is the only way to obtain a controller.
     */
    private TTCartController() {
    }

    /**
     * Creates the controller on the first call and returns that same object on every later call.
     */
    public static TTCartController getInstance() {
        if (instance == null)
            instance = new TTCartController();
        return instance;
    }

    @Override
    public String getEndpoint() {
        return "cart";
    }

    public void clearCart(final CountedResultHandler callback) {
        this.request("clear", HttpMethod2.GET, -1, callback);
    }

    /**
     * Posts one product to add/ plus id, so the id becomes part of the action path. address must
     * be non-null because each of its fields is read unconditionally. Its seven contact fields, q
     * and shippingMethod are always added.
     */
    public void addToCart(final String id, final String vendor, final int q, final HashMap<String, String> attributes, final boolean is_accessory, final TTUserAddressItem address, final ResponseCallback callback) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("addr[postcode]", address.postcode));
        params.add(new BasicNameValuePair("addr[phone]", address.phone));
        params.add(new BasicNameValuePair("addr[name]", address.name));
        params.add(new BasicNameValuePair("addr[country]", address.country));
        params.add(new BasicNameValuePair("addr[city]", address.city));
        params.add(new BasicNameValuePair("addr[area]", address.area));
        params.add(new BasicNameValuePair("addr[address]", address.address));
        params.add(new BasicNameValuePair("q", String.valueOf(q)));
        params.add(new BasicNameValuePair("shipping_method", address.shippingMethod));
        // The vendor and the shipping vendor are added only when AppUtils.isNullOrNullString
        // returns false for them.
        if (!AppUtils.isNullOrNullString(vendor))
            params.add(new BasicNameValuePair("subobj_id", vendor));
        if (!AppUtils.isNullOrNullString(address.shippingVendor))
            params.add(new BasicNameValuePair("shipping_vendor", address.shippingVendor));

        // Accessory items are marked with t=accessories, and plain products send no t field.
        if (is_accessory)
            params.add(new BasicNameValuePair("t", "accessories"));

        // Each attribute becomes a bracketed key, so a map holding color=red is sent as
        // attribute[color]=red. HashMap iteration gives no fixed order among these pairs.
        if (attributes != null && attributes.size() > 0) {
            for (Map.Entry<String, String> item : attributes.entrySet())
                params.add(new BasicNameValuePair("attribute[" + item.getKey() + "]", item.getValue()));
        }
        // format=json is appended after all other fields.
        params.add(new BasicNameValuePair("format", "json"));
        this.request("add/" + id, HttpMethod2.POST, -1, callback, params.toArray(new NameValuePair[0]));
    }

    /**
     * saveAddress and getAddressList post to the same address action, and only the caller's params
     * tell them apart.
     */
    public void saveAddress(final ArrayList<NameValuePair> params, final ResponseCallback callback) {
        this.request("address", HttpMethod2.POST, -1, callback, params.toArray(new NameValuePair[0]));
    }

    /**
     * Posts the caller-built fields unchanged to the separate addAddress action.
     */
    public void addAddress(final ArrayList<NameValuePair> params, final ResponseCallback callback) {
        this.request("addAddress", HttpMethod2.POST, -1, callback, params.toArray(new NameValuePair[0]));
    }

    /**
     * Posts to address with no address fields, which answers the saved address list.
     */
    public void getAddressList(final ArrayList<? extends NameValuePair> params, final ResponseCallback callback) {
        this.request("address", HttpMethod2.POST, -1, callback, params.toArray(new NameValuePair[0]));
    }

    /**
     * Sends the code as the only field, and the reply goes to an EditorServices.ActivityAction
     * rather than a ResponseCallback.
     */
    public void applyCoupon(final String code, final EditorServices.ActivityAction callback) {
        this.request("applycoupon", HttpMethod2.POST, -1, callback, new BasicNameValuePair("code", code));
    }

    /**
     * Puts the optional CheckoutInfo fields first, then params, then params2, into one list posted
     * to checkout_v2. ci, params and params2 must be non-null. Names are not merged, so a key
     * present in both ci and params appears twice in the list.
     */
    public void checkout(final CheckoutInfo ci, final ArrayList<NameValuePair> params, final ArrayList<NameValuePair> params2, final ResponseCallback callback) {
        ArrayList<NameValuePair> list = new ArrayList<>();
        if (!AppUtils.isNullOrNullString(ci.shippingMethod))
            list.add(new BasicNameValuePair("shipping_method", ci.shippingMethod));
        if (!AppUtils.isNullOrNullString(ci.shippingVendor))
            list.add(new BasicNameValuePair("shipping_vendor", ci.shippingVendor));
        if (!AppUtils.isNullOrNullString(ci.billingFormat))
            list.add(new BasicNameValuePair("billing_format", ci.billingFormat));
        if (!AppUtils.isNullOrNullString(ci.shippingMethod))
            list.add(new BasicNameValuePair("billing_title", ci.billingTitle));
        if (!AppUtils.isNullOrNullString(ci.shippingMethod))
            list.add(new BasicNameValuePair("billing_taxid", ci.billingTaxId));
        if (!AppUtils.isNullOrNullString(ci.billingCarrierType))
            list.add(new BasicNameValuePair("billing_carrier_type", ci.billingCarrierType));
        if (!AppUtils.isNullOrNullString(ci.billingCarrierId))
            list.add(new BasicNameValuePair("billing_carrier_id2", ci.billingCarrierId));
        if (!AppUtils.isNullOrNullString(ci.dexpress))
            list.add(new BasicNameValuePair("dexpress", ci.dexpress));
        list.addAll(params);
        list.addAll(params2);
        this.request("checkout_v2", HttpMethod2.POST, -1, callback, list.toArray(new NameValuePair[0]));
    }

    public void fetchCheckoutData(final String days, final ResponseCallback callback) {
        // days is sent unchanged as working_days, with no checks.
        this.request("data", HttpMethod2.POST, -1, callback, new BasicNameValuePair("working_days", days));
    }

    /**
     * Starts from the caller's params and adds the item string from ci. That string is always
     * added, even when no items were added and it is empty. The coupon and the remaining
     * CheckoutInfo fields are added only when set.
     */
    public void calculatePrice(final CheckoutInfo ci, final String couponCode, final ArrayList<NameValuePair> params, final CartResultHandler callback) {
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.addAll(params);
        list.add(new BasicNameValuePair("list", ci.getItemsString()));
        if (!AppUtils.isNullOrNullString(couponCode))
            list.add(new BasicNameValuePair("coupon_code", couponCode));
        // getAccessoriesString runs twice, once for the test and once for the value, and each call
        // rebuilds the string.
        if (!AppUtils.isNullOrNullString(ci.getAccessoriesString()))
            list.add(new BasicNameValuePair("accessories", ci.getAccessoriesString()));
        if (!AppUtils.isNullOrNullString(ci.shippingMethod))
            list.add(new BasicNameValuePair("shipping_method", ci.shippingMethod));
        if (!AppUtils.isNullOrNullString(ci.shippingVendor))
            list.add(new BasicNameValuePair("shipping_vendor", ci.shippingVendor));
        if (!AppUtils.isNullOrNullString(ci.dexpress))
            list.add(new BasicNameValuePair("dexpress", ci.dexpress));

        // This is the only call here that passes 60000 instead of -1 as the third argument.
        this.request("calculate_price", HttpMethod2.POST, 60000, callback, list.toArray(new NameValuePair[0]));
    }

    /**
     * Holds the address and shipping choice for one delivery, which addToCart reads field by
     * field. The two shipping fields start as empty strings and the others as null.
     */
    public static class TTUserAddressItem implements Parcelable {
        public String name;
        public String shippingMethod = "";
        public String shippingVendor = "";
        public String phone;
        public String postcode;
        public String country;
        public String city;
        public String area;
        public String address;

        public TTUserAddressItem() {
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Writes the nine strings in a fixed order that the Parcel constructor reads back in the
         * same order. A new field must be added to both methods at the same position, or every
         * later field is read shifted.
         */
        public void writeToParcel(final Parcel parcel, final int flags) {
            parcel.writeString(name);
            parcel.writeString(phone);
            parcel.writeString(postcode);
            parcel.writeString(country);
            parcel.writeString(city);
            parcel.writeString(area);
            parcel.writeString(address);
            parcel.writeString(shippingMethod);
            parcel.writeString(shippingVendor);
        }

        /**
         * Rebuilds an item only from a parcel written by writeToParcel, relying on the same field
         * order.
         */
        public TTUserAddressItem(final Parcel parcel) {
            name = parcel.readString();
            phone = parcel.readString();
            postcode = parcel.readString();
            country = parcel.readString();
            city = parcel.readString();
            area = parcel.readString();
            address = parcel.readString();
            shippingMethod = parcel.readString();
            shippingVendor = parcel.readString();
        }

        /**
         * Lets Android recreate single items and arrays of them from a Parcel.
         */
        public static final Creator<TTUserAddressItem> CREATOR = new Creator<TTUserAddressItem>() {
            public TTUserAddressItem createFromParcel(Parcel in) {
                return new TTUserAddressItem(in);
            }

            public TTUserAddressItem[] newArray(int size) {
                return new TTUserAddressItem[size];
            }
        };

    }

    /**
     * Display and pricing data for one cart line. Its fields are public and set directly, and
     * nothing here checks them.
     */
    public static class CartItem {
        public String title = "";
        public String description = "";
        public String description2;
        public float maxQuantity = 100000;
        public float price = 2147483647F;
        public float salePrice = 2147483647F;
        public float weight = 2147483647F;
        public float width = 2147483647F;
        public float height = 2147483647F;
        public String imageUrl = "";
        public String thumbnail;
        public String name = "";
        public String couponTitle;
        public String currency;
        public String dexpressTitle;
        public String couponDescription;
        public float payPrice;
        public float subtotal;
        public float shippingFee;
        public float dexpressFee;
        /**
         * Created only on the first addAttribute call, so getAttributes returns null, not an empty
         * list, for an item with no attributes.
         */
        private ArrayList<ProductAttribute> attributes;

        public void addAttribute(ProductAttribute attribute) {
            if (attributes == null)
                attributes = new ArrayList<ProductAttribute>();
            attributes.add(attribute);
        }

        public ArrayList<ProductAttribute> getAttributes() {
            return attributes;
        }
    }

    /**
     * Gathers choices before pricing and checkout. calculatePrice reads the item and accessory
     * strings and the shipping fields, and checkout reads the shipping and billing fields.
     */
    public static class CheckoutInfo {
        public String shippingMethod;
        public String shippingVendor;
        public String dexpress;
        public String billingFormat;
        public String billingTitle;
        public String billingTaxId;
        public String billingCarrierType;
        public String billingCarrierId;

        private ArrayList<String> items;
        private ArrayList<String> accessories;

        /**
         * Each accessory is stored as code,q or code,q,vendor. The vendor is appended only when
         * AppUtils.isNullOrNullString returns false.
         */
        public void addAccessory(String code, int q, String vendor) {
            if (accessories == null)
                accessories = new ArrayList<String>();
            String ss = code + "," + String.valueOf(q);
            if (!AppUtils.isNullOrNullString(vendor))
                ss += "," + vendor;
            accessories.add(ss);
        }

        /**
         * Uses the same format as addAccessory: addItem("A1", 2, null) stores "A1,2", and
         * addItem("B2", 1, "v") stores "B2,1,v".
         */
        public void addItem(String code, int q, String vendor) {
            if (items == null)
                items = new ArrayList<String>();
            String ss = code + "," + String.valueOf(q);
            if (!AppUtils.isNullOrNullString(vendor))
                ss += "," + vendor;
            items.add(ss);
        }

        /**
         * Appends every stored entry followed by a comma, so the two entries above give
         * "A1,2,B2,1,v," with a trailing comma. With no items it returns "".
         */
        public String getItemsString() {
            if (items == null || items.size() <= 0)
                return "";
            StringBuffer sb = new StringBuffer();
            for (String ss : items)
                sb.append(ss + ",");
            return sb.toString();
        }

        /**
         * Builds the accessory list the same way as getItemsString, including the trailing comma.
         */
        public String getAccessoriesString() {
            if (accessories == null || accessories.size() <= 0)
                return "";
            StringBuffer sb = new StringBuffer();
            for (String ss : accessories)
                sb.append(ss + ",");
            return sb.toString();
        }
    }

    /**
     * A product option with a price, a quantity and a list of AttributeValue entries.
     */
    public static class ProductAttribute {
        public String title;
        public String permalink;
        public String productCode;
        public float unitPrice = 2147483647F;
        public float originalUnitPrice = 0;
        public int quantity;
        /**
         * Starts as an empty list, so a new attribute has no values rather than a null list.
         */
        public ArrayList<AttributeValue> values = new ArrayList<ProductAttribute.AttributeValue>();

        /**
         * Joins the valueTitle of each value with commas and adds no trailing comma, so titles
         * "Red" and "L" give "Red,L". Returns "" when values is null or empty.
         */
        public String getValueTitles() {
            if (values == null || values.size() == 0)
                return "";
            String ss = "";
            for (AttributeValue value : values) {
                // The length test acts as the first-item check: while the running text is still
                // empty, the next title replaces it without a leading comma.
                if (ss.length() == 0)
                    ss = value.valueTitle;
                else
                    ss += "," + value.valueTitle;
            }
            return ss;
        }

        public static class AttributeValue {
            public String valueName;
            public String valueTitle;
            public String title;
            public String name;

            /**
             * Reads the attributes of the parser's current tag. Names other than the four below
             * are ignored, and a repeated name keeps its later value. When the parser is not on a
             * start tag, getAttributeCount returns -1, so no field is set.
             */
            public AttributeValue(XmlPullParser parser) {
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    switch (name) {
                        case "name":
                            this.name = value;
                            break;
                        case "value_name":
                            valueName = value;
                            break;
                        case "value_title":
                            valueTitle = value;
                            break;
                        case "title":
                            this.title = value;
                            break;
                    }
                }
            }
        }
    }
}
