/*
 * Shows a full-screen dialog where the user reviews one cart item before saving it: product
 * options, quantity, optional gift packaging and recommended accessories, with prices recalculated
 * on every change. The lifecycle runs in a fixed order: arguments are copied into a working cart,
 * views are bound, then listeners, project loading, adapter setup and price display follow. The
 * nested CartAdapter lays all choices out as one flat list and reports taps back through
 * CartActionListener, which updates the cart and totals. Option and package pickers are separate
 * activities started with request codes 19 and 20, whose results come back through
 * onActivityResult. The add button validates, saves the package, main and accessory carts, sets
 * cartSubmitted and dismisses, and onDismiss then navigates according to the host activity's type.
 */
package checkout;

import androidx.core.util.Pair;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.cyvetra.android.design.view.AutoResizeTextView;
import com.cyvetra.android.design.view.TTLoadingView;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.TextFrame;

import app.cart.CartHelper;
import app.cart.CartUtils;
import app.cart.ui.CartOrderOptions;
import app.cart.ui.OptionAdapter;
import app.cart.ui.PackageViewHolder;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.editor.page.DeviceUtils;
import decoration.DividerDecoration;
import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Cart;
import hd.tintint.l.android.modal.Product;
import hd.tintint.l.android.modal.ProductOption;
import app.error.LayoutException;
import app.editor.helper.ProductHelper;
import app.card.ProjectEditor;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The host activity is cast to TTCoreActivity in onCreate, so this fragment can only be shown from
 * such an activity; any other host fails with a ClassCastException.
 */
public class CartProcessFragment2 extends DialogFragment {

    //Constants
    private static String BUNDLE_TAG_CART = "hd.tintint.l.android.fragment.CheckOut.CartProcessFragment.CART";
    /**
     * These keys are written by newInstance and read back in onCreate, so the settings survive
     * fragment recreation through the arguments bundle.
     */
    private static String BUNDLE_TAG_SHOW_RECOMMEND_ACCESSORIES = "hd.tintint.l.android.fragment.CheckOut.CartProcessFragment.BUNDLE_TAG_SHOW_RECOMMEND_ACCESSORIES";
    /**
     * When set, openRecommendAccessories opens the picker for the first accessory-kind option
     * right after the dialog is built.
     */
    private static String BUNDLE_TAG_FIRST_FINISHED = "hd.tintint.l.android.fragment.CheckOut.CartProcessFragment.BUNDLE_TAG_FIRST_FINISHED";

    /**
     * Assigned in onCreate and used by nearly every method for resources, loading state, pickers
     * and cart persistence.
     */
    private TTCoreActivity activity;
    /**
     * The working cart built in onCreate from the argument; quantity, option and packageOption
     * edits all go to this instance, which is the one passed to CartHelper.addToCart.
     */
    private Cart cart;
    /**
     * The gift-package cart linked to this item. setupAdapter restores it from the database, the
     * add button creates it if missing, and the add button deletes it when the gift style has been
     * cleared.
     */
    private Cart packageCart;
    /**
     * Recomputed from the options in refreshPriceInfo and reused by refreshTotal and the
     * add-to-cart analytics amount; it stays 0 until refreshPriceInfo first runs.
     */
    private int pageCount;
    /**
     * Loaded only for desk calendars, landscape desk calendars, wooden-base calendars and framed
     * prints; it stays null for other products, and only the validators for those products read
     * its pages.
     */
    private ProjectEditor project;
    private boolean showRecommendAccessories;
    private boolean firstFinished;

    //Listener

    public interface DismissListener {
        void onDismiss();
    }

    private DismissListener dismissListener;
    /**
     * Set only by a successful add; onDismiss checks it to decide whether to navigate onward, so
     * closing by the close button or the empty area leaves it false.
     */
    private boolean cartSubmitted;

    //Views
    private View emptyLayout;
    private ImageView productImage;
    private AutoResizeTextView titleText;
    private AutoResizeTextView productText;
    private AutoResizeTextView pageText;
    private AutoResizeTextView priceText;
    private AutoResizeTextView payPriceText;
    private AutoResizeTextView countText;
    private AutoResizeTextView discountTipText;
    private TextView originalTotalText;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Button addCartButton;
    private ImageButton minusButton;
    private ImageButton plusButton;
    private ImageButton closeButton;
    /**
     * Built once in setupAdapter. refreshTotal reads adapter.packageSelection and the selected
     * accessories, so setupAdapter must run before any price refresh.
     */
    private CartAdapter adapter;

    //Constructor and Lifecycle
    public static CartProcessFragment2 newInstance(Cart _cart, boolean showRecommendAccessories) {
        // Passes firstFinished as false, so no option picker opens automatically.
        return CartProcessFragment2.newInstance(_cart, showRecommendAccessories, false);
    }

