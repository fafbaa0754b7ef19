/*
 * Lets the user choose how the checkout invoice is issued (donate, personal carrier or firm) and
 * hands the choice and its values to the checkout activity. loadArguments caches the activity in a
 * static field, and setupViews binds the views. onActivityCreated then builds the toolbar, loads
 * the type and carrier, takes the shipping address (fetching one saved address when it has no id),
 * fills the personal and firm invoice views and attaches the listeners. The selectedType string
 * drives which type button is disabled, which invoice view is visible and the note text. onPause
 * stores typed input on the activity and onResume restores the carrier. A global layout listener
 * hides the submit button while the keyboard is up.
 */
package checkout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.core.BaseFragment;
import app.span.ClickableListenerSpan;
import app.invoice.InvoiceType;
import app.cart.UrlBuilder;
import app.util2.AppUtils;
import app.editor.page.DeviceUtils;
import app.services.EditorServices;
import app.net.JsonObjectHandler;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;

import com.cyvetra.ver2.view.invoice.firm.InvoiceFirmView;
import com.cyvetra.ver2.view.invoice.personal.InvoicePersonalView;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.modal.Address;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CartDeliveryAddressFragment extends BaseFragment {
    /**
     * Static, so it is shared by every instance and keeps its value after a fragment goes away.
     * loadArguments sets it from the current activity.
     */
    private static TTCheckOutActivity checkoutActivity;

    private ArrayList<TTCheckOutActivity.FormField> invoiceOptions;
    /**
     * Personal-invoice carrier code. It starts empty, so loadInitialState fills it from the
     * checkout, and updateInvoiceNote refreshes it from the personal view. Submit checks it to
     * pick member or phone validation.
     */
    private String carrierType = "";
    /**
     * Holds "donate", "personal" or "firm". It must be non-null before any switch on it, because
     * switching on a null String throws NullPointerException. A value that matches no case leaves
     * the buttons and views unchanged.
     */
    private String selectedType;
    /**
     * Mirrors deliveryAddress.id > 0. Submit needs it for a personal invoice with the member
     * carrier.
     */
    private boolean hasAddress;
    /**
     * Static, like checkoutActivity, so a later instance starts from the last address set here
     * until loadInitialState overwrites it.
     */
    private static Address deliveryAddress;
    private View contentView;
    private View rootLayout;

    /**
     * Kept so that onDestroyView can remove globalLayoutListener from the same observer.
     */
    private ViewTreeObserver layoutObserver;

    private ImageButton backButton;
    private LinearLayout billingContent;
    private RecyclerView recyclerView;
    private View emptyView;
    private Button donateButton;
    private Button personalButton;
    private Button firmButton;
    private TextDialogFragment errorDialog;
    private Button submitButton;

    private InvoicePersonalView personalInvoiceView;
    private TextView invoiceNoteText;
    private InvoiceFirmView firmInvoiceView;

    private void setupListeners() {
        // The keyboard watcher is registered here and removed in onDestroyView, so each view
        // lifetime adds it once.
        layoutObserver = rootLayout.getViewTreeObserver();
        layoutObserver.addOnGlobalLayoutListener(globalLayoutListener);

        backButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) {
                    return;
                }
                // Hides the keyboard through the tapped view before going back, so it does not
                // stay over the previous screen.
                checkoutActivity.hideKeyboard(v);
                checkoutActivity.onBackPressed();
            }
        });

        donateButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) {
                    return;
                }
                checkoutActivity.dismissKeyboard();
                // Tapping the type that is already selected returns early, so the views are not
                // rebuilt. Otherwise the button enabled states are updated first, then
                // updateInvoiceViews refreshes the note and the visible invoice view. The personal
                // and firm buttons follow the same steps.
                if (selectedType.equals("donate")) {
                    return;
                }

                selectedType = "donate";
                updateButtonEnabled();
                updateInvoiceViews();
            }
        });

        personalButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) {
                    return;
                }
                checkoutActivity.dismissKeyboard();
                if (selectedType.equals("personal")) {
                    return;
                }

                selectedType = "personal";
                updateButtonEnabled();
                updateInvoiceViews();
            }
        });

        firmButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) {
                    return;
                }
                checkoutActivity.dismissKeyboard();
                if (selectedType.equals("firm")) {
                    return;
                }

                selectedType = "firm";
                updateButtonEnabled();
                updateInvoiceViews();
            }
        });

        submitButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) {
                    return;
                }

                // Validation depends on the type. Firm needs a name and an 8-digit tax ID.
                // Personal with the member carrier needs a saved address, and personal with the
                // phone carrier must pass the view's phone check. Donate and other carriers go
                // straight through.
                if (selectedType.equals("firm")) {
                    if (!validateFirmInfo()) {
                        return;
                    }
                }

                if (selectedType.equals("personal")) {
                    if (carrierType.equals(InvoiceType.Member.getCode())) {
                        if (!hasAddress) {
                            checkoutActivity.showMessage(
                                    getString(R.string.form_hint_set_receipt_address_address));
                            return;
                        }
                    } else if (carrierType.equals(InvoiceType.Phone.getCode())) {
                        personalInvoiceView.checkPhoneCarrier();
                        String errorMessage = personalInvoiceView.getPhoneCarrierErrorMessage();
                        if (!AppUtils.isEmpty(errorMessage)) {
                            checkoutActivity.showMessage(errorMessage);
                            return;
                        }
                    }
                }
                // Firm and personal values are read whatever the type is, and the activity
                // receives all of them together with selectedType.
                String firmName = firmInvoiceView.getAddressFirmName();
                String firmTaxId = firmInvoiceView.getAddressTaxId();
                String personalType = personalInvoiceView.getType().getCode();
                String personalValue = personalInvoiceView.getBarcode();

                checkoutActivity.setCheckOutFields(selectedType, firmName, firmTaxId, personalType, personalValue);
                // The address is stored before the checkout screen is shown, so that screen can
                // read it.
                checkoutActivity.updateAddress(deliveryAddress);
                checkoutActivity.showCheckoutFragment();
            }
        });
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    Rect visibleBounds = new Rect();
                    rootLayout.getWindowVisibleDisplayFrame(visibleBounds);

                    int navHeight = DeviceUtils.getNavigationBarHeight(checkoutActivity);

                    // The gap is the part of the root view below the visible frame, which is the
                    // keyboard plus any navigation bar. Example: root height 2000, visible bottom
                    // 1100 and nav bar 120 give 900, which is more than 120, so the keyboard is
                    // taken as open and submit is hidden. A visible bottom of 1880 gives 120,
                    // which is not more than 120, so only the nav bar covers the view and submit
                    // is shown.
                    int heightDifference =
                            rootLayout.getRootView().getHeight() - visibleBounds.bottom;

                    if (heightDifference > 0) { //keyboard visible

                        if (heightDifference > navHeight) {

                            submitButton.setVisibility(View.GONE);
                        } else {

                            submitButton.setVisibility(View.VISIBLE);
                            // When no keyboard is detected, focus moves to the activity's content
                            // view, which takes it away from any text field.
                            contentView.requestFocus();
                        }

                    } else { //no keyboard

                        submitButton.setVisibility(View.VISIBLE);
                        contentView.requestFocus();
                    }
                }
            };

    private void setupToolbar(String title) {
        LayoutInflater inflater =
                (LayoutInflater)
                        checkoutActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Any earlier custom view is removed from the activity's shared toolbar before this fresh
        // layout replaces it. That is why backButton must be looked up after the swap, and
        // setupListeners relies on it.
        View customView = inflater.inflate(R.layout.toolbar_base_new, null);

        TextView txtTitle = customView.findViewById(R.id.txt_action_title);
        txtTitle.setText(title);

        Toolbar toolbar = checkoutActivity.getToolbar();
        toolbar.removeAllViews();
        toolbar.addView(customView);
        // Zero insets let the custom layout span the full toolbar width.
        toolbar.setContentInsetsAbsolute(0, 0);

        backButton = (ImageButton) findViewIn(toolbar, R.id.action_back);
        backButton.setImageResource(R.mipmap.icon_navigationbar_arrowback_dark);
    }

    private void updateInvoiceNote() {
        switch (selectedType) {
            case "personal":
                // For a personal invoice, carrierType is refreshed from the view before the note
                // is built. That keeps submit validation in step with the carrier shown.
                carrierType = personalInvoiceView.getType().getCode();
                SpannableStringBuilder spannableStringBuilder;
                // The member carrier's tip links to a localized document page in
                // TTContainerActivity. Other carriers link to a fixed external page in the same
                // container.
                if (personalInvoiceView.getType() == InvoiceType.Member) {
                    spannableStringBuilder = personalInvoiceView.buildTips(requireContext(), new ClickableListenerSpan.SpanClickListener() {
                        @Override
                        public void onSpanClicked() {
                            Intent intent = new Intent(requireContext(), TTContainerActivity.class);
                            intent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2);
                            intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 3);
                            intent.putExtra(
                                    "hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2",
                                    UrlBuilder.buildLocalizedUrl(requireContext(), "/document/info/e41349e1fb3"));
                            requireContext().startActivity(intent);
                        }
                    });
                } else {
                    spannableStringBuilder = personalInvoiceView.buildTips(requireContext(), new ClickableListenerSpan.SpanClickListener() {
                        @Override
                        public void onSpanClicked() {
                            Intent intent = new Intent(requireContext(), TTContainerActivity.class);
                            intent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2);
                            intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 3);
                            intent.putExtra(
                                    "hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2",
                                    "https://www.einvoice.nat.gov.tw/APCONSUMER/BTC501W/");
                            requireContext().startActivity(intent);
                        }
                    });
                }
                invoiceNoteText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
                // LinkMovementMethod is needed for the clickable span in the tips to receive taps.
                invoiceNoteText.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case "donate":
            case "firm":
                // Donate and firm show the hint of their matching invoice option. When no option
                // matches, getTitleForType gives null.
                invoiceNoteText.setText(getTitleForType(selectedType));
                break;
        }
    }

    private void updateInvoiceViews() {
        // The note is refreshed first, so on the personal path carrierType is current before the
        // visibility switch.
        updateInvoiceNote();
        switch (selectedType) {
            case "donate":
                personalInvoiceView.setVisibility(View.GONE);
                firmInvoiceView.setVisibility(View.GONE);
                break;
            case "personal":
                personalInvoiceView.setVisibility(View.VISIBLE);
                firmInvoiceView.setVisibility(View.GONE);
                break;
            case "firm":
                personalInvoiceView.setVisibility(View.GONE);
                firmInvoiceView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private boolean validateFirmInfo() {
        String errorMessage = null;

        // Missing fields are checked before the format, and the format is checked only when both
        // fields are present. Example: an empty name gives the required-fields hint, "1234567"
        // gives the invalid tax ID hint and "12345678" passes. At most one message is shown, and
        // the method returns true only when there is none.
        if (firmInvoiceView.getAddressFirmName().isEmpty()
                || firmInvoiceView.getAddressTaxId().isEmpty()) {
            errorMessage = getString(R.string.form_hint_required_fields);
        }

        if (errorMessage == null && !isValidTaxId(firmInvoiceView.getAddressTaxId())) {
            errorMessage = getString(R.string.form_hint_tax_id_invalid);
        }

        if (errorMessage != null) {
            checkoutActivity.showMessage(errorMessage);
        }

        return errorMessage == null;
    }

    private void fetchAddresses() {
        // Loading starts here and is hidden in the response handler.
        checkoutActivity.showLoading();

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("address_type", "personal"));
        nameValuePairs.add(new BasicNameValuePair("country", ""));
        nameValuePairs.add(new BasicNameValuePair("address_type_system", ""));
        // Asks for at most one personal address, with the country and system filters left empty.
        nameValuePairs.add(new BasicNameValuePair("limit", "1"));
        EditorServices.cartController
                .getAddressList(
                        nameValuePairs,
                        new JsonObjectHandler(checkoutActivity) {
                            @Override
                            public void onResult(
                                    int statusCode,
                                    String statusText,
                                    String errorMessage,
                                    JSONObject response) {
                                // Loading is hidden before the isAdded check, so it clears even
                                // when the fragment has left. The result is dropped in that case,
                                // because getString and the child fragment manager need an
                                // attached fragment.
                                checkoutActivity.hideLoading();
                                if (!CartDeliveryAddressFragment.this.isAdded()) {
                                    return;
                                }
                                // Status 1 is handled as success, and the "address" array inside
                                // "data" is handed to onAddressesLoaded. Any other status shows
                                // the service error dialog.
                                if (statusCode == 1) {
                                    JSONObject jsonData = response.optJSONObject("data");
                                    JSONArray addressArray = jsonData.optJSONArray("address");
                                    onAddressesLoaded(addressArray);
                                } else {
                                    showServiceError(statusCode, statusText, errorMessage);
                                }
                            }
                        });
    }

    private String getTitleForType(String type) {
        // The first option whose type matches wins, and null is returned when none does.
        // getButtonLabel and hasType scan the list the same way.
        for (TTCheckOutActivity.FormField option : invoiceOptions) {
            if (option.getType().equals(type)) {
                return option.getHint();
            }
        }
        return null;
    }

    private String getButtonLabel(String type) {
        for (TTCheckOutActivity.FormField option : invoiceOptions) {
            if (option.getType().equals(type)) {
                return option.getName();
            }
        }
        return null;
    }

    private void showServiceError(int statusCode, String statusText, String errorMessage) {
        checkoutActivity.hideLoading();

        // Returns when an error dialog from this fragment is already showing, so repeated failures
        // do not stack dialogs.
        if (errorDialog != null && errorDialog.isAdded()) {
            return;
        }

        String message;

        // When AppUtils.equalsAnyIgnoreCase matches errorMessage against "null", the generic
        // unknown-error text is shown in its place.
        if (AppUtils.equalsAnyIgnoreCase(errorMessage, "null")) {
            message = getString(R.string.error_unknown);
        } else {
            message = errorMessage;
        }

        errorDialog =
                TextDialogFragment.newInstance(
                        getString(R.string.alert_title_service_error),
                        message,
                        "",
                        getString(R.string.confirm),
                        new ButtonListener() {

                            @Override
                            public void onLeftClick(DialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                            }

                            @Override
                            public void onRightClick(DialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                            }
                        });
        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        errorDialog.show(getChildFragmentManager(), "");
    }

    private void onAddressesLoaded(JSONArray addresses) {
        // Only the first returned address is used. With none, deliveryAddress keeps the shipping
        // address from loadInitialState.
        if (addresses != null && addresses.length() > 0) {
            deliveryAddress = new Address(addresses.optJSONObject(0));
        }
        // Sets the pending address on the activity, and cleanUp sets it back to null.
        checkoutActivity.setPendingAddress(deliveryAddress);
        // hasAddress is recomputed and the invoice views are filled again, now with the fetched
        // address's name, phone and full address.
        hasAddress = deliveryAddress.id > 0;
        setupInvoiceViews();
    }

    /**
     * Defaults fill only empty values, so a type or carrier chosen earlier on this instance
     * survives view re-creation. invoiceOptions must be loaded before updateTypeButtons.
     */
    private void loadInitialState() {
        invoiceOptions = checkoutActivity.getFormFields();

        if (AppUtils.isEmpty(selectedType)) {
            selectedType = checkoutActivity.getCheckOut().invoiceMode;
        }

        if (AppUtils.isEmpty(carrierType)) {
            carrierType = checkoutActivity.getCheckOut().carrierType;
        }

        updateTypeButtons();
        updateButtonEnabled();

        // deliveryAddress must be non-null, since its id is read at once. Only an address without
        // a positive id triggers the fetch, whose result later refills the invoice views.
        deliveryAddress = checkoutActivity.getShippingAddress();
        hasAddress = deliveryAddress.id > 0;
        if (!hasAddress) {
            fetchAddresses();
        }
    }

    /**
     * All type buttons are hidden first. Only types present in invoiceOptions are shown, each
     * labelled from its option.
     */
    private void updateTypeButtons() {
        donateButton.setVisibility(View.GONE);
        personalButton.setVisibility(View.GONE);
        firmButton.setVisibility(View.GONE);

        if (hasType("donate")) {
            donateButton.setVisibility(View.VISIBLE);
            donateButton.setText(getButtonLabel("donate"));
        }

        if (hasType("personal")) {
            personalButton.setVisibility(View.VISIBLE);
            personalButton.setText(getButtonLabel("personal"));
        }

        if (hasType("firm")) {
            firmButton.setVisibility(View.VISIBLE);
            firmButton.setText(getButtonLabel("firm"));
        }
    }

    private void setupInvoiceViews() {
        // The full address is built only for a saved address (id > 0). Example: postcode "100"
        // gives "100 " followed by country, city, area and address with no separators between
        // them, and an empty postcode drops the prefix.
        String fullAddress = "";
        if (deliveryAddress.id > 0) {
            fullAddress =
                    (deliveryAddress.postcode.isEmpty() ? "" : deliveryAddress.postcode + " ")
                            + deliveryAddress.country
                            + deliveryAddress.city
                            + deliveryAddress.area
                            + deliveryAddress.address;
        }

        // Runs from onActivityCreated and again after an address fetch, and each run sets these
        // listeners anew. Barcode errors are shown as messages, picking an address opens the
        // address list, clearing it opens the detail editor, and a type change refreshes the note
        // and hides the keyboard.
        personalInvoiceView.setListener(new InvoicePersonalView.Listener() {
                    @Override
                    public void onBarcodeChanged(String errorMessage) {
                        if (!errorMessage.isEmpty()) {
                            checkoutActivity.showMessage(errorMessage);
                        }
                    }

                    @Override
                    public void onAddressSelected() {
                        showAddressSelector();
                    }

                    @Override
                    public void onAddressCleared() {
                        showAddressDetail();
                    }

                    @Override
                    public List<String> getCarrierTypes() {
                        return checkoutActivity.getPaymentForm().getCarrierTypes();
                    }

                    @Override
                    public void onTypeChanged() {
                        updateInvoiceNote();
                        checkoutActivity.dismissKeyboard();
                    }
                });
        personalInvoiceView.setCustomerInfo(
                deliveryAddress.name, deliveryAddress.phone, fullAddress);
        firmInvoiceView.setAddressInfo(deliveryAddress.name, deliveryAddress.phone, fullAddress);

        // A firm name or tax ID already saved in the activity wins. When one is empty, the
        // checkout's firmName and invoiceTaxId are used in its place.
        String firmName =
                !checkoutActivity.getFirmName().isEmpty()
                        ? checkoutActivity.getFirmName()
                        : checkoutActivity.getCheckOut().firmName;
        // Both firm values are chosen separately, so one can come from the activity and the other
        // from the checkout.
        String firmTaxId =
                !checkoutActivity.getFirmTaxId().isEmpty()
                        ? checkoutActivity.getFirmTaxId()
                        : checkoutActivity.getCheckOut().invoiceTaxId;
        firmInvoiceView.setFirmInfo(firmName, firmTaxId);
        // The firm listener mirrors the personal one: text errors are shown, and the address
        // actions open the same two screens.
        firmInvoiceView.setListener(new InvoiceFirmView.Listener() {
                    @Override
                    public void onTextChanged(String errorMessage) {
                        if (!errorMessage.isEmpty()){
                            checkoutActivity.showMessage(errorMessage);
                        }
                    }

                    @Override
                    public void onAddressSelected() {
                        showAddressSelector();
                    }

                    @Override
                    public void onAddressCleared() {
                        showAddressDetail();
                    }
                });

        // Ends by syncing the note and the visible invoice view with selectedType.
        updateInvoiceViews();
    }

    private boolean hasType(String type) {
        for (TTCheckOutActivity.FormField option : invoiceOptions) {
            if (option.getType().equals(type)) {
                return true;
            }
        }
        return false;
    }

    private boolean isValidTaxId(String taxId) {
        // Only the format is checked: exactly eight characters, each 0 to 9, since Java's \d
        // matches only ASCII digits by default. No checksum is applied.
        Pattern pattern = Pattern.compile("^(\\d{8})$");
        Matcher matcher = pattern.matcher(taxId);
        if (!matcher.matches()) {
            return false;
        }

        return true;
    }

    public static CartDeliveryAddressFragment newInstance() {
        // Carries no arguments; all state comes from the checkout activity.
        Bundle args = new Bundle();
        CartDeliveryAddressFragment fragment = new CartDeliveryAddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void updateButtonEnabled() {
        // The selected type's button is disabled and the other two are enabled. The click handlers
        // also ignore a tap on the current type.
        switch (selectedType) {
            case "donate":
                donateButton.setEnabled(false);
                personalButton.setEnabled(true);
                firmButton.setEnabled(true);
                break;
            case "personal":
                donateButton.setEnabled(true);
                personalButton.setEnabled(false);
                firmButton.setEnabled(true);
                break;
            case "firm":
                donateButton.setEnabled(true);
                personalButton.setEnabled(true);
                firmButton.setEnabled(false);
                break;
        }
    }

    public void showAddressDetail() {
        // Opens the address detail screen for the current deliveryAddress.
        checkoutActivity.pushFragment(CartDeliveryAddressFragment2.newInstance(deliveryAddress));
    }

    public void showAddressSelector() {
        // Opens the address list for the standard express option and the current address's
        // country.
        checkoutActivity.pushFragment(
                CartDeliveryAddressesFragment.newInstance(
                        checkoutActivity.findStandardExpress(), deliveryAddress.country, true));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_cart_billing;
    }

    @Override
    protected void setupViews(View view) {
        // The activity's content view, used by the keyboard watcher as the focus target.
        contentView = getActivity().findViewById(android.R.id.content);
        rootLayout = findViewIn(view, R.id.layout_root);
        billingContent = (LinearLayout) findViewIn(view, R.id.ll_billing_content);
        recyclerView = (RecyclerView) findViewIn(view, R.id.recyclerView);
        emptyView = findViewIn(view, R.id.layout_empty);
        donateButton = (Button) findViewIn(view, R.id.donate_btn);
        personalButton = (Button) findViewIn(view, R.id.personal_btn);
        firmButton = (Button) findViewIn(view, R.id.firm_btn);
        submitButton = (Button) findViewIn(view, R.id.submit_btn);
        personalInvoiceView = (InvoicePersonalView) findViewIn(view, R.id.personal_view);
        firmInvoiceView = (InvoiceFirmView) findViewIn(view, R.id.firm_view);
        invoiceNoteText = (TextView) findViewIn(view, R.id.tv_invoice_note);
    }

    @Override
    protected void loadArguments(Bundle savedInstanceState) {
        // Sets the shared static checkoutActivity before any other method here uses it.
        checkoutActivity = (TTCheckOutActivity) getActivity();
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean cleanUp() {
        // Clears the pending address set by onAddressesLoaded before the base cleanup runs.
        checkoutActivity.setPendingAddress(null);
        return super.cleanUp();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. The toolbar creates backButton, the initial state loads the options
        // and type, the invoice views use both, and the listeners need backButton and rootLayout.
        checkoutActivity.setCurrentFragment(this);
        setupToolbar(getString(R.string.checkout_billing_format));
        loadInitialState();
        setupInvoiceViews();
        setupListeners();
    }

    @Override
    protected void onResumeHook() {
    }

    @Override
    protected void onStopHook() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the keyboard watcher that setupListeners added, so it does not keep running
        // after the view is destroyed.
        if (layoutObserver != null) {
            layoutObserver.removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Typed values are saved on the activity. onResume reads the barcode back, and
        // setupInvoiceViews prefers the saved firm name and tax ID.
        String barcode = personalInvoiceView.getBarcode();
        String firmName = firmInvoiceView.getAddressFirmName();
        String firmTaxId = firmInvoiceView.getAddressTaxId();

        checkoutActivity.setInvoiceInput(barcode, firmName, firmTaxId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty saved barcode falls back to the checkout's carrier barcode (carrierBarcode) before
        // the carrier is restored.
        String savedBarcode = checkoutActivity.getInvoiceBarcode();
        String barcode =
                savedBarcode.isEmpty()
                        ? checkoutActivity.getCheckOut().carrierBarcode
                        : savedBarcode;
        // carrierType is the value from loadInitialState or the latest updateInvoiceNote, restored
        // together with the chosen barcode.
        personalInvoiceView.restoreCarrier(carrierType, barcode);
    }

    @Override
    protected String getScreenName() {
        return "CartDeliveryAddressesFragment";
    }
}
