/*
 * Signs a member in either with an ID and password or with a Facebook access token, and closes
 * with RESULT_OK once the server accepts. Both paths send their request through
 * EditorServices.memberApi and share loginHandler. On status 1 it stores the token, saves
 * UserPrefs and chains a user-info request to memberHandler, which records the login, syncs
 * cookies and finishes. The isRequesting flag blocks a second password login while one is pending.
 * restoreState fills context, resources and progressLoading and builds the toolbar that
 * setupListeners looks into, so refreshUi, the listeners and the handlers depend on it having run.
 */
package hd.tintint.l.android.pages;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cyvetra.android.design.progress.TTProgressLoading;

import app.auth.AppConfig;
import app.cart.PushTokenHelper;
import app.res.TTSdkConfig;
import app.core.UserPrefs;
import app.dialog2.TextDialogData;
import app.dialog2.TextDialogFragment;
import app.http.WebServiceClient;
import api.MemberApi;
import app.net.DeprecatedObjectHandler;
import app.net.StringResultHandler;
import app.services.EditorServices;
import app.toast.ToastFactory;
import app.util2.AppUtils;
import app.util2.BitmapUtils;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTBasicActivity;
import hd.tintint.l.android.TTCoreActivity;

import java.util.Locale;

/**
 * 
 * 會員登入
 */
@Deprecated
public class Login extends TTCoreActivity {

	/** 快取 context instance */
	private Context context;

	/** 快取 Resources 物件 */
	private Resources resources;

	/** 讀取中提示 */
	private TTProgressLoading progressLoading;

	/** 是否正在發動作請求 */
	private boolean isRequesting = false;

	/** Facebook 登入 callback manager */
	private CallbackManager callbackManager;

	/** Facebook token */
	private AccessToken accessToken;

	/**
	 * Created on the first login error and reused afterwards, so at most one login-failure dialog
	 * exists for this page.
	 */
	private TextDialogFragment loginFailDialog;

	/** toolbar */
	private Toolbar toolbar;
	
	/** ScrollView */
	private ScrollView scrollView;

	/** 登入 */
	private Button loginButton;

	/** 忘記密碼 */
	private TextView forgotPasswordText;

	/** Facebook 按鈕 */
	private ImageView facebookLoginButton;

	/** Facebook 按鈕上方的線 */
	private ImageView facebookLoginLine;

	/** 會員ID */
	private EditText idInput;

	/** 密碼 */
	private EditText passwordInput;

	/** 註冊連結 */
	private TextView signupText;
	
	/** 登入 button 背景 */
	private BitmapDrawable loginButtonDrawable;
	
	/** Facebook 登入 button 背景 */
	private Bitmap facebookButtonBitmap;

	/** 設定 toolbar */
	private void setupToolbar(String title) {
		// Replaces whatever the toolbar holds with a freshly inflated layout; setupListeners later
		// finds the back button inside it, so this must run first.
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toolbarView = li.inflate(R.layout.toolbar_base, null);
		
		TextView actionTitle = (TextView)toolbarView.findViewById(R.id.txt_action_title);
		actionTitle.setText(title);
		
		toolbar.removeAllViews();
		toolbar.addView(toolbarView);
		toolbar.setContentInsetsAbsolute(0, 0);
		
		// 設定 back button
		ImageButton btnBack = (ImageButton) toolbar.findViewById(R.id.action_back);
		btnBack.setImageResource(R.mipmap.icon_navigationbar_close);
	}

	@Override
	protected void initData() {
		// Assigned before the base initData runs.
		segueType = 2;
		super.initData();
	}
	
