/*
 * Runs the launch screen: it checks the network, migrates projects, checks the app version, then
 * syncs data in four chained steps before opening MainView. The steps are config, backgrounds,
 * prices and products. Each step's callback posts a SyncDataRunnable for the next step on the
 * shared handler. Any failed step shows a non-cancelable exit/retry dialog, and retry starts again
 * from the config step. After products are saved, verifyAndSync tries a sign-in with a stored auth
 * token or Facebook token, then startMainView opens MainView and finishes this activity.
 */
package hd.tintint.l.android;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvetra.editor.EditorSdk;

import app.shared.AnalyticsTracker;

import app.dialog.VersionCheckDialog;

import app.project.ProjectMigrationTask;

import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Notification;
import hd.tintint.l.android.modal.Product;
import hd.tintint.l.android.service.TTWebViewReceiver;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.cart.AccountApi;
import app.cart.PushTokenHelper;

import app.res.TTSdkConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import app.editor.helper.PrintLayouts;

import app.model.VersionCheckModel;
import app.model.CartItem;

import app.core.AppPrefs;
import app.core.UserPrefs;

import app.net.JsonObjectHandler;
import app.net.PhotoPrintHandler;
import app.net.RecordBeanListHandler;
import app.net.RecordListHandler;

import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;

import app.member.model.AccountSession;
import app.member.model.AuthResult;
import app.member.model.UserInfo;

import app.network.ApiResponse;
import app.network.Result;

import app.services.EditorServices;

import app.toast.ToastFactory;

import app.util2.AnimationUtils2;
import app.util2.AppUtils;

import app.http.WebServiceClient;

import api.ProductApi;

public class AppLaunch extends TTCoreActivity {

    /**
     * Set to this activity in restoreState and cleared in releaseResources, so a callback arriving
     * after release sees null.
     */
    private Context appContext;
    private RelativeLayout rootLayout;
    private Resources resources;
    private boolean hasNewVersion = false;
    private String updateMessage = "";

