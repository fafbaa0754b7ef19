/*
 * Shows a full-screen dialog of accessory products in expandable groups, lets the user tap
 * products to select them, and adds the selection to the cart. onCreate() keeps the host
 * TTCoreActivity, onCreateDialog() shows its loading view, onCreateView() binds the views, and
 * onActivityCreated() picks member or normal pricing, wires the buttons, groups the products,
 * attaches the adapter and computes the totals. The nested adapter holds the selection and calls
 * back after each tap so the totals refresh. The add button turns each selected product into a
 * Cart, and dismissal reports the close to the activity.
 */
package checkout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.cyvetra.android.design.view.AutoResizeTextView;
import com.cyvetra.android.design.view.TTLoadingView;

import app.cart.CartHelper;
import app.cart.CartUtils;
import app.util2.AppUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.editor.page.DeviceUtils;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.modal.Cart;
import hd.tintint.l.android.modal.Product;
import hd.tintint.l.android.modal.ProductOption;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CartAccessoryDialog extends DialogFragment {

    public static CartAccessoryDialog newInstance() {
        return new CartAccessoryDialog();
    }

    private TTCoreActivity activity;

    private ExpandableListView productList;
    private CartAccessoryAdapter adapter;

    private AutoResizeTextView payPriceText;
    private AutoResizeTextView discountTipText;
    private TextView originalTotalText;
    private Button addToCartButton;
    private ImageButton closeButton;
    private View emptyView;

    /**
     * Set by the add button and read in onDismiss() to decide whether a checkout host refreshes.
     */
    private boolean checkedOut;

    /**
     * True when CartHelper.hasPendingCarts() reports pending carts; then additionalPrice is
     * charged and the normal price is struck through.
     */
    private boolean useMemberPrice;
    private ArrayList<String> groupTitles;
    private ArrayList<ArrayList<Product>> groupedProducts;

    private ArrayList<Product> allProducts;


    private void setupListeners() {
        addToCartButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) {
                    return;
                }

                for (Product product : adapter.getSelectedProducts()) {
                    // A name of the form "name#value" selects the option value to add to the cart.
                    if (product.name.contains("#")) {
                        // The part before "#" becomes the product's new name and the part after it
                        // picks a value, with options scanned in order until one has a value of
                        // that name. E.g. "Case#Red" with options Color [Blue, Red] and Size [S,
                        // M]: Color finds Red, renames the product "Case" and adds Color=Red;
                        // since the name no longer has "#", Size takes the else branch and adds
                        // its first value S. Options scanned before the match add nothing, and the
                        // Product object itself stays renamed.
                        String productName = product.name.split("#")[0];
                        Cart cart = new Cart(product);
                        for (ProductOption productOption : product.options) {
                            for (ProductOption.OptionValue optionValue : productOption.values) {
                                if (product.name.contains("#")) {
                                    if (optionValue.name.equals(product.name.split("#")[1])) {
                                        product.name = productName;
                                        cart.addOption(productOption, optionValue);
                                        break;
                                    }
                                } else {
                                    cart.addOption(productOption, optionValue);
                                    break;
                                }
                            }
                        }
                        CartHelper.addToCart(activity, cart);
                    } else {
                        CartHelper.addToCart(activity, new Cart(product));
                    }
                }

                // Set even when nothing was selected, so onDismiss() also refreshes a
                // TTCheckOutActivity host in that case.
                checkedOut = true;
                dismiss();
            }
        });

        closeButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) {
                    return;
                }

                dismiss();
            }
        });

        // Taps on the layout_empty view dismiss the dialog the same way the close button does.
        emptyView.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
        @Override
        public void onClick(View v) {
            if (super.isTooSoon()) {
                return;
            }

            dismiss();
        }
    });
    }


    private void bindViews(View rootView) {

        emptyView = rootView.findViewById(R.id.layout_empty);
        payPriceText = (AutoResizeTextView) rootView.findViewById(R.id.txt_price_pay_price);

        discountTipText = (AutoResizeTextView) rootView.findViewById(R.id.txt_discount_tip);
        originalTotalText = (TextView) rootView.findViewById(R.id.txt_original_total);
        // The original total is always drawn struck through; updateTotals() shows it only when a
        // member discount applies.
        originalTotalText.setPaintFlags(originalTotalText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        productList = (ExpandableListView) rootView.findViewById(R.id.expandableListView);

        addToCartButton = (Button) rootView.findViewById(R.id.btn_add_cart);
        closeButton = (ImageButton) rootView.findViewById(R.id.btn_close);
    }

    // group products by type.
    private void groupProducts() {
        // LinkedHashMap keeps groups in the order their groupType first appears: types [case,
        // package, case] give a case group of two, then a package group.
        LinkedHashMap<String, ArrayList<Product>> dataMap = new LinkedHashMap<>();
        ArrayList<Product> loadedProducts = CartUtils.loadProducts(activity);
        for (Product product : loadedProducts) {
            // skip package products whose only package service is "valet-packaging"

            String key = product.groupType;
            // Only products of type "package" are checked; e.g. a package-service option with
            // values [valet-packaging, gift-box] keeps the product.
            if (key.equals("package")) {
                ProductOption packageOption = product.findOption("package-service");
                if (packageOption != null
                        && packageOption.values.size() == 1
                        && packageOption.values.get(0).name.equals("valet-packaging")) {
                    continue;
                }
            }

            if (dataMap.containsKey(key)) {

                dataMap.get(key).add(product);
            } else {
                ArrayList<Product> products = new ArrayList<>();

                products.add(product);
                dataMap.put(key, products);
            }
        }

        groupTitles = new ArrayList<>();
        groupedProducts = new ArrayList<>();

        Set<Map.Entry<String, ArrayList<Product>>> entrySet = dataMap.entrySet();
        for (Map.Entry<String, ArrayList<Product>> entry : entrySet) {
            String key = entry.getKey();
            ArrayList<Product> products = entry.getValue();

            // Every list holds at least one product, because a list is created only when adding
            // one, so the first product's groupTitle names the group; groupTitles and
            // groupedProducts stay index-aligned for the adapter.
            groupTitles.add(products.get(0).groupTitle);
            groupedProducts.add(products);
        }

    }

    // setup the adapter
    private void setupAdapter() {
        allProducts = CartUtils.loadProducts(activity);

        // The adapter is built once; a later call keeps the lists passed on the first call and
        // only reattaches it.
        if (adapter == null) {
            adapter = new CartAccessoryAdapter(activity, groupTitles, groupedProducts, useMemberPrice, new CartAccessoryAdapter.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged() {
                    updateTotals();
                }
            });
        }

        productList.setAdapter(adapter);
        // Opens the first group so its products are visible when the dialog appears.
        productList.expandGroup(0);
    }

    private void updateTotals() {
        // The tip and the original total appear only when member pricing applies and something is
        // selected; INVISIBLE keeps their space in the layout.
        boolean hasAdditionalDiscount = useMemberPrice && adapter.getSelectedProducts().size() > 0;
        discountTipText.setVisibility(hasAdditionalDiscount ? View.VISIBLE : View.INVISIBLE);
        originalTotalText.setVisibility(hasAdditionalDiscount ? View.VISIBLE : View.INVISIBLE);
        discountTipText.setText(R.string.cart_additional_discount_tip);

        float payPrice = 0;
        float originalPrice = 0;

        // E.g. selected prices 10 and 20 with additionalPrice 8 and 15: member pricing shows 23 to
        // pay over a struck-through 30; otherwise it shows 30 to pay with the original hidden.
        for (Product product : adapter.getSelectedProducts()) {
            payPrice += useMemberPrice ? product.additionalPrice : product.price;
            originalPrice += product.price;
        }

        payPriceText.setText(DeviceUtils.formatPrice(payPrice));
        originalTotalText.setText(DeviceUtils.formatPrice(originalPrice));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: the views from onCreateView() must exist for the listeners,
        // groupProducts() fills the lists the adapter takes, and updateTotals() needs the adapter.
        useMemberPrice = CartHelper.hasPendingCarts(activity);

        setupListeners();

        groupProducts();
        setupAdapter();

        updateTotals();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored here because onCreateDialog(), which runs later, already calls into the activity.
        activity = (TTCoreActivity) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature() has to run before the window gets any content, so it is done while the
        // dialog is still being built.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // Shows the activity's dark loading view over content_root_layout; beforeShowDialog() here
        // is matched by afterDialogClosed() in onDismiss().
        activity.setLoadingRootId(R.id.content_root_layout);
        activity.setLoadingStyle(TTLoadingView.STYLE_DARK_ALPHA);
        activity.showLoading();
        activity.beforeShowDialog();

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cart_accessory_picker, container, false);

        bindViews(root);

        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        activity.afterDialogClosed();

        // Refreshes only when the add button closed the dialog and the host is a
        // TTCheckOutActivity; closing by other means only calls afterDialogClosed().
        if (checkedOut && activity instanceof TTCheckOutActivity) {
            ((TTCheckOutActivity) activity).refreshCurrentFragment();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            // The dialog fills the whole window without dimming and with a transparent background,
            // so the inflated layout draws everything the user sees.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Adapter over two index-aligned lists, group titles and product lists, shared by reference
     * with the dialog; a tap on a child toggles its selection and then calls the listener.
     */
    public static class CartAccessoryAdapter extends BaseExpandableListAdapter {
        public interface OnSelectionChangedListener {
            void onSelectionChanged();
        }

        private Context context;
        private ArrayList<String> groupTitles;
        private ArrayList<ArrayList<Product>> groups;
        private boolean useMemberPrice;
        /**
         * Kept in tap order; contains() and remove() match by Product.equals().
         */
        private ArrayList<Product> selectedProducts;
        private OnSelectionChangedListener listener;

        public CartAccessoryAdapter(Context context, ArrayList<String> groupTitles, ArrayList<ArrayList<Product>> groups,
                                    boolean useMemberPrice, OnSelectionChangedListener listener) {
            this.context = context;
            this.groupTitles = groupTitles;
            this.groups = groups;
            this.useMemberPrice = useMemberPrice;
            this.listener = listener;

            this.selectedProducts = new ArrayList<>();
        }

        @Override
        public Product getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final Product product = getChild(groupPosition, childPosition);

            ChildViewHolder childViewHolder = null;

            // Rows are recycled, so the holder cached in the tag saves repeated findViewById()
            // calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.tmp_cell_cart_additional, null);
                childViewHolder = new ChildViewHolder(convertView);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }

            String productImageUrl = product.icon;
            // For a name like "Case#Red" the image comes from getAttributeValue(first option's
            // name, "Red") when the option name, the value and the returned URL all pass the
            // AppUtils.isNullOrNullString() checks; otherwise product.icon is used.
            if (product.name.contains("#")) {
                String value = product.name.split("#")[1];
                if (product.options.size() > 0) {

                    String optionName = null;
                    if (product.options.get(0) == null) {
                        optionName = "";
                    } else {
                        optionName = product.options.get(0).name;
                    }
                    if (!AppUtils.isNullOrNullString(optionName) && !AppUtils.isNullOrNullString(value)) {
                        String imageUrl = product.getAttributeValue(optionName, value);
                        if (!AppUtils.isNullOrNullString(imageUrl)) {
                            productImageUrl = imageUrl;
                        }
                    }
                }
            }
            Glide.with(context)
                    .load(productImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(childViewHolder.productImage);

            childViewHolder.titleText.setText(product.title);
            childViewHolder.priceText.setText(DeviceUtils.formatPrice(product.price));
            childViewHolder.additionalText.setText(context.getString(R.string.cart_format_additional_price,
                    DeviceUtils.formatPrice(product.additionalPrice)));

            // Both branches set the check icon and the background because a recycled row keeps the
            // state of the product it showed before.
            if (selectedProducts.contains(product)) {
                childViewHolder.checkIcon.setVisibility(View.VISIBLE);
                childViewHolder.rootView.setBackgroundColor(context.getResources().getColor(R.color.colorEditFocus));
            } else {
                childViewHolder.checkIcon.setVisibility(View.INVISIBLE);
                childViewHolder.rootView.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            }

            // Strike-through is added or removed explicitly for the same reason; member pricing
            // also greys out the normal price.
            if (useMemberPrice) {
                childViewHolder.priceText.setPaintFlags(childViewHolder.priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                childViewHolder.priceText.setTextColor(ContextCompat.getColor(context, R.color.colorGray3));
            } else {
                childViewHolder.priceText.setPaintFlags(childViewHolder.priceText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                childViewHolder.priceText.setTextColor(ContextCompat.getColor(context, R.color.colorTinTint2));
            }

            if (listener != null) {
                // Each bind replaces the row's previous listener, so a tap always toggles the
                // product currently shown; notifyDataSetChanged() redraws the highlight before the
                // dialog recomputes totals.
                childViewHolder.rootView.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedProducts.contains(product)) {
                            selectedProducts.remove(product);
                        } else {
                            selectedProducts.add(product);
                        }

                        notifyDataSetChanged();

                        listener.onSelectionChanged();
                    }
                });
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.tmp_cell_cart_expand_group, null);
                viewHolder = new GroupViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }

            if (isExpanded) {
                viewHolder.arrowIcon.setImageResource(R.drawable.ic_arrow_down_gray);
            } else {
                viewHolder.arrowIcon.setImageResource(R.drawable.ic_arrow_right_gray);
            }

            viewHolder.titleText.setText(groupTitles.get(groupPosition));

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public ArrayList<Product> getSelectedProducts() {
            return selectedProducts;
        }

        /**
         * Looks up the row's child views once, when the row is inflated.
         */
        static class ChildViewHolder {
            public View rootView;

            public View divider;
            public ImageView productImage;
            public AutoResizeTextView titleText;
            public ImageView checkIcon;
            public TextView priceText;
            public TextView additionalText;

            public ChildViewHolder(View rootView) {
                this.rootView = rootView;

                divider = rootView.findViewById(R.id.view_divider);
                productImage = (ImageView) rootView.findViewById(R.id.img_product);
                checkIcon = (ImageView) rootView.findViewById(R.id.img_check);
                titleText = (AutoResizeTextView) rootView.findViewById(R.id.txt_title);
                priceText = (TextView) rootView.findViewById(R.id.txt_price);
                additionalText = (TextView) rootView.findViewById(R.id.txt_additional);
            }
        }

        static class GroupViewHolder {
            public TextView titleText;
            public ImageView arrowIcon;

            public GroupViewHolder(View fatherView) {
                titleText = (TextView) fatherView.findViewById(R.id.tv_title);
                arrowIcon = (ImageView) fatherView.findViewById(R.id.iv_img);
            }
        }
    }

}
