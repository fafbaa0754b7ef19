/*
 * Sets up process-wide state when the application starts: SDK and editor configuration, analytics,
 * a broadcast receiver, the image loader and screen metrics. Some of these values are kept in
 * public static fields that other code reads. A process lifecycle observer fetches server feature
 * switches and the account each time the app returns to the foreground. The switches update static
 * flags and a saved preference. The editor's crash handler logs the exception, restarts the app
 * from AppLaunch and kills the process. The Firebase installation id arrives later, on its own
 * thread.
 */
package hd.tintint.l.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;

import eb.ShareCallbackImpl;

import hd.tintint.l.android.service.TTServerReceiver;

import app.network.ApiResponse;

import java.util.HashMap;

import app.cart.AccountApi;
import app.cart.AnalyticsTracker;

import app.res.TTSdkConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import app.project2.ApiCallback;
import app.project2.AppKeyProvider;
import app.project2.EditTextErrorReporter;
import app.project2.ProjectDataSource;
import app.project2.ProjectSaver;
import app.project2.ProjectV2Store;

import app.editor.helper.CacheFiles;

import app.core.UserPrefs;
import app.core.AppPrefs;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

import api.ConfigApi;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import app.net.JsonObjectHandler;

import app.res2.AppHolder;

/**
 * This class instanciates global settings, which are shared between all Activities/Fragments.
 */
public class TTApp extends MultiDexApplication {

	/**
	 * Registered below as activity lifecycle callbacks, so getCurrentActivity can ask it for the
	 * top activity; it stays null until onCreate runs.
	 */
	public static ProjectV2Store activityTracker;
	private static HashMap<String, Object> cache = new HashMap<String, Object>();
	/**
	 * The screen fields hold these defaults only until onCreate replaces them with the real device
	 * metrics.
	 */
	public static int screenWidthPx = 480;
	public static int screenHeightPx = 800;
	public static int screenWidthDp = 480;
	public static int screenHeightDp = 800;
	public static float density = 1.0F;
	public static float scaledDensity = 1.0F;
	public static int screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;
	/**
	 * Stays empty until the asynchronous Firebase id request succeeds, and stays empty if it
	 * fails.
	 */
	public static String installationId = "";

	/**
	 * Converts pixels to density-independent pixels by dividing by the display density, e.g. 1080
	 * px at density 2.75 gives about 392.7 dp.
	 */
	public static float pxToDp(float px, Context c) {
		return px / getDensity(c);
	}

	public static Activity getCurrentActivity() {
		return activityTracker != null ? activityTracker.getTopActivity()
				: null;
	}

	public static float getDensity(Context c) {
		return c.getResources().getDisplayMetrics().density;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		TTSdkConfig.init(this, "luzern-android", false);
		TTSdkConfig.setAppKeySource(new AppKeyProvider());
		TTSdkConfig.setCookieStore(new ShareCallbackImpl());
		AppHolder.sharedRepository = new ApiCallback();
		AppHolder.application = this;
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

		//Analytics 관련
		AppPrefs.loadAppLaunched(this);
		// The stored launch flag is read, then cleared and written back.
		AppPrefs.isAppLaunched = false;
		AppPrefs.saveAppLaunched(this);
		AnalyticsTracker.getInstance().initialize(this);
		AnalyticsTracker.getInstance().logEvent(this, "app_launch");
		ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());

		// Make the activity tracker available in the whole app
		activityTracker = new ProjectV2Store();
		registerActivityLifecycleCallbacks(activityTracker);

