/*
 * Shows one coupon in a full-screen dialog and tells the server it was opened. onCreate fills the
 * texts from the coupon and wires the copy and done buttons. When the coupon has an id, it then
 * calls bonusApi.redeemCoupon and passes the server's reply to the listener. The listener may be
 * set before or after show, because it is read only when a button is tapped or the reply arrives.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.model.Coupon;
import app.net.JsonObjectHandler;
import app.services.EditorServices;
import app.util2.AppUtils;

import hd.tintint.l.android.R;

/**
 * One coupon of the wallet: title, code, expiry and description. Opening it marks the coupon as
 * seen on the server (bonus/do_get with its user coupon id); "copy" hands the code back.
 */
public class BonusDetailDialog extends Dialog {

    public interface Listener {
        void onLinkClicked(String link);

        /** success: the server's copy replaces the shown one; otherwise the coupon is dropped. */
        void onStatusChanged(Coupon coupon, Boolean success);

        void onCopied(String coupon);
    }

    private final Activity activity;
    private final Coupon bonus;
    private Listener listener;

    public BonusDetailDialog(Activity activity, Coupon bonus) {
        super(activity);
        this.activity = activity;
        this.bonus = bonus;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bonus_detail);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        ((TextView) findViewById(R.id.tv_bonus_title)).setText(bonus.getTitle());
        ((TextView) findViewById(R.id.tv_bonus_code)).setText(bonus.getCode());
        ((TextView) findViewById(R.id.tv_bonus_expired_at)).setText(bonus.getExpiredAt());
        ((TextView) findViewById(R.id.tv_bonus_description)).setText(bonus.getDescription());

        ((Button) findViewById(R.id.btn_bonus_copy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hands the code over; the dialog stays open.
                if (listener != null) listener.onCopied(bonus.getCode());
            }
        });
        ((Button) findViewById(R.id.btn_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Skipped when the id fails AppUtils.isNullOrNullString, and then no onStatusChanged
        // follows.
        if (!AppUtils.isNullOrNullString(bonus.getId())) {
            EditorServices.bonusApi.redeemCoupon(bonus.getId(), new JsonObjectHandler(activity) {
                @Override
                public void onResult(int code, String msg, String errorMessage, JSONObject json) {
                    if (listener == null) return;
                    JSONObject data = json == null ? null : json.optJSONObject("data");
                    // Success needs code 1 and a data object. Code 1 with data gives a Coupon
                    // built from data and true. Data without code 1 gives that Coupon and false.
                    // No data gives the original coupon and false.
                    listener.onStatusChanged(data != null ? new Coupon(data) : bonus, code == 1 && data != null);
                }
            });
        }
    }
}
