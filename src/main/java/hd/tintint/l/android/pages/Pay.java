/*
 * Shows the payment web page for an order whose id arrives in the ORDER_ID extra, and turns the
 * page's redirects into an activity result. Each finished page load is matched against pay-done,
 * order-info and sign-in URL prefixes. A "success" or "fail" status query parameter ends with
 * RESULT_OK and a Boolean PAY_DONE_RESULT, and any other outcome ends with RESULT_CANCELED. Link
 * clicks are also inspected to send a payment-method analytics event and to hand non-HTTP schemes
 * to an outside app.
 */
package hd.tintint.l.android.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.cart.UrlBuilder;
import app.res.TTSdkConfig;
import app.http.WebServiceClient;
import app.shared.AnalyticsTracker;
import app.toast.ToastFactory;

import com.cyvetra.android.design.progress.TTProgressLoading;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCoreActivity;

import java.net.URLDecoder;

/**
 * 付款頁面
 */
public class Pay extends TTCoreActivity {

	/** 傳入訂單 id 的 keyword */
	public static String ORDER_ID = "hd.tintint.l.android.pages.Pay.ORDER_ID";
	/** 回傳付款結果的 keyword */
	public static String PAY_DONE_RESULT = "hd.tintint.l.android.pages.Pay.PAY_DONE_RESULT";

	/** 讀取中提示 */
	private TTProgressLoading progressLoading;

	/** 快取 context */
	private Context context;
	
	private Toolbar toolbar;
	
	private WebView webView;
	
	private View mask;
	
	@Override
	protected void initData() {
		// Assigned before the base initData runs.
		segueType = 2;
		super.initData();
	}
	
