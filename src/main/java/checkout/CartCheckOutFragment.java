/*
 * Runs the cart checkout screen inside TTCheckOutActivity: it lists the cart rows, the shipping,
 * address and invoice summaries, a coupon entry and the price totals, and leads on to the upload
 * activity. onActivityCreated binds the views from the activity's CheckOut, then either starts the
 * chain uploadCartItems → loadCoupons → refreshPrice, refreshes the price, or rebinds the cached
 * price. refreshPrice sends the cart, coupon and address to the cart controller. A success fills
 * the totals, the coupon area and CartAdapter; an error opens one of several dialogs. The coupon
 * entry switches between a keyboard mode and a NumberPicker mode through couponInput's tag,
 * keyboardVisible and the picker's visibility. Async callbacks return early once isLeaving is set
 * or the fragment is detached.
 */
package checkout;

import animation.ViewAnimator;
import androidx.core.text.HtmlCompat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.cyvetra.android.design.view.AutoResizeTextView;
import com.cyvetra.android.design.view.TTLoadingView;
import com.cyvetra.android.webservices.controller.TTCartController;

import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import api.CouponApi;
import app.cart.CartHelper;
import app.cart.CartUtils;
import app.res.TTSdkConfig;
import app.core.BaseFragment;
import app.editor.page.DeviceUtils;
import app.dialog.BonusDialog;
import app.dialog.CouponDialog;
import app.dialog.CouponDialog2;
import app.model.CartSelection;
import app.model.Coupon;
import app.model.Address2;
import app.model.Dexpress;
import app.net.CartResultHandler;
import app.net.ItemListHandler;
import app.net.StringValueHandler;
import app.editor.helper.ProductHelper;
import app.services.EditorServices;
import app.util2.AppUtils;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.TTUploadActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Cart;
import hd.tintint.l.android.modal.CheckOut;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CartCheckOutFragment
extends BaseFragment {
    /**
     * Bundle key that newInstance writes and loadArguments reads. onActivityCreated later replaces
     * checkOut with the activity's own copy, so the argument only matters until then.
     */
    private static String ARG_CHECK_OUT = "hd.tintint.l.android.fragment.CheckOut.CartCheckOutFragment.CHECK_OUT";
    private View contentView;
    private CartAdapter adapter;
    private TTCheckOutActivity activity;
    /**
     * Shared order state for the whole screen. Listeners and dialogs write couponCode here,
     * refreshPrice reads the shipping fields and carts from it, and bindCartList replaces carts
     * with the list stored in the database.
     */
    private CheckOut checkOut;
    private ImageButton backButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView shippingDateHint;
    private TextView subtotalText;
    private TextView subtotalHint;
    private TextView shippingHint;
    private TextView dexpressTitle;
    private TextView dexpressAmount;
    private TextView alertText;
    private TextView shippingText;
    private TextView discountPriceText;
    private TextView payPriceText;
    private TextView shippingMethodText;
    private TextView dexpressTipsText;
    private TextView recipientText;
    private TextView addressText;
    private TextView billingFormatText;
    private TextView billingTypeText;
    private Button submitButton;
    private Button couponButton;
    private EditText couponInput;
    private Button keyboardDoneButton;
    private Button keyboardCancelButton;
    private AutoResizeTextView couponDescText;
    private AutoResizeTextView couponTitleText;
    private View discountLayout;
    private TextView changeTypeButton;
    private NumberPicker couponPicker;
    private View addressLayout;
    private View shippingMethodLayout;
    private View formLayout;
    private LinearLayout dexpressGroup;
    private ScrollView scrollView;
    private View keyboardToolLayout;
    private View pickerLayout;
    private ViewTreeObserver layoutObserver;
    private View rootLayout;
    private ImageView couponTipIcon;
    private View billingLayout;
    private LinearLayout couponTipContent;
    private TextView couponTipTitle;
    private TextDialogFragment alertDialog;
    /**
     * Set only by updateCouponTip from activity.getCouponTip(). Whether its getPostalCode() is
     * empty picks the dialog shown for the tip. In refreshPrice's coupon errors, it also decides
     * whether a BonusDialog opens.
     */
    private Address2 selectedCoupon;
    /**
     * Coupons for the picker. The field is null until loadCoupons runs, which first sets an empty
     * list. Picker rows sit one place above their index here, because row 0 is the tips row.
     */
    private ArrayList<CouponApi.CouponData> coupons;
    /**
     * Set true by bindPriceInfo and never cleared. onActivityCreated reads it to skip the whole
     * upload and coupon chain when the view is built again.
     */
    private boolean priceLoaded;
    /**
     * Latest successful price result. onActivityCreated rebinds it without a network call when the
     * shipping choice is unchanged.
     */
    private TTCartController.CartItem lastPriceInfo;
    /**
     * One-shot flag. bindPriceInfo clears it after the first animation, so the shipping date hint
     * grows only once per fragment instance.
     */
    private boolean shouldAnimateShipping = true;
    /**
     * Set by the back button before leaving. Every network callback checks it and returns, so no
     * dialog or binding runs on a closing screen.
     */
    private boolean isLeaving;
    /**
     * Written only by globalLayoutListener. cleanUp, the keyboard cancel button, couponInput taps
     * and the tool bar visibility rule all read it.
     */
    private boolean keyboardVisible;
    // Treats the soft keyboard as shown when the hidden part of the window is taller than the navigation bar.
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){

        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            CartCheckOutFragment.this.rootLayout.getWindowVisibleDisplayFrame(rect);
            int screenHeight = CartCheckOutFragment.this.rootLayout.getRootView().getHeight();
            // Worked case: a root view 2000 px tall and a visible frame ending at 1200 give 800,
            // which is above a 130 px navigation bar, so the keyboard counts as shown. A frame
            // ending at 1870 gives exactly 130, which is not greater, so it counts as hidden.
            int keyboardHeight = screenHeight - rect.bottom;
            int navigationBarHeight = DeviceUtils.getNavigationBarHeight(CartCheckOutFragment.this.activity);
            if (keyboardHeight > 0) {
                if (keyboardHeight > navigationBarHeight) {
                    CartCheckOutFragment.this.keyboardVisible = true;
                    // Runs on every layout pass while the keyboard is up, so couponInput keeps
                    // being re-centred above the keyboard.
                    CartCheckOutFragment.this.scrollToView(CartCheckOutFragment.this.couponInput);
                } else {
                    CartCheckOutFragment.this.keyboardVisible = false;
                }
            } else {
                CartCheckOutFragment.this.keyboardVisible = false;
            }
            // The done/cancel tool bar is shown when the picker or the keyboard is showing, and
            // hidden only when both are gone. hideCouponPicker applies the same rule.
            CartCheckOutFragment.this.keyboardToolLayout.setVisibility(CartCheckOutFragment.this.pickerLayout.getVisibility() == View.GONE && !CartCheckOutFragment.this.keyboardVisible ? View.GONE : View.VISIBLE);
        }
    };

    private void setUpListeners() {
        // Only this observer is stored, so onDestroyView can remove globalLayoutListener from it.
        this.layoutObserver = this.rootLayout.getViewTreeObserver();
        this.layoutObserver.addOnGlobalLayoutListener(this.globalLayoutListener);
        // While the coupon picker is showing, each layout of the scroll view centres couponInput
        // again.
        this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {
                if (CartCheckOutFragment.this.pickerLayout.getVisibility() == View.VISIBLE) {
                    CartCheckOutFragment.this.scrollToView(CartCheckOutFragment.this.couponInput);
                }
            }
        });
        // Each DebouncedClickListener here returns at once when isTooSoon() reports a click that
        // came too close to the last one.
        this.backButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener(){

            @Override
            public void onClick(View view) {
                if (super.isTooSoon()) {
                    return;
                }
                // isLeaving is set before loading is hidden and the activity goes back, so price
                // or upload callbacks still in flight are dropped.
                CartCheckOutFragment.this.isLeaving = true;
                CartCheckOutFragment.this.activity.hideLoading();
                CartCheckOutFragment.this.activity.hideKeyboard(view);
                CartCheckOutFragment.this.activity.onBackPressed();
            }
        });
        // A touch counts as a tap only when it ends under 25 px from its start on both axes. For
        // example, down at (100,100) and up at (110,120) is a tap, while up at (100,130) is a
        // drag. A tap closes the keyboard and the picker. Returning false leaves the event to the
        // ScrollView, so scrolling still works.
        this.scrollView.setOnTouchListener(new View.OnTouchListener(){
            private float downX;
            private float downY;
            private float moveX;
            private float moveY;

            private void onTap(View view) {
                CartCheckOutFragment.this.activity.dismissKeyboard();
                CartCheckOutFragment.this.hideCouponPicker();
            }

            @Override
            public boolean onTouch(View view, MotionEvent evt) {
                // ACTION_MASK strips the pointer index.
                switch (evt.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        this.downX = evt.getX();
                        this.downY = evt.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        this.moveX = evt.getX();
                        this.moveY = evt.getY();
                        if (!(Math.abs(this.moveX - this.downX) >= 25.0f) && !(Math.abs(this.moveY - this.downY) >= 25.0f)) {
                            this.onTap(view);
                            break;
                        }
                        break;
                    }
                }
                return false;
            }
        });
        // The same 25 px tap rule applies to the cart list, so tapping a cart row also closes the
        // keyboard and the coupon picker.
        this.recyclerView.setOnTouchListener(new View.OnTouchListener(){
            private float downX;
            private float downY;
            private float moveX;
            private float moveY;

            private void onTap(View view) {
                CartCheckOutFragment.this.activity.dismissKeyboard();
                CartCheckOutFragment.this.hideCouponPicker();
            }

            @Override
            public boolean onTouch(View view, MotionEvent evt) {
                switch (evt.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        this.downX = evt.getX();
                        this.downY = evt.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        this.moveX = evt.getX();
                        this.moveY = evt.getY();
                        if (!(Math.abs(this.moveX - this.downX) >= 25.0f) && !(Math.abs(this.moveY - this.downY) >= 25.0f)) {
                            this.onTap(view);
                            break;
                        }
                        break;
                    }
                }
                return false;
            }
        });
        // Each navigation row first closes the keyboard and picker, then pushes the next step
        // through the activity. The changed checkOut is picked up in onActivityCreated when this
        // view is built again.
        this.shippingMethodLayout.setOnClickListener(new TTCoreActivity.DebouncedClickListener(){

            @Override
            public void onClick(View view) {
                if (super.isTooSoon()) {
                    return;
                }
                CartCheckOutFragment.this.activity.hideKeyboard(view);
                CartCheckOutFragment.this.hideCouponPicker();
                CartCheckOutFragment.this.activity.pushFragment(CartDeliveryMethodFragment.newInstance());
            }
        });
        this.addressLayout.setOnClickListener(new TTCoreActivity.DebouncedClickListener(){

            @Override
            public void onClick(View view) {
                if (super.isTooSoon()) {
                    return;
                }
                CartCheckOutFragment.this.activity.hideKeyboard(view);
                CartCheckOutFragment.this.hideCouponPicker();
                // The address list is opened for the express that matches this checkout and for
                // the current shipping country.
                TTCheckOutActivity.Express express = CartCheckOutFragment.this.activity.findExpressFor(CartCheckOutFragment.this.checkOut);
                CartCheckOutFragment.this.activity.pushFragment(CartDeliveryAddressesFragment.newInstance(express, CartCheckOutFragment.this.checkOut.shippingAddress.country, false));
            }
        });
        this.billingLayout.setOnClickListener(new TTCoreActivity.DebouncedClickListener(){

            @Override
            public void onClick(View view) {
                if (super.isTooSoon()) {
                    return;
                }
                CartCheckOutFragment.this.activity.hideKeyboard(view);
                CartCheckOutFragment.this.hideCouponPicker();
                CartCheckOutFragment.this.activity.pushFragment(CartDeliveryAddressFragment.newInstance());
            }
        });
        this.submitButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener(){

            @Override
            public void onClick(View view) {
                if (super.isTooSoon()) {
                    return;
                }
                CartCheckOutFragment.this.activity.hideKeyboard(view);
                CartCheckOutFragment.this.hideCouponPicker();
                // showHongKongNotice returns true whenever its condition holds, even while its
                // dialog is already up. In that case the notice dialog's OK button runs
                // confirmUpload, not this click.
                if (CartCheckOutFragment.this.showHongKongNotice()) {
                    return;
                }
                CartCheckOutFragment.this.confirmUpload();
            }
        });
        // The button acts as a toggle. bindCouponInfo marks it selected once the server accepts a
        // coupon, so a click then clears the code and the field. Unselected, it submits the typed
        // code in upper case. Both paths end in refreshPrice.
        this.couponButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener(){

            @Override
            public void onClick(View view) {
                if (super.isTooSoon()) {
                    return;
                }
                CartCheckOutFragment.this.activity.hideKeyboard(view);
                CartCheckOutFragment.this.hideCouponPicker();
                if (CartCheckOutFragment.this.couponButton.isSelected()) {
                    CartCheckOutFragment.this.couponInput.setText(null);
                    CartCheckOutFragment.this.checkOut.couponCode = null;
                } else {
                    CartCheckOutFragment.this.checkOut.couponCode = CartCheckOutFragment.this.couponInput.getText().toString().toUpperCase();
                }
                CartCheckOutFragment.this.refreshPrice();
            }
        });
        // Consumes every touch by returning true, so the EditText's own touch handling never runs.
        // A tap on an unfocused field only requests focus, and the focus listener then sets up the
        // mode. A tap on a focused field with no keyboard showing calls toggleCouponInput again.
        this.couponInput.setOnTouchListener(new View.OnTouchListener(){
            private float downX;
            private float downY;

            private void onTap(View view) {
                if (!view.isFocused()) {
                    view.requestFocus();
                } else if (!CartCheckOutFragment.this.keyboardVisible) {
                    CartCheckOutFragment.this.toggleCouponInput();
                }
            }

            @Override
            public boolean onTouch(View view, MotionEvent evt) {
                switch (evt.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        this.downX = evt.getX();
                        this.downY = evt.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        float moveX = evt.getX();
                        float moveY = evt.getY();
                        if (!(Math.abs(moveX - this.downX) >= 25.0f) && !(Math.abs(moveY - this.downY) >= 25.0f)) {
                            this.onTap(view);
                            break;
                        }
                        break;
                    }
                }
                return true;
            }
        });
        // On focus gain the field is cleared and switched into the mode its tag names. On focus
        // loss the hint names the current mode: tag 0 shows the coupon placeholder, and any other
        // tag shows the type placeholder.
        this.couponInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    CartCheckOutFragment.this.toggleCouponInput();
                    CartCheckOutFragment.this.couponInput.setHint(null);
                } else if (CartCheckOutFragment.this.couponInput.getTag().equals(0)) {
                    CartCheckOutFragment.this.couponInput.setHint(R.string.checkout_placeholder_coupon);
                } else {
                    CartCheckOutFragment.this.couponInput.setHint(R.string.checkout_placeholder_type);
                }
            }
        });
        this.couponInput.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Re-centres the field before each edit while it is focused, so typed text stays
                // in view.
                if (CartCheckOutFragment.this.couponInput.isFocused()) {
                    CartCheckOutFragment.this.scrollToView(CartCheckOutFragment.this.couponInput);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The picker writes placeholder strings into the field as text. couponButton is
                // therefore enabled only for non-empty text that matches neither placeholder. The
                // keyboard done button accepts any non-empty text and is dimmed to 0.6 alpha when
                // the field is empty.
                boolean pickerDoneEnabled = !CartCheckOutFragment.this.couponInput.getText().toString().equals(activity.getString(R.string.checkout_placeholder_type)) && !CartCheckOutFragment.this.couponInput.getText().toString().equals(activity.getString(R.string.checkout_placeholder_coupon)) && CartCheckOutFragment.this.couponInput.getText().length() > 0;
                CartCheckOutFragment.this.couponButton.setEnabled(pickerDoneEnabled);
                boolean keyboardDoneEnabled = CartCheckOutFragment.this.couponInput.getText().toString().length() > 0;
                CartCheckOutFragment.this.keyboardDoneButton.setEnabled(keyboardDoneEnabled);
                CartCheckOutFragment.this.keyboardDoneButton.setAlpha(CartCheckOutFragment.this.couponInput.getText().length() > 0 ? 1.0f : 0.6f);
            }
        });
        // Flips the tag between 1 and 0 and then re-applies the mode. Tag 0 means picker mode and
        // tag 1 means keyboard mode, as toggleCouponInput reads it.
        this.changeTypeButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener(){

            @Override
            public void onClick(View view) {
                if (CartCheckOutFragment.this.couponInput.getTag().equals(1)) {
                    CartCheckOutFragment.this.couponInput.setTag(0);
                } else {
                    CartCheckOutFragment.this.couponInput.setTag(1);
                }
                CartCheckOutFragment.this.toggleCouponInput();
            }
        });
        this.keyboardDoneButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener(){

            @Override
            public void onClick(View view) {
                if (super.isTooSoon()) {
                    return;
                }
                CartCheckOutFragment.this.activity.hideKeyboard(view);
                CartCheckOutFragment.this.hideCouponPicker();
                String couponCode = CartCheckOutFragment.this.couponInput.getText().toString();
                // Text equal to either placeholder means no coupon was picked, so couponCode
                // becomes null. For example, leaving the picker on its tips row sends no coupon.
                // Any other text is sent in upper case.
                if (!couponCode.equals(CartCheckOutFragment.this.activity.getString(R.string.checkout_placeholder_coupon)) && !couponCode.equals(CartCheckOutFragment.this.activity.getString(R.string.checkout_placeholder_type))) {
                    CartCheckOutFragment.this.checkOut.couponCode = CartCheckOutFragment.this.couponInput.getText().toString().toUpperCase();
                } else {
                    CartCheckOutFragment.this.checkOut.couponCode = null;
                }
                CartCheckOutFragment.this.refreshPrice();
            }
        });
        this.keyboardCancelButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener(){

            @Override
            public void onClick(View view) {
                if (super.isTooSoon()) {
                    return;
                }
                // The keyboard is closed first when it is showing. Only when it is already hidden
                // and the picker is showing does cancel restore the placeholder text, clear
                // couponCode and hide the picker. This path does not refresh the price.
                if (CartCheckOutFragment.this.keyboardVisible) {
                    CartCheckOutFragment.this.activity.dismissKeyboard();
                } else if (CartCheckOutFragment.this.pickerLayout.getVisibility() == View.VISIBLE) {
                    CartCheckOutFragment.this.couponInput.setText(CartCheckOutFragment.this.activity.getString(R.string.checkout_placeholder_coupon));
                    CartCheckOutFragment.this.checkOut.couponCode = null;
                    CartCheckOutFragment.this.hideCouponPicker();
                }
            }
        });
        this.couponTipContent.setOnClickListener(new TTCoreActivity.DebouncedClickListener(){

            @Override
            public void onClick(View view) {
                if (super.isTooSoon()) {
                    return;
                }
                // An empty getPostalCode() on the tip opens the CouponDialog2 info dialog only.
                // Otherwise CouponDialog opens, and a selection there sets couponCode, fills the
                // field and recalculates the price.
                if (AppUtils.isNullOrNullString(CartCheckOutFragment.this.selectedCoupon.getPostalCode())) {
                    CouponDialog2 couponInfoDialog = new CouponDialog2(CartCheckOutFragment.this.activity, CartCheckOutFragment.this.selectedCoupon);
                    // A fully transparent color replaces the default window background.
                    couponInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    couponInfoDialog.show();
                } else {
                    CouponDialog couponDialog = new CouponDialog(CartCheckOutFragment.this.activity, CartCheckOutFragment.this.selectedCoupon, new CouponDialog.CouponSelectListener(){

                        @Override
                        public void onCouponSelected(String code) {
                            CartCheckOutFragment.this.checkOut.couponCode = code.toUpperCase();
                            CartCheckOutFragment.this.couponInput.setText(CartCheckOutFragment.this.checkOut.couponCode);
                            CartCheckOutFragment.this.refreshPrice();
                        }
                    });
                    couponDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    couponDialog.show();
                }
            }
        });
    }

    /**
     * Replaces the toolbar's children with an inflated title bar and zero content insets.
     * backButton is found here, so this must run before setUpListeners, which dereferences it.
     */
    private void setUpToolbar(String title) {
        LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionBarView = inflater.inflate(R.layout.toolbar_base_new, null);
        ((TextView)actionBarView.findViewById(R.id.txt_action_title)).setText(title);
        Toolbar actionBarToolBar = this.activity.getToolbar();
        actionBarToolBar.removeAllViews();
        actionBarToolBar.addView(actionBarView);
        actionBarToolBar.setContentInsetsAbsolute(0, 0);
        this.backButton = (ImageButton)this.findViewIn(actionBarToolBar, R.id.action_back);
        this.backButton.setImageResource(R.mipmap.icon_navigationbar_arrowback_dark);
    }

    /**
     * Builds a CheckoutInfo from checkOut. Carts with productCode 1 are added as accessories by
     * product name, and all others by project permalink, which uploadCartItems has filled in
     * beforehand. Loading is shown here and hidden in the callback.
     */
    private void refreshPrice() {
        this.activity.showLoading();
        TTCartController.CheckoutInfo checkout = new TTCartController.CheckoutInfo();
        checkout.shippingMethod = this.checkOut.shippingMethod;
        checkout.shippingVendor = this.checkOut.shippingVendor;
        checkout.dexpress = this.checkOut.dexpressValue;
        for (Cart item : this.checkOut.carts) {
            if (item.productCode == 1) {
                checkout.addAccessory(item.product.name, item.quantity, item.joinOptionCodes());
                continue;
            }
            checkout.addItem(item.project.permalink, item.quantity, item.joinOptionCodes());
        }
        TTCartController cartController = EditorServices.cartController;
        // couponCode is the coupon code, where null means none. The address argument is the
        // "address" field of the shipping address.
        cartController.calculatePrice(checkout, this.checkOut.couponCode, this.checkOut.shippingAddress.toNameValuePairs("address"), new CartResultHandler(this.activity){

            @Override
            public void onResult(int code, String errorCode, String message, String exceptionClass, TTCartController.CartItem priceInfo) {
                // A result that arrives after leaving or detaching is dropped whole, including the
                // hideLoading call.
                if (CartCheckOutFragment.this.isLeaving || !CartCheckOutFragment.this.isAdded()) {
                    return;
                }
                CartCheckOutFragment.this.activity.hideLoading();
                if (code == 1) {
                    CartCheckOutFragment.this.bindPriceInfo(priceInfo);
                    // Clearing the activity's shipping-changed flag stops the next
                    // onActivityCreated from fetching the same price again.
                    CartCheckOutFragment.this.activity.setShippingChanged(false);
                } else {
                    // An error is ignored while another alert dialog is still attached.
                    if (CartCheckOutFragment.this.alertDialog != null && CartCheckOutFragment.this.alertDialog.isAdded()) {
                        return;
                    }
                    if (exceptionClass.equals("HDCouponInvalidException")) {
                        // The message for HDCouponInvalidException is HTML and is flattened to
                        // plain text before it is shown.
                        message = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
                    }
                    // Errors that are about neither a missing coupon nor an invalid coupon go to
                    // the generic dialogs below. Coupon errors go to the later branches.
                    if (!(errorCode.equals("coupon not exist") || exceptionClass.equals("HDCouponInvalidException"))) {
                        // For error code "0100", cancel leaves the screen and confirm asks the
                        // activity to reload the whole checkout.
                        if (errorCode.equals("0100")) {
                            CartCheckOutFragment.this.alertDialog = TextDialogFragment.newInstance(CartCheckOutFragment.this.getString(R.string.checkout_process_error), message, CartCheckOutFragment.this.getString(R.string.cancel), CartCheckOutFragment.this.getString(R.string.confirm), new ButtonListener(){

                                @Override
                                public void onLeftClick(DialogFragment dialog) {
                                    dialog.dismiss();
                                    CartCheckOutFragment.this.activity.onBackPressed();
                                }

                                @Override
                                public void onRightClick(DialogFragment dialog) {
                                    dialog.dismiss();
                                    CartCheckOutFragment.this.activity.reloadCheckOut();
                                }
                            });
                            CartCheckOutFragment.this.alertDialog.show(CartCheckOutFragment.this.getChildFragmentManager(), "");
                        } else {
                            // Known server error codes are swapped for localized messages. Any
                            // other code keeps the server text, except a message that equals
                            // "null", which becomes the unknown-error string.
                            if (errorCode.equals("address name invalid.")) {
                                message = CartCheckOutFragment.this.getString(R.string.error_checkout_recipient_name);
                            } else if (errorCode.equals("address phone invalie.")) {
                                message = CartCheckOutFragment.this.getString(R.string.error_checkout_phone_invalid);
                            } else if (errorCode.equals("oversea pack cannot set special express.")) {
                                message = CartCheckOutFragment.this.getString(R.string.error_checkout_express_error);
                            } else if (errorCode.equals("address postcode empty.") || errorCode.equals("address postcode wrong.")) {
                                message = CartCheckOutFragment.this.getString(R.string.error_checkout_address_postcode);
                            } else if (errorCode.startsWith("framed-prints frame ") && errorCode.endsWith("out of stock")) {
                                message = CartCheckOutFragment.this.getString(R.string.error_checkout_frame_sold_out);
                            } else if (AppUtils.equalsAnyIgnoreCase(message, "null")) {
                                message = CartCheckOutFragment.this.getString(R.string.error_unknown);
                            }
                            if (errorCode.contains("over maxperson")) {
                                // Clears the coupon so that the next refreshPrice sends none. The
                                // field text is left as it was.
                                CartCheckOutFragment.this.checkOut.couponCode = null;
                            }
                            // The left button label is empty, and confirm leaves the screen.
                            CartCheckOutFragment.this.alertDialog = TextDialogFragment.newInstance(CartCheckOutFragment.this.getString(R.string.checkout_process_error), message, "", CartCheckOutFragment.this.getString(R.string.confirm), new ButtonListener(){

                                @Override
                                public void onLeftClick(DialogFragment dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRightClick(DialogFragment dialog) {
                                    dialog.dismiss();
                                    CartCheckOutFragment.this.activity.onBackPressed();
                                }
                            });
                            CartCheckOutFragment.this.alertDialog.show(CartCheckOutFragment.this.getChildFragmentManager(), "");
                        }
                    } else if (exceptionClass.equals("HDCouponInvalidException") || CartCheckOutFragment.this.selectedCoupon == null || AppUtils.isNullOrNullString(CartCheckOutFragment.this.selectedCoupon.getPostalCode()) || !CartCheckOutFragment.this.checkOut.couponCode.equalsIgnoreCase(CartCheckOutFragment.this.selectedCoupon.getPostalCode()) || !CartCheckOutFragment.this.selectedCoupon.getRegion().contains("/bonus/get/")) {
                        CartCheckOutFragment.this.checkOut.couponCode = null;
                        CartCheckOutFragment.this.alertDialog = TextDialogFragment.newInstance("", message, "", CartCheckOutFragment.this.getString(R.string.confirm), new ButtonListener(){

                            @Override
                            public void onLeftClick(DialogFragment dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick(DialogFragment dialog) {
                                dialog.dismiss();
                                // Focus is requested 100 ms after the dismiss call. If focus moves
                                // to the field, the focus listener reopens the picker or keyboard
                                // so the user can enter another code.
                                new Handler().postDelayed(new Runnable(){

                                    @Override
                                    public void run() {
                                        CartCheckOutFragment.this.couponInput.requestFocus();
                                    }
                                }, 100L);
                            }
                        });
                        CartCheckOutFragment.this.alertDialog.show(CartCheckOutFragment.this.getChildFragmentManager(), "");
                    } else {
                        // The bonus dialog takes the tip's getPostalCode(). Claiming sets
                        // couponCode from the claimed coupon and re-prices. Closing clears the
                        // code and the field and re-prices. openUrl hands the link to an
                        // ACTION_VIEW intent.
                        final BonusDialog bonusDialog = new BonusDialog(CartCheckOutFragment.this.activity, CartCheckOutFragment.this.selectedCoupon.getPostalCode());
                        bonusDialog.setListener(new BonusDialog.BonusListener(){

                            @Override
                            public void openUrl(String url) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                CartCheckOutFragment.this.activity.startActivity(intent);
                            }

                            @Override
                            public void dismiss() {
                            }

                            @Override
                            public void onClaimed(Coupon coupon) {
                                CartCheckOutFragment.this.checkOut.couponCode = coupon.getCode();
                                bonusDialog.dismiss();
                                CartCheckOutFragment.this.refreshPrice();
                            }

                            @Override
                            public void close() {
                                bonusDialog.dismiss();
                                CartCheckOutFragment.this.checkOut.couponCode = null;
                                CartCheckOutFragment.this.couponInput.setText(null);
                                CartCheckOutFragment.this.refreshPrice();
                            }
                        });
                        bonusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(CartCheckOutFragment.this.activity.getResources().getColor(R.color.colorLoadingBackgroundDarkAlpha60)));
                        bonusDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Starts the first-load chain with a default-style loading view that stays up across the draft
     * posts, the coupon fetch and the first price request.
     */
    private void startCartUpload() {
        this.activity.resetLoadingView();
        this.activity.setLoadingStyle(TTLoadingView.STYLE_DEFAULT);
        this.activity.showLoading();
        this.uploadCartItems(0);
    }

    /**
     * Returns false, with no dialog, unless the shipping country equals one fixed value, ignoring
     * case, and the method is neither "cvs-pickup" nor "locker-pickup".
     */
    private boolean showHongKongNotice() {
        if (!this.checkOut.shippingAddress.country.equalsIgnoreCase("\u9999\u6e2f") || this.checkOut.shippingMethod.equals("cvs-pickup") || this.checkOut.shippingMethod.equals("locker-pickup")) {
            return false;
        }
        if (this.alertDialog == null || !this.alertDialog.isAdded()) {
            this.alertDialog = TextDialogFragment.newInstance(this.getString(R.string.alert_hk_announcement_title), this.getString(R.string.alert_hk_announcement_message), this.getString(R.string.action_cancel), this.getString(R.string.action_ok), new ButtonListener(){

                @Override
                public void onLeftClick(DialogFragment dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(DialogFragment dialog) {
                    dialog.dismiss();
                    // confirmUpload is posted rather than called. It checks alertDialog.isAdded(),
                    // and DialogFragment.dismiss() commits its transaction asynchronously, so a
                    // direct call would still see this dialog attached and return.
                    new Handler().post(new Runnable(){

                        @Override
                        public void run() {
                            CartCheckOutFragment.this.confirmUpload();
                        }
                    });
                }
            });
            this.alertDialog.show(this.getChildFragmentManager(), "CartCheckOutFragment");
        }
        return true;
    }

    /**
     * Scans every form field, and the last one whose type equals mode wins. The title is empty if
     * none match. For "donate" the found name is wrapped in the donate hint string.
     */
    private String findInvoiceTitle(String mode) {
        ArrayList<TTCheckOutActivity.FormField> forms = this.activity.getFormFields();
        String invoiceTitle = "";
        for (int i = 0; i < forms.size(); ++i) {
            if (!mode.equals(forms.get(i).getType())) continue;
            invoiceTitle = forms.get(i).getName();
        }
        if (mode.equals("donate")) {
            invoiceTitle = this.getString(R.string.invoice_donate_hint, new Object[]{invoiceTitle});
        }
        return invoiceTitle;
    }

    private String getBillingTitle(String category) {
        String title = "";
        // Only this one category value gets the phone title. Any other value gets the member
        // title.
        if (category.equals("3J0002")) {
            title = this.getString(R.string.billing_invoice_personal_phone_title);
        } else {
            title = this.getString(R.string.billing_invoice_personal_member_title);
        }
        return title;
    }

    /**
     * coupons is reset to an empty list before the request, so the picker has a list even when the
     * call fails. Success stores the result, or an empty list for null, and triggers the first
     * refreshPrice. Failure shows the service error dialog, whose confirm leaves the screen.
     */
    private void loadCoupons() {
        this.coupons = new ArrayList<>();
        EditorServices.couponApi.getAllCoupons(new ItemListHandler(this.activity){

            @Override
            public void onResult(int code, String errorCode, String message, ArrayList<CouponApi.CouponData> couponDatas) {
                if (CartCheckOutFragment.this.isLeaving || !CartCheckOutFragment.this.isAdded()) {
                    return;
                }
                if (code == 1) {
                    CartCheckOutFragment.this.coupons = couponDatas;
                    if (CartCheckOutFragment.this.coupons == null) {
                        CartCheckOutFragment.this.coupons = new ArrayList<>();
                    }
                    CartCheckOutFragment.this.refreshPrice();
                } else {
                    CartCheckOutFragment.this.showServiceError(code, errorCode, message);
                }
            }
        });
    }

    // Requests a permalink for each cart project that has none yet, one after the other.
    private void uploadCartItems(final int index) {
        // Once every index is done, each non-accessory cart must hold a permalink. One missing
        // permalink opens the service error dialog with code 0 and no message and stops the chain.
        // Otherwise coupons load next.
        if (index >= this.checkOut.carts.size()) {
            for (Cart cart : this.checkOut.carts) {
                if (cart.productCode == 1 || !AppUtils.isNullOrNullString(cart.project.permalink)) continue;
                this.showServiceError(0, null, null);
                return;
            }
            this.loadCoupons();
            return;
        }
        final Cart item = this.checkOut.carts.get(index);
        if (item.productCode == 1) {
            this.uploadCartItems(index + 1);
            return;
        }
        // Projects already "uploaded" or "published" with a permalink are skipped. Every other
        // project has a draft posted.
        if ((item.project.state.equals("uploaded") || item.project.state.equals("published")) && !AppUtils.isNullOrNullString(item.project.permalink)) {
            this.uploadCartItems(index + 1);
            return;
        }
        EditorServices.projectApi.postDraft(new StringValueHandler(this.activity){

            @Override
            public void onResult(int code, String errorCode, String message, String permalink) {
                if (CartCheckOutFragment.this.isLeaving || !CartCheckOutFragment.this.isAdded()) {
                    return;
                }
                // The new permalink is stored on the project in memory and in the database row,
                // and only then does the chain move to the next index. The posts therefore run one
                // at a time. For carts [accessory, uploaded project, new project], indexes 0 and 1
                // are skipped, index 2 posts a draft, and its callback moves to index 3, which
                // runs the final check.
                if (code == 1 && !AppUtils.isNullOrNullString(permalink)) {
                    item.project.permalink = permalink;
                    ContentValues values = new ContentValues();
                    values.put("permalink", permalink);
                    DBAgent.ProjectDao.updateProject(CartCheckOutFragment.this.activity, item.project.projectId, values);
                    CartCheckOutFragment.this.uploadCartItems(index + 1);
                } else {
                    CartCheckOutFragment.this.showServiceError(code, errorCode, message);
                }
            }
        }, CartUtils.buildOrderParams(item.project));
    }

    /**
     * Hides loading first, even when another dialog is already attached and no new one is shown.
     * Confirm leaves the screen.
     */
    private void showServiceError(int code, String errorCode, String message) {
        this.activity.hideLoading();
        if (this.alertDialog != null && this.alertDialog.isAdded()) {
            return;
        }
        String displayText = message;
        if (AppUtils.equalsAnyIgnoreCase(message, "null")) {
            displayText = this.getString(R.string.error_unknown);
        }
        this.alertDialog = TextDialogFragment.newInstance(this.getString(R.string.alert_title_service_error), displayText, "", this.getString(R.string.confirm), new ButtonListener(){

            @Override
            public void onLeftClick(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(DialogFragment dialog) {
                dialog.dismiss();
                CartCheckOutFragment.this.activity.onBackPressed();
            }
        });
        this.alertDialog.show(this.getChildFragmentManager(), "");
    }

    private void hideCouponPicker() {
        this.pickerLayout.setVisibility(View.GONE);
        this.keyboardToolLayout.setVisibility(this.pickerLayout.getVisibility() == View.GONE && !this.keyboardVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * A coupon already in couponCode hides the tip. Otherwise the tip comes from the activity; an
     * empty getPostalCode() shows the info icon, a non-empty one shows the coupon icon, and
     * getStreet() is the title.
     */
    private void updateCouponTip() {
        if (!AppUtils.isNullOrNullString(this.checkOut.couponCode)) {
            this.couponTipContent.setVisibility(View.GONE);
        } else {
            this.selectedCoupon = this.activity.getCouponTip();
            if (this.selectedCoupon != null) {
                if (AppUtils.isNullOrNullString(this.selectedCoupon.getPostalCode())) {
                    this.couponTipIcon.setImageDrawable(this.activity.getResources().getDrawable(R.mipmap.ic_info_org));
                } else {
                    this.couponTipIcon.setImageDrawable(this.activity.getResources().getDrawable(R.mipmap.ic_coupon_btn));
                }
                this.couponTipTitle.setText(this.selectedCoupon.getStreet());
                this.couponTipContent.setVisibility(View.VISIBLE);
            } else {
                this.couponTipContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The adapter is created once and survives view rebuilds. The layout manager is new each time
     * because the RecyclerView is new.
     */
    private void bindCartList() {
        if (this.adapter == null) {
            this.adapter = new CartAdapter(this.activity, null);
        }
        this.layoutManager = new LinearLayoutManager(this.activity);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        SimpleItemAnimator animator = (SimpleItemAnimator)this.recyclerView.getItemAnimator();
        // Turning off change animations stops the cross-fade that each notifyDataSetChanged from
        // price updates would otherwise play on every row.
        animator.setSupportsChangeAnimations(false);
        String fullText = this.activity.getString(R.string.delivery_covid19_alert, new Object[]{this.activity.getString(R.string.see_more)});
        // The see_more phrase is located inside the formatted alert, and only that range becomes a
        // ContainerLinkSpan. LinkMovementMethod is needed for that span to receive clicks.
        int seeMorePosition = fullText.indexOf(this.activity.getString(R.string.see_more));
        int seeMoreLength = this.activity.getString(R.string.see_more).length();
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(fullText);
        text.setSpan(new CartHelper.ContainerLinkSpan(this.activity), seeMorePosition, seeMorePosition + seeMoreLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        this.alertText.setText(text);
        this.alertText.setMovementMethod(LinkMovementMethod.getInstance());
        // Carts are reloaded from the database on every view build and replace checkOut.carts, so
        // rows and price requests follow the stored cart.
        this.checkOut.carts = DBAgent.CartDao.listCarts(this.activity);
        this.adapter.setItems(CartHelper.buildCartItems(this.activity, this.checkOut.carts));
        this.bindShippingText();
    }

    /**
     * Stores the CheckOut as a Parcelable argument under ARG_CHECK_OUT.
     */
    public static CartCheckOutFragment newInstance(CheckOut checkOut) {
        Bundle args = new Bundle();
        CartCheckOutFragment fragment = new CartCheckOutFragment();
        args.putParcelable(ARG_CHECK_OUT, checkOut);
        fragment.setArguments(args);
        return fragment;
    }

    private void openUploadActivity() {
        Intent intent = new Intent(this.getActivity(), TTUploadActivity.class);
        Bundle args = new Bundle();
        args.putParcelable(TTUploadActivity.checkOutExtraKey, this.checkOut);
        intent.putExtras(args);
        // The activity, not the fragment, starts the upload activity with request code 6, so the
        // activity's onActivityResult gets the result.
        this.activity.startActivityForResult(intent, 6);
    }

    // Walks up to the direct child of the form layout and scrolls it to the middle of the screen.
    private void scrollToView(final View view) {
        if (view == null) {
            return;
        }
        // Climbs parent by parent until the view is a direct child of formLayout. For example, an
        // EditText inside a row inside formLayout recurses once with the row, and then the scroll
        // is scheduled.
        if (!this.formLayout.equals(view.getParent())) {
            this.scrollToView((View)view.getParent());
            return;
        }
        // Runs 100 ms later on the scroll view's queue, so the positions are read at that time and
        // not at call time.
        this.scrollView.postDelayed(new Runnable(){

            @Override
            public void run() {
                // parent is formLayout itself, and the row's top is added to it. For example, a
                // form top of 500, a row top of 1000 and a 1000 px scroll view give scrollY 1000.
                View parent = (View)view.getParent();
                int scrollBottom = parent.getTop() + view.getTop();
                CartCheckOutFragment.this.scrollView.scrollTo(0, scrollBottom - CartCheckOutFragment.this.scrollView.getHeight() / 2);
            }
        }, 100L);
    }

    /**
     * Billing format text comes from the form field whose type matches the invoice mode. Every
     * mode other than "personal" clears the type line.
     */
    private void updateInvoiceType(String mode) {
        String title = this.findInvoiceTitle(mode);
        this.billingFormatText.setText(title);
        if (mode.equals("personal")) {
            // The personal billing type is derived from checkOut.carrierType.
            this.billingTypeText.setText(this.getBillingTitle(this.checkOut.carrierType));
        } else {
            this.billingTypeText.setText("");
        }
    }

    /**
     * Clearing the text makes the TextWatcher disable the done buttons until new text arrives. In
     * picker mode (tag 0) the cursor and soft input are hidden. In keyboard mode the picker is
     * hidden and the keyboard shown. Either way, changeTypeButton is labelled with the other
     * mode's placeholder.
     */
    private void toggleCouponInput() {
        this.couponInput.setText(null);
        if (this.couponInput.getTag().equals(0)) {
            this.changeTypeButton.setText(this.activity.getString(R.string.checkout_placeholder_type));
            this.couponInput.setCursorVisible(false);
            this.activity.hideSoftInput();
            this.showCouponPicker();
        } else {
            this.changeTypeButton.setText(this.activity.getString(R.string.checkout_placeholder_coupon));
            this.couponInput.setCursorVisible(true);
            this.hideCouponPicker();
            this.activity.showKeyboard(this.couponInput);
        }
        this.scrollToView(this.couponInput);
    }

    // NumberPicker has no public API for the divider, so its private field is set by reflection.
    private void setPickerDividerColor(final NumberPicker picker, int color) {
        // Scans NumberPicker's own declared fields for "mSelectionDivider" and stops after the
        // first match. When no field has that name, the divider is left unchanged.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (final Field pf : pickerFields) {
            if (!pf.getName().equals("mSelectionDivider")) continue;
            pf.setAccessible(true);
            try {
                pf.set(picker, new ColorDrawable(color));
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            break;
        }
    }

    private void updateAddressSummary() {
        // For example, country "X" and method title "Y" read "[ X ] Y".
        String shippingMethod = "[ " + this.checkOut.shippingAddress.country + " ] " + this.checkOut.shippingMethodTitle;
        this.shippingMethodText.setText(shippingMethod);
        // When no dexpress option is chosen, a prompt appears only if the activity offers options,
        // and the tip is cleared otherwise.
        if (AppUtils.isNullOrNullString(this.checkOut.dexpressValue)) {
            if (this.activity.getOptions().size() > 0) {
                this.dexpressTipsText.setText(this.activity.getString(R.string.checkout_dexpress_tips));
            } else {
                this.dexpressTipsText.setText(null);
            }
        } else {
            String title = this.checkOut.dexpressValue;
            // The last matching delivery wins. With no match, the raw dexpress value is shown.
            for (Dexpress delivery : this.activity.getOptions()) {
                if (!delivery.getValue().equals(this.checkOut.dexpressValue)) continue;
                title = delivery.getTitle();
            }
            this.dexpressTipsText.setText(title);
        }
        // The alert is hidden for the three listed country names or when pauseMailEnabled is off, and
        // shown otherwise.
        if (this.checkOut.shippingAddress.country.equals("\u81fa\u7063") || this.checkOut.shippingAddress.country.equals("Taiwan") || this.checkOut.shippingAddress.country.equals("\u53f0\u6e7e") || !TTSdkConfig.pauseMailEnabled) {
            this.alertText.setVisibility(View.GONE);
        } else {
            this.alertText.setVisibility(View.VISIBLE);
        }
        String recipient = this.checkOut.shippingAddress.name + " " + this.checkOut.shippingAddress.phone;
        String contact = this.checkOut.shippingAddress.cvsTypeTitle + " " + this.checkOut.shippingAddress.cvsName;
        // Personal addresses join postcode, city and area, then the address line with no space
        // between. Other types show the address line only.
        String address = this.checkOut.shippingAddress.type.equals("personal") ? this.checkOut.shippingAddress.postcode + " " + this.checkOut.shippingAddress.city + " " + this.checkOut.shippingAddress.area + this.checkOut.shippingAddress.address : this.checkOut.shippingAddress.address;
        // When name and phone are blank, only the store line is shown.
        String recipientInfo = !AppUtils.isNullOrNullString(recipient.trim()) ? recipient + "\n" + contact : contact;
        this.recipientText.setText(recipientInfo);
        this.addressText.setText(address);
    }

    /**
     * The picker is opened from scratch each time: the displayed values are cleared first, so the
     * old array never has to cover a new range while limits change.
     */
    private void showCouponPicker() {
        this.pickerLayout.setVisibility(View.VISIBLE);
        this.couponPicker.setDisplayedValues(null);
        this.couponPicker.setOnValueChangedListener(new CouponPickerListener());
        // With no coupons the picker is made invisible, not gone, so the layout keeps its space.
        this.couponPicker.setVisibility(this.coupons.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        if (this.coupons.size() > 0) {
            this.couponPicker.setMinValue(0);
            // With 3 coupons the range is 0 to 4 and the array holds 5 entries: the tips row,
            // three coupon names and the cancel row.
            this.couponPicker.setMaxValue(this.coupons.size() + 1);
            // First and last entries are the tips and cancel rows around the coupons.
            String[] displayedValues = new String[this.coupons.size() + 2];
            displayedValues[0] = this.activity.getString(R.string.checkout_coupon_picker_tips);
            displayedValues[this.coupons.size() + 1] = this.activity.getString(R.string.checkout_coupon_picker_cancel);
            for (int i = 0; i < this.coupons.size(); ++i) {
                displayedValues[i + 1] = this.coupons.get(i).name;
            }
            this.couponPicker.setDisplayedValues(displayedValues);
            // Blocking descendant focus keeps the picker's inner text field from taking focus or
            // input.
            this.couponPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // The field starts on the coupon placeholder, which the TextWatcher and the done
            // buttons treat as no code.
            this.couponInput.setText(this.activity.getString(R.string.checkout_placeholder_coupon));
        } else {
            this.activity.getString(R.string.checkout_coupon_picker_tips);
            this.couponInput.setText(this.activity.getString(R.string.checkout_placeholder_coupon));
        }
    }

    /**
     * Does nothing while an alert dialog is attached. Otherwise it shows upload tips that differ
     * when a productCode 0 cart is a postcard project.
     */
    private void confirmUpload() {
        if (this.alertDialog != null && this.alertDialog.isAdded()) {
            return;
        }
        boolean containsPostcard = false;
        for (Cart item : this.checkOut.carts) {
            if (item.productCode != 0 || !item.project.product.equalsIgnoreCase("postcard")) continue;
            containsPostcard = true;
            break;
        }
        String tips = this.getString(containsPostcard ? R.string.wifi_suggest_postcard : R.string.wifi_suggest);
        this.alertDialog = TextDialogFragment.newInstance(this.getString(R.string.upload_tips), tips, "", this.getString(R.string.confirm), new ButtonListener(){

            @Override
            public void onLeftClick(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(DialogFragment dialog) {
                // On confirm, an analytics event with fb_success set to 1 is logged before the
                // upload activity opens.
                Bundle params = new Bundle();
                params.putInt("fb_success", 1);
                CartCheckOutFragment.this.activity.logEvent(CartCheckOutFragment.this.activity, "fb_mobile_add_payment_info", params);
                dialog.dismiss();
                CartCheckOutFragment.this.openUploadActivity();
            }
        });
        this.alertDialog.show(this.getChildFragmentManager(), "");
    }

    private void bindPriceInfo(TTCartController.CartItem priceInfo) {
        this.priceLoaded = true;
        this.lastPriceInfo = priceInfo;
        this.updateCouponTip();
        float payPrice = priceInfo.payPrice;
        float subTotal = priceInfo.subtotal;
        float shippingFee = priceInfo.shippingFee;
        float dexpressFee = priceInfo.dexpressFee;
        // Discount is whatever the listed fees exceed the pay price by. For example, 1000 + 60 +
        // 40 − 900 gives 200, shown as "- 200". A negative result is shown as 0.
        float discountFee = subTotal + shippingFee + dexpressFee - payPrice;
        String dexpressName = priceInfo.dexpressTitle;
        // A price description is shown once per activity. The activity's set of shown descriptions
        // suppresses repeats across refreshes.
        if (!AppUtils.isNullOrNullString(priceInfo.description) && !this.activity.getShownPriceDescriptions().contains(priceInfo.description)) {
            this.activity.addShownPriceDescription(priceInfo.description);
            this.alertDialog = TextDialogFragment.newInstance(priceInfo.name, priceInfo.description, "", this.getString(R.string.confirm), new ButtonListener(){

                @Override
                public void onLeftClick(DialogFragment dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(DialogFragment dialog) {
                    dialog.dismiss();
                }
            });
            this.alertDialog.show(this.getChildFragmentManager(), "");
        }
        this.payPriceText.setText(DeviceUtils.formatPrice(payPrice));
        // The plural hint is used for more than one priced attribute and the singular one
        // otherwise, with the attribute count as its argument.
        String hintStr = priceInfo.getAttributes().size() > 1 ? this.activity.getString(R.string.order_information_items_hint, new Object[]{String.valueOf(priceInfo.getAttributes().size())}) : this.activity.getString(R.string.order_information_item_hint, new Object[]{String.valueOf(priceInfo.getAttributes().size())});
        this.subtotalHint.setText(hintStr);
        // The dexpress row appears only when its fee is above zero.
        if (dexpressFee > 0.0f) {
            this.dexpressGroup.setVisibility(View.VISIBLE);
            this.dexpressTitle.setText(dexpressName);
            this.dexpressAmount.setText(DeviceUtils.formatDollarPrice(dexpressFee, false));
        } else {
            this.dexpressGroup.setVisibility(View.GONE);
        }
        this.subtotalText.setText(DeviceUtils.formatDollarPrice(subTotal, false));
        this.shippingText.setText(DeviceUtils.formatDollarPrice(shippingFee, false));
        this.discountPriceText.setText("- " + DeviceUtils.formatDollarPrice(discountFee > 0.0f ? discountFee : 0.0f, false));
        // The discount row shows only when the server returned a coupon title.
        this.discountLayout.setVisibility(!AppUtils.isNullOrNullString(priceInfo.couponTitle) ? View.VISIBLE : View.GONE);
        this.bindCouponInfo(priceInfo);
        if (this.adapter != null) {
            this.adapter.setPriceInfo(priceInfo);
        }
        if (this.shouldAnimateShipping) {
            this.animateShippingDateHint();
            this.shouldAnimateShipping = false;
        }
    }

    /**
     * With no coupon title, the entry is editable again and the buttons are recomputed with the
     * same rules as the TextWatcher. With a title, the field and the type switch are locked and
     * the coupon button turns selected, so its next click clears the coupon. Both paths move focus
     * to the content view, away from the field.
     */
    private void bindCouponInfo(TTCartController.CartItem priceInfo) {
        if (AppUtils.isNullOrNullString(priceInfo.couponTitle)) {
            this.couponButton.setSelected(false);
            this.couponButton.setText(R.string.action_coupon);
            this.couponInput.setEnabled(true);
            this.couponInput.setTextColor(ContextCompat.getColor(this.activity, R.color.colorGray1));
            this.changeTypeButton.setEnabled(true);
            this.couponTitleText.setVisibility(View.GONE);
            this.couponDescText.setVisibility(View.GONE);
            boolean pickerDoneEnabled = !this.couponInput.getText().toString().equals(this.activity.getString(R.string.checkout_placeholder_type)) && !this.couponInput.getText().toString().equals(this.activity.getString(R.string.checkout_placeholder_coupon)) && this.couponInput.getText().length() > 0;
            this.couponButton.setEnabled(pickerDoneEnabled);
            boolean keyboardDoneEnabled = this.couponInput.getText().length() > 0;
            this.keyboardDoneButton.setEnabled(keyboardDoneEnabled);
            this.keyboardDoneButton.setAlpha(this.couponInput.getText().length() > 0 ? 1.0f : 0.6f);
            this.contentView.requestFocus();
        } else {
            this.couponButton.setSelected(true);
            this.couponButton.setText(R.string.action_cancel);
            this.couponInput.setEnabled(false);
            this.couponInput.setTextColor(ContextCompat.getColor(this.activity, R.color.colorPrimary));
            this.changeTypeButton.setEnabled(false);
            this.couponTitleText.setVisibility(View.VISIBLE);
            this.couponDescText.setVisibility(View.VISIBLE);
            this.couponTitleText.setText(priceInfo.couponTitle);
            this.couponDescText.setText(Html.fromHtml(priceInfo.couponDescription));
            this.contentView.requestFocus();
        }
    }

    private void bindShippingText() {
        // With no carts, only the empty-cart hint is set, and the shipping label is left as it
        // was.
        if (this.checkOut.carts == null || this.checkOut.carts.size() == 0) {
            this.shippingDateHint.setText(this.getString(R.string.checkout_cart_empty));
        } else {
            // Methods starting with "store" show self-pickup days from the latest cart date. A
            // chosen express in dexpressValue shows its estimated ship date, with the last match winning
            // and the raw dexpress value as fallback.
            if (this.checkOut.shippingMethod.startsWith("store")) {
                String latestDate = CartHelper.latestCartDate(this.checkOut.carts);
                this.shippingDateHint.setText(this.getString(R.string.checkout_cart_self_pick_up_days, new Object[]{latestDate}));
            } else if (!AppUtils.isNullOrNullString(this.checkOut.dexpressValue)) {
                String latestDate = this.checkOut.dexpressValue;
                for (Dexpress delivery : this.activity.getOptions()) {
                    if (!delivery.getValue().equals(this.checkOut.dexpressValue)) continue;
                    latestDate = delivery.getEstShippedAt();
                }
                this.shippingDateHint.setText(this.getString(R.string.checkout_cart_workdays, new Object[]{latestDate}));
            } else {
                String latestDate = CartHelper.latestCartDate(this.checkOut.carts);
                this.shippingDateHint.setText(this.getString(R.string.checkout_cart_workdays, new Object[]{latestDate}));
            }
            if (!AppUtils.isNullOrNullString(this.checkOut.shippingMethodTitle)) {
                // The shipping label gains the method title in parentheses only when a title is
                // present.
                this.shippingHint.setText(this.getString(R.string.checkout_shipping) + "(" + this.checkOut.shippingMethodTitle + ")");
            }
        }
    }

    @Override
    protected void setupViews(View view) {
        // contentView is the activity's android.R.id.content, not this fragment's view.
        // bindCouponInfo moves focus to it.
        this.contentView = this.getActivity().findViewById(android.R.id.content);
        this.rootLayout = this.findViewIn(view, R.id.layout_root);
        this.discountLayout = this.findViewIn(view, R.id.layout_discount);
        this.formLayout = this.findViewIn(view, R.id.layout_form);
        this.keyboardToolLayout = this.findViewIn(view, R.id.layout_keyboard_tool);
        this.pickerLayout = this.findViewIn(view, R.id.layout_picker);
        this.shippingMethodLayout = this.findViewIn(view, R.id.layout_select_shipping_method);
        this.dexpressTipsText = (TextView)this.findViewIn(view, R.id.txt_dexpress_tips);
        this.addressLayout = this.findViewIn(view, R.id.layout_address);
        this.billingLayout = this.findViewIn(view, R.id.layout_billing);
        this.couponTipContent = (LinearLayout)this.findViewIn(view, R.id.ll_coupon_tip_content);
        this.scrollView = (ScrollView)this.findViewIn(view, R.id.scrollView);
        this.recyclerView = (RecyclerView)this.findViewIn(view, R.id.recyclerView);
        this.couponTipTitle = (TextView)this.findViewIn(view, R.id.tv_coupon_tip_title);
        this.shippingDateHint = (TextView)this.findViewIn(view, R.id.txt_shipping_date_hint);
        this.subtotalText = (TextView)this.findViewIn(view, R.id.txt_subtotal);
        this.subtotalHint = (TextView)this.findViewIn(view, R.id.txt_subtotal_hint);
        this.shippingHint = (TextView)this.findViewIn(view, R.id.txt_shipping_hint);
        this.dexpressGroup = (LinearLayout)this.findViewIn(view, R.id.ll_dexpress_group);
        this.dexpressTitle = (TextView)this.findViewIn(view, R.id.txt_dexpress_title);
        this.dexpressAmount = (TextView)this.findViewIn(view, R.id.txt_dexpress_amount);
        this.alertText = (TextView)this.findViewIn(view, R.id.txt_alert);
        this.shippingText = (TextView)this.findViewIn(view, R.id.txt_shipping);
        this.discountPriceText = (TextView)this.findViewIn(view, R.id.txt_price_discount);
        this.payPriceText = (TextView)this.findViewIn(view, R.id.txt_price_pay_price);
        this.couponTitleText = (AutoResizeTextView)this.findViewIn(view, R.id.txt_coupon_title);
        this.couponDescText = (AutoResizeTextView)this.findViewIn(view, R.id.txt_coupon_desc);
        this.billingFormatText = (TextView)this.findViewIn(view, R.id.txt_billing_format);
        this.billingTypeText = (TextView)this.findViewIn(view, R.id.txt_billing_format_type);
        this.couponTipIcon = (ImageView)this.findViewIn(view, R.id.iv_coupon_tip);
        this.submitButton = (Button)this.findViewIn(view, R.id.btn_submit);
        this.couponButton = (Button)this.findViewIn(view, R.id.btn_coupon);
        this.couponInput = (EditText)this.findViewIn(view, R.id.edt_coupon);
        this.changeTypeButton = (TextView)this.findViewIn(view, R.id.tv_change_type_btn);
        this.shippingMethodText = (TextView)this.findViewIn(view, R.id.txt_select_shipping_method);
        this.recipientText = (TextView)this.findViewIn(view, R.id.txt_recipient);
        this.addressText = (TextView)this.findViewIn(view, R.id.txt_address);
        this.keyboardDoneButton = (Button)this.findViewIn(view, R.id.btn_keyboard_done);
        this.keyboardCancelButton = (Button)this.findViewIn(view, R.id.btn_keyboard_cancel);
        this.couponPicker = (NumberPicker)this.findViewIn(view, R.id.picker);
        // AllCaps uppercases typed input. The click paths also call toUpperCase on the codes they
        // send.
        this.couponInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // The coupon entry starts in picker mode (tag 0).
        this.couponInput.setTag(0);
        this.setPickerDividerColor(this.couponPicker, ContextCompat.getColor(this.getContext(), R.color.colorTransparent));
        this.setPickerTextColor(this.couponPicker, ContextCompat.getColor(this.getContext(), R.color.selector_number_picker_text));
    }

    /**
     * Finds the picker's EditText child, then sets that child's text color and, by reflection, the
     * color of the private "mSelectorWheelPaint" that draws the wheel rows. invalidate() redraws
     * with the new paint.
     */
    public void setPickerTextColor(NumberPicker picker, int color) {
        int count = picker.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = picker.getChildAt(i);
            if (!(child instanceof EditText)) continue;
            try {
                Field selectorWheelPaintField = picker.getClass().getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint)selectorWheelPaintField.get(picker)).setColor(color);
                ((EditText)child).setTextColor(color);
                picker.invalidate();
                continue;
            }
            catch (NoSuchFieldException e) {
                e.printStackTrace();
                continue;
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
                continue;
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void loadArguments(Bundle args) {
        // The host must be a TTCheckOutActivity, because the cast here fails for any other
        // activity.
        this.activity = (TTCheckOutActivity)this.getActivity();
        this.checkOut = (CheckOut)this.getArguments().getParcelable(ARG_CHECK_OUT);
    }

    @Override
    protected void initData() {
    }

    /**
     * Closes one layer per back press: the keyboard first, then the picker, returning false for
     * either. Only when neither is open does it return BaseFragment.cleanUp().
     */
    @Override
    public boolean cleanUp() {
        if (this.keyboardVisible) {
            this.activity.dismissKeyboard();
            return false;
        }
        if (this.pickerLayout.getVisibility() == View.VISIBLE) {
            this.hideCouponPicker();
            return false;
        }
        return super.cleanUp();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_cart_checkout;
    }

    /**
     * The hint is collapsed to height 0 and then grows to 35 dp over 300 ms, starting after 400
     * ms. For example, at density 3 it ends 105 px tall.
     */
    public void animateShippingDateHint() {
        this.shippingDateHint.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        final int shippingRequiredHeight = AppUtils.dpToPx(this.activity, 35);
        ViewAnimator.of(this.shippingDateHint).toHeight(shippingRequiredHeight).duration(300).addListener(new Animator.AnimatorListener(){

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).delay(400L).start();
    }

    /**
     * Order matters here. The activity's CheckOut replaces the argument copy, the toolbar is built
     * before listeners attach to backButton, and carts load before any price call. Then there are
     * three cases: no price yet starts the upload chain; a changed shipping choice re-prices;
     * otherwise the cached result is rebound.
     */
    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        this.activity.setCurrentFragment(this);
        this.checkOut = this.activity.getCheckOut();
        this.setUpToolbar(this.getString(R.string.action_title_check_out));
        this.setUpListeners();
        this.bindCartList();
        this.updateCouponTip();
        this.updateAddressSummary();
        this.updateInvoiceType(this.checkOut.invoiceMode);
        if (!this.priceLoaded) {
            this.startCartUpload();
        } else if (this.activity.isShippingChanged()) {
            this.refreshPrice();
        } else if (this.lastPriceInfo != null) {
            this.bindPriceInfo(this.lastPriceInfo);
        }
    }

    @Override
    protected void onResumeHook() {
    }

    @Override
    protected void onStopHook() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the root layout listener, so a destroyed view no longer updates keyboardVisible
        // or scrolls.
        if (this.layoutObserver != null) {
            this.layoutObserver.removeOnGlobalLayoutListener(this.globalLayoutListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen resumes, the activity's invoice details are cleared.
        this.activity.clearInvoiceDetails();
    }

    @Override
    protected String getScreenName() {
        return "CartCheckOutFragment";
    }

    /**
     * Maps a picker row to field text. The first and last rows restore the placeholder, and row n
     * shows coupon n−1 in upper case. With 3 coupons, row 2 gives coupons[1] and row 4 gives the
     * placeholder.
     */
    private class CouponPickerListener
    implements NumberPicker.OnValueChangeListener {
        private CouponPickerListener() {
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (newVal == 0 || newVal == CartCheckOutFragment.this.coupons.size() + 1) {
                CartCheckOutFragment.this.couponInput.setText(CartCheckOutFragment.this.activity.getString(R.string.checkout_placeholder_coupon));
            } else {
                CouponApi.CouponData coupon = CartCheckOutFragment.this.coupons.get(newVal - 1);
                CartCheckOutFragment.this.couponInput.setText(coupon.code.toUpperCase());
            }
        }
    }

    /**
     * Lists CartSelection rows. Mode 0 uses the single-item layout, and any other mode uses the
     * group layout with a secondary cart. Prices come from the latest priceInfo and are matched
     * per cart.
     */
    public static class CartAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private ArrayList<CartSelection> items;
        /**
         * Null until the first bindPriceInfo. The price binders return early, so rows show without
         * prices until then.
         */
        TTCartController.CartItem priceInfo;
        private final int viewTypeItem = 0;
        private final int viewTypeGroup = 1;

        public CartAdapter(Context context, ArrayList<CartSelection> cartItems) {
            this.context = context;
            this.items = cartItems;
        }

        public void setItems(ArrayList<CartSelection> cartItems) {
            this.items = cartItems;
            this.notifyDataSetChanged();
        }

        public void setPriceInfo(TTCartController.CartItem priceInfo) {
            this.priceInfo = priceInfo;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (this.items == null) {
                return 0;
            }
            return this.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (this.items.get(position).mode == 0) {
                return this.viewTypeItem;
            }
            return this.viewTypeGroup;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // GroupViewHolder extends ItemViewHolder, so group rows get the primary-cart binding
            // first and then the package binding for the secondary cart.
            if (holder instanceof ItemViewHolder) {
                CartSelection cartItem = this.items.get(position);
                ItemViewHolder vh = (ItemViewHolder)holder;
                vh.cartItem = cartItem;
                // The divider is hidden only on the last row.
                vh.dividerView.setVisibility(position == this.items.size() - 1 ? View.INVISIBLE : View.VISIBLE);
                Cart cart = cartItem.primaryCart;
                // productCode 0 is bound as a project with an image and a page count, and any
                // other code as an accessory.
                if (cart.productCode == 0) {
                    this.bindItemImage(vh, cart);
                } else {
                    this.bindAccessoryItem(vh, cart);
                }
                this.bindItemPriceInfo(vh, cartItem.primaryCart);
                if (holder instanceof GroupViewHolder) {
                    GroupViewHolder groupHolder = (GroupViewHolder)holder;
                    if (cartItem.secondaryCart != null) {
                        this.bindGroupImage(groupHolder, cartItem.secondaryCart);
                        this.bindGroupPriceInfo(groupHolder, cartItem.secondaryCart);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == this.viewTypeItem) {
                View normalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart, parent, false);
                return new ItemViewHolder(normalView);
            }
            View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_group, parent, false);
            return new GroupViewHolder(groupView);
        }

        private void bindItemImage(ItemViewHolder vh, Cart cartItem) {
            if (ProductHelper.isFramedPrintProduct(cartItem.project.product)) {
                // Framed prints show a composed bitmap. Other projects load their main image from
                // the project folder with Glide, keyed on updateTime, so an edited project gets a
                // fresh cache entry.
                vh.productImage.setImageBitmap(cartItem.project.getComposedImage(this.context, cartItem));
            } else {
                String thumbUrl = cartItem.project.getFolderPath(this.context);
                Glide.with(this.context).load(thumbUrl + cartItem.project.getMainImage()).placeholder(R.mipmap.photo_none_square).dontAnimate().signature(new ObjectKey(cartItem.project.updateTime)).diskCacheStrategy(DiskCacheStrategy.ALL).into(vh.productImage);
            }
            vh.productImage.setBackgroundResource(R.drawable.bg_drop_shadow);
            vh.titleText.setText(cartItem.project.title);
            int originalPageCount = CartUtils.getPageCount(this.context, cartItem.project, cartItem.product, cartItem.options);
            // Photo prints, postcards and snapcards count their pages with the prints unit, and
            // all other products with the page unit.
            if (ProductHelper.isPhotoPrintProduct(cartItem.project.product) || ProductHelper.isPostcardProduct(cartItem.project.product) || ProductHelper.isSnapcardProduct(cartItem.project.product)) {
                vh.infoText.setText(this.context.getString(R.string.checkout_cart_info_format, new Object[]{CartUtils.getLocalizedName(this.context, cartItem.project.product), originalPageCount, this.context.getString(R.string.unit_page_prints_short)}));
            } else {
                vh.infoText.setText(this.context.getString(R.string.checkout_cart_info_format, new Object[]{CartUtils.getLocalizedName(this.context, cartItem.project.product), originalPageCount, this.context.getString(R.string.unit_page_short)}));
            }
        }

        private void bindAccessoryItem(ItemViewHolder vh, Cart cartItem) {
            // Accessories drop the drop-shadow background that project rows use. Their info line
            // is the plain accessory label unless the product has a hint.
            vh.productImage.setBackgroundResource(0);
            Glide.with(this.context).load(CartUtils.getCartProductImage(cartItem)).diskCacheStrategy(DiskCacheStrategy.ALL).into(vh.productImage);
            vh.titleText.setText(cartItem.product.title);
            vh.infoText.setText(R.string.checkout_accessory);
            if (!AppUtils.isNullOrNullString(cartItem.product.hint)) {
                vh.infoText.setText(this.context.getString(R.string.checkout_accessory_hint, new Object[]{cartItem.product.hint}));
            }
        }

        private void bindGroupImage(GroupViewHolder vh, Cart cartItem) {
            vh.packageImage.setBackgroundResource(0);
            Glide.with(this.context).load(CartUtils.getCartProductImage(cartItem)).diskCacheStrategy(DiskCacheStrategy.ALL).into(vh.packageImage);
            vh.packageTitleText.setText(cartItem.product.title);
        }

        /**
         * Returns quietly when no price has loaded or when no attribute matches, leaving the
         * package price views as they were.
         */
        private void bindGroupPriceInfo(GroupViewHolder vh, Cart cartItem) {
            if (this.priceInfo == null || this.priceInfo.getAttributes() == null) {
                return;
            }
            for (TTCartController.ProductAttribute attribute : this.priceInfo.getAttributes()) {
                if (cartItem.productCode == 1) {
                    // Accessories match an attribute whose productCode equals their product code.
                    // Projects match one with the same permalink. The options must match
                    // too, and the first match wins.
                    if (attribute.productCode == null || !attribute.productCode.equals(cartItem.product.name) || !cartItem.matchesAttributes(attribute)) continue;
                    this.bindGroupPrice(vh, attribute);
                    return;
                }
                if (!cartItem.project.permalink.equals(attribute.permalink) || !cartItem.matchesAttributes(attribute)) continue;
                this.bindGroupPrice(vh, attribute);
                return;
            }
        }

        /**
         * Uses the same matching as bindGroupPriceInfo, but for the primary cart. The first
         * matching attribute is bound.
         */
        private void bindItemPriceInfo(ItemViewHolder vh, Cart cartItem) {
            if (this.priceInfo == null || this.priceInfo.getAttributes() == null) {
                return;
            }
            for (TTCartController.ProductAttribute attribute : this.priceInfo.getAttributes()) {
                if (cartItem.productCode == 1) {
                    if (attribute.productCode == null || !attribute.productCode.equals(cartItem.product.name) || !cartItem.matchesAttributes(attribute)) continue;
                    this.bindItemPrice(vh, attribute);
                    return;
                }
                if (!cartItem.project.permalink.equals(attribute.permalink) || !cartItem.matchesAttributes(attribute)) continue;
                this.bindItemPrice(vh, attribute);
                return;
            }
        }

        private void bindGroupPrice(GroupViewHolder vh, TTCartController.ProductAttribute attribute) {
            float price = attribute.unitPrice;
            // The quantity comes from the secondary cart, so the total is unit price times that
            // quantity. For example, 120 × 3 = 360.
            int quantity = vh.cartItem.secondaryCart.quantity;
            vh.packagePriceText.setText(this.context.getString(R.string.checkout_cart_price_format, new Object[]{quantity, DeviceUtils.formatDollarPrice(price, false)}));
            vh.packagePayPriceText.setText(DeviceUtils.formatDollarPrice(price * (float)quantity, false));
            if (!AppUtils.isNullOrNullString(attribute.getValueTitles())) {
                vh.packageInfoText.setText(attribute.getValueTitles());
                vh.packageInfoText.setVisibility(View.VISIBLE);
            } else {
                vh.packageInfoText.setVisibility(View.INVISIBLE);
            }
            // unitPrice is the charged unit price. One below originalUnitPrice marks a discount and
            // switches to the struck original and discount texts.
            if (attribute.unitPrice < attribute.originalUnitPrice) {
                this.bindGroupOriginalPrice(vh, attribute);
                this.bindGroupDiscount(vh, attribute);
            }
        }

        private void bindItemPrice(ItemViewHolder vh, TTCartController.ProductAttribute attribute) {
            // The quantity comes from the primary cart. For example, 2 × 250 gives a pay price of
            // 500.
            int quantity = vh.cartItem.primaryCart.quantity;
            vh.countText.setText("x" + quantity);
            // The count label shows only when the attribute quantity exceeds 1.
            vh.countText.setVisibility(attribute.quantity > 1 ? View.VISIBLE : View.INVISIBLE);
            float price = attribute.unitPrice;
            vh.priceText.setText(this.context.getString(R.string.checkout_cart_price_format, new Object[]{quantity, DeviceUtils.formatDollarPrice(price, false)}));
            vh.payPriceText.setText(DeviceUtils.formatDollarPrice(price * (float)quantity, false));
            // Option titles show as a coloured chip. Without titles the view is hidden, with a
            // white background.
            if (!AppUtils.isNullOrNullString(attribute.getValueTitles())) {
                vh.optionText.setText(attribute.getValueTitles());
                vh.optionText.setTextColor(ContextCompat.getColor(this.context, R.color.colorWhite));
                vh.optionText.setBackground(this.context.getResources().getDrawable(R.drawable.bg_btn_corners_primary));
                vh.optionText.setVisibility(View.VISIBLE);
            } else {
                vh.optionText.setBackgroundColor(this.context.getResources().getColor(R.color.colorWhite));
                vh.optionText.setVisibility(View.INVISIBLE);
            }
            // A discounted price overwrites the price and pay texts set just above with the
            // struck-through and discount versions.
            if (price < attribute.originalUnitPrice) {
                this.bindOriginalPrice(vh, attribute);
                this.bindDiscount(vh, attribute);
            }
        }

        // Shows "<quantity>x <original price, struck through> <current price>".
        private void bindOriginalPrice(ItemViewHolder vh, TTCartController.ProductAttribute attribute) {
            // For example, quantity 2, original 300 and unit 250 read "2x ", then 300 small, gray and
            // struck, then 250.
            String price = attribute.quantity + "x ";
            String orgPrice = DeviceUtils.formatDollarPrice(attribute.originalUnitPrice, false);
            String ppvPrice = " " + DeviceUtils.formatDollarPrice(attribute.unitPrice, false);
            String text = price + orgPrice + ppvPrice;
            SpannableString tString = new SpannableString(text);
            tString.setSpan(new RelativeSizeSpan(0.7f), price.length(), price.length() + orgPrice.length(), 0);
            tString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.colorGray3)), price.length(), price.length() + orgPrice.length(), 0);
            tString.setSpan(new StrikethroughSpan(), price.length(), price.length() + orgPrice.length(), 0);
            vh.priceText.setText(tString);
        }

        private void bindDiscount(ItemViewHolder vh, TTCartController.ProductAttribute attribute) {
            String discountText = this.context.getString(R.string.checkout_discount);
            // The amount is unitPrice times quantity, for example 250 × 2 = 500. It follows the
            // discount label, which is shown at 0.7 size.
            String discountAmount = "   " + DeviceUtils.formatDollarPrice(attribute.unitPrice * (float)attribute.quantity, false);
            SpannableString tString = new SpannableString(discountText + discountAmount);
            tString.setSpan(new RelativeSizeSpan(0.7f), 0, discountText.length(), 0);
            tString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.colorTinTint2)), 0, discountText.length(), 0);
            vh.payPriceText.setText(tString);
        }

        /**
         * Builds the same struck-through layout as bindOriginalPrice, written into the package
         * price view.
         */
        private void bindGroupOriginalPrice(GroupViewHolder vh, TTCartController.ProductAttribute attribute) {
            String price = attribute.quantity + "x ";
            String orgPrice = DeviceUtils.formatDollarPrice(attribute.originalUnitPrice, false);
            String ppvPrice = " " + DeviceUtils.formatDollarPrice(attribute.unitPrice, false);
            String text = price + orgPrice + ppvPrice;
            SpannableString tString = new SpannableString(text);
            tString.setSpan(new RelativeSizeSpan(0.7f), price.length(), price.length() + orgPrice.length(), 0);
            tString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.colorGray3)), price.length(), price.length() + orgPrice.length(), 0);
            tString.setSpan(new StrikethroughSpan(), price.length(), price.length() + orgPrice.length(), 0);
            vh.packagePriceText.setText(tString);
        }

        /**
         * Builds the same discount label and amount as bindDiscount, written into the package pay
         * view.
         */
        private void bindGroupDiscount(GroupViewHolder vh, TTCartController.ProductAttribute attribute) {
            String discountText = this.context.getString(R.string.checkout_discount);
            String discountAmount = "   " + DeviceUtils.formatDollarPrice(attribute.unitPrice * (float)attribute.quantity, false);
            SpannableString tString = new SpannableString(discountText + discountAmount);
            tString.setSpan(new RelativeSizeSpan(0.7f), 0, discountText.length(), 0);
            tString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.colorTinTint2)), 0, discountText.length(), 0);
            vh.packagePayPriceText.setText(tString);
        }

        /**
         * The group layout must also hold the item ids, and at least btn_delete, which the base
         * constructor dereferences. On top of those it adds the package views for the secondary
         * cart.
         */
        public class GroupViewHolder
        extends ItemViewHolder {
            public ImageView packageImage;
            public TextView packageTitleText;
            public TextView packageInfoText;
            public TextView packagePriceText;
            public TextView packagePayPriceText;

            public GroupViewHolder(View itemView) {
                super(itemView);
                this.packageImage = (ImageView)itemView.findViewById(R.id.img_package);
                this.packageTitleText = (TextView)itemView.findViewById(R.id.txt_package_title);
                this.packageInfoText = (TextView)itemView.findViewById(R.id.txt_package_info);
                this.packagePriceText = (TextView)itemView.findViewById(R.id.txt_package_price);
                this.packagePayPriceText = (TextView)itemView.findViewById(R.id.txt_package_pay_price);
            }
        }

        public class ItemViewHolder
        extends RecyclerView.ViewHolder {
            public CartSelection cartItem;
            public View itemView;
            public View contentView;
            public View dividerView;
            public ImageView productImage;
            public TextView titleText;
            public TextView infoText;
            public TextView optionText;
            public AutoResizeTextView countText;
            public TextView priceText;
            public TextView payPriceText;
            public ImageButton deleteButton;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                // Row views are disabled, and the delete button is hidden in the constructor, so
                // no row on this screen can be acted on.
                itemView.setEnabled(false);
                this.contentView = itemView.findViewById(R.id.view_content);
                this.dividerView = itemView.findViewById(R.id.view_divider);
                this.productImage = (ImageView)itemView.findViewById(R.id.img_product);
                this.titleText = (TextView)itemView.findViewById(R.id.txt_title);
                this.infoText = (TextView)itemView.findViewById(R.id.txt_info);
                this.optionText = (TextView)itemView.findViewById(R.id.txt_option);
                this.countText = (AutoResizeTextView)itemView.findViewById(R.id.txt_count);
                this.priceText = (TextView)itemView.findViewById(R.id.txt_price);
                this.payPriceText = (TextView)itemView.findViewById(R.id.txt_price_pay_price);
                this.deleteButton = (ImageButton)itemView.findViewById(R.id.btn_delete);
                this.deleteButton.setVisibility(View.GONE);
            }
        }
    }
}
