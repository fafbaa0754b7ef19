/*
 * Shows the store-picker web page and sends the chosen store back to the activity that started it.
 * The URL comes from the arguments, or falls back to the service host URL if reading them throws.
 * onActivityCreated sets up the toolbar and close button, configures the WebView, syncs cookies
 * and loads the page. The page calls android.parseCvs, and the bridge passes the string to
 * returnResult, which sets RESULT_OK with it and finishes the activity; the close button goes back
 * without setting a result here.
 */
package checkout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.core.BaseFragment;
import app.http.WebServiceClient;
import app.res.TTSdkConfig;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.customwidget.TTWebView;

public class CartDeliveryCvsProcessFragment extends BaseFragment {

    private TTCoreActivity activity;

    private Toolbar toolbar;
    private ImageButton closeButton;
    private TTWebView webView;
    private String pageUrl;

    @Override
    protected String getScreenName() {
        return "CartDeliveryCvsProcessFragment";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_cart_delivery_cvs_process;
    }

    @Override
    protected void setupViews(View root) {
        toolbar = findViewIn(root, R.id.toolBar);
        webView = root.findViewById(R.id.webview);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void loadArguments(Bundle args) {
        activity = (TTCoreActivity) getActivity();
        // Reading the arguments when they are absent throws, and the host URL is used instead.
        try {
            pageUrl = getArguments().getString(BUNDLE_TAG_URL);
        } catch (Exception e) {
            pageUrl = WebServiceClient.getHostUrl();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setCurrentFragment(this);

        // setupToolbar assigns closeButton before bindCloseButton uses it, and setupWebView
        // installs the settings and bridge before the page loads.
        setupToolbar(getString(R.string.action_title_cart_delivery_cvs_process));

        bindCloseButton();

        setupWebView();

        // Cookies are synced before loadUrl so they are in place for the first request.
        WebServiceClient.getInstance().syncCookies();
        webView.loadUrl(pageUrl);
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void onStopHook() {

    }

    private void bindCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

    }

    private void setupToolbar(final String title) {
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View actionBarView = inflater.inflate(R.layout.toolbar_base_new, null);
        final TextView txtActionTitle = actionBarView.findViewById(R.id.txt_action_title);
        txtActionTitle.setText(title);

        toolbar.removeAllViews();
        toolbar.addView(actionBarView);
        toolbar.setContentInsetsAbsolute(0, 0);

        closeButton = findViewIn(toolbar, R.id.action_back);
        closeButton.setImageResource(R.mipmap.icon_navigationbar_close_dark);
    }

    private void setupWebView() {
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        final WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);

        String ua = mWebSettings.getUserAgentString();
        // The app name and version are prefixed to the stock user agent, which is kept after them.
        mWebSettings.setUserAgentString("TinTintApp-Android/" + TTSdkConfig.getVersionName() + " " + ua);

        // Each override only calls super, and WebViewClient's default keeps link navigation inside
        // this WebView.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // Page scripts reach JsBridge through the global name "android".
        webView.addJavascriptInterface(new JsBridge(this), "android");
    }

    private static final String BUNDLE_TAG_URL = "hd.tintint.l.android.pages.CartDeliveryCvsProcessFragment.URL";

    public static CartDeliveryCvsProcessFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        CartDeliveryCvsProcessFragment fragment = new CartDeliveryCvsProcessFragment();
        bundle.putString(BUNDLE_TAG_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The extra key must match the one CartDeliveryCvsAddressFragment reads in onActivityResult.
     */
    private void returnResult(String data) {
        Intent intent = new Intent();
        intent.putExtra("hd.tintint.l.android.pages.CartDeliveryCvsProcessFragment.CVS_DATA", data);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public class JsBridge {
        CartDeliveryCvsProcessFragment fragment;

        JsBridge(CartDeliveryCvsProcessFragment fragment) {
            this.fragment = fragment;
        }

        @JavascriptInterface
        public void parseCvs(String data) {
            fragment.returnResult(data);
        }
    }
}
