package app.editor.page;

import android.graphics.Bitmap;

import app.display.ImageOptions;

public class ImageOptionsFactory {
	private static ImageOptions cachedOptions;

	/**
	 * Builds a new options object on every call; cachedOptions only ever holds the latest one.
	 * RGB_565 carries no alpha channel.
	 */
	public static ImageOptions getOptions() {
		cachedOptions = new ImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		return cachedOptions;
	}
}
