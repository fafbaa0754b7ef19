/*
 * Cart line model built either from a database cursor row or from a ProductSpec; both routes start
 * from the default constructor. params holds key=value pairs joined by ':', which parseParams
 * splits into a map.
 */
package app.model;

import android.database.Cursor;

import api.ProductApi;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CartItem {
    public int id;
    public String productName;
    public int quantity;
    public float price;
    public int pageCount;

    public String params;

    /**
     * Example: "a=1:b=2" gives {a=1, b=2}, and a string with no ':' is treated as one pair. A
     * repeated key keeps its last value. A value containing '=' keeps only the part before the
     * next '='. A piece with no '=', or nothing after it, throws ArrayIndexOutOfBoundsException.
     */
    public HashMap<String, String> parseParams() {
        HashMap<String, String> map = new HashMap<String, String>();

        if (AppUtils.isNullOrNullString(params)) {
            return map;
        }

        ArrayList<String> strings = new ArrayList<String>();
        if (this.params.contains(":")) {
            String[] sub = this.params.split(":");

            for (int i = 0; i < sub.length; ++i) {
                strings.add(sub[i]);
            }
        } else {
            strings.add(params);
        }

        for (String string : strings) {
            String[] keyval = string.split("=");

            map.put(keyval[0], keyval[1]);
        }

        return map;
    }

    public CartItem() {
        this.id = -1;
        this.productName = "";
        this.quantity = 0;
        // The default price is Integer.MAX_VALUE as a float and stays until a constructor
        // overwrites it.
        this.price = Integer.MAX_VALUE;
        this.pageCount = 0;

        this.params = "";
    }

    public CartItem(Cursor cursor) {
        this();

        this.id = cursor.getInt(cursor.getColumnIndex("_id"));
        this.productName = cursor.getString(cursor.getColumnIndex("product"));
        this.quantity = cursor.getInt(cursor.getColumnIndex("quantity"));
        this.price = cursor.getFloat(cursor.getColumnIndex("price"));
        this.pageCount = cursor.getInt(cursor.getColumnIndex("pages"));
        this.params = cursor.getString(cursor.getColumnIndex("params"));
    }

    /**
     * ProductSpec fields map across by name, except name to productName and code to params.
     */
    public CartItem(ProductApi.ProductSpec spec) {
        this();

        this.productName = spec.name;
        this.quantity = spec.quantity;
        this.price = spec.price;
        this.pageCount = spec.pageCount;
        this.params = spec.code;
    }
}
