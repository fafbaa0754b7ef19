package app.display;

import android.content.Context;

import app.cache.WeakBitmapCache;
import app.hash.StringHasher;
import app.util4.QueueOrder;

/** Settings for {@link ImageLoader}, made with its Builder. */
public class ImageLoaderConfig {
	public final Context context;
	public final int threadPoolSize;
	public final boolean cacheOnDisk;
	public final WeakBitmapCache memoryCache;
	public final int memoryCacheSize;
	public final StringHasher diskCacheNameHasher;
	public final QueueOrder queueOrder;

	private ImageLoaderConfig(Builder b) {
		context = b.context;
		threadPoolSize = b.threadPoolSize;
		cacheOnDisk = b.cacheOnDisk;
		memoryCache = b.memoryCache;
		memoryCacheSize = b.memoryCacheSize;
		diskCacheNameHasher = b.diskCacheNameHasher;
		queueOrder = b.queueOrder;
	}

	public static class Builder {
		private final Context context;
		private int threadPoolSize = 3;
		private boolean cacheOnDisk;
		private WeakBitmapCache memoryCache;
		private int memoryCacheSize;
		private StringHasher diskCacheNameHasher;
		private QueueOrder queueOrder = QueueOrder.FIFO;

		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		public Builder threadPoolSize(int size) {
			threadPoolSize = size;
			return this;
		}

		public Builder cacheOnDisk() {
			cacheOnDisk = true;
			return this;
		}

		public Builder memoryCache(WeakBitmapCache cache) {
			memoryCache = cache;
			return this;
		}

		public Builder memoryCacheSize(int size) {
			memoryCacheSize = size;
			return this;
		}

		public Builder diskCache(StringHasher hasher) {
			diskCacheNameHasher = hasher;
			return this;
		}

		public Builder queueProcessingType(QueueOrder order) {
			queueOrder = order;
			return this;
		}

		public ImageLoaderConfig build() {
			return new ImageLoaderConfig(this);
		}
	}
}
