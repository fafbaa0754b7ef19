/*
 * Shows a bonus offer looked up by code and lets a signed-in user claim it. The constructor sets
 * needsFetch, so the showBonus call in onCreate first asks EditorServices.bonusApi.checkCode for
 * the coupon, stores it in bonusData and then calls showBonus again to fill the title, WebView and
 * button. Tapping the done button checks the account through AccountApi. A signed-in result leads
 * to claimBonus, and any other result opens the sign-in screen. Close, claim, dismiss and link
 * events go to an optional BonusListener; when it is set, it takes over closing and replaces the
 * error toast with an in-dialog tip.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetra.ver2.Ver2MainActivity;
import com.wang.avi.AVLoadingIndicatorView;

import app.cart.AccountApi;
import app.model.Coupon;
import app.net.JsonObjectHandler;
import app.network.ApiResponse;
import app.services.EditorServices;
import app.toast.BottomToast;
import app.toast.ToastFactory;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTBasicActivity;
import hd.tintint.l.android.TTCoreActivity;

import org.json.JSONObject;

public class BonusDialog extends Dialog {
    private FrameLayout contentFrame;
    private LinearLayout bonusLayout;
    private LinearLayout closeLayout;
    private RelativeLayout buttonLayout;
    private TextView actionTitleView;
    private WebView bonusWebView;
    private Button doneButton;
    private AVLoadingIndicatorView couponLoader;
    private AVLoadingIndicatorView buttonLoader;
    private BottomToast tipView;

    private Coupon bonusData;
    private String bonusCode;
    /**
     * The constructor sets this to true. fetchBonus clears it once bonusData is set, which
     * switches showBonus from fetching to rendering.
     */
    private boolean needsFetch = false;
    private boolean extraFlag = false;

    private BonusListener listener;
    private TTBasicActivity activity;

    public BonusDialog(Context context, String bonusCode) {
        super(context);
        // The context must be a TTBasicActivity, because any other Context fails this cast with
        // ClassCastException at construction.
        this.activity = (TTBasicActivity)context;
        this.bonusCode = bonusCode;
        this.needsFetch = true;
    }

    private void bindListeners() {
        closeLayout.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;

                // When a listener is set, closing is left to it and the dialog is not dismissed
                // here.
                if (listener != null) {
                    listener.close();
                } else {
                    dismiss();
                }
            }
        });

        doneButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon()) return;

                // The button is hidden while the spinner shows, so it can't be tapped again during
                // the account check. The later paths either show it again or dismiss the dialog.
                buttonLoader.smoothToShow();
                doneButton.setVisibility(View.INVISIBLE);

                AccountApi.fetchAccount(activity, response -> handleResultDelayed(response));
            }

            private void handleResultDelayed(ApiResponse response) {
                // Handling is deferred 10 ms by posting to contentFrame, so it runs from the UI
                // thread's message queue rather than inside the account callback.
                contentFrame.postDelayed(() -> handleResult(response), 10);
            }

            private void handleResult(ApiResponse response) {
                /* Signed-in users claim the bonus, others are sent to sign in. */
                if(response.getCode() == 1 && response.getData() != null) {
                    claimBonus();
                } else {
                    buttonLoader.smoothToHide();
                    doneButton.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(activity, Ver2MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("Ver2MainActivity.INTENT_TAG_ACTION_TYPE", Ver2MainActivity.IntentAction.ActionSignIn.getValue());
                    // Request code 37 identifies the sign-in result when it comes back to the
                    // activity. The dialog stays open meanwhile with its button restored.
                    activity.startActivityForResult(intent, 37);
                }
            }
        });

        // Tapping the full-screen frame around the card closes the dialog the same way as the
        // close button does.
        contentFrame.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                if (listener != null) {
                    listener.close();
                } else {
                    dismiss();
                }
            }
        });

        // Giving the card its own click listener makes it consume taps, so taps inside the card
        // don't fall through to contentFrame and close the dialog.
        bonusLayout.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
            }
        });
    }

    private void findViews() {
        contentFrame = findViewById(R.id.fl_view_content);
        bonusLayout = findViewById(R.id.ll_bonus_view_content);
        closeLayout = findViewById(R.id.ll_close_btn_content);
        buttonLayout = findViewById(R.id.rl_btn_content);
        actionTitleView = findViewById(R.id.bonus_action_title);
        bonusWebView = findViewById(R.id.wv_bonus_text);
        doneButton = findViewById(R.id.btn_done);
        couponLoader = findViewById(R.id.indicator_view_coupon_loading);
        buttonLoader = findViewById(R.id.indicator_view_btn_loading);
    }

    private void showBonus() {
        // The first call only starts the fetch. fetchBonus calls back into this method with
        // needsFetch false once the data arrives.
        if (needsFetch) {
            fetchBonus();
        } else {
            // Action title.
            if (bonusData.getGiftcardFlag()==1) {
                actionTitleView.setText(activity.getString(R.string.bonus_giftcard_action_title));
            } else {
                actionTitleView.setText(activity.getString(R.string.bonus_coupon_action_title));
            }

            // Coupon text.
            bonusWebView.loadDataWithBaseURL(null, bonusData.getDescription(), "text/html", "utf-8", null);
            // Links in the description are never loaded inside the WebView. Web URLs go to
            // listener.openUrl and are swallowed when no listener is set, while other schemes fall
            // back to default handling.
            bonusWebView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The coupon spinner shown by fetchBonus stays up until the description HTML
                    // has finished loading.
                    couponLoader.smoothToHide();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (request.getUrl().toString().startsWith("https") || request.getUrl().toString().startsWith("http")) {
                        if (listener != null) listener.openUrl(request.getUrl().toString());
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }

                // Android versions before 7.0 call this String overload instead of the request
                // overload above, so both apply the same rule.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("https") || url.startsWith("http")) {
                        if (listener != null) listener.openUrl(url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });

            // Done button.
            doneButton.setText(activity.getString(R.string.bonus_btn_get_coupon));
        }
    }

    private void setLoaderIndicators() {
        couponLoader.setIndicator("com.cyvetra.android.design.progress.TTBallPulseIndicator");
        buttonLoader.setIndicator("com.cyvetra.android.design.progress.TTBallPulseIndicator");
    }

    private void fetchBonus() {
        couponLoader.smoothToShow();

        JsonObjectHandler handler = new JsonObjectHandler(activity) {

            @Override
            public void onResult(final int code, final String status, final String detailsMsg,
                                 final JSONObject object) {
                // Code 0 returns at once and leaves the coupon spinner showing. Any code other
                // than 1 also changes nothing after the delay.
                if (code == 0) return;

                final Handler handler = new Handler();
                // Handler() binds to the Looper of the thread running onResult, and the data is
                // applied 300 ms later on that thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 1) {
                            // If there is no "data" object, optJSONObject returns null, and that
                            // null is handed to Coupon unchanged.
                            JSONObject dataObject = object.optJSONObject("data");
                            bonusData = new Coupon(dataObject);
                            needsFetch = false;
                            showBonus();
                        }
                    }
                }, 300);
            }
        };

        EditorServices.bonusApi.checkCode(bonusCode, handler);
    }

    @Override
    public void dismiss() {
        // Every dismissal, including the one after a successful claim, notifies the listener
        // before the window goes away.
        if(this.listener != null) this.listener.dismiss();
        super.dismiss();
    }

    /**
     * Claims the coupon held in bonusData. It is reached after the account check confirms a
     * signed-in user, with the button loader already showing.
     */
    public void claimBonus() {
        JsonObjectHandler handler = new JsonObjectHandler(activity) {
            @Override
            public void onResult(final int code, final String status, final String detailsMsg,
                                 final JSONObject object) {
                // The spinner is hidden for both outcomes. Only a failure shows the button again;
                // a success dismisses the dialog.
                buttonLoader.smoothToHide();

                if (code == 1) {
                    JSONObject dataObject = object.optJSONObject("data");
                    Coupon bonus = new Coupon(dataObject);
                    if (listener != null) listener.onClaimed(bonus);
                    dismiss();
                } else {
                    // With a listener set, the error appears as an in-dialog tip through showTip;
                    // without one, it appears as a short toast.
                    if(BonusDialog.this.listener != null) {
                        showTip(detailsMsg);
                    } else {
                        ToastFactory.makeToast(activity, detailsMsg, Toast.LENGTH_SHORT).show();
                    }
                    doneButton.setVisibility(View.VISIBLE);
                }
            }
        };

        // bonusData is still null until a checkCode lookup has succeeded. In that case the button
        // is restored and no claim is sent.
        if (bonusData == null) {
            buttonLoader.smoothToHide();
            doneButton.setVisibility(View.VISIBLE);
            return;
        }
        EditorServices.bonusApi.getCoupon(bonusData.getCouponId(), handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because the framework rejects it
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The calls below depend on the inflated views, so findViews must stay first and the order
        // must be kept.
        setContentView(R.layout.dialog_bonus);

        // Set layouts.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A dim amount of 0 leaves the screen behind undimmed, while the window is stretched to
        // the full screen above.
        getWindow().setDimAmount(0.0f);

        // Find views.
        findViews();

        // Set loader indicators.
        setLoaderIndicators();

        // Show coupon.
        showBonus();

        // Bind listeners.
        bindListeners();
    }

    public void setListener(BonusListener listener) {
        this.listener = listener;
    }

    public void showTip(String tip) {
        // tipView is created on the first tip and reused for every later one.
        if (tipView == null) {
            tipView = new BottomToast(activity);
            ViewGroup contentView = findViewById(R.id.fl_view_content);
            // addView(View, int) takes a child index. MATCH_PARENT equals -1, which means append
            // at the end, so the tip is added last and drawn above the frame's other children.
            contentView.addView(tipView, ViewGroup.LayoutParams.MATCH_PARENT);
            tipView.hide(false);
        }

        // Posting runs show after work already queued on the view, including the layout of a
        // freshly added tipView.
        tipView.post(new Runnable() {
            @Override public void run() {
                tipView.show(tip, true);
            }
        });
    }

    /**
     * dismiss follows every dismiss() call, and close replaces the dialog's own closing. onClaimed
     * receives the claimed coupon, and openUrl receives the http and https links tapped in the
     * description.
     */
    public interface BonusListener {
        public void dismiss();
        public void close();
        public void onClaimed(Coupon bonus);
        public void openUrl(String url);
    }
}
