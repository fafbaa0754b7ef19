/*
 * Lets the user enter a receiver name and phone and pick a convenience store for pickup, then
 * saves that as an address and returns to checkout. The Address and Express arrive as fragment
 * arguments, and onActivityCreated builds a five-row item list for the adapter and wires the
 * toolbar and listeners. The store button starts a container activity with request code 8. Its
 * result string is parsed into the address and item row 4, and onResume relabels the button. Save
 * validates rows 1, 2 and 4, copies name and phone into the address and posts it, and on status 1
 * updates the checkout and hands the address to the activity.
 */
package checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.cart.UrlBuilder;
import app.core.BaseFragment;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.model.ItemOptions;
import app.net.JsonObjectHandler;
import app.services.EditorServices;
import app.ui.CheckoutDeliveryAdapter;
import app.util2.AppUtils;
import app.editor.page.DeviceUtils;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.modal.Address;
import hd.tintint.l.android.modal.CheckOut;

import java.util.ArrayList;

import org.json.JSONObject;

public class CartDeliveryCvsAddressFragment extends BaseFragment {
    private TTCheckOutActivity activity;
    private View contentView;
    private View rootLayout;
    private ImageButton backButton;
    private TextView nextButton;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private CheckoutDeliveryAdapter adapter;
    private WebView webView;
    private Button selectStoreButton;
    private TextView descriptionView;
    private LinearLayout defaultAddressLayout;
    private ImageView defaultCheckIcon;

    /**
     * Supplies the store-picker URL, the shipping method, vendor and address type copied into the
     * checkout, and the shipping title chosen by country.
     */
    private TTCheckOutActivity.Express express;
    private String expressId;
    private String expressUrl;
    private Address address;
    /**
     * Rows shared by the adapter, validation and readReceiverInput: position 1 is the name, 2 the
     * phone and 4 the store code, so these positions must not move.
     */
    private ArrayList<ItemOptions> items;
    /**
     * Kept so that a second service error arriving while an earlier dialog is still added is
     * dropped instead of stacking dialogs.
     */
    private TextDialogFragment dialog;
    /**
     * Kept so onDestroyView can remove the same global layout listener that bindListeners added.
     */
    private ViewTreeObserver observer;

    @Override
    protected String getScreenName() {
        return "CartDeliveryCvsAddressFragment";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_cart_delivery_detail_cvs;
    }

    @Override
    protected void setupViews(View root) {
        // The activity's content root; the global layout listener moves focus here.
        contentView = getActivity().findViewById(android.R.id.content);
        webView = findViewIn(root, R.id.webview);
        rootLayout = findViewIn(root, R.id.layout_root);
        recyclerView = findViewIn(root, R.id.recyclerView);
        descriptionView = findViewIn(root, R.id.txt_description);
        selectStoreButton = findViewIn(root, R.id.btn_select_cvs);
        defaultAddressLayout = findViewIn(root, R.id.ll_default_address);
        defaultCheckIcon = findViewIn(root, R.id.iv_check_default_box);
    }

