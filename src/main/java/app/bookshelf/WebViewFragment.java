/*
 * Runs an in-app browser page whose URL, title and rotation flag arrive as fragment arguments.
 * onActivityCreated builds the toolbar, wires buttons and scroll handling, configures the WebView
 * and loads the URL; page callbacks then refresh title, host and navigation buttons. The toolbar
 * tag is shared state: 0 expanded, 1 collapsed, 2 animating. Member sign-in, sign-up and sign-out
 * links on the service host leave the WebView for a sign-in activity or a sign-out dialog. Web
 * file inputs open a chooser, optionally with camera capture after a permission request, and
 * onActivityResult returns the picked file to the WebView's pending callback.
 */
package app.bookshelf;

import android.Manifest;
import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvetra.ver2.Ver2MainActivity;

import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTBasicActivity;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.customwidget.TTWebView;

import java.io.File;

import animation.ViewAnimator;
import app.cart.LogoutHelper;
import app.core.BaseFragment;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.http.WebServiceClient;
import app.res.TTSdkConfig;
import app.tab.TabContainerFragment;
import app.toast.ToastFactory;
import app.util3.FilePathUtils;

public class WebViewFragment extends BaseFragment {

	private TTWebView webView;
	private ProgressBar progressBar;
	private Toolbar toolbar;
	private View webToolLayout;
	private ImageButton prevButton, nextButton, moreButton, backButton,
			refreshButton;
	private TextView titleText, domainText;

	/**
	 * url starts as the argument value and is overwritten with each finished page's URL;
	 * acceptType holds the MIME filter of the current file request so it survives the permission
	 * round trip.
	 */
	private String url, title, acceptType;

	/**
	 * Target file of the camera capture; used as the result when the chooser returns no intent
	 * data.
	 */
	private Uri cameraImageUri;
	/**
	 * Pending WebView file-chooser callback; each path in this class answers it once, with null on
	 * cancel or failure, and then clears it.
	 */
	private ValueCallback filePathCallback;

	private TTBasicActivity activity;
	private TabContainerFragment parentNavigator;

	private TextDialogFragment confirmDialog;
	/**
	 * True when the host activity is a TTContainerActivity; decides between activity back
	 * navigation and parentNavigator.cleanUp when leaving the page.
	 */
	private boolean inContainer;
	private boolean canRotate = false;

	/**
	 * Path fragments that, on the service host, are handled natively instead of in the WebView;
	 * see shouldLoadInApp.
	 */
	private static final String[] AUTH_PATHS = new String[] {
			"/member/signin", "/member/signup", "/member/facebook/signin",
			"/member/signout" };

