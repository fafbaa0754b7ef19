/*
 * Holds one address record, including the cvs fields, and moves it between forms: a JSON object
 * from the server, a Parcel for passing between Android components, and name/value pairs for form
 * posts. Static helpers check country values and phone number formats. The Parcel writer and
 * reader must keep the same field order, and the JSON and Parcel constructors first run the
 * no-argument constructor so any field not read keeps its default.
 */
package hd.tintint.l.android.modal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Address implements Parcelable, Cloneable {
    public int id;
    public String name;
    public String phone;
    public String country;
    public String city;
    public String postcode;
    public String area;
    public String address;
    public String type;
    public String cvsType;
    public String cvsName;
    public String cvsCode;
    public String cvsTypeTitle;
    public Boolean defaultBilling;
    public Boolean defaultShipping;

    public Address() {
        id = 0;
        name = "";
        phone = "";
        country = "臺灣";
        city = "";
        // The country default is the same value isTaiwan matches.
        postcode = "";
        area = "";
        address = "";
        type = "";
        cvsType = "";
        cvsName = "";
        cvsCode = "";
        cvsTypeTitle = "";
        defaultBilling = defaultShipping = false;
    }

    /**
     * Each country check compares exactly, so a null argument throws NullPointerException.
     */
    public static boolean isHongKong(String country) {
        if (country.equals("香港")) {
            return true;
        }
        return false;
    }

    public static boolean isMacau(String country) {
        if (country.equals("澳門")) {
            return true;
        }
        return false;
    }

    public static boolean isTaiwan(String country) {
        if (country.equals("臺灣")) {
            return true;
        }
        return false;
    }

    /**
     * Matches exactly ten digits beginning with 09.
     */
    public static boolean isTaiwanMobile(String string) {
        String pattern = "^(0)(9)(\\d{8})$";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(string);

        if (!m.matches()) {
            return false;
        }

        return true;
    }

    /**
     * Matches 852 followed by eight more digits, eleven digits in all, with no plus sign or
     * spacing.
     */
    public static boolean isHongKongPhone(String string) {
        String pattern = "^(8)(5)(2)(\\d{8})$";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(string);

        if (!m.matches()) {
            return false;
        }

        return true;
    }

    /**
     * m1 accepts a number built from ASCII or full-width digits and common separators, then an
     * optional parenthesised part, an optional extension marker with digits, and an optional
     * trailing parenthesised note; m2 accepts a run of digits alone. Either match is enough.
     */
    public static boolean isPhone(String string) {
        boolean m1 = Pattern.compile("^[0-9,;\\. \\-\\+#*\\/()（）１２３４５６７８９０]+(\\(.*\\))?((轉|分機|ext|EXT|Ext)?[: ]?[0-9１２３４５６７>８９０]+)?( *\\(.*\\))?$").matcher(string).matches();
        boolean m2 = Pattern.compile("[0-9１２３４５６７８９０]+").matcher(string).matches();
        return m1 || m2;
    }

    @Override
    public Address clone() {
        try {
            return (Address) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public ArrayList<NameValuePair> toNameValuePairs(String key) {
        return toNameValuePairs(key, false);
    }

    /**
     * Keys are the given prefix with the field name in brackets, e.g. key shipping gives
     * shipping[name]; cvsTypeTitle is not sent.
     */
    public ArrayList<NameValuePair> toNameValuePairs(String key, Boolean retailForm) {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair(key + "[id]", String.valueOf(id)));
        nameValuePairs.add(new BasicNameValuePair(key + "[name]", name));
        nameValuePairs.add(new BasicNameValuePair(key + "[phone]", phone));
        nameValuePairs.add(new BasicNameValuePair(key + "[country]", country));
        nameValuePairs.add(new BasicNameValuePair(key + "[city]", city));
        nameValuePairs.add(new BasicNameValuePair(key + "[area]", area));
        nameValuePairs.add(new BasicNameValuePair(key + "[postcode]", postcode));
        nameValuePairs.add(new BasicNameValuePair(key + "[address]", address));
        nameValuePairs.add(new BasicNameValuePair(key + "[type]", type));
        nameValuePairs.add(new BasicNameValuePair(key + "[cvs_type]", cvsType));
        nameValuePairs.add(new BasicNameValuePair(key + "[cvs_name]", cvsName));
        nameValuePairs.add(new BasicNameValuePair(key + "[cvs_code]", cvsCode));
        // The extra pair is not prefixed: its key is chosen by defaultBilling and its value by
        // defaultShipping, so billing true and shipping false yield default_billing_address=0.
        if (retailForm) {
            String v = defaultShipping ? "1" : "0";
            String k = defaultBilling ? "default_billing_address" : "default_shipping_address";
            nameValuePairs.add(new BasicNameValuePair(k, v));
        }
        return nameValuePairs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here must match Address(Parcel) field for field; area is written before
        // postcode.
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(phone);
        parcel.writeString(country);
        parcel.writeString(city);
        parcel.writeString(area);
        parcel.writeString(postcode);
        parcel.writeString(address);
        parcel.writeString(type);
        parcel.writeString(cvsType);
        parcel.writeString(cvsName);
        parcel.writeString(cvsCode);
        parcel.writeString(cvsTypeTitle);
        // Booleans travel as "1"/"0" strings and are read back by comparing with "1".
        parcel.writeString(defaultBilling ? "1" : "0");
        parcel.writeString(defaultShipping ? "1" : "0");
    }

    public Address(Parcel parcel) {
        this();
        id = parcel.readInt();
        name = parcel.readString();
        phone = parcel.readString();
        country = parcel.readString();
        city = parcel.readString();
        area = parcel.readString();
        postcode = parcel.readString();
        address = parcel.readString();
        type = parcel.readString();
        cvsType = parcel.readString();
        cvsName = parcel.readString();
        cvsCode = parcel.readString();
        cvsTypeTitle = parcel.readString();
        defaultBilling = Objects.equals(parcel.readString(), "1");
        defaultShipping = Objects.equals(parcel.readString(), "1");
    }

    public Address(JSONObject data) {
        this();
        // optInt and optString give 0 and an empty string for missing keys, so a missing country
        // replaces the default with an empty string; the default flags are not read and stay
        // false.
        id = data.optInt("id");
        name = data.optString("name");
        phone = data.optString("phone");
        country = data.optString("country");
        city = data.optString("city");
        area = data.optString("area");
        postcode = data.optString("postcode");
        address = data.optString("address");
        type = data.optString("type");
        cvsType = data.optString("cvs_type");
        cvsName = data.optString("cvs_name");
        cvsCode = data.optString("cvs_code");
        cvsTypeTitle = data.optString("cvs_type_title");
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances through the Parcel constructor.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel parcel) {
            return new Address(parcel);
        }

        @Override
        public Address[] newArray(int i) {
            return new Address[i];
        }
    };
}
