/*
 * Hosts one fragment that callers hand over through the static pendingPage before launch.
 * initEvents pushes it, or finishes at once if none was set. It also opens the image selector for
 * that fragment and passes the chosen media id and path back to the registered listener. The
 * status bar styling depends on whether the pending page is a ProductThemesFragment.
 */
package com.cyvetra.editor;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import app.auth.AnimRes;
import app.auth.BaseFragment;
import app.auth.ColorRes;
import app.auth.LayoutRes;

import app.card.ProjectEditor;

import app.editor.ui.ProductThemesFragment;

import app.util2.AppUtils;

/**
 * Activity that shows the pending fragment.
 */
public class TTContainerActivity extends TTCoreActivity {

	/**
	 * Static, so it must be set through setPendingPage before this activity starts and is shared
	 * by all instances.
	 */
	public static BaseFragment pendingPage;
	private TTImageSelectorActivity.OnChosenListener imageSelectorCallback;

	/**
	 * Switch to the pending page
	 */
	private void openPendingPage() {
		if (pendingPage == null) {
			TTContainerActivity.this.finish();
			return;
		}
		pushFragment(pendingPage);
	}

	@Override
	protected void initLayout() {
		setContentView(LayoutRes.com_tt_editor_fragment_activity);
	}

	public static void setPendingPage(final BaseFragment page) {
		pendingPage = page;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void setupStatusBar() {
		// Only a ProductThemesFragment gets the gray status bar on Lollipop and later; other pages
		// use the base styling.
		if (pendingPage != null && pendingPage instanceof ProductThemesFragment) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setStatusBarColor(ContextCompat.getColor(TTContainerActivity.this, ColorRes.colorGray1));
			}
		} else {
			super.setupStatusBar();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(AnimRes.push_up_in, AnimRes.nothing);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initEvents(Bundle savedInstanceState) {
		super.initEvents(savedInstanceState);
		openPendingPage();
	}

	/**
	 * The maximum count comes from the editor's pre-selected frame count. A non-null callback
	 * switches the selector to single selection, and a non-blank exception path is passed along.
	 * Request code 900 is how onActivityResult recognizes the reply.
	 */
	public void openImageSelector(String exceptionPhotoPath, TTImageSelectorActivity.OnChosenListener callback) {
		ProjectEditor pe = ProjectEditor.getInstance();
		Bundle bundle = new Bundle();
		bundle.putInt("com.tt.editor.imageselector.config.max_count", pe.countPreSelectedFrames());
		bundle.putBoolean("com.tt.editor.imageselector.config.show_quickpreview", true);
		bundle.putBoolean("com.tt.editor.imageselector.config.use_pretty_preview", false);
		// Do not show pre-filled images
		bundle.putBoolean("com.tt.editor.imageselector.config.pre_fill", false);
		bundle.putBoolean("com.tt.editor.imageselector.config.single_select", (callback != null));
		if (!AppUtils.isNullOrNullString(exceptionPhotoPath)) {
			bundle.putString("com.cyvetra.editor.TTImageSelectorActivity.EXCEPTION_PHOTO_PATH", exceptionPhotoPath);
		}
		imageSelectorCallback = callback;
		Intent intent = new Intent(TTContainerActivity.this, TTImageSelectorActivity.class);
		intent.putExtra("com.cyvetra.editor.TTImageSelectorActivity.DATA", bundle);
		startActivityForResult(intent, 900);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The listener is reached only for request 900 with RESULT_OK, a registered callback and
		// non-null extras; a missing media id reads as 0 through Bundle.getInt.
		if (requestCode == 900) {
			if (resultCode == RESULT_OK) {
				if (imageSelectorCallback != null) {
					if (data == null) {
						return;
					}
					Bundle bundle_result = data.getExtras();
					if (bundle_result != null) {
						int id = bundle_result.getInt("com.cyvetra.editor.TTImageSelectorActivity.MEDIA_ID");
						String path = bundle_result.getString("com.cyvetra.editor.TTImageSelectorActivity.PATH");
						imageSelectorCallback.onChosen(id, path);
					}
                }
            }
        }
	}

	@Override
	public void finish() {
		super.finish();
		// Exit slides down, matching the slide-up entry set in onCreate.
		overridePendingTransition(AnimRes.nothing, AnimRes.push_down_out);
	}

}
