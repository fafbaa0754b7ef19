/*
 * Signup screen that registers a member either through a Facebook login or with an id, email,
 * password and country, then signs in and closes with RESULT_OK. The Facebook button runs the SDK
 * login and sends the token to memberApi.facebookLogin, while the signup button checks the fields
 * and calls memberApi.signUp. Both requests answer to the shared apiCallback, which uses the
 * signupMode and signupComplete flags to tell a signup reply from a sign-in reply, so a signUp is
 * chained into a signIn with the same credentials. A successful sign-in saves tokens and requests
 * user info, and memberHandler stores that result and finishes the activity.
 */
package hd.tintint.l.android.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cyvetra.android.design.progress.TTProgressLoading;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTBasicActivity;
import hd.tintint.l.android.TTCoreActivity;

import api.MemberApi;

import app.cart.AnalyticsTracker;
import app.cart.PushTokenHelper;
import app.core.UserPrefs;
import app.dialog2.OptionListener;
import app.dialog2.SingleOptionsDialogFragment;
import app.dialog2.TextDialogData;
import app.dialog2.TextDialogFragment;
import app.http.WebServiceClient;
import app.net.DeprecatedObjectHandler;
import app.net.StringResultHandler;
import app.res.TTSdkConfig;
import app.services.EditorServices;
import app.toast.ToastFactory;
import app.util2.AppUtils;
import app.util2.BitmapUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public class Signup extends TTCoreActivity {

    /**
     * Set in restoreState and cleared in releaseResources, so the listeners and result handlers
     * that use context or resources depend on running between those two calls.
     */
    private Context context;
    private Resources resources;
    /**
     * Shown when the Facebook button is pressed and dismissed either by a failed apiCallback reply
     * or by memberHandler before the screen closes.
     */
    private TTProgressLoading loadingDialog;
    /**
     * Replaced with a new instance on every Facebook press; onActivityResult forwards to it so the
     * registered FacebookCallback fires.
     */
    private CallbackManager callbackManager;
    /**
     * Set only when the Facebook login succeeds; apiCallback treats a non-null value as a sign
     * that the login came from Facebook.
     */
    private AccessToken accessToken;
    /**
     * Created lazily on the first error and reused afterwards, with only its message replaced.
     */
    private TextDialogFragment loginFailDialog;

    /**
     * Kept as fields so that refreshUi can attach these images and saveState can detach them from
     * the views.
     */
    private Bitmap facebookButtonBitmap;
    private BitmapDrawable signupButtonDrawable;

    private Toolbar toolbar;

    private ScrollView scrollView;
    private ImageView fbLoginButton;
    private Button signupButton;

    private EditText idField;
    private EditText emailField;
    private EditText passwordField;
    private EditText countryField;

    private TextView agreeText;

    /**
     * Loaded from a string array; an option index picked in countryDialog is used directly as an
     * index into this array.
     */
    private String[] countryNames;
    private SingleOptionsDialogFragment countryDialog;

    /**
     * Guards against starting a second Facebook login while one is running; every apiCallback
     * reply clears it.
     */
    private boolean loginInProgress = false;
    /**
     * True only between a signup press and the signUp reply, so apiCallback reads that reply as a
     * registration result.
     */
    private boolean signupMode = false;
    /**
     * Set after a successful signUp so the following signIn reply, success or failure, still leads
     * to fetching user info.
     */
    private boolean signupComplete = false;

    /**
     * Replaces every toolbar child with the inflated layout, which must contain action_back
     * because setupListeners looks it up on the toolbar; restoreState calls this before
     * setupListeners for that reason.
     */
    private void setupToolbar(String title) {

        LayoutInflater mInflater = (LayoutInflater)this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.toolbar_base, null);
        TextView txtTitle = mCustomView.findViewById(R.id.txt_action_title);
        txtTitle.setText(title);

        toolbar.removeAllViews();
        toolbar.addView(mCustomView);
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    /**
     * Returns true if the id, email or password text is null or has length 0; country is not
     * checked because it starts as countryNames[0] and is only set through the dialog.
     */
    private boolean isFieldsEmpty() {

        return (idField.getText() == null
                || emailField.getText() == null
                || passwordField.getText() == null
                || idField.getText().toString().length() <= 0
                || emailField.getText().toString().length() <= 0
                || passwordField.getText().toString().length() <= 0
        ) ? true : false;
    }

    /**
     * A reply with the Facebook scope message is dropped silently, the wrong-credentials message
     * is swapped for a localized string, and a null or empty localized message becomes "[L01]: "
     * plus the unknown-error text.
     */
    private void showLoginError(int errorCode, String errorMsg, String localizedMsg) {

        if (errorMsg.equals("facebook scope's permission invalid")) {
            return;
        }

        if (errorMsg.equals("wrong username/password")) {
            localizedMsg = getString(R.string.error_username_password);
        }

        if (AppUtils.isNullOrNullString(localizedMsg)) {
            localizedMsg = "[L01]: " + getString(R.string.has_unknown_error);
        }

        // The dialog is built once with a retry message that is overwritten below; if it is
        // already added, the method returns so a second copy is never stacked.
        if (loginFailDialog == null) {
            // Not shown yet
            String title = getString(R.string.login_faild);
            String message = getString(R.string.login_retry);
            String leftButton = "";
            String rightButton = "";
            loginFailDialog = TextDialogFragment.newInstance(title, message, leftButton, rightButton, null);
        } else if (loginFailDialog.isAdded()) {
            // Already shown.
            return;
        }

        // The same data object is reused, so each call only overwrites its message before showing.
        TextDialogData data = loginFailDialog.getData();
        data.message = localizedMsg;
        loginFailDialog.showWithData(getSupportFragmentManager(), "LOGIN_FAIL", data);
    }

    private void setupListeners() {

        toolbar.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        fbLoginButton.setOnTouchListener(new TTBasicActivity.TouchPressListener() {
            @Override
            public void onPressCompleted(View v) {
                // Logged before the in-progress check, so every completed tap is counted even
                // while a login is running.
                trackSignupEntry("facebook");

                if (loginInProgress) {
                    return;
                }
                loginInProgress = true;

                loadingDialog.show();

                // A new manager per press; onActivityResult hands the SDK result to it once the
                // login activity returns.
                callbackManager = CallbackManager.Factory.create();

                // Logging out first clears any cached Facebook session so the login always asks
                // the SDK for a fresh token.
                LoginManager.getInstance().logOut();
                LoginManager.getInstance().logInWithReadPermissions(Signup.this, TTSdkConfig.getFacebookPermissions(Signup.this));

                try {
                    // Registering after the login call still works because the result only arrives
                    // later through onActivityResult, after this method has returned.
                    LoginManager.getInstance().registerCallback(callbackManager,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    accessToken = loginResult.getAccessToken();

                                    try {
                                        Bundle param = new Bundle();
                                        param.putString("fb_registration_method", "Facebook");
                                        param.putString("fb_currency", "TWD");
                                        logValueEvent(Signup.this, "fb_mobile_complete_registration", 1.0, param);
                                    }catch (Exception e){

                                    }

                                    // The reply reaches apiCallback with signupMode false, so it
                                    // takes the login branch and saves the session.
                                    EditorServices.memberApi.facebookLogin(accessToken.getToken(), apiCallback);

                                }

                                @Override
                                public void onCancel() {
                                    loginInProgress = false;
                                }

                                @Override
                                public void onError(FacebookException e) {
                                    loginInProgress = false;
                                    ToastFactory.makeToast(context, getString(R.string.fb_login_faild), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                }catch (Exception e){

                }
            }
        });

        // With no key listener the field cannot be typed into and acts only as a picker that opens
        // the country dialog.
        countryField.setKeyListener(null);
        countryField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Built once and reused, so later taps show the same dialog with the same options.
                if (countryDialog == null) {
                    countryDialog = SingleOptionsDialogFragment.newInstance(getString(R.string.select_country), "", optionListener, countryNames);
                }
                countryDialog.show(getSupportFragmentManager(), "SELECT_COUNTRY");
            }
        });

        String colorHex = "#c6751e";
        agreeText.setTextColor(Color.parseColor(colorHex));
        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The page opens only on a completed tap.
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(WebServiceClient.getHostUrl() + "/home/terms"));
                // Opens the terms page, built from the host URL of WebServiceClient, in whatever
                // app handles ACTION_VIEW.
                startActivity(browser);
            }
        });

        signupButton.setOnTouchListener(new TTBasicActivity.TouchPressListener() {
            @Override
            public void onPressCompleted(View v) {

                // Checks run in order and stop at the first failure with a toast: empty fields, id
                // length, id characters, then email.
                if (isFieldsEmpty()) {
                    ToastFactory.makeToast(context, getString(R.string.id_or_email_or_password_empty_field), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // The id must be 3 to 15 characters inclusive: "ab" fails, "abc" passes, a
                // 16-character id fails.
                if (idField.getText().toString().length() < 3 || idField.getText().toString().length() > 15) {
                    ToastFactory.makeToast(context, getString(R.string.id_field_invaild), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // \W rejects any character that is not a letter, digit or underscore, and the
                // second pattern rejects underscore too, so only letters and digits remain: "ab c"
                // fails the first, "ab_c" the second.
                Pattern p= Pattern.compile("\\W");
                Matcher m= p.matcher(idField.getText().toString());

                Pattern p2= Pattern.compile("_");
                Matcher m2= p2.matcher(idField.getText().toString());

                if ((m.find() ||m2.find() )==true){
                    ToastFactory.makeToast(context, getString(R.string.id_field_invaild), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                if (!Linkify.addLinks(emailField.getText(), Linkify.EMAIL_ADDRESSES)) {
                    ToastFactory.makeToast(context, getString(R.string.email_field_invaild), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                try{
                    // Set before the request so apiCallback reads the reply to signUp as a
                    // registration result.
                    signupMode = true;
                    doSignup();
                }catch (Exception e){

                }
            }
        });
    }

    private void doSignup() {
        trackSignupEntry("tintint");


        try{
            // The country is sent as the display name shown in the field, along with the device's
            // default locale string.
            EditorServices.memberApi.signUp(idField.getText().toString(), passwordField.getText().toString(), emailField.getText().toString(),
                    countryField.getText().toString(), Locale.getDefault().toString(), apiCallback);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the chosen array entry into countryField; cancelling only dismisses and keeps the
     * previous country.
     */
    private OptionListener optionListener = new OptionListener() {
        @Override
        public void onItemClick(DialogFragment dialogFragment, View v, int which) {
            dialogFragment.dismiss();
            countryField.setText(countryNames[which]);
        }

        @Override
        public void onCancelClick(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
        }
    };

    /**
     * Logs an app_member_signup event whose entry value is "facebook" or "tintint".
     */
    private void trackSignupEntry(String entry) {
        HashMap<String, String> map = new HashMap<>();
        map.put("entry", entry);
        AnalyticsTracker.getInstance().logEventWithMap(context, "app_member_signup", map);
    }

    /**
     * One handler for facebookLogin, signUp and signIn replies; the flags decide which request a
     * reply belongs to.
     */
    final StringResultHandler apiCallback = new StringResultHandler(this) {

        @Override
        public void onResult(int resultState, String errorMsg, String localizedMsg, String content) {
            // Cleared on every reply so the Facebook button can be pressed again after success or
            // failure.
            loginInProgress = false;

            // 1: request succeeded
            if (resultState == 1) {

                // Handles both a Facebook login reply and the signIn reply that follows a
                // completed signup.
                if (!signupMode) {
                    // Success login
                    if (content != null && !content.isEmpty()) {
                        UserPrefs.authToken = content;
                    }
                    else if (accessToken != null) {
                        UserPrefs.fbAccessToken = accessToken.getToken();
                    }

                    UserPrefs.save(getBaseContext());
                    PushTokenHelper.fetchToken(getBaseContext());

                    try{
                        // User info is fetched here for Facebook logins and for the sign-in
                        // that follows a password signup.
                        if (accessToken != null || signupComplete) {
                            EditorServices.memberApi.getUserInfo(memberHandler);
                        }
                    }catch (Exception e){

                    }
                    return;
                }

                //signup mode

                try{
                    Bundle param = new Bundle();
                    param.putString("fb_registration_method", "Tintint");
                    param.putString("fb_currency", "TWD");
                    logValueEvent(Signup.this, "fb_mobile_complete_registration", 1.0, param);
                }catch (Exception e){

                }

                // Flipped before calling signIn so that its reply enters the login branch:
                // signupMode false, signupComplete true, and user info is fetched.
                signupMode = false;
                signupComplete = true;

                ToastFactory.makeToast(context, getString(R.string.signup_complete), Toast.LENGTH_SHORT)
                        .show();

                // Signs in with the values just registered, so the fields must still hold them
                // when the reply arrives.
                EditorServices.memberApi.signIn(idField.getText().toString(), passwordField.getText().toString(), apiCallback);
                return;
            }

            // Reached on any failed reply. Failed Facebook logins reach
            // here with signupMode false, so they dismiss the loader without showing a dialog.
            loadingDialog.dismiss();

            // Only a failed signUp shows the error dialog; failed Facebook logins and failed
            // sign-ins after signup do not.
            if (signupMode) {
                showLoginError(resultState, errorMsg, localizedMsg);
            }

            // After a completed signup a failed signIn still fetches user info, so memberHandler
            // finishes the screen.
            if (signupComplete) {
                EditorServices.memberApi.getUserInfo(memberHandler);
            }
        }
    };

    /**
     * Ends the flow: with a null result empty strings are stored, and the activity always closes
     * with RESULT_OK.
     */
    final DeprecatedObjectHandler memberHandler = new DeprecatedObjectHandler(null) {
        @Override
        public void onResult(int errorCode, String errorMessgae, String localizedErrorMsg, MemberApi.MemberData result) {

            loadingDialog.dismiss();

            String username = "", password = "", email = "";
            if (result != null) {
                username = result.username;
                password = result.nickname;
                email = result.linkedAccounts;
            }

            // Cookies are synced before the login result is written to UserPrefs.
            WebServiceClient.getInstance().syncCookies();
            UserPrefs.setLoginResult(context, errorCode, username, password, email);

            Signup.this.setResult(Activity.RESULT_OK);
            Signup.this.finish();
            Signup.this.overridePendingTransition(R.anim.push_up_in, R.anim.nothing);
        }
    };

    @Override
    protected void initData() {
        segueType = 0;
        super.initData();
    }

    @Override
    protected void initViews() {
        // The Facebook SDK is initialized before the layout loads and before any LoginManager
        // call.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.signup);

        toolbar = (Toolbar) findViewById(R.id.toolBar);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        fbLoginButton = (ImageView) findViewById(R.id.fb_login_btn);
        signupButton = (Button) findViewById(R.id.tt_signup_btn);

        idField = (EditText) findViewById(R.id.tt_signup_id);
        emailField = (EditText) findViewById(R.id.tt_signup_email);
        passwordField = (EditText) findViewById(R.id.tt_signup_password);
        countryField = (EditText) findViewById(R.id.tt_signup_country);
        agreeText = (TextView) findViewById(R.id.tt_signup_agree);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager is only created by a Facebook press, and this forwarding delivers the
        // SDK result to the registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller receives the default RESULT_CANCELED.
        finish();
    }

    @Override
    protected void refreshUi() {

        String colorHex = "#ffffff";
        scrollView.setBackgroundColor(Color.parseColor(colorHex));

        Locale current = Locale.getDefault();
        String lan = current.getLanguage();
        // Devices whose default language is "zh" get the localized Facebook button image; every
        // other language uses the default one.
        if(lan.equals("zh"))
        {
            facebookButtonBitmap = BitmapUtils.loadBitmap(context, R.drawable.button_facebook_tw);
        }
        else
        {
            facebookButtonBitmap = BitmapUtils.loadBitmap(context, R.drawable.button_facebook);
        }
        fbLoginButton.setImageBitmap(facebookButtonBitmap);

        // The signup button background is rebuilt here each time because saveState removes it from
        // the button.
        signupButtonDrawable = new BitmapDrawable(
                resources, BitmapUtils.loadBitmap(context, Integer.valueOf(R.drawable.button_mid_combined)));
        signupButton.setBackgroundDrawable(signupButtonDrawable);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // context must be set first because loadingDialog and setupListeners use it right after.
        context = this;
        resources = this.getResources();

        setupToolbar(getString(R.string.signup_title));

        loadingDialog = TTProgressLoading.getInstance(context, "", false);

        setupListeners();

        countryNames = resources.getStringArray(R.array.signup_country_name);
        // The first array entry is the default country until the user picks another.
        countryField.setText(countryNames[0]);

        // Keeps the soft keyboard hidden when the screen opens, even though the id field could
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    protected void saveState() {
        // Detaches the bitmap and drawable from the views; refreshUi assigns new ones later.
        fbLoginButton.setImageBitmap(null);
        signupButton.setBackgroundDrawable(null);
    }

    @Override
    protected void releaseResources() {
        // After this, context and resources are null, so any callback still pending would see null
        // values.
        context = null;
        resources = null;
    }
}
