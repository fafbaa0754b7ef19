/*
 * Caches a thumbnail PNG for every theme listed in greeting-folded-card/themes.json inside the app
 * files directory. The constructor creates the thumbnail folder and reads and parses the JSON on
 * the calling thread. The background step downloads each theme's thumbnail and saves it under the
 * theme's name, reporting progress as a percent string after every theme. onComplete runs on the
 * main thread at the end, including when the themes could not be read.
 */
package app.theme.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;

import app.editor.helper.CardThemeLoader;

import app.util2.AppUtils;

public class ThemeThumbnailTask extends AsyncTask<Void, Integer, Void> {

    private String folderPath, thumbnailPath;
    File thumbnailDir;
    private ThemeTaskListener listener;
    private Context context;
    private JSONObject themes;

    public ThemeThumbnailTask(Context context, ThemeTaskListener listener) {
        this.context = context;
        this.listener = listener;
        // Thumbnails go to <filesDir>/greeting-folded-card/thumbnail.
        this.folderPath = context.getFilesDir().getPath() + "/greeting-folded-card/";
        this.thumbnailPath = folderPath + "thumbnail";
        this.thumbnailDir = new File(this.thumbnailPath);
        if (!this.thumbnailDir.exists()) this.thumbnailDir.mkdirs();

        // The file is read in the constructor, not in the background.
        loadThemes();
    }

    /**
     * themes stays null if the text cannot be parsed as a JSON object. doInBackground then does
     * nothing.
     */
    private void loadThemes() {
        this.themes = null;
        File file = new File(folderPath + "/themes.json");
        String themeData = CardThemeLoader.readFileText(file);
        try {
            this.themes = new JSONObject(themeData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as PNG to path/name, using the name as given with no extension added. The
     * quality argument has no effect for lossless PNG. The stream is closed in finally, even when
     * writing fails.
     */
    private static void saveThumbnail(String path, String name, Bitmap image) {

        if (AppUtils.isNullOrNullString(path)) return;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path + "/" + name);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // With no themes loaded, only onComplete follows.
        if(this.themes==null) return null;

        int i = 0;
        int total = 0;
        {
            // A first pass counts the keys, because the iterator gives no size. This total is the
            // divisor for progress.
            for (Iterator<String> iter = this.themes.keys(); iter.hasNext(); ) {
                String key = iter.next();
                total++;
            }
        }
        for (Iterator<String> iter = this.themes.keys(); iter.hasNext(); ) {
            String key = iter.next();
            // i is incremented before the work, so three themes report 33, 66 and 100 percent.
            i++;
            try {

                JSONObject theme = this.themes.getJSONObject(key);
                String theme_name = theme.optString("theme");
                String thumbnail = theme.optString("thumbnail");

                // Each theme value must be an object with "theme" (used as the file name) and
                // "thumbnail" (the image URL).
                FutureTarget<Bitmap> target = Glide.with(this.context)
                        .asBitmap()
                        .load(thumbnail)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                // Download errors are caught inside the loop, so progress still advances and the
                // next theme is tried.
                try {
                    Bitmap bitmap = target.get();
                    if (bitmap != null) {
                        saveThumbnail(this.thumbnailPath, theme_name, bitmap);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            publishProgress(i * 100 / total);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Called whether or not any thumbnail was saved.
        this.listener.onComplete();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        String percent = values[0] + "%";
        this.listener.onProgress(percent);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.listener.onProgress("0%");
    }

    public interface ThemeTaskListener {
        void onProgress(String percent);

        void onComplete();
    }
}