	/** 初始化各元件實體 */
	@Override
	protected void initViews() {
		// 必須 initialize SDK
		FacebookSdk.sdkInitialize(getApplicationContext());
		// 設定 view
		setContentView(R.layout.login);

		// 取得 toolbar
		toolbar = (Toolbar)findViewById(R.id.toolBar);
		
		scrollView = (ScrollView)findViewById(R.id.scroll_view);

		// 取得 UI 元件物件
		loginButton = (Button) findViewById(R.id.tt_login_btn);
		facebookLoginButton = (ImageView) findViewById(R.id.fb_login_btn);
		idInput = (EditText) findViewById(R.id.tt_login_id);
		passwordInput = (EditText) findViewById(R.id.tt_login_password);
		forgotPasswordText = (TextView) findViewById(R.id.forgot_password_btn);
		signupText = (TextView) findViewById(R.id.tt_signup);
		facebookLoginLine = (ImageView) findViewById(R.id.fb_login_line);
		// Alpha 50 on the 0 to 255 scale draws the line above the Facebook button at about a fifth
		// of full opacity.
		facebookLoginLine.getBackground().setAlpha(50);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook callback manager 處理從 Facebook 取得資訊
		if(callbackManager != null) {
			// Set only after the Facebook button has been pressed; it routes the Facebook login
			// activity's result to the callback registered there.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		
		// Request code 25 is the one used to open Signup, so a successful sign-up also closes this
		// page with RESULT_OK, as a login would.
		if (requestCode == 25 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} 
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/** 設定元件監聽 */
	private void setupListeners() {

		// 設定 back button action
		toolbar.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		/** [Event] 登入按鈕事件 */
		loginButton.setOnTouchListener(loginClickListener);

		/** [Event] Facebook 登入按鈕事件 */
		facebookLoginButton.setOnTouchListener(new TTBasicActivity.TouchPressListener() {
			@Override
			public void onPressCompleted(View v) {
				// Ignores the tap while a password login is still waiting for loginHandler.
				if (isRequesting) 
					return;

				progressLoading.show();
				
				callbackManager = CallbackManager.Factory.create();
				// Logging out first drops any earlier Facebook session so every tap starts a new
				// login.
				LoginManager.getInstance().logOut();
				LoginManager.getInstance().logInWithReadPermissions(Login.this, TTSdkConfig.getFacebookPermissions(Login.this));
				try{ 
					// Registered right after starting the login; the result arrives later through
					// onActivityResult, which passes it to this callbackManager.
					LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() { 
	
						@Override 
						public void onSuccess(LoginResult loginResult) { 
							// 取得 FB token 
							accessToken = loginResult.getAccessToken();
                            // Kept both here and in the accessToken field; loginHandler reads the
                            // field to save the Facebook token when the server returns no
                            // authToken.
                            AppConfig.accessToken = accessToken;
		           
							// 使用 Facebook token 登入
							EditorServices.memberApi.facebookLogin(accessToken.getToken(), loginHandler);
							 
						}
						
						@Override 
						public void onCancel() { // User denied to run "Read Permission Managers" 
							// Cancelling only hides the loading indicator and shows no message,
							// unlike onError.
							progressLoading.dismiss();
						}
						
						@Override 
						public void onError(FacebookException error) { 
							progressLoading.dismiss();
							Toast toast = ToastFactory.makeToast(context, getString(R.string.fb_login_faild), Toast.LENGTH_SHORT);
							toast.show();
						} 
					}); 
				
				} catch (Exception e) {}
				
			}
		});
		
		forgotPasswordText.setTextColor(Color.parseColor("#c6751e"));
		forgotPasswordText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page opens only on a completed tap.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(WebServiceClient.getHostUrl() + "/member/forgetpassword"));
				startActivity(i);
			}
		});
		
		signupText.setTextColor(Color.parseColor("#c6751e"));
		// The leading space separates the text from the arrow drawable placed on its left.
		signupText.setText(" " + signupText.getText().toString());
		signupText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_orange_small, 0, 0, 0); 
		signupText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Login.this, Signup.class);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Opened for result with request code 25 so onActivityResult can close this page
				// after a successful sign-up.
				startActivityForResult(i, 25);
			}
		});
		
	}
	
	/** 檢查輸入是否為空 */
	private boolean isInputEmpty() {
		// True when either field is null or has zero length; whitespace counts as input, so ID "a"
		// with password " " passes and is sent.
		return idInput.getText() == null || passwordInput.getText() == null
		   || idInput.getText().toString().length() <= 0 || passwordInput.getText().toString().length() <= 0
		;
	}

	/** 顯示登入錯誤訊息 */
	private void showLoginError(int status, String msg, String extra) {
		// Known server messages are replaced with localized text, and any other message keeps the
		// server's extra; if extra is still empty, the text becomes "[L01]: " plus the
		// unknown-error string.
		if(msg.equals("facebook scope's permission invalid")) {
			extra = getString(R.string.error_facebook_permission);
		} else if(msg.equals("wrong username/password") || msg.equals("generate user_authtoken fail, missing user or uuid")) {
			extra = getString(R.string.error_username_password);
		}
		
		// 組立錯誤訊息
		if(AppUtils.isNullOrNullString(extra))
			extra = "[L01]: " + getString(R.string.has_unknown_error);
		
        // 避免重複 Dialog
        if(loginFailDialog == null) {
        	loginFailDialog = TextDialogFragment.newInstance(
        		getString(R.string.login_faild),
        		getString(R.string.login_retry),
        		"",
        		"",
        		null
        	);
        } else if(loginFailDialog.isAdded()){
    		// A dialog that is already added is left as it is, so a second error while it shows is
    		// dropped instead of stacking another dialog.
    		return;
    	}
        
    	// 設定錯誤訊息
        TextDialogData data = loginFailDialog.getData();
        // The dialog's own data object is reused, so only the message changes between errors.
        data.message = extra;
        
        // 顯示錯誤視窗
        loginFailDialog.showWithData(getSupportFragmentManager(), "LOGIN_FAIL", data);
	}
	
	/** 登入按鈕 Click listener */
	final TTBasicActivity.TouchPressListener loginClickListener = new TTBasicActivity.TouchPressListener() {
		@Override
		public void onPressCompleted(View v) {
			// 尚有執行請求時不做
			if (isRequesting) {
				return;
			}

			// 驗證是否空值
			if (isInputEmpty()) {
				// Empty input gets a toast and sends nothing, leaving isRequesting false.
				Toast toast= ToastFactory.makeToast(context, getString(R.string.id_or_password_empty_field), Toast.LENGTH_SHORT);
				toast.show();
				return;
			}

			// 開始發送登入請求
			isRequesting = true;
			// Set before the request so repeat taps or Enter presses return early until
			// loginHandler clears the flag.
			progressLoading.show();
			// 使用者登入
			EditorServices.memberApi.signIn(idInput.getText().toString(), passwordInput.getText().toString(), loginHandler);
		}
	};


	private String extraMessage = null;

	/** 登入結果處理 */
	final StringResultHandler loginHandler = new StringResultHandler(this) {
		
		@Override
		public void onResult(int status, String msg, String extra, String authToken) {
			
			// 標記是否完成
			isRequesting = false;
			
			// Status 1 is the only value treated as success; every other status goes to
			// showLoginError.
			if (status == 1) {
				// 若登入成功，則取得 authToken 並儲存
				if(authToken != null && !authToken.isEmpty()) {
					// A server authToken wins; the Facebook token is stored only when no authToken
					// came back and a Facebook login set accessToken.
					UserPrefs.authToken = authToken;
				} else if(accessToken != null) {
					UserPrefs.fbAccessToken = accessToken.getToken();
				}
				UserPrefs.save(getBaseContext());
				
				// 取得使用者資料
				EditorServices.memberApi.getUserInfo(memberHandler);
				
				// 更新 push token
				PushTokenHelper.fetchToken(getBaseContext());
				
				
			} else {
				// Dismissed here only on failure; on success it stays up until memberHandler
				// handles the user-info reply.
				progressLoading.dismiss();
				showLoginError(status, msg, extra);
			}
			
		}
	};

	/** 取得會員資料結果處理 */
	final DeprecatedObjectHandler memberHandler = new DeprecatedObjectHandler(this) {

		@Override
		public void onResult(int status, String msg,	String extra, MemberApi.MemberData data) {
			// Runs for any status; when data is null, empty strings are recorded in place of the
			// member fields.
			progressLoading.dismiss();
			String userName = "";
			String password = "";
			String email = "";
			if (data != null) {
				userName = data.username;
				password = data.nickname;
				email = data.linkedAccounts;
			}
			
			// 記錄 Login 狀態
			UserPrefs.setLoginResult(context, status, userName, password, email);
			// 與 server 同步 cookie
			WebServiceClient.getInstance().syncCookies();
			// 返回上一頁
			setResult(RESULT_OK);
			// onBackPressed only calls finish here, so the RESULT_OK set above reaches the caller.
			onBackPressed();
		}
	};

	/*
	 * Lifecycle methods
	 */

	/* UI 由程式碼動態改變的實作 */
	
	/** 接收外部資料以改變 UI */
	@Override
	protected void refreshUi() {
		// 設定畫面背景顏色
		scrollView.setBackgroundColor(Color.WHITE);
		// 設定登入背景圖片
		loginButtonDrawable = new BitmapDrawable(resources, BitmapUtils.loadBitmap(context, R.drawable.button_mid_combined));
		// Uses context and resources set in restoreState; saveState clears this background and the
		// Facebook image, and this method sets both again.
		loginButton.setBackgroundDrawable(loginButtonDrawable);
		// 設定 Facebook 登入背景圖片
		if(Locale.getDefault().getLanguage().equals("zh")) {
			// Chinese-language locales of any region get a separate Facebook button image; every
			// other language gets the default one.
			facebookButtonBitmap = BitmapUtils.loadBitmap(context, R.drawable.button_facebook_tw);
		} else {
			facebookButtonBitmap = BitmapUtils.loadBitmap(context, R.drawable.button_facebook);
		}
		facebookLoginButton.setImageBitmap(facebookButtonBitmap);
	}

	/** 操作流程的實作 */
	@Override
	protected void restoreState(Bundle b) {
		super.restoreState(b);
		// 快取 context, resources
		context = this;
		resources = getResources();
		// Created here, so every listener and handler that shows or dismisses the loading
		// indicator depends on restoreState having run.
		progressLoading = TTProgressLoading.getInstance(context, "", false);
		// 設定 toolbar
		setupToolbar(getString(R.string.login));
		// 設定元件監聽
		setupListeners();

		// 隱藏鍵盤
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
				// Enter (IME_NULL) or a Send action on the password field runs the same checks and
				// request as tapping the login button.
				if( actionId==EditorInfo.IME_NULL  ||  actionId==EditorInfo.IME_ACTION_SEND){
					loginClickListener.onPressCompleted(loginButton);
				}
				// Returning false leaves the keyboard's default handling of the action in place.
				return false;
			}
	     });
	}

	/** 儲存程式狀態 */
	@Override
	protected void saveState() {
		// 清除  btn_login, btn_fb 背景
		loginButton.setBackgroundDrawable(null);
		// Pairs with refreshUi, which reloads both images.
		facebookLoginButton.setImageBitmap(null);
	}

	/** 釋放快取資源 */
	@Override
	protected void releaseResources() {
		
		// 釋放最外層 context
		context = null;
		// After this, context is null for any handler that still reads it.
		resources = null;
	}

}
