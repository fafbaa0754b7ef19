/*
 * Keeps the gift-package-style and package-service options of one product, together with the value
 * chosen for each, and turns them into a text key of the form
 * "[product]option:value|option:value". encodeOptions builds the same format from a cart entry,
 * and parseOptions reads it back into a map from option name to value. A screen creates an
 * instance per product, sets the chosen values, and then calls toKey. toKey only works once both
 * options were found and both values are set.
 */
package app.cart.ui;

import hd.tintint.l.android.modal.Cart;
import hd.tintint.l.android.modal.Product;
import hd.tintint.l.android.modal.ProductOption;

import java.util.HashMap;

public class CartOrderOptions {
    
    /**
     * Stays null when the product has no option with this name. toKey and setGiftStyleValue then
     * fail.
     */
    public ProductOption giftStyle = null;
    public ProductOption packageService = null;
    public Product product; // The product of this order
    
    // Chosen value of the gift package style option
    public ProductOption.OptionValue giftStyleValue;
    // Chosen value of the package service option
    public ProductOption.OptionValue packageServiceValue;
    
    /**
     * Takes the first option named "gift-package-style" and the first named "package-service".
     * Later duplicates are ignored because of the null checks, and the loop ends early once both
     * are found.
     */
    public CartOrderOptions(Product product) {
        this.product = product;
        
        giftStyleValue = null;
        packageServiceValue = null;
        
        // Walk through all options. Ignore those which are not the target.
        for (ProductOption option : product.options) {
            if (giftStyle == null && option.name.equals("gift-package-style")) {
                giftStyle = option;
            }
            else if (packageService == null && option.name.equals("package-service")) {
                packageService = option;
            }
            
            // Once we found all the required options, finish our search.
            if (giftStyle != null && packageService != null) {
                break;
            }
        }
    }
    
    /**
     * Drops everything up to and including the first "]", then splits the rest on "|" and each
     * pair on ":". For example "[Box]gift-package-style:red|package-service:wrap" gives
     * {gift-package-style=red, package-service=wrap}. With no "]", indexOf gives -1, so the whole
     * string is parsed. A repeated option name keeps its last value. A pair without ":" throws
     * ArrayIndexOutOfBoundsException.
     */
    public static HashMap<String, String> parseOptions(String optionStr) {
        HashMap<String, String> list = new HashMap<String, String>();
        String optionPairs = optionStr.substring(optionStr.indexOf("]") + 1);
        for (String s : optionPairs.split("\\|")) {
            String[] kv = s.split(":");
            list.put(kv[0], kv[1]);
        }
        return list;
    }
    
    /**
     * Returns "" unless the cart has a product of groupType "package" with both options present.
     * Otherwise it returns a string in the same layout as toKey, so parseOptions can read it.
     */
    public static String encodeOptions(Cart cart) {
        if (cart.product == null || !cart.product.groupType.equals("package")) {
            return "";
        }
        
        Cart.OrderOption giftStyleOpt = cart.findOption("gift-package-style");
        Cart.OrderOption packageServiceOpt = cart.findOption("package-service");
        
        if (giftStyleOpt == null || packageServiceOpt == null) {
            return "";
        }
        
        return ""
            + "["
            + cart.product.name
            + "]"
            + giftStyleOpt.attrName
            + ":"
            + giftStyleOpt.optName
            + "|"
            + packageServiceOpt.attrName
            + ":"
            + packageServiceOpt.optName
            ;
    }
    
    /**
     * Needs giftStyle, packageService and both chosen values to be non-null, or a
     * NullPointerException is thrown.
     */
    public String toKey() {
        return ""
            + "["
            + product.name
            + "]"
            + giftStyle.name
            + ":"
            + giftStyleValue.name
            + "|"
            + packageService.name
            + ":"
            + packageServiceValue.name
            ;
    }
    
    /**
     * Choosing a gift style also defaults the package service to its first value if none is chosen
     * yet, so toKey can be built. This needs packageService to exist and have at least one value.
     */
    public void setGiftStyleValue(ProductOption.OptionValue giftStyleValue) {
        this.giftStyleValue = giftStyleValue;
        
        if (this.packageServiceValue == null) {
            this.packageServiceValue = this.packageService.values.get(0);
        }
    }
}
