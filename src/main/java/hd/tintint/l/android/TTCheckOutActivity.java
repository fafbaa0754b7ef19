/*
 * Runs a checkout flow inside one activity by swapping fragments and holding the state they share:
 * one CheckOut object, the parsed payment form, delivery options, the Express shipping-method list
 * and the country and city lookup arrays. restoreState() picks the start screen. An order id in
 * the launch intent opens an order information fragment; without one, the lookup arrays are loaded
 * and the cart fragment is shown. Fragments feed server JSON into the parse methods, read results
 * back through the getters and move the flow with showCheckoutFragment(), reloadCheckOut() and
 * popToCheckoutFragment(). An order id can also arrive later through onNewIntent(), or through
 * onActivityResult(), which leaves the fragment switch to onResume().
 */
package hd.tintint.l.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.model.Address2;
import app.model.Dexpress;
import app.model.InvoiceInfo;
import app.order.info.OrderInformationFragment;
import app.util2.AppUtils;

import checkout.CartCheckOutFragment;
import checkout.CartDeliveryMethodFragment;
import checkout.CartFragment;

import hd.tintint.l.android.modal.Address;
import hd.tintint.l.android.modal.CheckOut;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// Entry point of checkout; mediator between the checkout fragments.
public class TTCheckOutActivity extends TTCoreActivity {
    /**
     * Intent extra key for an order id. When it is present, restoreState(), onNewIntent() and
     * onResume() route straight to an order information fragment instead of the cart flow.
     */
    public static String ORDER_ID_EXTRA     = "hd.tintint.l.android.TTCheckOutActivity.ORDER_ID";
    /**
     * Boolean extra key, read with a false default. When true, OrderInformationFragment is created
     * through its two-argument newInstance(orderId, true) variant.
     */
    public static String IS_UPLOADED_PROJECT_EXTRA = "hd.tintint.l.android.TTCheckOutActivity.IS_UPLOADED_PROJECT";
    protected final int  sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Set to true by applyAddress(). Otherwise it changes only through setShippingChanged() and is
     * read through isShippingChanged().
     */
    private boolean shippingChanged = false;
    /**
     * Taken from the launch intent in restoreState() or from a result in onActivityResult().
     * onResume() uses it to choose the newInstance variant for the pending order.
     */
    private boolean isUploadedProject = false;

    // UI
    private ProgressBar progressBar;
    private Toolbar toolbar;

    // Data
    private CheckOut          checkOut;                         // passed to CartCheckOutFragment
    /**
     * Null until parsePaymentForm() runs, and each call replaces it with a new object.
     * getFormFields() dereferences it, so that parse must come first.
     */
    private InvoiceInfo paymentForm;
    /**
     * These three invoice inputs are set together by setInvoiceInput() and emptied together by
     * clearInvoiceDetails(). They are separate from the checkout's own firmName and invoiceTaxId
     * fields.
     */
    private String            invoiceBarcode = "";
    private String            firmName    = "";
    private String            firmTaxId    = "";

    // UI related
    private int               selectedOptionIndex  = -1;
    /**
     * Grows by plain concatenation with no separator and is never reset in this class. For
     * example, adding "A" and then "B" yields "AB".
     */
    private String            shownPriceDescriptions          = "";

    // Config
    private String[]         countryNames;
    private String[]         countryTags;
    private String[]         cityNames;
    private String[]         cityTags;
    private ArrayList<Express>      expressList;              // filled by parseExpressList()
    /**
     * An Address2 used as a holder for coupon tip strings; parseCouponTip() shows which JSON key
     * lands in which field.
     */
    private Address2 couponTip;
    /**
     * When non-null, getShippingAddress() returns this instead of the billing address clone.
     * updateAddress() clears it, and setPendingAddress(null) also clears it.
     */
    private Address          pendingAddress;
    private ArrayList<Dexpress>  options;                  // available delivery options

    /**
     * Set in onActivityResult() and consumed in onResume(), which switches fragments and then
     * nulls it so the switch happens once.
     */
    private String pendingOrderId;