    @Override
    protected void initViews() {
        setContentView(R.layout.app_launch);
        rootLayout = (RelativeLayout) this.findViewById(R.id.root_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void refreshUi() {

    }

    /**
     * Second sync step. photoprints and backgrounds are parallel lists paired by index, so
     * backgrounds must hold at least as many entries as photoprints or get(i) throws
     * IndexOutOfBoundsException.
     */
    PhotoPrintHandler backgroundsCallback = new PhotoPrintHandler(this) {
        @Override
        public void onResult(int resultCode, String json, String tag,
                             ArrayList<String> photoprints,
                             ArrayList<String> backgrounds) {
            if (resultCode == 1) {
                // The tables are filled anew on each start (the process may outlive one), a fixed
                // key/value pair ahead of the server entries.
                PrintLayouts.layoutKeys.clear();
                PrintLayouts.layoutValues.clear();
                PrintLayouts.layoutKeys.add("9999");
                PrintLayouts.layoutValues.add("#ffffff");
                int size = photoprints.size();

                // Example: photoprints ["a","b"] with backgrounds ["#000","#111"] gives keys
                // [9999,a,b] and values [#ffffff,#000,#111], so index 0 is always the fixed pair.
                for (int i = 0; i < size; i++) {
                    PrintLayouts.layoutKeys.add(photoprints.get(i).toString());
                    PrintLayouts.layoutValues.add(backgrounds.get(i).toString());
                }
                // Success continues with the price step.
                handler.post(new SyncDataRunnable(SYNC_DATA_TYPE_ONLINE_PRICE));
            } else {
                showReadError();
            }
        }
    };

    /**
     * First sync step. The "data" array holds entries with "name", "action" and optionally
     * "value". Each known name sets one static flag in TTSdkConfig, and unknown names are ignored.
     * The "data" array must be present, because a null mDatas would throw on length().
     */
    final JsonObjectHandler configCallback = new JsonObjectHandler(this) {
        @Override
        public void onResult(int resultCode, String msg, String tag,
                             JSONObject result) {
            if (resultCode == 1) {
                JSONArray mDatas = result.optJSONArray("data");
                for (int i = 0; i < mDatas.length(); ++i) {
                    JSONObject obj = mDatas.optJSONObject(i);
                    if (obj != null) {
                        String confKey = obj.optString("name");
                        switch (confKey) {
                            case "com.cyvetra.album.instagram":
                                // A missing "action" leaves the two album flags on (default true),
                                // while every other flag in this switch defaults to false.
                                TTSdkConfig.instagramAlbumEnabled = obj.optBoolean("action", true);
                                break;
                            case "com.cyvetra.album.facebook":
                                TTSdkConfig.facebookAlbumEnabled = obj.optBoolean("action", true);
                                break;
                            case "com.cyvetra.app.update":
                                TTSdkConfig.appUpdateEnabled = obj.optBoolean("action", false);
                                break;
                            case "com.cyvetra.cart.pausemail":
                                TTSdkConfig.pauseMailEnabled = obj.optBoolean("action", false);
                                break;
                            case "com.cyvetra.track.mixpanel":
                                TTSdkConfig.mixpanelTrackingEnabled = obj.optBoolean("action", false);
                                break;
                            case "com.cyvetra.facebook.permissions":
                                // The permission string is stored only when "action" is true;
                                // otherwise an empty string is saved, which clears any stored
                                // permissions.
                                String permissions = "";
                                boolean enabled = obj.optBoolean("action", false);
                                if (enabled) {
                                    permissions = obj.optString("value");
                                }
                                UserPrefs.saveFacebookPermission(AppLaunch.this.context, permissions);
                                break;
                            case "com.cyvetra.account.phone_verify":
                                TTSdkConfig.phoneVerifyEnabled = obj.optBoolean("action", false);
                                break;
                        }
                    }
                }
                // The backgrounds step runs only after every entry has been applied.
                handler.post(new SyncDataRunnable(SYNC_DATA_TYPE_BACKGROUNDS));
            } else {
                showReadError();
            }
        }
    };

    /**
     * Third sync step. Each ProductSpec becomes a CartItem and the whole list goes to
     * ProductPriceDao. An empty list is still saved and the chain still moves on to products.
     */
    final RecordBeanListHandler priceCallback = new RecordBeanListHandler(this) {

        @Override
        public void onResult(int resultCode, String msg, String tag,
                             ArrayList<ProductApi.ProductSpec> beans) {
            if (resultCode == 1) {

                ArrayList<CartItem> cartItems = new ArrayList<>();
                for (final ProductApi.ProductSpec bean : beans) {
                    cartItems.add(new CartItem(bean));
                }
                DBAgent.ProductPriceDao.saveProductPrices(AppLaunch.this.context, cartItems);
                handler.post(new SyncDataRunnable(SYNC_DATA_TYPE_ONLINE_PRODUCT));

            } else {
                showReadError();
            }
        }
    };

    /**
     * Handles the version-check reply. This and dialogListener are the only places that create the
     * handler, so every later step depends on one of them running first. A null reply or a missing
     * "data" object skips straight to the config step.
     */
    JsonObjectHandler startupCallback = new JsonObjectHandler(this) {
        @Override
        public void onResult(int resultCode, String tag, String msg,
                             JSONObject json) {
            if (json == null) {
                handler = new Handler();
                handler.post(new SyncDataRunnable(SYNC_DATA_TYPE_CONFIG));
                return;
            }
            JSONObject jsonObj = json.optJSONObject("data");
            if (jsonObj == null) {
                handler = new Handler();
                handler.post(new SyncDataRunnable(SYNC_DATA_TYPE_CONFIG));
                return;
            }
            final VersionCheckModel dataModel = new VersionCheckModel(jsonObj);
            // alertType 0 means no dialog. Otherwise the dialog is shown when it was never shown
            // before (stored time 0), or when more than 5000 ms have passed and the version is
            // worth suggesting. Example: last display 3000 ms ago gives 3000 <= 5000, so the
            // dialog is skipped and config starts.
            int alertType = dataModel.getAlertType();
            if (alertType == 0) {
                handler = new Handler();
                handler.post(new SyncDataRunnable(SYNC_DATA_TYPE_CONFIG));
            } else {

                Long lastTime = AppPrefs.getCheckVersionDisplayTime(appContext);
                Long nowTime = System.currentTimeMillis();
                if (lastTime == 0) {
                    Dialog dialog = new VersionCheckDialog(appContext, dataModel, dialogListener);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    // Once a dialog is shown, the sync chain resumes only through
                    // dialogListener.onVersionCheckDone.
                    dialog.show();
                } else {
                    if (nowTime - lastTime > 5000) {
                        String verNow = dataModel.getLatestVersion();
                        String verSkip = AppPrefs.getSkipSuggestVersion(appContext);
                        // True when no skipped version is stored, or when isVersionLessThan
                        // reports the skipped version below the latest one.
                        boolean suggestVersion =
                                AppUtils.isNullOrNullString(verSkip) || AppUtils.isVersionLessThan(verSkip, verNow);
                        if (suggestVersion) {
                            Dialog dialog = new VersionCheckDialog(appContext, dataModel, dialogListener);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            dialog.show();
                        } else {
                            handler = new Handler();
                            handler.post(new SyncDataRunnable(SYNC_DATA_TYPE_CONFIG));
                        }
                    } else {
                        handler = new Handler();
                        handler.post(new SyncDataRunnable(SYNC_DATA_TYPE_CONFIG));
                    }
                }
            }
        }
    };

    /**
     * Called when the version dialog is done. It resumes the chain at the config step, the same
     * point every no-dialog branch of startupCallback reaches.
     */
    private VersionCheckDialog.VersionCheckListener dialogListener = new VersionCheckDialog.VersionCheckListener() {

        @Override
        public void onVersionCheckDone() {
            handler = new Handler();
            handler.post(new SyncDataRunnable(SYNC_DATA_TYPE_CONFIG));
        }
    };

    /**
     * Step order is 0 config, 1 backgrounds, 2 price, 3 product. Each step's success callback
     * posts the next value.
     */
    private static final int SYNC_DATA_TYPE_CONFIG = 0;
    private static final int SYNC_DATA_TYPE_BACKGROUNDS = 1;
    private static final int SYNC_DATA_TYPE_ONLINE_PRICE = 2;
    private static final int SYNC_DATA_TYPE_ONLINE_PRODUCT = 3;

    /**
     * Null until startupCallback or dialogListener assigns it. Handler() binds to the looper of
     * the thread that creates it, so those callbacks must run on a looper thread.
     */
    private Handler handler;

    /**
     * Posting a SyncDataRunnable instead of calling the API inline defers each request to the
     * handler's queue, after the current callback returns. A syncType outside 0..3 does nothing.
     */
    private class SyncDataRunnable implements Runnable {
        private int syncType;

        private SyncDataRunnable(int syncType) {
            this.syncType = syncType;
        }

        @Override
        public void run() {
            switch (syncType) {
                case SYNC_DATA_TYPE_CONFIG:
                    Log.d("SyncDataRunnable", "SYNC_DATA_TYPE_CONFIG");
                    // Each API call gets the matching callback field, and that callback posts the
                    // following step.
                    EditorServices.configApi.getAppConfig(configCallback);
                    break;
                case SYNC_DATA_TYPE_BACKGROUNDS:
                    Log.d("SyncDataRunnable", "SYNC_DATA_TYPE_BACKGROUNDS");
                    EditorServices.productApi.getBackgrounds("photoprints", backgroundsCallback);
                    break;
                case SYNC_DATA_TYPE_ONLINE_PRICE:
                    Log.d("SyncDataRunnable", "SYNC_DATA_TYPE_ONLINE_PRICE");
                    EditorServices.productApi.getPrices(priceCallback);
                    break;
                case SYNC_DATA_TYPE_ONLINE_PRODUCT:
                    Log.d("SyncDataRunnable", "SYNC_DATA_TYPE_ONLINE_PRODUCT");
                    EditorServices.productApi.getInfo(productCallback);
                    break;
            }
        }
    }

    /**
     * Sets up the context fields and user prefs and clears the web client's cookies before any
     * network request. The network check here decides between starting the migration and version
     * check, or showing the offline dialog.
     */
    @Override
    protected void restoreState(final Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        appContext = this;
        resources = getResources();

        UserPrefs.load(this);
        WebServiceClient.getInstance().clearCookies();

        // Show a notice when the previous session crashed
        if (getIntent().getBooleanExtra("hd.tintint.l.android.TTApp.APP_CRASHED", false)) {
            Toast.makeText(this, R.string.error_app, Toast.LENGTH_LONG).show();
        }
        AppPrefs.clearUserValue(this);

        final ConnectivityManager connMgr = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
        // The active network must be connected and available. The version check starts only from
        // the migration's onFinished, so no sync request runs before migration completes.
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            new ProjectMigrationTask(getApplication(), this, new ProjectMigrationTask.OnMigrationFinishedListener() {
                @Override
                public void onFinished() {
                    EditorServices.alertApi.checkVersion(startupCallback);
                }
            }).execute();
            // Registered through LocalBroadcastManager, so only in-process broadcasts with this
            // action reach the receiver, and only when the network check passed.
            LocalBroadcastManager.getInstance(appContext).registerReceiver(new TTWebViewReceiver(),
                    new IntentFilter("com.cyvetra.ver2.Ver2MainActivity.ACTION_TT_WEB_VIEW"));
        } else {
            final TextDialogFragment dialog = TextDialogFragment.newInstance(
                    getString(R.string.cannot_read_product_info),
                    getString(R.string.check_network_state),
                    getString(R.string.exit),
                    getString(R.string.retry), new ButtonListener() {
                        @Override
                        public void onLeftClick(DialogFragment dialog) {
                            dialog.dismiss();
                            // Exit ends the whole process with status 1, not just this activity.
                            System.exit(1);
                        }

                        @Override
                        public void onRightClick(DialogFragment dialog) {
                            dialog.dismiss();
                            // Retry re-runs all of restoreState with the same bundle, repeating
                            // the prefs load, cookie clearing and network check.
                            restoreState(savedInstanceState);
                        }
                    });
            // Non-cancelable, so back or an outside tap cannot dismiss it; the user must pick exit
            // or retry.
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "NETWORK_ERR");
        }
    }

