/*
 * Works on the local cart table and the path into checkout. addToCart merges a new row into an
 * equal existing row. buildCartItems pairs pending project rows (productCode 0) with matching
 * package rows and flattens them into CartSelection items sorted by mode. Smaller helpers count
 * quantities, find the latest ship date and test for pending rows. selectOption picks a
 * preselected value for a product option, in some cases from the text on a project's framed page.
 * showCartDialogWithOptions checks a project, loads it into ProjectEditor, fetches layouts and
 * frames when needed, opens CartProcessFragment2 and reports progress through the static listener.
 */
package app.cart;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyvetra.android.design.view.TTLoadingView;
import com.cyvetra.editor.EditorSdk;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.TextFrame;

import app.book.ClassicClothboundPortraitBook;
import app.cart.ui.CartOrderOptions;
import app.core.BaseFragment;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.editor.helper.ProductHelper;
import app.editor.helper.ProductTemplates;
import app.error.LayoutException;
import app.model.CartSelection;
import app.net.JsonObjectHandler;
import app.services.EditorServices;
import app.sticker.EditData;
import app.util2.AnimationUtils2;
import app.util2.AppUtils;
import checkout.CartProcessFragment2;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Cart;
import hd.tintint.l.android.modal.Product;
import hd.tintint.l.android.modal.ProductOption;
import hd.tintint.l.android.modal.ProductOption.OptionValue;
import hd.tintint.l.android.modal.Project;
import app.card.ProjectEditor;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CartHelper extends DialogUtils {

    /**
     * Shared by every showCartDialog call. Each call overwrites it, including with null from
     * showCartDialogFromFragment, and the asynchronous callbacks read whatever value it holds when
     * they run.
     */
    static CartActionListener listener;

    /**
     * Callbacks around the cart dialog. onCartLoading fires after the loading view appears.
     * onCartDismissed fires when loading fails or the project has unfinished faces, and the
     * checkout fragment's own dismissal also reports it. onDraftRestored fires after an outdated
     * book project is set back to draft.
     */
    public interface CartActionListener {
        void onCartLoading();
        void onCartDismissed();

        void onDraftRestored();
    }

    /**
     * Stores newCart, folding it into an existing row with the same product code, product name,
     * project, options and package option. With no such row, a positive id updates that row and
     * any other id inserts it. With a match, the quantities are summed and one row survives:
     * newCart when its id is positive and smaller than the match's, otherwise the existing row.
     * The other row is deleted.
     */
    public static void addToCart(Context context, Cart newCart) {

        // Analytics are logged only when the project is found in the project table; the cart is
        // stored either way.
        Project project = DBAgent.ProjectDao.findByProjectId(context, newCart.projectId);
        if (project != null) {
            AnalyticsTracker.getInstance().logProjectEvent(context, "cart_add", project);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("product", project.product);
            bundle.putString("project_version", project.appVer);
            mFirebaseAnalytics.logEvent("cart_add", bundle);
        }

        Cart cart = DBAgent.CartDao.findCart(context, newCart.productCode, newCart.product.name, newCart.projectId, newCart.options, newCart.packageOption);

        if (cart == null) { // 增加新的購物車項目
            if (newCart.id > 0) {
                DBAgent.CartDao.updateCart(context, newCart);
            } else {
                DBAgent.CartDao.addCart(context, newCart);
            }

        } else {
            // mergrFromCart
            int quantity = newCart.quantity + cart.quantity;
            cart.quantity = quantity;

            // Same row: it is written with newCart's own quantity, and the summed value stays only
            // on the in-memory match.
            if (newCart.id == cart.id) { // 同一筆，就直接異動
                DBAgent.CartDao.updateCart(context, newCart);
            } else if (newCart.id > 0 && newCart.id < cart.id) {
                // newCart is the older saved row, so it keeps the summed quantity, capped at 500,
                // and the duplicate is removed. Example: ids 4 and 9 with quantities 300 and 250
                // give 550, stored as 500 on row 4.
                newCart.quantity = quantity > 500 ? 500 : quantity;
                DBAgent.CartDao.updateCart(context, newCart);
                DBAgent.CartDao.deleteCart(context, cart); // 刪除作假的 cart row
            } else {
                // Otherwise the existing row survives. Example: newCart with id 0 and quantity 2,
                // plus an existing row with quantity 3, gives that row quantity 5, and newCart is
                // then passed to deleteCart.
                cart.quantity = quantity > 500 ? 500 : quantity;
                DBAgent.CartDao.updateCart(context, cart);
                DBAgent.CartDao.deleteCart(context, newCart); // 刪除作假的 cart row
            }
        }
    }

    /**
     * Cart alarms are scheduled while any row has productCode 0, and cancelled otherwise.
     */
    public static void updateCartAlarms(Context context) {
        ArrayList<Cart> carts = DBAgent.CartDao.listCarts(context);

        ArrayList<Cart> pendingCarts = new ArrayList<Cart>();
        for (Cart cart : carts) {
            if (cart.productCode == 0) {
                pendingCarts.add(cart);
            }
        }

        if (pendingCarts.size() > 0) {
            AlarmScheduler.scheduleAllAlarms(context);
        } else {
            AlarmScheduler.cancelCartAlarms(context, true);
        }
    }

    /**
     * showCartDialogWithOptions treats a null result as a product that is not on sale.
     */
    public static Product findProduct(Context context, String product) {
        return DBAgent.ProductDao.findByName(context, product);
    }

    /**
     * Rows with a negative id are ignored; an id of zero still reaches the DAO.
     */
    public static void deleteCart(Context context, Cart cart) {
        if (cart.id < 0)
            return;

        DBAgent.CartDao.deleteCart(context, cart);

    }

    /* 配合處理不同產品 */
    public static int countQuantity(ArrayList<CartSelection> items, String cartKey) {
        // Sums the primary cart quantities of items whose cart key equals cartKey. Package carts
        // paired into an item are not counted, and an empty list or no match gives 0.
        int total = 0;
        for (CartSelection item : items) {
            if (item.primaryCart.getCartKey().equals(cartKey)) {
                total += item.primaryCart.quantity;
            }
        }
        return total;
    }

    /**
     * Picks the preselected value for one option. An option with no values gives null. Otherwise
     * the first value flagged isDefault wins, else the first value. With a project editor, two
     * product rules can override that choice based on the text on the project's framed page.
     */
    public static OptionValue selectOption(ProjectEditor projectEditor, ProductOption opt) {
        OptionValue ov = null;
        if (opt.values == null || opt.values.size() == 0) {
            return null;
        }

        ov = opt.values.get(0);

        // package-service ignores defaults: the first value not named valet-packaging is chosen,
        // and null is returned if every value has that name.
        if (opt.name.equals("package-service")) {
            for (OptionValue v : opt.values) {
                if (!v.name.equals("valet-packaging")) {
                    return v;
                }
            }
            return null;
        }

        for (OptionValue v : opt.values) {
            if (v.isDefault) {
                ov = v;
                break;
            }
        }

        if (projectEditor == null) {
            return ov;
        }
        // Framed print products choose laser-engraving when that value exists and the project has
        // text to engrave. Only templates accepted by isFramedPrintCode need a text frame whose
        // value and value_textData are both set; other templates count as having text. A missing
        // framed page keeps the default.
        if (ProductHelper.isFramedPrintProduct(projectEditor.getProduct()) &&
                opt.name.equals("frame-machining")
            ) {
            // 框畫產品適用
            Page framePage = projectEditor.findPageByType("framed");
            if (framePage == null) {
                return ov;
            }

            boolean hasText = false;

            boolean needsEngraved = ProductHelper.isFramedPrintCode(framePage.getTemplateId());
            if (needsEngraved) {

                for (TextFrame text : framePage.texts) {
                    if (!AppUtils.isNullOrNullString(text.value) && !AppUtils.isNullOrNullString(text.value_textData)) {
                        hasText = true;
                        break;
                    }
                }
            } else {
                hasText = true;
            }

            OptionValue highlightValue = opt.findValue("laser-engraving");
            if (hasText && highlightValue != null) {
                ov = highlightValue;
            }
        } else if(projectEditor.getProduct().equals("wooden-base-calendar") && opt.name.equals("combo")) {
            // 木底月曆適用
            Page framePage = projectEditor.findPageByType("framed");
            if (framePage == null) {
                return ov;
            }
            boolean hasText = false;
            for (TextFrame text : framePage.texts) {
                if (!AppUtils.isNullOrNullString(text.value) && !AppUtils.isNullOrNullString(text.value_textData)) {
                    hasText = true;
                    break;
                }
            }

            OptionValue highlightValue = opt.findValue("combo-a");
            OptionValue comboValue = opt.findValue("combo-b");
            if (hasText && highlightValue != null) {
                ov = highlightValue;
            } else if (comboValue != null) {
                ov = comboValue;
            }
        }

        return ov;
    }

    /**
     * The reversed arguments give a descending order: an item with mode 2 sorts before one with
     * mode 1.
     */
    private static int compareDescending(CartSelection a, CartSelection b) {
        return Integer.compare(b.mode, a.mode);
    }

    /**
     * Returns the latest estimatedShipDate string among the carts, compared as yyyy-MM-dd dates.
     * The first cart seeds the result even if its date cannot be parsed. A later date replaces it
     * only when both parse and the new one is greater, so a failed parse leaves the current value.
     * An empty list gives null. The result is the stored text, not a reformatted date.
     */
    public static String latestCartDate(ArrayList<Cart> carts) {
        String date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (Cart cart : carts) {
            if (date == null) {
                date = cart.product.estimatedShipDate;
            } else {
                try {
                    Date d1 = format.parse(date);
                    Date d2 = format.parse(cart.product.estimatedShipDate);
                    if (d1.compareTo(d2) < 0) {
                        date = cart.product.estimatedShipDate;
                    }
                } catch (ParseException e) {
                }
            }
        }

        return date;
    }

    /**
     * Same rule as latestCartDate, reading the date from each item's primary cart product.
     */
    public static String latestItemDate(ArrayList<CartSelection> items) {
        String date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (CartSelection item : items) {
            if (date == null) {
                date = item.primaryCart.product.estimatedShipDate;
            } else {
                try {
                    Date d1 = format.parse(date);
                    Date d2 = format.parse(item.primaryCart.product.estimatedShipDate);
                    if (d1.compareTo(d2) < 0) {
                        date = item.primaryCart.product.estimatedShipDate;
                    }
                } catch (ParseException e) {
                }
            }
        }

        return date;
    }

    public static boolean hasPendingCarts(Context context) {
        ArrayList<Cart> carts = DBAgent.CartDao.listCarts(context);
        return containsPendingCart(carts);
    }

    /**
     * A productCode of 0 marks a project cart still waiting to be paired. containsPendingItem
     * applies the same test to the primary carts of built items.
     */
    public static boolean containsPendingCart(ArrayList<Cart> carts) {
        for (Cart cart : carts) {
            if (cart.productCode == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsPendingItem(ArrayList<CartSelection> items) {
        for (CartSelection item : items) {
            if (item.primaryCart.productCode == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns raw cart rows into display items. Each pending row with a packageOption claims at most
     * one matching package row. Leftover package rows become their own items only when they have
     * no project id; the rest are deleted from the database. Extras are added last, and the whole
     * list is sorted by mode, descending.
     */
    public static ArrayList<CartSelection> buildCartItems(Context context, ArrayList<Cart> carts) {
        ArrayList<CartSelection> cartItems = new ArrayList<CartSelection>();

        ArrayList<Cart> mainCarts = new ArrayList<Cart>();
        ArrayList<Cart> pendingCarts = new ArrayList<Cart>();
        ArrayList<Cart> packageCarts = new ArrayList<Cart>();
        ArrayList<Cart> extaCarts = new ArrayList<Cart>();

        // Rows are split into pending (productCode 0), package (productCode 1 with group type
        // package) and extra (productCode 1, any other group type). Code-1 rows without a product,
        // and rows with other codes, are dropped.
        for (Cart cart : carts) {
            if (cart.productCode == 0) {
                pendingCarts.add(cart);
            } else if (cart.productCode == 1) {
                if (cart.product == null) {
                    continue;
                }

                if (cart.product.groupType.equals("package")) {
                    packageCarts.add(cart);
                } else {
                    extaCarts.add(cart);
                }
            }
        }

        for (Cart cart : pendingCarts) {

            // A pending row with no package option becomes an item on its own.
            if (AppUtils.isNullOrNullString(cart.packageOption)) {
                CartSelection selection = new CartSelection(cart);
                cartItems.add(selection);
            } else {
                Cart relatePackageCart = null;
                // 選packagecarts 符合的options
                for (Cart packageCart : packageCarts) {
                    // A package row can only belong to the pending row whose cart key equals its
                    // project id.
                    if (!packageCart.projectId.equals(cart.getCartKey())) {
                        continue;
                    }

                    // Every option on the package row must appear with the same value in the
                    // parsed packageOption. The loop keeps checking after a mismatch, but one
                    // mismatch is enough to reject the row. Example: a package row with options
                    // size=A and wrap=B matches a packageOption that parses to those two pairs,
                    // even if it also holds other pairs.
                    HashMap<String, String> properties = CartOrderOptions.parseOptions(cart.packageOption);

                    boolean found = true;
                    for (Cart.OrderOption opt : packageCart.options) {
                        if (!properties.containsKey(opt.attrName) || !properties.get(opt.attrName).equals(opt.optName)) {
                            found = false;
                        }
                    }

                    if (found) {
                        relatePackageCart = packageCart;
                        break;
                    }
                }

                // Claiming uses up quantity in memory only. Equal quantities remove the package
                // row from the list. Otherwise its quantity drops by the pending quantity, so 3
                // minus 1 leaves 2. That row stays available to later pending rows and to the
                // leftover pass below.
                if (relatePackageCart != null) {
                    if (relatePackageCart.quantity == cart.quantity) {
                        packageCarts.remove(relatePackageCart);
                    } else {
                        relatePackageCart.quantity -= cart.quantity;
                    }

                    CartSelection selection = new CartSelection(cart, relatePackageCart);
                    cartItems.add(selection);
                } else {
                    CartSelection selection = new CartSelection(cart);
                    cartItems.add(selection);
                }
            }

        }

        for (Cart cart : packageCarts) { // 剩餘的選單品項
            // A project id that is null or the text null means a standalone package item. A
            // leftover row with a project id has no pending row left to pair with and is removed
            // from the database.
            if (AppUtils.isNullOrNullString(cart.projectId)) {
                cartItems.add(new CartSelection(cart));
            } else {
                DBAgent.CartDao.deleteCart(context, cart);
            }
        }

        for (Cart cart : extaCarts) {
            cartItems.add(new CartSelection(cart));
        }

        // sort by mode, descending
        Collections.sort(cartItems, (a, b) -> {
            // Collections.sort is stable, so items with equal mode keep their order: pending items
            // first, then leftover packages, then extras.
            return compareDescending(a, b);
        });

        return cartItems;
    }

    /**
     * Builds the message shown when an accessory does not fit. Each comma-separated name in
     * toProduct.applicable that EditorSdk supports becomes a string resource name with dashes
     * replaced by underscores, so a-b becomes a_b. Its text is wrapped in 「」. Names without a
     * resource, or with empty text, are skipped, so the list can be empty. The product title and
     * the joined names fill the format string.
     */
    public static String buildAccessoryMismatchMessage(Context context, Product toProduct) {
        String[] applicables = toProduct.applicable.split(",");
        StringBuilder ps = new StringBuilder();

        for (String p : applicables) {
            if (Arrays.asList(EditorSdk.supportedProducts).contains(p)) {
                int nameid = app.util.ResourceUtils.getResourceId(context, p.replace("-","_"), "string");
                if (nameid != 0) {
                    String s = context.getResources().getString(nameid);
                    if (!AppUtils.isNullOrNullString(s)) {
                        ps.append("「").append(s).append("」");
                    }
                }
            }
        }

        return context.getResources().getString(R.string.cart_accessory_not_match_message_body, toProduct.title, ps.toString());
    }

    /**
     * Same as showCartDialogWithOptions with fromCartRecommend set to false.
     */
    public static void showCartDialog(TTCoreActivity activity, FragmentManager fm, Project project, CartActionListener l) {
        showCartDialogWithOptions(activity, fm, project, false, l);
    }

    /**
     * Validates a project and opens the checkout fragment for it. An unknown product only gets a
     * not-on-sale notice. An outdated classic clothbound portrait book is offered a reset to
     * draft. Otherwise the loading view is shown. A project that is not uploaded is loaded and
     * checked for unfinished faces before the fragment opens, while an uploaded project opens the
     * fragment directly.
     */
    public static void showCartDialogWithOptions(TTCoreActivity activity, FragmentManager fm, Project project, boolean fromCartRecommend, CartActionListener l) {
        Cart cart = new Cart();
        Product product = findProduct(activity, project.product);

        // The listener is stored before any early return, so the draft-restore button and later
        // asynchronous callbacks see this call's listener.
        listener = l;

        // No product matches the project's name: only a non-cancelable notice is shown, with no
        // listener callback and no loading view.
        if (product == null) {
            TextDialogFragment dialog = TextDialogFragment.newInstance(
                    activity.getString(R.string.alert_title_hint), activity.getString(R.string.product_not_onsale), "",
                    activity.getString(R.string.action_got_it),
                    new ButtonListener() {
                        @Override
                        public void onLeftClick(DialogFragment dialog) {
                            dialog.dismiss();

                        }

                        @Override
                        public void onRightClick(DialogFragment dialog) {
                            dialog.dismiss();
                        }
                    });
            dialog.show(fm, CartHelper.class.getSimpleName());
            dialog.setCancelable(false);
            return;
        }

        // 特例：經典精裝直式書需要經過校驗調整
        if (project.product.equalsIgnoreCase("classic-clothbound-portraitbook")) {
            ProjectEditor editor = ProjectEditor.createProject();
            try {
                editor.loadProject(activity, project.product, project.projectData);

                // The book passes only if its drawable page count equals one of the page counts
                // the book product allows. For example, if 24, 32 and 40 are allowed, a project
                // with 30 pages fails.
                int pages = editor.countDrawablePages();
                int[] pageNumbers = ClassicClothboundPortraitBook.create(activity).getPageNumbers();
                boolean matched = false;
                for (int n : pageNumbers) {
                    if (n == pages) {
                        matched = true;
                        break;
                    }
                }

                if (!matched) { // 舊檔案
                    TextDialogFragment dialog = TextDialogFragment.newInstance(
                            activity.getString(R.string.alear_title_error_product_improve), activity.getString(R.string.alert_message_product_improve_please_continue_edit_again, editor.getTitle()),
                            "", activity.getString(R.string.confirm),
                            new ButtonListener() {

                                @Override
                                public void onLeftClick(DialogFragment dialog) {
                                    dialog.dismiss();

                                }

                                @Override
                                public void onRightClick(DialogFragment dialog) {
                                    // Confirming sets the project's state to draft in the project
                                    // table and reports onDraftRestored. With either button the
                                    // cart is not opened.
                                    ContentValues values = new ContentValues();
                                    values.put("state", "draft");

                                    DBAgent.ProjectDao.updateProject(activity, project.projectId, values);

                                    dialog.dismiss();

                                    if (listener != null) {
                                        listener.onDraftRestored();
                                    }
                                }
                            });
                    dialog.show(fm, "");
                    dialog.setCancelable(false);
                    return;
                }
            } catch (Exception e) {
                // Any failure while loading or counting is only printed, and the project continues
                // to the cart as if it had matched.
                e.printStackTrace();
            }
        }

        // The cart carries the project and product into CartProcessFragment2.
        cart.setProject(project);
        cart.setProduct(product);

        activity.setLoadingStyle(TTLoadingView.STYLE_DARK_ALPHA);
        activity.showLoading();

        if (listener != null) {
            listener.onCartLoading();

        }
        // Projects in any state other than uploaded are loaded and checked first. This branch
        // always returns, so the direct fragment below is reached only for uploaded projects.
        if (!project.state.equals("uploaded")) {
            final ProjectEditor editor = ProjectEditor.getInstance();

            try {
                editor.loadProject(activity, cart.project.product, cart.project.projectData);

                // Book products whose loaded project has no layouts fetch them from the server
                // first, then load frames inside that response. Other products, and books that
                // already have layouts, load frames at once.
                if (ProductHelper.isAllBookProduct(editor.getProduct())
                        && (editor.getJsonLayouts() == null || editor.getJsonLayouts().size() <= 0)) {
                    if (editor.getJsonLayouts() == null || editor.getJsonLayouts().size() <= 0) {
                        EditorServices.productApi.postLayouts(new JsonObjectHandler(activity) {
                            @Override
                            public void onResult(int statusCode, String result, String message, JSONObject response) {
                                // Layouts from the response's data object are loaded into the
                                // editor before frames are loaded.
                                JSONObject dataRoot = response.optJSONObject("data");
                                editor.loadLayouts(dataRoot);

                                ProductTemplates.loadFramesAsync(activity, editor, new ProductTemplates.OnFramesLoadedListener() {
                                            @Override
                                            public void onFramesLoaded(ArrayList<EditData> framesData) {

                                                // Any unfinished face stops checkout. Loading is
                                                // hidden, onCartDismissed is sent, and a dialog
                                                // lists the message of every invalid entry, one per
                                                // line, in the order the faces and their entry maps
                                                // yield them.
                                                ArrayList<EditData> failedFaces = editor.getUnfinishedFaces();
                                                if (failedFaces.size() > 0) {
                                                    activity.hideLoading();
                                                    if (listener != null) {
                                                        listener.onCartDismissed();
                                                    }
                                                    StringBuilder msb = new StringBuilder();

                                                    for (EditData errorData : failedFaces) {
                                                        Map<Integer, EditData.EditEntry> entries = errorData.primaryEntries;
                                                        for (Map.Entry<Integer, EditData.EditEntry> entry : entries.entrySet()) {
                                                            EditData.EditEntry e = entry.getValue();
                                                            if (!e.valid) {
                                                                if (msb.length() == 0) {
                                                                    msb.append(e.message);
                                                                } else {
                                                                    msb.append("\n" + e.message);
                                                                }

                                                            }
                                                        }
                                                    }
                                                    TextDialogFragment.newInstance(
                                                            activity.getString(R.string.alert_title_project_error), msb.toString(), "",
                                                            activity.getString(R.string.action_got_it),
                                                            new ButtonListener() {
                                                                @Override
                                                                public void onLeftClick(DialogFragment dialog) {
                                                                    dialog.dismiss();
                                                                }

                                                                @Override
                                                                public void onRightClick(DialogFragment dialog) {
                                                                    dialog.dismiss();
                                                                }
                                                            }).show(fm, CartHelper.class.getSimpleName());

                                                    return;
                                                }

                                                // All faces are finished, so the checkout fragment
                                                // opens with the cart and fromCartRecommend. Its
                                                // dismissal goes to this call's l, not to the shared
                                                // listener.
                                                CartProcessFragment2 cfrag = CartProcessFragment2.newInstance(
                                                        cart, true, fromCartRecommend);
                                                cfrag.setDismissListener(new CartProcessFragment2.DismissListener() {
                                                    @Override
                                                    public void onDismiss() {
                                                        if (l != null) {
                                                            l.onCartDismissed();
                                                        }

                                                    }
                                                });
                                                cfrag.show(fm, CartHelper.class.getSimpleName());

                                            }
                                        }
                                );
                            }
                        }, editor.getProduct());
                    }

                } else {
                    // Same face check and fragment as in the layout path above, without the layout
                    // request.
                    ProductTemplates.loadFramesAsync(activity, editor, new ProductTemplates.OnFramesLoadedListener() {
                                @Override
                                public void onFramesLoaded(ArrayList<EditData> framesData) {

                                    ArrayList<EditData> failedFaces = editor.getUnfinishedFaces();
                                    if (failedFaces.size() > 0) {
                                        activity.hideLoading();
                                        if (listener != null) {
                                            listener.onCartDismissed();
                                        }
                                        StringBuilder msb = new StringBuilder();

                                        for (EditData errorData : failedFaces) {
                                            Map<Integer, EditData.EditEntry> entries = errorData.primaryEntries;
                                            for (Map.Entry<Integer, EditData.EditEntry> entry : entries.entrySet()) {
                                                EditData.EditEntry e = entry.getValue();
                                                if (!e.valid) {
                                                    if (msb.length() == 0) {
                                                        msb.append(e.message);
                                                    } else {
                                                        msb.append("\n" + e.message);
                                                    }

                                                }
                                            }
                                        }
                                        TextDialogFragment.newInstance(
                                                activity.getString(R.string.alert_title_project_error), msb.toString(), "",
                                                activity.getString(R.string.action_got_it),
                                                new ButtonListener() {
                                                    @Override
                                                    public void onLeftClick(DialogFragment dialog) {
                                                        dialog.dismiss();
                                                    }

                                                    @Override
                                                    public void onRightClick(DialogFragment dialog) {
                                                        dialog.dismiss();
                                                    }
                                                }).show(fm, CartHelper.class.getSimpleName());

                                        return;
                                    }

                                    CartProcessFragment2 cfrag = CartProcessFragment2.newInstance(cart, true, fromCartRecommend);
                                    cfrag.setDismissListener(new CartProcessFragment2.DismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            if (l != null) {
                                                l.onCartDismissed();
                                            }

                                        }
                                    });
                                    cfrag.show(fm, CartHelper.class.getSimpleName());

                                }
                            }
                    );
                }
            } catch (LayoutException e) {
                // A LayoutException from loading ends the attempt: loading is hidden and
                // onCartDismissed is sent, with no dialog.
                activity.hideLoading();
                if (listener != null) {
                    listener.onCartDismissed();
                }
            } finally {
                // releaseInstance runs on every exit from the try block: right after the
                // asynchronous requests are started, and after a LayoutException.
                ProjectEditor.releaseInstance();
            }

            return;
        }

        // Uploaded projects skip the face check and open the fragment without fromCartRecommend or
        // a dismiss listener.
        CartProcessFragment2 cfrag = CartProcessFragment2.newInstance(cart, true);
        cfrag.show(fm, CartHelper.class.getSimpleName());
    }

    /**
     * Passes a null listener, which also replaces any listener stored by an earlier call.
     */
    public static void showCartDialogFromFragment(TTCoreActivity activity, BaseFragment fragment, Project project, boolean fromCartRecommend) {
        showCartDialogWithOptions(activity, fragment.getFragmentManager(), project, fromCartRecommend, null);
    }

    /* 處理HTML tag連結子 */
    public static class ContainerLinkSpan extends ClickableSpan {

        /**
         * A clickable span for linked text. A click opens TTContainerActivity with the localized
         * delivery-alert URL and fixed segue and container extras. Drawing turns the underline off
         * and applies the app's tint colour, both resolved through this context.
         */
        private Context context;

        public ContainerLinkSpan(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, TTContainerActivity.class);
            intent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2);
            intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 3);
            intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2", UrlBuilder.buildLocalizedUrl(context, UrlBuilder.deliveryAlertPath));
            context.startActivity(intent);
        }

        /**
         * Keeps the parent's drawing state, then removes the underline and sets the colorTinTint1
         * colour.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(ContextCompat.getColor(context,R.color.colorTinTint1));
        }
    }
}
