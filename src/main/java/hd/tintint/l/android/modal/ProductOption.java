/*
 * Models one product attribute and its list of OptionValue entries, built either from an API
 * Attribute2 or from database cursor rows. The Attribute2 path maps attrName and attrTitle to name
 * and title, optName and optTitle to type and format, and passes each value map through addValue,
 * which keeps only values whose name and title pass AppUtils.isNullOrNullString. The cursor
 * constructor fills only the option's own columns and leaves values empty. getKind classifies the
 * option from its values, and findValue looks one up by name.
 */
package hd.tintint.l.android.modal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import app.util2.AppUtils;

import app.product.Attribute2;

/**
 * 商品属性类
 */
public class ProductOption {
    public int rowId;
    public int productId;
    public String name;
    public String title;                            // 属性名称
    public String type;
    public String format;

    public ArrayList<OptionValue> values;

    public ProductOption() {
        this.rowId = -1;
        this.productId = -1;
        this.name = "";
        this.title = "";
        this.type = "";
        this.format = "";

        this.values = new ArrayList<>();
    }

    private void addValue(HashMap<String, String> map) {
        OptionValue optionValue = new OptionValue(map);
        if(!AppUtils.isNullOrNullString(optionValue.name) && !AppUtils.isNullOrNullString(optionValue.title)) {
            values.add(optionValue);
        }
    }

    /**
     * The two results getKind can return; Product.getMultiChoiceOptions compares against
     * TYPE_COLOR.
     */
    public static final int TYPE_NORMAL = 101;
    public static final int TYPE_COLOR = 102;

    /**
     * 获得属性的类型
     *
     * @return 种类
     */
    public int getKind() {
        // Traced through the checks: exactly one value gives TYPE_NORMAL even without an image;
        // two values where one has an image give TYPE_NORMAL; two values with no images give
        // TYPE_COLOR; an empty list skips the loop and also gives TYPE_COLOR.
        if (values.size() == 1) {
            return TYPE_NORMAL;
        }
        boolean hasImage = false;
        for (OptionValue value : values) {
            if (!AppUtils.isNullOrNullString(value.image)) {
                hasImage = true;
                break;
            }
        }
        if (hasImage) {
            return TYPE_NORMAL;
        }
        return TYPE_COLOR;
    }

    /**
     * 获得指定名称的值 <br/>
     * <p/>
     * 使用案例： <br/>
     * <code>
     * <pre>
     *  ProductOption anOption = ...;
     *  OptionValue value = anOption.findValue("value");
     *  if(value != null) {
     *      // 处理value
     *  } else {
     *      // value不存在
     *  }
     * </pre>
     * </code>
     *
     * @param name 指定名称
     * @return 值
     */
    public OptionValue findValue(String name) {
        // Returns the first value with an equal name in list order, or null when none matches.
        for (OptionValue value : values) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 值实体
     */
    public static class OptionValue {
        public int rowId;
        public int attributeId;
        public String name;
        public String title;
        public String image;                    // 图像
        public boolean isDefault;               // 是否默认

        public OptionValue() {
            this.rowId = -1;
            this.attributeId = -1;
            this.name = "";
            this.title = "";
            this.image = "";
            this.isDefault = false;
        }


        public OptionValue(HashMap<String, String> mapData) {
            this();
            // Keys missing from the map leave the defaults from this() in place, so a map without
            // image keeps image as an empty string.
            if (mapData.containsKey("name")) {
                this.name = mapData.get("name");
            }
            if (mapData.containsKey("title")) {
                this.title = mapData.get("title");
            }
            if (mapData.containsKey("image")) {
                this.image = mapData.get("image");
            }
            if (mapData.containsKey("is_default")) {
                // Only the exact string "1" counts as default; values such as "true" or "0" leave
                // isDefault false.
                this.isDefault = mapData.get("is_default").equals("1");
            }
        }

        public OptionValue(Cursor cursor) {
            this();
            this.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
            this.attributeId = cursor.getInt(cursor.getColumnIndex("product_attribute_id"));
            this.name = cursor.getString(cursor.getColumnIndex("name"));
            this.title = cursor.getString(cursor.getColumnIndex("title"));
            this.image = cursor.getString(cursor.getColumnIndex("image"));
            // is_default is read as text and compared with "1", unlike Product's int-based boolean
            // columns.
            this.isDefault = cursor.getString(cursor.getColumnIndex("is_default")).equals("1");
        }
    }

    /**
     * The cursor must sit on a row holding these columns; values is not read from it and stays
     * empty.
     */
    public ProductOption(Cursor cursor) {
        this();
        rowId = cursor.getInt(cursor.getColumnIndex("_id"));
        productId = cursor.getInt(cursor.getColumnIndex("product_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        format = cursor.getString(cursor.getColumnIndex("format"));
        type = cursor.getString(cursor.getColumnIndex("type"));
    }

    public ProductOption(Attribute2 option) {
        this();
        this.name = option.attrName;
        this.title = option.attrTitle;
        this.type = option.optName;
        this.format = option.optTitle;
        // A null values list leaves the option with no values, which Product's ProductDetail
        // constructor then filters out.
        if (option.values != null) {
            for (HashMap<String, String> value : option.values) {
                addValue(value);
            }
        }
    }
}
