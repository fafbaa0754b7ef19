/*
 * Maps an a-selected-photo element: a media-id attribute, the photo path as CDATA text, and
 * optional page and photo indexes that default to -1. Simple builds instances through the
 * annotated constructor. Remote paths resolve to files through the ProjectV2Loader disk cache,
 * which downloads on a miss.
 */
package com.cyvetra.editor.templates.item;

import android.graphics.Bitmap;

import java.io.File;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Text;

import app.util.ResourceUtils;

import app.display.ProjectV2Loader;

@Element(name = "a-selected-photo")
public class SelectedPhoto implements Cloneable {
    @Attribute(name = "a-page-edit_idx", required = false)
    public int pageEditIdx = -1;
    @Attribute(name = "a-photo-idx", required = false)
    public int photoIdx = -1;
    /**
     * No annotation, so the thumbnail path is set at runtime and never saved.
     */
    private String thumbnail;
    @Text(data = true, required = false)
    private String path = "";
    @Attribute(name = "media-id")
    public int mediaId = -1;

    public SelectedPhoto(@Attribute(name = "media-id") int mediaId,
                         @Text(data = true, required = false) String path) {
        this.mediaId = mediaId;
        this.path = path;
    }

    /**
     * Non-http input returns null, and a null url throws inside the try and also yields null. On a
     * missing or deleted cache file the bitmap is loaded, saved, recycled and looked up again; any
     * exception along the way is printed and yields null.
     */
    private String tryCacheInternetPhoto(String url) {
        try {
            if (!url.startsWith("http") && !url.startsWith("https")) {
                return null;
            }
            ProjectV2Loader projectV2Loader = ProjectV2Loader.getInstance();
            File cacheFile = projectV2Loader.getDiskCache().get(url);
            if (cacheFile == null || !cacheFile.exists()) {
                Bitmap bitmap = projectV2Loader.loadBitmap(url);
                projectV2Loader.getDiskCache().saveBitmap(url, bitmap);
                bitmap.recycle();
                cacheFile = projectV2Loader.getDiskCache().get(url);
            }
            return cacheFile.getAbsolutePath();
        } catch (Exception rawError) {
            rawError.printStackTrace();
            return null;
        }
    }

    /**
     * Object.clone gives a shallow copy; because the class implements Cloneable, the catch branch
     * is not taken.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Remote paths count as present without any network check. A local path must not end with "/"
     * and must name an existing regular file, e.g. "/sdcard/dir/" gives false.
     */
    public boolean existPath() {
        if (this.path == null) {
            return false;
        }
        if (this.path.startsWith("http") || this.path.startsWith("https")) {
            return true;
        }
        File file = new File(this.path);
        return !ResourceUtils.endsWith(this.path, "/") && file.isFile() && file.exists();
    }

    public String getAbsolutePhotoPath() {
        String cachePath = tryCacheInternetPhoto(this.path);
        return cachePath == null ? this.path : cachePath;
    }

    public String getOriginalPhotoPath() {
        return this.path == null ? "" : this.path;
    }

    public String getThumbnailPath() {
        return this.thumbnail == null ? "" : this.thumbnail;
    }

    /**
     * Unlike getThumbnailPath, this can return null: a null thumbnail fails the cache step and is
     * then returned as is.
     */
    public String getThumbnailPhotoPath() {
        String cachePath = tryCacheInternetPhoto(this.thumbnail);
        return cachePath == null ? this.thumbnail : cachePath;
    }

    public void setAbsolutePhotoPath(String absolutePhotoPath) {
        this.path = absolutePhotoPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnail = thumbnailPath;
    }

    /**
     * Runs the cache step for the main path alone, returning the cached file path, or null for
     * local paths and failures.
     */
    public String tryCacheInternetPhoto() {
        return tryCacheInternetPhoto(this.path);
    }
}
