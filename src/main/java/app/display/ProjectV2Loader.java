package app.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Loads project photos from the web and keeps them in a disk cache (the app's cache folder, which
 * is java.io.tmpdir on Android), one file per URL.
 */
public class ProjectV2Loader {
    private static ProjectV2Loader instance;
    private final DiskCache diskCache = new DiskCache(new File(System.getProperty("java.io.tmpdir"), "project_photos"));

    public static synchronized ProjectV2Loader getInstance() {
        if (instance == null) {
            instance = new ProjectV2Loader();
        }
        return instance;
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }

    /**
     * Downloads and decodes the image at url; null when it cannot be read.
     */
    public Bitmap loadBitmap(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * PNG files named by the MD5 of their URL.
     */
    public static class DiskCache {
        private final File dir;

        DiskCache(File dir) {
            this.dir = dir;
        }

        /**
         * The cached file for url, or null when there is none.
         */
        public File get(String url) {
            File file = fileFor(url);
            return file.exists() ? file : null;
        }

        public boolean put(String url, Bitmap bitmap) throws Exception {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(fileFor(url));
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        }

        private File fileFor(String url) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
                return new File(dir, String.format("%032x", new BigInteger(1, digest)));
            } catch (Exception e) {
                return new File(dir, String.valueOf(url.hashCode()));
            }
        }
    }
}
