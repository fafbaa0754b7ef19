/*
 * Picks a detector by platform level and attaches the listener. Below Eclair it returns the
 * single-pointer base detector, below Froyo the multi-touch one, and otherwise the scaling
 * detector.
 */
package app.gesture;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {

	public static GestureDetector createDetector(Context context, GestureListener listener) {
		int sdkVersion = Build.VERSION.SDK_INT;
		GestureDetector detector;

		if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
			detector = new BaseGestureDetector(context);
		} else if (sdkVersion < Build.VERSION_CODES.FROYO) {
			detector = new MultiTouchGestureDetector(context);
		} else {
			detector = new ScalingGestureDetector(context);
		}

		detector.setListener(listener);
		return detector;
	}
}
