/*
 * Tracks the latest activity through lifecycle callbacks: it is set on create and on resume, and
 * cleared on destroy only if it is still the one held. The store must be registered with the
 * Application to receive these callbacks.
 */
package app.project2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the activity that was resumed last, for code that has no activity at hand.
 */
public class ProjectV2Store implements Application.ActivityLifecycleCallbacks {
	private Activity topActivity;

	public Activity getTopActivity() {
		return topActivity;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		topActivity = activity;
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		topActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Identity check: if activity A is destroyed after B resumed, topActivity stays B rather
		// than becoming null.
		if (topActivity == activity) {
			topActivity = null;
		}
	}
}