    /**
     * From API 21 on, this lets the window draw the system bar background, clears translucent
     * status and colors the status bar colorGray1. Older versions keep the default bar.
     */
    @Override
    @TargetApi(21)
    protected void setupStatusBar() {
        if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray1));
        }
    }

    /***********************************************************************************************
     * Init
     **********************************************************************************************/
    @Override
    protected void initData() {
        // Assigned before super.initData() is called, so the value is already set while that call
        // runs.
        segueType = 2;
        super.initData();

    }

    @Override
    protected void initViews() {
        // The toolbar and progress bar come from the activity_checkout layout, so they can only be
        // found after setContentView().
        setContentView(R.layout.activity_checkout);

        toolbar     = findViewById(R.id.toolBar);
        progressBar = findViewById(R.id.progressBar);

    }

    /**
     * Loads the four lookup arrays from resources and starts options and expressList as empty
     * lists. The getters then return empty lists, not null, until parseOptions() and
     * parseExpressList() fill them.
     */
    private void loadConfigData() {
        this.countryNames = getResources().getStringArray(R.array.country_name);
        this.countryTags  = getResources().getStringArray(R.array.country_tag);
        this.cityNames    = getResources().getStringArray(R.array.city_name);
        this.cityTags     = getResources().getStringArray(R.array.city_tag);

        this.options        = new ArrayList<>();
        this.expressList    = new ArrayList<>();
    }

    /***********************************************************************************************
     * Events
     **********************************************************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 6 with RESULT_OK. The order id is only stored here; the
        // fragment change happens later in onResume().
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                pendingOrderId = data.getStringExtra(ORDER_ID_EXTRA);
                isUploadedProject = data.getBooleanExtra(IS_UPLOADED_PROJECT_EXTRA, false);
            }

        }

        // Every result is still passed to the base class, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /***********************************************************************************************
     * Fragment action
     **********************************************************************************************/
    @Override
    protected void onNewIntent(Intent intent) {
        // Only an intent that carries an order id replaces the current fragment; other intents
        // leave the screen unchanged. setIntent() is not called, so getIntent() still returns the
        // launch intent with its old extras.
        super.onNewIntent(intent);
        if (intent != null) {
            String orderId = intent.getStringExtra(ORDER_ID_EXTRA);
            if (orderId != null) {
                if (intent.getBooleanExtra(IS_UPLOADED_PROJECT_EXTRA, false)) {
                    replaceFragment(OrderInformationFragment.newInstance(orderId, true));
                } else {
                    replaceFragment(OrderInformationFragment.newInstance(orderId));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume but acts only while an order id from onActivityResult() is waiting.
        if (pendingOrderId != null) {

            if(isUploadedProject) {
                replaceFragment(OrderInformationFragment.newInstance(pendingOrderId, true));
            } else {
                replaceFragment(OrderInformationFragment.newInstance(pendingOrderId));
            }

            // Clearing the id stops later resumes from replacing the fragment again.
            pendingOrderId = null;
        }
    }

    /***********************************************************************************************
     * Others
     **********************************************************************************************/
    public void addShownPriceDescription(String s) {
        // Appends with no separator, so callers must add their own spacing.
        shownPriceDescriptions = shownPriceDescriptions + s;
    }

    /**
     * Resets only the activity-level invoice inputs. The matching fields on checkOut stay as they
     * were.
     */
    public void clearInvoiceDetails() {
        firmTaxId    = "";
        firmName    = "";
        invoiceBarcode = "";
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // With an order id in the launch intent, the cart flow and loadConfigData() are skipped
        // entirely.
        if (getIntent() != null) {
            String orderId = getIntent().getStringExtra(ORDER_ID_EXTRA);
            // Read even when no order id is present, so the flag always mirrors the launch intent
            // at restore time.
            isUploadedProject = getIntent().getBooleanExtra(IS_UPLOADED_PROJECT_EXTRA, false);
            if (orderId != null) {
                if(isUploadedProject){
                    replaceFragment(OrderInformationFragment.newInstance(orderId, true));
                } else {
                    replaceFragment(OrderInformationFragment.newInstance(orderId));
                }
                // Returning here skips loadConfigData(). The lookup arrays stay null and options
                // and expressList are not initialized on this path.
                return;
            }
        }

        // init data
        loadConfigData();

        // start the very first fragment
        replaceFragment(CartFragment.newInstance());
    }

    public ArrayList<Express> getExpressList() {
        return this.expressList;
    }

    /**
     * Builds a new list in the original order and leaves expressList itself untouched. For
     * example, entries with disabled ["cvs"] and [] filtered by "cvs" leave only the second entry.
     */
    public ArrayList<Express> getExpressListWithout(String disabledType) {
        ArrayList<Express> filtered = new ArrayList<>();
        for (Express express : getExpressList()) {
            if (!express.disabledTypes.contains(disabledType)) {
                filtered.add(express);
            }
        }
        return filtered;
    }

    /**
     * For "cvs-pickup", the checkout's addressType is compared with each entry's
     * addressTypeSystem; for any other method, shippingMethod is compared with shippingMethod. The
     * loop does not stop at a match, so the last matching entry wins. With no match, a new Express
     * with empty strings and empty collections is returned.
     */
    public Express findExpressFor(CheckOut checkOut) {
        Express express = new Express();
        for (int i = 0; i < getExpressList().size(); i++) {
            if (checkOut.shippingMethod.equals("cvs-pickup")) {
                if (checkOut.addressType.equals(getExpressList().get(i).addressTypeSystem))  {
                    express = getExpressList().get(i);
                }
            }
            else {
                if (checkOut.shippingMethod.equals(getExpressList().get(i).shippingMethod)) {
                    express = getExpressList().get(i);
                }
            }
        }
        return express;
    }

    /**
     * Returns the first entry whose shippingMethod is "express", or null when there is none.
     */
    public Express findStandardExpress() {
        for (int i = 0; i < getExpressList().size(); i++) {
            Express express = getExpressList().get(i);
            if (express.shippingMethod.equals("express")) {
                return express;
            }
        }
        return null;
    }

    public String getAddressType() {
        if (this.checkOut == null) {
            return null;
        }
        return this.checkOut.addressType;
    }

    /**
     * Returns null when there is no checkout yet or it has no shipping address.
     */
    public String getShippingCountry() {
        if (checkOut != null && checkOut.shippingAddress != null) {
            return checkOut.shippingAddress.country;
        }
        return null;
    }

    public String getShippingMethod() {
        if (this.checkOut == null) {
            return null;
        }
        return checkOut.shippingMethod;
    }

    /**
     * Uses the first entry whose shippingMethod equals the type and resolves its title through the
     * overrides for the key. Returns "" when no entry matches.
     */
    public String getExpressTitle(String type, String key) {
        for (int i = 0; i < getExpressList().size(); i++) {
            if (getExpressList().get(i).shippingMethod.equals(type)) {
                return getExpressList().get(i).getTitleFor(key);
            }
        }
        return "";
    }

    public InvoiceInfo getPaymentForm() {
        return this.paymentForm;
    }

    /**
     * Needs paymentForm, which parsePaymentForm() sets.
     */
    public ArrayList<FormField> getFormFields() {
        return this.paymentForm.getBillingFormats();

    }

  public ArrayList<Dexpress> getOptions() { return options; }
  public Address2 getCouponTip() {  return couponTip;  }

    public String getInvoiceBarcode() { return invoiceBarcode; }
    public String getFirmName() { return  firmName; }
    public String getFirmTaxId() { return  firmTaxId; }
    /**
     * A pending address takes priority. Otherwise this falls back to a clone of
     * checkOut.billingAddress, which needs checkOut and its billing address to be set.
     */
    public Address getShippingAddress() {
        if (pendingAddress != null) {
            return pendingAddress;
        }
        else {
            return checkOut.billingAddress.clone();
        }
    }

    /**
     * Tags and names are parallel arrays, so index i of one matches index i of the other. An
     * unknown tag is returned unchanged. Requires loadConfigData() to have run.
     */
    public String getCityNameForTag(String tag) {
        for (int i = 0; i < cityTags.length; i++) {
            if (cityTags[i].equals(tag)) {
                return cityNames[i];
            }
        }
        return tag;
    }

    public String getCountryNameForTag(String tag) {
        for (int i = 0; i < countryTags.length; i++) {
            if (countryTags[i].equals(tag)) {
                return countryNames[i];
            }
        }
        return tag;
    }

    /**
     * Creates the checkout lazily on first use. The parse methods and fragment launchers share
     * this one instance, so edits made through any of them are seen by all.
     */
    public CheckOut getOrCreateCheckOut() {
        if (this.checkOut == null) {
            this.checkOut = new CheckOut();
        }
        return this.checkOut;
    }

    /**
     * Unlike getOrCreateCheckOut(), this can return null before anything has created the checkout.
     */
    public CheckOut getCheckOut() {
        return this.checkOut;
    }

    /**
     * Always pops back to the cart and pushes a new CartCheckOutFragment bound to the shared
     * checkout, even if one already exists. showCheckoutFragment() reuses an existing one instead.
     */
    public void reloadCheckOut() {
        popToFragment(CartFragment.class);
        replaceFragment(CartCheckOutFragment.newInstance(getOrCreateCheckOut()));
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    public String getShownPriceDescriptions() {
        return shownPriceDescriptions;
    }

    public boolean isShippingChanged() {
        return this.shippingChanged;
    }

    // Pops fragments back to CartFragment (which stays), then adds the checkout fragment
    // (if it was found on the way) and the fragment that was current before popping.
    @SuppressWarnings("unchecked")
    public void popToCheckoutFragment() {
    // The top fragment is captured before any popping because the loop below removes its
    // fragmentRefs entry. It is pushed back as the final step.
    Fragment f      = (Fragment) fragmentRefs.get(fragmentRefs.size() - 1).get();
    Fragment cartCo = null;

    // Walks indices from the top down and removes fragmentRefs entry i in the same step, so that
    // stack must stay index-aligned with these entries. The first CartFragment entry from the top
    // stops the loop and is kept.
    for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
      // Back stack entries are named after fragment class names, so comparing names identifies
      // which fragment each entry holds.
      if(fragmentManager.getBackStackEntryAt(i).getName().equals(CartFragment.class.getName())) {
        break;
      } else if (fragmentManager.getBackStackEntryAt(i).getName().equals(CartCheckOutFragment.class.getName()) && i < fragmentManager.getFragments().size()) {
          cartCo = fragmentManager.getFragments().get(i);
      }
      fragmentManager.popBackStackImmediate();

      // Removing entry i right after each pop keeps fragmentRefs the same length as the back stack
      // for the next index.
      fragmentRefs.remove(i);
    }

    // The checkout fragment found on the way is pushed again before f, so f ends up on top of it.
    if (cartCo != null) {
      replaceFragment(cartCo);
    }

    // Do recreate
    replaceFragment(f);
  }

  /***********************************************************************************************
   * Functions used by the checkout fragments
   **********************************************************************************************/
    public void parsePaymentForm(JSONObject json) {
        // Every invoice and billing field of the checkout (made here on a first order) is
        // overwritten from the parsed form.
        getOrCreateCheckOut();
        // A new InvoiceInfo replaces any earlier one, so fields missing from this JSON are not
        // carried over from a previous parse.
        this.paymentForm = new InvoiceInfo();
        this.paymentForm.fromJson(json);

        checkOut.invoiceMode = this.paymentForm.getFormat();
        checkOut.firmName = this.paymentForm.getTitle();
        checkOut.invoiceTaxId = this.paymentForm.getTaxId();
        checkOut.billingAddress = this.paymentForm.getAddress();
        // The billing address taken from the form is flagged as the default billing address, as in
        // updateAddress().
        checkOut.billingAddress.defaultBilling = true;
        checkOut.carrierType   = this.paymentForm.getCarrierType();
        checkOut.carrierBarcode = this.paymentForm.getCarrierMobileBarcode();
    }

    public void parseCouponTip(JSONObject jsonObject) {
        // A null object keeps the previous coupon tip.
        if(null == jsonObject) return;
        // Each call builds a new holder. Keys missing from the JSON become "" through optString:
        // title to street, text to city, url to region, btn to country and alt to postalCode.
        couponTip = new Address2();
        couponTip.setStreet(jsonObject.optString("title"));
        couponTip.setCity(jsonObject.optString("text"));
        couponTip.setRegion(jsonObject.optString("url"));
        couponTip.setCountry(jsonObject.optString("btn"));
        couponTip.setPostalCode(jsonObject.optString("alt"));
    }


    /**
     * The list is reset before the checks, so a null or empty array leaves an empty list, not the
     * previous options. Array elements that are not objects are skipped.
     */
    public void parseOptions(JSONArray jsonArray) {
        options = new ArrayList<>();
        if(null == jsonArray || jsonArray.length() <= 0) return;
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if(null == jsonObject) continue;
            Dexpress delivery = new Dexpress(jsonObject);
            options.add(delivery);
        }
    }


    /**
     * Resets the list first, so a null array leaves it empty. Unlike parseOptions(), no element is
     * skipped; each one is passed to the Express JSON constructor.
     */
    public void parseExpressList(JSONArray jsonArray) {
        expressList = new ArrayList<>();
        if(null == jsonArray) return;
        for(int i = 0; i < jsonArray.length(); i++) {
            expressList.add(new Express(jsonArray.optJSONObject(i)));
        }
    }

    public void showCheckoutFragment() {
        // The checkout fragment is never stacked twice. If it is found, the activity pops back to
        // it. Otherwise it pops to the cart and adds a new one bound to the shared checkout.
        if (fragmentManager.findFragmentByTag(CartCheckOutFragment.class.getName()) == null) {
        popToFragment(CartFragment.class);
        replaceFragment(CartCheckOutFragment.newInstance(getOrCreateCheckOut()));
    }
    else {
        popToFragment(CartCheckOutFragment.class);
    }
  }


    /**
     * Replaces the current fragment with a new delivery method fragment without popping anything.
     */
    public void showDefaultFragment() {
        replaceFragment(CartDeliveryMethodFragment.newInstance());
    }

    /**
     * Acts only when the current back handler is a CartFragment, which reloads its carts. A null
     * handler or any other handler does nothing.
     */
    public void refreshCurrentFragment() {
        if (backHandler == null) {
            return;
        }
        if (backHandler instanceof CartFragment) {
            ((CartFragment) backHandler).reloadCarts();
        }
    }

    /**
     * Stores the address as the default billing address and drops any pending address. After this,
     * getShippingAddress() returns a clone of this new billing address.
     */
    public void updateAddress(Address address) {
        address.defaultBilling = true;
        checkOut.billingAddress = address;
        pendingAddress = null;
        showMessage(getString(R.string.alert_message_successful_change));
    }

    /**
     * Writes straight into checkOut, which must already exist (see getOrCreateCheckOut()).
     */
    public void setCheckOutFields(String invoiceMode, String firmName, String invoiceTaxId, String carrierType, String carrierBarcode) {
        checkOut.invoiceMode = invoiceMode;
        checkOut.firmName = firmName;
        checkOut.invoiceTaxId  = invoiceTaxId;
        checkOut.carrierType = carrierType;
        checkOut.carrierBarcode = carrierBarcode;
    }

    public void setCheckOut(CheckOut checkOut) {
    this.checkOut = checkOut;
}

    public void setShippingChanged(boolean value) {
        this.shippingChanged = value;
    }

    // Sets the shipping address; the dexpress value comes from the selected option, if any.
    public void applyAddress(Address address) {
        // removing defaultBilling, if present.
        if (address.defaultBilling) {
            // A shipping address is never kept flagged as the default billing address.
            // setPendingAddress() and updateAddress() set the flag to true instead.
            address.defaultBilling = false;
        }
        // Apply selected address
        checkOut.shippingAddress = address;
        // The selected option is used once and then reset to -1. With no option selected, the
        // dexpress value is emptied.
        if (selectedOptionIndex >= 0) {
            // The index must be below options.size(). For example, index 1 with three options
            // takes the second option's value.
            Dexpress expressDelivery = options.get(selectedOptionIndex);
            if (expressDelivery != null) {
                checkOut.dexpressValue = expressDelivery.getValue();
            }
            else {
                checkOut.dexpressValue = "";
            }
            // Resetting to -1 means a second applyAddress() without a new selection empties
            // dexpressValue.
            selectedOptionIndex = -1;
        }
        else {
            checkOut.dexpressValue = "";
        }

        // Marks the change so isShippingChanged() reports it to the fragments.
        setShippingChanged(true);
        showMessage(getString(R.string.alert_message_successful_change));
    }

    /**
     * A non-null address is flagged as default billing before it is stored. Null clears the
     * pending address, so getShippingAddress() falls back to the billing address.
     */
    public void setPendingAddress(Address address) {
        if (address != null) {
            address.defaultBilling = true;
        }
        pendingAddress = address;
    }

    /**
     * Sets all three invoice inputs at once; clearInvoiceDetails() resets them together.
     */
    public void setInvoiceInput(String barcode, String firmName, String firmTaxId) {
        this.invoiceBarcode = barcode;
        this.firmName   = firmName;
        this.firmTaxId  = firmTaxId;
    }

    public void setSelectedOptionIndex(int selectedOptionIndex) {
        this.selectedOptionIndex = selectedOptionIndex;
    }

  /***********************************************************************************************
   * inner classes
   **********************************************************************************************/
    public static class ShippingOverride {
        /**
         * Replaces an Express title or shipping types for one override key. An empty or null-like
         * title, or an empty list, falls back to the Express's own value.
         */
        public String title;
        public ArrayList<String> shippingTypes;

        public ShippingOverride() {
            this.title    = "";
            this.shippingTypes = new ArrayList<>();
        }
    }

    /**
     * One shipping method built from a server JSON object. Lookups by key go through the overrides
     * first and fall back to the Express's own title and shipping types.
     */
    public static class Express implements Parcelable {
        public String shippingMethod;
        public String shippingVendor;
        public String addressType;
        public String addressTypeSystem;
        public String title;
        public String url;
        public ArrayList<String> shippingTypes;
        public ArrayList<String> disabledTypes;
        /**
         * Nested structure produced by parseOptionTree(); it stays an empty list when the JSON has
         * no "option" key.
         */
        public ArrayList<HashMap<String, ArrayList>> optionTree;
        /**
         * Keyed by the property names of the JSON "override" object.
         */
        public HashMap<String, ShippingOverride> overrides;

        public Express() {
            shippingMethod        = "";
            shippingVendor        = "";
            addressType           = "";
            addressTypeSystem     = "";
            title                 = "";
            url                   = "";
            shippingTypes         = new ArrayList<>();
            disabledTypes         = new ArrayList<>();
            optionTree            = new ArrayList<>();
            overrides             = new HashMap<>();
        }

        /**
         * An override title is used only when AppUtils.isNullOrNullString() rejects it as empty.
         * For example, an override {"k": {"title": ""}} makes getTitleFor("k") return the
         * Express's own title.
         */
        public String getTitleFor(String key) {
            if (overrides.keySet().contains(key)) {
                ShippingOverride override = overrides.get(key);
                if (!AppUtils.isNullOrNullString(override.title)) {
                    return override.title;
                }
            }
            return this.title;
        }

        /**
         * The override list is used only when it has at least one element. The stored list object
         * itself is returned, so changes to it change this Express.
         */
        public ArrayList<String> getShippingTypesFor(String key) {
            if (overrides.keySet().contains(key)) {
                ShippingOverride override = overrides.get(key);
                if (override.shippingTypes.size() > 0) {
                    return override.shippingTypes;
                }
            }
            return this.shippingTypes;
        }

        /**
         * Reads the six strings in the same order writeToParcel() writes them. The lists and maps
         * are not in the parcel, so they keep the empty values from this().
         */
        public Express(Parcel in) {
            this();
            shippingMethod      = in.readString();
            shippingVendor      = in.readString();
            addressType         = in.readString();
            addressTypeSystem   = in.readString();
            title               = in.readString();
            url                 = in.readString();
        }

        /**
         * Converts each element with optString, so the result always has as many entries as the
         * array.
         */
        private ArrayList<String> parseStringList(JSONArray array) {
            ArrayList<String> strings = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                strings.add(array.optString(i));
            }
            return strings;
        }

        // option name -> list of { area name -> list of Site }
        private ArrayList<HashMap<String, ArrayList>> parseOptionTree(JSONObject obj) {
            // Each option and each area becomes its own single-key map, in the order names()
            // gives. For example, {"A":{"areas":{"N":{"sites":{"s1":{...}}}}}} becomes [{A: [{N:
            // [Site(s1)]}]}]. Site keys like s1 are dropped; only their values are turned into
            // Site objects.
            ArrayList<HashMap<String, ArrayList>> sites = new ArrayList<>();
            for (int i = 0; i < obj.length(); i++) {
                String optionName = obj.names().optString(i);
                HashMap<String, ArrayList> siteGroup = new HashMap<>();
                ArrayList<HashMap<String, ArrayList>> areaGroup = new ArrayList<>();
                // Every option is expected to hold an "areas" object, and every area a "sites"
                // object, because the results are used without a null check.
                JSONObject areasObj = obj.optJSONObject(optionName).optJSONObject("areas");
                for (int j = 0; j < areasObj.length(); j++) {
                    HashMap<String, ArrayList> siteMap = new HashMap<>();
                    String areaName = areasObj.names().optString(j);
                    JSONObject sitesObj = areasObj.optJSONObject(areaName).optJSONObject("sites");
                    ArrayList<Site> siteList = new ArrayList<>();
                    for (int k = 0; k < sitesObj.length(); k++) {
                        String siteName = sitesObj.names().optString(k);
                        Site site = new Site(sitesObj.optJSONObject(siteName));
                        siteList.add(site);
                    }
                    siteMap.put(areaName, siteList);
                    areaGroup.add(siteMap);
                }
                siteGroup.put(optionName, areaGroup);
                sites.add(siteGroup);
            }
            return sites;
        }

        /**
         * An empty override object has null names(), which yields an empty map rather than
         * entering the loop.
         */
        private HashMap<String, ShippingOverride> parseOverrides(JSONObject jsonObject) {
            HashMap<String, ShippingOverride> tmpOverrides = new HashMap<>();
            if (jsonObject.names() == null) {
                return tmpOverrides;
            }
            for (int i = 0; i < jsonObject.names().length(); i++) {
                String key = jsonObject.names().optString(i);
                ShippingOverride override = new ShippingOverride();
                override.title = jsonObject.optJSONObject(key).optString("title", "");
                JSONArray subjsonArray = jsonObject.optJSONObject(key).optJSONArray("shipping_types");
                if( null != subjsonArray && subjsonArray.length() > 0) {
                    for(int n = 0; n < subjsonArray.length(); n++) {
                        // Null-like strings are skipped, so an override list can end up empty and
                        // then fall back to the Express's own list.
                        if(AppUtils.isNullOrNullString(subjsonArray.optString(n))) continue;
                        override.shippingTypes.add(subjsonArray.optString(n));
                    }
                }
                tmpOverrides.put(key, override);
            }
            return tmpOverrides;
        }

        /**
         * optString turns missing string keys into "". The collections keep their empty defaults
         * unless the matching key is present, and empty or null-like shipping types are dropped.
         */
        public Express(JSONObject jsonObject) {
            this();
            shippingMethod            = jsonObject.optString("shipping_method");
            shippingVendor            = jsonObject.optString("shipping_vendor");
            addressType               = jsonObject.optString("address_type");
            addressTypeSystem         = jsonObject.optString("address_type_system");
            title                     = jsonObject.optString("title");
            url                       = jsonObject.optString("url");
            if (jsonObject.has("shipping_types")) {
                JSONArray subjsonArray = jsonObject.optJSONArray("shipping_types");
                if( null != subjsonArray && subjsonArray.length() > 0) {
                    for(int n = 0; n < subjsonArray.length(); n++) {
                        if(AppUtils.isNullOrNullString(subjsonArray.optString(n))) continue;
                        shippingTypes.add(subjsonArray.optString(n));
                    }
                }
            }
            // When present, "disabled" replaces the whole default list and is what
            // getExpressListWithout() filters on.
            if (jsonObject.has("disabled")) {
                disabledTypes = parseStringList(jsonObject.optJSONArray("disabled"));
            }
            if (jsonObject.has("option")) {
                optionTree = parseOptionTree(jsonObject.optJSONObject("option"));
            }
            if (jsonObject.has("override")) {
                overrides = parseOverrides(jsonObject.optJSONObject("override"));
            }
    }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must match the Express(Parcel) constructor, because parcel values are
         * read back by position.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(shippingMethod);
            parcel.writeString(shippingVendor);
            parcel.writeString(addressType);
            parcel.writeString(addressTypeSystem);
            parcel.writeString(title);
            parcel.writeString(url);

        }

        /**
         * Parcelable requires this static creator to rebuild instances from a parcel.
         */
        public static final Parcelable.Creator<Express> CREATOR = new Parcelable.Creator<Express>() {

            @Override
            public Express createFromParcel(Parcel parcel) {
                return new Express(parcel);
            }

            @Override
            public Express[] newArray(int i) {
                return new Express[i];
            }
        };
    }

    /**
     * A pickup site read from the innermost "sites" level of an Express option tree.
     */
    public static class Site {
        public String name;
        public String value;
        public String index;
        public String shippingVendor;
        public String type;
        public String code;
        public String description;
        public String address;
        public String country;
        public String city;
        public String area;

        public Site() {
            this.name              = "";
            this.value             = "";
            this.index             = "";
            this.shippingVendor    = "";
            this.type              = "";
            this.code              = "";
            this.description       = "";
            this.address           = "";
            this.country           = "";
            this.city              = "";
            this.area              = "";
        }

        /**
         * Most fields come from keys of the same name; index comes from "idx" and shippingVendor
         * from "shipping_vendor". Missing keys become "".
         */
        public Site(JSONObject json) {
            this();
            this.name              = json.optString("name");
            this.value             = json.optString("value");
            this.index             = json.optString("idx");
            this.shippingVendor    = json.optString("shipping_vendor");
            this.type              = json.optString("type");
            this.code              = json.optString("code");
            this.description       = json.optString("description");
            this.address           = json.optString("address");
            this.country           = json.optString("country");
            this.city              = json.optString("city");
            this.area              = json.optString("area");
        }
    }

    public static class FormField {
        private String type;
        private String name;
        private String hint;

        public FormField() {
            this.type = "";
            this.name = "";
            this.hint = "";
        }

        /**
         * A null JSON object leaves type, name and hint as empty strings instead of failing.
         */
        public FormField(JSONObject json) {
            this();
            if (json == null) {
                return;
            }

            this.type = json.optString("type");
            this.name = json.optString("name");
            this.hint = json.optString("hint");
        }

        public String getHint() {
            return hint;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }

}