    /**
     * The cart travels as a Parcelable inside the arguments bundle, which lets the system rebuild
     * the fragment with the same inputs.
     */
    public static CartProcessFragment2 newInstance(Cart _cart, boolean showRecommendAccessories, boolean firstFinished) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_TAG_CART, _cart);
        bundle.putBoolean(BUNDLE_TAG_SHOW_RECOMMEND_ACCESSORIES, showRecommendAccessories);
        bundle.putBoolean(BUNDLE_TAG_FIRST_FINISHED, firstFinished);
        CartProcessFragment2 fragment = new CartProcessFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setDismissListener(DismissListener l) {
        this.dismissListener = l;
    }

    /**
     * Registers the fragment as the activity's active dialog (cleared again in onDismiss) and
     * rebuilds its fields from the arguments bundle.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (TTCoreActivity) getActivity();
        activity.setActiveDialog(this);

        Bundle bundle = getArguments();
        Cart cartItem = bundle.getParcelable(BUNDLE_TAG_CART);
        // Edits go to this new Cart built from the parcelled one; the argument object itself is
        // not used again.
        this.cart = new Cart(cartItem);
        this.showRecommendAccessories = bundle.getBoolean(BUNDLE_TAG_SHOW_RECOMMEND_ACCESSORIES, false);
        this.firstFinished = bundle.getBoolean(BUNDLE_TAG_FIRST_FINISHED, false);
    }

    /**
     * Requests a title-less window with the custom animation, then shows the host's dark loading
     * overlay and calls beforeShowDialog, which onDismiss pairs with afterDialogClosed.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window.requestFeature must be called before any content is added to the window, which is
        // why it happens here rather than in onStart.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        activity.setLoadingRootId(R.id.content_root_layout);
        activity.setLoadingStyle(TTLoadingView.STYLE_DARK_ALPHA);
        activity.showLoading();
        activity.beforeShowDialog();

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view into the dialog
        // itself.
        View v = inflater.inflate(R.layout.fragment_cart_process, container, false);
        bindViews(v);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order matters: loadProject must precede setupAdapter, which reads the project for
        // the theme check and default option picks, and setupAdapter must precede
        // refreshProductInfo, whose price refresh reads the adapter.
        super.onActivityCreated(savedInstanceState);
        setupListeners();
        loadProject();
        setupAdapter();
        refreshProductInfo();
        openRecommendAccessories();
    }

    /**
     * Request code 19 comes from openOptionPicker and 20 from openPackagePicker; any other code, a
     * cancelled result or a missing intent is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 19
                && resultCode == Activity.RESULT_OK
                && data != null) {
            String attrName = data.getStringExtra(CartOptionFragment.ARG_ATTRIBUTE_NAME);
            String optName = data.getStringExtra(CartOptionFragment.ARG_OPTION_NAME);
            // The attribute name returned by the picker selects the product option, and the option
            // name selects its value; the chosen pair replaces the cart's selection for that
            // attribute through addOption.
            ProductOption option = cart.product.findOption(attrName);
            ProductOption.OptionValue optionValue = option.findValue(optName);

            cart.addOption(option, optionValue);
            adapter.notifyDataSetChanged();
            refreshPriceInfo();
            refreshImage();
        } else if (requestCode == 20
                && resultCode == Activity.RESULT_OK
                && data != null) {
            String optName = data.getStringExtra(CartOptionFragment.ARG_OPTION_NAME);
            // If this lookup yields null, setPackageOption treats it as clearing both the gift
            // style and the service; setPackageOption also redraws the package row itself, so only
            // the prices need refreshing here.
            ProductOption.OptionValue optionValue = adapter.packageSelection.giftStyle.findValue(optName);
            adapter.setPackageOption(optionValue);
            refreshPriceInfo();
        }
    }

    /**
     * Undoes the activity state set in onCreate and onCreateDialog before deciding on navigation.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        activity.afterDialogClosed();
        activity.setActiveDialog(null);

        // Navigation happens only after a successful add: MainView opens checkout, the checkout
        // activity refreshes its current screen, and any other host finishes with result code 33.
        if (cartSubmitted) {
            if (activity instanceof MainView) {
                ((MainView) activity).openCheckout();
            } else if (activity instanceof TTCheckOutActivity) {
                ((TTCheckOutActivity) activity).refreshCurrentFragment();
            } else {
                activity.setResult(33);
                activity.finish();
            }
        }

        // Runs on every dismissal, whether or not anything was submitted.
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    @Override
    public void onStart() {
        // The window fills the whole screen with a transparent background and no dim, so the area
        // around the card belongs to this layout; taps there land on emptyLayout, whose listener
        // dismisses the dialog.
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


    //Private Methods
    private void bindViews(View v) {
        emptyLayout = v.findViewById(R.id.layout_empty);
        productImage = v.findViewById(R.id.img_product);
        titleText = v.findViewById(R.id.txt_title);
        productText = v.findViewById(R.id.txt_product);
        pageText = v.findViewById(R.id.txt_page);
        priceText = v.findViewById(R.id.txt_price);
        payPriceText = v.findViewById(R.id.txt_price_pay_price);
        countText = v.findViewById(R.id.txt_count);
        discountTipText = v.findViewById(R.id.txt_discount_tip);
        originalTotalText = v.findViewById(R.id.txt_original_total);
        recyclerView = v.findViewById(R.id.recyclerView);
        addCartButton = v.findViewById(R.id.btn_add_cart);
        minusButton = v.findViewById(R.id.btn_minus);
        plusButton = v.findViewById(R.id.btn_plus);
        closeButton = v.findViewById(R.id.btn_close);

        // Adds the strike-through flag while keeping the existing paint flags, so the undiscounted
        // total reads as crossed out next to the pay price.
        originalTotalText.setPaintFlags(originalTotalText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Loads the shared ProjectEditor instance only for products whose validation inspects project
     * pages.
     */
    private void loadProject() {
        if (cart.product.name.equals("desk-calendar") || cart.product.name.equals("desk-calendar-landscape") || cart.product.name.equals("wooden-base-calendar") || ProductHelper.isFramedPrintProduct(cart.product.name)) {
            // project is assigned before loading, so even when loadProject throws a
            // LayoutException the field is non-null and later code reads whatever state the editor
            // instance holds.
            project = ProjectEditor.getInstance();
            try {
                project.loadProject(activity, this.cart.project.product, this.cart.project.projectData);
            } catch (LayoutException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupListeners() {
        // The steps run in this order: debounce, analytics event, validation, package cart, main
        // cart, accessory carts, then the submitted flag and dismiss. The analytics event is
        // therefore logged even when validation then blocks the add.
        addCartButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;

                Bundle params = new Bundle();
                params.putString("fb_content_type", "product");
                params.putString("fb_content_id", cart.product.name);
                params.putString("fb_currency", cart.product.currency);
                // This amount covers only the main item at its current quantity and pageCount; the
                // package and accessory prices shown in refreshTotal are not included.
                double totalAmount = CartUtils.getTotalPrice(activity, cart.project.product, cart.quantity, pageCount, cart.options);
                activity.logValueEvent(activity, "fb_mobile_add_to_cart", totalAmount, params);

                String error = getValidationError();
                // Validators return null for products without checks and an empty message when a
                // check passes. Any message that isNullOrNullString rejects lets the add proceed;
                // otherwise an error dialog opens and the return stops before anything is saved.
                if (!AppUtils.isNullOrNullString(error)) {
                    TextDialogFragment.newInstance(activity.getString(R.string.alert_title_error_checkout_process),
                            error,
                            "",
                            activity.getString(R.string.action_ok),
                            new ButtonListener() {
                                @Override
                                public void onLeftClick(DialogFragment dialogFragment) {
                                    dialogFragment.dismiss();
                                }

                                @Override
                                public void onRightClick(DialogFragment dialogFragment) {
                                    dialogFragment.dismiss();
                                }
                            })
                            .show(getFragmentManager(), "ERROR_DIALOG");
                    return;
                }

                // Three cases follow when a package product exists: with no gift style chosen, an
                // existing package cart is deleted; with both gift style and service chosen, the
                // package cart is created or updated and saved; with a style but no service,
                // nothing is saved for the package.
                CartOrderOptions packageSelection = adapter.packageSelection;
                if (packageSelection != null && packageSelection.product != null) {
                    if (packageSelection.giftStyleValue == null && packageCart != null) {
                        CartHelper.deleteCart(activity, packageCart);
                    } else if (packageSelection.giftStyleValue != null && packageSelection.packageServiceValue != null) {
                        if (packageCart == null) {
                            packageCart = new Cart(packageSelection.product);
                        }

                        // Only the valet-packaging service links the two entries, with
                        // packageOption on the main cart and the main cart's key as the package
                        // cart's projectId. Any other service clears both links, so the package is
                        // stored as an independent line.
                        if (packageSelection.packageServiceValue.name.equals("valet-packaging")) {
                            cart.packageOption = packageSelection.toKey();
                            packageCart.projectId = cart.getCartKey();
                        } else {
                            packageCart.projectId = "";
                            cart.packageOption = "";
                        }
                        
                        // The package quantity follows the main item's quantity. The options are
                        // reapplied on every add, so a reused packageCart picks up the latest
                        // style and service.
                        packageCart.quantity = cart.quantity;
                        packageCart.addOption(packageSelection.giftStyle, packageSelection.giftStyleValue);
                        packageCart.addOption(packageSelection.packageService, packageSelection.packageServiceValue);

                        CartHelper.addToCart(activity, packageCart);
                    }
                }

                // Saved after the package step so that the packageOption set above is stored with
                // the main cart.
                CartHelper.addToCart(activity, cart);
                // Each selected accessory becomes its own cart entry built from the Product.
                for (Product product : adapter.getSelectedProducts()) {

                    // an accessory named "name#value" comes with that option value preselected
                    if (product.name.contains("#")) {
                        // The part before "#" is the real product name and the part after is the
                        // value to preselect; for example "item#blue" gives productName "item" and
                        // optionValueName "blue".
                        String productName = product.name.split("#")[0];

                        Cart cartItem = new Cart(product);
                        String optionValueName = product.name.split("#")[1];
                        // Once the suffix value is found, product.name is renamed (the same
                        // Product object held in the adapter lists), so later options take the
                        // else branch and get their first value. For options [color: red, blue]
                        // and [size: S, M] with "item#blue", the result is color=blue and size=S;
                        // with "item#M", color gets no value and size=M.
                        for (ProductOption option : product.options) {
                            for (ProductOption.OptionValue optionValue : option.values) {
                                if (product.name.contains("#")) {
                                    if (optionValue.name.equals(optionValueName)) {
                                        product.name = productName;
                                        cartItem.addOption(option, optionValue);
                                        break;
                                    }
                                } else {
                                    cartItem.addOption(option, optionValue);
                                    break;
                                }
                            }
                        }

                        CartHelper.addToCart(activity, cartItem);
                    } else {
                        Cart cartItem = new Cart(product);
                        CartHelper.addToCart(activity, cartItem);
                    }
                }

                cartSubmitted = true;
                dismiss();
            }
        });

        plusButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity is clamped to the range 1 to 500, and refreshTotal disables the button
                // at each bound. These two buttons skip the isTooSoon check, so every tap counts.
                cart.quantity += 1;
                if (cart.quantity > 500) {
                    cart.quantity = 500;
                }

                refreshTotal();
            }
        });

        minusButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                cart.quantity -= 1;
                if (cart.quantity < 1) {
                    cart.quantity = 1;
                }

                refreshTotal();
            }
        });

        closeButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;

                dismiss();
            }
        });

        emptyLayout.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;

                dismiss();
            }
        });
    }

    /**
     * Brings the cart's saved options in line with the product's current option list before the
     * adapter is built, in three passes: drop stale values, apply the theme restriction, then fill
     * missing choices with defaults.
     */
    private void setupAdapter() {

        // update option with correct value
        // make sure prev option info already exist in product option
        if (cart.product.options == null || cart.product.options.size() == 0) {
            cart.clearOptions();
        } else {
            // The loop iterates over a copy because removeOption changes cart.options. A selection
            // is removed only when its attribute still exists but its value does not; selections
            // for attributes the product no longer has are left alone.
            for (Cart.OrderOption orderOption : new ArrayList<>(cart.options)) {
                boolean isExisted = false;
                for (ProductOption option : cart.product.options) {
                    if (option.name.equals(orderOption.attrName)) {
                        for (ProductOption.OptionValue optionValue : option.values) {
                            if (optionValue.name.equals(orderOption.optName)) {
                                isExisted = true;
                                break;
                            }
                        }

                        if (!isExisted) {
                            cart.removeOption(option);
                        }
                    }
                }
            }
        }

        // For this calendar theme the "double" value is removed from the product's "side" option.
        // The break right after the remove avoids continuing a for-each over a list that was just
        // modified, and this runs before defaults are chosen, so the default pick below sees the
        // shortened list.
        if (project != null && project.getProduct().equals("desk-calendar") && project.getTheme().equals("254")) {
            for (ProductOption option : cart.product.options) {
                if (option.name.equals("side")) {
                    for (ProductOption.OptionValue optionValue: option.values) {
                        if (optionValue.name.equals("double")) {
                            option.values.remove(optionValue);
                            break;
                        }
                    }
                }
            }
        }

        // Every product option without a valid chosen value gets the default from
        // CartHelper.selectOption; a null default leaves that option unselected.
        for (ProductOption option : cart.product.options) {
            boolean isOptionValueExisted = false;
            for (Cart.OrderOption orderOption : cart.options) {
                if (option.name.equals(orderOption.attrName)) {
                    for (ProductOption.OptionValue optionValue : option.values) {
                        if (optionValue.name.equals(orderOption.optName)) {
                            isOptionValueExisted = true;
                            break;
                        }
                    }

                    if (isOptionValueExisted) {
                        break;
                    }
                }
            }

            if (!isOptionValueExisted) {
                ProductOption.OptionValue defValue = CartHelper.selectOption(project, option);
                if (defValue != null) {
                    cart.addOption(option, defValue);
                }
            }
        }

        // The adapter is created only once per fragment instance, so a recreated view reuses the
        // existing adapter together with its accessory and package selections.
        if (adapter == null) {
            // The pair holds the gift-package parent product (first) and the accessory products
            // (second); without a parent product there is no package row.
            Pair<Product, ArrayList<Product>> result = CartUtils.findProductsForItem(activity, cart.product.name);
            Product parentProduct = result.first;
            ArrayList<Product> additionalProducts = result.second;
            CartOrderOptions packageOptions = null;
            if (parentProduct != null) {
                packageOptions = new CartOrderOptions(parentProduct);

                // Restores an earlier package choice from the packageOption string. Both the
                // gift-package-style and package-service names must resolve, and a matching saved
                // package cart keyed to this cart must exist; otherwise packageOption is cleared
                // so the stale link is dropped.
                if (!AppUtils.isNullOrNullString(cart.packageOption)) {
                    HashMap<String, String> valueMap = CartOrderOptions.parseOptions(cart.packageOption);
                    String optName = valueMap.get("gift-package-style");
                    ProductOption.OptionValue giftValue = packageOptions.giftStyle.findValue(optName);
                    String serviceName = valueMap.get("package-service");
                    ProductOption.OptionValue serviceValue = packageOptions.packageService.findValue(serviceName);
                    if (giftValue != null && serviceValue != null) {
                        Cart temp = new Cart(packageOptions.product);
                        temp.addOption(packageOptions.giftStyle, giftValue);
                        temp.addOption(packageOptions.packageService, serviceValue);

                        // This local shadows the field and is copied into it only when found;
                        // setProduct reattaches the full product to the loaded row.
                        Cart packageCart = DBAgent.CartDao.findCart(activity, temp.productType, temp.productName, cart.getCartKey(), temp.options, temp.packageOption);
                        if (packageCart != null) {
                            this.packageCart = packageCart;
                            this.packageCart.setProduct(packageOptions.product);
                            packageOptions.giftStyleValue = giftValue;
                            packageOptions.packageServiceValue = serviceValue;
                        } else {
                            cart.packageOption = "";
                        }
                    } else {
                        cart.packageOption = "";
                    }
                }
            }
            // Passing null for the accessories hides the whole accessory section, because
            // getProductRowCount then returns 0.
            adapter = new CartAdapter(activity, cart, cart.product.options, packageOptions, showRecommendAccessories ? additionalProducts : null, new CartAdapter.CartActionListener() {
                @Override
                public void onOptionSelected(ProductOption option, ProductOption.OptionValue optionValue) {
                    // This is the same update the request-code-19 result performs: replace the
                    // selection, redraw every row, recompute the prices and recompose the
                    // framed-print image.
                    cart.addOption(option, optionValue);
                    adapter.notifyDataSetChanged();
                    refreshPriceInfo();
                    refreshImage();
                }

                @Override
                public void onSelectionChanged() {
                    refreshTotal();
                }

                @Override
                public void onOptionDetailClicked(ProductOption option, Cart.OrderOption orderOption) {
                    openOptionPicker(option, orderOption);
                }

                @Override
                public void onPackageDetailRequested(CartOrderOptions packageSelection) {
                    openPackagePicker(packageSelection);
                }
            });
        }

        // Turning off change animations makes rows redrawn by notifyItemChanged or
        // notifyDataSetChanged update in place without a cross-fade.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Framed prints show a bitmap composed from the project and the cart options. Other products
     * load the main image file, and the updateTime signature makes Glide treat a newer project as
     * a new cache entry.
     */
    private void refreshProductInfo() {
        String path = cart.project.getFolderPath(activity);

        if (ProductHelper.isFramedPrintProduct(cart.project.product)) {
            productImage.setImageBitmap(cart.project.getComposedImage(activity, cart));
        } else {
            Glide.with(activity)
                    .load(path + cart.project.getMainImage())
                    .placeholder(R.mipmap.photo_none_square)
                    .dontAnimate()
                    .signature(new ObjectKey(cart.project.updateTime))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(productImage);
        }
        productImage.setBackgroundResource(R.drawable.bg_drop_shadow);

        titleText.setText(cart.project.title);

        String productName = CartUtils.getLocalizedName(activity, cart.project.product);
        productText.setText(productName);

        discountTipText.setText(CartUtils.getDiscountTip(activity, cart));

        // A positive id means the cart row already exists, so the button offers to modify instead
        // of add.
        addCartButton.setText(cart.id > 0 ? R.string.action_modify : R.string.action_add_cart);

        refreshPriceInfo();
    }

    /**
     * Picks the one validator that applies to the product; each validator also repeats its own
     * product guard, so calling it directly is harmless.
     */
    private String getValidationError() {
        if (cart.product.name.equals("desk-calendar-landscape")) {
            return getCalendarLandscapeError();
        } else if (ProductHelper.isFramedPrintProduct(cart.product.name)) {
            return getFrameMachiningError();
        } else if (cart.product.name.equals("wooden-base-calendar")) {
            return getWoodenBaseError();
        } else {
            return null;
        }
    }

    /**
     * The check is skipped only when baseboard-jet is explicitly "none"; with no such option it
     * runs. If a duplicate attribute occurs, the last entry wins because the loop never breaks.
     */
    private String getCalendarLandscapeError() {
        if (!cart.product.name.equals("desk-calendar-landscape")) {
            return null;
        }

        Cart.OrderOption baseboardOption = null;
        for (Cart.OrderOption option : cart.options) {
            if (option.attrName.equals("baseboard-jet")) {
                baseboardOption = option;
            }
        }

        if (baseboardOption != null) {
            if (baseboardOption.optName.equals("none")) {
                return null;
            }
        }

        String errorMsg = "";
        try {
            // Fails when the first text frame on edit page 31 has both value and value_textData
            // empty. Any exception during the lookup (no page, no frames, no project) is printed,
            // and the empty message is returned, which lets the add go ahead.
            Page page = this.project.findPageByEditIdx(31);
            TextFrame text = page.texts.get(0);
            if (AppUtils.isNullOrNullString(text.value) && AppUtils.isNullOrNullString(text.value_textData)) {
                errorMsg = getString(R.string.cart_calendar_landscape_back_error, this.project.getTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorMsg;
    }

    /**
     * The check is skipped only when frame-machining is explicitly "none"; with no such option it
     * runs.
     */
    private String getFrameMachiningError() {
        if (!ProductHelper.isFramedPrintProduct(cart.product.name)) {
            return null;
        }

        Cart.OrderOption machiningOption = null;
        for (Cart.OrderOption option : cart.options) {
            if (option.attrName.equals("frame-machining")) {
                machiningOption = option;
            }
        }

        if (machiningOption != null) {
            if (machiningOption.optName.equals("none")) {
                return null;
            }
        }

        String errorMsg = "";
        try {
            Page page = project.findPageByEditIdx(1);

            // A project without edit page 1 gets a separate message. A page whose template is not
            // a framed-print code counts as having text, so it passes.
            if (page == null) {
                errorMsg = getString(R.string.cart_frame_machining_old_project_error);
            } else {
                boolean hasText = true;

                if (ProductHelper.isFramedPrintCode(page.getTemplateId())) {
                    hasText = false;
                    for (TextFrame text : page.texts) {
                        // A frame counts only when both value and value_textData are non-empty,
                        // and one such frame on the page is enough.
                        if (!AppUtils.isNullOrNullString(text.value) && !AppUtils.isNullOrNullString(text.value_textData)) {
                            hasText = true;
                        }
                    }
                }

                if (!hasText) {
                    errorMsg = getString(R.string.cart_frame_machining_error, project.getTitle());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorMsg;
    }

    /**
     * Only the combo-a choice, or no combo option at all, triggers the check on edit page 16; any
     * other combo value returns null at once.
     */
    private String getWoodenBaseError() {
        if (!cart.product.name.equals("wooden-base-calendar")) {
            return null;
        }

        Cart.OrderOption comboOption = null;
        for (Cart.OrderOption option : cart.options) {
            if (option.attrName.equals("combo")) {
                comboOption = option;
            }
        }

        if (comboOption != null) {
            if (!comboOption.optName.equals("combo-a")) {
                return null;
            }
        }

        String errorMsg = "";
        try {
            Page page = project.findPageByEditIdx(16);
            boolean hasText = false;

            // As with frame machining, a frame counts only when both text fields are non-empty; an
            // exception leaves the empty message, which passes.
            for (TextFrame text : page.texts) {
                if (!AppUtils.isNullOrNullString(text.value) && !AppUtils.isNullOrNullString(text.value_textData)) {
                    hasText = true;
                }
            }

            if (!hasText) {
                errorMsg = getString(R.string.cart_wooden_base_machining_error, project.getTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorMsg;
    }

    /**
     * Opens the option picker container (type 9) with the product name, the attribute and the
     * currently chosen value. Request code 19 is what onActivityResult matches to apply the
     * returned choice.
     */
    private void openOptionPicker(ProductOption option, Cart.OrderOption orderOption) {
        Intent i = new Intent(activity, TTContainerActivity.class);
        i.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2);
        i.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 9);
        i.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1", cart.product.name);
        i.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2", option.name);
        i.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA3", orderOption.optName);
        activity.startActivityForResult(i, 19);
    }

    /**
     * Same container, but for the package product's gift-style attribute; DATA3 is null when no
     * style has been chosen yet, and request code 20 routes the result to setPackageOption.
     */
    private void openPackagePicker(CartOrderOptions packageOptions) {
        Intent i = new Intent(activity, TTContainerActivity.class);
        i.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2);
        i.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 9);
        i.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1", packageOptions.product.name);
        i.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2", packageOptions.giftStyle.name);
        i.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA3", packageOptions.giftStyleValue == null ? null : packageOptions.giftStyleValue.name);
        i.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA4", true);
        activity.startActivityForResult(i, 20);
    }

    /**
     * Runs only for the firstFinished flow and opens at most one picker: the one for the first
     * chosen option whose kind is 102.
     */
    private void openRecommendAccessories() {
        if (!firstFinished) {
            return;
        }

        for (Cart.OrderOption orderOption : cart.options) {
            ProductOption option = cart.product.findOption(orderOption.attrName);
            if (option.getKind() == 102) {
                openOptionPicker(option, orderOption);
                return;
            }
        }
    }


    /**
     * Only framed prints have an image that depends on the options, so other products keep the
     * image set in refreshProductInfo.
     */
    private void refreshImage() {
        if (ProductHelper.isFramedPrintProduct(cart.project.product)) {
            productImage.setImageBitmap(cart.project.getComposedImage(activity, cart));
        }
    }

    /**
     * Recomputes pageCount from the current options and sets the page and unit-price labels before
     * refreshing the totals.
     */
    private void refreshPriceInfo() {
        pageCount = CartUtils.getPageCount(activity, cart.project, cart.product, cart.options);

        // Photo prints show the price as count and unit price together through
        // checkout_cart_price_format. Postcards and snapcards keep the prints wording for the page
        // label but show a plain unit price.
        if (ProductHelper.isPhotoPrintProduct(cart.project.product)) {
            pageText.setText(getString(R.string.cart_hint_format_prints_page, String.valueOf(pageCount)));

            float unitPrice = CartUtils.getPriceInCart(activity, cart.project.product, pageCount, cart.options);

            String fmtPrice = getString(R.string.checkout_cart_price_format, pageCount, DeviceUtils.formatPrice(unitPrice));
            priceText.setText(getString(R.string.cart_hint_format_price, fmtPrice));
        } else {
            pageText.setText(this.getString(R.string.cart_hint_format_page, String.valueOf(pageCount)));
            if (ProductHelper.isPostcardProduct(cart.project.product) || ProductHelper.isSnapcardProduct(cart.project.product)) {
                pageText.setText(getString(R.string.cart_hint_format_prints_page, String.valueOf(pageCount)));
            }

            float unitPrice = CartUtils.getPriceInCart(activity, cart.project.product, pageCount, cart.options);
            priceText.setText(this.getString(R.string.cart_hint_format_price, DeviceUtils.formatPrice(unitPrice)));
        }

        refreshTotal();
    }

    /**
     * realPrice is the discounted total and totalPrice the base total; the crossed-out original
     * stays invisible, still taking its space, when they are equal.
     */
    private void refreshTotal() {
        minusButton.setEnabled(cart.quantity > 1);
        plusButton.setEnabled(cart.quantity < 500);

        float realPrice = CartUtils.getTotalPrice(
                activity,
                cart.project.product,
                cart.quantity,
                pageCount,
                cart.options);

        float totalPrice = CartUtils.getBasePrice(
                activity,
                cart.project.product,
                cart.quantity,
                pageCount,
                cart.options);

        originalTotalText.setVisibility(realPrice == totalPrice ? View.INVISIBLE : View.VISIBLE);
        countText.setText(String.valueOf(cart.quantity));

        float additionalPrice = 0;

        // The package adds its price per unit, and only when both style and service are chosen.
        // Accessories add their price once each, regardless of quantity. For example, quantity 3,
        // package 2.0, accessories 5.0 and 1.5 and realPrice 30 give a pay price of 30 + 6 + 6.5 =
        // 42.5.
        if (adapter.packageSelection != null) {
            ProductOption.OptionValue giftStyleValue = adapter.packageSelection.giftStyleValue;
            ProductOption.OptionValue packageServiceValue = adapter.packageSelection.packageServiceValue;
            if (giftStyleValue != null && packageServiceValue != null) {
                float packagePrice = adapter.packageSelection.product.additionalPrice;
                additionalPrice += packagePrice * cart.quantity;
            }
        }

        float accessoriesPrice = 0;
        for (Product product : adapter.getSelectedProducts()) {
            accessoriesPrice += product.additionalPrice;
        }

        payPriceText.setText(DeviceUtils.formatPrice(realPrice + additionalPrice + accessoriesPrice));
        originalTotalText.setText(DeviceUtils.formatPrice(totalPrice + additionalPrice + accessoriesPrice));
    }


    //Adapter
    public static class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Row types for the flat list: all option rows first, then an optional package row, then
         * an accessory header followed by one row per accessory.
         */
        private final static int EXPAND_OPTION_HOLDER = 0;
        private final static int COLLAPSE_OPTION_HOLDER = 1;
        private final static int ACCESSORIES_HOLDER = 2;
        private final static int SECTION_HEADER_HOLDER = 3;
        private final static int RECOMMEND_ACCESSORIES_HOLDER = 4;
        private final static int PACKAGE_HOLDER = 5;

        public interface CartActionListener {
            void onOptionSelected(ProductOption option, ProductOption.OptionValue optionValue);

            void onSelectionChanged();

            void onOptionDetailClicked(ProductOption option, Cart.OrderOption orderOption);

            void onPackageDetailRequested(CartOrderOptions packageOptions);
        }

        private Activity context;
        private Cart cart;
        private ArrayList<ProductOption> options;
        private CartOrderOptions packageSelection;
        private ArrayList<Product> accessories;
        private ArrayList<Product> selectedAccessories;
        private ArrayList<Integer> optionIndex;
        private CartActionListener listener;

        /**
         * optionIndex records the position of each option's header row. A kind-101 option takes
         * one header plus one row per value, and any other kind takes a header plus one summary
         * row. For [A: kind 101 with 3 values, B: other] the result is optionIndex [0, 4] across 6
         * option rows.
         */
        public CartAdapter(Activity context, Cart cart, ArrayList<ProductOption> options, CartOrderOptions packageSelection, ArrayList<Product> accessories, CartActionListener listener) {
            this.context = context;
            this.cart = cart;
            this.options = options;
            this.packageSelection = packageSelection;
            this.accessories = accessories;
            this.listener = listener;

            selectedAccessories = new ArrayList<>();
            optionIndex = new ArrayList<>();
            // optionIndex is computed once here while getOptionRowCount recounts on every call, so
            // the options list and its value counts must not change after construction.
            if (this.options != null && this.options.size() != 0) {
                int offset = 0;
                for (int i = 0; i < options.size(); i++) {
                    ProductOption option = options.get(i);
                    optionIndex.add(offset);
                    if (option.getKind() == 101) {
                        offset += option.values.size() + 1;
                    } else {
                        offset += 2;
                    }
                }
            }
        }


        @Override
        public int getItemCount() {
            // The three sections stack in this order. With 6 option rows, a package and 2
            // accessories, the count is 6 + 1 + 3 = 10.
            return getOptionRowCount() + getPackageRowCount() + getProductRowCount();
        }

        @Override
        public int getItemViewType(int pos) {
            // Using the example above, positions 0 and 4 are headers, 1 to 3 are expanded values
            // of A and 5 is B's summary row.
            if (getOptionRowCount() > 0) {
                if (isHeaderPosition(pos)) {
                    return SECTION_HEADER_HOLDER;
                }

                if (pos < getOptionRowCount()) {
                    ProductOption opt = getOptionAt(pos);
                    if (opt.getKind() == 101) {
                        return EXPAND_OPTION_HOLDER;
                    } else {
                        return COLLAPSE_OPTION_HOLDER;
                    }
                }
            }

            // The package row, when present, sits right after the option rows (position 6 in the
            // example).
            if (pos - getOptionRowCount() == 0 && getPackageRowCount() > 0) {
                return PACKAGE_HOLDER;
            }

            // The first row after options and package is the accessory header; getItemCount only
            // reaches this position when accessories exist.
            if (pos - getOptionRowCount() - getPackageRowCount() == 0) {
                return RECOMMEND_ACCESSORIES_HOLDER;
            }

            return ACCESSORIES_HOLDER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            // Option headers and the accessory header share one layout and holder type;
            // onBindViewHolder tells them apart by position.
            if (viewType == SECTION_HEADER_HOLDER || viewType == RECOMMEND_ACCESSORIES_HOLDER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_section_header, parent, false);
                holder = new SectionHeaderHolder(v);
            } else if (viewType == EXPAND_OPTION_HOLDER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_order_option_expand, parent, false);
                holder = new OptionExpandHolder(v);
            } else if (viewType == COLLAPSE_OPTION_HOLDER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_order_option_contract, parent, false);
                holder = new OptionCollapseHolder(v);
            } else if (viewType == ACCESSORIES_HOLDER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_additional, parent, false);
                holder = new AdditionalProductHolder(v);
            } else if (viewType == PACKAGE_HOLDER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_package, parent, false);
                holder = new PackageViewHolder(v);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int pos) {
            if (viewHolder instanceof SectionHeaderHolder) {
                SectionHeaderHolder header = (SectionHeaderHolder) viewHolder;
                if (isHeaderPosition(pos)) {
                    ProductOption option = getOptionAt(pos);
                    header.titleView.setText(option.title);
                } else {
                    if (getItemViewType(pos) == RECOMMEND_ACCESSORIES_HOLDER) {
                        header.titleView.setText(R.string.cart_accessories_recommend);
                    }
                }
            } else if (viewHolder instanceof OptionExpandHolder) {
                // getOptionValueAt maps the row to a value: with A's header at 0, position 2 gives
                // value index 2 - 0 - 1 = 1, the second value.
                final ProductOption option = getOptionAt(pos);
                final ProductOption.OptionValue optionValue = getOptionValueAt(pos);
                OptionExpandHolder holder = (OptionExpandHolder) viewHolder;
                holder.optionValue = optionValue;

                // The divider is hidden on each option's last value. On the final value of the
                // final option it is hidden only when accessories follow.
                boolean isLastValue = option.values.indexOf(optionValue) == option.values.size() - 1;
                if (isLastValue && options.indexOf(option) == options.size() - 1) {
                    isLastValue = accessories != null && accessories.size() > 0;
                }
                holder.dividerView.setVisibility(isLastValue ? View.INVISIBLE : View.VISIBLE);

                holder.titleView.setText(optionValue.title);
                holder.checkView.setVisibility(View.INVISIBLE);

                // Only entries for this attribute matter; the row whose value matches the chosen
                // one gets the check mark and the focus background.
                for (Cart.OrderOption orderOption : cart.options) {
                    boolean isAttrMatched = orderOption.attrName.equals(option.name);

                    if (!isAttrMatched) continue;

                    boolean isMatched = orderOption.optName.equals(optionValue.name);
                    if (isMatched) {
                        holder.checkView.setVisibility(View.VISIBLE);
                        holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.colorEditFocus));
                    } else {
                        holder.checkView.setVisibility(View.INVISIBLE);
                        holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
                    }
                }

                if (listener != null) {
                    holder.rootView.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The fragment handles this by replacing the selection and calling
                            // notifyDataSetChanged, which rebinds every row's check state.
                            listener.onOptionSelected(option, optionValue);
                        }
                    });
                }
            } else if (viewHolder instanceof OptionCollapseHolder) {
                final ProductOption option = getOptionAt(pos);
                OptionCollapseHolder holder = (OptionCollapseHolder) viewHolder;

                // The divider starts hidden for every summary row; only on the last option does it
                // depend on whether accessories follow.
                boolean hideDivider = true;
                if (options.indexOf(option) == options.size() - 1) {
                    hideDivider = accessories != null && accessories.size() > 0;
                }

                holder.dividerView.setVisibility(hideDivider ? View.INVISIBLE : View.VISIBLE);

                // Shows the chosen value's title; when nothing is chosen for this option the title
                // is left unchanged.
                final Cart.OrderOption orderOption = cart.findOption(option.name);
                if (orderOption != null) {
                    holder.titleView.setText(orderOption.optTitle);
                }

                if (listener != null) {
                    holder.itemView.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onOptionDetailClicked(option, orderOption);
                        }
                    });
                }
            } else if (viewHolder instanceof AdditionalProductHolder) {
                // Skips the option rows, the accessory header and the package row; in the example,
                // position 8 gives 8 - (6 + 1 + 1) = 0, the first accessory.
                int index = pos - (getOptionRowCount() + 1 + getPackageRowCount());
                Product product = accessories.get(index);
                AdditionalProductHolder holder = (AdditionalProductHolder) viewHolder;
                holder.product = product;

                String imageUrl = product.icon;
                // For "name#value" accessories, the image comes from the attribute value of the
                // product's first option when that lookup returns a non-empty URL; otherwise the
                // icon is used.
                if (product.name.contains("#")) {
                    String optionValue = product.name.split("#")[1];
                    if (product.options.size() > 0) {
                        String attrName = product.options.get(0) == null ? "" : product.options.get(0).name;
                        if (!AppUtils.isNullOrNullString(attrName) && !AppUtils.isNullOrNullString(optionValue)) {
                            String url = product.getAttributeValue(attrName, optionValue);
                            if (!AppUtils.isNullOrNullString(url)) imageUrl = url;
                        }
                    }
                }
                Glide.with(context)
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imageView);
                holder.nameView.setText(product.title);
                holder.priceView.setText(DeviceUtils.formatPrice(product.price));
                holder.additionalView.setText(context.getString(R.string.cart_format_additional_price, DeviceUtils.formatPrice(product.additionalPrice)));

                // Selection is tracked by list membership, so the check state comes from
                // selectedAccessories rather than from the holder.
                if (selectedAccessories.contains(product)) {
                    holder.checkView.setVisibility(View.VISIBLE);
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorEditFocus));
                } else {
                    holder.checkView.setVisibility(View.INVISIBLE);
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
                }

                if (listener != null) {
                    holder.itemView.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the accessory, redraws only this row at its current adapter
                            // position, and lets the fragment recompute the total.
                            if (selectedAccessories.contains(product)) {
                                selectedAccessories.remove(product);
                            } else {
                                selectedAccessories.add(product);
                            }

                            CartAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                            listener.onSelectionChanged();
                        }
                    });
                }
            } else if (viewHolder instanceof PackageViewHolder) {
                PackageViewHolder packageViewHolder = (PackageViewHolder) viewHolder;
                packageViewHolder.actionStyleTitle.setText(packageSelection.giftStyle.title);
                // The service list appears only once a gift style is chosen; picking a service
                // sets packageServiceValue through setPackageValue.
                if (packageSelection.giftStyleValue != null) {
                    packageViewHolder.title.setText(packageSelection.giftStyleValue.title);
                    packageViewHolder.actionPackageTitle.setVisibility(View.VISIBLE);
                    packageViewHolder.actionPackageTitle.setText(packageSelection.packageService.title);
                    // A new OptionAdapter is built on every bind with the current service choice;
                    // a tap on a service goes to setPackageValue.
                    OptionAdapter serviceOptionAdapter = new OptionAdapter(packageSelection.packageService.values,
                            packageSelection.packageServiceValue, value -> setPackageValue(value));

                    packageViewHolder.serviceList.setVisibility(View.VISIBLE);
                    // Vertical scrolling is disabled so the nested service list moves with the
                    // outer list instead of scrolling inside it.
                    LinearLayoutManager manager = new LinearLayoutManager(context) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    packageViewHolder.serviceList.setAdapter(serviceOptionAdapter);
                    packageViewHolder.serviceList.setLayoutManager(manager);
                    // Recycled holders keep their decorations, so the divider is added only once
                    // to avoid stacked dividers.
                    if (packageViewHolder.serviceList.getItemDecorationCount() == 0) {
                        packageViewHolder.serviceList.addItemDecoration(new DividerDecoration(context, R.drawable.divider_style1, 0.0F));
                    }
                    ((SimpleItemAnimator) packageViewHolder.serviceList.getItemAnimator()).setSupportsChangeAnimations(false);
                } else {
                    packageViewHolder.title.setText(context.getString(R.string.cart_package_none_style));
                    packageViewHolder.actionPackageTitle.setVisibility(View.GONE);
                    packageViewHolder.serviceList.setVisibility(View.GONE);
                }

                // A tap on the style area asks the fragment to open the package picker with this
                // selection.
                packageViewHolder.styleLayout.setOnClickListener(view -> onPackageDetailClicked(view));
            }
        }

        public ArrayList<Product> getSelectedProducts() {
            // Returns the live list, so the fragment's totals and the add step always see the
            // current selection.
            return selectedAccessories;
        }

        // helpers
        private int getOptionRowCount() {
            // Uses the same per-option arithmetic as the constructor's optionIndex, which keeps
            // header positions and row counts in step.
            int count = 0;
            if (options != null && options.size() != 0) {
                for (ProductOption option : options) {
                    if (option.getKind() == 101) {
                        count += option.values.size() + 1;
                    } else {
                        count += 2;
                    }
                }
            }

            return count;
        }

        private int getProductRowCount() {
            if (accessories == null || accessories.size() == 0) {
                return 0;
            } else {
                // One header row plus one row per accessory.
                return accessories.size() + 1;
            }
        }

        private int getPackageRowCount() {
            if (packageSelection == null) {
                return 0;
            }

            // At most one package row, present whenever a package product was found.
            return 1;
        }

        private boolean isHeaderPosition(int pos) {
            return optionIndex.contains(pos);
        }

        /**
         * Walks back from pos to the nearest header and maps it to its option. Position 0 is
         * always a header when options exist, so the loop can stop there. Position 3 walks down to
         * 0 and gives A; position 5 stops at 4 and gives B.
         */
        private ProductOption getOptionAt(int pos) {
            boolean isOptionHeader = false;
            while (!isOptionHeader && pos > 0) {
                isOptionHeader = isHeaderPosition(pos);
                if (!isOptionHeader) {
                    pos--;
                }
            }

            int index = optionIndex.indexOf(pos);
            return options.get(index);
        }

        /**
         * Subtracting the header position and one more turns the row into a zero-based value
         * index.
         */
        private ProductOption.OptionValue getOptionValueAt(int pos) {
            ProductOption option = getOptionAt(pos);
            int index = options.indexOf(option);

            int optHeaderPos = optionIndex.get(index);
            int optValuePos = pos - optHeaderPos;
            return option.values.get(optValuePos - 1);
        }

        private void setPackageValue(ProductOption.OptionValue packageServiceValue) {
            // Stores the chosen service and triggers a total refresh; no package row redraw is
            // requested here.
            this.packageSelection.packageServiceValue = packageServiceValue;
            if (listener != null) {
                listener.onSelectionChanged();
            }
        }

        public void setPackageOption(ProductOption.OptionValue option) {
            // A null choice clears both style and service, so refreshTotal stops charging for the
            // package and the add step deletes any existing package cart.
            if (option == null) {
                this.packageSelection.giftStyleValue = null;
                this.packageSelection.packageServiceValue = null;
            } else {
                this.packageSelection.setGiftStyleValue(option);
            }

            // The package row directly follows the option rows, so the option row count is its
            // position.
            notifyItemChanged(getOptionRowCount());
        }

        public class OptionCollapseHolder extends RecyclerView.ViewHolder {
            public View dividerView;
            public TextView titleView;
            /**
             * Holds the same view as RecyclerView.ViewHolder's own itemView field, which it hides.
             */
            public View itemView;

            public OptionCollapseHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                dividerView = itemView.findViewById(R.id.view_divider);
                titleView = itemView.findViewById(R.id.txt_title);
            }
        }

        public class SectionHeaderHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public SectionHeaderHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.txt_title);
            }
        }

        public class OptionExpandHolder extends RecyclerView.ViewHolder {
            public View dividerView;
            public View rootView;
            public TextView titleView;
            public TextView priceView;
            public ImageView checkView;
            public ProductOption.OptionValue optionValue;

            public OptionExpandHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                dividerView = itemView.findViewById(R.id.view_divider);
                checkView = itemView.findViewById(R.id.img_check);
                titleView = itemView.findViewById(R.id.txt_title);
                priceView = itemView.findViewById(R.id.txt_price);
            }
        }

        public class AdditionalProductHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public View dividerView;
            public Product product;
            public ImageView imageView;
            public ImageView checkView;
            public TextView nameView;
            public TextView priceView;
            public TextView additionalView;

            public AdditionalProductHolder(View view) {
                super(view);
                itemView = view;
                dividerView = view.findViewById(R.id.view_divider);
                imageView = view.findViewById(R.id.img_product);
                checkView = view.findViewById(R.id.img_check);
                nameView = view.findViewById(R.id.txt_title);
                priceView = view.findViewById(R.id.txt_price);
                additionalView = view.findViewById(R.id.txt_additional);
                // The accessory's own price is shown crossed out, and additionalView shows the
                // add-on price that refreshTotal actually charges.
                priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        private void onPackageDetailClicked(View view) {
            // Reached only through the style-area tap, which is wired on every package bind
            // without checking listener; the fragment always supplies one.
            listener.onPackageDetailRequested(this.packageSelection);
        }
    }
}
