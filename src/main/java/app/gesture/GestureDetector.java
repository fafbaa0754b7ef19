/*
 * Contract for touch handling: takes MotionEvents, reports drag/scale state, notifies a listener.
 */
package app.gesture;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent event);

	boolean isDragging();

	boolean isScaling();

	void setListener(GestureListener listener);
}
