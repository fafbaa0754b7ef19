/*
 * Builds Universal Image Loader options that cache in memory and on disk, apply EXIF orientation
 * and decode to RGB_565; getOptions rebuilds them on each call.
 */
package app.editor.page;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptionsFactory {
	private static DisplayImageOptions cachedOptions;

	public static DisplayImageOptions getOptions() {
		cachedOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		return cachedOptions;
	}
}