    @Override
    protected void saveState() {

    }

    /**
     * Nulls the context fields, and callbacks that still arrive afterwards use these nulls.
     */
    @Override
    protected void releaseResources() {
        appContext = null;
        resources = null;
    }

    final ButtonListener marketListener = new ButtonListener() {
        @Override
        public void onLeftClick(DialogFragment dialog) {
            dialog.dismiss();
            System.exit(1);
        }

        @Override
        public void onRightClick(DialogFragment dialog) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=hd.tintint.l.android"));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastFactory.makeToastWithIcon(appContext, R.drawable.tips_icon_info,
                        getString(R.string.google_play_app_not_found), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                ToastFactory.makeToast(appContext, "[000]: " + getString(R.string.has_unknown_error), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    };

    /**
     * Used by showReadError. Retry posts the config step, so all four steps run again even if only
     * a later one failed.
     */
    final ButtonListener exitRetryListener = new ButtonListener() {
        @Override
        public void onLeftClick(DialogFragment dialog) {
            dialog.dismiss();
            System.exit(1);
        }

        @Override
        public void onRightClick(DialogFragment dialog) {
            dialog.dismiss();
            handler.post(new SyncDataRunnable(SYNC_DATA_TYPE_CONFIG));
        }
    };

    /**
     * Fourth sync step. A failure code, a null list or an empty list all count as failure.
     * Filtering and the database save run in doInBackground off the main thread, and onPostExecute
     * continues on the main thread.
     */
    final RecordListHandler productCallback = new RecordListHandler(this) {

        @Override
        public void onResult(int resultCode, String jsonString, String tag,
                             final ArrayList<ProductApi.ProductDetail> resultList) {
            if (resultCode == 1 && resultList != null && resultList.size() > 0) {
                new AsyncTask<ProductApi.ProductDetail, Void, ArrayList<hd.tintint.l.android.modal.Product>>() {

                    @Override
                    protected ArrayList<Product> doInBackground(ProductApi.ProductDetail... details) {
                        final ArrayList<Product> products = new ArrayList<>();
                        for (int i = 0; i < details.length; i++) {
                            ProductApi.ProductDetail detail = details[i];
                            // Products without a name are dropped. Products of type 0 are kept
                            // only when EditorSdk supports that name.
                            if (!AppUtils.isNullOrNullString(detail.productName)) {
                                if (detail.productType != 0 || com.cyvetra.editor.EditorSdk.isSupportedProduct(detail.productName)) {
                                    products.add(new Product(detail));
                                }
                            }
                        }
                        // Saves the filtered list, which can be empty if every detail was dropped.
                        DBAgent.ProductDao.saveProducts(getBaseContext(), products);
                        return products;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Product> products) {
                        // Records the sync date and persists UserPrefs before sign-in starts.
                        UserPrefs.updateDate = AnimationUtils2.getCurrentDate("Y-M-D");
                        UserPrefs.save(appContext);
                        AnalyticsTracker mixpanel = AnalyticsTracker.Companion.getInstance(appContext);
                        // getInstance may return null, in which case the launch event is not
                        // tracked.
                        if (mixpanel != null)
                            mixpanel.track(appContext, AnalyticsTracker.EventType.AppLaunch, null);
                        verifyAndSync();
                    }
                }.execute(resultList.toArray(new ProductApi.ProductDetail[resultList.size()]));
            } else {
                showReadError();
            }
        }
    };

    /**
     * Shared failure path for all four sync steps; its retry goes through exitRetryListener.
     */
    private void showReadError() {
        final TextDialogFragment dialog = TextDialogFragment.newInstance(
                getString(R.string.cannot_read_product_info),
                getString(R.string.check_network_state),
                getString(R.string.exit),
                getString(R.string.retry), exitRetryListener);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "READ_PRODUCT_ERR");
    }

