/*
 * Cart helpers that build order request parameters from a saved project, group product names into
 * families, and load accessory products from the local database. Accessory products are expanded
 * into option variants. The class also picks display images, counts pages and looks up prices.
 * calculatePrice sends photo-print products to getPackagePrice and all others to getTierPrice,
 * both reading DBAgent.ProductPriceDao rows. It then multiplies by quantity, and by page count for
 * photo prints, unless a per-unit price is asked for. getPageCount supplies that page count from a
 * stored value, from fixed sheet counts, or by loading the project into a ProjectEditor. A lookup
 * that matches no price row returns 2147483648.0f, and calculatePrice returns that value without
 * multiplying it.
 */
package app.cart;

import androidx.core.util.Pair;
import android.content.Context;
import android.graphics.Rect;

import app.card.ProjectEditor;
import app.editor.helper.ProductHelper;
import app.error.LayoutException;
import app.model.CartItem;
import app.util.ResourceUtils;
import app.util2.AppUtils;
import app.util3.ProjectXmlParser;
import hd.tintint.l.android.R;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Cart;
import hd.tintint.l.android.modal.Cart.OrderOption;
import hd.tintint.l.android.modal.OrderInfo;
import hd.tintint.l.android.modal.Product;
import hd.tintint.l.android.modal.ProductOption;
import hd.tintint.l.android.modal.ProductOption.OptionValue;
import hd.tintint.l.android.modal.Project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CartUtils {

    /**
     * Always sends product_name, title, permalink and xml, then adds product-specific params. Only
     * the first branch that matches applies. For example, "desk-calendar" gets start-month alone.
     * "desk-calendar-landscape" gets start-month plus binding=circle, but only if the
     * isPhotoPrintProduct and isBookProduct checks earlier in the chain do not accept it.
     */
    public static NameValuePair[] buildOrderParams(Project project) {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("product_name", project.product));
        list.add(new BasicNameValuePair("title", project.title));
        list.add(new BasicNameValuePair("permalink", project.permalink));
        list.add(new BasicNameValuePair("xml", project.projectData));
        // Grows by one slot with Arrays.copyOf for each added param. A product that matches no
        // branch leaves this empty, so only the four base params are sent.
        NameValuePair[] otherParams = new NameValuePair[0];

        String product = project.product;
        // Only the first name is compared ignoring case; the other three must match exactly.
        if (product.equalsIgnoreCase("desk-calendar") || product.equals("wall-calendar")
                || product.equals("wooden-base-calendar") || product.equals("diary")) {
            String month = ProjectXmlParser.getStartMonth(project.projectData);
            otherParams = Arrays.copyOf(otherParams, otherParams.length + 1);
            otherParams[otherParams.length - 1] = new BasicNameValuePair("start-month", month);
        } else if (ProductHelper.isPhotoPrintProduct(product)) {
            // Photo prints send the number of copies under the "pages" key.
            int pages = ProjectEditor.countCopies(product, project.projectData);
            otherParams = Arrays.copyOf(otherParams, otherParams.length + 1);
            otherParams[otherParams.length - 1] = new BasicNameValuePair("pages", Integer.toString(pages));
        } else if (product.equalsIgnoreCase("flipbook") || product.equalsIgnoreCase("flipbook-square")) {
            int pages = ProjectEditor.countCopies(product, project.projectData);
            otherParams = Arrays.copyOf(otherParams, otherParams.length + 1);
            otherParams[otherParams.length - 1] = new BasicNameValuePair("pages", Integer.toString(pages));
        } else if (product.equalsIgnoreCase("shashinbook-portrait-l")) {
            // Uses the count of face pages, not copies, like the other book branches below.
            int pages = ProjectEditor.countFacePages(product, project.projectData);
            otherParams = Arrays.copyOf(otherParams, otherParams.length + 1);
            otherParams[otherParams.length - 1] = new BasicNameValuePair("pages", Integer.toString(pages));
        } else if (product.equalsIgnoreCase("shashinbook") || product.equalsIgnoreCase("shashinbook-h") || product.equalsIgnoreCase("shashinbook-l")){
            int pages = ProjectEditor.countFacePages(product, project.projectData);
            otherParams = Arrays.copyOf(otherParams, otherParams.length + 1);
            otherParams[otherParams.length - 1] = new BasicNameValuePair("pages", Integer.toString(pages));
            // Adds a second slot for the binding. Each of the three outer names matches exactly
            // one inner branch, so this slot is always filled.
            otherParams = Arrays.copyOf(otherParams, otherParams.length + 1);
            if (product.equalsIgnoreCase("shashinbook")){
                otherParams[otherParams.length - 1] = new BasicNameValuePair("binding", "paperback");
            } else if (product.equalsIgnoreCase("shashinbook-h")){
                otherParams[otherParams.length - 1] = new BasicNameValuePair("binding", "s-hardcover");
            } else if (product.equalsIgnoreCase("shashinbook-l")){
                otherParams[otherParams.length - 1] = new BasicNameValuePair("binding", "hardcover");
            }
        } else if (product.equalsIgnoreCase("classic-clothbound-portraitbook")){
            // Sends two fewer than the face-page count. For example, 30 face pages sends pages=28.
            int pages = ProjectEditor.countFacePages(product, project.projectData) - 2;
            otherParams = Arrays.copyOf(otherParams, otherParams.length + 1);
            otherParams[otherParams.length - 1] = new BasicNameValuePair("pages", Integer.toString(pages));
        } else if (ProductHelper.isBookProduct(project.product)) {
            int pages = ProjectEditor.countFacePages(product, project.projectData);
            otherParams = Arrays.copyOf(otherParams, otherParams.length + 1);
            otherParams[otherParams.length - 1] = new BasicNameValuePair("pages", Integer.toString(pages));
        } else if (product.equals("desk-calendar-landscape") || product.equals("desk-calendar-s")) {
            String month = ProjectXmlParser.getStartMonth(project.projectData);
            otherParams = Arrays.copyOf(otherParams, otherParams.length + 1);
            otherParams[otherParams.length - 1] = new BasicNameValuePair("start-month", month);
            otherParams = Arrays.copyOf(otherParams, otherParams.length + 1);
            otherParams[otherParams.length - 1] = new BasicNameValuePair("binding", "circle");
        }

        for (NameValuePair param : otherParams) list.add(param);

        NameValuePair[] result = new NameValuePair[list.size()];

        return list.toArray(result);
    }

    /**
     * Gives fixed sheet counts. desk-calendar is 12, or 24 if any option has side=double.
     * desk-calendar-landscape is 24, or 12 with side=single. Both notebooks are 60, and any other
     * product is 0. Product names are compared exactly, option names ignoring case. For the
     * calendars, options must not be null.
     */
    public static int getSheetPages(String product, ArrayList<Cart.OrderOption> options) {
        int pages = 0;
        if (product.equals("desk-calendar")) {
            pages = 12;
            for (final Cart.OrderOption opt : options) {
                if (opt.attrName.equalsIgnoreCase("side") && opt.optName.equalsIgnoreCase("double")) pages = 24;
            }
        } else if (product.equals("desk-calendar-landscape")) {
            pages = 24;
            for (final Cart.OrderOption opt : options) {
                if (opt.attrName.equalsIgnoreCase("side") && opt.optName.equalsIgnoreCase("single")) pages = 12;
            }
        } else if (product.equals("notebook") || product.equals("notebook-l")) {
            pages = 60;
        }
        return pages;
    }

    /**
     * Adds one clone per value of the product's first option only. For example, a product "mug"
     * with values "red" and "blue" gives names "mug#red" and "mug#blue", with the value title
     * added to the display title. A value whose clone fails is skipped without notice. A product
     * with no options is added unchanged.
     */
    private static void addProductVariants(ArrayList<Product> list, Product p) {
        if (p.options != null && p.options.size() > 0) {
            ProductOption opt = p.options.get(0);
            for (ProductOption.OptionValue value : opt.values) {
                try {
                    Product pp = (Product) p.clone();
                    pp.title = p.title + " - " + value.title;
                    pp.name = p.name + "#" + value.name;
                    list.add(pp);
                } catch (CloneNotSupportedException e) {
                }
            }
        } else list.add(p);
    }

    /**
     * Maps related product names to one shared family key and returns any other name unchanged.
     * Names are compared exactly. "photoprints" and any name that isPhotoPrintProduct accepts map
     * to "prints", unless an earlier branch already matched.
     */
    public static String getProductFamily(String product) {
        if (product.equals("bunko") || product.equals("bunko-l")) {
            return "bunko-all";
        } else if (product.equals("shashinbook") || product.equals("shashinbook-h") || product.equals("shashinbook-l")) {
            return "shashinbook-family";
        } else if (product.equals("layflat-squarebook") || product.equals("layflat-squarebook-l")) {
            return "layflat-squarebook-family";
        } else if (product.equals("canvas-sr") || product.equals("canvas-25s") || product.equals("canvas-30r") || product.equals("canvas-30s")) {
            return "canvas";
        } else if (product.equals("framed-prints") || product.equals("framed-prints-15s") || product.equals("framed-prints-25s") || product.equals("framed-prints-30s") ||
                product.equals("framed-prints-40s") || product.equals("framed-prints-50s")) {
            return "framed-prints-family";
        } else if (product.equals("postcard") || product.equals("postcard-bulk")) {
            return "postcard-family";
        } else if (product.equals("snapcard") || product.equals("snapcard4android") || product.equals("snapcard-bulk")) {
            return "snapcard-family";
        } else if (product.equals("photoprints") || ProductHelper.isPhotoPrintProduct(product)) {
            return "prints";
        } else if (product.equals("notebook") || product.equals("notebook-l")) {
            return "notebook-family";
        } else if (product.equals("flipbook") || product.equals("flipbook-square")) {
            return "flipbook-all";
        }
        return product;
    }

    /**
     * Returns the optName of the first option whose attrName equals attrName exactly, or null if
     * there is none. getTierPrice treats null as no constraint.
     */
    private static String getCartOptionValue(String attrName, ArrayList<OrderOption> options) {
        for (OrderOption opt : options) {
            if (opt.attrName.equals(attrName)) {
                return opt.optName;
            }
        }
        return null;
    }

    /**
     * Reads products of type 1 from the database and expands each into its option variants.
     */
    public static ArrayList<Product> loadProducts(final Context context) {
        ArrayList<Product> products = new ArrayList<Product>();
        for (Product p : DBAgent.ProductDao.listByType(context, 1)) {
            addProductVariants(products, p);
        }
        return products;
    }

    /**
     * Returns a pair: a package product, which may be null, and accessory products for the item.
     * First pass: a product qualifies if its comma-split applicable list contains the item name
     * exactly. A qualifying product of group type "package" becomes the first element (the last
     * such one wins); other qualifying products are expanded into the list. Second pass: if
     * nothing matched, every recommendAccessory product except the item itself is added. Otherwise
     * only those also marked hardRecommendAccessory are added.
     */
    public static Pair<Product, ArrayList<Product>> findProductsForItem(final Context context, String product) {
        Product packageProduct = null;
        ArrayList<Product> products = new ArrayList<Product>();
        ArrayList<Product> allProducts = DBAgent.ProductDao.listByType(context, 1);
        boolean found = false;
        for (Product p : allProducts) {
            if (!AppUtils.isNullOrNullString(p.applicable)) {
                List<String> applicableList = Arrays.asList(p.applicable.split(","));
                if (applicableList.contains(product)) {
                    if (p.groupType.equals("package")) {
                        packageProduct = p;
                    } else addProductVariants(products, p);
                    found = true;
                }
            }
        }
        for (Product p : allProducts) {
            if (p.recommendAccessory && !found) {
                if (!p.name.equalsIgnoreCase(product)) {
                    addProductVariants(products, p);
                }
            } else if (p.recommendAccessory && p.hardRecommendAccessory) {
                if (!p.name.equalsIgnoreCase(product)) addProductVariants(products, p);
            }
        }

        return new Pair<>(packageProduct, products);
    }

    public static String getCartProductImage(Cart item) {
        // Uses the cart's product and selected options under the rule of getProductImage.
        return getProductImage(item.product, item.options);
    }

    /**
     * Same rule as getProductImage, applied to order-line attributes.
     */
    public static String getOrderProductImage(Product p, OrderInfo.OrderShipment.OrderLine line) {
        String imageUrl = p.icon;
        ArrayList<ProductOption> options = p.getMultiChoiceOptions();
        if (options.size() == 1) {
            ProductOption opt = options.get(0);
            for (OrderInfo.OrderShipment.OrderLine.OrderAttribute attr : line.getAttributeValues()) {
                if (attr.getAttributeName().equals(opt.name)) {
                    imageUrl = p.getAttributeValue(attr.getAttributeName(), attr.getValueName());
                }
            }
        }
        return imageUrl;
    }


    /**
     * The icon field is the fallback image. It is replaced only when the product has exactly one
     * multi-choice option, and the last matching cart option wins.
     */
    public static String getProductImage(Product p, ArrayList<Cart.OrderOption> options) {
        String imageUrl = p.icon;
        ArrayList<ProductOption> productOptions = p.getMultiChoiceOptions();
        if (productOptions.size() == 1) {
            ProductOption opt = productOptions.get(0);
            for (Cart.OrderOption op : options) {
                if (op.attrName.equals(opt.name)) {
                    imageUrl = p.getAttributeValue(op.attrName, op.optName);
                }
            }
        }
        return imageUrl;
    }

    /**
     * Returns the lowest price among rows whose page count equals pageCount and whose minimum
     * quantity is at most quantity. For example, with rows quantity 1 at 1000 and quantity 10 at
     * 800, quantity 5 gives 1000 and quantity 12 gives 800. Returns 2147483648.0f if no row
     * qualifies.
     */
    private static float getTierPrice(final Context context, final String product, final int quantity, final int pageCount, ArrayList<Cart.OrderOption> options) {
        final ArrayList<CartItem> productPrices = DBAgent.ProductPriceDao.listProductPrices(context, product);
        // Starts at the no-price value, so any real row price below it replaces it. A row equal to
        // the current minimum does not replace it.
        float price = 2147483648.0f;
        for (final CartItem productPrice : productPrices) {
            if (pageCount != productPrice.pageCount) {
                continue;
            }
            if (quantity < productPrice.quantity) {
                continue;
            }
            if (price > productPrice.price) {
                // A row with params is used only if each param whose attribute appears in options
                // has exactly that option value. A param whose attribute is missing from options
                // is ignored.
                if (!AppUtils.isNullOrNullString(productPrice.params)) {
                    final HashMap<String, String> params = productPrice.parseParams();
                    boolean result = true;
                    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                    while (iterator.hasNext()) {
                        final Map.Entry<String, String> entry = iterator.next();
                        final String s = getCartOptionValue(entry.getKey(), options);
                        if (s == null) {
                            continue;
                        }
                        if (!s.equals(entry.getValue())) {
                            result = false;
                            break;
                        }
                    }
                    if (!result) {
                        continue;
                    }
                }
                price = productPrice.price;
            }
        }
        return price;
    }

    /**
     * If the requested quantity differs from the item's stored quantity, the unit price of the
     * requested quantity's tier is multiplied by the stored quantity. For example, a stored 3 and
     * a requested 10 with a tier unit price of 800 give 2400 for a product that is not a photo
     * print. Otherwise the total for the stored quantity is returned. Prices are keyed by
     * project.product, while page counts use cartItem.product.
     */
    public static float getCartItemPrice(final Context context, final Cart cartItem, final int quantity) {
        if (cartItem.quantity != quantity) {
            Project project = cartItem.project;
            return CartUtils.getUnitPrice(context, project.product, quantity, CartUtils.getPageCount(context, project, cartItem.product, cartItem.options), cartItem.options) * cartItem.quantity;
        } else {
            Project project = cartItem.project;
            return CartUtils.getTotalPrice(context, project.product, cartItem.quantity, CartUtils.getPageCount(context, project, cartItem.product, cartItem.options), cartItem.options);
        }
    }

    /**
     * Uses the quantity tier and multiplies the price by quantity, and also by page count for
     * photo prints.
     */
    public static float getTotalPrice(Context context, String product, int quantity, int pageCount, ArrayList<OrderOption> options) {
        return calculatePrice(context, product, quantity, false, true, pageCount, options);
    }

    /**
     * Uses the quantity tier, but returns the price without multiplying it.
     */
    public static float getUnitPrice(Context context, String product, int quantity, int pageCount, ArrayList<Cart.OrderOption> options) {
        return calculatePrice(context, product, quantity, true, true, pageCount, options);
    }

    /**
     * Returns a smaller rectangle at the origin for four products and the same rect object for all
     * others. The int casts truncate, so a 1000-pixel width becomes 974 for shashinbook-h.
     */
    public static Rect getPrintRect(String product, Rect rect) {
        if (product.equalsIgnoreCase("shashinbook-h") || product.equalsIgnoreCase("shashinbook-l")) {
            return new Rect(0, 0, (int) ((float) rect.width() * 19.2f / 19.7f), (int) ((float) rect.height() * 14.4f / 15.0f));
        } else if (product.equalsIgnoreCase("layflat-portraitbook-lh")) {
            return new Rect(0, 0, (int) ((float) rect.width() * 21.0f / 21.6f), (int) ((float) rect.height() * 29.0f / 29.6f));
        } else if (product.equalsIgnoreCase("shashinbook-portrait-l")) {
            return new Rect(0, 0, (int) ((float) rect.width() * 19.5f / 20.1f), (int) ((float) rect.height() * 26.0f / 26.6f));
        } else if (product.equalsIgnoreCase("classic-clothbound-portraitbook")) {
            return new Rect(0, 0, (int) ((float) rect.width() * 14.4f / 15.0f), (int) ((float) rect.height() * 19.2f / 19.8f));
        } else {
            return rect;
        }
    }

    /**
     * Looks up the quantity-1 price, with a page count of 1 for photo prints, then multiplies it.
     * For example, a quantity-1 row of 1000 at quantity 3 gives 3000.
     */
    public static float getBasePrice(Context context, String product, int quantity, int pageCount, ArrayList<OrderOption> options) {
        return calculatePrice(context, product, quantity, false, false, pageCount, options);
    }

    /**
     * Gives the quantity-1 unit price with no options. Rows with params then match by their other
     * rules only, since no option constrains them.
     */
    public static float getDefaultPrice(Context context, String product, int pageCount) {
        return calculatePrice(context, product, 1, true, false, pageCount, new ArrayList<OrderOption>());
    }

    /**
     * Same as getDefaultPrice, but the price rows' params are checked against the given options.
     */
    public static float getPriceInCart(Context context, String product, int pageCount, ArrayList<OrderOption> options) {
        return calculatePrice(context, product, 1, true, false, pageCount, options);
    }

    /**
     * Without options, the calendar sheet counts take their defaults: 12 for desk-calendar and 24
     * for desk-calendar-landscape.
     */
    public static int getDefaultPageCount(final Context context, final Project project, final Product product) {
        return CartUtils.getPageCount(context, project, product, new ArrayList<OrderOption>());
    }

    /**
     * Photo prints use the project's stored displayPageCount, or 0 if it is missing.
     * Integer.valueOf throws on a non-numeric value. Calendars and notebooks get fixed counts from
     * their options. All other products are loaded from the project XML into a new ProjectEditor.
     * If loading fails, the error is only printed, and countPages returns 0 when no template was
     * loaded.
     */
    public static int getPageCount(final Context context, final Project project, final Product product, ArrayList<Cart.OrderOption> options) {
        int pageCount;
        String productID = project.product;
        if (ProductHelper.isPhotoPrintProduct(productID)) {
            if (!AppUtils.isNullOrNullString(project.displayPageCount)) {
                pageCount = Integer.valueOf(project.displayPageCount);
            } else pageCount = 0;
        } else if (ProductHelper.isPhotoPrintProduct(productID)) {
            if (!AppUtils.isNullOrNullString(project.displayPageCount)) {
                pageCount = Integer.valueOf(project.displayPageCount);
            } else pageCount = 0;
        } else if (productID.equals("desk-calendar") || productID.equals("desk-calendar-landscape") || productID.equals("notebook") || productID.equals("notebook-l")) {
            pageCount = CartUtils.getSheetPages(productID, options);
        } else {
            final ProjectEditor projEditor = ProjectEditor.createProject();
            try {
                projEditor.loadProject(context, project.product, project.projectData);
            } catch (LayoutException e) {
                e.printStackTrace();
            }
            pageCount = countPages(projEditor, product, new ArrayList<Cart.OrderOption>());
        }

        return pageCount;
    }

    public static int getPageCountFor(ProjectEditor project) {
        // With no product given, products other than photo prints, books, calendars and notebook
        // count the pages of the loaded template.
        return countPages(project , null, new ArrayList<Cart.OrderOption>());
    }

    /**
     * Returns 0 when the editor or its template is missing. Photo prints and books count drawable
     * pages. desk-calendar, desk-calendar-landscape and notebook use getSheetPages. Everything
     * else uses the product's pageCount.
     */
    public static int countPages(ProjectEditor project, Product product, ArrayList<Cart.OrderOption> options) {
        if (project != null && project.getTemplate() != null) {
            int pageCount;
            String pr = project.getProduct();
            if (ProductHelper.isPhotoPrintProduct(project.getProduct()) || ProductHelper.isBookProduct(pr)){
                pageCount = project.countDrawablePages();
            } else if (pr.equals("desk-calendar") || pr.equals("desk-calendar-landscape") || pr.equals("notebook")){
                pageCount = getSheetPages(pr, options);
            } else {
                // if product is null, count the template's pages
                if (product != null){
                    pageCount = Integer.valueOf(product.pageCount);
                } else pageCount = project.getPages().size();
            }
            return pageCount;
        } else return 0;
    }

    /**
     * Returns the lowest price among rows whose page count is at most pageCount. For example, rows
     * 0 → 40 and 100 → 30 give 30 for 120 pages and 40 for 50 pages. Returns 2147483648.0f if no
     * row qualifies.
     */
    private static float getPackagePrice(Context context, String product, int quantity, int pageCount,
                                         ArrayList<OrderOption> options) {
        float minPrice = 2147483648.0f;
        ArrayList<CartItem> prices = DBAgent.ProductPriceDao.listProductPrices(context,
                product);

        for (CartItem price : prices) {
            if (pageCount >= price.pageCount) {
                if (minPrice > price.price)
                    minPrice = price.price;
            }
        }

        return minPrice;
    }

    /**
     * Returns the product's own discountTip unless AppUtils.equalsAnyIgnoreCase matches it with
     * "null". Otherwise scans the project's price rows in the order the DAO returns them and shows
     * the shared tip string when two neighbouring rows with the same page count fall in price. For
     * example, (20 pages, 1000) then (20 pages, 900) shows the tip. A change of page count
     * restarts the comparison. Returns null when neither applies.
     */
    public static String getDiscountTip(Context context, Cart cart) {
        if (cart.product != null && !AppUtils.equalsAnyIgnoreCase(cart.product.discountTip, "null")) {
            return cart.product.discountTip;
        } else if (cart.project != null) {
            final ArrayList<CartItem> prices = DBAgent.ProductPriceDao.listProductPrices(context,
                    cart.project.product);
            boolean showTip = false;
            CartItem last = null;
            for (final CartItem item : prices) {
                if (last == null || last.pageCount != item.pageCount) {
                    last = item;
                    continue;
                }
                if (last.price > item.price) {
                    showTip = true;
                    break;
                }
                last = item;
            }
            if (showTip) return context.getString(R.string.cart_base_discount_tip);
            else return null;
        }
        return null;
    }

    /**
     * Renames the two year-first notebook names, replaces dashes with underscores, and returns the
     * string resource with that name. For example, "wall-calendar" looks up wall_calendar.
     */
    public static String getLocalizedName(Context context, String template) {
        if (template.equals("2015notebook")) {
            template = "notebook2015";
        } else if (template.equals("2016notebook")) {
            template = "notebook2016";
        }
        return context.getString(ResourceUtils.getResourceId(context, template.replaceAll("-", "_"), "string"));
    }

    private static float calculatePrice(Context context, String productID, int quantity, boolean perUnit, boolean doQuantityFilter, int pageCount,
                                        ArrayList<OrderOption> options) {
        float price;
        // With doQuantityFilter false, both lookups use quantity 1, and photo prints also use page
        // count 1, so volume tiers do not apply.
        if (ProductHelper.isPhotoPrintProduct(productID)) {
            price = CartUtils.getPackagePrice(context, productID, doQuantityFilter ? quantity : 1, doQuantityFilter ? pageCount : 1, options);
        } else {
            price = CartUtils.getTierPrice(context, productID, doQuantityFilter ? quantity : 1, pageCount, options);
        }
        // The no-price value is returned without multiplying, so callers can compare it with
        // 2147483648.0f.
        if (price == 2147483648.0f) return price;
        // With perUnit true the looked-up price is returned as is. Otherwise photo prints multiply
        // by quantity × pageCount and everything else by quantity. For example, a print price of
        // 30 with quantity 2 and 20 pages gives 1200, and a tier price of 900 with quantity 3
        // gives 2700.
        int multiplier;
        if (ProductHelper.isPhotoPrintProduct(productID)){
            multiplier = perUnit ? 1 : quantity * pageCount;
        } else {
            multiplier = perUnit ? 1 : quantity;
        }
        return price * (float) multiplier;
    }

    /**
     * Products of type 1 return their fixed price. For other products, returns the lowest price
     * among rows whose minimum quantity is at most quantity. A row with params counts only if
     * every param value equals the option's name; param keys are not checked, and a null option
     * name accepts any params. Returns 2147483648.0f if no row qualifies.
     */
    public static float getPriceForOption(final Context context, final String product, final int quantity, final OptionValue option) {
        final Product prod = DBAgent.ProductDao.findByName(context, product);
        if (prod.type == 1) {
            return prod.price;
        }
        float min = 2147483648.0f;
        final ArrayList<CartItem> productPrices = DBAgent.ProductPriceDao.listProductPrices(context, product);
        for (final CartItem productPrice : productPrices) {
            // Rows that cannot lower the current minimum are skipped before their params are
            // parsed.
            if (quantity < productPrice.quantity || min <= productPrice.price) {
                continue;
            }
            boolean result = true;
            if (!AppUtils.isNullOrNullString(productPrice.params)) {
                final HashMap<String, String> params = productPrice.parseParams();
                final Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<String, String> entry = iterator.next();
                    if (option.name != null && !option.name.equals(entry.getValue())) {
                        result = false;
                        break;
                    }
                }
                if (!result) {
                    continue;
                }
            }
            min = productPrice.price;
        }
        return min;
    }

    /**
     * Returns a fixed factor for each listed product, with names compared ignoring case. Any other
     * name, like squarebook, gets 1.0.
     */
    public static float getScaleFactor(String product) {
        float scaleFactor = 1.0f;
        if (product.equalsIgnoreCase("shashinbook")){
            scaleFactor = 0.74999994f;
        } else if (product.equalsIgnoreCase("shashinbook-h") || product.equalsIgnoreCase("shashinbook-l")){
            scaleFactor = 0.76142126f;
        } else if (product.equalsIgnoreCase("shashinbook-portrait-l")){
            scaleFactor = 1.3233831f;
        } else if (product.equalsIgnoreCase("bunko") || product.equalsIgnoreCase("bunko-l")){
            scaleFactor = 1.3333333f;
        } else if (product.equalsIgnoreCase("squarebook") || product.equalsIgnoreCase("layflat-squarebook-l")){
            scaleFactor = 1.0f;
        } else if (product.equalsIgnoreCase("layflat-portraitbook-lh")){
            scaleFactor = 1.3703704f;
        } else if (product.equalsIgnoreCase("desk-calendar")){
            scaleFactor = 1.1266667f;
        } else if (product.equalsIgnoreCase("desk-calendar-s")){
            scaleFactor = 1.4074074f;
        } else if (product.equalsIgnoreCase("desk-calendar-landscape")){
            scaleFactor = 0.71428573f;
        } else if (product.equalsIgnoreCase("wall-calendar")){
            scaleFactor = 0.73841053f;
        } else if (product.equalsIgnoreCase("wooden-base-calendar")){
            scaleFactor = 1.1703703f;
        } else if (product.equalsIgnoreCase("notebook") || product.equalsIgnoreCase("notebook-l")){
            scaleFactor = 1.3090909f;
        } else if (product.equalsIgnoreCase("diary")){
            scaleFactor = 1.416f;
        } else if (product.equalsIgnoreCase("greeting-folded-card")){
            scaleFactor = 0.75000006f;
        } else if (product.equalsIgnoreCase("classic-clothbound-portraitbook")){
            scaleFactor = 1.3199999f;
        } else if (product.equalsIgnoreCase("flipbook-square")){
            scaleFactor = 1.0328947f;
        }

        return scaleFactor;
    }

}