    @Override
    protected void loadArguments(Bundle args) {
        // The host must be a TTCheckOutActivity, or this cast throws.
        activity = (TTCheckOutActivity) getActivity();
        address = getArguments().getParcelable(BUNDLE_TAG_ADDRESS);
        express = getArguments().getParcelable(BUNDLE_TAG_EXPRESS);

        expressId = express.addressTypeSystem;
        expressUrl = express.url;
        // Country and type are overwritten whatever the passed address held; the country also
        // picks the shipping title in applyExpressToCheckout.
        address.country = "臺灣";
        address.type = "CVS";
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onActivityCreated(Bundle arguments) {
        super.onActivityCreated(arguments);
        activity.setCurrentFragment(this);

        // setupToolbar must run before bindListeners because it assigns backButton and nextButton,
        // and setupDescription must fill items before refreshAdapter hands them over.
        setupToolbar(getString(R.string.action_title_cart_delivery_pick_up));

        setupDescription();

        setupRecyclerView();

        bindListeners();

        refreshAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code passed when the store button starts the picker.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                //取得超商回傳
                String result = data.getStringExtra("hd.tintint.l.android.pages.CartDeliveryCvsProcessFragment.CVS_DATA");
                parseCvsResult(result);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (observer != null)
            observer.removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onActivityResult, so a store parsed there shows on the button when the screen
        // returns.
        refreshStoreLabel();
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void onStopHook() {

    }

    /**
     * An empty, blank or null-string row gets the required-fields message, or the select-store
     * message for row 4. Row 2 is then format-checked, and the row's visible flag is set true only
     * when no error remains. Example: phone "12345" passes the empty check, then fails
     * isTaiwanMobile, so the row gets the invalid-cellphone text and visible becomes false.
     */
    private String getFieldError(int position) {
        String errorText = null;

        if (items.get(position).value == null || AppUtils.isNullOrNullString(items.get(position).value.trim())) {
            errorText = getString(R.string.form_hint_required_fields);
            if (position == 4) errorText = getString(R.string.form_hint_select_store);
        }
        errorText = checkPhoneFormat(position, errorText);

        items.get(position).visible = errorText == null;
        return errorText;
    }

    private boolean validateForm() {
        String errorText = null;

        // Rows are checked store, phone, name, so the last failure wins: with an empty name and no
        // store, the name's required-fields message is shown. Each call also updates that row's
        // visible flag.
        if (getFieldError(4) != null) errorText = getFieldError(4);
        if (getFieldError(2) != null) errorText = getFieldError(2);//phone
        if (getFieldError(1) != null) errorText = getFieldError(1);//name

        if (errorText != null) activity.showMessage(errorText);
        // Refreshed even on success so the cleared visible flags reach the rows.
        refreshAdapter();
        return ((errorText) == null);
    }

    private String checkPhoneFormat(int position, String errorText) {
        // Only the phone row is format-checked, and only when it passed the empty check, so its
        // value is known to be non-null here.
        if (position == 2) {
            //no error from previous checked
            if (errorText == null) {
                //check mobile number format
                if (!Address.isTaiwanMobile(items.get(position).value.trim()))
                    errorText = getString(R.string.form_hint_cellphone_invalid);
            }
        }
        return errorText;
    }

    private void showServiceError(int statusCode, String status, String msg) {
        activity.hideLoading();
        // Loading is hidden first, then a second error is ignored while an earlier dialog is still
        // added.
        if (dialog != null && dialog.isAdded()) return;
        // A message equal to "null", ignoring case, is replaced by the generic unknown-error text.
        String text = AppUtils.equalsAnyIgnoreCase(msg, "null") ? getString(R.string.error_unknown) : msg;
        dialog = TextDialogFragment.newInstance(getString(R.string.alert_title_service_error), text, "", getString(R.string.confirm), new ButtonListener() {
            @Override
            public void onLeftClick(DialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }

            @Override
            public void onRightClick(DialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "");
    }

    /**
     * Also builds the item rows and turns defaultShipping on. The URL text is located inside
     * desc1, and because desc1 is appended first at offset 0, the same start and end mark it in
     * the builder.
     */
    private void setupDescription() {
        buildItems();
        address.defaultShipping = true;
        selectStoreButton.setText(getString(R.string.receiver_cvs_select_store));
        String desc1 = getString(R.string.cvs_description_service_hint1, getString(R.string.cvs_description_service_url));
        String desc2 = getString(R.string.cvs_description_service_hint2);
        String desc3 = getString(R.string.cvs_description_service_hint3);

        final int start = desc1.indexOf(getString(R.string.cvs_description_service_url));
        final int end = start + getString(R.string.cvs_description_service_url).length();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(desc1).append("\n");
        builder.append(desc2).append("\n");
        builder.append(desc3);
        builder.setSpan(new CvsLinkSpan(), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);

        descriptionView.setText(builder);

        // Without a LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Tapping the URL opens the localized service-terms page in a container activity with
     * container type 3.
     */
    class CvsLinkSpan extends ClickableSpan {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, TTContainerActivity.class);
            intent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2);
            intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 3);
            intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2", UrlBuilder.buildLocalizedUrl(activity, UrlBuilder.cvsServiceTermsPath));
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link in the brand color without the default underline.
            ds.setUnderlineText(false);
            ds.setColor(ContextCompat.getColor(activity, R.color.colorTinTint1));
        }
    }

    /**
     * Builds rows 0 to 4: a receiver header, the name and phone prefilled from the address, a
     * store header and the store code. Name and phone rows use the placeholder as name and start
     * label and value from the same address field.
     */
    private void buildItems() {
        items = new ArrayList<>();
        ItemOptions item;
        for (int i = 0; i < 5; i++) {
            item = new ItemOptions();
            switch (i) {
                case 0:
                    item.index = 4;
                    item.label = getString(R.string.receiver_cvs_receiver_title);
                    break;
                case 1:
                    item.index = 2;
                    item.name = getString(R.string.receiver_cvs_name_placeholder);
                    item.label = item.value = address.name;
                    break;
                case 2:
                    item.index = 2;
                    item.name = getString(R.string.receiver_cvs_phone_placeholder);
                    item.label = item.value = address.phone;
                    item.level = 3;
                    break;
                case 3:
                    item.index = 0;
                    item.label = getString(R.string.receiver_cvs_store_title);
                    item.checked = true;
                    break;
                case 4:
                    item.value = address.cvsCode;
                    item.expanded = false;
                    break;
            }
            items.add(item);
        }
    }

    private void setupRecyclerView() {
        // The adapter is created only once and reused if the views are set up again; its listener
        // is attached later in bindListeners.
        if (adapter == null) {
            adapter = new CheckoutDeliveryAdapter(activity, null);
        }

        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider_style2));
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);

        //no change animation when the items are refreshed
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void bindListeners() {
        observer = rootLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        // Tapping outside the fields hides the keyboard; the debounce drops taps that come too
        // soon after the last.
        rootLayout.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;
                activity.hideKeyboard(v);
            }
        });

        adapter.setListener(new CheckoutDeliveryAdapter.FieldListener() {
            @Override
            public void onFieldTouch(View v, int position) {
                activity.hideMessage();
            }

            // The adapter receives the row's validation error here, not its text, and each call
            // also updates the row's visible flag.
            @Override
            public String getFieldText(int position) {
                return getFieldError(position);
            }

            @Override
            public void setFieldText(String text, int position) {
                // Value and label are kept equal so the row keeps showing what was typed.
                items.get(position).value = text;
                items.get(position).label = text;
            }
        });

        backButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;
                activity.hideLoading();
                activity.hideKeyboard(v);
                activity.onBackPressed();
            }
        });

        nextButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;
                activity.hideMessage();
                // Nothing is sent unless rows 1, 2 and 4 pass, which also guarantees name and
                // phone are non-null for readReceiverInput.
                if (!validateForm()) return;

                readReceiverInput();
                //send request
                activity.showLoading();
                EditorServices.cartController.saveAddress(address.toNameValuePairs("address", true), new JsonObjectHandler(activity) {
                    @Override
                    public void onResult(int statusCode, String status, String msg, JSONObject json) {
                        // The reply may come after the fragment is detached; it is then ignored so
                        // no activity or view calls run for a gone screen.
                        if (!CartDeliveryCvsAddressFragment.this.isAdded()) return;
                        activity.hideLoading();
                        if (statusCode == 1) {
                            // The server's id replaces the 0 set by readReceiverInput before the
                            // address is passed on.
                            address.id = json.optJSONObject("data").optInt("address_id");

                            // The checkout's shipping fields are updated before the address is
                            // applied and the checkout screen is shown.
                            applyExpressToCheckout();

                            //call next
                            activity.applyAddress(address);
                            activity.showCheckoutFragment();
                        } else {
                            showServiceError(statusCode, status, msg);
                        }
                    }
                });
            }
        });

        selectStoreButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;
                activity.hideMessage();
                Intent intent = new Intent(activity, TTContainerActivity.class);
                intent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2);
                // Container type 4 loads expressUrl in the store-picker page, and the picked store
                // returns under request code 8.
                intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 4);
                intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1", expressUrl);
                activity.startActivityForResult(intent, 8);
            }
        });

        defaultAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips whether the saved address is marked default and swaps the check icon to
                // match.
                address.defaultShipping = !address.defaultShipping;
                if (address.defaultShipping) {
                    defaultCheckIcon.setImageResource(R.drawable.ic_check_checked);
                } else {
                    defaultCheckIcon.setImageResource(R.drawable.ic_check_normal);
                }
            }
        });
    }

    /**
     * Replaces the toolbar's content with an inflated title bar and takes backButton and
     * nextButton from it, so bindListeners can only run afterwards.
     */
    private void setupToolbar(final String title) {
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View actionBarView = inflater.inflate(R.layout.toolbar_base_next, null);
        final TextView actionTitle = actionBarView.findViewById(R.id.txt_action_title);
        actionTitle.setText(title);

        final Toolbar toolbar = activity.getToolbar();
        toolbar.removeAllViews();
        toolbar.addView(actionBarView);
        toolbar.setContentInsetsAbsolute(0, 0);

        backButton = findViewIn(toolbar, R.id.action_back);
        backButton.setImageResource(R.mipmap.icon_navigationbar_arrowback_dark);
        nextButton = findViewIn(toolbar, R.id.action_next);
        nextButton.setText(R.string.action_save);
    }

    private static final String BUNDLE_TAG_ADDRESS = "hd.tintint.l.android.fragment.CheckOut.CarDeliveryCvsAddressFragment.ADDRESS";
    private static final String BUNDLE_TAG_EXPRESS = "hd.tintint.l.android.fragment.CheckOut.CarDeliveryCvsAddressFragment.EXPRESS";

    /**
     * Packs the address and express as parcelables under the keys above; loadArguments reads them
     * back.
     */
    public static CartDeliveryCvsAddressFragment newInstance(TTCheckOutActivity.Express express, Address address) {
        CartDeliveryCvsAddressFragment fragment = new CartDeliveryCvsAddressFragment();
        Bundle bundle = new Bundle();

        bundle.putParcelable(BUNDLE_TAG_ADDRESS, address);
        bundle.putParcelable(BUNDLE_TAG_EXPRESS, express);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Copies shipping method, vendor and address type from the express into the activity's
     * checkout, and picks the title for the country fixed in loadArguments.
     */
    private void applyExpressToCheckout() {
        CheckOut data = activity.getCheckOut();
        data.shippingMethod = express.shippingMethod;
        data.shippingVendor = express.shippingVendor;
        data.addressType = express.addressTypeSystem;
        data.shippingMethodTitle = express.getTitleFor(address.country);
        activity.setCheckOut(data);
    }

    /**
     * Sets id to 0 before saving and stores trimmed name and phone taken from item rows 1 and 2.
     */
    private void readReceiverInput() {
        address.id = 0;
        address.name = items.get(1).value.trim();
        address.phone = items.get(2).value.trim();
    }

    /**
     * A positive gap between the root view's height and the visible frame's bottom of at most one
     * navigation bar moves focus to the content view. Example: height 2000, bottom 1880, bar 120
     * gives 120, so focus moves; with the keyboard up, bottom 1200 gives 800, which is too large.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            final Rect rect = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(rect);
            final int navigationbarHeight = DeviceUtils.getNavigationBarHeight(activity);
            final int heightDifference = rootLayout.getRootView().getHeight() - rect.bottom;
            final boolean isShown = heightDifference > 0 && heightDifference <= navigationbarHeight;

            if (isShown) {
                //move the focus to the content view
                contentView.requestFocus();
            }
        }
    };

    /**
     * With no store code the button prompts for a store; otherwise it shows the type title, store
     * name and address joined by spaces.
     */
    private void refreshStoreLabel() {
        if (AppUtils.isNullOrNullString(address.cvsCode)) {
            selectStoreButton.setText(getString(R.string.receiver_cvs_select_store));
        } else {
            String store = address.cvsTypeTitle + " " + address.cvsName + " " + address.address;
            selectStoreButton.setText(store);
        }
    }

    /**
     * Expects "key:value" pairs joined by "&", as sent from the picker page. A pair without ":"
     * yields a null value, only the text before a second colon is kept, unknown keys are ignored
     * and a repeated key keeps its last value.
     */
    public void parseCvsResult(String data) {
        String cvs_type = null;
        String cvs_code = null;
        String cvs_name = null;
        String cvs_address = null;
        String cvs_type_title = null;
        if (data != null) {
            String[] arr = data.split("&");

            for (int i = 0; i < arr.length; i++) {
                String s = arr[i];
                String[] pair = s.split(":");
                String key = pair[0];
                String value = pair.length > 1 ? pair[1] : null;
                if (key.equals("cvs_type")) {
                    cvs_type = value;
                } else if (key.equals("cvs_code")) {
                    cvs_code = value;
                } else if (key.equals("cvs_name")) {
                    cvs_name = value;
                } else if (key.equals("cvs_address")) {
                    cvs_address = value;
                } else if (key.equals("cvs_type_title")) {
                    cvs_type_title = value;
                }
            }
        }

        // The address changes only when all five fields are present and not null-strings;
        // otherwise it keeps its earlier store.
        if (!AppUtils.isNullOrNullString(cvs_type) && !AppUtils.isNullOrNullString(cvs_code) && !AppUtils.isNullOrNullString(cvs_name) && !AppUtils.isNullOrNullString(cvs_address) && !AppUtils.isNullOrNullString(cvs_type_title)) {
            address.cvsType = cvs_type;
            address.cvsCode = cvs_code;
            address.cvsName = cvs_name;
            address.address = cvs_address;
            address.cvsTypeTitle = cvs_type_title;
            // Filling row 4 lets the store check in validateForm pass; the button label follows in
            // onResume.
            items.get(4).value = cvs_code;
        }
    }

    /**
     * Does nothing until setupRecyclerView has created the adapter.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

}
