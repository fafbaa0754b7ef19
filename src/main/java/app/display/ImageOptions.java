package app.display;

import android.graphics.Bitmap;

/** How an image is loaded and kept: memory and disk caching, EXIF rotation and bitmap config. */
public class ImageOptions {
	public final boolean cacheInMemory;
	public final boolean cacheOnDisk;
	public final boolean considerExifParams;
	public final Bitmap.Config bitmapConfig;

	private ImageOptions(Builder builder) {
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisk = builder.cacheOnDisk;
		considerExifParams = builder.considerExifParams;
		bitmapConfig = builder.bitmapConfig;
	}

	public static class Builder {
		private boolean cacheInMemory;
		private boolean cacheOnDisk;
		private boolean considerExifParams;
		private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

		public Builder cacheInMemory(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			this.cacheOnDisk = cacheOnDisk;
			return this;
		}

		public Builder considerExifParams(boolean considerExifParams) {
			this.considerExifParams = considerExifParams;
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		public ImageOptions build() {
			return new ImageOptions(this);
		}
	}
}
