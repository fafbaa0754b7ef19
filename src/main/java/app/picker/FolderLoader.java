/*
 * Background task that groups the device's images into folders for the picker. The constructor
 * starts it; onPreExecute queries the media store for id, file path and MIME type, newest id
 * first, but only when external-storage read permission is granted. doInBackground first adds
 * pseudo-folder entries switched on by TTSdkConfig flags, then walks the cursor, filling the
 * folders map keyed by parent directory and a flat list of paths. onPostExecute hands both to the
 * callback and then closes the cursor.
 */
package app.picker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;

import app.editor.helper.ProductHelper;
import app.res.TTSdkConfig;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FolderLoader extends AsyncTask<Void, Void, ArrayList<String>> {

    private Context context;
    private Cursor cursor;
    /**
     * Maps a directory path without trailing slash to its items; filled on the background thread
     * and handed over only in onPostExecute.
     */
    private HashMap<String, ArrayList<PhotoItem>> folders;
    private FolderLoadCallback listener;

    public interface FolderLoadCallback {
        void onFoldersLoaded(HashMap<String, ArrayList<PhotoItem>> folders, ArrayList<String> paths);
    }

    public FolderLoader(Context context, FolderLoadCallback listener) {
        this.context = context;
        this.listener = listener;
        this.folders = new HashMap<String, ArrayList<PhotoItem>>();
        // Runs the task as soon as it is built, so it must be constructed on the main thread and
        // the instance cannot be executed again.
        execute();
    }

    /**
     * Adds one placeholder item for a flag-gated pseudo-folder. The map key is the path minus its
     * last character, e.g. "abc/" becomes "abc", while the url keeps the slash; id -1 means no
     * media-store row.
     */
    private void addFolderItem(boolean enabled, String path) {
        if (!enabled) return;
        String folderPath = path.substring(0, path.length() - 1);
        ArrayList<PhotoItem> folder = folders.get(folderPath);
        if (folder == null) {
            folder = new ArrayList<PhotoItem>();
            folders.put(folderPath, folder);
        }
        PhotoItem item = new PhotoItem();
        item.id = -1;
        item.setUrl(path);
        item.path = folderPath;
        folder.add(item);
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        // With no permission there is no cursor, so only the last two pseudo-folders are added and
        // the callback receives null paths.
        if (cursor == null) {
            addFolderItem(TTSdkConfig.facebookAlbumEnabled, "\u6211\u7684Facebook/");
            addFolderItem(TTSdkConfig.instagramAlbumEnabled, "\u6211\u7684Instagram/");
            return null;
        }
        addFolderItem(TTSdkConfig.myWorksAlbumEnabled, "\u6211\u7684\u4f5c\u54c1/");
        addFolderItem(TTSdkConfig.facebookAlbumEnabled, "\u6211\u7684Facebook/");
        addFolderItem(TTSdkConfig.instagramAlbumEnabled, "\u6211\u7684Instagram/");

        ArrayList<String> urls = new ArrayList<>();
        // Each row is read at the cursor's current position, so every pass of the loop, including
        // the skip, must advance exactly once.
        cursor.moveToFirst();
        int colIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        int colDataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int colMimeType = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);

        for (int i = 0 ; i < cursor.getCount() ; i++) {
            try {
                String path = cursor.getString(colDataIndex);
                if (path != null && path.length() > 0) {
                    String mimeType = cursor.getString(colMimeType);
                    // A blank MIME column falls back to a type derived from the file path.
                    if (AppUtils.isNullOrNullString(mimeType)) {
                        mimeType = AppUtils.getMimeType(path);
                    }

                    boolean mimeTypeSupported = ProductHelper.isImageMimeType(mimeType);
                    // Invalid names are skipped before a folder is created, so they appear in
                    // neither folders nor urls.
                    if (ProductHelper.isInvalidFileName(path)) {
                        cursor.moveToNext();
                        continue;
                    }

                    // Parent directory of the file, e.g. /sdcard/DCIM/a.jpg gives /sdcard/DCIM.
                    String dir = path.substring(0, path.lastIndexOf("/"));
                    ArrayList<PhotoItem> folder = folders.get(dir);
                    if (folder == null) {
                        folder = new ArrayList<PhotoItem>();
                        folders.put(dir, folder);
                    }
                    PhotoItem item = new PhotoItem();
                    item.mimeType = mimeType;
                    // Unsupported types are still listed; the flag only marks them for the UI.
                    item.supported = mimeTypeSupported;
                    item.id = cursor.getInt(colIdIndex);
                    item.setUrl(path);
                    item.path = dir;
                    folder.add(item);
                    urls.add(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        return urls;
    }

    @Override
    protected void onPostExecute(ArrayList<String> urls) {
        if (this.listener != null) {
            this.listener.onFoldersLoaded(this.folders, urls);
            // Closed only after the callback has taken the map and list built from it.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE };
            // loadInBackground is called directly, returning the cursor synchronously rather than
            // through a LoaderManager; sorting by _ID descending puts the newest rows first.
            CursorLoader loader = new CursorLoader(context, imageUri, projection, null, null, MediaStore.Images.Media._ID + " DESC");
            cursor = loader.loadInBackground();
        }
    }
}
