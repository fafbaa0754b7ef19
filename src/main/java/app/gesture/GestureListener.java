package app.gesture;

public interface GestureListener {

	/**
	 * dx and dy are the distance moved since the last drag event, in pixels.
	 */
	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);
}