    /**
     * Picks one of three paths. With an auth token, a signed token is sent and onReadResponse
     * later opens MainView. With a Facebook token, startMainView runs right after the request is
     * issued, without waiting for onBackupResponse. With neither, MainView opens at once.
     */
    private void verifyAndSync() {
        if (UserPrefs.authToken != null && !UserPrefs.authToken.isEmpty()) {
            try {
                String hmacSecret = "YOUR_HMAC_SECRET";
                // Hex-encodes the MAC. Each byte becomes two lowercase digits via %02x, so 32
                // bytes give 64 characters, matching the capacity length*2. Example: byte 0x0A
                // gives "0a" and byte -1 gives "ff", because Formatter treats a negative Byte as
                // unsigned.
                final Formatter formatter = new Formatter(new StringBuilder(
                        hmacSha256(UserPrefs.authToken, hmacSecret).length * 2));
                for (byte b : hmacSha256(UserPrefs.authToken, hmacSecret)) {
                    formatter.format("%02x", b);
                }
                AccountApi.signInWithToken(formatter.toString(), this::onReadResponse);
            } catch (Exception e) {
                // Any failure in hashing or in starting the request skips sign-in and opens
                // MainView directly.
                startMainView();
            }
        } else if (UserPrefs.fbAccessToken != null && !UserPrefs.fbAccessToken.isEmpty()) {
            AccountApi.facebookSignIn(UserPrefs.fbAccessToken, this::onBackupResponse);
            startMainView();
        } else {
            startMainView();
        }
    }

