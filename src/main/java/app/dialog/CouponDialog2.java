/*
 * Shows a notification-style coupon with an HTML title, an HTML message and an optional link to
 * more details. The constructor takes its texts from an Address2: the street becomes the title
 * HTML, the city becomes the message HTML and the region becomes the coupon URL. onCreate inflates
 * the layout, renders both HTML strings and then binds the handlers. The handlers only dismiss the
 * dialog or, for the more-info text, open a container screen.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cart.UrlBuilder;
import app.model.Address2;
import app.util2.AppUtils;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.TTCoreActivity;

public class CouponDialog2 extends Dialog {

    private LinearLayout closeButtonLayout;
    private LinearLayout contentLayout;
    private LinearLayout couponContentLayout;
    private TextView actionTitleView;
    private TextView titleView;
    private TextView codeView;
    private TextView moreInfoView;
    private TextView messageView;
    private ImageView couponImage;
    private Button doneButton;

    private Context context;
    private String titleHtml;
    private String messageHtml;
    private String couponUrl;

    public CouponDialog2(Context context, Address2 address) {
        super(context);
        this.context = context;

        this.titleHtml = address.getStreet();
        this.messageHtml = address.getCity();
        this.couponUrl = address.getRegion();
    }

    private void bindListeners() {
        closeButtonLayout.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;

                dismiss();
            }
        });

        moreInfoView.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;

                // The tap does nothing when AppUtils.isNullOrNullString(couponUrl) is true.
                // Otherwise UrlBuilder localizes the URL, and it is passed to TTContainerActivity
                // as extra data along with segue type 2 and container type 3.
                if (!AppUtils.isNullOrNullString(couponUrl)) {
                    Intent intent = new Intent(context, TTContainerActivity.class);
                    intent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2);
                    intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 3);
                    intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2", UrlBuilder.buildLocalizedUrl(context, couponUrl));
                    // The dialog is not dismissed here, so it is still showing when the user
                    // returns from the launched screen.
                    context.startActivity(intent);
                }
            }
        });

        doneButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;
                dismiss();
            }
        });

        // Tapping the full-screen background dismisses the dialog.
        contentLayout.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                dismiss();
            }
        });

        // The coupon card's own listener consumes taps inside it, so they don't reach
        // contentLayout and dismiss the dialog.
        couponContentLayout.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });
    }

    private void findViews() {
        contentLayout = findViewById(R.id.ll_view_content);
        couponContentLayout = findViewById(R.id.ll_coupon_view_content);
        closeButtonLayout = findViewById(R.id.ll_close_btn_content);
        actionTitleView = findViewById(R.id.coupon_action_title);
        titleView = findViewById(R.id.tv_coupon_title);
        codeView = findViewById(R.id.tv_coupon_code);
        moreInfoView = findViewById(R.id.tv_coupon_more_info);
        messageView = findViewById(R.id.tv_coupon_message);
        couponImage = findViewById(R.id.iv_coupon);
        doneButton = findViewById(R.id.btn_done);
    }

    private void fillTexts(){

        // FROM_HTML_MODE_COMPACT requires Android 7.0 (API 24), so earlier versions use the
        // one-argument fromHtml.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            titleView.setText(Html.fromHtml(titleHtml, Html.FROM_HTML_MODE_COMPACT));
            messageView.setText(Html.fromHtml(messageHtml, Html.FROM_HTML_MODE_COMPACT));
        } else {
            titleView.setText(Html.fromHtml(titleHtml));
            messageView.setText(Html.fromHtml(messageHtml));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before setContentView. findViews must run before
        // fillTexts and bindListeners, because both use the views it finds.
        setContentView(R.layout.dialog_notifaction);

        // Set layouts.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Find views.
        findViews();

        // Fill texts.
        fillTexts();

        // Bind listeners.
        bindListeners();
    }
}
