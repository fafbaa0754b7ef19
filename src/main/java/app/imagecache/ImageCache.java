/*
 * Declares a key-addressed image store that saves a bitmap or copies a stream with progress
 * reporting, and returns the stored file for a key.
 */
package app.imagecache;

import android.graphics.Bitmap;

import app.io.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface ImageCache {
    boolean saveBitmap(String key, Bitmap bitmap) throws IOException;

    boolean saveStream(String key, InputStream stream, StreamUtils.CopyListener progress) throws IOException;

    File get(String key);
}
