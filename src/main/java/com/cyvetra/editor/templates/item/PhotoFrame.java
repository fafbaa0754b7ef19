/*
 * Maps a photo element with position, size, rotation, flip, scale and face attributes, and with
 * the photo path as CDATA text. getAbsolutePhotoPath resolves that path: a local path passes
 * through unchanged, while an http or https URL is downloaded with Glide into a file cache on
 * first use. thumbnail, faceList and tag carry no annotation, so they are runtime-only.
 */
package com.cyvetra.editor.templates.item;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Text;

import app.editor.helper.CacheFiles;

@Element(name = "photo")
public class PhotoFrame {
    public List<Face> faceList;
    @Text(data = true, empty = "", required = false)
    private String path = "";
    /**
     * a-pre-select, name, id, a-idx, a-media_id, a-rotate, x, y, width and height lack
     * required=false, so all must be present when a photo is read.
     */
    @Attribute(name = "a-pre-select")
    public boolean preSelect = true;
    @Attribute(name = "name")
    private String name = "name";
    private String thumbnail;
    @Attribute(name = "id")
    public String id = "null";
    @Attribute(name = "a-idx")
    public int idx = 0;
    @Attribute(name = "a-link", required = false)
    public String link = "";
    @Attribute(name = "a-media_id")
    public int mediaId = 0;
    /**
     * Maps a-rotate, which is kept apart from the plain rotate attribute held in rotate below.
     */
    @Attribute(name = "a-rotate")
    public int orientation = 0;
    @Attribute(name = "scale", required = false)
    public float scale = 1.0f;
    @Attribute(name = "width")
    public float width = -1.0f;
    @Attribute(name = "x")
    public float x = -1.0f;
    @Attribute(name = "y")
    public float y = -1.0f;
    @Attribute(name = "a-flip", required = false)
    public boolean flip = false;
    @Attribute(name = "rotate", required = false)
    public int rotate = 0;
    @Attribute(name = "height")
    public float height = -1.0f;
    @Attribute(name = "face-in", required = false)
    public int faceIn = 0;
    @Attribute(name = "face-out", required = false)
    public int faceOut = 0;
    @Attribute(name = "face-cut", required = false)
    public int faceCut = 0;
    public Object tag;

    /**
     * Returns null for anything not starting with http, which makes callers fall back to the raw
     * path. For a URL it derives a cache path and, if no file exists there, blocks the calling
     * thread on Glide's get() for the full-size bitmap and saves it as PNG. Any failure, including
     * a null url, is printed and yields null.
     */
    private String tryCacheInternetPhoto(Context context, String url) {
        String path = null;
        try {
            if (!url.startsWith("http") && !url.startsWith("https")) {
                return path;
            }
            path = CacheFiles.buildImagePath(context, "photo", url);
            if (!new File(path).exists()) {
                Bitmap bitmap = Glide
                        .with(context)
                        .asBitmap()
                        .load(url)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
                path = CacheFiles.saveBitmapPng(context, bitmap, "photo", url);
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the copy from the argument, ignoring this, and copies every field; faceList and tag
     * are copied as references, so both frames share them.
     */
    public PhotoFrame clone(PhotoFrame photoFrame) {
        PhotoFrame copy = new PhotoFrame();
        copy.id = photoFrame.id;
        copy.idx = photoFrame.idx;
        copy.name = photoFrame.name;
        copy.x = photoFrame.x;
        copy.y = photoFrame.y;
        copy.width = photoFrame.width;
        copy.height = photoFrame.height;
        copy.orientation = photoFrame.orientation;
        copy.flip = photoFrame.flip;
        copy.rotate = photoFrame.rotate;
        copy.scale = photoFrame.scale;
        copy.mediaId = photoFrame.mediaId;
        copy.link = photoFrame.link;
        copy.path = photoFrame.path;
        copy.faceIn = photoFrame.faceIn;
        copy.faceOut = photoFrame.faceOut;
        copy.faceCut = photoFrame.faceCut;
        copy.thumbnail = photoFrame.thumbnail;
        copy.preSelect = photoFrame.preSelect;
        copy.tag = photoFrame.tag;
        copy.faceList = photoFrame.faceList;
        return copy;
    }

    /**
     * E.g. "/sdcard/a.jpg" comes back unchanged, while an https URL yields the cached file path
     * or, if caching fails, the URL itself.
     */
    public String getAbsolutePhotoPath(Context context) {
        String cachePath = tryCacheInternetPhoto(context, path);
        return cachePath == null ? path : cachePath;
    }

    /**
     * Unlike getAbsolutePhotoPath, this never touches the network and maps null to an empty
     * string.
     */
    public String getOriginalPhotoPath() {
        return path == null ? "" : path;
    }

    public String getThumbnailPath() {
        return thumbnail == null ? "" : thumbnail;
    }

    public void setAbsolutePhotoPath(String absolutePhotoPath) {
        this.path = absolutePhotoPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnail = thumbnailPath;
    }
}