    /**
     * Uses the UTF-8 bytes of secret as the HmacSHA256 key over the UTF-8 bytes of data and
     * returns the 32-byte MAC. The declared checked exceptions come from encoding lookup, key init
     * and algorithm lookup.
     */
    public static byte[] hmacSha256(String data, String secret) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        byte[] hash;
        byte[] bytes = secret.getBytes("UTF-8");
        SecretKeySpec signingKey = new SecretKeySpec(bytes, "HmacSHA256");
        Mac sha256HMAC = Mac.getInstance("HmacSHA256");
        sha256HMAC.init(signingKey);

        hash = sha256HMAC.doFinal(data.getBytes("UTF-8"));
        return hash;
    }

    private void startMainView() {
        // A non-empty "ContinueProject" value in the "login" preferences is copied to
        // EditorSdk.userId; an empty or missing value leaves it unchanged.
        SharedPreferences pref = this.getSharedPreferences("login", Context.MODE_PRIVATE);
        String userId = pref.getString("ContinueProject", "");
        if (!userId.equals("")) {
            EditorSdk.userId = userId;
        }

        AppPrefs.isAppLaunched = true;
        AppPrefs.saveAppLaunched(this);

        // The notification-enabled state is logged once; the flag set afterwards stops it from
        // being logged again on later launches.
        boolean notificationTracked = AppPrefs.isTrackNotificationEnabled(this);
        if (!notificationTracked) {

            Boolean notifyEnable = NotificationManagerCompat.from(this).areNotificationsEnabled();
            if (notifyEnable)
                app.cart.AnalyticsTracker.getInstance().logEvent(this, "notification_enable");
            else
                app.cart.AnalyticsTracker.getInstance().logEvent(this, "notification_disable");
            AppPrefs.setTrackNotificationEnabled(this, true);
        }

        final Intent intent = new Intent(this, MainView.class);
        // REORDER_TO_FRONT brings an existing MainView instance forward instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (hasNewVersion && !AppUtils.isNullOrNullString(updateMessage)) {
            intent.putExtra("app_has_new_version", hasNewVersion);
            intent.putExtra("app_update_msg", updateMessage);
        }
        // Passes push-notification data from the launching intent on to MainView so it survives
        // this activity finishing.
        if (getIntent() != null && getIntent().getParcelableExtra("hd.tintint.l.android.service.TTFirebaseMessagingService.NOTIFICATION_DATA") != null)
            intent.putExtra("hd.tintint.l.android.service.TTFirebaseMessagingService.NOTIFICATION_DATA", (Notification) getIntent().getParcelableExtra("hd.tintint.l.android.service.TTFirebaseMessagingService.NOTIFICATION_DATA"));
        startActivity(intent);
        // Finishing removes the launch screen from the back stack.
        finish();
    }

    /**
     * Only Result content is handled; anything else returns without opening MainView. A non-1 code
     * or a null response still opens MainView, just without saving an auth result.
     */
    private void onReadResponse(Object content) {
        if (content instanceof Result) {
            ApiResponse response = (ApiResponse) ((Result) content).getValue();
            if (response != null && response.getCode() == 1) {
                saveAuthResult((AuthResult) response.getData());
            }
            startMainView();
        }
    }

    /**
     * Same handling as onReadResponse. On success it also clears fbAccessToken before saving the
     * result.
     */
    private void onBackupResponse(Object content) {
        if (content instanceof Result) {
            ApiResponse response = (ApiResponse) ((Result) content).getValue();
            if (response != null && response.getCode() == 1) {
                UserPrefs.fbAccessToken = "";
                saveAuthResult((AuthResult) response.getData());
            }
            startMainView();
        }
    }

    /**
     * A null result changes nothing. Otherwise it stores the new auth token, updates the session
     * and logged-in prefs only when a user is present, and then fetches the push token.
     */
    private void saveAuthResult(AuthResult result) {
        if (result != null) {
            UserPrefs.authToken = result.getAuthToken();
            UserInfo userInfo = result.getUser();
            if (userInfo != null) {
                AccountSession.INSTANCE.update(userInfo);
                UserPrefs.setLoggedIn(context, userInfo.getUsername(),
                        userInfo.getNickname(), userInfo.getLinkedAccounts());
            }
            PushTokenHelper.fetchToken(getBaseContext());
        }
    }
}
