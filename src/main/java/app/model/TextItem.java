/*
 * Text and image pair tied to a product id, read from a cursor row or copied from an Element2. The
 * Element2 route leaves productId at -1.
 */
package app.model;

import android.database.Cursor;

import app.product.Element2;

public class TextItem {
    public int productId;
    public String text;
    public String image;

    public TextItem() {
        this.productId = -1;
        this.text = "";
        this.image = "";
    }

    public TextItem(Cursor cursor) {
        this();
        this.productId = cursor.getInt(cursor.getColumnIndex("product_id"));
        this.text = cursor.getString(cursor.getColumnIndex("text"));
        this.image = cursor.getString(cursor.getColumnIndex("image"));
    }

    public TextItem(Element2 e) {
        this();
        this.text = e.text;
        this.image = e.image;
    }
}
