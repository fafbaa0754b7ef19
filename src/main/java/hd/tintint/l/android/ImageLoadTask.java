/*
 * Loads the picture for an image-type news item off the main thread, then fills and wires up the
 * dialog that MainView.showImageDialog has already shown. doInBackground returns a bitmap decoded
 * from the disk cache. If no cached file exists, it first downloads the image and caches it.
 * onPostExecute sets the bitmap on the dialog's image view and sizes the view from the news width
 * and height. It then attaches the listeners that open the link, close the dialog, or dismiss it,
 * all of which reach back into this task's fields.
 */
package hd.tintint.l.android;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import api.AlertApi.AlertData;

import app.display.ProjectV2Loader;
import app.util2.AppUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * The dialog, activity and news item are read by the three listeners attached in
     * onPostExecute.
     */
    final Dialog dialog;
    final MainView mainView;
    final AlertData news;

    ImageLoadTask(MainView mainView, AlertData news, Dialog dialog) {
        this.mainView = mainView;
        this.news = news;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Bitmap doInBackground(Void... argv) {
        Bitmap bmp = null;

        ProjectV2Loader cache = ProjectV2Loader.getInstance();
        try {
            // news.image is both the disk-cache key and the load source.
            File file = cache.getDiskCache().get(news.image);
            // On a cache miss the bitmap is downloaded, written to the disk cache and freed, and
            // then the cached file is looked up again. The result is therefore always decoded from
            // the file, whichever path was taken.
            if (file == null || !file.exists()) {
                bmp = cache.loadBitmap(news.image);
                if (bmp != null) {
                    cache.getDiskCache().saveBitmap(news.image, bmp);
                    // The downloaded copy is no longer needed, because the image is decoded again
                    // from the saved file below.
                    bmp.recycle();
                    bmp = null;
                    file = cache.getDiskCache().get(news.image);
                }
            }

            // 下載失敗時沒有檔案可讀
            if (file != null) {
                bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null when the download fails or either exception is caught; onPostExecute still sets
        // this null result on the view.
        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        ImageView view = dialog.findViewById(R.id.image);

        view.setImageBitmap(result);

        // 有尺寸了, 才 layout
        if (!AppUtils.isNullOrNullString(news.height) && !AppUtils.isNullOrNullString(news.width)) {

            // height and width are parsed as dp values. A height of
            // -1 makes the image fill its parent in both directions, and the width is ignored.
            int height = Integer.parseInt(news.height);
            int width = Integer.parseInt(news.width);

            if (height == -1) {
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            } else {
                // The image view's parent in show_image_dialog must be a RelativeLayout for this
                // cast to succeed.
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
                p.height = AppUtils.dpToPx(mainView.context, height);
                p.width = AppUtils.dpToPx(mainView.context, width);
                view.setLayoutParams(p);
            }
        }

        // The listeners are attached only after loading ends, so until then the image does not
        // open the link.
        view.setOnTouchListener(new OpenLinkClickListener(this));

        ImageView close = dialog.findViewById(R.id.image_close);
        close.setOnTouchListener(new CloseClickListener(this));

        LinearLayout content = dialog.findViewById(R.id.content);
        content.setOnTouchListener(new DismissTouchListener(this));
    }
}
