package app.touch;

import android.view.MotionEvent;

public final class MotionUtils {

	private MotionUtils() {
	}

	/**
	 * The index of the pointer that an ACTION_POINTER_DOWN or ACTION_POINTER_UP action refers to.
	 */
	public static int getPointerIndex(int action) {
		return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}
}
