/*
 * Lets the shopper pick a destination country and a delivery method during checkout, then opens
 * the matching address screen. The fragment holds the chosen country index and express, builds
 * five fixed header rows, and passes them with that country's express list to
 * DeliveryMethodAdapter, which adds one selectable row per express plus a normal/urgent toggle
 * row. The setup order in onActivityCreated matters: country data must load before the header rows
 * and adapter are built, and onResume then pushes the data into the adapter. The next button asks
 * the server for one saved address of the chosen type and picks the following screen from the
 * reply.
 */
package checkout;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.cart.CartHelper;
import app.core.BaseFragment;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.model.Dexpress;
import app.model.ItemOptions;
import app.net.JsonObjectHandler;
import app.res.TTSdkConfig;
import app.services.EditorServices;

import com.cyvetra.android.design.view.TTLoadingView;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.modal.Address;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.AppUtils;

public class CartDeliveryMethodFragment extends BaseFragment {

    /**
     * Bundle key for the optional value given to newInstance; loadArguments copies it into
     * initialDeliveryType, where it is matched against country tags.
     */
    private static final String DELIVERY_TYPE_KEY = "hd.tintint.l.android.fragment.CheckOut.CartDeliveryMethodFragment";

    private TTCheckOutActivity checkOutActivity;
    private View contentView;
    private View rootLayout;
    private RecyclerView recyclerView;
    private TextView alertText;
    private Button nextButton;
    private ImageButton backButton;
    private LinearLayoutManager layoutManager;
    private DeliveryMethodAdapter adapter;
    private TextDialogFragment serviceErrorDialog;

    /**
     * Index shared by countryNames and countryTags, which are loaded from two parallel string
     * arrays; every country lookup in this class reads both arrays at this index.
     */
    private int selectedCountryIndex;
    private String[] countryNames;
    private String[] countryTags;
    /**
     * Express the fragment wants shown as selected; updateData only uses it as a hint and falls
     * back to the first listed express when it is not in the filtered list.
     */
    private TTCheckOutActivity.Express selectedExpress;
    /**
     * Five header rows, built once; row 1 carries the current country and is edited in place when
     * the country changes.
     */
    private ArrayList<ItemOptions> deliveryMethods;
    private String initialDeliveryType;

    /**
     * Country picker, kept so that a second tap on the country row does not open another picker
     * while this one is showing.
     */
    private AlertDialog dialog;

    /**
     * Clears the activity's shared toolbar and adds a freshly inflated title bar. The back button
     * is looked up inside that new bar, so setupClickListeners must run after this to wire it.
     */
    private void setupToolbar(String title) {
        LayoutInflater inflater = (LayoutInflater) this.checkOutActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionView = inflater.inflate(R.layout.toolbar_base_new, null);
        ((TextView) actionView.findViewById(R.id.txt_action_title)).setText(title);
        Toolbar toolbar = this.checkOutActivity.getToolbar();
        toolbar.removeAllViews();
        toolbar.addView(actionView);
        toolbar.setContentInsetsAbsolute(0, 0);
        backButton = (ImageButton) this.findViewIn(toolbar, R.id.action_back);
        backButton.setImageResource(R.mipmap.icon_navigationbar_arrowback_dark);
    }

    /**
     * Only one error dialog is shown at a time. The errorMessage argument is used as the message,
     * and the literal text "null" is replaced with the generic error string.
     */
    private void showServiceError(int code, String message, String errorMessage) {
        // Loading is hidden first, so the spinner started by the next button stops even when an
        // error dialog is already up and no new one is shown.
        this.checkOutActivity.hideLoading();
        if((this.serviceErrorDialog != null) && (this.serviceErrorDialog.isAdded()))
            return;

        if(AppUtils.equalsAnyIgnoreCase(errorMessage, "null"))
            errorMessage = getString(R.string.error_unknown);

        this.serviceErrorDialog = TextDialogFragment.newInstance(getString(R.string.alert_title_service_error), errorMessage,
                "", getString(R.string.confirm), new ButtonListener() {
                    @Override
                    public void onLeftClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                });
        this.serviceErrorDialog.show(this.getChildFragmentManager(), "");
    }

