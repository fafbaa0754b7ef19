/*
 * Prepares the sticker data for a calendar project on a background thread. It downloads every
 * sticker image, and for "wooden-base-calendar" products also every appearance image, caches them
 * as PNGs and writes each cached file path back into the JSON as "path". In mode 0 it may pick a
 * default appearance and stores the data as the calendar JSON. In mode 1 it may pick a default
 * page style and stores the data as the page style JSON. Progress goes to the listener as percent
 * strings, and onFinished is called at the end.
 */
package app.theme.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import app.card.ProjectEditor;

import app.editor.helper.CacheFiles;

import app.util2.AppUtils;
import app.util2.BitmapUtils;

public class StickerDataTask extends AsyncTask<Void, Integer, Boolean> {

    private Context context;
    private JSONObject data;
    private ProjectEditor item;
    private StickerTaskListener listener;
    /**
     * Only 0 and 1 have an effect when picking defaults and storing the data.
     */
    private int mode = 0;

    public StickerDataTask(Context context, JSONObject data, ProjectEditor item, int mode, StickerTaskListener listener) {
        this.context = context;
        this.data = data;
        this.item = item;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public Boolean doInBackground(Void... voids) {

        try {
            if (this.item.getProduct().equals("wooden-base-calendar")) {
                JSONArray appearances = this.data.optJSONArray("appearances");
                if (appearances != null && appearances.length() > 0) {
                    for (int i = 0; i < appearances.length(); i++) {
                        JSONObject appearance = appearances.optJSONObject(i);
                        String imageUrl = appearance.optString("image");
                        Bitmap bitmap = Glide.with(this.context)
                                .asBitmap()
                                .load(imageUrl)
                                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get();
                        if (bitmap != null) {
                            // Unlike stickers, appearance images are not checked in the cache
                            // first, so each run downloads them again.
                            String pathSaved = CacheFiles.saveBitmapPng(this.context, bitmap, "appearances", imageUrl);
                            appearance.put("path", pathSaved);
                        }
                        String isDefault = appearance.optString("default");
                        // An entry with default "1" sets the appearance in mode 0 only while none
                        // is set, so the first default wins: after it is set, later entries reach
                        // the else branch. In mode 1 the page style is set only when an appearance
                        // already exists and no page style is set.
                        if (AppUtils.isNullOrNullString(this.item.getAppearance())) {
                            if (!AppUtils.isNullOrNullString(isDefault) && isDefault.equals("1")) {
                                if (this.mode == 0)
                                    this.item.setAppearance(appearance.optString("id"));
                            }
                        } else if (AppUtils.isNullOrNullString(this.item.getAppearancePageStyle())) {
                            if (!AppUtils.isNullOrNullString(isDefault) && isDefault.equals("1")) {
                                if (this.mode == 1)
                                    this.item.setAppearancePageStyle(appearance.optString("id"));
                            }
                        }
                    }
                }
            }

            // If "masters" is missing, optJSONArray returns null and the NullPointerException is
            // caught below. The data is then not stored, but onFinished is still called.
            JSONArray stickers = this.data.optJSONArray("masters");
            int max_sticker_count = stickers.length();
            for (int i = 0; i < stickers.length(); i++) {
                JSONObject sticker = stickers.optJSONObject(i);
                String sticker_image = sticker.optString("sticker_image");
                String id_image = sticker.optString("sticker_image_id");
                String name = sticker_image.substring(sticker_image.lastIndexOf("/") + 1);
                // Stickers are loaded at twice their declared size. For example, 150x80 is
                // requested as 300x160.
                final int w = (int) (sticker.optInt("width") * 2f);
                final int h = (int) (sticker.optInt("height") * 2f);

                // The cache key is the image URL plus the image id, so a cached sticker is reused
                // and no download is made.
                String pathLoaded = CacheFiles.buildImagePath(this.context, "sticker", sticker_image + id_image);
                Bitmap bitmapCached = BitmapUtils.loadBitmap(this.context, pathLoaded);
                if(bitmapCached==null) {
                    Bitmap bitmap = Glide.with(this.context)
                            .asBitmap()
                            .load(sticker_image)
                            .submit(w, h)
                            .get();
                    if (bitmap != null) {
                        String pathSaved = CacheFiles.saveBitmapPng(this.context, bitmap, "sticker", sticker_image + id_image);
                        sticker.put("path", pathSaved);
                    }
                } else {
                    sticker.put("path", pathLoaded);
                }
                // Computed before the next item, so four stickers report 0, 25, 50 and 75 percent.
                // The loop body never runs when the count is 0, so there is no division by zero.
                publishProgress(i * 100 / max_sticker_count);
            }
            // The stored JSON carries the added "path" entries.
            if (this.mode == 0)
                this.item.setCalendarJson(this.data);
            else if (this.mode == 1)
                this.item.setPagestyleJson(this.data);
            this.item.setAppearance(this.item.getAppearance());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always true, even after an exception, so the listener is always told the task finished.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) this.listener.onFinished(this.mode);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Runs on the main thread. For example, 50 becomes "50%".
        String percent = values[0] + "%";
        this.listener.onProgress(percent);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Resets the listener's display before the background work starts.
        this.listener.onProgress("0%");
    }

    public interface StickerTaskListener {
        void onProgress(String percent);

        void onFinished(int mode);
    }
}
