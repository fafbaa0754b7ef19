/*
 * Fixes the order of lifecycle work for activities: each Android callback calls super first, then
 * one or two hooks in a set order. Subclasses must supply the abstract hooks, and the rest default
 * to doing nothing. applyDimFilter darkens or restores a view. PressListener uses it to dim a view
 * while it is pressed, report a tap only when the finger lifts inside the view, and ignore new
 * presses for 500 ms after each release.
 */
package com.cyvetra.editor;

import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.editor.page.CrashHandler;

public abstract class TTBasicActivity extends FragmentActivity {

	/**
	 * Darkens by multiplying with opaque gray, applied to the image of an ImageView and to the
	 * background of any other view. invalidate makes the view redraw so the change shows.
	 */
	public static void applyDimFilter(View view, boolean apply) {
		if (apply) {
			if (view instanceof ImageView)
				((ImageView) view).setColorFilter(0xFF808080, PorterDuff.Mode.MULTIPLY);
			else
				view.getBackground().setColorFilter(0xFF808080, PorterDuff.Mode.MULTIPLY);
			view.invalidate();
		}
		else {
			if (view instanceof ImageView)
				((ImageView) view).clearColorFilter();
			else
				view.getBackground().clearColorFilter();
			view.invalidate();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the handler for uncaught exceptions on threads that have none of their own, and
		// each created activity replaces the one set before it.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		// initLayout runs before loadData and initEvents, so both hooks run after the layout hook.
		this.initLayout();
		this.loadData(savedInstanceState);
		this.initEvents(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.releaseResources();
		this.destroyViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refreshData runs on every resume, including the first one after onCreate, and always
		// before onAfterResume.
		this.refreshData();
		this.onAfterResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.onStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.onBeforeStop();
		this.saveState();
	}

	protected void loadData(Bundle savedInstanceState) {

	}

	protected void releaseResources() {

	}

	protected void onStarted() {

	}

	protected void onBeforeStop() {

	}

	protected void onAfterResume() {
		// called after refresh data
	}

	abstract protected void initLayout();

	abstract protected void refreshData();

	abstract protected void initEvents(Bundle savedInstanceState);

	abstract protected void saveState();

	abstract protected void destroyViews();

	abstract public static class PressListener implements View.OnTouchListener {

		/**
		 * Holds the view's bounds in its parent's coordinates, captured at each accepted DOWN and
		 * used by MOVE to test whether the finger is still over the view.
		 */
		private Rect bounds = new Rect();
		private boolean pressedInside = false;
		private boolean inCooldown = false;
		/**
		 * True from an accepted DOWN until its release, so a release with no accepted press does
		 * nothing.
		 */
		private boolean active = false;
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable endCooldown = new Runnable() {
			public void run() {
				inCooldown = false;
			}
		};

		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_UP:
					break;
				// Any action other than DOWN, MOVE and secondary pointer changes, including
				// cancel, takes the release path.
				default:
				case MotionEvent.ACTION_UP:
					if (!active)
						break;
					active = false;
					if (pressedInside)
						this.onTapRelease(view);
					pressedInside = false;
					applyDimFilter(view, false);
					// The cooldown flag is cleared 500 ms after release on the main thread.
					// Until then, new DOWN events are swallowed.
					handler.removeCallbacks(endCooldown);
					handler.postDelayed(endCooldown, 500);
					break;
				case MotionEvent.ACTION_DOWN:
					if (inCooldown)
						return true;
					inCooldown = true;
					active = true;
					applyDimFilter(view, true);
					this.bounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
					this.pressedInside = true;
					break;
				// Event coordinates are relative to the view, so adding its left and top puts them
				// in the same parent coordinates as bounds. For example, left 100 and x 30 give
				// 130.
				case MotionEvent.ACTION_MOVE:
					// checks if inside bounds:
					if (!bounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY()))
						pressedInside = false;
					else
						pressedInside = true;
					break;
			}
			// Returning true for every event, including swallowed ones, keeps the later events of
			// the gesture coming to this listener.
			return true;
		}

		public abstract void onTapRelease(View v);
	}
}
