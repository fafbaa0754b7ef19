package app.gesture;

import android.content.Context;

/**
 * The detector GestureDetectorFactory picks from Froyo on. It tracks drags and flings like
 * MultiTouchGestureDetector; GestureListener has no scale callback, so no scaling is reported.
 */
public class ScalingGestureDetector extends MultiTouchGestureDetector {

	public ScalingGestureDetector(Context context) {
		super(context);
	}
}
