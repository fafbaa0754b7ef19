/*
 * Crops a photo frame's area out of a rendered page bitmap and scales it, and decides per product
 * and page whether a frame still lacks its photo link. The indexed checks (isPhotoMissingAt,
 * isPhotoLinkUnsetAt) wrap the same link and media tests as their single-frame forms. They return
 * false for products outside supportsPhotoLinks, for a null page and for an index out of range.
 */
package app.editor.helper;

import android.content.Context;
import android.graphics.Bitmap;

import app.editor.page.PhotoPageUtils;
import app.sticker.Page2;
import app.util2.AppUtils;
import app.util2.BitmapUtils;

import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;

public class PhotoFrameUtils {

    // crop the frame in the bitmap return a new bitmap
    public static Bitmap cropFrameBitmap(Context context, String product, Bitmap pageBitmap, PhotoFrame frame, Page2.PhotoFrame2 photoFrame2, float ratio) {
        // Layout runs on a clone so the caller's frame keeps its coordinates; the clone's x, y,
        // width and height after layoutPhotoFrame give the crop rectangle.
        PhotoFrame cloneFrame = frame.clone(frame);
        PhotoPageUtils.layoutPhotoFrame(context, product, cloneFrame, photoFrame2);

        // Coordinates are truncated to int; Bitmap.createBitmap throws IllegalArgumentException if
        // the rectangle goes past the page bitmap's bounds.
        Bitmap frameBitmap = Bitmap.createBitmap(pageBitmap, (int) cloneFrame.x, (int) cloneFrame.y, (int) cloneFrame.width, (int) cloneFrame.height);
        // The crop is scaled to the frame's Page2 size times ratio, e.g. a 300x200 frame at ratio
        // 2 gives 600x400.
        Bitmap resizeBitmap = BitmapUtils.scaleBitmapRecycling(frameBitmap, (int) (photoFrame2.getWidth() * ratio), (int) (photoFrame2.getHeight() * ratio), false);
        // Returns null when scaling gave no bitmap or a recycled one.
        if (resizeBitmap != null && !resizeBitmap.isRecycled()) {
            return resizeBitmap;
        }
        return null;
    }

    public static Bitmap scaleBitmap(Bitmap pageBitmap, float maxWidth) {
        // Keeps the aspect ratio: a 2000x1500 page with maxWidth 1000 gives ratio 0.5 and
        // 1000x750; a page narrower than maxWidth is scaled up.
        float ratio = maxWidth / pageBitmap.getWidth();
        return BitmapUtils.scaleBitmapRecycling(pageBitmap, (int) (pageBitmap.getWidth() * ratio), (int) (pageBitmap.getHeight() * ratio), false);
    }

    public static boolean isSupportedProduct(String product) {
        return ProductHelper.isBookProduct(product);
    }

    public static boolean isGeneralPage(String product, Page page) {
        if (page == null)
            return false;

        boolean ret = false;
        // Only book products qualify; flipbook variants need layout "general", other books need
        // "left" or "right", all compared ignoring case.
        if (PhotoFrameUtils.isSupportedProduct(product)) {
            if (product.equalsIgnoreCase("flipbook")
                    || product.equalsIgnoreCase("flipbook-square")) {
                if (page.layoutName.equalsIgnoreCase("general"))
                    ret = true;
            } else {
                if (page.layoutName.equalsIgnoreCase("left")
                        || page.layoutName.equalsIgnoreCase("right"))
                    ret = true;
            }
        }
        return ret;
    }

    public static boolean hasMultiplePhotos(Page page) {
        boolean ret = false;
        if (page == null)
            return ret;

        if (page.photos.size() <= 0)
            return ret;

        // Counts frames whose link fails isNullOrNullString and stops once a second one is found;
        // a null page or a page without frames gives false.
        int count = 0;
        for (PhotoFrame frame : page.photos) {
            if (AppUtils.isNullOrNullString(frame.link)) {
                count++;
            }
            if (count > 1) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean isPhotoMissing(PhotoFrame photoFrame) {
        boolean ret = false;
        // A frame counts as missing its photo when it has an original photo path and a positive
        // mediaId but no link.
        if (!AppUtils.isNullOrNullString(photoFrame.getOriginalPhotoPath()) && photoFrame.mediaId > 0) {
            if (AppUtils.isNullOrNullString(photoFrame.link)) {
                ret = true;
            }
        }
        return ret;
    }

    public static boolean isPhotoMissingAt(String product, Page page, int index) {
        boolean ret = false;
        // Products outside supportsPhotoLinks return false before the page or index is looked at.
        if (!supportsPhotoLinks(product))
            return false;

        if (page == null)
            return ret;

        // Negative or out-of-range indexes give false instead of throwing.
        if (index >= 0 && page.photos.size() > index) {
            PhotoFrame photoFrame = page.photos.get(index);
            if (!AppUtils.isNullOrNullString(photoFrame.getOriginalPhotoPath()) && photoFrame.mediaId > 0) {
                if (AppUtils.isNullOrNullString(photoFrame.link)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public static boolean isPhotoLinkUnset(PhotoFrame photoFrame) {
        boolean ret = false;
        // Only the link is tested; the path and mediaId conditions of isPhotoMissing do not apply
        // here.
        if (AppUtils.isNullOrNullString(photoFrame.link)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Same rule as isPhotoLinkUnset, limited to supportsPhotoLinks products and to valid indexes.
     */
    public static boolean isPhotoLinkUnsetAt(String product, Page page, int index) {
        boolean ret = false;
        if (!supportsPhotoLinks(product))
            return false;

        if (page == null)
            return ret;

        if (index >= 0 && page.photos.size() > index) {
            PhotoFrame frame = page.photos.get(index);
            if (AppUtils.isNullOrNullString(frame.link))
                ret = true;
        }
        return ret;
    }

    public static boolean supportsPhotoLinks(String product) {
        // Compared ignoring case; a null product throws NullPointerException.
        return product.equalsIgnoreCase("postcard")
                || product.equalsIgnoreCase("snapcard4android")
                || product.equalsIgnoreCase("notebook")
                || product.equalsIgnoreCase("notebook-l")
                || ProductHelper.isDeskCalendarProduct(product);
    }
}