	@Override
	protected void initViews() {

		// 設定 view
		setContentView(R.layout.pay);
		
		toolbar = (Toolbar)findViewById(R.id.toolBar);
		
		webView = (WebView)findViewById(R.id.webview);
		
		mask = findViewById(R.id.mask);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	/** 設定 toolbar */
	private void setupToolbar(String title) {
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toolbarView = li.inflate(R.layout.toolbar_base_new, null);
		
		TextView actionTitle = (TextView)toolbarView.findViewById(R.id.txt_action_title);
		actionTitle.setText(title);
		
		toolbar.removeAllViews();
		toolbar.addView(toolbarView);
		toolbar.setContentInsetsAbsolute(0, 0);
		
		ImageButton btnBack = (ImageButton) toolbar.findViewById(R.id.action_back);
		btnBack.setImageResource(R.mipmap.icon_navigationbar_close_dark);
	}
	
	/** 設定 back button 動作 */
	private void setupBackButton() {
		toolbar.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/** 失敗結束動作 */
	private void finishWithFailure() {
		// The mask is made visible before the page closes, in both the failure and the success
		// paths.
		mask.setVisibility(View.VISIBLE);
		setResult(RESULT_CANCELED);
		onBackPressed();
	}
	

	/** 成功結束動作 */
	private void finishWithSuccess(Boolean success) {
		// Also used for status "fail", which passes false; the caller reads PAY_DONE_RESULT to
		// tell the two apart.
		mask.setVisibility(View.VISIBLE);
		Intent intent = new Intent();
		intent.putExtra(PAY_DONE_RESULT, success);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}
	
	/**
	 * 接收付款完成轉址訊息，並把 call 回傳到 app 端
	 * @param url WebView URL
	 */
	private void handleReturnUrl(String url) {
		// 不是 return url
		if(!isPayDoneUrl(url) && !isOrderInfoUrl(url)) return;
		// Both stay null if decoding or parsing throws; the finally block still runs, so such a
		// URL ends in finishWithFailure.
		String status = null;
		String msg = null;
		try {
			// The whole URL is decoded before parsing, so query values that arrive percent-encoded
			// are read in plain form.
			Uri uri = Uri.parse(URLDecoder.decode(url, "UTF-8"));
			status = uri.getQueryParameter("status");
			msg = uri.getQueryParameter("msg");
		} catch (Exception e) {
		} finally {
			handlePayResult(status, msg);
		}
	}
	
	/**
	 * 是否是轉址到登入頁
	 * @param url WebView URL
	 * @return true -> 是轉址到登入頁
	 */
	private boolean isSigninUrl(String url) {
		// Matches the lower-cased URL by prefix against the web base URL plus the path, so query
		// strings and deeper paths also match.
		return url.toLowerCase().startsWith(UrlBuilder.buildWebUrl(context, "", true) + "/member/signin".toLowerCase());
	}
	
	/**
	 * 是否是轉址到發票頁面
	 * @param url WebView URL
	 * @return true -> 是轉址到發票頁面
	 */
	private boolean isOrderInfoUrl(String url) {
		return url.toLowerCase().startsWith(UrlBuilder.buildWebUrl(context, "", true) + "/order/info".toLowerCase());
	}
	
	/**
	 * 是否是 order paydone url
	 * @param url WebView URL
	 * @return true -> 是 order paydone url
	 */
	private boolean isPayDoneUrl(String url) {
		// The pay-done prefix is built on the API base URL, while the sign-in and order-info
		// checks use the web base URL.
		return url.toLowerCase().startsWith(UrlBuilder.buildApiUrl(context, "", true) + "/order/paydone".toLowerCase()) || url.toLowerCase().startsWith(UrlBuilder.buildApiUrl(context, "", true) + "/order/paydone".toLowerCase());
	}
	
	/**
	 * Track payment method
	 * @param url WebView URL
	 */
	private void trackPaymentMethod(String url) {
		AnalyticsTracker.EventType eventType = null;
		// The first matching method= substring decides the event, and a URL naming none of them
		// tracks nothing; for example "...?method=atm" sends PaymentAtm.
		if(url.contains("method=creditcard")) {
			// 信用卡
			eventType = AnalyticsTracker.EventType.PaymentCreditCard;
		} else if(url.contains("method=atm")) {
			// 轉帳
			eventType = AnalyticsTracker.EventType.PaymentAtm;
		} else if(url.contains("method=cvs_ibon")) {
			// ibon 付款
			eventType = AnalyticsTracker.EventType.PaymentIbon;
		} else if(url.contains("method=line_pay")) {
			// line pay
			eventType = AnalyticsTracker.EventType.PaymentLinePay;
		} else if(url.contains("method=paypal")) {
			// paypal
			eventType = AnalyticsTracker.EventType.PaymentPayPal;
		}
		
		if(eventType != null) {
			AnalyticsTracker tracker = AnalyticsTracker.Companion.getInstance(context);
			if(tracker != null) tracker.track(context, eventType, null);
		}
	}
	
	/**
	 * 從 return url 取得的訊息做對應的判斷
	 */
	private void handlePayResult(String status, String msg) {
		// For example, ".../order/paydone?status=success" gives RESULT_OK with true, "status=fail"
		// gives RESULT_OK with false, and a missing or other status gives RESULT_CANCELED.
		if(status != null && (status.equals("success") || status.equals("fail"))) {
			finishWithSuccess(status.equals("success"));
		} else {
			finishWithFailure();
		}
		
	}
	
	/*
	 * Lifecycle methods
	 */
	
	/** UI 由程式碼動態改變的實作 */
	@Override
	protected void refreshUi() {}

	/** 操作流程的實作 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void restoreState(final Bundle b) {
		super.restoreState(b);
		context = this;
		
		setupToolbar(getString(R.string.pay));
		setupBackButton();
		
		// Created before the WebViewClient is set, since onPageStarted calls it without a null
		// check.
		progressLoading = TTProgressLoading.getInstance(context, "", true);
		
		try {
			WebSettings ws = webView.getSettings();
			ws.setSupportZoom(true);
			ws.setBuiltInZoomControls(true);
			ws.setJavaScriptEnabled(true);
			ws.setLoadWithOverviewMode(true);
			ws.setUseWideViewPort(true);
			// 取得預設的 user agent
			String ua = ws.getUserAgentString();
			// Keeps the default user agent and puts the app name and version in front of it.
			ws.setUserAgentString("TinTintApp-Android/" + TTSdkConfig.getVersionName() + " " + ua);
			if (Build.VERSION.SDK_INT >= 21) {
		        // Plain HTTP resources are not loaded into HTTPS pages. The API level 21 check guards this
		        // call.
		        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			}
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url){
					// 以 log 印出頁面網址
					super.onPageFinished(view, url);
					Log.i(getLogTag(), "Page Finished Url : " + url);
					
					// 關閉讀取提示
					if(progressLoading != null && progressLoading.isShowing()) progressLoading.dismiss();
					
					// Only finished loads are checked, so the activity closes after the return
					// page has loaded.
					if(isPayDoneUrl(url) || isOrderInfoUrl(url)) {
						handleReturnUrl(url);
					} else if(isSigninUrl(url)) {
						// A redirect to the sign-in page ends the payment with RESULT_CANCELED.
						finishWithFailure();
					}
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon){
					// 以 log 印出頁面網址
					super.onPageStarted(view, url, favicon);
					Log.i(getLogTag(), "Page Started Url  : " + url);
					// 顯示讀取 Progress bar
					if (!progressLoading.isShowing()) progressLoading.show();
				}
				
				// 點選動作 e.g. 連結
				@Override
				public boolean shouldOverrideUrlLoading (WebView view, String url) {
					// Returning false lets the WebView load the URL itself.
					if(url == null) return false;
					trackPaymentMethod(url);
					
					// http and https stay inside the WebView; every other scheme is consumed here
					// and never loaded by the WebView.
					if(!url.startsWith("http://") && !url.startsWith("https://")) {
						try {
							// Throws when that package is not installed, which lands in the catch;
							// the catch still returns true, so the link is dropped.
							PackageInfo pInfo = context.getPackageManager().getPackageInfo("jp.naver.line.android", 0);
							// Below version code 230 the intent is not started, yet the link is
							// still consumed.
							if (pInfo.versionCode >= 230) {
								Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
								// 只允許開啟可由瀏覽器啟動的元件
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								// With component and selector cleared and the browsable category
								// added, the intent can only resolve to activities that accept
								// browser-launched links.
								intent.setComponent(null);
								intent.setSelector(null);
								startActivity(intent);
							}
							return true;
						} catch (Exception e) {
							Log.i("Morgan", "shouldOverrideUrlLoading Exception:"+e);
							return true;
						}
					} else {
						return false;
					}
				}
				
			});
			Bundle extras = getIntent().getExtras();
			// 並與 server 同步 cookie
			WebServiceClient.getInstance().syncCookies();
			// Cookies are synced first so the payment page loads with them; a missing ORDER_ID
			// extra throws here and falls through to the toast.
			webView.loadUrl(UrlBuilder.buildPaymentUrl(context, extras.get(ORDER_ID).toString()));
		} catch (Exception e) {
			// Any failure while configuring or loading leaves the page open with a centered long
			// toast and sets no result.
			Toast toast = ToastFactory.makeToast(context, getString(R.string.has_unknown_error), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/** 儲存程式狀態 */
	@Override
	protected void saveState() {}

	/** 釋放快取資源 */
	@Override
	protected void releaseResources() {
		context = null;
	}
	
	/**
	 * Tag for the page-started and page-finished logs.
	 */
	protected String getLogTag(){
		return "Pay";
	}
}
