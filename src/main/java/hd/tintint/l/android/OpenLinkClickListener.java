/*
 * Touch-press listener on the image news dialog's picture; a completed press opens the news item's
 * URL through MainView.openUrl.
 */
package hd.tintint.l.android;

import android.view.View;

class OpenLinkClickListener extends TTBasicActivity.TouchPressListener {

    final ImageLoadTask imageLoadTask;

    OpenLinkClickListener(ImageLoadTask imageLoadTask) {
        this.imageLoadTask = imageLoadTask;
    }

    @Override
    public void onPressCompleted(View target) {
        imageLoadTask.mainView.openUrl(imageLoadTask.news.url);
    }
}
