/*
 * Touch-press listener for the image news dialog's close icon; a completed press dismisses the
 * dialog owned by its ImageLoadTask.
 */
package hd.tintint.l.android;

import android.view.View;

class CloseClickListener extends TTBasicActivity.TouchPressListener {

    final ImageLoadTask imageLoadTask;

    CloseClickListener(ImageLoadTask imageLoadTask) {
        this.imageLoadTask = imageLoadTask;
    }

    @Override
    public void onPressCompleted(View target) {
        imageLoadTask.dialog.dismiss();
    }
}
