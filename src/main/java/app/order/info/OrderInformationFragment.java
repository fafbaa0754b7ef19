/*
 * Shows one order's details inside the checkout activity. The order id and a new-order flag come
 * from the fragment arguments, and the order is then fetched from the order API. A successful
 * fetch is bound into the status, dates, billing and price views and into a per-shipment
 * RecyclerView. onActivityCreated sets up the toolbar, listeners and adapter before the first
 * fetch, because each later step reads views and fields those calls create. Payment runs in a
 * separate activity started with request code 7; onActivityResult turns its outcome into
 * paymentResult and refetches, and bindOrderInfo then shows either that result or a review prompt.
 * OrderAdapter flattens shipments into header, item and footer rows, and FontSizeSpan draws part
 * of a price at a fixed dp size.
 */
package app.order.info;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.cyvetra.android.design.view.AutoResizeTextView;

import app.cart.CartUtils;
import app.cart.LoginSession;
import app.cart.UrlBuilder;
import app.core.BaseFragment;
import app.dialog.CouponDialog;
import app.dialog.FeedbackDialog;
import app.dialog.ReviewAppDialog;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.editor.helper.ProductHelper;
import app.net.JsonObjectHandler;
import app.services.EditorServices;
import app.toast.BottomToast;
import app.toast.ToastFactory;
import app.util2.AppUtils;
import app.editor.page.DeviceUtils;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.AttributeSelection;
import hd.tintint.l.android.modal.OrderInfo;
import hd.tintint.l.android.modal.Product;
import hd.tintint.l.android.modal.Project;
import hd.tintint.l.android.pages.Pay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInformationFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back by loadArguments, so both sides must keep
     * using these exact strings.
     */
    private static String orderIdKey = "hd.tintint.l.android.fragment.Order.OrderInformationFragment.ORDER_ID";
    private static String isNewCreateOrderKey = "hd.tintint.l.android.fragment.Order.OrderInformationFragment.IS_NEW_CREATE_ORDER";

    /**
     * Set from the arguments. It gates the initiated-checkout analytics event in fetchOrder and is
     * passed to LoginSession when deciding whether to offer the review prompt.
     */
    private boolean isNewCreateOrder;
    /**
     * Start empty and are filled by bindOrderInfo only when the order carries a coupon title; the
     * coupon button hands whatever they hold to CouponDialog.
     */
    private String couponTitle = "";
    private String couponDesc = "";
    /**
     * Host activity cast once in loadArguments. Every loading, message, analytics and navigation
     * call goes through it, so the fragment only works inside a TTCheckOutActivity.
     */
    private TTCheckOutActivity checkoutActivity;

    private View contentView;
    private View rootLayout;
    private View discountLayout;
    private ImageButton backButton, deleteButton;
    private Button paymentButton;
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private LinearLayout payContainer, bottomPriceLayout, underPayPriceLayout, pricePayPriceLayout, estShippedLayout, estReceivedLayout;
    private TextView topHint, orderNumber, orderState, createdAt, payAt, estShippedTitle, estShippedAt, estReceivedTitle, estReceivedAt;
    private TextView deliveryTitle, deliveryAt, total, bottomPrice, priceTotal, priceDiscount, pricePay, billingTitle, billingRecipient;
    private ImageView couponButton, thankYouImage;

    private boolean shouldRefresh;
    /**
     * One slot shared by the delete confirmation and the error dialog. Both paths check isAdded on
     * it first, so at most one of them is on screen at a time.
     */
    private TextDialogFragment confirmDialog;

    private String orderId;
    private OrderInfo orderInfo;
    /**
     * Null when no payment outcome is pending, otherwise one of the two localized payment strings.
     * fetchOrder and bindOrderInfo detect success by comparing it with the success string, so both
     * sides must use the same resource.
     */
    private String paymentResult;
    private LinearLayoutManager layoutManager;
    /**
     * Layout text of the estimated-received title, captured in setupViews before any binding.
     * bindOrderInfo appends the GMT label to this base each time, so repeated binds never stack
     * labels.
     */
    private String estReceivedBaseTitle;

    /**
     * Needs setupToolbar to have run first, because the back and delete buttons are looked up
     * inside the toolbar layout; onActivityCreated keeps that order.
     */
    private void setupListeners() {

        backButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                // The debounced listener rejects taps that come too quickly after the previous
                // one, so a double tap cannot pop the back stack twice.
                if (super.isTooSoon()) return;
                shouldRefresh = true;

                // Clears any loading overlay from a fetch still in flight before leaving, so it
                // does not linger over the previous screen.
                checkoutActivity.hideLoading();
                checkoutActivity.onBackPressed();
            }
        });

        deleteButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;
                // A dialog is already showing (either the confirmation or an error), so another
                // tap does nothing.
                if(confirmDialog != null && confirmDialog.isAdded()) {
                    return;
                }

                // The left button only dismisses. The right button cancels the order on the server
                // while showing the loading overlay.
                confirmDialog = TextDialogFragment.newInstance(
                        getString(R.string.delete_order),
                        getString(R.string.are_you_sure_want_to_delete),
                        getString(R.string.cancel),
                        getString(R.string.confirm),
                        new ButtonListener() {
                            @Override
                            public void onLeftClick(DialogFragment dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick(DialogFragment dialog) {
                                dialog.dismiss();
                                checkoutActivity.showLoading();
                                EditorServices.orderApi.cancelOrder(orderId, new JsonObjectHandler(checkoutActivity) {
                                    @Override
                                    public void onResult(int code, String message, String errorDescription, JSONObject responseJSON) {
                                        // A code of 1 is treated as success. The returned data
                                        // replaces orderInfo, so cleanUp hands the cancelled order
                                        // back to the caller when the fragment goes back.
                                        if (code == 1) {
                                            checkoutActivity.hideLoading();
                                            orderInfo = new OrderInfo(responseJSON.optJSONObject("data"));
                                            checkoutActivity.onBackPressed();
                                        } else {
                                            // showError also hides the loading overlay, so the
                                            // failure path does not leave it on screen.
                                            showError(code, message, errorDescription);
                                        }
                                    }
                                });
                            }
                        });
                confirmDialog.show(getChildFragmentManager(), "");
            }
        });

        paymentButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;

                Bundle args = new Bundle();
                Intent intent = new Intent(checkoutActivity, Pay.class);
                // REORDER_TO_FRONT brings an existing Pay activity in the task forward instead of
                // stacking a second payment screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Bundle bundle = new Bundle();
                bundle.putString(Pay.ORDER_ID, orderId);
                intent.putExtras(bundle);
                // request code 7 is handled in onActivityResult
                checkoutActivity.startActivityForResult(intent, 7);
            }
        });

        couponButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;
                // The coupon dialog shows whatever couponTitle and couponDesc held at the last
                // bind; the button is only visible when the order has a coupon.
                Dialog dialog = new CouponDialog(checkoutActivity, couponTitle, couponDesc);
                // The window background is made transparent so only the dialog's own layout is
                // drawn, without the default window frame around it.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() { // 处理滑动监听
            @Override
            public void onScrollChange(NestedScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The threshold is the maximum scroll minus the height of the block under the pay
                // price, plus half of the pay-price row. For example, with content 2000 px,
                // viewport 800 px, under-block 300 px and pay-price row 100 px, the threshold is
                // 2000 - 800 - 300 + 50 = 950. Past y 950 the floating bottom price bar is hidden;
                // at or below it the bar is shown again.
                if (y > scrollView.getChildAt(0).getHeight() - scrollView.getHeight() - underPayPriceLayout.getHeight() + pricePayPriceLayout.getHeight() / 2) { // 隐藏底部栏
                    bottomPriceLayout.setVisibility(View.GONE);
                } else { // 显示底部栏
                    bottomPriceLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Replaces everything in the activity toolbar with the inflated delete-style layout. The
     * delete button starts hidden and is only shown by bindOrderInfo when the order is still
     * awaiting payment.
     */
    private void setupToolbar(String title) {
        LayoutInflater inflater = (LayoutInflater) checkoutActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the layout params of the layout's root element; the
        // view is then added directly to the toolbar.
        View toolbar = inflater.inflate(R.layout.toolbar_delete_new, null);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.txt_action_title);
        toolbarTitle.setText(title);

        Toolbar actionBar = checkoutActivity.getToolbar();
        actionBar.removeAllViews();
        actionBar.addView(toolbar);
        // Zero content insets let the custom view span the whole toolbar width instead of starting
        // after the default inset.
        actionBar.setContentInsetsAbsolute(0, 0);

        backButton = (ImageButton) findViewIn(actionBar, R.id.action_back);

        deleteButton = (ImageButton) findViewIn(actionBar, R.id.action_delete);
        deleteButton.setImageResource(R.mipmap.ic_nv_del);
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Flattens every line of every shipment into a JSON array of objects with the product as "id"
     * and the quantity as a string. For example, one pack holding a line with quantity 2 gives a
     * single element whose "quantity" is "2". Null or empty pack and line lists are skipped, so an
     * order with no lines yields an empty array. If a put throws, the error is only printed and
     * the object is still appended.
     */
    private String buildItemsJson(OrderInfo order) {
        JSONArray jsonArray = new JSONArray();

        List<OrderInfo.OrderShipment> packInfoList = order.getPacks();
        if (packInfoList != null && packInfoList.size() > 0) {
            for (OrderInfo.OrderShipment packInfo : packInfoList) {
                List<OrderInfo.OrderShipment.OrderLine> lineList = packInfo.getOrderLines();
                if (lineList != null && lineList.size() > 0) {
                    for (OrderInfo.OrderShipment.OrderLine line : lineList) {
                        JSONObject item = new JSONObject();
                        try {
                            item.put("id", line.getProduct());
                            item.put("quantity", String.valueOf(line.getQuantity()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(item);
                    }
                }
            }
        }

        return jsonArray.toString();
    }

    /**
     * Returns the product of the first line of the first shipment. It returns the empty string
     * when there are no shipments or the first one has no lines.
     */
    private String firstProductId(OrderInfo order) {
        String contentId = "";
        List<OrderInfo.OrderShipment> packInfoList = order.getPacks();
        if (packInfoList.size() > 0) {
            List<OrderInfo.OrderShipment.OrderLine> lineList = packInfoList.get(0).getOrderLines();
            if (lineList.size() > 0) {
                contentId = lineList.get(0).getProduct();
            }
        }
        return contentId;
    }

    /**
     * Shows the loading overlay for the request; both result paths clear it again.
     */
    private void fetchOrder() {
        checkoutActivity.showLoading();

        EditorServices.orderApi.getOrderInfo(orderId, new JsonObjectHandler(checkoutActivity) {
            @Override
            public void onResult(int code, String message, String errorDescription, JSONObject responseJSON) {
                // The overlay is hidden before branching, so success and failure both clear it;
                // showError hides it a second time.
                checkoutActivity.hideLoading();
                if (code == 1) {
                    Log.i("OrderInformation", responseJSON.toString());

                    // The response's data object replaces the whole previous order, and every
                    // later step in this callback reads the new value.
                    orderInfo = new OrderInfo(responseJSON.optJSONObject("data"));

                    // This runs on each successful fetch while the fragment was opened for a newly
                    // created order, including the refetch that follows a return from payment.
                    if (isNewCreateOrder) {
                        Bundle bundle = new Bundle();
                        String productId = firstProductId(orderInfo);
                        bundle.putString("fb_content_type", "product");
                        bundle.putString("fb_content_id", productId);

                        String items = buildItemsJson(orderInfo);
                        bundle.putString("fb_content", items);

                        checkoutActivity.logEvent(checkoutActivity, "fb_mobile_initiated_checkout", bundle);
                    }

                    // A purchase is logged only when the last payment outcome matched the success
                    // string. It uses the order's total amount, a fixed TWD currency, and the same
                    // item JSON as the checkout event.
                    if (paymentResult != null && paymentResult.equals(getString(R.string.payment_success))) {
                        BigDecimal price = BigDecimal.valueOf(orderInfo.getTotalAmount());
                        Currency currency = Currency.getInstance("TWD");
                        Bundle args = new Bundle();
                        args.putString("fb_content", buildItemsJson(orderInfo));
                        checkoutActivity.logPurchase2(checkoutActivity, price, currency, args);
                    }

                    // Binding runs last, after the analytics calls, so the views reflect the order
                    // that was just parsed.
                    bindOrderInfo();
                } else {
                    showError(code, message, errorDescription);
                }
            }
        });
    }

    /**
     * Shows a single non-cancelable service-error dialog whose confirm button leaves the screen.
     */
    private void showError(int code, String message, String errorDescription) {
        checkoutActivity.hideLoading();
        // With no host activity the fragment is detached, and getString and
        // getChildFragmentManager below would not work, so it stops after clearing the overlay.
        if (getActivity() == null) {
            return;
        }

        if(confirmDialog != null && confirmDialog.isAdded()) {
            return;
        }

        String subTitle = errorDescription;
        // When the description is the text "null" in any letter case, a generic unknown-error
        // message is shown instead.
        if (AppUtils.equalsAnyIgnoreCase(errorDescription, "null")) {
            subTitle = getString(R.string.error_unknown);
        }

        confirmDialog = TextDialogFragment.newInstance(
                getString(R.string.alert_title_service_error),
                subTitle,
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
                        // Confirming an error always navigates back, so the screen is never left
                        // showing a failed load.
                        checkoutActivity.onBackPressed();
                    }
                });
        // Not cancelable, so back or an outside tap cannot dismiss it; only the buttons close it.
        confirmDialog.setCancelable(false);
        confirmDialog.show(getChildFragmentManager(), "");
    }

    /**
     * The adapter is created only once and reused across calls. The layout manager is rebuilt on
     * each call and stored in layoutManager.
     */
    private void setupRecyclerView() {
        if (orderAdapter == null) {
            orderAdapter = new OrderAdapter(checkoutActivity, new OrderAdapter.TrackListener() {
                @Override
                public void onTrackClick(OrderInfo.OrderShipment packInfo) {
                    // Copies the shipment's tracking number to the clipboard and shows a toast.
                    // Failures here are only printed, and the tracking page below still opens.
                    try {
                        ClipboardManager clipboard = (ClipboardManager) checkoutActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text label", packInfo.getShippingTrackingNo());
                        clipboard.setPrimaryClip(clip);

                        ToastFactory.makeToast(checkoutActivity, getString(R.string.tracking_code_copy), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String vendor = packInfo.getShippingVendor();
                    // The tracking URL is the localized tracking path with the shipment's vendor
                    // string appended directly. The container title is the tracking-code label
                    // plus the number.
                    String url = UrlBuilder.buildLocalizedUrl(checkoutActivity, UrlBuilder.trackingPath + vendor);
                    String title = getString(R.string.receiver_tracking_code) + " " + packInfo.getShippingTrackingNo();
                    openTrackingContainer(title, url);
                }
            });
        }

        layoutManager = new LinearLayoutManager(checkoutActivity);
        // Nested scrolling is turned off so the list moves with the outer NestedScrollView instead
        // of scrolling on its own.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(orderAdapter);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Requires orderInfo to be set and both setupViews and setupToolbar to have run. A cancelled
     * or unpaid order hides the estimated-received row. Paid but not shipped highlights the
     * estimated-shipped row in gray1 bold. Shipped highlights the delivery row instead, and unpaid
     * colours the estimated-shipped row gray1 without bold.
     */
    private void bindOrderInfo() {
        boolean shippedStep = true;

        if (orderInfo.isCanceled()) { // 已取消
            shippedStep = false;
        } else if (orderInfo.isPaid()) { // 已付款
            if (orderInfo.isPaid() && !orderInfo.isShipped()) { // 付款成功
                estShippedTitle.setTextColor(checkoutActivity.getResources().getColor(R.color.colorGray1));
                estShippedAt.setTextColor(checkoutActivity.getResources().getColor(R.color.colorGray1));
                estShippedTitle.setTextColor(checkoutActivity.getResources().getColor(R.color.colorGray1));
                estShippedAt.setTextColor(checkoutActivity.getResources().getColor(R.color.colorGray1));

                estShippedTitle.setTypeface(estShippedTitle.getTypeface(), Typeface.BOLD);
                estShippedAt.setTypeface(estShippedAt.getTypeface(), Typeface.BOLD);
            } else if (orderInfo.isShipped()) { // 已寄出
                int color = checkoutActivity.getResources().getColor(R.color.colorGray1);
                deliveryTitle.setTextColor(color);
                deliveryAt.setTextColor(color);
                // The bold typeface for the delivery row is derived from the estimated-shipped
                // views' current typefaces.
                deliveryTitle.setTypeface(estShippedTitle.getTypeface(), Typeface.BOLD);
                deliveryAt.setTypeface(estShippedAt.getTypeface(), Typeface.BOLD);
            }
        } else { // 待付款
            shippedStep = false;

            estShippedTitle.setTextColor(checkoutActivity.getResources().getColor(R.color.colorGray1));
            estShippedAt.setTextColor(checkoutActivity.getResources().getColor(R.color.colorGray1));
        }

        // Stays true only for paid orders, so the estimated-received row shows for paid and
        // shipped orders and is hidden for cancelled and unpaid ones.
        estReceivedLayout.setVisibility(shippedStep ? View.VISIBLE : View.GONE);

        orderNumber.setText(orderInfo.getId());
        orderState.setText(orderInfo.getStatusTitle());
        createdAt.setText(orderInfo.getCreatedAt());
        // Dates equal to the text "null" or to the all-zero datetime text, in any letter case, are
        // shown as a dash placeholder instead.
        payAt.setText(AppUtils.equalsAnyIgnoreCase(orderInfo.getPaidAt(), "null", "0000-00-00 00:00:00") ? "- -" : orderInfo.getPaidAt());
        estShippedAt.setText(AppUtils.equalsAnyIgnoreCase(orderInfo.getEstShippedAt(), "null", "0000-00-00 00:00:00") ? "- - " : orderInfo.getEstShippedAt());
        // Rebuilt from the base title captured in setupViews plus a space and the order's GMT
        // label, so each bind starts from the same base.
        String text = estReceivedBaseTitle + " " + orderInfo.getGmt();
        estReceivedTitle.setText(text);
        estReceivedAt.setText(AppUtils.equalsAnyIgnoreCase(orderInfo.getEstReceivedAt(), "null", "0000-00-00 00:00:00") ? "- - " : orderInfo.getEstReceivedAt());

        deliveryAt.setText(AppUtils.equalsAnyIgnoreCase(orderInfo.getShippedAt(), "null", "0000-00-00 00:00:00") ? "- -" : orderInfo.getShippedAt());
        total.setText(DeviceUtils.formatPrice(orderInfo.getFinalAmount()));
        SpannableStringBuilder spanString = new SpannableStringBuilder(DeviceUtils.formatPrice(orderInfo.getFinalAmount()));
        // FontSizeSpan redraws the first three characters of the formatted final amount at 14 dp.
        // The formatted text must be at least three characters long, or setSpan throws.
        spanString.setSpan(new FontSizeSpan(14), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        bottomPrice.setText(spanString);

        String status = orderInfo.getStatus();
        // The status must not be null. "topay" shows the delete and pay controls, and the
        // thank-you image is hidden for "topay" and "cancel" but shown for every other status.
        deleteButton.setVisibility(status.equals("topay") ? View.VISIBLE : View.GONE);
        payContainer.setVisibility(status.equals("topay") ? View.VISIBLE : View.GONE);
        thankYouImage.setVisibility(status.equals("topay") || status.equals("cancel") ? View.GONE : View.VISIBLE);

        // 顯示收件人資訊 \n 顯示發票資訊
        text = orderInfo.getBillingFormatTitle();
        billingTitle.setText(text);
        // A "donate" billing format hides the recipient line. Any other format shows the name and
        // phone on one line with the billing address below.
        if (!orderInfo.getBillingFormat().equals("donate")) {
            text = orderInfo.getBillingName() + " " + orderInfo.getBillingPhone() + "\n" + orderInfo.getBillingAddress();
            billingRecipient.setVisibility(View.VISIBLE);
            billingRecipient.setText(text);
        } else {
            billingRecipient.setVisibility(View.GONE);
        }

        // Sums each shipment's total amount. The shown discount is that sum minus the order's
        // final amount, floored at zero. For example, packs of 500 and 300 with a final amount of
        // 700 give a discount of 100, shown after a "- " prefix.
        float packsTotal = 0;
        for (OrderInfo.OrderShipment pack : orderInfo.getPacks()) {
            packsTotal = packsTotal + pack.getTotalAmount();
        }

        float discount = packsTotal - orderInfo.getFinalAmount();

        // The total row uses the order's own total amount, while the pay row and the bottom bar
        // use the final amount.
        priceTotal.setText(DeviceUtils.formatDollarPrice(orderInfo.getTotalAmount(), false));
        pricePay.setText(DeviceUtils.formatPrice(orderInfo.getFinalAmount()));
        priceDiscount.setText("- " + DeviceUtils.formatDollarPrice(discount > 0 ? discount : 0, false));

        // A hint that is present slides down from 34 dp above its place over 300 ms; without one
        // the hint view is hidden.
        if (!AppUtils.isNullOrNullString(orderInfo.getHint())) {
            topHint.setText(orderInfo.getHint());
            topHint.setVisibility(View.VISIBLE);

            int distance = AppUtils.dpToPx(checkoutActivity, 34);
            TranslateAnimation show = new TranslateAnimation(0, 0, -distance, 0);
            show.setDuration(300);
            show.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topHint.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            topHint.startAnimation(show);

        } else {
            topHint.setVisibility(View.GONE);
        }

        // The description is only copied when the order also has a coupon title. Without a title
        // the button is hidden and the stored strings are left unchanged.
        if (!AppUtils.isNullOrNullString(orderInfo.getCouponTitle())) { // 有優惠券
            couponTitle = orderInfo.getCouponTitle();
            if (!AppUtils.isNullOrNullString(orderInfo.getCouponDescription())) { // 有折扣描述
                couponDesc = orderInfo.getCouponDescription();
            }
            couponButton.setVisibility(View.VISIBLE);
        } else {
            couponButton.setVisibility(View.GONE);
        }

        // Hands the freshly parsed shipments to the adapter, which rebuilds all of its rows.
        orderAdapter.setOrders(orderInfo);

        // Runs 100 ms later, after this bind has been posted, and returns the page to the top.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 100);

        // A pending payment outcome is shown as a bottom message, with 901 passed only for
        // failures, and tapping the message hides it. The review prompt is only considered when no
        // payment outcome is pending.
        if (!AppUtils.isNullOrNullString(paymentResult)) {
            if (paymentResult.equals(getString(R.string.payment_success))) {
                checkoutActivity.showMessage(paymentResult, false, 0, 0, 0);
            } else {
                checkoutActivity.showMessage(paymentResult, false, 0, 0, 901);
            }

            checkoutActivity.setToastListener(new BottomToast.BottomToastListener() {
                @Override
                public void onShown() {

                }

                @Override
                public void onHidden() {

                }

                @Override
                public void onToastClick() {
                    checkoutActivity.hideMessage();
                }
            });
        } else if (LoginSession.shouldDisplayReview(checkoutActivity, isNewCreateOrder)) {
            ReviewAppDialog reviewDialog = new ReviewAppDialog(checkoutActivity,
                    new ReviewAppDialog.ReviewListener() {
                        @Override
                        public void onClosed(Dialog dialog) {
                            dialog.dismiss();
                            checkoutActivity.finish();
                        }

                        @Override
                        public void onLiked(Dialog dialog) {
                            dialog.dismiss();
                            checkoutActivity.finish();
                        }

                        @Override
                        public void onDisliked(Dialog dialog) {
                            dialog.dismiss();
                            FeedbackDialog feedbackDialog = new FeedbackDialog(checkoutActivity,
                                    new FeedbackDialog.FeedbackListener() {
                                        @Override
                                        public void onBack(Dialog dialog) {
                                            dialog.dismiss();
                                            checkoutActivity.finish();
                                        }

                                        @Override
                                        public void onSent(Dialog dialog) {
                                            dialog.dismiss();
                                            checkoutActivity.finish();
                                        }

                                        @Override
                                        public Activity getActivity() {
                                            return checkoutActivity;
                                        }
                                    });
                            feedbackDialog.show();
                        }

                        @Override
                        public void onReviewLaunched(ReviewManager manager, ReviewInfo reviewInfo, Dialog dialog) {
                            // Starts the in-app review flow on the host activity. Its completion
                            // listener is empty, so the outcome is not used and this path neither
                            // dismisses the dialog nor finishes.
                            Task<Void> flow = manager.launchReviewFlow(checkoutActivity, reviewInfo);
                            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {

                                }
                            });
                        }
                    });
            reviewDialog.setCancelable(false);
            // The display is recorded at scheduling time, before the dialog actually appears 400
            // ms later once the overlay is hidden.
            LoginSession.recordReviewDisplay(checkoutActivity);
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkoutActivity.hideOverlay();
                    reviewDialog.show();
                }
            }, 400);
        }
    }

    /**
     * When an order has been loaded, it is attached to the activity result under the history
     * fragment's key with RESULT_CANCELED, so the caller can pick up the latest order state. It
     * returns true in all cases.
     */
    @Override
    public boolean cleanUp() {
        if (orderInfo != null) {
            Intent data = new Intent();
            data.putExtra("hd.tintint.l.android.fragment.Order.OrderHistoryFragment.ORDER_INFO", orderInfo);
            checkoutActivity.setResult(Activity.RESULT_CANCELED, data);
        }

        return true;
    }

    @Override
    protected String getScreenName() {
        return "OrderInformationFragment";
    }

    /**
     * Opens an existing order, so the new-order analytics are not sent.
     */
    public static app.order.info.OrderInformationFragment newInstance(String orderId) {
        return newInstance(orderId, false);
    }

    /**
     * Both values travel in the arguments bundle rather than fields, so loadArguments can read
     * them back whenever the fragment is created from those arguments.
     */
    public static app.order.info.OrderInformationFragment newInstance(String orderId, boolean isNewOrder) {
        Bundle args = new Bundle();
        app.order.info.OrderInformationFragment fragment = new app.order.info.OrderInformationFragment();
        args.putString(orderIdKey, orderId);
        args.putBoolean(isNewCreateOrderKey, isNewOrder);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts the container activity with a segue type, a container type, the title and the URL as
     * extras; the content is shown there, not in this fragment.
     */
    private void openTrackingContainer(String content, String url) {
        Intent intent = new Intent(checkoutActivity, TTContainerActivity.class);
        intent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 1);
        intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 3);
        intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1", content);
        intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2", url);

        startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_order_information;
    }

    /**
     * Takes the host from getActivity and reads values from getArguments rather than the passed
     * bundle.
     */
    @Override
    protected void loadArguments(Bundle arguments) {
        checkoutActivity = (TTCheckOutActivity) getActivity();

        orderId = getArguments().getString(orderIdKey);
        isNewCreateOrder = getArguments().getBoolean(isNewCreateOrderKey);
    }

    /**
     * Caches every view the binding code touches. contentView is the activity content root and is
     * used to post the delayed review dialog.
     */
    @Override
    protected void setupViews(View rootView) {
        contentView = getActivity().findViewById(android.R.id.content);
        rootLayout = findViewIn(rootView, R.id.layout_root);
        discountLayout = findViewIn(rootView, R.id.layout_discount);
        paymentButton = (Button) findViewIn(rootView, R.id.btn_payment);
        recyclerView = (RecyclerView) findViewIn(rootView, R.id.recyclerView);
        scrollView = (NestedScrollView) findViewIn(rootView, R.id.scrollView);
        payContainer = (LinearLayout) findViewIn(rootView, R.id.ll_pay_context);
        bottomPriceLayout = (LinearLayout) findViewIn(rootView, R.id.ll_bottom_price);
        underPayPriceLayout = (LinearLayout) findViewIn(rootView, R.id.ll_under_pay_price_content);
        pricePayPriceLayout = (LinearLayout) findViewIn(rootView, R.id.ll_price_pay_price);
        estShippedLayout = (LinearLayout) findViewIn(rootView, R.id.ll_order_est_shipped_at);
        estReceivedLayout = (LinearLayout) findViewIn(rootView, R.id.ll_order_est_received_at);

        topHint = (TextView) findViewIn(rootView, R.id.txt_top_hint);
        orderNumber = (TextView) findViewIn(rootView, R.id.txt_order_number);
        orderState = (TextView) findViewIn(rootView, R.id.txt_order_state);
        createdAt = (TextView) findViewIn(rootView, R.id.txt_order_create_at);
        payAt = (TextView) findViewIn(rootView, R.id.txt_order_pay_at);
        estShippedTitle = (TextView) findViewIn(rootView, R.id.txt_order_title_est_shipped_at);
        estShippedAt = (TextView) findViewIn(rootView, R.id.txt_order_est_shipped_at);
        estReceivedTitle = (TextView) findViewIn(rootView, R.id.txt_order_title_est_received_at);
        // Captured here while the title still holds its layout text, before bindOrderInfo appends
        // the GMT label.
        estReceivedBaseTitle = estReceivedTitle.getText().toString();
        estReceivedAt = (TextView) findViewIn(rootView, R.id.txt_order_est_received_at);
        deliveryTitle = (TextView) findViewIn(rootView, R.id.txt_order_title_delivery_at);
        deliveryAt = (TextView) findViewIn(rootView, R.id.txt_order_delivery_at);
        total = (TextView) findViewIn(rootView, R.id.txt_order_total);
        bottomPrice = (TextView) findViewIn(rootView, R.id.txt_bottom_price);
        billingTitle = (TextView) findViewIn(rootView, R.id.tv_billing_title);
        billingRecipient = (TextView) findViewIn(rootView, R.id.tv_billing_recipient);

        priceTotal = (TextView) findViewIn(rootView, R.id.txt_price_total_price);
        priceDiscount = (TextView) findViewIn(rootView, R.id.txt_price_discount);
        pricePay = (TextView) findViewIn(rootView, R.id.txt_price_pay_price);
        couponButton = (ImageView) findViewIn(rootView, R.id.iv_coupon_btn);
        thankYouImage = (ImageView) findViewIn(rootView, R.id.img_thank_you);
    }

    @Override
    protected void initData() {
    }

    /**
     * Registers as the activity's current fragment, then sets up toolbar, listeners and adapter in
     * that order, because each later step relies on views or fields the earlier one created. The
     * first fetch comes last.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        checkoutActivity.setCurrentFragment(this);
        setupToolbar(getString(R.string.action_title_order_information));
        setupListeners();
        setupRecyclerView();
        fetchOrder();
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void onStopHook() {

    }

    /**
     * Handles only request code 7 from the payment button. RESULT_OK with data becomes the success
     * or failure string according to the payment flag, while any other result clears
     * paymentResult. Every code-7 result triggers a refetch, so the order status is refreshed even
     * after a cancelled payment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean isSuccess = data.getBooleanExtra(Pay.PAY_DONE_RESULT, false);
                if (isSuccess) {
                    paymentResult = getString(R.string.payment_success);
                } else {
                    paymentResult = getString(R.string.payment_fail);
                }
            } else {
                paymentResult = null;
            }
            fetchOrder();
        }
    }

    /**
     * Created lazily by setupRecyclerView and kept for the fragment's lifetime; bindOrderInfo
     * feeds it each new order.
     */
    private OrderAdapter orderAdapter;

    /**
     * Shows every shipment as a header row, its display items and a footer row. Each row keeps the
     * index of its shipment in packs, and onBindViewHolder uses that index to reach the shipment.
     */
    public static class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public interface TrackListener {
            void onTrackClick(OrderInfo.OrderShipment packInfo);
        }

        /**
         * One list row: the shipment index, its view type, and for item rows the display selection
         * it shows; header and footer rows leave item null.
         */
        private class Row {
            public int groupIndex;
            public int type;
            public AttributeSelection item;

            public Row(int groupIndex, int type) {
                this(groupIndex, null, type);
            }

            public Row(int groupIndex, AttributeSelection item, int type) {
                this.groupIndex = groupIndex;
                this.type = type;
                this.item = item;
            }
        }

        /**
         * The row view is disabled, and the delete button and divider start hidden.
         * onBindViewHolder shows the divider again for every item row.
         */
        public class ItemHolder extends RecyclerView.ViewHolder {

            public AttributeSelection item;
            public View itemView;
            public View contentView;
            public View divider;
            public ImageView productImage;
            public TextView  titleText;
            public TextView  infoText;
            public TextView  optionText;
            public AutoResizeTextView countText;
            public TextView  priceText;
            public TextView  payPriceText;
            public ImageButton deleteButton;

            public ItemHolder(View v) {
                super(v);

                itemView = v;

                v.setEnabled(false);

                contentView    = v.findViewById(R.id.view_content);
                divider        = v.findViewById(R.id.view_divider);
                productImage   = (ImageView) v.findViewById(R.id.img_product);
                titleText      = (TextView) v.findViewById(R.id.txt_title);
                infoText       = (TextView) v.findViewById(R.id.txt_info);
                optionText     = (TextView) v.findViewById(R.id.txt_option);
                countText      = (AutoResizeTextView) v.findViewById(R.id.txt_count);
                priceText      = (TextView) v.findViewById(R.id.txt_price);
                payPriceText   = (TextView) v.findViewById(R.id.txt_price_pay_price);
                deleteButton   = (ImageButton) v.findViewById(R.id.btn_delete);

                deleteButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
        }

        /**
         * Extends ItemHolder, so cart-group rows get the ordinary item binding first and then the
         * package views on top.
         */
        public class PackageHolder extends ItemHolder {

            public ImageView packageImage;
            public TextView packageTitle;
            public TextView packageInfo;
            public TextView packagePrice;
            public TextView packagePayPrice;

            public PackageHolder(View v) {
                super(v);

                packageImage    = (ImageView) v.findViewById(R.id.img_package);
                packageTitle    = (TextView) v.findViewById(R.id.txt_package_title);
                packageInfo     = (TextView) v.findViewById(R.id.txt_package_info);
                packagePrice    = (TextView) v.findViewById(R.id.txt_package_price);
                packagePayPrice = (TextView) v.findViewById(R.id.txt_package_pay_price);
            }
        }

        /**
         * Holds the per-shipment status, shipping method, recipient and tracking button views.
         */
        public class HeaderHolder extends RecyclerView.ViewHolder {

            public TextView state;
            public TextView express;
            public TextView receiptName;
            public TextView receiptPhone;
            public TextView receiptAddress;
            public TextView packageText;
            public TextView trackButton;

            public HeaderHolder(View v) {
                super(v);

                state = (TextView) v.findViewById(R.id.txt_state);
                express = (TextView) v.findViewById(R.id.txt_express);
                receiptName = (TextView) v.findViewById(R.id.txt_receipt_name);
                receiptPhone = (TextView) v.findViewById(R.id.txt_receipt_phone);
                receiptAddress = (TextView) v.findViewById(R.id.txt_receipt_address);
                packageText = (TextView) v.findViewById(R.id.txt_package);
                trackButton = (TextView) v.findViewById(R.id.btn_track);
            }
        }

        /**
         * Holds the per-shipment subtotal, shipping, extra delivery charge and total views.
         */
        public class FooterHolder extends RecyclerView.ViewHolder {

            public TextView subtotal;
            public TextView subtotalHint;
            public TextView shipping;
            public TextView shippingHint;

            public TextView dexpressTitle;
            public TextView dexpressAmount;

            public TextView totalPrice;

            public FooterHolder(View v) {
                super(v);

                subtotal = (TextView) v.findViewById(R.id.txt_subtotal);
                subtotalHint = (TextView) v.findViewById(R.id.txt_subtotal_hint);

                shipping = (TextView) v.findViewById(R.id.txt_shipping);
                shippingHint = (TextView) v.findViewById(R.id.txt_shipping_hint);

                dexpressTitle = (TextView) v.findViewById(R.id.txt_dexpress_title);
                dexpressAmount = (TextView) v.findViewById(R.id.txt_dexpress_amount);

                totalPrice = (TextView) v.findViewById(R.id.txt_total_price);
            }
        }

        /**
         * View types returned by getItemViewType and mapped to layouts in onCreateViewHolder; item
         * rows whose selection mode is 1 use typeCartGroup.
         */
        private final int typeDefault   = 0;
        private final int typeCartGroup = 1;
        private final int typeHeader = 2;
        private final int typeFooter = 3;

        private Context context;
        /**
         * Taken by cast from the order's pack list, so getPacks must return an ArrayList for
         * setOrders to work.
         */
        private ArrayList<OrderInfo.OrderShipment> packs;
        private ArrayList<Row> rows;

        private TrackListener trackListener;

        public OrderAdapter(Context context, TrackListener trackListener) {
            this.context = context;
            this.trackListener = trackListener;
        }

        /**
         * Builds quantity, original price and unit price into one string. For quantity 2 the
         * prefix "2x " has 3 characters, so the original price runs from index 3 to 3 plus its
         * length and is drawn struck through, at 70% size and in gray.
         */
        private void bindPriceSpans(ItemHolder holder, OrderInfo.OrderShipment.OrderLine item) {

            String quantity      = item.getQuantity() + "x ";
            String originalPrice = DeviceUtils.formatDollarPrice(item.getOriginalUnitPrice(), false);
            String unitPrice     = " " + DeviceUtils.formatDollarPrice(item.getUnitPrice(), false);

            SpannableString spanString = new SpannableString(quantity + originalPrice + unitPrice);
            spanString.setSpan(new RelativeSizeSpan((float) 0.7), quantity.length(), quantity.length() + originalPrice.length(), 0);
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGray3)), quantity.length(), quantity.length() + originalPrice.length(), 0);
            spanString.setSpan(new StrikethroughSpan(), quantity.length(), quantity.length() + originalPrice.length(), 0);

            holder.priceText.setText(spanString);
        }

        /**
         * Shows the discount label at 70% size in the brand colour, followed by three spaces and
         * the line total. For example, a unit price of 90 and quantity 2 give 180.
         */
        private void bindDiscount(ItemHolder holder, OrderInfo.OrderShipment.OrderLine item) {

            String label = context.getString(R.string.checkout_discount);
            String price = "   " + DeviceUtils.formatDollarPrice(item.getUnitPrice() * item.getQuantity(), false);

            SpannableString spanString = new SpannableString(label + price);
            spanString.setSpan(new RelativeSizeSpan((float) 0.7), 0, label.length(), 0);
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorTinTint2)), 0, label.length(), 0);

            holder.payPriceText.setText(spanString);
        }

        /**
         * Clears the package image background first. The image is only loaded when the product is
         * found in the local database.
         */
        private void bindPackage(PackageHolder holder, OrderInfo.OrderShipment.OrderLine item) {

            holder.packageImage.setBackgroundResource(0);

            // 包裝
            Product product = DBAgent.ProductDao.findByName(context, item.getProduct());
            if (product != null) {
                String url = CartUtils.getOrderProductImage(product, item);

                Glide.with(context)
                    .load(url)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.packageImage);
            }

            holder.packageTitle.setText(item.getProductTitle());
            holder.packageInfo.setText(item.getAttributeSummary());

            float unitPrice = item.getUnitPrice();
            int quantity = item.getQuantity();

            // The price line fills the format with the quantity and the formatted unit price; the
            // pay price is unit price times quantity.
            holder.packagePrice.setText(context.getString(R.string.checkout_cart_price_format, quantity, DeviceUtils.formatDollarPrice(unitPrice, false)));
            holder.packagePayPrice.setText(DeviceUtils.formatDollarPrice(unitPrice * quantity, false));
        }

        /**
         * The count stays INVISIBLE rather than GONE at quantity 1, so the layout keeps its space.
         * Accessories take their image from the local product record and show a fixed accessory
         * label. Other items go through the project and permalink lookup for their thumbnail.
         */
        private void bindCartItem(ItemHolder holder, OrderInfo.OrderShipment.OrderLine item) {

            holder.countText.setText("x" + String.valueOf(item.getQuantity()));
            holder.countText.setVisibility(item.getQuantity() > 1 ? View.VISIBLE : View.INVISIBLE);

            if (item.getProductType().equals("accessories")) {
                holder.productImage.setBackgroundResource(0);

                Product product = DBAgent.ProductDao.findByName(context, item.getProduct());
                if (product != null) {
                    String url = CartUtils.getOrderProductImage(product, item);

                    Glide.with(context)
                        .load(url)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.productImage);
                }

                holder.titleText.setText(item.getProductTitle());
                holder.infoText.setText(R.string.checkout_accessory);
            } else {
                // 設定縮圖
                if (!AppUtils.isNullOrNullString(item.getPermalink())) {
                    Project project = DBAgent.ProjectDao.findByPermalink(context, item.getPermalink());

                    if (project != null && !AppUtils.isNullOrNullString(project.permalink)) {
                        if (ProductHelper.isFramedPrintProduct(project.product)) {
                            boolean isLaser = false;
                            // Laser mode is set when any attribute has name "frame-machining" with
                            // value "laser-engraving".
                            for (OrderInfo.OrderShipment.OrderLine.OrderAttribute orderAttribute : item.getAttributeValues()) {
                                if (orderAttribute.getAttributeName().equals("frame-machining") &&
                                    orderAttribute.getValueName().equals("laser-engraving")) {
                                    isLaser = true;
                                }
                            }

                            holder.productImage.setImageBitmap(project.getImageWithOverlay(context, isLaser));
                        } else {
                            String folderPath = project.getFolderPath(context);
                            // Loads the project's main image from its folder. The project's update
                            // time is the cache signature, so a changed project invalidates the
                            // cached thumbnail.
                            Glide.with(context)
                                    .load(folderPath + project.getMainImage())
                                    .placeholder(R.mipmap.photo_none_square)
                                    .dontAnimate()
                                    .signature(new ObjectKey(project.updateTime))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(holder.productImage);
                        }
                    } else {
                        // A permalink with no matching local project falls back to the server
                        // cover image, cropped to fill.
                        Glide.with(context)
                                .load(item.getCover())
                                .centerCrop()
                                .placeholder(R.mipmap.photo_none_square)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.productImage);
                    }
                } else {
                    Glide.with(context)
                            .load(item.getCover())
                            .placeholder(R.mipmap.photo_none_square)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.productImage);
                }
                holder.productImage.setBackgroundResource(R.drawable.bg_drop_shadow);

                holder.titleText.setText(item.getProductTitle());
                // Pages use the photo-print unit for photo-print products and the page unit
                // otherwise.
                if (!AppUtils.isNullOrNullString(String.valueOf(item.getProjectPagesCount()))) {
                    int pages = item.getProjectPagesCount();
                    if (ProductHelper.isPhotoPrintProduct(item.getProduct())) {
                        holder.infoText.setText(context.getString(R.string.checkout_cart_info_format,
                                item.getProductTitle(), pages, context.getString(R.string.unit_page_prints_short)));
                    } else {
                        holder.infoText.setText(context.getString(R.string.checkout_cart_info_format,
                                item.getProductTitle(), pages, context.getString(R.string.unit_page_short)));
                    }
                } else {
                    holder.infoText.setText(item.getProductTitle());
                }
            }

            float unitPrice = item.getUnitPrice();
            int quantity = item.getQuantity();

            // Reset on every bind, so recycled rows do not keep discount spans from an earlier
            // item; bindPriceSpans and bindDiscount overwrite both texts when the line is
            // discounted.
            holder.priceText.setText(context.getString(R.string.checkout_cart_price_format, quantity, DeviceUtils.formatDollarPrice(unitPrice, false)));
            holder.payPriceText.setText(DeviceUtils.formatDollarPrice(unitPrice * quantity, false));

            holder.optionText.setText(item.getAttributeSummary());

            // The summary row is only shown when there is a summary, with no padding and in gray2.
            if (!AppUtils.isNullOrNullString(item.getAttributeSummary())) {
                holder.optionText.setVisibility(View.VISIBLE);
                holder.optionText.setPadding(0, 0, 0, 0);
                holder.optionText.setTextColor(context.getResources().getColor(R.color.colorGray2));
            } else {
                holder.optionText.setVisibility(View.GONE);
            }

            // A line counts as discounted only when its unit price is below the original unit
            // price; equal prices keep the plain texts.
            boolean hasDiscount = item.getUnitPrice() < item.getOriginalUnitPrice();

            if (hasDiscount) {
                bindPriceSpans(holder, item);
                bindDiscount(holder, item);
            }
        }

        /**
         * The item hint uses the singular string for one line and the plural one otherwise. The
         * subtotal is the total minus shipping minus the extra delivery charge; for example, 650 -
         * 100 - 50 gives 500.
         */
        private void bindFooter(FooterHolder holder, OrderInfo.OrderShipment packInfo) {
            int lineCount = packInfo.getOrderLines().size();
            String itemsHint = lineCount > 1 ? context.getString(R.string.order_information_items_hint, String.valueOf(packInfo.getOrderLines().size())) :
                    context.getString(R.string.order_information_item_hint, String.valueOf(packInfo.getOrderLines().size()));
            holder.subtotalHint.setText(itemsHint);
            if (!AppUtils.isNullOrNullString(packInfo.getShippingMethodTitle())) {
                // The shipping label gains the method title in parentheses only when the title is
                // present.
                holder.shippingHint.setText(context.getString(R.string.checkout_shipping) + "(" + packInfo.getShippingMethodTitle() + ")");
            }

            holder.subtotal.setText(DeviceUtils.formatDollarPrice(packInfo.getTotalAmount() - packInfo.getShippingAmount() - packInfo.getDexpressAmount(),false));
            holder.shipping.setText(DeviceUtils.formatDollarPrice(packInfo.getShippingAmount(), false));

            holder.dexpressTitle.setText(packInfo.getDexpressTitle());
            holder.dexpressAmount.setText(DeviceUtils.formatDollarPrice(packInfo.getDexpressAmount(), false));

            holder.totalPrice.setText(DeviceUtils.formatPrice(packInfo.getTotalAmount()));
        }

        /**
         * The track button hides when the vendor or the tracking number is the text "null". The
         * package note shows when any line's product is something other than "mailing-postcard".
         */
        private void bindHeader(HeaderHolder holder, OrderInfo.OrderShipment packInfo) {
            holder.state.setText(packInfo.getStatusTitle());

            holder.trackButton.setVisibility(AppUtils.equalsAnyIgnoreCase(packInfo.getShippingVendor(), "null") || AppUtils.equalsAnyIgnoreCase(packInfo.getShippingTrackingNo(), "null") ? View.GONE : View.VISIBLE);

            holder.receiptName.setText(packInfo.getShippingName());          // 收件人
            holder.receiptPhone.setText(packInfo.getShippingPhone());        // 收件人電話
            holder.receiptAddress.setText(packInfo.getShippingAddress());    // 收件人地址
            holder.express.setText(packInfo.getShippingMethodTitle());       // 宅配方式

            boolean withMaterial = false;
            for (OrderInfo.OrderShipment.OrderLine orderLine : packInfo.getOrderLines()) {
                if (!orderLine.getProduct().equals("mailing-postcard")) {
                    withMaterial = true;
                }
            }
            holder.packageText.setVisibility(withMaterial ? View.VISIBLE : View.GONE);
        }

        private void buildRows() {
            // The rows are rebuilt from scratch on each call, so they mirror the current packs.
            rows = new ArrayList<>();

            for (OrderInfo.OrderShipment packInfo : packs) {
                // Each pack becomes a header row, one row per display item, then a footer row.
                // groupIndex is the pack's position in packs. Example: packs with 2 and 1 items
                // give H, I, I, F, H, I, F, which is 7 rows.
                rows.add(new Row(packs.indexOf(packInfo), typeHeader));

                for (AttributeSelection item : packInfo.getDisplayItems()) {
                    // Mode 1 selections become cart-group rows bound by PackageHolder; every other
                    // mode becomes a default row.
                    rows.add(new Row(packs.indexOf(packInfo), item, item.mode == 1 ? typeCartGroup : typeDefault));
                }

                rows.add(new Row(packs.indexOf(packInfo), typeFooter));
            }
        }

        /**
         * Rebuilds the rows and then refreshes the whole list, since rows may be added, removed or
         * reordered.
         */
        public void setOrders(OrderInfo orderInfo) {
            this.packs = (ArrayList<OrderInfo.OrderShipment>) orderInfo.getPacks();
            buildRows();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Before the first setOrders there are no rows, so the list is empty.
            if (rows == null) return 0;

            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (rows == null) return typeDefault;

            return rows.get(position).type;
        }

        /**
         * Dispatch goes by holder class. The ItemHolder branch also covers PackageHolder, which
         * gets the item binding first and then the package binding.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderHolder) {
                final Row row = rows.get(position);
                final OrderInfo.OrderShipment packInfo = packs.get(row.groupIndex);
                HeaderHolder headerHolder = (HeaderHolder) holder;
                bindHeader(headerHolder, packInfo);

                // A fresh listener bound to this row's shipment replaces the old one on every
                // bind, so a recycled header tracks the right package.
                if (trackListener != null) {
                    headerHolder.trackButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(super.isTooSoon()) return;
                            trackListener.onTrackClick(packInfo);
                        }
                    });
                }
            } else if (holder instanceof FooterHolder) {
                Row row = rows.get(position);
                OrderInfo.OrderShipment packInfo = packs.get(row.groupIndex);
                FooterHolder footerHolder = (FooterHolder) holder;
                bindFooter(footerHolder, packInfo);
            } else if (holder instanceof ItemHolder) {
                Row row = rows.get(position);

                AttributeSelection selection = row.item;
                // A row without a selection gets no binding.
                if (selection == null) return;

                // The selection's first line fills the item views, and for cart-group rows its
                // second line fills the package views.
                OrderInfo.OrderShipment.OrderLine item = selection.first;

                ItemHolder itemHolder = (ItemHolder) holder;

                itemHolder.item = selection;
                itemHolder.divider.setVisibility(View.VISIBLE);

                itemHolder.divider.setAlpha(0.4f);

                ConstraintLayout.LayoutParams dividerParams = (ConstraintLayout.LayoutParams) itemHolder.divider.getLayoutParams();

                // The divider gets 20 dp side margins on each bind, because recycled views may
                // carry other margins.
                int sideMargins = AppUtils.dpToPx(context, 20);

                dividerParams.setMargins(sideMargins, 0, sideMargins, 0);
                itemHolder.divider.setLayoutParams(dividerParams);

                bindCartItem(itemHolder, item);

                if (holder instanceof PackageHolder) {
                    bindPackage((PackageHolder) holder, row.item.second);
                }
            }
        }

        /**
         * Inflates the header, footer, cart-group or plain cart layout for the view type; any
         * unknown type falls through to the plain cart cell.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            if (viewType == typeHeader) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_order_header, parent, false);
                return new HeaderHolder(v);
            } else if (viewType == typeFooter) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_order_footer, parent, false);
                return new FooterHolder(v);
            } else if (viewType == typeCartGroup) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_group, parent, false);
                return new PackageHolder(v);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart, parent, false);
                return new ItemHolder(v);
            }
        }
    }

    /**
     * An inner class, because it reads checkoutActivity to turn the fixed dp size into pixels. It
     * replaces its text range with the same characters drawn at that size.
     */
    public class FontSizeSpan extends ReplacementSpan {
        private int fontSize;
        public FontSizeSpan(int fontSize) {
            this.fontSize = fontSize;
        }

        private TextPaint createTextPaint(Paint paint) {
            // Works on a copy of the paint, so the size change does not affect the rest of the
            // text.
            TextPaint textPaint = new TextPaint(paint);
            textPaint.setTextSize(AppUtils.dpToPx(checkoutActivity, fontSize));

            return textPaint;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            CharSequence partialText = text.subSequence(start, end);
            Paint partialPaint = createTextPaint(paint);

            // center the smaller text vertically within the line
            Paint.FontMetricsInt fm = partialPaint.getFontMetricsInt();
            // Subtracts the line's centre from the centre of the glyph box at this baseline, so
            // the drawn text is moved to sit centred in the line. For example, with top 0, bottom
            // 60, baseline 45, ascent -30 and descent 8: (-30 + 90 + 8) / 2 = 34, minus 30 gives
            // 4, so the text is drawn at baseline 41.
            int offset = ((fm.ascent + y + y + fm.descent) / 2) - ((top + bottom) / 2);

            canvas.drawText(partialText.toString(), x, y - offset, partialPaint);
        }

        /**
         * The width comes from the resized paint. fm is left untouched, so the line height still
         * comes from the surrounding text.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            CharSequence partialText = text.subSequence(start, end);
            Paint partialPaint = createTextPaint(paint);

            return (int) partialPaint.measureText(partialText.toString());
        }
    }

}