    /**
     * Upper-cases the device country code before each compare and maps it to a country tag; any
     * code not listed, such as "DE", keeps the tag used for "TW". The tag is then resolved through
     * indexOfCountryTag, so a tag missing from the resource array gives index 0.
     */
    private int findDefaultCountryIndex() {
        String countryCode = AppUtils.getCountryCode();
        String defaultTag = "臺灣";
        if (!countryCode.toUpperCase().equals("TW")) {
            if (countryCode.toUpperCase().equals("CN")) {
                defaultTag = "中國";
            } else if (countryCode.toUpperCase().equals("HK")) {
                defaultTag = "香港";
            } else if (countryCode.toUpperCase().equals("MO")) {
                defaultTag = "澳門";
            } else if (countryCode.toUpperCase().equals("SG")) {
                defaultTag = "新加坡";
            } else if (countryCode.toUpperCase().equals("MY")) {
                defaultTag = "馬來西亞";
            } else if (countryCode.toUpperCase().equals("TH")) {
                defaultTag = "泰國";
            } else if (countryCode.toUpperCase().equals("PH")) {
                defaultTag = "菲律賓";
            } else if (countryCode.toUpperCase().equals("JP")) {
                defaultTag = "日本";
            } else if (countryCode.toUpperCase().equals("KR")) {
                defaultTag = "韓國";
            } else if (countryCode.toUpperCase().equals("US")) {
                defaultTag = "美國";
            } else if (countryCode.toUpperCase().equals("CA")) {
                defaultTag = "加拿大";
            }
        }
        return indexOfCountryTag(defaultTag);
    }

