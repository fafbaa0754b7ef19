/*
 * Turns one pointer's touch events into drag and fling callbacks on a GestureListener. A drag
 * starts only once the finger has moved at least the touch slop from the down point; after that,
 * each move reports the delta since the last reported point. On up, a VelocityTracker fed during
 * the gesture decides whether a fling is sent. Subclasses change which pointer is read by
 * overriding getActiveX and getActiveY. The listener must be set before a drag, since onDrag and
 * onFling are called without a null check.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.editor.page.Logger;

/**
 * Gesture detector that just supports a single touch-point.
 *
 */
public class BaseGestureDetector implements GestureDetector {
	/**
	 * Scaled thresholds read from the view configuration
	 */
	final float minFlingVelocity;
	final float touchSlop;

	float lastX;
	float lastY;
	private VelocityTracker velocityTracker;
	private boolean isDragging;
	protected GestureListener listener;

	public BaseGestureDetector(Context context) {
		ViewConfiguration vc = ViewConfiguration.get(context);
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		touchSlop = vc.getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A tracker is obtained on each down and recycled on up or cancel.
			velocityTracker = VelocityTracker.obtain();
			if (null != velocityTracker) {
				velocityTracker.addMovement(event);
			} else {
				Logger.log("CupcakeGestureDetector", "Velocity tracker is null");
			}
			lastX = getActiveX(event);
			lastY = getActiveY(event);
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			final float x = getActiveX(event);
			final float y = getActiveY(event);
			// lastX and lastY advance only while dragging, so before the slop is crossed dx and dy
			// measure total travel from the down point. Example: with a slop of 8, moves to x+5
			// and then x+10 give distances 5 and 10, so dragging begins on the second move with dx
			// 10.
			final float dx = x - lastX, dy = y - lastY;

			if (!isDragging) {
				// Use Pythagoras to see if drag length is larger than
				// touch slop
				isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
			}

			if (isDragging) {
				listener.onDrag(dx, dy);
				lastX = x;
				lastY = y;

				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (isDragging) {
				if (velocityTracker != null) {
					lastX = getActiveX(event);
					lastY = getActiveY(event);

					// Compute velocity in pixels per second
					velocityTracker.addMovement(event);
					velocityTracker.computeCurrentVelocity(1000);

					final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

					// If the velocity reaches minFlingVelocity, perform a fling
					if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
						// Both velocities are negated before being passed on, and the reported
						// position is the up point.
						listener.onFling(lastX, lastY, -vX, -vY);
					}
				}
			}

			// Recycle Velocity Tracker
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		return true;
	}

	@Override
	public boolean isDragging() {
		return isDragging;
	}

	@Override
	public boolean isScaling() {
		return false;
	}

	@Override
	public void setListener(GestureListener listener) {
		this.listener = listener;
	}

	float getActiveX(MotionEvent ev) {
		return ev.getX();
	}

	float getActiveY(MotionEvent ev) {
		return ev.getY();
	}
}
