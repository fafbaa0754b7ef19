/*
 * Holds one catalog product and builds it from one of three sources: a database cursor row, an API
 * ProductDetail, or an Android Parcel, each starting from the no-argument constructor's defaults.
 * Only the ProductDetail path fills layers (from elements) and options (from filtered attributes);
 * the cursor and parcel paths leave params, layers and options as empty lists. The lookup methods
 * all read options: findOption picks one by name, getAttributeValue goes through it to a value's
 * image, and getMultiChoiceOptions keeps those that ProductOption.getKind reports as TYPE_COLOR.
 * writeToParcel and the Parcel constructor must handle the scalar fields in the same order.
 */
package hd.tintint.l.android.modal;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import app.model.TextItem;

import app.util2.AppUtils;

import api.ProductApi;

import app.product.Attribute2;
import app.product.Element2;

public class Product implements Parcelable, Cloneable {
    /**
     * Stays -1 unless set from a cursor's _id column or carried through a parcel; the
     * ProductDetail constructor leaves it at -1.
     */
    public int rowId;
    public boolean isAbstract;
    public int type;
    public String name;
    public String appertain;
    public String title;
    public String description;
    public String moreInfo;
    public String discountTip;
    public String icon;
    public String iconList;
    public String url;
    public String hint;
    public String size;
    public String pageCount;
    public String currency;
    public float price;
    public float additionalPrice;
    public String tagOnsale;
    public String tagNew;
    public String estimatedShipDate;
    public String workingDays;
    public String scale;
    public String dpi;
    public String scaleRatioWarnMax;
    public String scaleRatioMax;
    public String applicable;
    public String groupType;
    public String groupTitle;
    public boolean themeExclusive;
    public boolean mIdxEnabled;
    public boolean recommendAccessory;
    public boolean hardRecommendAccessory;
    public String discontinueRemind;

    /**
     * Filled only by the ProductDetail constructor, which stores the formParams reference itself
     * rather than copying its items.
     */
    public List<NameValuePair> params;
    /**
     * One TextItem per ProductDetail element, in the order the elements arrive; empty for cursor
     * and parcel products.
     */
    public ArrayList<TextItem> layers;
    /**
     * Only options with a usable name, title and at least one value reach this list through the
     * ProductDetail constructor, so every entry added there has values.size() of at least 1.
     */
    public ArrayList<ProductOption> options;

    public Product() {
        // Every string and list gets a non-null default so lookups and getters can call methods on
        // them directly; the other constructors call this() first and then overwrite the fields,
        // and values copied in from a cursor or ProductDetail are not checked for null.
        this.rowId = -1;
        this.isAbstract = true;
        this.type = -1;
        this.name = "";
        this.appertain = "index";
        this.title = "";
        this.description = "";
        this.moreInfo = "";
        this.discountTip = "";
        this.icon = "";
        this.iconList = "";
        this.url = "";
        this.hint = "";
        this.size = "";
        this.pageCount = "";
        this.currency = "";
        // price and additionalPrice start at a large fixed value rather than 0, and keep it unless
        // a cursor, parcel or ProductDetail supplies one.
        this.price = 2.1474836E9F;
        this.additionalPrice = 2.1474836E9F;
        this.tagOnsale = "";
        this.tagNew = "";
        this.estimatedShipDate = "";
        this.workingDays = "";
        this.scale = "";
        this.dpi = "";
        this.scaleRatioWarnMax = "";
        this.scaleRatioMax = "";
        this.applicable = "";
        this.groupType = "";
        this.groupTitle = "";
        this.themeExclusive = false;
        this.mIdxEnabled = false;
        this.recommendAccessory = false;
        this.hardRecommendAccessory = false;
        this.discontinueRemind = "";
        this.params = new ArrayList<>();
        this.layers = new ArrayList<>();
        this.options = new ArrayList<>();
    }

    /**
     * 获得指定名称的商品选项 <br/>
     * <p/>
     * 使用案例： <br/>
     * <code>
     * <pre>
     *  Product product = ...;
     *  ProductOption option = product.findOption("option");
     *  if(option != null) {
     *      // 处理option
     *  } else {
     *      // option不存在
     *  }
     * </pre>
     * </code>
     *
     * @param name 指定名称
     * @return option
     */
    public ProductOption findOption(String name) {
        // Scans options in list order and returns the first whose name equals the argument, so a
        // later option with a duplicate name is never returned; null means no option matched.
        for (ProductOption option : options) {
            if (option.name.equals(name)) {
                return option;
            }
        }
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields one by one, so the clone shares the params, layers and
        // options lists with the original, and adding to or removing from one of them shows up in
        // both.
        return super.clone();
    }

    /**
     * 获得商品的可选属性列表
     *
     * @return 可选列表
     */
    public ArrayList<ProductOption> getMultiChoiceOptions() {
        // Builds a new list on every call. As getKind is written, an option with values red and
        // blue and no images is kept, while one with a single value, or with any value that has an
        // image, is left out.
        ArrayList<ProductOption> arr = new ArrayList<>();
        for (ProductOption option : options) {
            if (option.getKind() == ProductOption.TYPE_COLOR) {
                arr.add(option);
            }
        }
        return arr;
    }

