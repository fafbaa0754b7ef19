/*
 * Extends the single-pointer detector so that it follows one chosen pointer during multi-touch.
 * Before each event is handed to the base logic, the active pointer id is updated from down, up,
 * cancel and pointer-up actions. That id is then resolved to an index, which getActiveX and
 * getActiveY read.
 */
package app.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import app.touch.MotionUtils;

/**
 * Gesture detector that follows the active pointer across multi-touch events.
 * 
 */
@TargetApi(5)
public class MultiTouchGestureDetector extends BaseGestureDetector {

	private int activePointerId = -1;
	private int activePointerIndex = 0;

	public MultiTouchGestureDetector(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				activePointerId = event.getPointerId(0);
				break;
			case MotionEvent.ACTION_CANCEL:
				activePointerId = -1;
				break;
			case MotionEvent.ACTION_UP:
				activePointerId = -1;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				final int pointerIndex = MotionUtils.getPointerIndex(event.getAction());
				final int pointerId = event.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose a new active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					activePointerId = event.getPointerId(newPointerIndex);
					// lastX and lastY jump to the remaining pointer, so the next move's delta is
					// measured from it rather than from the lifted finger.
					lastX = event.getX(newPointerIndex);
					lastY = event.getY(newPointerIndex);
				}
				break;
		}
		// With no active pointer, the index of pointer id 0 is used.
		activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
		return super.onTouchEvent(event);
	}

	@Override
	float getActiveX(MotionEvent ev) {
		try {
			return ev.getX(activePointerIndex);
		} catch (Exception e) {
			return ev.getX();
		}
	}

	@Override
	float getActiveY(MotionEvent ev) {
		try {
			return ev.getY(activePointerIndex);
		} catch (Exception e) {
			return ev.getY();
		}
	}
}
