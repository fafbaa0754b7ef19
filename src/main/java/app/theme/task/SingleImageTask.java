/*
 * Downloads one image at full size on a background thread, saves it as a PNG in the app cache, and
 * hands the saved path to the callback on the main thread. The callback receives null when loading
 * or saving fails.
 */
package app.theme.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import app.editor.helper.CacheFiles;

public class SingleImageTask extends AsyncTask<Void, Integer, String> {

    public interface ImageSaveCallback {
        void onImageSaved(String path);
    }

    private Context context;
    private ImageSaveCallback callback;
    private String imageUrl = "";
    private String fileName = "";
    private String folder = "";

    public SingleImageTask(Context context, String imageUrl, String fileName, String folder, ImageSaveCallback callback) {
        this.context = context;
        this.imageUrl = imageUrl;
        this.fileName = fileName;
        this.folder = folder;
        this.callback = callback;
    }

    @Override
    public String doInBackground(Void... voids) {
        try {
            Bitmap bitmap = Glide.with(this.context)
                    .asBitmap()
                    .load(this.imageUrl)
                    .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
            if (bitmap != null) {
                // The saved file name is imageUrl followed by fileName, inside folder.
                return CacheFiles.saveBitmapPng(this.context, bitmap, this.folder, this.imageUrl + this.fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when Glide returns no bitmap or any exception was thrown.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // s is null on failure, so the callback must handle a null path.
        this.callback.onImageSaved(s);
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
