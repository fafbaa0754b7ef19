/*
 * Dismisses the image news dialog when its content layout is touched; onTouch returns false, so
 * the touch is not marked as consumed.
 */
package hd.tintint.l.android;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class DismissTouchListener implements View.OnTouchListener {
    final ImageLoadTask imageLoadTask;

    DismissTouchListener(ImageLoadTask imageLoadTask) {
        this.imageLoadTask = imageLoadTask;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        imageLoadTask.dialog.dismiss();
        return false;
    }
}