    /**
     * 获得商品的列表图像
     * 如果没有就返回默认图像
     *
     * @return 图像url
     */
    public String getListIcon() {
        // Falls back to icon whenever AppUtils.isNullOrNullString rejects iconList; icon itself is
        // returned unchecked.
        if (!AppUtils.isNullOrNullString(iconList)) {
            return iconList;
        }
        return icon;
    }

    /**
     * 获得属性选择在封面上效果，如果属性不存在，使用封面
     *
     * @param optionName 属性名
     * @param valueName  属性值
     * @return 图像
     */
    public String getAttributeValue(String optionName, String valueName) {
        // Returns the image of the first value whose name matches inside the first option with
        // that name. If either lookup fails the cover icon is returned, but a matching value with
        // an empty image gives back that empty string, not icon.
        ProductOption option = findOption(optionName);
        if (option != null) {
            for (ProductOption.OptionValue value : option.values) {
                if (value.name.equals(valueName)) {
                    return value.image;
                }
            }
        }
        return icon;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as ints, 1 for true and 0 for false, and the Parcel constructor
        // reads them back in exactly this order. params, layers and options are not written, so a
        // Product rebuilt from a parcel has empty lists there.
        dest.writeInt(this.rowId);
        dest.writeInt(this.isAbstract ? 1 : 0);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.appertain);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.moreInfo);
        dest.writeString(this.discountTip);
        dest.writeString(this.icon);
        dest.writeString(this.iconList);
        dest.writeString(this.url);
        dest.writeString(this.hint);
        dest.writeString(this.size);
        dest.writeString(this.pageCount);
        dest.writeString(this.currency);
        dest.writeFloat(this.price);
        dest.writeFloat(this.additionalPrice);
        dest.writeString(this.tagOnsale);
        dest.writeString(this.tagNew);
        dest.writeString(this.estimatedShipDate);
        dest.writeString(this.workingDays);
        dest.writeString(this.scale);
        dest.writeString(this.dpi);
        dest.writeString(this.scaleRatioWarnMax);
        dest.writeString(this.scaleRatioMax);
        dest.writeString(this.applicable);
        dest.writeString(this.groupType);
        dest.writeString(this.groupTitle);
        dest.writeInt(this.themeExclusive ? 1 : 0);
        dest.writeInt(this.mIdxEnabled ? 1 : 0);
        dest.writeInt(this.recommendAccessory ? 1 : 0);
        dest.writeInt(this.hardRecommendAccessory ? 1 : 0);
        dest.writeString(this.discontinueRemind);
    }

    public Product(Parcel in) {
        // this() runs first so the three lists, which are not in the parcel, start out empty
        // instead of null.
        this();
        this.rowId = in.readInt();
        // Any int other than 1 reads back as false, matching the 1/0 written by writeToParcel.
        this.isAbstract = in.readInt() == 1;
        this.type = in.readInt();
        this.name = in.readString();
        this.appertain = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.moreInfo = in.readString();
        this.discountTip = in.readString();
        this.icon = in.readString();
        this.iconList = in.readString();
        this.url = in.readString();
        this.hint = in.readString();
        this.size = in.readString();
        this.pageCount = in.readString();
        this.currency = in.readString();
        this.price = in.readFloat();
        this.additionalPrice = in.readFloat();
        this.tagOnsale = in.readString();
        this.tagNew = in.readString();
        this.estimatedShipDate = in.readString();
        this.workingDays = in.readString();
        this.scale = in.readString();
        this.dpi = in.readString();
        this.scaleRatioWarnMax = in.readString();
        this.scaleRatioMax = in.readString();
        this.applicable = in.readString();
        this.groupType = in.readString();
        this.groupTitle = in.readString();
        this.themeExclusive = in.readInt() == 1;
        this.mIdxEnabled = in.readInt() == 1;
        this.recommendAccessory = in.readInt() == 1;
        this.hardRecommendAccessory = in.readInt() == 1;
        this.discontinueRemind = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild Product objects and arrays when unparceling;
     * createFromParcel defers to the Parcel constructor.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    public Product(Cursor cursor) {
        this();
        // The cursor must already sit on a row and expose every column named below. Each boolean
        // column is stored as an int where only 1 means true.
        this.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
        this.isAbstract = cursor.getInt(cursor.getColumnIndex("abstract")) == 1;
        this.type = cursor.getInt(cursor.getColumnIndex("type"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.appertain = cursor.getString(cursor.getColumnIndex("appertain"));
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        this.description = cursor.getString(cursor.getColumnIndex("description"));
        this.moreInfo = cursor.getString(cursor.getColumnIndex("more_info"));
        this.discountTip = cursor.getString(cursor.getColumnIndex("discount_tip"));
        this.icon = cursor.getString(cursor.getColumnIndex("icon"));
        this.iconList = cursor.getString(cursor.getColumnIndex("icon_list"));
        this.url = cursor.getString(cursor.getColumnIndex("url"));
        this.hint = cursor.getString(cursor.getColumnIndex("hint"));
        this.size = cursor.getString(cursor.getColumnIndex("size"));
        this.pageCount = cursor.getString(cursor.getColumnIndex("page_count"));
        this.currency = cursor.getString(cursor.getColumnIndex("currency"));
        this.price = cursor.getFloat(cursor.getColumnIndex("price"));
        this.additionalPrice = cursor.getFloat(cursor.getColumnIndex("additional_price"));
        this.tagOnsale = cursor.getString(cursor.getColumnIndex("tag_onsale"));
        this.tagNew = cursor.getString(cursor.getColumnIndex("tag_new"));
        this.estimatedShipDate = cursor.getString(cursor.getColumnIndex("estimated_ship_date"));
        this.workingDays = cursor.getString(cursor.getColumnIndex("working_days"));
        this.scale = cursor.getString(cursor.getColumnIndex("scale"));
        this.dpi = cursor.getString(cursor.getColumnIndex("dpi"));
        this.scaleRatioWarnMax = cursor.getString(cursor.getColumnIndex("scale_ratio_warn_max"));
        this.scaleRatioMax = cursor.getString(cursor.getColumnIndex("scale_ratio_max"));
        this.applicable = cursor.getString(cursor.getColumnIndex("applicable"));
        this.groupType = cursor.getString(cursor.getColumnIndex("group_type"));
        this.groupTitle = cursor.getString(cursor.getColumnIndex("group_title"));
        this.themeExclusive = cursor.getInt(cursor.getColumnIndex("theme_exclusive")) == 1;
        // The column name here differs from the field name: enable_m_idx feeds mIdxEnabled.
        this.mIdxEnabled = cursor.getInt(cursor.getColumnIndex("enable_m_idx")) == 1;
        this.recommendAccessory = cursor.getInt(cursor.getColumnIndex("recommend_accessory")) == 1;
        this.hardRecommendAccessory = cursor.getInt(cursor.getColumnIndex("hard_recommend_accessory")) == 1;
        this.discontinueRemind = cursor.getString(cursor.getColumnIndex("discontinue_remind"));
    }

    /**
     * Fields are assigned from the ProductDetail members of the same name, except name (from
     * productName), type (from productType), price (from unitPrice) and params (from formParams).
     * rowId stays -1.
     */
    public Product(ProductApi.ProductDetail productDetail) {
        this();
        this.isAbstract = productDetail.isAbstract;
        this.type = productDetail.productType;
        this.name = productDetail.productName;
        this.appertain = productDetail.appertain;
        this.title = productDetail.title;
        this.description = productDetail.description;
        this.moreInfo = productDetail.moreInfo;
        this.discountTip = productDetail.discountTip;
        this.icon = productDetail.icon;
        this.iconList = productDetail.iconList;
        this.url = productDetail.url;
        this.hint = productDetail.hint;
        this.size = productDetail.size;
        // pageCount is held as text, so the ProductDetail value is converted with String.valueOf.
        this.pageCount = String.valueOf(productDetail.pageCount);
        this.currency = productDetail.currency;
        this.price = productDetail.unitPrice;
        this.additionalPrice = productDetail.additionalPrice;
        this.tagOnsale = productDetail.tagOnsale;
        this.tagNew = productDetail.tagNew;
        this.estimatedShipDate = productDetail.estimatedShipDate;
        this.workingDays = productDetail.workingDays;
        this.scale = productDetail.scale;
        this.dpi = productDetail.dpi;
        this.scaleRatioWarnMax = productDetail.scaleRatioWarnMax;
        this.scaleRatioMax = productDetail.scaleRatioMax;
        this.applicable = productDetail.applicable;
        this.groupType = productDetail.groupType;
        this.groupTitle = productDetail.groupTitle;
        this.themeExclusive = productDetail.themeExclusive;
        this.mIdxEnabled = productDetail.mIdxEnabled;
        this.recommendAccessory = productDetail.recommendAccessory;
        this.hardRecommendAccessory = productDetail.hardRecommendAccessory;
        this.discontinueRemind = productDetail.discontinueRemind;
        this.params = productDetail.formParams;
        // A null elements list leaves layers empty; otherwise each element is wrapped in a
        // TextItem and appended in order.
        if (productDetail.elements != null) {
            for (Element2 element : productDetail.elements) {
                TextItem textItem = new TextItem(element);
                this.layers.add(textItem);
            }
        }

        if (productDetail.attributes != null && productDetail.attributes.size() > 0) {
            for (Attribute2 attribute : productDetail.attributes) {
                // ProductOption(Attribute2) has already dropped value maps that lack a usable name
                // or title, so the values.size() check below counts only kept values, and an
                // attribute whose values were all dropped is skipped.
                ProductOption option = new ProductOption(attribute);
                // 过滤错误的产品属性
                if (!AppUtils.isNullOrNullString(option.name) &&
                        !AppUtils.isNullOrNullString(option.title) &&
                        option.values.size() != 0) {
                    this.options.add(option);
                }
            }
        }
    }
}
