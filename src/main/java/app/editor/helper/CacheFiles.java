/*
 * Stores and finds cache files under a fixed folder in the app's files directory. Bitmaps and JSON
 * objects are saved inside a caller-chosen subfolder. Their file names are hashed from a caller
 * key with PhotoPageUtils.md5, so the same subfolder and key rebuild the same path for reading
 * back. Each save method first creates any missing folders through ensureDirectory and then
 * writes. The size, purge and trim methods walk the folder tree recursively: clearStaleCache keeps
 * only the sticker and template subfolders, and trimStickerCache limits the sticker subfolder by
 * total size or by last access time, depending on the API level.
 */
package app.editor.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.system.Os;
import android.system.StructStat;

import app.editor.page.PhotoPageUtils;
import app.util2.BitmapUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

public class CacheFiles {
	/**
	 * Children are deleted depth-first so that each directory is empty before its own delete. Only
	 * the result of deleting f itself is returned; failures on nested entries are ignored, and a
	 * missing f gives false.
	 */
	public static boolean deleteRecursively(File f) {
		if (f.exists()) {
			File[] files = f.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteRecursively(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
			File[] subfiles = f.listFiles();
		}
		return (f.delete());
	}

	/**
	 * Adds up File.length of every regular file below f, in bytes, recursing into subdirectories.
	 * Directory entries add nothing, and a directory whose listFiles gives null counts as 0.
	 */
	private static long directorySize(File f) {
		long size = 0;
		if (f.exists()) {
			File[] files = f.listFiles();
			if (files!=null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						size += directorySize(files[i]);
					} else {
						size += files[i].length();
					}
				}
			}
		}
		return size;
	}

	/**
	 * 取得快取中 png 圖片的路徑
	 * @param context
	 * @param prefix    子資料夾
	 * @param key
	 * @return
	 */
	public static String buildImagePath(Context context, String prefix, String key) {
		// Hashing the key gives a file name of fixed form for any key string, and matches the
		// naming in saveBitmapPng. For example, prefix "theme" yields root/theme/<hash>.png. The
		// path is only built; the file may not exist.
		String assetName = PhotoPageUtils.md5(key);
		String root = getCacheRoot(context);
		return root + "/"+prefix+"/"+assetName+".png";
	}

	public static long getCacheSize(Context ctx, String prefix) {
		String path = getCacheRoot(ctx)+"/"+prefix;
		File file= new File(path);
		return file.exists()? directorySize(file) : 0;
	}

	// Reads a cached JSON file from the cache directory
	public static JSONObject readJsonCache(Context context, String subFolder, String fileName) {
		// ret stays null if the file is missing, cannot be read or does not parse, because every
		// exception is caught below, so callers must check for null.
		JSONObject ret = null;
		String baseDir = getCacheRoot(context);
		String curCachePath = baseDir + "/"+subFolder;
		// Uses the same hashing as saveJsonCache, so the same subFolder and fileName read back
		// what was saved.
		String saveFileName = PhotoPageUtils.md5(fileName) + ".json";
		String filePath = curCachePath + "/" + saveFileName;

		FileInputStream is = null;
		String data = "";
		try {
			is = new FileInputStream(new File(filePath));
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// new String(byte[]) decodes with the platform default charset, the same charset
			// FileWriter uses when saving.
			data = new String(buffer);
			ret = new JSONObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Root of every cache path built here. The File is turned into its path string by
	 * concatenation.
	 */
	private static String getCacheRoot(Context ctx) {
		return ctx.getFilesDir()+"/tt_cache";
	}

	public static String saveBitmapPng(Context context, Bitmap bitmap, String subFolder, String fileName) {
		String baseDir = getCacheRoot(context);
		String curCachePath = baseDir + "/"+subFolder;
		// The folder chain must exist before FileOutputStream opens the file, because opening
		// fails when the parent directory is missing.
		ensureDirectory(context, curCachePath);

		String saveFileName = PhotoPageUtils.md5(fileName) + ".png";
		String saveFilePath = curCachePath + "/" + saveFileName;

		FileOutputStream os = null;
		try {
			os = new FileOutputStream(saveFilePath);
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The path is returned even when writing failed, because the exception is only printed.
		return saveFilePath;
	}

	/**
	 * Unlike the other save methods, dir is used as given, the filename is not hashed, and I/O
	 * errors reach the caller. The finally block closes the stream even when compress or flush
	 * throws.
	 */
	public static File saveBitmapJpeg(Context ctx, Bitmap bitmap, String dir, String filename) throws IOException {
		ensureDirectory(ctx, dir);
		String fullpath = dir+"/"+filename;
		File f = new File(fullpath);
		FileOutputStream fos = new FileOutputStream(f);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
		return f;
	}

	public static String saveJsonCache(Context context, JSONObject jsonObject, String subFolder, String fileName) {
		String baseDir = getCacheRoot(context);
		String curCachePath = baseDir + "/" + subFolder;
		ensureDirectory(context, curCachePath);

		String saveFileName = PhotoPageUtils.md5(fileName) + ".json";
		String saveFilePath = curCachePath + "/" + saveFileName;

		try {
			File file = new File(saveFilePath);
			// createNewFile leaves an existing file alone, and FileWriter then truncates it, so
			// the new JSON replaces any earlier content.
			file.createNewFile();
			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(jsonObject.toString());
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		File f = new File(saveFilePath);
		f.exists();
		return saveFilePath;
	}

	/**
	 * 清除cache資料夾底下除了sticker與template外的資料夾
	 * @param context
	 */
	public static void clearStaleCache(Context context) {
		// Every direct entry of the root except the two names, matched exactly, goes through
		// deleteRecursively. Plain files are removed too: listFiles gives null for them, and then
		// delete runs.
		String rootPath = getCacheRoot(context);
		File file = new File(rootPath);
		if (!file.exists()) {
			return;
		}

		String[] children = file.list();
		if (children == null) return;
		for (int i = 0; i < children.length; i++) {
			if (children[i].equals("sticker") || children[i].equals("template")) {
				continue;
			}
			File cataDir = new File(file, children[i]);
			deleteRecursively(cataDir);
		}
	}

	/**
	 * 需在照片上傳前壓縮進行上傳
	 * @param context
	 * @param srcPhoto
	 * @return
	 */
	public static File prepareUploadPhoto(Context context, File srcPhoto) {
		// The EXIF orientation is read first and handed to the loader together with the source
		// path.
		int rotated = BitmapUtils.readExifOrientation(srcPhoto.getPath());
		Bitmap bm = BitmapUtils.loadBitmapScaledOriented(context, srcPhoto.getPath(), -1, -1, -1, rotated);
		String filename = srcPhoto.getName();

		// 如果檔名有特殊字元就重新替換
		if (ProductHelper.isInvalidFileName(srcPhoto.getName())) filename = PhotoPageUtils.md5(filename);

		// The copy goes into a subfolder other than sticker or template, so clearStaleCache
		// removes it later.
		String dir = getCacheRoot(context) + "/tmp_upload_photos";
		try {
			return CacheFiles.saveBitmapJpeg(context, bm, dir, filename);
		} catch (IOException e) {
			e.printStackTrace();
			// On an I/O failure the untouched source file is returned in place of the compressed
			// copy.
			return srcPhoto;
		}

	}

	/**
	 * Creates each missing level one mkdir at a time, starting from the files directory, and
	 * ignores the mkdir results. For example, "<files>/tt_cache/sticker" is stripped to
	 * "tt_cache/sticker", and then <files>/tt_cache and <files>/tt_cache/sticker are created in
	 * that order.
	 */
	private static void ensureDirectory(Context ctx, String cachePath) {
		if (cachePath == null) return;
		String curCachePath = cachePath;
		// The trailing slash keeps the prefix check to paths that really lie inside the files
		// directory.
		if (curCachePath.startsWith(ctx.getFilesDir() + "/")) {
			curCachePath = curCachePath.replace(ctx.getFilesDir() + "/", "");
		}
		String[] folders = curCachePath.split("/");
		int folderCount = folders.length;
		String currentPath = ctx.getFilesDir().getPath();
		for (int i=0; i<folderCount; i++) {
			currentPath += "/"+folders[i];
			File d = new File(currentPath);
			if (!d.exists()) {
				d.mkdir();
			}
		}
	}

	public static void trimStickerCache(Context context) {
		String path = getCacheRoot(context) + "/sticker";
		File file = new File(path);
		if(!file.exists()) return;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Dividing by 1024 twice with integers gives whole megabytes, truncated: 25.9 MB
			// becomes 25 and is kept, while 26 MB is above 25 and the whole folder, the folder
			// included, is deleted.
			long stickerCacheSize = getCacheSize(context, "sticker") / 1024 / 1024;
			if (stickerCacheSize > 25) {
				deleteRecursively(file);
			}
		}else {
			// Only direct children are checked; File.delete removes a subdirectory only if it is
			// empty.
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					try {
						// Os.lstat exists from API 21 on, which is why this branch needs LOLLIPOP
						// or later. st_atime is in seconds, so it is scaled to milliseconds to
						// compare with currentTimeMillis. A failure on one file is caught, and the
						// loop moves on to the next file.
						StructStat stat = Os.lstat(files[i].getAbsolutePath());
						long lastTime = stat.st_atime * 1000L;
						// 如果檔案最後存取的時間距離現在超過七天，則刪除該快取檔
						if (System.currentTimeMillis() - lastTime > 604800000) {
							files[i].delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
