/*
 * Base activity that fixes the order of its subclasses' lifecycle hooks. onCreate calls initViews,
 * then initData, then restoreState. onResume calls refreshUi, then onResumeHook. onStop calls
 * onStopHook, then saveState. onDestroy calls cleanUp, then releaseResources. It also has typed
 * view lookup, gray dimming for pressed views, a touch listener that ignores repeated presses, a
 * permission check, and Facebook app-event logging helpers.
 */
package hd.tintint.l.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public abstract class TTBasicActivity extends FragmentActivity {

	/**
	 * Static, so every activity shares it: it holds the simple class name of whichever activity
	 * was created most recently.
	 */
	protected static String activityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityName = this.getClass().getSimpleName();
		initViews();
		initData();
		restoreState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanUp();
		releaseResources();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUi();
		onResumeHook();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		onStopHook();
		saveState();
	}

	public final <E extends View> E findView(final int id) {
		// Unchecked cast: a wrong target type throws ClassCastException where the result is
		// assigned, not here.
		return (E) findViewById(id);
	}

	public final <E extends View> E findViewIn(final View parentView, final int id) {
		return (E) parentView.findViewById(id);
	}

	/**
	 * Multiplying by 0xFF808080 roughly halves each color channel. A view that is not an ImageView
	 * needs a non-null background, because the filter is applied to the background.
	 */
	public static void setDimmed(final View v, final boolean dimmed) {
		if (dimmed) {
			if (v instanceof ImageView) {
				((ImageView) v).setColorFilter(0xFF808080,
						PorterDuff.Mode.MULTIPLY);
			} else {
				v.getBackground().setColorFilter(0xFF808080,
						PorterDuff.Mode.MULTIPLY);
			}
			v.invalidate();
		} else {
			if (v instanceof ImageView) {
				((ImageView) v).clearColorFilter();
			} else {
				v.getBackground().clearColorFilter();
			}
			v.invalidate();
		}
	}

	/**
	 * Called in onCreate, before initData and restoreState
	 */
	protected abstract void initViews();

	/**
	 * Called in onCreate, after initViews
	 */
	protected void initData() {
	}

	/**
	 * Called in onDestroy, before releaseResources
	 */
	protected void cleanUp() {
	}

	/**
	 * Called last in onDestroy to release resources
	 */
	protected abstract void releaseResources();

	/**
	 * Called at the end of onCreate with the saved state
	 */
	protected abstract void restoreState(Bundle savedInstanceState);

	/**
	 * Called in onResume, after refreshUi
	 */
	protected void onResumeHook() {
	}

	/**
	 * Called in onResume
	 */
	protected abstract void refreshUi();

	/**
	 * Called in onStop, after onStopHook
	 */
	protected abstract void saveState();

	/**
	 * Called in onStop
	 */
	protected void onStopHook() {
	}

	/**
	 * Override this Listener to handle presses
	 */
	public static abstract class TouchPressListener implements View.OnTouchListener {

		/**
		 * Holds the view's bounds in its parent's coordinates, as they were at the last accepted
		 * press.
		 */
		private Rect bounds = new Rect();

		private boolean pressed = false, debouncing = false;

		private final Handler handler = new Handler(Looper.getMainLooper());

		private final Runnable endDebounce = new Runnable() {

			@Override
			public void run() {
				debouncing = false;
			}
		};

		@Override
		public boolean onTouch(final View view, final MotionEvent event) {
			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// A press that starts while debouncing is swallowed: pressed is cleared, so its
				// release fires no callback, but that release still re-arms the 500 ms timer.
				if (debouncing) {
					pressed = false;
					bounds.setEmpty();
					return true;
				}
				debouncing = true;
				setDimmed(view, true);
				bounds.set(view.getLeft(), view.getTop(), view.getRight(),
						view.getBottom());
				pressed = true;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Touch coordinates are relative to the view, so the view's left and top are added
				// to compare them with the parent-relative bounds. For example, a view at left 100
				// touched at x 20 checks x 120.
				if (!bounds.contains(view.getLeft() + (int) event.getX(),
						view.getTop() + (int) event.getY())) {
					pressed = false;
				} else {
					pressed = true;
				}
				break;
			}
			// Any action other than down or move, such as up or cancel, ends the press: it fires
			// the callback if the touch was last inside the bounds, then removes the dimming.
			default: {
				if (pressed) {
					onPressCompleted(view);
				}
				setDimmed(view, false);
				// Accept the next press only after a short delay: a new press is accepted 500 ms
				// after the last release, which replaces any earlier release's pending clear.
				handler.removeCallbacks(endDebounce);
				handler.postDelayed(endDebounce, 500);
			}
			}
			return true;
		}

		/**
		 * Called when the touch ends while still inside the view's bounds
		 */
		public abstract void onPressCompleted(final View view);
	}

	/**
	 * Checks if all given permissions are granted
	 */
	public boolean hasPermissions(String[] permissions) {
		// Starts true, so an empty array returns true. The loop stops at the first permission that
		// is not granted.
		boolean hasPermission = true;
		for (String perm : permissions) {
			hasPermission = (PackageManager.PERMISSION_GRANTED == ContextCompat
					.checkSelfPermission(getBaseContext(), perm));
			if (!hasPermission) {
				break;
			}
		}
		return hasPermission;
	}

	public void logValueEvent(final Context context, final String event, final double value, final Bundle bundle) {
		AppEventsLogger logger = AppEventsLogger.newLogger(context);

		// The no-bundle overload is used when no parameters are given.
		if (null == bundle) {
			logger.logEvent(event, value);
		} else {
			logger.logEvent(event, value, bundle);
		}
	}

	public void logEvent(final Context context, final String event, final Bundle bundle) {
		AppEventsLogger logger = AppEventsLogger.newLogger(context);

		if (null == bundle) {
			logger.logEvent(event);
		} else {
			logger.logEvent(event, bundle);
		}
	}

	public void logPurchase2(final Context context, final BigDecimal amount, final Currency currency, final Bundle bundle) {
		// Unlike the two logging helpers above, the bundle is passed through even if it is null.
		AppEventsLogger.newLogger(context).logPurchase(amount, currency, bundle);
	}
}
