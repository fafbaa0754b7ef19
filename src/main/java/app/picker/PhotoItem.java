/*
 * Mutable model for one picker entry, either a media-store image or a folder placeholder, holding
 * its id, folder path, url and extra strings, a cached bitmap, its MIME type and color space, and
 * a supported flag. Equality and toString both use the id as a string. getLocalPath maps HTTP urls
 * to a file in ImageLoader's disk cache, starting a background download when none exists yet, and
 * returns any other url unchanged.
 */
package app.picker;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class PhotoItem {

    public int id;
    public String path;
    public Object data;
    public Bitmap bitmap;
    public String colorSpace;
    public String mimeType;

    public boolean supported = true;

    private String mimeOverride;

    private String url, extra;
    private String tag;

    public String getLocalPath() {
        String res = resolveLocalPath(url);
        return res == null ? url : res;
    }

    public String getUrl() {
        // Null url and extra are returned as empty strings so callers can call string methods on
        // them directly.
        return url == null ? "" : url;
    }

    public String getExtra() {
        return extra == null ? "" : extra;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMimeOverride(String mimeType) {
        this.mimeOverride = mimeType;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the id string with o.toString(), so an item also equals another item with the
        // same id or an id String or Integer.
        return String.valueOf(id).equals(o.toString());
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int index = -1;
    public void setTag(String tag) {
        this.tag = tag;
    }

    public String resolveLocalPath(String remoteUrl) {
        try {
            if (remoteUrl.startsWith("http") || remoteUrl.startsWith("https")) {
                ImageLoader imageManager = ImageLoader.getInstance();
                File f = imageManager.getDiskCache().get(remoteUrl);
                if (f == null || !f.exists()) {
                    // cache the remote image in the background
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Locking the ImageLoader instance lets only one such background
                                // download run at a time.
                                synchronized (imageManager) {
                                    Bitmap bmp = imageManager.loadImageSync(remoteUrl);
                                    if (bmp != null && !bmp.isRecycled()) {
                                        imageManager.getDiskCache().save(remoteUrl, bmp);
                                        // Only the cached file is needed afterwards, so the bitmap
                                        // is recycled once saved.
                                        bmp.recycle();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // Checked right after start(), so the file is found only if it has already
                    // been written; otherwise null is returned and getLocalPath falls back to the
                    // remote url.
                    File cached = imageManager.getDiskCache().get(remoteUrl);
                    if (cached != null && cached.exists()) {
                        return cached.getAbsolutePath();
                    }
                    return null;
                }
                return f.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(this.id);
    }
}