	/**
	 * Adds a camera capture option to the chooser. On Android 6+ without all three permissions it
	 * only requests them with request code 1 and returns without the extra, which openFileChooser
	 * reads as a signal to stop and wait for onRequestPermissionsResult.
	 */
	private void addCameraIntents(Intent chooserIntent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissions = new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA };
			if (!activity.hasPermissions(permissions)) {
				requestPermissions(permissions, 1);
				return;
			}
		}
		File imageStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"TinTintPhotos");
		if (!imageStorageDir.exists()) {
			imageStorageDir.mkdirs();
		}
		// The name is IMG_ followed by the current time in milliseconds, so successive captures
		// get distinct files.
		File file = new File(imageStorageDir + File.separator + "IMG_"
				+ String.valueOf(System.currentTimeMillis()) + ".jpg");
		cameraImageUri = Uri.fromFile(file);
		final Intent captureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the image to cameraImageUri, which is why a capture
		// can come back with null data.
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				new Parcelable[] { captureIntent });
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In a container activity back goes to that activity; otherwise the parent tab
				// navigator cleans up this page.
				if (inContainer) {
					((TTContainerActivity) activity).onBackPressed();
				} else {
					parentNavigator.cleanUp();
				}
			}
		});
		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		prevButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the current page outside the app; updateNavButtons disables this button
				// while getUrl() is null, since Uri.parse cannot take null.
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(webView.getUrl()));
				startActivity(browserIntent);
			}
		});
		// Scrolling down shrinks the toolbar and scrolling up restores it; the tag checks in
		// collapseToolbar and expandToolbar turn repeated events into no-ops.
		webView.setOnScrollChangedListener(new TTWebView.OnScrollChangedListener() {

			@Override
			public void onScrolledDown() {
				collapseToolbar();
			}

			@Override
			public void onScrolledUp() {
				expandToolbar();
			}
		});
	}

	/**
	 * Replaces the toolbar content with the browser toolbar layout and zeroes its content insets
	 * so the custom view is not indented.
	 */
	private void setupToolbar() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionbar = inflater.inflate(R.layout.toolbar_web_browser, null);
		titleText = (TextView) actionbar.findViewById(R.id.txt_action_title);
		domainText = (TextView) actionbar.findViewById(R.id.txt_action_domain);
		backButton = (ImageButton) actionbar.findViewById(R.id.action_back);
		refreshButton = (ImageButton) actionbar
				.findViewById(R.id.action_refresh);
		toolbar.removeAllViews();
		toolbar.addView(actionbar);
		toolbar.setContentInsetsAbsolute(0, 0);
	}

	private void collapseToolbar() {
		// Runs only from the expanded state (tag 0) and while attached, since getResources needs
		// an attached fragment; the tag must already be an Integer, set in setupViews, or unboxing
		// fails.
		if (((Integer) toolbar.getTag()) == 0 && getActivity() != null) {
			int miniToolbarHeight = getResources().getDimensionPixelSize(
					R.dimen.nav_bar_small_height);
			int ToolbarHeight = getResources().getDimensionPixelSize(
					R.dimen.tool_bar_height);
			long duration = 300;
			// Tag 2 during the animation blocks both collapse and expand; tag 1 at the end is what
			// lets expandToolbar run later.
			ViewAnimator.animate(toolbar).height(miniToolbarHeight)
					.setDuration(duration).addListener(new AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
							toolbar.setTag(2);
							webToolLayout.setTag(2);
						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							toolbar.setTag(1);
							webToolLayout.setTag(1);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}
					}).start();
			ViewAnimator.animate(backButton).alpha(0.0f).setDuration(duration)
					.start();
			ViewAnimator.animate(refreshButton).alpha(0.0f)
					.setDuration(duration).start();
			ViewAnimator.animate(domainText).alpha(0.0f).setDuration(duration)
					.start();
			// The title shrinks to three quarters while the other toolbar items fade out.
			float scaleOfTitle = 0.75f;
			ViewAnimator.animate(titleText).scale(scaleOfTitle)
					.setDuration(duration).start();
			// Slides the web tool layout up by the full toolbar height, e.g. a 56px toolbar height
			// moves it to translationY -56.
			ViewAnimator.animate(webToolLayout).translationY(-ToolbarHeight)
					.setDuration(duration).start();
		}
	}

	/**
	 * Sets zoom, JavaScript, DOM storage and file access, then installs the page and chrome
	 * clients that drive the toolbar, progress bar and file chooser.
	 */
	private void setupWebView() {
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);

		// setMixedContentMode exists only from API 21, so older devices keep their default.
		if (Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		String ua = webSettings.getUserAgentString();
		// Prefixes the default user agent with an app token and the SDK version name, keeping the
		// stock string after it.
		webSettings.setUserAgentString("TinTintApp-Android/" + TTSdkConfig.getVersionName() + " " + ua);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Keeps url in step with the page actually shown.
				WebViewFragment.this.url = url;
				titleText.setText(view.getTitle());
				domainText.setText(Uri.parse(url).getHost());
				updateNavButtons();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				titleText.setText(R.string.loading);
				domainText.setText(Uri.parse(url).getHost());
				updateNavButtons();
				// A new page brings the toolbar back if it was collapsed.
				expandToolbar();
			}

			// The string-URL variant serves older WebView versions; both variants apply the same
			// rule: auth links on the service host are handled natively and the WebView load is
			// cancelled by returning true.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!shouldLoadInApp(url)) {
					handleUrl(url);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				if (!shouldLoadInApp(request.getUrl().toString())) {
					handleUrl(request.getUrl().toString());
					return true;
				}
				return super.shouldOverrideUrlLoading(view, request);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at exactly 100 and shows for any lower value.
				progressBar.setVisibility(newProgress == 100 ? View.GONE
						: View.VISIBLE);
				progressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}

			@SuppressLint("NewApi")
			@Override
			public boolean onShowFileChooser(WebView mWebView,
					ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// A still-pending earlier request is answered with null first, so the WebView is
				// not left waiting on it.
				if (WebViewFragment.this.filePathCallback != null) {
					WebViewFragment.this.filePathCallback.onReceiveValue(null);
				}
				WebViewFragment.this.filePathCallback = filePathCallback;

				if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null &&
						fileChooserParams.getAcceptTypes().length > 0 &&
						!TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0])) {
					acceptType = fileChooserParams.getAcceptTypes()[0];
				} else {
					acceptType = "*/*";
				}
				WebViewFragment.this.openFileChooser(acceptType, true);
				// Returning true tells the WebView the app will answer filePathCallback.
				return true;
			}
		});
	}

	/**
	 * Returns false when the lowercased URL starts with the service host URL and contains any
	 * AUTH_PATHS entry; e.g. host + "/member/signin?next=x" gives false, while the same path on
	 * another host gives true.
	 */
	private boolean shouldLoadInApp(String url) {
        for (String mAuthPath : AUTH_PATHS) {
            if (url.toLowerCase().startsWith(WebServiceClient.getHostUrl()) &&
                    url.toLowerCase().contains(mAuthPath)) {
                return false;
            }
        }
		return true;
	}

	public static WebViewFragment newInstance(String title, String url) {
		return newInstanceWithRotation(title, url, false);
	}

	/**
	 * The bundle keys must match those read in loadArguments.
	 */
	public static WebViewFragment newInstanceWithRotation(String title, String url, boolean canRotate) {
		Bundle args = new Bundle();
		WebViewFragment fragment = new WebViewFragment();
		args.putString("hd.tintint.l.android.pages.WebViewFragment.BUNDLE_TAG_TITLE", title);
		args.putString("hd.tintint.l.android.pages.WebViewFragment.URL", url);
		args.putBoolean("hd.tintint.l.android.pages.WebViewFragment.BUNDLE_TAG_CAN_ROTATE", canRotate);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * isPermissionGranted true means try to add the camera option; if addCameraIntents instead
	 * started a permission request, nothing is launched here and onRequestPermissionsResult calls
	 * back in. Results for request code 4 are handled in onActivityResult.
	 */
	private void openFileChooser(String acceptType, boolean isPermissionGranted) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType(acceptType);
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.action_choose_action));
		if (isPermissionGranted) {
			addCameraIntents(chooserIntent);
			if (!chooserIntent.hasExtra(Intent.EXTRA_INITIAL_INTENTS)) {
				return;
			}
		}
		activity.startActivityForResult(chooserIntent, 4);
	}

	/**
	 * Sign-out links ask for confirmation; every other auth link opens the sign-in activity with
	 * request code 37, whose successful result reloads the page. The finishing check avoids
	 * starting it from a closing activity.
	 */
	private void handleUrl(String url) {
		if (url.toLowerCase().startsWith(WebServiceClient.getHostUrl()) &&
				url.toLowerCase().contains("/member/signout")) {
			showSignOutDialog();
		} else {
			if (activity != null && !activity.isFinishing()) {
				Intent signInIntent = new Intent(activity,
						Ver2MainActivity.class);
				signInIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				signInIntent.putExtra(
						"Ver2MainActivity.INTENT_TAG_ACTION_TYPE",
						Ver2MainActivity.IntentAction.ActionSignIn.getValue());
				activity.startActivityForResult(signInIntent, 37);
			}
		}
	}

	private void showSignOutDialog() {
		// Skips a second dialog while one is already attached, e.g. when the sign-out link is
		// tapped twice.
		if (confirmDialog != null && confirmDialog.isAdded()) {
			return;
		}
		confirmDialog = TextDialogFragment.newInstance(
				getString(R.string.alert_title_confirm_sign_out),
				getString(R.string.alert_message_confirm_sign_out),
				getString(R.string.cancel), getString(R.string.confirm),
				new ButtonListener() {

					@Override
					public void onRightClick(DialogFragment fragment) {
						fragment.dismiss();
						// Clears user data, confirms with a toast, then leaves the page the same
						// way the back button does.
						LogoutHelper.clearUserData(activity);
						ToastFactory.makeToast(
								activity,
								activity.getString(R.string.logout_successfully),
								Toast.LENGTH_SHORT).show();
						if (inContainer) {
							activity.onBackPressed();
						} else {
							parentNavigator.cleanUp();
						}
					}

					@Override
					public void onLeftClick(DialogFragment fragment) {
						fragment.dismiss();
					}
				});
		confirmDialog.show(getChildFragmentManager(), "");
		// Made non-cancelable so only the two buttons close it.
		confirmDialog.setCancelable(false);
	}

	private void expandToolbar() {
		// Mirror of collapseToolbar: runs only from the collapsed state (tag 1) and while
		// attached, and sets tag 0 when the animation ends.
		if (((Integer) toolbar.getTag()) != 1 || getActivity() == null) {
			return;
		}
		int toolbarHeight = getResources().getDimensionPixelSize(
				R.dimen.nav_bar_height);
		long duration = 300;
		ViewAnimator.animate(toolbar).height(toolbarHeight)
				.setDuration(duration).addListener(new AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
						toolbar.setTag(2);
						webToolLayout.setTag(2);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						toolbar.setTag(0);
						webToolLayout.setTag(0);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				}).start();
		ViewAnimator.animate(backButton).alpha(1.0f).setDuration(duration)
				.start();
		ViewAnimator.animate(refreshButton).alpha(1.0f)
				.setDuration(duration).start();
		ViewAnimator.animate(domainText).alpha(1.0f).setDuration(duration)
				.start();

		ViewAnimator.animate(titleText).scale(1.0f)
				.setDuration(duration).start();
		ViewAnimator.animate(webToolLayout).translationY(0).setDuration(duration)
				.start();
	}

	/**
	 * Syncs prev and next with the WebView history and enables more only once a URL exists.
	 */
	private void updateNavButtons() {
		if (webView == null) {
			return;
		}
		prevButton.setEnabled(webView.canGoBack());
		nextButton.setEnabled(webView.canGoForward());
		moreButton.setEnabled(webView.getUrl() != null);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_webview;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void loadArguments(Bundle arguments) {
		// The casts fail if the host activity is not a TTBasicActivity or the parent fragment is
		// not a TabContainerFragment.
		activity = (TTBasicActivity) getActivity();
		parentNavigator = (TabContainerFragment) getParentFragment();
		inContainer = activity instanceof TTContainerActivity;
		// The arguments parameter is not used; values come from getArguments(). If that throws,
		// e.g. with no arguments set, the page falls back to the service host URL, with title
		// unset and rotation left off.
		try {
			url = getArguments().getString("hd.tintint.l.android.pages.WebViewFragment.URL");
			title = getArguments().getString("hd.tintint.l.android.pages.WebViewFragment.BUNDLE_TAG_TITLE");
			canRotate = getArguments().getBoolean("hd.tintint.l.android.pages.WebViewFragment.BUNDLE_TAG_CAN_ROTATE");
		} catch (Exception e) {
			url = WebServiceClient.getHostUrl();
		}
	}

	@Override
	protected void onResumeHook() {

	}

	@Override
	protected void onStopHook() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setupViews(View view) {
		toolbar = (Toolbar) findViewIn(view, R.id.toolBar);
		webToolLayout = findViewIn(view, R.id.layout_web_tool);
		webView = (TTWebView) view.findViewById(R.id.webview);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		prevButton = (ImageButton) view.findViewById(R.id.action_prev);
		nextButton = (ImageButton) view.findViewById(R.id.action_next);
		moreButton = (ImageButton) view.findViewById(R.id.action_more);
		// Both stay off until the first page callback reports history.
		prevButton.setEnabled(false);
		nextButton.setEnabled(false);
		// Starts in the expanded state, which collapseToolbar requires before the first scroll
		// down.
		toolbar.setTag(0);
		webToolLayout.setTag(0);
	}

	@Override
	protected String getScreenName() {
		return "WebViewFragment";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hides the tabs for this page; onDetach shows them again.
		if (activity != null && activity instanceof MainView) {
			((MainView) activity).hideTabs();
		}
		// Unlocks orientation only when the arguments allowed rotation.
		if (activity != null && canRotate) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		if (inContainer) {
			((TTContainerActivity) activity).setCurrentFragment(this);
		}
		// Order matters: setupToolbar creates the backButton and refreshButton that
		// bindClickListeners uses, and the WebView clients are installed before the first load.
		setupToolbar();
		bindClickListeners();
		setupWebView();
		WebServiceClient.getInstance().syncCookies();
		webView.loadUrl(url);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// File chooser result. A cancelled or failed pick still answers the callback with null
			// so the page can ask again.
			case 4: {
				if (filePathCallback == null) {
					return;
				}
				if (resultCode != Activity.RESULT_OK) {
					filePathCallback.onReceiveValue(null);
					filePathCallback = null;
					return ;
				}
				Uri imageUri;
				// With no intent data the result is taken to be the camera capture written to
				// cameraImageUri.
				if (data == null) {
					imageUri = cameraImageUri;
				} else {
					imageUri = data.getData();
				}
				if (imageUri == null) {
					filePathCallback.onReceiveValue(null);
					filePathCallback = null;
					return ;
				}
				// Resolves the content URI to a file path and returns it as a file URI; an empty
				// path counts as failure.
				String imagePath = FilePathUtils.getPath(activity, imageUri);
				if (TextUtils.isEmpty(imagePath)) {
					filePathCallback.onReceiveValue(null);
					filePathCallback = null;
					return ;
				}
				Uri result = Uri.fromFile(new File(imagePath));
				// Lollipop and newer expect a Uri array; older callbacks take one Uri.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					filePathCallback.onReceiveValue(new Uri[]{result});
				} else {
					filePathCallback.onReceiveValue(result);
				}
				filePathCallback = null;
				break;
			}
			case 37: {
				// Only a successful sign-in reloads the page.
				if (resultCode == Activity.RESULT_OK) {
					webView.reload();
				}
				break;
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof MainView) {
			((MainView) activity).showTabs();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// The camera is offered again only when every requested permission was granted.
			case 1: {
				// Starts false when grantResults is empty, as with an interrupted request; e.g.
				// [GRANTED, DENIED, GRANTED] also ends false and the chooser opens without the
				// camera.
				boolean allGranted = grantResults.length > 0;
				for (int grantResult : grantResults) {
					allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
				}
				if (allGranted) {
					// Calling with true again lets addCameraIntents pass its permission check and
					// attach the camera option.
					WebViewFragment.this.openFileChooser(acceptType, true);
				} else {
					openFileChooser(acceptType, false);
				}
				break;
			}
		}
	}
}
