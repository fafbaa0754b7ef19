/*
 * Downloads a batch of images on a background thread and saves each as a PNG in the app cache,
 * skipping any image already cached. Items with an empty or "null" URL are skipped, and a failure
 * on one item is logged without stopping the rest. When all items are processed, the callback's
 * onDone runs on the main thread, whether or not any download succeeded.
 */
package app.theme.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import app.editor.helper.CacheFiles;

import app.sticker.ImageItem;

import app.util2.AppUtils;

public class ImageDownloadTask extends AsyncTask<Void, Integer, String> {

    public interface DownloadCallback {
        void onDone();
    }

    private Context context;
    private ArrayList<ImageItem> items;
    private DownloadCallback callback;

    public ImageDownloadTask(Context context, ArrayList<ImageItem> items, DownloadCallback callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public String doInBackground(Void... voids) {
        for (ImageItem item : this.items) {
            // Items with an empty or "null" URL are skipped.
            if(AppUtils.isNullOrNullString(item.imageUrl)) continue;
            try {
                // The cache name is imageUrl plus nameSuffix, the same name used when saving
                // below, so the existence check finds earlier downloads.
                String inPath = CacheFiles.buildImagePath(this.context, item.folder, item.imageUrl + item.nameSuffix);
                File inFile = new File(inPath);
                if (inFile.exists()) continue;
                // get() blocks until Glide finishes. That is acceptable only because this runs on
                // the AsyncTask worker thread.
                Bitmap bitmap = Glide.with(this.context)
                        .asBitmap()
                        .load(item.imageUrl)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
                if (bitmap != null) {
                    CacheFiles.saveBitmapPng(this.context, bitmap, item.folder, item.imageUrl + item.nameSuffix);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the main thread and gives no sign of which items failed.
        this.callback.onDone();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
