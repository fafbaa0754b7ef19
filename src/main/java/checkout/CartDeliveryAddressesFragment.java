/*
 * Shows the saved addresses the cart service returns for one shipping option (an `Express`) and
 * country, and lets the user pick one and choose whether it becomes the default. The pick either
 * goes back to the previous screen as a pending billing address or, together with the option's
 * shipping details, is applied to the checkout. `loadArguments` reads the option, country and
 * billing flag, and `onActivityCreated` builds the toolbar and listeners. Each `onResume` fetches
 * the list, which flows through `onAddressesReceived`, `findSelectedIndex` and
 * `setupRecyclerView`. The nested adapter reaches the activity and country through static fields,
 * and the done button reads the `selectedIndex` that the adapter's listener keeps current.
 */
package checkout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.core.BaseFragment;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.net.JsonObjectHandler;
import app.services.EditorServices;
import app.util2.AppUtils;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.customwidget.CustomTextView;
import hd.tintint.l.android.modal.Address;
import hd.tintint.l.android.modal.CheckOut;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CartDeliveryAddressesFragment extends BaseFragment {

    /**
     * Bundle keys written by newInstance and read back in loadArguments.
     */
    public static String ARG_EXPRESS = "hd.tintint.l.android.fragment.CheckOut.CartDeliveryAddressesFragment.EXPRESS";
    public static String ARG_COUNTRY = "hd.tintint.l.android.fragment.CheckOut.CartDeliveryAddressesFragment.COUNTRY";
    public static String ARG_IS_BILLING = "hd.tintint.l.android.fragment.CheckOut.CartDeliveryAddressesFragment.IS_BILLING";

    /**
     * Static so the static nested adapter can call the activity; every instance overwrites it in
     * loadArguments, so all instances share the last value.
     */
    private static TTCheckOutActivity checkOutActivity;
    /**
     * Static for the same reason as checkOutActivity; the adapter passes it to the personal
     * address form, and applyExpressToCheckOut uses it to look up the option's title.
     */
    private static String country;

    /**
     * Lists one row per address, then one trailing row that opens a form to add a new address. It
     * tracks which address row shows as checked and reports taps to the listener.
     */
    public static class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public interface OnAddressSelectedListener {
            public void onAddressSelected(int position);
        }

        // The last row is the "add address" cell, all others are addresses.
        private final int viewTypeAddress = 0;
        /**
         * Must differ from viewTypeAddress, since onCreateViewHolder picks the layout by comparing
         * against it.
         */
        private final int viewTypeAdd = 1;

        private Context context;
        private ArrayList<Address> addresses;
        private TTCheckOutActivity.Express express;
        private OnAddressSelectedListener listener;
        /**
         * Adapter index of the checked row, seeded from the fragment's selectedIndex and replaced
         * on each tap.
         */
        private int selectedPosition;
        /**
         * In billing mode rows hide their title, and the add row opens the personal form without a
         * country or shipping option.
         */
        private boolean billingMode;

        public AddressAdapter(Context context, ArrayList<Address> addresses, TTCheckOutActivity.Express express, int selectedPosition, boolean billingMode, OnAddressSelectedListener listener) {
            super();
            this.context = context;
            this.express = express;
            this.selectedPosition = selectedPosition;
            this.addresses = addresses;
            this.listener = listener;
            this.billingMode = billingMode;
        }

        @Override
        public int getItemViewType(int position) {
            // Position equal to the list size is the extra row added by getItemCount; with 3
            // addresses, positions 0 to 2 are addresses and 3 is the add row.
            if (position == addresses.size())
                return viewTypeAdd;
            return viewTypeAddress;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == viewTypeAdd) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_delivery_add_address, parent, false);
                return new AddAddressViewHolder(v);
            }
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_delivery_address, parent, false);
            return new AddressViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Both checks guard the cast below, since the add-row holder is only created for
            // viewTypeAdd.
            if (position == addresses.size() && holder instanceof AddAddressViewHolder) {
                // Label depends on the option's address type: "personal" gets the normal add text,
                // any other type gets the pick-up text.
                if (express.addressType.equals("personal"))
                    ((AddAddressViewHolder) holder).addButton.setText(R.string.cart_delivery_add_addresses);
                else
                    ((AddAddressViewHolder) holder).addButton.setText(R.string.cart_delivery_add_addresses_pick_up);
                ((AddAddressViewHolder) holder).root.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops the click when isTooSoon reports true.
                        if (super.isTooSoon())
                            return;

                        // Opens the form matching the address type; a type other than these three
                        // cases leaves the click without effect.
                        switch (express.addressType) {
                            case "personal":
                                if (billingMode)
                                    checkOutActivity.replaceFragment(CartDeliveryAddressFragment2.newInstanceWithOptions(null, null, new Address()));
                                else
                                    checkOutActivity.replaceFragment(CartDeliveryAddressFragment2.newInstanceWithOptions(country, express, new Address()));
                                break;
                            case "EF_LOCKER":
                                checkOutActivity.replaceFragment(CartDeliverySfAddressFragment.newInstance());
                                break;
                            case "CVS":
                                checkOutActivity.replaceFragment(CartDeliveryCvsAddressFragment.newInstance(express, new Address()));
                                break;
                        }
                    }
                });
            }

            // Address rows only; the add row was handled above.
            if (holder instanceof AddressViewHolder) {
                Address address = addresses.get(position);
                ((AddressViewHolder) holder).radioButton.setChecked(selectedPosition == holder.getLayoutPosition());
                if (billingMode)
                    ((AddressViewHolder) holder).titleText.setVisibility(View.GONE);
                bindAddress((AddressViewHolder) holder, address);

                if (listener != null) {
                    ((AddressViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores the tapped row, then rebinds every row so the previously
                            // checked box is cleared, and only then reports the position to the
                            // fragment.
                            selectedPosition = holder.getLayoutPosition();
                            notifyDataSetChanged();
                            if (listener != null)
                                listener.onAddressSelected(holder.getLayoutPosition());
                        }
                    });
                }
            }
        }

        private void bindAddress(AddressViewHolder holder, Address address) {


            // Recipient line is name, a space, then phone.
            String recipientLabelText = address.name + " " + address.phone;
            String titleLabelText = "";
            String addressLabelText = "";
            // Personal addresses get a title from the activity for the shipping method and address
            // country, and a line of postcode, a space, then country, city, area and street joined
            // with no separators. Other types show the store type title and store name, with only
            // the street line.
            if (express.addressType.equals("personal")) {
                titleLabelText = checkOutActivity.getExpressTitle(express.shippingMethod, address.country);
                addressLabelText = address.postcode + " " + address.country + address.city + address.area + address.address;
            } else {
                titleLabelText = address.cvsTypeTitle + " " + address.cvsName;
                addressLabelText = address.address;
            }

            holder.titleText.setText(titleLabelText);
            holder.recipientText.setText(recipientLabelText);
            holder.addressText.setText(addressLabelText);
        }

        @Override
        public int getItemCount() {
            // One more than the address count for the add row, so an empty list still shows a
            // single add cell.
            return addresses.size() + 1;
        }

        /**
         * Holder for the trailing row; root takes the click and addButton carries the label.
         */
        public class AddAddressViewHolder extends RecyclerView.ViewHolder {
            public View root;
            public TextView addButton;

            public AddAddressViewHolder(View v) {
                super(v);
                root = v;
                addButton = (TextView) v.findViewById(R.id.add_btn);
            }
        }

        /**
         * Holder for one address row; radioButton shows whether this row is the selected one.
         */
        public class AddressViewHolder extends RecyclerView.ViewHolder {
            public View root;
            public View divider;
            public CheckBox radioButton;
            public TextView titleText;
            public TextView recipientText;
            public CustomTextView addressText;

            public AddressViewHolder(View v) {
                super(v);
                root = v;
                divider = v.findViewById(R.id.view_divider);
                radioButton = (CheckBox) v.findViewById(R.id.img_radiobtn);
                titleText = (TextView) v.findViewById(R.id.txt_title);
                recipientText = (TextView) v.findViewById(R.id.txt_recipient);
                addressText = (CustomTextView) v.findViewById(R.id.txt_address);
            }
        }
    }

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AddressAdapter adapter;
    private ArrayList<Address> addresses;
    private TTCheckOutActivity.Express express;
    private ImageButton backButton;
    private Button doneButton;
    /**
     * Index into addresses that the done button uses; set by findSelectedIndex and by taps on
     * address rows.
     */
    private int selectedIndex;
    private View contentView;
    private TextDialogFragment errorDialog;
    private View layoutRoot;
    private LinearLayout defaultAddressLayout;
    private ImageView defaultCheckIcon;
    private TextView defaultTitle;
    /**
     * Starts true, is flipped by taps on defaultAddressLayout, and is written to the chosen
     * address's defaultShipping flag on done.
     */
    boolean useAsDefault = true;
    boolean isBilling = false;

    /**
     * Builds an Address from each array element, replaces the fragment's list, then recomputes the
     * selection before the adapter is set up so the right row starts checked.
     */
    private void onAddressesReceived(JSONArray addressArray) {
        ArrayList<Address> addresses = new ArrayList<>();
        for (int i = 0; i < addressArray.length(); i++) {
            JSONObject json = addressArray.optJSONObject(i);
            Address address = new Address(json);
            addresses.add(address);
        }
        this.addresses = addresses;
        selectedIndex = findSelectedIndex();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        layoutRoot.setVisibility(View.VISIBLE);
        // Created only when none exists yet; later calls reattach the existing instance with its
        // own list and selection.
        if (adapter == null)
            adapter = new AddressAdapter(checkOutActivity, addresses, express, selectedIndex, isBilling, new AddressAdapter.OnAddressSelectedListener() {
                @Override
                public void onAddressSelected(int position) {
                    // Ignores the add row's position so selectedIndex always points at a real
                    // address.
                    if (position != addresses.size())
                        selectedIndex = position;
                }
            });
        layoutManager = new LinearLayoutManager(checkOutActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Packs the shipping option, country and billing flag into the arguments so they are read back
     * in loadArguments.
     */
    public static CartDeliveryAddressesFragment newInstance(TTCheckOutActivity.Express express, String country, boolean isBilling) {
        Bundle bundle = new Bundle();
        CartDeliveryAddressesFragment fragment = new CartDeliveryAddressesFragment();
        bundle.putParcelable(ARG_EXPRESS, express);
        bundle.putString(ARG_COUNTRY, country);
        bundle.putBoolean(ARG_IS_BILLING, isBilling);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the index of the address whose id matches the checkout's shipping address, or, in
     * billing mode, the activity's shipping address when that is non-null. The loop does not stop
     * early, so the last match wins, and no match gives 0. Ids [5, 8, 8] with target 8 give 2.
     */
    private int findSelectedIndex() {
        int id = checkOutActivity.getCheckOut().shippingAddress.id;
        if (isBilling && checkOutActivity.getShippingAddress() != null)
            id = checkOutActivity.getShippingAddress().id;
        int selectedIndex = 0;
        for (int i = 0; i < addresses.size(); i++) {
            if (id == addresses.get(i).id)
                selectedIndex = i;
        }
        return selectedIndex;
    }

    /**
     * Copies the option's method, vendor, system address type and country-specific title into the
     * checkout, then hands the checkout object back to the activity.
     */
    private void applyExpressToCheckOut() {
        CheckOut c = checkOutActivity.getCheckOut();
        c.shippingMethod = express.shippingMethod;
        c.shippingVendor = express.shippingVendor;
        c.addressType = express.addressTypeSystem;
        c.shippingMethodTitle = express.getTitleFor(country);
        checkOutActivity.setCheckOut(c);
    }

    private void setupListeners() {

        backButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon())
                    return;

                // Clears any loading indicator left by a fetch still in flight before leaving the
                // screen.
                checkOutActivity.hideLoading();
                checkOutActivity.onBackPressed();
            }
        });

        doneButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                // The add row can never be selectedIndex, because the selection listener skips its
                // position.
                Address address = addresses.get(selectedIndex);
                address.defaultShipping = useAsDefault;
                // Billing stores the address as pending and goes back. Otherwise the shipping
                // option is applied before the address, and then the checkout screen is shown.
                if (isBilling) {
                    checkOutActivity.setPendingAddress(address);
                    checkOutActivity.onBackPressed();
                } else {
                    applyExpressToCheckOut();
                    checkOutActivity.applyAddress(address);
                    checkOutActivity.showCheckoutFragment();
                }
            }
        });
        defaultAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The compound assignment flips useAsDefault and yields the new value, so true
                // shows the checked icon.
                if (useAsDefault ^= true)
                    defaultCheckIcon.setImageResource(R.drawable.ic_check_checked);
                else
                    defaultCheckIcon.setImageResource(R.drawable.ic_check_normal);

            }
        });
    }

    /**
     * Replaces the toolbar's children with a freshly inflated bar carrying the title. backButton
     * is looked up inside it, so this must run before setupListeners binds its click.
     */
    private void setupToolbar(String title) {
        LayoutInflater inflater = (LayoutInflater) checkOutActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionBar = inflater.inflate(R.layout.toolbar_base_new, null);
        ((TextView) actionBar.findViewById(R.id.txt_action_title)).setText(title);
        Toolbar toolbar = checkOutActivity.getToolbar();
        toolbar.removeAllViews();
        toolbar.addView(actionBar);
        toolbar.setContentInsetsAbsolute(0, 0);

        backButton = (ImageButton) findViewIn(toolbar, R.id.action_back);
        backButton.setImageResource(R.mipmap.icon_navigationbar_arrowback_dark);

    }

    /**
     * Shows loading and requests the address list for this option's type and country.
     * address_type_system is sent only when isNullOrNullString is false for it, and limit is sent
     * as an empty value.
     */
    private void fetchAddresses() {
        checkOutActivity.showLoading();
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("address_type", express.addressType));
        params.add(new BasicNameValuePair("country", country));
        if (!AppUtils.isNullOrNullString(express.addressTypeSystem))
            params.add(new BasicNameValuePair("address_type_system", express.addressTypeSystem));

        params.add(new BasicNameValuePair("limit", ""));
        EditorServices.cartController.getAddressList(params, new JsonObjectHandler(checkOutActivity) {
            @Override
            public void onResult(int code, String message, String messageDetail, JSONObject response) {
                // The reply can arrive after the fragment has been detached; all view and resource
                // work below needs it attached.
                if (!isAdded()) {
                    return;
                }
                layoutRoot.setVisibility(View.VISIBLE);
                checkOutActivity.hideLoading();
                // Code 1 is success, and the list is read from data.address. An empty array leaves
                // the list unset and the recycler without an adapter, while the layout is still
                // made visible.
                if (code == 1) {
                    JSONObject dataJSON = response.optJSONObject("data");
                    JSONArray addressArray = dataJSON.optJSONArray("address");
                    if (addressArray.length() > 0) {
                        onAddressesReceived(addressArray);
                    }
                } else {
                    showError(code, message, messageDetail);
                }
            }
        });
    }

    /**
     * Hides loading and skips the dialog if one is already showing. A detail equal to "null" in
     * any case is replaced by the generic unknown-error text.
     */
    private void showError(int errorCode, String errorMessage, String errorMessageDetail) {
        checkOutActivity.hideLoading();
        if (errorDialog != null && errorDialog.isAdded())
            return;

        if (AppUtils.equalsAnyIgnoreCase(errorMessageDetail, "null")) {
            errorMessageDetail = getString(R.string.error_unknown);
        }
        // Left button text is empty. Dismissing by the left button stays on this screen, while the
        // confirm button dismisses and goes back.
        errorDialog = TextDialogFragment.newInstance(getString(R.string.alert_title_service_error), errorMessageDetail, "", getString(R.string.confirm), new ButtonListener() {

            @Override
            public void onLeftClick(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(DialogFragment dialog) {
                dialog.dismiss();
                checkOutActivity.onBackPressed();
            }
        });
        errorDialog.show(getChildFragmentManager(), "");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_cart_delivery_addresses;
    }

    @Override
    protected void setupViews(View view) {
        contentView = getActivity().findViewById(android.R.id.content);
        recyclerView = (RecyclerView) findViewIn(view, R.id.recyclerView);
        doneButton = (Button) findViewIn(view, R.id.done_btn);
        layoutRoot = findViewIn(view, R.id.layout_root);
        defaultAddressLayout = (LinearLayout) findViewIn(view, R.id.ll_default_address);
        defaultCheckIcon = (ImageView) findViewIn(view, R.id.iv_check_default_box);
        defaultTitle = (TextView) findViewIn(view, R.id.tv_default_title);
    }

    @Override
    protected void loadArguments(Bundle savedInstanceState) {
        // Also updates the static activity and country that the adapter reads.
        checkOutActivity = (TTCheckOutActivity) getActivity();
        Bundle arguments = getArguments();
        express = arguments.getParcelable(ARG_EXPRESS);
        country = arguments.getString(ARG_COUNTRY);
        isBilling = arguments.getBoolean(ARG_IS_BILLING, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment with the activity as the one currently shown.
        checkOutActivity.setCurrentFragment(this);

        // Personal addresses get the address-list title, and the default checkbox label depends on
        // billing mode. Every other type gets the store-process title and the store default label.
        if (express.addressType.equals("personal")) {
            setupToolbar(getString(R.string.action_title_cart_delivery_addresses));
            if (isBilling)
                defaultTitle.setText(R.string.checkout_set_default_billing_address_title);
            else
                defaultTitle.setText(R.string.checkout_set_default_address_title);
        } else {
            setupToolbar(getString(R.string.action_title_cart_delivery_cvs_process));
            defaultTitle.setText(R.string.checkout_set_default_cvs_address_title);
        }
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, so the list is reloaded after returning from an add-address
        // form.
        fetchAddresses();
    }

    @Override
    protected String getScreenName() {
        // Fixed name this screen reports to the base fragment.
        return "CartDeliveryAddressesFragment";
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void onStopHook() {

    }

    @Override
    protected void initData() {

    }

}
