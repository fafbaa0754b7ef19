/*
 * Holds a saved project's metadata and makes bitmaps from image files kept in its folder under the
 * app's files directory. Image paths are built by joining getFolderPath with the private mainImage
 * and overlayImage names, which only the setters change; the Cursor and Parcel constructors leave
 * them empty and do not touch items, which no constructor here assigns. getComposedImage and
 * getImageWithOverlay draw the overlay onto the main image's top-left corner, while getMergedImage
 * stacks the overlay below the main image with a half-height overlap. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package hd.tintint.l.android.modal;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.model.FrameSlot;

import app.util2.AppUtils;

import app.util2.BitmapUtils;

public class Project implements Parcelable {
    public int rowId;
    public String projectId;
    public String permalink;
    public String product;
    public String title;
    public String subtitle;
    public String author;
    public String createAt;
    public String appVer;
    public String device;
    public String folder;
    public String projectData;
    public int percent;
    public String state;
    public String updateTime;
    public String displayPageCount;

    public ArrayList<FrameSlot> items;

    private String mainImage;
    private String overlayImage;

    public Project() {
        this.rowId = -1;
        this.projectId = "";
        this.permalink = "";
        this.product = "";
        this.title = "";
        this.subtitle = "";
        this.author = "";
        this.createAt = "";
        this.appVer = "";
        this.device = "";
        this.folder = "";
        this.projectData = "";
        this.percent = 0;
        // A new project starts in the "draft" state; cursor and parcel data overwrite it.
        this.state = "draft";
        this.updateTime = "";
        this.displayPageCount = "";
        this.mainImage = "";
        this.overlayImage = "";
    }

    public String getMainImage() {
        return mainImage;
    }

    public Bitmap getComposedImage(Context context, Cart cart) {
        // A null cart returns the plain main image, which may itself be null if loading fails.
        Bitmap bmp = BitmapUtils.loadBitmap(context, getFolderPath(context) + mainImage);
        if (cart == null) {
            return bmp;
        }

        Cart.OrderOption frameOpt = null;
        // There is no break, so when several options have attrName "frame-machining" the last one
        // in the list wins.
        for (Cart.OrderOption opt : cart.options) {
            if (opt.attrName.equals("frame-machining")) {
                frameOpt = opt;
            }
        }
        if (frameOpt == null) {
            return bmp;
        }
        // The overlay is drawn only for the "laser-engraving" option, only when an overlay name is
        // set, and only when the main image loaded.
        if (!AppUtils.isNullOrNullString(overlayImage) &&
                bmp != null &&
                frameOpt.optName.equals("laser-engraving")) {
            Bitmap overlay = BitmapUtils.loadBitmap(context, getFolderPath(context) + overlayImage);
            if (overlay == null) {
                return bmp;
            }
            // Canvas needs a mutable bitmap, so the loaded image is copied as a mutable ARGB_8888
            // bitmap before drawing.
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bmp);
            // Source and destination are the same rectangle at the origin, so the overlay is drawn
            // unscaled at the top-left and any part beyond the main image's edges is cut off.
            Rect overlayRect = new Rect(0, 0, overlay.getWidth(), overlay.getHeight());
            canvas.drawBitmap(overlay, overlayRect, overlayRect, new Paint());
        }
        return bmp;
    }

    public Bitmap getImageWithOverlay(Context context, boolean showOverlayImage) {
        Bitmap bmp = BitmapUtils.loadBitmap(context, getFolderPath(context) + mainImage);
        // Same layering as getComposedImage, but gated by the caller's flag instead of the cart's
        // frame option.
        if (!AppUtils.isNullOrNullString(overlayImage) && bmp != null && showOverlayImage) {
            Bitmap overlay = BitmapUtils.loadBitmap(context, getFolderPath(context) + overlayImage);
            if (overlay == null) {
                return bmp;
            }
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bmp);
            Rect overlayRect = new Rect(0, 0, overlay.getWidth(), overlay.getHeight());
            canvas.drawBitmap(overlay, overlayRect, overlayRect, new Paint());
        }
        return bmp;
    }

    public String getFolderPath(Context context) {
        // The trailing slash lets image names be appended directly; for folder "abc" the result is
        // the files directory followed by "/abc/".
        return context.getFilesDir() + "/" + folder + "/";
    }

    public Bitmap getMergedImage(Context context) {
        // 载入主图
        Bitmap bitmap = BitmapUtils.loadBitmap(context, getFolderPath(context) + mainImage);
        // With no overlay name, or when the main image fails to load, the loaded main image (or
        // null) is returned unchanged.
        if(bitmap != null && !AppUtils.isNullOrNullString(overlayImage)) {
            Bitmap overlay = BitmapUtils.loadBitmap(context, getFolderPath(context) + overlayImage);
            if (overlay == null) {
                return bitmap;
            }

            // 创建一张新图, 宽度 = overlay.width，高度 = 两图高度之和 - overlay高度的一半
            float overlayHeight = overlay.getHeight();
            int w = overlay.getWidth();
            int halfOverlay = (int) (overlayHeight * 0.5f);
            // Worked example: overlay 400x200 and main 300x500 give halfOverlay 100, w 400 and h
            // 200 + 500 - 100 = 600. For an odd overlay height such as 201, the cast truncates
            // halfOverlay to 100.
            int h = overlay.getHeight() + bitmap.getHeight() - halfOverlay;
            Bitmap merged = BitmapUtils.createSolidColor(w, h, Color.TRANSPARENT);
            Canvas canvas = new Canvas(merged);
            Paint p = new Paint();
            Rect src;
            Rect dst;

            // 主图水平居中
            {
                // In the example dstX = (400 - 300) / 2 = 50, so the main image covers x 50 to 350
                // and y 0 to 500; a main image wider than the overlay gives a negative dstX and is
                // clipped on both sides.
                int dstX = (overlay.getWidth() - bitmap.getWidth()) / 2;

                src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                dst = new Rect(dstX, 0, bitmap.getWidth() + dstX, bitmap.getHeight());
                canvas.drawBitmap(bitmap, src, dst, p);
            }

            // Overlay在下面
            src = new Rect(0, 0, overlay.getWidth(), overlay.getHeight());
            // In the example the overlay covers y 400 to 600, so its top 100 rows lie over the
            // bottom of the main image; it is drawn after the main image, so it stays on top
            // there.
            dst = new Rect(0, bitmap.getHeight() - halfOverlay, overlay.getWidth(), h);
            canvas.drawBitmap(overlay, src, dst, p);

            // 回收
            bitmap.recycle();
            overlay.recycle();
            return merged;
        }
        return bitmap;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public void setOverlayImage(String overlayImage) {
        this.overlayImage = overlayImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mainImage, overlayImage and items are not written, so a Project rebuilt from a parcel
        // has empty image names and must have them set again before any of the image methods can
        // find files.
        dest.writeInt(this.rowId);
        dest.writeString(this.projectId);
        dest.writeString(this.permalink);
        dest.writeString(this.product);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.author);
        dest.writeString(this.createAt);
        dest.writeString(this.appVer);
        dest.writeString(this.device);
        dest.writeString(this.folder);
        dest.writeString(this.projectData);
        dest.writeInt(this.percent);
        dest.writeString(this.state);
        dest.writeString(this.updateTime);
        dest.writeString(this.displayPageCount);
    }

    public Project(Parcel in) {
        // this() runs first so the image names, which are not in the parcel, start as empty
        // strings.
        this();
        this.rowId = in.readInt();
        this.projectId = in.readString();
        this.permalink = in.readString();
        this.product = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.author = in.readString();
        this.createAt = in.readString();
        this.appVer = in.readString();
        this.device = in.readString();
        this.folder = in.readString();
        this.projectData = in.readString();
        this.percent = in.readInt();
        this.state = in.readString();
        this.updateTime = in.readString();
        this.displayPageCount = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild Project objects and arrays; createFromParcel
     * defers to the Parcel constructor.
     */
    public static final Creator<Project> CREATOR = new Creator<Project>() {
        @Override
        public Project createFromParcel(Parcel source) {
            return new Project(source);
        }

        @Override
        public Project[] newArray(int size) {
            return new Project[size];
        }
    };

    public Project(Cursor cursor) {
        this();
        // The cursor must already sit on a row holding every column named below; the image names
        // are not among them and stay empty.
        this.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
        this.projectId = cursor.getString(cursor.getColumnIndex("project_id"));
        this.permalink = cursor.getString(cursor.getColumnIndex("permalink"));
        this.product = cursor.getString(cursor.getColumnIndex("product"));
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        this.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
        this.author = cursor.getString(cursor.getColumnIndex("author"));
        this.createAt = cursor.getString(cursor.getColumnIndex("create_at"));
        this.appVer = cursor.getString(cursor.getColumnIndex("app_ver"));
        this.device = cursor.getString(cursor.getColumnIndex("device"));
        this.folder = cursor.getString(cursor.getColumnIndex("folder"));
        this.projectData = cursor.getString(cursor.getColumnIndex("project_data"));
        this.percent = cursor.getInt(cursor.getColumnIndex("percent"));
        this.state = cursor.getString(cursor.getColumnIndex("state"));
        this.updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
        this.displayPageCount = cursor.getString(cursor.getColumnIndex("display_page_count"));
    }
}
