/*
 * Represents one cart line: a product, its project, a quantity and chosen options. Options live
 * twice, as the options list and as the JSON string orderOption; parseOrderOptions rebuilds the
 * list from the string, toOrderOptionJson does the reverse, and addOption and removeOption update
 * both. Instances come from a Product, a database Cursor row, another Cart or a Parcel, and each
 * of those four constructors ends by parsing orderOption.
 */
package hd.tintint.l.android.modal;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyvetra.android.webservices.controller.TTCartController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Cart implements Parcelable {
    public int id;
    public int productType;
    public String productName;
    public String projectId;
    public int quantity;
    public String orderOption;
    public String packageOption;
    public ArrayList<OrderOption> options;
    public int productCode;
    public Project project;
    public Product product;

    public Cart() {
        id = -1;
        productType = -1;
        productName = "";
        projectId = "";
        quantity = 1;
        orderOption = "";
        productCode = -1;
        options = new ArrayList<>();
        packageOption = "";
    }

    /**
     * Always starts a new list. A JSON object becomes one option, an array one option per element,
     * and any other value leaves the list empty; a parse error is printed rather than thrown.
     */
    private void parseOrderOptions() {
        options = new ArrayList<>();
        if (orderOption == null || orderOption.length() == 0) return;

        try {
            Object json = new JSONTokener(orderOption).nextValue();

            if (json instanceof JSONObject) {
                JSONObject obj = new JSONObject(orderOption);
                options.add(new OrderOption(obj));
            } else if (json instanceof JSONArray) {
                JSONArray arr = new JSONArray(orderOption);
                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject obj = arr.optJSONObject(i);
                    options.add(new OrderOption(obj));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each option with the same four keys OrderOption(JSONObject) reads, e.g.
     * [{"attr_name":"size","attr_title":"Size","opt_name":"L","opt_title":"Large"}]; an empty list
     * gives an empty string rather than [].
     */
    private String toOrderOptionJson() {
        if (options == null || options.size() == 0) return "";
        JSONArray arr = new JSONArray();
        for (OrderOption opt : options) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("attr_name", opt.attrName);
                obj.put("attr_title", opt.attrTitle);
                obj.put("opt_name", opt.optName);
                obj.put("opt_title", opt.optTitle);
                arr.put(obj);
            } catch (Exception e) {
                return "";
            }
        }
        return arr.toString();
    }

    /**
     * Needs product to be set; each product option is looked up by name only, so any chosen value
     * satisfies it.
     */
    public boolean hasMissingOptions() {
        for (ProductOption productOption : product.options) {
            OrderOption option = findOption(productOption.name);
            if (option == null) return true;
        }

        return false;
    }

    /**
     * A cart with no options matches any attribute. Otherwise each attribute value needs an option
     * with the same attribute and value names, and options the attribute does not list are
     * ignored.
     */
    public boolean matchesAttributes(TTCartController.ProductAttribute attribute) {
        if (options.size() == 0) return true;

        for (TTCartController.ProductAttribute.AttributeValue attr : attribute.values) {
            boolean exists = false;
            for (OrderOption opt : options) {
                if (attr.name.equals(opt.attrName) && attr.valueName.equals(opt.optName)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares by attribute and value name only, ignoring titles and order; e.g. [color:red,
     * size:L] equals [size:L, color:red].
     */
    public boolean sameOptions(ArrayList<OrderOption> options) {
        if (this.options.size() != options.size()) return false;

        for (OrderOption opt : options) {
            boolean exists = false;
            for (OrderOption existOpt : this.options) {
                if (opt.attrName.equals(existOpt.attrName) && opt.optName.equals(existOpt.optName)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) return false;
        }

        return true;
    }

    public void clearOptions() {
        options.clear();
    }

    /**
     * Returns the first option whose attribute name matches, or null.
     */
    public OrderOption findOption(String name) {
        for (OrderOption option : options) {
            if (option.attrName.equals(name)) {
                return option;
            }
        }

        return null;
    }

    /**
     * Joins option titles with commas in list order, e.g. "Red,L"; empty when there are no
     * options.
     */
    public String joinOptionTitles() {
        String buff = "";

        if (options != null && options.size() != 0) {
            for (OrderOption option : options) {
                if (buff.length() == 0) {
                    buff = option.optTitle;
                } else {
                    buff += "," + option.optTitle;
                }
            }
        }

        return buff;
    }

    /**
     * Concatenates the project id and the raw option JSON, so the same options stored in a
     * different order give a different key.
     */
    public String getCartKey() {
        return projectId + orderOption;
    }

    /**
     * Builds attr:opt pairs separated by bars, e.g. color:red|size:L.
     */
    public String joinOptionCodes() {
        String buff = "";

        if (options != null && options.size() != 0) {
            for (OrderOption option : options) {
                String str = option.attrName + ":" + option.optName;
                if (buff.length() == 0) {
                    buff = str;
                } else {
                    buff += "|" + str;
                }
            }
        }

        return buff;
    }

    public void removeOption(ProductOption productOption) {
        for (int i = 0; i < options.size(); ++i) {
            OrderOption opt = options.get(i);
            if (opt.attrName.equals(productOption.name)) {
                options.remove(opt);
            }
        }

        // Re-serialising keeps orderOption in step with the list; removing the last option sets it
        // to an empty string.
        orderOption = toOrderOptionJson();
    }

    /**
     * Removing first keeps one option per attribute when options are set this way, and the new one
     * is appended at the end.
     */
    public void addOption(ProductOption productOption, ProductOption.OptionValue optionValue) {
        removeOption(productOption);
        options.add(new OrderOption(productOption.name, productOption.title, optionValue.name, optionValue.title));
        orderOption = toOrderOptionJson();
    }

    public void setProduct(Product product) {
        this.product = product;
        // productCode and productType both take product.type.
        productCode = product.type;
        productName = product.name;
        productType = product.type;
    }

    public void setProject(Project project) {
        // A null project is ignored and leaves the current one in place.
        if (project == null) return;

        projectId = project.projectId;
        this.project = project;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only orderOption is written, not the options list, which Cart(Parcel) rebuilds from it;
        // the field order must match Cart(Parcel).
        parcel.writeInt(id);
        parcel.writeString(projectId);
        parcel.writeInt(quantity);
        parcel.writeString(orderOption);
        parcel.writeString(packageOption);
        parcel.writeInt(productCode);
        parcel.writeInt(productType);
        parcel.writeString(productName);
        parcel.writeParcelable(project, i);
        parcel.writeParcelable(product, i);
    }

    public Cart(Product product) {
        this();

        String name = product.name;
        // The name is cut at the first #, e.g. Mug#blue gives Mug.
        if (name.contains("#")) {
            String[] pair = name.split("#");
            name = pair[0];
        }

        this.product = product;
        this.projectId = "";
        productCode = product.type;
        productName = name;
        productType = product.type;
        // orderOption is still empty here, so this leaves an empty option list.
        parseOrderOptions();
    }

    public Cart(Cursor cursor) {
        this();

        // Columns are read by name; project and product are not in the row and stay null.
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        productType = cursor.getInt(cursor.getColumnIndex("product_type"));
        productName = cursor.getString(cursor.getColumnIndex("product_name"));
        projectId = cursor.getString(cursor.getColumnIndex("project_id"));
        quantity = cursor.getInt(cursor.getColumnIndex("quantity"));
        orderOption = cursor.getString(cursor.getColumnIndex("order_option"));
        packageOption = cursor.getString(cursor.getColumnIndex("package_option"));
        parseOrderOptions();
    }

    public Cart(Cart cart) {
        this();

        id = cart.id;
        productType = cart.productType;
        productName = cart.productName;
        projectId = cart.projectId;
        quantity = cart.quantity;
        orderOption = cart.orderOption;
        packageOption = cart.packageOption;
        productCode = cart.productCode;
        // project and product references are shared with the source, while the options list is
        // rebuilt from orderOption and so is separate.
        project = cart.project;
        product = cart.product;
        parseOrderOptions();
    }

    public Cart(Parcel parcel) {
        this();

        id = parcel.readInt();
        projectId = parcel.readString();
        quantity = parcel.readInt();
        orderOption = parcel.readString();
        packageOption = parcel.readString();
        productCode = parcel.readInt();
        productType = parcel.readInt();
        productName = parcel.readString();
        project = parcel.readParcelable(Project.class.getClassLoader());
        product = parcel.readParcelable(Product.class.getClassLoader());
        parseOrderOptions();
    }

    public static final Creator<Cart> CREATOR = new Creator<Cart>() {
        @Override
        public Cart createFromParcel(Parcel parcel) {
            return new Cart(parcel);
        }

        @Override
        public Cart[] newArray(int i) {
            return new Cart[i];
        }
    };

    /**
     * One chosen option: the attribute's name and title and the chosen value's name and title,
     * stored under the JSON keys attr_name, attr_title, opt_name and opt_title.
     */
    public static class OrderOption {
        public String attrName;
        public String attrTitle;
        public String optName;
        public String optTitle;

        public OrderOption(String key, String attrTitle, String optName, String optTitle) {
            this.attrName = key;
            this.attrTitle = attrTitle;
            this.optName = optName;
            this.optTitle = optTitle;
        }

        public OrderOption(JSONObject obj) {
            this.attrName = obj.optString("attr_name");
            this.attrTitle = obj.optString("attr_title");
            this.optName = obj.optString("opt_name");
            this.optTitle = obj.optString("opt_title");
        }
    }
}
