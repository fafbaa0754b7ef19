/*
 * Stores images as files in a cache directory, named by hashing the image URI with the supplied
 * StringHasher. Both save paths write to a sibling ".tmp" file first and rename it onto the final
 * name only after a successful write. The temporary file is deleted when the write or the rename
 * fails. get only computes the path and does not check that the file exists.
 */
package app.imagecache2;

import android.graphics.Bitmap;

import app.hash.StringHasher;
import app.imagecache.ImageCache;
import app.io.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BitmapDiskCache implements ImageCache {

	public static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.PNG;
	protected int bufferSize = 32 * 1024;
	protected Bitmap.CompressFormat compressFormat = DEFAULT_FORMAT;
	protected final StringHasher fileNameGenerator;
	protected final File cacheDir;
	protected final File backupDir;
	protected int quality = 100;

	public BitmapDiskCache(File cacheDir, File backupDir, StringHasher fileNameGenerator) {
		if (cacheDir == null) {
			throw new IllegalArgumentException("cacheDir argument must be not null");
		}
		if (fileNameGenerator == null) {
			throw new IllegalArgumentException("fileNameGenerator argument must be not null");
		}
		this.cacheDir = cacheDir;
		this.backupDir = backupDir;
		this.fileNameGenerator = fileNameGenerator;
	}

	@Override
	public boolean saveBitmap(String imageUri, Bitmap bitmap) throws FileNotFoundException {
		File imageFile = getFile(imageUri);
		File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
		OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
		boolean savedSuccessfully = false;
		try {
			savedSuccessfully = bitmap.compress(compressFormat, quality, os);
		} finally {
			StreamUtils.closeQuietly(os);

			if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
				savedSuccessfully = false;
			}
			if (!savedSuccessfully) {
				tmpFile.delete();
			}
		}
		// The bitmap is recycled after every save attempt that returns, successful or not, so
		// callers must not use it afterwards. If compress throws, the recycle is skipped.
		bitmap.recycle();
		return savedSuccessfully;
	}

	@Override
	public boolean saveStream(String imageUri, InputStream imageStream, StreamUtils.CopyListener copyListener) throws IOException {
		File imageFile = getFile(imageUri);
		File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
		boolean savedSuccessfully = false;
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
			try {
				// The copy's return value decides success. An IOException from opening or copying
				// propagates after the tmp file is deleted.
				savedSuccessfully = StreamUtils.copy(imageStream, os, copyListener, bufferSize);
			} finally {
				StreamUtils.closeQuietly(os);
			}
		} finally {
			if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
				savedSuccessfully = false;
			}
			if (!savedSuccessfully) {
				tmpFile.delete();
			}
		}
		return savedSuccessfully;
	}

	protected File getFile(String imageUri) {
		final String fileName = fileNameGenerator.hash(imageUri);

		File dir = cacheDir;
		// Falls back to backupDir only when cacheDir is missing and cannot be created. If the
		// backup cannot be used either, the path still points into cacheDir.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			if(backupDir != null && (backupDir.exists() || backupDir.mkdirs())) {
				dir = backupDir;
			}
		}
		return new File(dir, fileName);
	}

	@Override
	public File get(String imageUri) {
		return getFile(imageUri);
	}

}
