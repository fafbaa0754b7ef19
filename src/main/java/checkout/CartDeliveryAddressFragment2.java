/*
 * Presents an editable address form as a RecyclerView of thirteen ItemOptions rows, fills it from
 * an Address passed in the arguments, validates it and posts it through the cart controller.
 * loadArguments picks billing mode when no country argument was given; onActivityCreated then runs
 * setupToolbar, loadResources (string arrays, the asset area list, then the rows),
 * setupRecyclerView, bindListeners and refreshAdapter in that order, because the listeners need
 * the buttons, the adapter and the rows. Taiwan addresses use the city, area, address and postcode
 * rows at 5 to 8, whose pickers keep area and postcode in step; other countries use the free-text
 * rows 9 to 12. The Save button validates, copies the rows into the Address and submits it, then
 * either stores shipping info and opens checkout or hands the address back to the previous screen.
 */
package checkout;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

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
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.modal.Address;
import hd.tintint.l.android.modal.CheckOut;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartDeliveryAddressFragment2 extends BaseFragment {

	/**
	 * Row positions in formItems. Rows 0 and 3 are header rows built in buildFormItems with no
	 * constant; 5 to 8 form the Taiwan group and 9 to 12 the group for other countries.
	 */
	private static final int NAME_POS = 1;
	private static final int PHONE_POS = 2;
	private static final int COUNTRY_CODE_POS = 4;
	private static final int CITY_POS = 5;
	private static final int AREA_POS = 6;
	private static final int ADDRESS1_POS = 7;
	private static final int POST_CODE_POS = 8;
	private static final int CITY_POS_OTHER = 9;
	private static final int ADDRESS1_POS_OTHER = 10;
	private static final int ADDRESS2_POS_OTHER = 11;
	private static final int POST_CODE_POS_OTHER = 12;

	private ImageButton backButton;
	private TextView nextButton;
	/**
	 * Kept so onDestroyView can remove the listener from the same observer it was added to.
	 */
	private ViewTreeObserver viewTreeObserver;
	private RecyclerView recyclerView;
	/**
	 * Last picker dialog; showPicker checks it so a second picker is never stacked over one still
	 * showing.
	 */
	private AlertDialog alertDialog;
	/**
	 * Last error dialog; showError opens no new one while this one is attached.
	 */
	private TextDialogFragment confirmDialog;
	private LinearLayout defaultAddressLayout;
	private TextView defaultTitle;
	private ImageView defaultCheckIcon;

	/**
	 * Thirteen rows indexed by the position constants, handed to the adapter as is. value holds
	 * what is stored or submitted, label what is shown; for the country and city rows value is a
	 * tag and label its display name.
	 */
	private ArrayList<ItemOptions> formItems;
	/**
	 * Selected country tag: from the argument in shipping mode, from the address in billing mode,
	 * and replaced by selectCountry.
	 */
	private String country;
	private Address address;
	/**
	 * True when no country argument was supplied.
	 */
	private boolean isBillingMode;
	private TTCheckOutActivity.Express express;

	/**
	 * Parallel arrays: the pickers show the names arrays and read the tags arrays at the same
	 * index, so each name must sit at its tag's index.
	 */
	private String[] countryNames;
	private String[] countryTags;
	private String[] cityNames;
	private String[] cityTags;
	/**
	 * All valid entries from address.json; filteredAreaItems holds those whose label equals the
	 * selected city tag.
	 */
	private ArrayList<AreaItem> areaItems;
	private ArrayList<AreaItem> filteredAreaItems;

	private TTCheckOutActivity activity;
	private View contentView;
	private View globalLayoutRoot;
	private LinearLayoutManager layoutManager;
	private CheckoutDeliveryAdapter adapter;

	// Moves focus to the content view when the visible frame shrinks by no more than the navigation bar height
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			globalLayoutRoot.getWindowVisibleDisplayFrame(r);

			int navBarHeight = DeviceUtils.getNavigationBarHeight(activity);
			// dHeight is how much of the root view lies below the visible frame. Example: root
			// 2000, r.bottom 1870, nav bar 130 gives 130, so focus moves; with a keyboard up,
			// r.bottom 1200 gives 800, which exceeds 130, so nothing happens.
			int dHeight = globalLayoutRoot.getRootView().getHeight() - r.bottom;

			if (dHeight > 0 && dHeight <= navBarHeight) {
				contentView.requestFocus();
			}
		}
	};

	private void bindListeners() {
		viewTreeObserver = globalLayoutRoot.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);

		adapter.setListener(new CheckoutDeliveryAdapter.FieldListener() {
			@Override
			public void onFieldTouch(View v, int position) {
				// The country row acts only while enabled: billing mode opens the local country
				// picker, shipping mode pushes the delivery-method screen with the current country
				// tag.
				activity.dismissKeyboard();
				if (formItems.get(COUNTRY_CODE_POS).enabled && position == COUNTRY_CODE_POS) {
					if (isBillingMode) {
						showPicker(COUNTRY_CODE_POS);
					} else {
						activity.pushFragment(CartDeliveryMethodFragment.newInstance(formItems.get(COUNTRY_CODE_POS).value));
					}
				}

				if (position == CITY_POS) showPicker(CITY_POS);
				if (position == AREA_POS) showPicker(AREA_POS);
			}

			@Override
			public String getFieldText(int position) {
				// Returns the row's error text or null, and as a side effect updates that row's
				// visible flag.
				return validateField(position);
			}

			@Override
			public void setFieldText(String text, int position) {
				// Typed text goes into both label and value, so collectAddress later reads exactly
				// what was entered.
				formItems.get(position).label = text;
				formItems.get(position).value = text;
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

				activity.dismissKeyboard();
				// validateAll shows the message and refreshes the rows itself; nothing is sent
				// while any checked row fails.
				if (!validateAll()) return;

				// collectAddress resets id to 0; the server's id is written back only on success.
				collectAddress();
				activity.showLoading();

				// In billing mode the submitted address always carries the default-billing flag.
				if (isBillingMode) {
					address.defaultBilling = true;
				}

				EditorServices.cartController.addAddress(address.toNameValuePairs("address", true), new JsonObjectHandler(activity) {
					@Override
					public void onResult(int state, String errorCode, String message, JSONObject data) {
						// The response can arrive after the fragment is detached, when getString
						// or activity calls would fail.
						if (!isAdded()) return;

						activity.hideLoading();
						if (state == 1) {
							// The new id comes from the nested data object's address_id; optInt
							// yields 0 when the key is absent.
							int addressId = data.optJSONObject("data").optInt("address_id");
							address.id = addressId;

							// Shipping mode: saveAddress reads express, so this path expects an
							// Express argument from newInstanceWithOptions.
							if (isBillingMode == false) {
								saveAddress();
								activity.applyAddress(address);
								activity.showCheckoutFragment();
							} else {
								// Billing mode parks the address in the activity and returns to
								// the previous screen instead of opening checkout.
								activity.setPendingAddress(address);
								activity.onBackPressed();
							}
						} else {
							showError(state, errorCode, message);
						}
					}
				});
			}
		});

		defaultAddressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// defaultShipping starts as true in loadArguments; each tap flips it and the icon
				// is swapped to match the new value.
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
	 * Replaces the toolbar contents with the inflated bar and looks the back and next buttons up
	 * inside it, so this must run before bindListeners attaches their click handlers.
	 */
	private void setupToolbar(String title) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionBar = inflater.inflate(R.layout.toolbar_base_next, null);
		((TextView) actionBar.findViewById(R.id.txt_action_title)).setText(title);

		Toolbar toolbar = activity.getToolbar();
		toolbar.removeAllViews();
		toolbar.addView(actionBar);
		// Zero insets let the custom bar span the full toolbar width.
		toolbar.setContentInsetsAbsolute(0, 0);

		backButton = (ImageButton) findViewIn(toolbar, R.id.action_back);
		backButton.setImageResource(R.mipmap.icon_navigationbar_arrowback_dark);

		nextButton = (TextView) findViewIn(toolbar, R.id.action_next);
		nextButton.setText(R.string.action_save);
	}

	/**
	 * Shows exactly one address group through the rows' expanded flags; callers must refresh the
	 * adapter afterwards, as selectCountry does.
	 */
	private void updateFieldVisibility() {
		if (Address.isTaiwan(country)) {
			formItems.get(POST_CODE_POS).expanded = true;
			formItems.get(ADDRESS1_POS).expanded = true;
			formItems.get(AREA_POS).expanded = true;
			formItems.get(CITY_POS).expanded = true;

			formItems.get(POST_CODE_POS_OTHER).expanded = false;
			formItems.get(ADDRESS2_POS_OTHER).expanded = false;
			formItems.get(ADDRESS1_POS_OTHER).expanded = false;
			formItems.get(CITY_POS_OTHER).expanded = false;
		} else {
			formItems.get(POST_CODE_POS).expanded = false;
			formItems.get(ADDRESS1_POS).expanded = false;
			formItems.get(AREA_POS).expanded = false;
			formItems.get(CITY_POS).expanded = false;

			formItems.get(POST_CODE_POS_OTHER).expanded = true;
			formItems.get(ADDRESS2_POS_OTHER).expanded = true;
			formItems.get(ADDRESS1_POS_OTHER).expanded = true;
			formItems.get(CITY_POS_OTHER).expanded = true;
		}
	}

	/**
	 * Exact, case-sensitive match of each area's label against the city tag. A tag with no areas
	 * leaves the list empty, and applyAreaAt then changes nothing.
	 */
	private void filterAreas(String city) {
		filteredAreaItems = new ArrayList<>();
		for (AreaItem item : areaItems) {
			if (item.label.equals(city)) {
				filteredAreaItems.add(item);
			}
		}
	}

	/**
	 * Runs the required check on the trimmed value, then lets checkField override the result.
	 * visible is set true only when no reason remains, so it marks rows without an error. value
	 * must be non-null because it is trimmed.
	 */
	private String validateField(int position) {
		String reason = null;
		ItemOptions item = formItems.get(position);
		if (AppUtils.isNullOrNullString(item.value.trim()) == true) {
			reason = getString(R.string.form_hint_required_fields);
		}
		reason = checkField(position, reason);

		formItems.get(position).visible = reason == null ? true : false;

		return reason;
	}

	/**
	 * Checks only the active country group plus country, phone and name; headers are never
	 * checked. Later checks overwrite reason, so the last failing row wins. Example: an empty name
	 * and a bad phone show the name's required message. Every checked row's visible flag is
	 * updated before refreshAdapter redraws them.
	 */
	private boolean validateAll() {
		boolean allValid = true;

		boolean isTaiwan = false;
		if (Address.isTaiwan(formItems.get(COUNTRY_CODE_POS).value)) {
			isTaiwan = true;
		}

		String reason = null;
		if (isTaiwan)  {
			if (validateField(POST_CODE_POS) != null) reason = validateField(POST_CODE_POS);
			if (validateField(ADDRESS1_POS) != null) reason = validateField(ADDRESS1_POS);
			if (validateField(AREA_POS) != null) reason = validateField(AREA_POS);
			if (validateField(CITY_POS) != null) reason = validateField(CITY_POS);
		} else {
			if (validateField(POST_CODE_POS_OTHER) != null) reason = validateField(POST_CODE_POS_OTHER);
			if (validateField(ADDRESS1_POS_OTHER) != null) reason = validateField(ADDRESS1_POS_OTHER);
			if (validateField(CITY_POS_OTHER) != null) reason = validateField(CITY_POS_OTHER);
		}

		if (validateField(COUNTRY_CODE_POS) != null) reason = validateField(COUNTRY_CODE_POS);
		if (validateField(PHONE_POS) != null) reason = validateField(PHONE_POS);
		if (validateField(NAME_POS) != null) reason = validateField(NAME_POS);

		if (reason != null) {
			activity.showMessage(reason);
		}

		allValid = (reason == null) ? true : false;

		refreshAdapter();

		return allValid;
	}

	/**
	 * Per-row overrides applied after the required check. Phone format is tested only when the
	 * field is non-empty. The second address line is always optional. The other-country post code
	 * is optional for Hong Kong and Macau. Other rows pass reason through.
	 */
	private String checkField(int position, String reason) {
		switch (position) {
			case PHONE_POS:
				if (reason == null) {
					String value = formItems.get(position).value.trim();
					if (!Address.isPhone(value)) {
						reason = getString(R.string.form_hint_phone_invalid);
					}
				}
				break;

			case ADDRESS2_POS_OTHER:
				reason = null;
				break;

			case POST_CODE_POS_OTHER:
				if (Address.isHongKong(formItems.get(COUNTRY_CODE_POS).value) ||
					Address.isMacau(formItems.get(COUNTRY_CODE_POS).value)) {
					reason = null;
				}
				break;
		}

		return reason;
	}

	/**
	 * Hides loading again, and opens no second dialog while one is attached. A message equal to
	 * "null" in any case is replaced by the generic unknown-error text. Both buttons only dismiss,
	 * and the left button's label is empty.
	 */
	private void showError(int state, String errorCode, String message) {
		activity.hideLoading();
		if (confirmDialog != null && confirmDialog.isAdded()) return;
		if (AppUtils.equalsAnyIgnoreCase(message, "null")) {
			message = getString(R.string.error_unknown);
		}

		confirmDialog = TextDialogFragment.newInstance(
						getString(R.string.alert_title_service_error),
						message,
						"",
						getString(R.string.confirm),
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

		// Shown through the child fragment manager, so the dialog belongs to this fragment.
		confirmDialog.show(getChildFragmentManager(), "");
	}

	/**
	 * Order matters: cityTags and areaItems must be ready before buildFormItems, which calls
	 * selectCity and filterAreas.
	 */
	private void loadResources() {
		countryNames = getResources().getStringArray(R.array.country_name);
		countryTags = getResources().getStringArray(R.array.country_tag);
		cityNames = getResources().getStringArray(R.array.city_name);
		cityTags = getResources().getStringArray(R.array.city_tag);

		loadAreaItems();

		buildFormItems();
	}

	/**
	 * Builds the thirteen rows from the current address and country. index is 0 for the two
	 * headers, 1 for the country, city and area rows, 2 for text rows and 3 for both postcode
	 * rows. The Taiwan rows start expanded only for a Taiwan country, and the other group only
	 * otherwise.
	 */
	private void buildFormItems() {
		formItems = new ArrayList<>();
		for (int i = 0; i < 13; i++) {
			ItemOptions field = new ItemOptions();
			switch (i) {
				case 0:
					field.index = 0;
					field.label = getString(R.string.delivery_recipient);
					break;

				case NAME_POS:
					field.index = 2;
					field.name = getString(R.string.delivery_placeholder_recipient);
					field.label = field.value = address.name;
					break;

				case PHONE_POS:
					field.index = 2;
					field.name = getString(R.string.delivery_placeholder_phone);
					field.label = field.value = address.phone;
					field.level = 3;
					break;

				case 3:
					field.index = 0;
					field.label = getString(R.string.delivery_shipping_address);
					break;

				case COUNTRY_CODE_POS:
					field.index = 1;
					// The label shows the country's display name; the value keeps the tag that
					// validation and submission use.
					field.label = activity.getCountryNameForTag(country);
					field.value = country;
					field.name = getString(R.string.delivery_placeholder_country);
					field.clickable = false;
					field.enabled = true;
					break;

				case CITY_POS:
					field.expanded = Address.isTaiwan(country);
					field.clickable = false;
					field.index = 1;
					field.label = field.value = address.city;
					// The label is first copied from the stored city tag and then replaced with
					// its display name; the value keeps the tag.
					field.label = activity.getCityNameForTag(field.value);
					field.name = getString(R.string.delivery_placeholder_city_tw);
					break;

				case AREA_POS:
					field.expanded = Address.isTaiwan(country);
					field.clickable = false;
					field.index = 1;
					field.label = field.value = address.area;
					field.name = getString(R.string.delivery_placeholder_district);
					break;

				case ADDRESS1_POS:
					field.expanded = Address.isTaiwan(country);
					field.index = 2;
					field.value = address.address;
					field.name = getString(R.string.delivery_placeholder_address);
					field.label = address.address;
					break;

				case POST_CODE_POS:
					field.expanded = Address.isTaiwan(country);
					field.index = 3;
					field.value = address.postcode;
					field.name = getString(R.string.delivery_placeholder_postal_code);
					field.label = field.value;
					field.level = 2;
					break;

				case CITY_POS_OTHER:
					field.expanded = !Address.isTaiwan(country);
					field.index = 2;
					field.label = field.value = address.city;
					field.name = getString(R.string.delivery_placeholder_city_tw);
					break;

				case ADDRESS1_POS_OTHER:
					field.expanded = !Address.isTaiwan(country);
					field.index = 2;
					field.value = address.address;
					field.name = getString(R.string.delivery_placeholder_address1);
					field.label = field.value;
					break;

				case ADDRESS2_POS_OTHER:
					field.expanded = !Address.isTaiwan(country);
					field.index = 2;
					field.value = "";
					field.name = getString(R.string.delivery_placeholder_address2);
					field.label = field.value;
					break;

				case POST_CODE_POS_OTHER:
					field.expanded = !Address.isTaiwan(country);
					field.index = 3;
					field.value = address.postcode;
					field.name = getString(R.string.delivery_placeholder_postal_code);
					field.label = field.value;
					break;
			}
			formItems.add(field);
		}

		// Runs after all rows exist, because selectCity and applyAreaAt write into them. A Taiwan
		// address without a city gets the first city tag along with its first area and postcode.
		// When called from the first onActivityCreated the adapter does not exist yet, so the
		// refreshItem calls inside do nothing and the rows reach the screen through
		// refreshAdapter.
		if (Address.isTaiwan(address.country) && AppUtils.isNullOrNullString(address.city) == true) {
			selectCity(cityTags[0]);

		} else if (Address.isTaiwan(address.country) == true) {
			filterAreas(address.city);
			applyAreaAt(0);

			for (AreaItem area : filteredAreaItems) {
				if (area.value.equals(address.area)) {
					selectDistrict(area);
					break;
				}
			}
		}
	}

	private void setupRecyclerView() {
		// An adapter that already exists is reused, so a recreated view keeps the same instance.
		if (adapter == null) {
			adapter = new CheckoutDeliveryAdapter(activity, null);
		}

		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
		dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider_style2));

		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
		// Turning change animations off makes refreshItem updates redraw rows in place without a
		// cross-fade. The cast expects the default item animator.
		animator.setSupportsChangeAnimations(false);
	}

	/**
	 * Loads the areas once; an already filled list is kept. If the asset can't be read or parsed,
	 * the list stays empty. Entries missing a label, value or code are dropped, and the label
	 * comes from the "When" key that filterAreas compares with a city tag.
	 */
	private void loadAreaItems() {
		if (areaItems != null && areaItems.size() > 0) return;

		areaItems = new ArrayList<>();
		JSONObject rootObject = readAddressJson();
		try {
			if (rootObject == null) return;

			JSONArray jsonArray = rootObject.optJSONArray("area");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);

				AreaItem areaItem = new AreaItem();
				areaItem.label = object.optString("When");
				areaItem.value = object.optString("Value");
				areaItem.code = object.optString("Code");

				if (areaItem.isValid() == true) {
					areaItems.add(areaItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setupViews(View view) {
		// The activity's content root, the focus target of the global layout listener.
		contentView = getActivity().findViewById(android.R.id.content);
		globalLayoutRoot = findViewIn(view, R.id.layout_root);
		recyclerView = (RecyclerView) findViewIn(view, R.id.recyclerView);

		defaultAddressLayout = (LinearLayout) findViewIn(view, R.id.ll_default_address);
		defaultCheckIcon = (ImageView) findViewIn(view, R.id.iv_check_default_box);
		defaultTitle = (TextView) findViewIn(view, R.id.tv_default_title);
	}

	/**
	 * No country argument, so the fragment opens in billing mode.
	 */
	public static CartDeliveryAddressFragment2 newInstance(Address address) {
		return newInstanceWithOptions(null, null, address);
	}

	/**
	 * The country goes into the bundle only when not blank, which is what loadArguments tests to
	 * choose the mode; the address is always stored and express only when given.
	 */
	public static CartDeliveryAddressFragment2 newInstanceWithOptions(final String country, final TTCheckOutActivity.Express express, final Address address) {
		Bundle bundle = new Bundle();
		if (!AppUtils.isNullOrNullString(country)) {
			bundle.putString("hd.tintint.l.android.fragment.CheckOut.CartDeliveryCommonAddressFragment.COUNTRY", country);
		}
		bundle.putParcelable("hd.tintint.l.android.fragment.CheckOut.CartDeliveryCommonAddressFragment.ADDRESS", address);

		if (express != null) {
			bundle.putParcelable("hd.tintint.l.android.fragment.CheckOut.CartDeliveryCommonAddressFragment.EXPRESS", express);
		}

		CartDeliveryAddressFragment2 fragment = new CartDeliveryAddressFragment2();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void loadArguments(Bundle savedInstanceState) {
		activity = (TTCheckOutActivity) getActivity();
		address = getArguments().getParcelable("hd.tintint.l.android.fragment.CheckOut.CartDeliveryCommonAddressFragment.ADDRESS");
		country = getArguments().getString("hd.tintint.l.android.fragment.CheckOut.CartDeliveryCommonAddressFragment.COUNTRY");
		express = getArguments().getParcelable("hd.tintint.l.android.fragment.CheckOut.CartDeliveryCommonAddressFragment.EXPRESS");

		isBillingMode = AppUtils.isNullOrNullString(country) ? true : false;

		address.type = "personal";
		if (!isBillingMode) {
			address.country = country;
		} else {
			country = address.country;
		}
		address.defaultBilling = isBillingMode;
		address.defaultShipping = true;

		if (isBillingMode) {
			defaultTitle.setText(R.string.checkout_set_default_billing_address_title);
		} else {
			defaultTitle.setText(R.string.checkout_set_default_address_title);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity.setCurrentFragment(this);

		setupToolbar(getString(R.string.action_title_cart_delivery));
		loadResources();
		setupRecyclerView();
		bindListeners();
		refreshAdapter();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (viewTreeObserver != null) {
			viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
		}
	}

	@Override
	protected void onStopHook() {

	}

	@Override
	protected void onResumeHook() {

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_cart_delivery_detail_common;
	}

	@Override
	protected String getScreenName() {
		return null;
	}

	@Override
	protected void initData() {
	}

	/**
	 * Returns -1 when the value is absent; a -1 passed to setSingleChoiceItems leaves no item
	 * preselected.
	 */
	public int indexOf(String[] array, String obj) {
		List<String> list = Arrays.asList(array);
		return list.indexOf(obj);
	}

	/**
	 * Reads the whole asset in 4 KB chunks until read returns no more bytes, decodes it as UTF-8
	 * and parses it. Any failure while reading or parsing gives null.
	 */
	private JSONObject readAddressJson() {
		try {
			JSONObject jsonObject = null;

			InputStream inputS = null;
			try {
				inputS = getActivity().getAssets().open("address.json");
				ByteArrayOutputStream boutputs = new ByteArrayOutputStream();

				byte[] buffer = new byte[4096];
				int l = -1;
				while ((l = inputS.read(buffer)) > 0) {
					boutputs.write(buffer, 0, l);
				}

				jsonObject = new JSONObject(new String(boutputs.toByteArray(), "UTF8"));

			} catch (Exception e) {
				jsonObject = null;
				e.printStackTrace();
			} finally {
				if (inputS != null) {
					try {
						inputS.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return jsonObject;
		} catch (Throwable e) {
			return null;
		}
	}

	private void saveAddress() {
		// Save shipping info
		CheckOut checkOut = activity.getCheckOut();
		// Copies the chosen Express fields into the activity's CheckOut, with the method title for
		// the current country, so express must be non-null here.
		checkOut.shippingMethod = express.shippingMethod;
		checkOut.shippingVendor = express.shippingVendor;
		checkOut.addressType = express.addressTypeSystem;
		checkOut.shippingMethodTitle = express.getTitleFor(country);
		activity.setCheckOut(checkOut);
	}

	/**
	 * Does nothing when the tag is already selected; a tag missing from cityTags falls back to the
	 * first one. It then refilters the areas and selects the new city's first area and postcode,
	 * so changing city always resets the district.
	 */
	private void selectCity(final String cityTag) {
		if (cityTag.equals(formItems.get(CITY_POS).value)) return;

		boolean haveValue = false;
		for (int i = 0; i < cityTags.length; i = i + 1) {
			if (cityTags[i].equals(cityTag)) {
				haveValue = true;
				formItems.get(CITY_POS).value = cityTag;
				formItems.get(CITY_POS).label = activity.getCityNameForTag(formItems.get(CITY_POS).value);
				break;
			}
		}
		if (!haveValue) {
			formItems.get(CITY_POS).value = cityTags[0];
			formItems.get(CITY_POS).label = activity.getCityNameForTag(formItems.get(CITY_POS).value);
		}

		filterAreas(formItems.get(CITY_POS).value);
		refreshItem(CITY_POS);
		applyAreaAt(0);
	}

	/**
	 * Does nothing for the current country. For one fixed country code the city is first reset to
	 * the first city tag; the row then shows the new country and the visible address group is
	 * switched.
	 */
	private void selectCountry(String countryCode) {
		if (formItems.get(COUNTRY_CODE_POS).value.equals(countryCode)) {
			return;
		}

		if (countryCode.equals("\u81fa\u7063")) {
			selectCity(cityTags[0]);
		}

		country = countryCode;
		formItems.get(COUNTRY_CODE_POS).value = country;
		formItems.get(COUNTRY_CODE_POS).label = activity.getCountryNameForTag(country);
		updateFieldVisibility();
		refreshAdapter();
	}

	/**
	 * Takes the area at the given index in the filtered list and writes its value into the area
	 * row and its code into the Taiwan postcode row, so that postcode always follows the area. An
	 * index past the end changes nothing.
	 */
	private void applyAreaAt(int position) {
		if (position >= filteredAreaItems.size()) return;

		AreaItem area = filteredAreaItems.get(position);

		formItems.get(AREA_POS).value = area.value;
		formItems.get(AREA_POS).label = area.value;

		formItems.get(POST_CODE_POS).value = area.code;
		formItems.get(POST_CODE_POS).label = area.code;

		refreshItem(AREA_POS);
		refreshItem(POST_CODE_POS);
	}

	/**
	 * Same row updates as applyAreaAt, but for an area object the caller already holds, so there
	 * is no bounds check.
	 */
	private void selectDistrict(AreaItem area) {
		formItems.get(AREA_POS).value = area.value;
		formItems.get(AREA_POS).label = area.value;

		formItems.get(POST_CODE_POS).value = area.code;
		formItems.get(POST_CODE_POS).label = area.code;

		refreshItem(AREA_POS);
		refreshItem(POST_CODE_POS);
	}

	/**
	 * Opens a single-choice picker for the country, city or area row, with the current choice
	 * preselected. Done reads the checked position and passes the matching tag or area to
	 * selectCountry, selectCity or selectDistrict; a position below zero means nothing was chosen.
	 * Cancel only dismisses.
	 */
	private void showPicker(final int pos) {
		if (alertDialog != null && alertDialog.isShowing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.TTAlertDialogStyle);

		switch (pos) {
			case COUNTRY_CODE_POS:
				int cIndex = indexOf(countryTags, formItems.get(COUNTRY_CODE_POS).value);
				builder.setSingleChoiceItems(countryNames, cIndex, null);
				break;

			case CITY_POS:
				// The city row's label holds the display name, so it is looked up among cityNames
				// rather than the tags.
				int nIndex = indexOf(cityNames, formItems.get(CITY_POS).label);
				builder.setSingleChoiceItems(cityNames, nIndex, null);
				break;

			case AREA_POS:
				String[] dNames = new String[filteredAreaItems.size()];
				int dIndex = 0;

				for (int i = 0; i < filteredAreaItems.size(); i++) {
					AreaItem area = filteredAreaItems.get(i);
					dNames[i] = area.value;

					// Preselects the area whose name matches the row's label, defaulting to the
					// first entry when none does.
					if (formItems.get(AREA_POS).label.equals(area.value)) {
						dIndex = i;
					}
				}
				builder.setSingleChoiceItems(dNames, dIndex, null);
				break;
		}

		builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int idx = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
				dialog.dismiss();
				if (idx < 0) return;

				switch (pos) {
					case COUNTRY_CODE_POS:
						String countryCode = countryTags[idx];
						selectCountry(countryCode);
						break;

					case CITY_POS:
						String cityTag = cityTags[idx];
						selectCity(cityTag);
						break;

					case AREA_POS:
						AreaItem area = filteredAreaItems.get(idx);
						selectDistrict(area);
						break;
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Copies trimmed row values into the address from the active country group only. id is reset
	 * to 0, and area is empty for non-Taiwan countries.
	 */
	private void collectAddress() {
		address.id = 0;
		address.name = formItems.get(NAME_POS).value.trim();
		address.phone = formItems.get(PHONE_POS).value.trim();

		address.country = formItems.get(COUNTRY_CODE_POS).value.trim();

		if (Address.isTaiwan(formItems.get(COUNTRY_CODE_POS).value)) {
			address.city = formItems.get(CITY_POS).value.trim();
			address.area = formItems.get(AREA_POS).value.trim();
			address.address = formItems.get(ADDRESS1_POS).value.trim();
			address.postcode = formItems.get(POST_CODE_POS).value.trim();

		} else {
			address.city = formItems.get(CITY_POS_OTHER).value.trim();
			address.area = "";
			// Address lines are joined with a space: "12 Main St" and "Apt 4" become "12 Main St
			// Apt 4". For this reason, ADDRESS2_POS_OTHER always starts empty when the form is
			// rebuilt.
			address.address = (formItems.get(ADDRESS1_POS_OTHER).value.trim() + " " + formItems.get(ADDRESS2_POS_OTHER).value.trim()).trim();
			address.postcode = formItems.get(POST_CODE_POS_OTHER).value.trim();
		}
	}

	/**
	 * Pushes the whole row list; does nothing before setupRecyclerView has created the adapter.
	 */
	public void refreshAdapter() {
		if (adapter != null) {
			adapter.setItems(formItems);
		}
	}

	/**
	 * Pushes the list and refreshes one row position; does nothing before setupRecyclerView has
	 * created the adapter.
	 */
	public void refreshItem(int pos) {
		if (adapter != null) {
			adapter.setItemsAndRefresh(formItems, pos);
		}
	}

	/**
	 * One district entry: label is the city tag it belongs to, value the district name shown and
	 * stored as the area, and code the postcode put into the postcode row.
	 */
	private class AreaItem {
		public String label;
		public String value;
		public String code;

		/**
		 * An entry counts only when all three fields pass AppUtils.isNullOrNullString.
		 */
		private boolean isValid() {
			return !AppUtils.isNullOrNullString(label) &&
							AppUtils.isNullOrNullString(value) == false &&
							AppUtils.isNullOrNullString(code) == false;
		}
	}
}
