/*
 * Shows a coupon's title and description as HTML in a full-screen dialog. The tip constructor also
 * keeps a code and a listener, and onCreate shows the code and the use button only when both are
 * present. Use dismisses the dialog before passing the code on. The title-and-description
 * constructor leaves code and listener null, so only the done button shows.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.Address2;
import app.util2.AppUtils;

import hd.tintint.l.android.R;

/**
 * Full-screen dialog with a coupon's title and description. Built from a coupon tip it also shows
 * the tip's code, and "use" hands the code to the listener.
 */
public class CouponDialog extends Dialog {

    public interface CouponSelectListener {
        void onCouponSelected(String code);
    }

    private TextView titleView;
    private TextView codeView;
    private TextView messageView;
    private Button useButton;
    private Button doneButton;

    private String titleHtml;
    private String messageHtml;
    private String code;
    private CouponSelectListener listener;

    /** The tip's street holds the title, city the text and postal code the coupon code. */
    public CouponDialog(Context context, Address2 tip, CouponSelectListener listener) {
        super(context);
        this.titleHtml = tip.getStreet();
        this.messageHtml = tip.getCity();
        this.code = tip.getPostalCode();
        this.listener = listener;
    }

    public CouponDialog(Context context, String title, String description) {
        super(context);
        this.titleHtml = title;
        this.messageHtml = description;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_coupon);
        // Set after setContentView so that the window fills the screen instead of wrapping its
        // content.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        titleView = findViewById(R.id.tv_coupon_title);
        codeView = findViewById(R.id.tv_coupon_code);
        messageView = findViewById(R.id.tv_coupon_message);
        useButton = findViewById(R.id.btn_use_coupon);
        doneButton = findViewById(R.id.btn_done);

        // A title that AppUtils.isNullOrNullString rejects renders as empty text rather than being
        // passed to Html.fromHtml.
        titleView.setText(Html.fromHtml(AppUtils.isNullOrNullString(titleHtml) ? "" : titleHtml, Html.FROM_HTML_MODE_COMPACT));
        messageView.setText(Html.fromHtml(AppUtils.isNullOrNullString(messageHtml) ? "" : messageHtml, Html.FROM_HTML_MODE_COMPACT));
        // Both are needed: a code without a listener would show a button with nowhere to deliver
        // it.
        if (listener != null && !AppUtils.isNullOrNullString(code)) {
            codeView.setText(code);
            useButton.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden row and button take no space.
            codeView.setVisibility(View.GONE);
            useButton.setVisibility(View.GONE);
        }

        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is not null-checked here because the button is only visible when
                // onCreate found one.
                dismiss();
                listener.onCouponSelected(code);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