		// The receiver-export flag constant only exists from API 33, so older versions use the
		// two-argument overload.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(new TTServerReceiver(), new IntentFilter("com.cyvetra.android.webservices.event.ACTION_SERVER_RESPONSE"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(new TTServerReceiver(), new IntentFilter("com.cyvetra.android.webservices.event.ACTION_SERVER_RESPONSE"));
		}

		// Editor initialization
		com.cyvetra.editor.EditorSdk editorSdk = com.cyvetra.editor.EditorSdk.init(getApplicationContext());
		editorSdk.setTransitionAnimations(R.anim.nothing, R.anim.push_down_out);
		editorSdk.setProjectSaver(new ProjectSaver(getApplicationContext()));
		editorSdk.setStatsSink(new EditTextErrorReporter(getApplicationContext()));
		ProjectDataSource dataSource = new ProjectDataSource(getApplicationContext());
		editorSdk.setDataSource(dataSource);
		editorSdk.setListener(new com.cyvetra.editor.EditorSdk.EditorConfig() {
		});
		editorSdk.setCrashHandler(new com.cyvetra.editor.EditorSdk.CrashHandler() {
			@Override
			public void onCrash(Activity activity, Thread thread, Throwable ex) {
				AnalyticsTracker.getInstance().recordException(ex);
				// Relaunch the app from its launch screen
				if(!(activity instanceof AppLaunch)) {
					Intent i = new Intent(activity, AppLaunch.class);
					i.putExtra("hd.tintint.l.android.TTApp.APP_CRASHED", true);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					TTApp.this.startActivity(i);
				}
				// The activity is finished and the process exits with status 1, so no state from
				// the crashed process carries over into the relaunched task.
				activity.finish();
				// Terminate the crashed process
				System.exit(1);
			}
		});

		density = this.getResources().getDisplayMetrics().density;
		scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
		// Masking keeps only the size bits of screenLayout, leaving out other bits such as long or
		// layout direction.
		screenLayoutSize = this.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidthPx = dm.widthPixels;
		screenHeightPx = dm.heightPixels;
		// The int cast truncates, e.g. 392.7 dp is stored as 392.
		screenWidthDp = (int) pxToDp(screenWidthPx, this.getApplicationContext());
		screenHeightDp = (int) pxToDp(screenHeightPx, this.getApplicationContext());

		this.initImageLoader(this);
		// The image loader is configured before the sticker cache is trimmed.
		CacheFiles.trimStickerCache(this);

		// Installation id
		FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> storeInstallationId(task));

	}

	/**
	 * Runs whenever the process as a whole moves to the foreground, not once per activity.
	 */
	public class AppLifecycleListener implements LifecycleObserver {
		@OnLifecycleEvent(Lifecycle.Event.ON_START)
		public void onMoveToForeground() {
			// Can be null if no activity is tracked yet; the same value goes to both requests.
			Activity activity = TTApp.getCurrentActivity();

			// Fetch server-side feature switches
			ConfigApi.getInstance().getAppConfig(new JsonObjectHandler(activity) {
				@Override
				public void onResult(int code, String msg, String errmsg, final JSONObject result) {
					// Only code 1 is handled: the broadcast goes out first, and the switches are
					// parsed after it. Any other code leaves all flags unchanged.
					if(code == 1) {
						Intent i = new Intent("com.cyvetra.android.webservices.event.ACTION_SERVER_RESPONSE");
						i.putExtra("code", code);
						i.putExtra("msg", msg);
						i.putExtra("errmsg", errmsg);
						TTApp.this.sendBroadcast(i);

						JSONArray configList = result.optJSONArray("data");
						if (configList == null) {
							return;
						}
						for(int index = 0 ; index < configList.length() ; index++){
							JSONObject obj = configList.optJSONObject(index);
							if(obj != null) {
								// Entries whose name matches no case are ignored. The defaults
								// differ by case: the two album switches default to true when
								// "action" is missing, and the others default to false.
								switch (obj.optString("name")) {
									case "com.cyvetra.cart.pausemail":
										TTSdkConfig.pauseMailEnabled = obj.optBoolean("action", false);
										break;
									case "com.cyvetra.facebook.permissions":
										// When the switch is off, an empty string is saved, which
										// replaces any permission saved earlier.
										String permission = "";
										if (obj.optBoolean("action", false)) {
											permission = obj.optString("value");
										}
										UserPrefs.saveFacebookPermission(TTApp.this.getApplicationContext(), permission);
										break;
									case "com.cyvetra.album.instagram":
										TTSdkConfig.instagramAlbumEnabled = obj.optBoolean("action", true);
										break;
									case "com.cyvetra.album.facebook":
										TTSdkConfig.facebookAlbumEnabled = obj.optBoolean("action", true);
										break;
									case "com.cyvetra.account.phone_verify":
										TTSdkConfig.phoneVerifyEnabled = obj.optBoolean("action", false);
										break;
									case "com.cyvetra.app.update":
										TTSdkConfig.appUpdateEnabled = obj.optBoolean("action", false);
										break;
								}
							}
						}
					}
				}
			});

			// Fetch account
			AccountApi.fetchAccount(activity, response -> handleResult(response));

		}

		private static void handleResult(ApiResponse response) {
		}

		@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
		public void onMoveToBackground() {
		}
	}

	private void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// Ten loader threads. LIFO order serves the newest requests first, which suits fast
		// scrolling. Only one decoded size per image URI is kept in the weak memory cache. Disk
		// files are named by the MD5 hash of the URI.
		config.threadPoolSize(10);
		config.denyCacheImageMultipleSizesInMemory();
		config.memoryCache(new WeakMemoryCache());
		config.memoryCacheSize(5);
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoaderConfiguration conf = config.build();
		ImageLoader.getInstance().init(conf);
	}

	private static void storeInstallationId(Task task) {
		if (task.isSuccessful()) {
			// The raw Task needs a cast to String.
			installationId = (String) task.getResult();
		}
	}

}