    /**
     * Linear search with exact string equality. An unknown or null tag yields 0, the first
     * country, rather than -1, so callers always get an index inside the arrays.
     */
    private int indexOfCountryTag(String tag) {
        for (int i = 0; i < countryTags.length; i++) {
            if (countryTags[i].equals(tag)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Rebuilds the alert text on every call, but loads the country arrays and the initial
     * selection only on the first call. The country is chosen from the argument tag first, then
     * the activity's stored shipping country, then the device locale.
     */
    private void loadDeliveryData() {
        String covid19Alert = checkOutActivity.getString(R.string.delivery_covid19_alert, checkOutActivity.getString(R.string.see_more));
        // The see-more text is inserted into the alert string and then found again by searching
        // for it. The link span covers exactly that text: a see-more text of length 8 starting at
        // 40 gives a span from 40 to 48.
        int myTargetStart = covid19Alert.indexOf(checkOutActivity.getString(R.string.see_more));
        int myTargetEnd = myTargetStart + checkOutActivity.getString(R.string.see_more).length();
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(covid19Alert);
        spannable.setSpan(new CartHelper.ContainerLinkSpan(this.checkOutActivity), myTargetStart, myTargetEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        alertText.setText(spannable);
        // LinkMovementMethod is what makes the span clickable inside a plain TextView.
        alertText.setMovementMethod(LinkMovementMethod.getInstance());

        // Avoid reloading data if already loaded
        if (countryTags != null) {
            // Selection fields outlive the view, so a rebuilt view keeps the earlier country and
            // express. The alert above still has to be set again because its TextView is new.
            return;
        }
        countryNames = getResources().getStringArray(R.array.country_name);
        countryTags = getResources().getStringArray(R.array.country_tag);

        // Select country if not already set
        if (AppUtils.isNullOrNullString(initialDeliveryType)) {
            String existingAddress = this.checkOutActivity.getShippingCountry();
            if (AppUtils.isNullOrNullString(existingAddress)) {
                selectedCountryIndex = findDefaultCountryIndex();
            } else {
                selectedCountryIndex = indexOfCountryTag(existingAddress);
            }
        } else {
            selectedCountryIndex = indexOfCountryTag(initialDeliveryType);
        }

        // Select delivery method if not already set
        String shippingMethod = this.checkOutActivity.getShippingMethod();
        String addressType = this.checkOutActivity.getAddressType();
        // When the activity already has a shipping method, the matching express for this country
        // is reselected. If getAddressType() is set, addressTypeSystem must match as well. With no
        // match, selectedExpress stays as it was, and updateData then falls back to the first row.
        if (!AppUtils.isNullOrNullString(shippingMethod)) {
            // Expresses are looked up for the selected country tag, so selectedCountryIndex must
            // be set before this line.
            ArrayList<TTCheckOutActivity.Express> expresses = this.checkOutActivity.getExpressListWithout(countryTags[selectedCountryIndex]);
            for (TTCheckOutActivity.Express express : expresses) {
                if (express.shippingMethod.equals(shippingMethod)) {
                    if (AppUtils.isNullOrNullString(addressType)) {
                        selectedExpress = express;
                        break;
                    } else if (express.addressTypeSystem.equals(addressType)) {
                        selectedExpress = express;
                        break;
                    }
                }
            }
        } else {
            // shippingMethod is empty now, select first option by default
            selectedExpress = this.checkOutActivity.getExpressList().get(0);
        }

    }

    /**
     * The adapter is created only once, so its normal/urgent mode and selection survive when the
     * view is rebuilt. The layout manager, divider and adapter are attached to the current
     * RecyclerView on every call.
     */
    private void setupRecyclerView() {
        if(adapter == null) {
            adapter = new DeliveryMethodAdapter(checkOutActivity, new DeliveryMethodAdapter.DeliveryMethodListener() {
                @Override
                public void onExpressSelected(TTCheckOutActivity.Express express) {
                    // Keeps the fragment's copy in step, so the next refreshDeliveryView reselects
                    // the same express.
                    selectedExpress = express;
                }

                @Override
                public void onCountryClicked() {
                    showCountryPicker();
                }

                @Override
                public String getNormalDescription() {
                    // The description under the normal option shows the latest cart date when
                    // there is one; an empty string makes the adapter hide that text.
                    String date = CartHelper.latestCartDate(checkOutActivity.getCheckOut().carts);
                    if (!AppUtils.isNullOrNullString(date)) {
                        return checkOutActivity.getString(R.string.checkout_cart_workdays, date);
                    }
                    return "";
                }

                @Override
                public ArrayList<Dexpress> getSpecialExpresses() {
                    return checkOutActivity.getOptions();
                }

                @Override
                public String getPreselectedCode() {
                    // A non-empty code makes the adapter start in urgent mode with the special
                    // option of that value preselected.
                    return checkOutActivity.getCheckOut().dexpressValue;
                }
            });
        }
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(checkOutActivity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(checkOutActivity, R.drawable.divider_style2));

        layoutManager = new LinearLayoutManager(checkOutActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Builds the rows shown above the express rows. Their positions must match getItemViewType: 0,
     * 2 and 4 are titles, 1 is the country and 3 is the normal/urgent toggle. It reads the country
     * arrays and index, so loadDeliveryData must run first.
     */
    private void buildDeliveryMethodList() {
        if (deliveryMethods != null) {
            return;
        }
        deliveryMethods = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            ItemOptions option = new ItemOptions();
            // Position 3 gets an empty ItemOptions, because the toggle row is bound without
            // reading methodItems.
            switch (i) {
                case 0:
                    option.label = checkOutActivity.getString(R.string.delivery_method_select_country);
                    break;
                case 1:
                    option.value = countryTags[selectedCountryIndex];
                    option.label = countryNames[selectedCountryIndex];
                    break;
                case 2:
                    option.label = checkOutActivity.getString(R.string.delivery_method_select_special_express);
                    break;
                case 4:
                    option.label = checkOutActivity.getString(R.string.delivery_method_select_method);
                    break;
            }
            deliveryMethods.add(option);
        }
    }

    @Override
    protected String getScreenName() {
        return "CartDeliveryMethodFragment";
    }

    /**
     * Creates the fragment with no argument bundle, so the country comes from the activity or the
     * locale.
     */
    public static CartDeliveryMethodFragment newInstance() {
        return newInstance(null);
    }

    /**
     * A value rejected by AppUtils.isNullOrNullString leaves the fragment without arguments, just
     * as the no-argument overload does.
     */
    public static CartDeliveryMethodFragment newInstance(String deliveryType) {
        CartDeliveryMethodFragment fragment = new CartDeliveryMethodFragment();
        if (!AppUtils.isNullOrNullString(deliveryType)) {
            Bundle bundle = new Bundle();
            bundle.putString(DELIVERY_TYPE_KEY, deliveryType);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_cart_delivery_method;
    }

    @Override
    protected void setupViews(View view) {
        // Taken from the activity's content root, not from this fragment's layout.
        contentView = getActivity().findViewById(android.R.id.content);
        rootLayout = findView(R.id.layout_root);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        alertText = (TextView) findView(R.id.txt_alert);
        nextButton = (Button) findView(R.id.btn_next);
    }

    @Override
    protected void loadArguments(Bundle savedInstanceState) {
        // The cast ties this fragment to TTCheckOutActivity; every later step reads checkout state
        // from it.
        checkOutActivity = (TTCheckOutActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            String deliveryType = bundle.getString(DELIVERY_TYPE_KEY);
            if (!AppUtils.isNullOrNullString(deliveryType)) {
                this.initialDeliveryType = deliveryType;
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment registers itself with the activity before the toolbar and data are built.
        checkOutActivity.setCurrentFragment(this);
        setupToolbar(getString(R.string.action_title_cart_delivery_method));
        // loadDeliveryData sets countryTags and selectedCountryIndex, which
        // buildDeliveryMethodList reads. setupRecyclerView creates the adapter that the next
        // button later queries, and backButton exists only after setupToolbar.
        loadDeliveryData();
        buildDeliveryMethodList();
        setupRecyclerView();
        setupClickListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void onStopHook() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Data reaches the adapter here rather than in setupRecyclerView, so returning from a
        // later screen filters the expresses again for the current country.
        refreshDeliveryView();
    }

    /**
     * Used when the server reports at least one saved address. It opens the address list for the
     * adapter's selected express and the current country tag.
     */
    private void navigateToDefaultAddress() {
        TTCheckOutActivity.Express express = adapter.getSelectedExpress();
        String country = countryTags[selectedCountryIndex];
        checkOutActivity.replaceFragment(CartDeliveryAddressesFragment.newInstance(express, country, false));
    }

    /**
     * Used when no saved address exists. It opens an empty address form chosen by the express's
     * addressType: "personal" gets CartDeliveryAddressFragment2 with the country, "CVS" gets
     * CartDeliveryCvsAddressFragment, "EF_LOCKER" gets a form built without the express, and any
     * other value opens nothing.
     */
    private void navigateToSpecialAddress() {
        String country = countryTags[selectedCountryIndex];
        TTCheckOutActivity.Express express = adapter.getSelectedExpress();
        String shippingMethod = express.shippingMethod;
        String addressType = express.addressType;
        switch (addressType) {
            case "personal":
                checkOutActivity.replaceFragment(CartDeliveryAddressFragment2.newInstanceWithOptions(country, express, new Address()));
                break;
            case "CVS":
                checkOutActivity.replaceFragment(CartDeliveryCvsAddressFragment.newInstance(express, new Address()));
                break;
            case "EF_LOCKER":
                checkOutActivity.replaceFragment(CartDeliverySfAddressFragment.newInstance());
                break;
        }
    }

    /**
     * Passes the country tag, the header rows, the wanted express and that country's express list
     * to the adapter, which filters again and redraws every row.
     */
    private void refreshDeliveryView() {
        if (adapter != null) {
            adapter.updateData(countryTags[selectedCountryIndex], deliveryMethods, selectedExpress,
                    checkOutActivity.getExpressListWithout(countryTags[selectedCountryIndex]));
            // The alert shows for every country except the TW tag, and only when pauseMailEnabled is
            // set. INVISIBLE keeps its space in the layout.
            if (!countryTags[selectedCountryIndex].equals("臺灣") && TTSdkConfig.pauseMailEnabled) {
                alertText.setVisibility(View.VISIBLE);
            } else {
                alertText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The single-choice listener does nothing, because the choice is read only when Done is
     * pressed; Cancel or dismissing the dialog keeps the old country.
     */
    private void showCountryPicker() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(checkOutActivity, R.style.TTAlertDialogStyle);
        builder.setSingleChoiceItems(countryNames, selectedCountryIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) { }
        });
        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The list starts checked at selectedCountryIndex. Getting the same index back
                // means nothing changed, so no refresh is needed.
                int newIndex = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
                dialogInterface.dismiss();
                if (selectedCountryIndex == newIndex) {
                    return;
                }
                selectedCountryIndex = newIndex;
                // The express is reset because the old one may not be offered for the new country;
                // updateData selects row 0 when this entry is not in the filtered list.
                selectedExpress = checkOutActivity.getExpressList().get(0);
                // Header row 1 is rewritten in place so the country row shows the new name after
                // refreshDeliveryView.
                deliveryMethods.get(1).label = countryNames[selectedCountryIndex];
                deliveryMethods.get(1).value = countryTags[selectedCountryIndex];
                refreshDeliveryView();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog = builder.setCancelable(true).create();
        dialog.show();
    }

    /**
     * Both buttons use DebouncedClickListener, and its isTooSoon check drops taps that come too
     * close together.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if(super.isTooSoon())
                    return;

                checkOutActivity.hideLoading();
                // Clears the activity's special option index before leaving, so going back does
                // not keep an urgent option.
                checkOutActivity.setSelectedOptionIndex(-1);
                checkOutActivity.onBackPressed();
            }
        });
        this.nextButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if(super.isTooSoon())
                    return;

                checkOutActivity.showLoading();
                checkOutActivity.setLoadingStyle(TTLoadingView.STYLE_DEFAULT);
                // The activity's pending state is cleared before the address lookup is sent.
                checkOutActivity.setPendingAddress(null);

                String country = countryTags[selectedCountryIndex];
                // The express is read from the adapter rather than from selectedExpress, because
                // the adapter's index is what the user last saw checked.
                TTCheckOutActivity.Express express = adapter.getSelectedExpress();

                // Gives -1 in normal mode, otherwise the index of the highlighted special button.
                checkOutActivity.setSelectedOptionIndex(adapter.getSelectedSpecialIndex());

                String addressType = express.addressType;
                String addressTypeSystem = express.addressTypeSystem;
                // address_type and country are always sent, and address_type_system only when the
                // express has one. limit is 1 because the reply only needs to tell whether any
                // address exists.
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("address_type", addressType));
                params.add(new BasicNameValuePair("country", country));
                if (!AppUtils.isNullOrNullString(addressTypeSystem)) {
                    params.add(new BasicNameValuePair("address_type_system", addressTypeSystem));
                }
                params.add(new BasicNameValuePair("limit", "1"));
                EditorServices.cartController.getAddressList(params, new JsonObjectHandler(checkOutActivity) {
                    @Override
                    public void onResult(int result, String message, String errorMessage, JSONObject jsonObject) {
                        checkOutActivity.hideLoading();

                        // The reply can arrive after the user has left this screen; without this
                        // check getString and navigation would run on a detached fragment.
                        if(!CartDeliveryMethodFragment.this.isAdded())
                            return;
                        if (result == 1) {
                            // The stack returns to the checkout screen first, and one of the
                            // navigate methods then pushes the address screen.
                            checkOutActivity.popToCheckoutFragment();
                            // data.address is read, and a non-empty array means a saved address of
                            // this type already exists.
                            JSONArray addresses = jsonObject.optJSONObject("data").optJSONArray("address");
                            if (addresses.length() > 0) {
                                navigateToDefaultAddress();
                            } else {
                                navigateToSpecialAddress();
                            }
                        } else {
                            showServiceError(result, message, errorMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Rows 0 to 4 come from methodItems, and each following position p shows
     * filteredExpresses.get(p - 5). deliveryType decides which expresses are listed by matching it
     * against each express's shipping types for countryTag.
     */
    public static class DeliveryMethodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public interface DeliveryMethodListener {
            void onExpressSelected(TTCheckOutActivity.Express express);
            void onCountryClicked();
            String getNormalDescription();
            ArrayList<Dexpress> getSpecialExpresses();
            String getPreselectedCode();
        }

        private final int viewTypeTitle = 0;
        private final int viewTypeCountry = 1;
        private final int viewTypeNormal = 2;
        private final int viewTypeSpecial = 3;
        /**
         * These strings are compared with the entries of getShippingTypesFor, so they decide which
         * expresses the list shows.
         */
        private final String deliveryTypeNormal = "normal";
        private final String deliveryTypeUrgent = "urgent";

        private Context context;
        private DeliveryMethodListener listener;
        private String deliveryType;
        /**
         * Index into filteredExpresses, not an adapter position.
         */
        private int selectedIndex;
        /**
         * Preselection state from the constructor. A value of 0 or more is the special option that
         * matches the preselected code and waits to be applied on bind; -1 means no option
         * matched; -2 means the preselection has been handled.
         */
        private int pendingSpecialIndex;
        /**
         * Index into listener.getSpecialExpresses() of the highlighted special button.
         */
        private int specialSelectedIndex;

        private String countryTag;
        private ArrayList<ItemOptions> methodItems = new ArrayList<>();
        private ArrayList<TTCheckOutActivity.Express> normalExpresses = new ArrayList<>();
        private ArrayList<TTCheckOutActivity.Express> filteredExpresses = new ArrayList<>();

        public class SectionTitleViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText;

            public SectionTitleViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.txt_content);
            }
        }

        public class CountryViewHolder extends RecyclerView.ViewHolder {
            public TextView countryText;

            public CountryViewHolder(View itemView) {
                super(itemView);
                countryText = (TextView) itemView.findViewById(R.id.txt_country);
            }
        }

        /**
         * The CheckBox serves as a radio mark; onBindViewHolder checks only the row at
         * selectedIndex.
         */
        public class ExpressViewHolder extends RecyclerView.ViewHolder {
            public CheckBox radioCheckBox;
            public TextView expressLabel;

            public ExpressViewHolder(View itemView) {
                super(itemView);
                radioCheckBox = (CheckBox) itemView.findViewById(R.id.img_radiobtn);
                expressLabel = (TextView) itemView.findViewById(R.id.txt_delivery_method);
            }
        }

        public class SpecialExpressViewHolder extends RecyclerView.ViewHolder {
            public RadioGroup radioGroup;
            public RadioButton normalRadio;
            public RadioButton specialRadio;
            public View divider;
            public TextView normalDescription;
            public LinearLayout specialExpressGroup;
            public TextView specialDescription;
            public LinearLayout specialButtonGroup;

            public SpecialExpressViewHolder(View itemView) {
                super(itemView);
                radioGroup = (RadioGroup) itemView.findViewById(R.id.radio_group);
                normalRadio = (RadioButton) itemView.findViewById(R.id.rb_normal);
                specialRadio = (RadioButton) itemView.findViewById(R.id.rb_special);
                divider = itemView.findViewById(R.id.line);
                normalDescription = (TextView) itemView.findViewById(R.id.tv_normal_description);
                specialExpressGroup = (LinearLayout) itemView.findViewById(R.id.ll_special_express_group);
                specialDescription = (TextView) itemView.findViewById(R.id.tv_special_description);
                specialButtonGroup = (LinearLayout) itemView.findViewById(R.id.ll_special_express_btn_group);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Any type not listed, which in practice is viewTypeNormal, gets the express row
            // layout.
            switch (viewType) {
                case viewTypeTitle:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_delivery_section_title, parent, false);
                    return new SectionTitleViewHolder(view);
                case viewTypeCountry:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_delivery_method_counrty, parent, false);
                    return new CountryViewHolder(view);
                case viewTypeSpecial:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_delivery_method_special_express, parent, false);
                    return new SpecialExpressViewHolder(view);
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_delivery_method, parent, false);
                    return new ExpressViewHolder(view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The mapping is fixed by position: for example position 3 is the toggle row and
            // position 7 is an express row.
            switch (position) {
                case 0:
                case 2:
                case 4:
                    return viewTypeTitle;
                case 1:
                    return viewTypeCountry;
                case 3:
                    return viewTypeSpecial;
                default:
                    return viewTypeNormal;
            }
        }

        /**
         * Reads by selectedIndex, which updateData and the row clicks keep inside the filtered
         * list.
         */
        private TTCheckOutActivity.Express getSelectedExpress() {
            return filteredExpresses.get(selectedIndex);
        }

        private int getSelectedSpecialIndex() {
            // In normal mode this returns -1, even if a button was highlighted earlier in urgent
            // mode.
            if (deliveryType.equals(deliveryTypeUrgent)) {
                return specialSelectedIndex;
            }
            return -1;
        }

        /**
         * A full redraw is needed because both the old and the new checked rows change, and the
         * row count can change too.
         */
        private void selectExpress(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        private void reloadFilteredExpresses() {
            // Runs after deliveryType changes. getItemCount applies the same filter, so the row
            // count and the list stay in agreement.
            filteredExpresses = filterExpresses(deliveryType);
        }

        private void bindSpecialButtons(SpecialExpressViewHolder holder) {
            // update the description of current selected option
            if (specialSelectedIndex > -1) {
                Dexpress express = listener.getSpecialExpresses().get(specialSelectedIndex);
                holder.specialDescription.setText(express.getHint());
                for (int i = 0; i < holder.specialButtonGroup.getChildCount(); i++) {
                    View childLayout = holder.specialButtonGroup.getChildAt(i);
                    TextView tvBtn = (TextView) childLayout.findViewById(R.id.tv_btn);
                    if (i == specialSelectedIndex) {
                        tvBtn.setTextColor(context.getResources().getColor(R.color.colorWhite));
                        tvBtn.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_corners_primary));
                    } else {
                        tvBtn.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        tvBtn.setBackground(context.getResources().getDrawable(R.drawable.bg_frame_border_corners_gray2));
                    }
                }
            }
        }

        /**
         * True when any currently filtered express lists "urgent" for this country; the bind hides
         * the urgent radio otherwise.
         */
        private boolean hasUrgentExpress() {
            for (TTCheckOutActivity.Express express : filteredExpresses) {
                if (express.getShippingTypesFor(countryTag).contains("urgent")) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Keeps, in their original order, the expresses whose shipping types for countryTag
         * contain the given type.
         */
        private ArrayList<TTCheckOutActivity.Express> filterExpresses(String type) {
            ArrayList<TTCheckOutActivity.Express> express = new ArrayList<>();
            for (TTCheckOutActivity.Express item : normalExpresses) {
                if (item.getShippingTypesFor(countryTag).contains(type)) {
                    express.add(item);
                }
            }
            return express;
        }

        /**
         * Replaces the data and filters it again, then locates the wanted express with indexOf. If
         * it is third in the filtered list, selectedIndex becomes 2; if it is absent, indexOf
         * gives -1 and the index falls back to 0.
         */
        public void updateData(String tag, ArrayList<ItemOptions> items, TTCheckOutActivity.Express express,
                               ArrayList<TTCheckOutActivity.Express> expresses) {
            this.countryTag = tag;
            this.methodItems = items;
            this.normalExpresses = expresses;
            this.filteredExpresses = filterExpresses(deliveryType);
            selectedIndex = filteredExpresses.indexOf(express);
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Header count plus filtered express count: 5 headers and 3 matching expresses give 8
            // rows.
            return methodItems.size() + filterExpresses(deliveryType).size();
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Get element from your dataset at this position and replace the
            // contents of the view with that element
            if (holder instanceof SectionTitleViewHolder) {
                // The position equals the header index, because the headers occupy positions 0 to
                // 4.
                ItemOptions item = methodItems.get(position);
                SectionTitleViewHolder viewHolder = (SectionTitleViewHolder) holder;
                viewHolder.titleText.setText(item.label);
            } else if (holder instanceof CountryViewHolder) {
                ItemOptions item = methodItems.get(position);
                CountryViewHolder viewHolder = (CountryViewHolder) holder;
                viewHolder.countryText.setText(item.label);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onCountryClicked();
                        }
                    }
                });
            } else if (holder instanceof SpecialExpressViewHolder) {
                SpecialExpressViewHolder viewHolder = (SpecialExpressViewHolder) holder;
                // On first bind, -1 becomes -2 to mark that there is no preselection. A pending
                // index is copied into specialSelectedIndex, so the preselected button is
                // highlighted.
                if (pendingSpecialIndex == -1) {
                    pendingSpecialIndex = -2;
                } else if (pendingSpecialIndex >= 0) {
                    specialSelectedIndex = pendingSpecialIndex;
                }
                // The radio state and the visibility of the button group follow deliveryType.
                if (deliveryType.equals(deliveryTypeUrgent)) {
                    viewHolder.specialRadio.setChecked(true);
                    viewHolder.specialExpressGroup.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.normalRadio.setChecked(true);
                    viewHolder.specialExpressGroup.setVisibility(View.GONE);
                }
                bindSpecialButtons(viewHolder);
                // The listener is attached after the check state above, so the state set here is
                // not handled by this new listener.
                viewHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rb_normal) {
                            // Switching to normal filters the list again, hides the buttons and
                            // checks the first express row.
                            deliveryType = deliveryTypeNormal;
                            reloadFilteredExpresses();
                            viewHolder.specialExpressGroup.setVisibility(View.GONE);
                            selectExpress(0);
                        } else if (checkedId == R.id.rb_special) {
                            deliveryType = deliveryTypeUrgent;
                            reloadFilteredExpresses();
                            selectExpress(0);
                            // Do not modify everytime switching to special express
                            if (pendingSpecialIndex >= 0) {
                                // A preselection already applied on bind keeps
                                // specialSelectedIndex and is marked handled. Otherwise the last
                                // option flagged isDefault is chosen, or option 0 when none is
                                // flagged.
                                pendingSpecialIndex = -2;
                            } else {
                                specialSelectedIndex = 0;
                                // find default selected special express and set it to display
                                if (listener != null) {
                                    for (int i = 0; i < listener.getSpecialExpresses().size(); i++) {
                                        Dexpress express = listener.getSpecialExpresses().get(i);
                                        if (express.isDefault()) {
                                            specialSelectedIndex = i;
                                        }
                                    }
                                }
                            }
                            bindSpecialButtons(viewHolder);
                            viewHolder.specialExpressGroup.setVisibility(View.VISIBLE);
                        }
                    }
                });
                if (listener != null) {
                    ArrayList<Dexpress> expresses = listener.getSpecialExpresses();
                    String description = listener.getNormalDescription();
                    if (!AppUtils.isNullOrNullString(description)) {
                        viewHolder.normalDescription.setVisibility(View.VISIBLE);
                        viewHolder.normalDescription.setText(description);
                    } else {
                        viewHolder.normalDescription.setVisibility(View.GONE);
                    }
                    // Remove special options if they're not available
                    if (expresses.size() > 0 && hasUrgentExpress()) {
                        viewHolder.specialRadio.setVisibility(View.VISIBLE);
                        viewHolder.divider.setVisibility(View.VISIBLE);
                        // Buttons are rebuilt on every bind so that their number matches the
                        // special list; removeAllViews clears the buttons from the previous bind.
                        viewHolder.specialButtonGroup.removeAllViews();
                        for (int i = 0; i < expresses.size(); i++) {
                            Dexpress express = expresses.get(i);
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View childLayout = inflater.inflate(R.layout.tmp_cell_cart_delivery_method_special_express_cell, null);
                            // The tag holds the option index, which the click handler reads back.
                            childLayout.setTag(i);
                            TextView tvBtn = (TextView) childLayout.findViewById(R.id.tv_btn);
                            if (childLayout.getParent() != null) {
                                ((ViewGroup) childLayout.getParent()).removeView(childLayout);
                            }
                            tvBtn.setText(express.getButtonTitle());
                            viewHolder.specialButtonGroup.addView(childLayout);
                            // Every button except the first gets a 20 dp left margin to space them
                            // apart.
                            if (i != 0) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childLayout.getLayoutParams();
                                layoutParams.leftMargin = AppUtils.dpToPx(context, 20);
                            }
                            childLayout.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(super.isTooSoon())
                                        return;

                                    int tag = (int) v.getTag();
                                    // Only a different button changes the highlight; tapping the
                                    // current one does nothing.
                                    if (specialSelectedIndex != tag) {
                                        specialSelectedIndex = (int) v.getTag();
                                        // tap on current selected button does nothing
                                        bindSpecialButtons(viewHolder);
                                    }
                                }
                            });
                        }
                        // Highlighting runs after all buttons are added, since bindSpecialButtons
                        // indexes the group's children.
                        bindSpecialButtons(viewHolder);
                    } else {
                        viewHolder.specialRadio.setVisibility(View.GONE);
                        viewHolder.divider.setVisibility(View.GONE);
                    }
                }
            } else if (holder instanceof ExpressViewHolder) {
                // Express rows start after the headers: with 5 headers, position 6 gives
                // expressIndex 1.
                final int expressIndex = position - methodItems.size();
                final TTCheckOutActivity.Express express = filteredExpresses.get(expressIndex);
                ExpressViewHolder viewHolder = (ExpressViewHolder) holder;
                viewHolder.expressLabel.setText(express.getTitleFor(countryTag));
                viewHolder.radioCheckBox.setChecked(expressIndex == selectedIndex);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rows from position 4 onward are refreshed so the old and new check marks
                        // redraw. The fragment is then told of the choice so refreshDeliveryView
                        // keeps this express.
                        selectedIndex = expressIndex;
                        notifyItemRangeChanged(methodItems.size() - 1, getItemCount());
                        if (listener != null) {
                            listener.onExpressSelected(express);
                        }
                    }
                });
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        private DeliveryMethodAdapter(Context context, DeliveryMethodListener listener) {
            // Private, so only the fragment builds it. The listener must be non-null here because
            // getPreselectedCode is called on it. A non-empty preselected code starts urgent mode
            // and finds its special option by value; if several options match, the last one wins.
            this.listener = listener;
            this.context = context;
            // Stays -1 until a button is chosen or a preselection is applied on bind.
            this.specialSelectedIndex = -1;
            String preselectedCode = listener.getPreselectedCode();
            if (AppUtils.isNullOrNullString(preselectedCode)) {
                this.deliveryType = deliveryTypeNormal;
                this.pendingSpecialIndex = -1;
            } else {
                this.deliveryType = deliveryTypeUrgent;
                this.pendingSpecialIndex = -1;
                for (int i = 0; i < this.listener.getSpecialExpresses().size(); i++) {
                    if (preselectedCode.equals(this.listener.getSpecialExpresses().get(i).getValue())) {
                        this.pendingSpecialIndex = i;
                    }
                }
            }
        }
    }
}
