package app.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.hash.Md5Hasher;
import app.imagecache.ImageCache;
import app.imagecache2.BitmapDiskCache;
import app.res.TTSdkConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shared loader for remote images: loadBitmap downloads one, and getDiskCache keeps it on disk
 * under the app's cache folder, keyed by its url.
 */
public class ProjectV2Loader {
    private static ProjectV2Loader instance;
    private ImageCache diskCache;

    private ProjectV2Loader() {}

    public static synchronized ProjectV2Loader getInstance() {
        if (instance == null) instance = new ProjectV2Loader();
        return instance;
    }

    public synchronized ImageCache getDiskCache() {
        if (diskCache == null) {
            File dir = new File(TTSdkConfig.getContext().getCacheDir(), "images");
            dir.mkdirs();
            diskCache = new BitmapDiskCache(dir, null, new Md5Hasher()) {};
        }
        return diskCache;
    }

    /**
     * Null when the data is not an image.
     */
    public Bitmap loadBitmap(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
