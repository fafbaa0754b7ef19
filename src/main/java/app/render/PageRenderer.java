/*
 * Paints photos from a template page onto Android bitmaps. drawTemplateItem finds the page whose
 * editIdx matches a JSON item, hands it to drawPageLayout, and pastes the result onto the target
 * bitmap. drawPageLayout resolves the page's Page2 layout and, for each layout photo frame, fits a
 * destination rect to the bitmap and calls drawPhotoInFrame. fitPhotoFrame does the same fitting
 * for one frame, while drawPhotoFrame places a photo at its scaled layout position. Both photo
 * painters fill the rect grey, load the photo at rect size, and fall back to drawPlaceholder when
 * the file is absent or loading fails.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cyvetra.editor.templates.Template;
import com.cyvetra.editor.templates.item.FaceImpl;
import com.cyvetra.editor.templates.item.Layer;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.DrawableIds;
import app.editor.page.BitmapLoader;
import app.editor.page.Logger;
import app.editor.page.TemplateHelper;
import app.sticker.FitMode;
import app.sticker.Page2;
import app.util2.BitmapUtils;

public class PageRenderer {

    /**
     * Builds a rect with the frame's aspect ratio (frame size times level) in the bitmap's own
     * pixel space, paints the photo into that rect of the same bitmap, and returns that bitmap.
     * Codes 990 and 992 give the largest such rect that fits inside the bitmap; 991 gives the
     * smallest one that covers it; any other code keeps the scaled frame size at the origin.
     */
    public static Bitmap fitPhotoFrame(final Context context, Bitmap bitmap, com.cyvetra.editor.templates.item.PhotoFrame frame, int level, FitMode fitMode) {

        int bitmapWidth  = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // 负的宽高按 0 处理
        float frameWidth = ((frame.width>0)?frame.width:0) * level;
        float frameHeight = ((frame.height>0)?frame.height:0) * level;

        float frameLeft = 0, frameTop = 0;
        float newWidth = frameWidth, newHeight = frameHeight;
        float frameRatio = frameWidth / frameHeight;
        float bitmapRatio = (float) bitmapWidth / bitmapHeight;

        // Example: bitmap 1000x500 (ratio 2) and frame 300x300 at level 1 (ratio 1). The bitmap is
        // wider, so newHeight=500, newWidth=300*(500/300)=500 and frameLeft=(1000-500)/2=250,
        // giving the centered square from x 250 to 750.
        if(fitMode.getCode() == 990) {

            if( bitmapRatio >= frameRatio) {

                // Bitmap 比 frame 更扁，高度与 Bitmap 相同

                newWidth = frameWidth * (bitmapHeight / frameHeight);
                newHeight = bitmapHeight;
                frameLeft = (bitmapWidth - newWidth) / 2;
                frameTop = 0;

            } else  {

                // Bitmap 比 frame 更方，宽度与 Bitmap 相同

                newHeight = frameHeight * (bitmapWidth / frameWidth);
                newWidth = bitmapWidth;
                frameTop = (bitmapHeight - newHeight) / 2;
                frameLeft = 0;

            }
        } else if (fitMode.getCode() == 991) {

            // The test is inverted, so the matched side makes the rect overflow the other axis,
            // and frameLeft or frameTop goes negative. The same 1000x500 bitmap with a 300x300
            // frame takes the else branch: newHeight=300*(1000/300)=1000, newWidth=1000,
            // frameTop=(500-1000)/2=-250.
            if( !(bitmapRatio >= frameRatio)) {

                // Bitmap 比 frame 更方，高度与 Bitmap 相同

                newWidth = frameWidth * (bitmapHeight / frameHeight);
                newHeight = bitmapHeight;
                frameLeft = (bitmapWidth - newWidth) / 2;
                frameTop = 0;

            } else {

                // Bitmap 比 frame 更扁，宽度与 Bitmap 相同

                newHeight = frameHeight * (bitmapWidth / frameWidth);
                newWidth = bitmapWidth;
                frameTop = (bitmapHeight - newHeight) / 2;
                frameLeft = 0;

            }

        } else if (fitMode.getCode() == 992) {

            // Same as 990, except that a taller bitmap anchors the rect to the bottom edge instead
            // of centering it.
            if( bitmapRatio >= frameRatio) {

                // Bitmap 比 frame 更扁，高度与 Bitmap 相同

                newWidth = frameWidth * (bitmapHeight / frameHeight);
                newHeight = bitmapHeight;
                frameLeft = (bitmapWidth - newWidth) / 2;
                frameTop = 0;

            } else {

                // Bitmap 比 frame 更方，宽度与 Bitmap 相同，贴底放置

                newHeight = frameHeight * (bitmapWidth / frameWidth);
                newWidth = bitmapWidth;
                frameTop = bitmapHeight - newHeight;
                frameLeft = 0;

            }

        }

        // This second PhotoFrame only holds the destination rect; the frame argument still
        // supplies the photo path, crop and load flags.
        PhotoFrame pFrame = new PhotoFrame();
        pFrame.x = frameLeft;
        pFrame.y = frameTop;
        pFrame.width = newWidth;
        pFrame.height = newHeight;

        // Drawing happens in place on the argument, which is why that same bitmap is returned.
        drawPhotoInFrame(context, bitmap, frame, pFrame, level);

        return bitmap;
    }

    /**
     * Places one photo at the layout frame's position, offset by the page's binding margins and
     * scaled by level. photoFrame2 gives the placement; the template frame gives the photo file,
     * the load flags and a crop rect in original-photo pixels.
     */
    protected static void drawPhotoFrame(final Context context, Bitmap bitmap, com.cyvetra.editor.templates.item.PhotoFrame frame, Page2.PhotoFrame2 photoFrame2, int level, Page2 page2) {

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // A non-positive level would collapse the frame to zero size, so it is forced to 1.
        if(level <=0) level = 1;

        float frameLeft = 0, frameTop = 0;
        float frameWidth = 0, frameHeight = 0;
        int extra = 0;

        // If a getter throws, fields assigned before it keep their values and the rest stay 0, so
        // the fill and photo may target an empty rect.
        try {

            frameLeft = photoFrame2.getX() * level + page2.getBindingLeft() * level;
            frameTop = photoFrame2.getY() * level + page2.getBindingTop() * level;

            frameWidth = photoFrame2.getWidth()*level;
            frameHeight = photoFrame2.getHeight()*level;

            extra = photoFrame2.getExtraIndex();

            Logger.log("DrawPhotoFrame.size", frameLeft, frameTop, frameWidth, frameHeight);

        } catch (Exception e) {

            e.printStackTrace();

        }

        // The grey fill stays visible wherever the photo is transparent or doesn't reach.
        paint.setColor(Color.parseColor("#BFBFBF"));
        canvas.drawRect(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight, paint);

        File photoFile = null;

        Logger.log("DrawPhotoFrame.photo.path", frame.getAbsolutePhotoPath(context));

        Bitmap sourceBitmap = null;

        try {

            // A missing file is raised as an exception so it ends at the placeholder the same way
            // a failed load does.
            photoFile = new File(frame.getAbsolutePhotoPath(context));

            if (!photoFile.exists()) {

                throw new Exception("Image File not exists");

            } else {

                // The loader gets the target size rounded to whole pixels, so the returned bitmap
                // can be smaller than the file; the ratio below makes up for this.
                sourceBitmap = BitmapLoader.load(
                        context,
                        photoFile.getAbsolutePath(),
                        Math.round(frameWidth),
                        Math.round(frameHeight),
                        frame.orientation,
                        frame.rotate,
                        frame.flip);
            }

        } catch (Exception e) {

            e.printStackTrace();

            Logger.log("DrawPhotoFrame.photo.path", "flag-00a");

            BitmapUtils.recycleSafely(sourceBitmap);
            sourceBitmap = null;
        }

        // A recycled bitmap can't be drawn, so it is treated like a failed load.
        if(sourceBitmap != null && !sourceBitmap.isRecycled()) {

            int sourceWidth = sourceBitmap.getWidth();
            int sourceHeight = sourceBitmap.getHeight();

            if(extra>0) {

                // 按额外角度旋转照片

                Matrix matrix = new Matrix();
                // createBitmap with a matrix returns a new bitmap sized to the rotated bounds, so
                // a 90 or 270 degree turn swaps its width and height.
                matrix.postRotate((float)extra,sourceWidth,sourceHeight);
                sourceBitmap = Bitmap.createBitmap(
                        sourceBitmap, 0, 0, sourceWidth,sourceHeight,
                        matrix, true);

            }

            // 原始照片尺寸
            BitmapFactory.Options options = BitmapUtils.decodeBounds(context, photoFile.getAbsolutePath());

            // These swaps follow the same orientation and rotate values passed to the loader. When
            // both apply, they cancel out.
            if(frame.orientation==90 || frame.orientation==270 ) {
                int t = options.outWidth;
                options.outWidth = options.outHeight;
                options.outHeight = t;
            }

            if(frame.rotate ==1 || frame.rotate ==3 ) {
                int t = options.outWidth;
                options.outWidth = options.outHeight;
                options.outHeight = t;
            }

            float ratio = 1;

            // ratio maps crop coordinates in original pixels to loaded-bitmap pixels, using the
            // axis where the photo exceeds the crop most. Example: original 4000x3000, loaded
            // 1000x750, crop 2000x2000 at x 400. Since 2000 > 1000, ratio=1000/4000=0.25 and the
            // source rect is (100,0,600,500).
            if(options.outWidth - frame.width > options.outHeight - frame.height) {

                // 按宽度压缩
                ratio = (float)(sourceBitmap.getWidth()) / options.outWidth;

            } else {

                // 按高度压缩
                ratio = (float)(sourceBitmap.getHeight()) / options.outHeight;

            }

            // Source edges are truncated while destination edges are rounded; the right edge adds
            // two truncated values, so the source can be up to about 2px narrower.
            float sourceRectX = ratio * frame.x;
            float sourceRectY = ratio * frame.y;
            float sourceRectW = ratio * frame.width;
            float sourceRectH = ratio * frame.height;

            // The source crop is stretched to the destination rect. With a null paint, the
            // antialias and filter settings above are not used for the photo.
            canvas.drawBitmap(sourceBitmap,
                    new Rect(
                            (int) sourceRectX,
                            (int) sourceRectY,
                            (int) sourceRectX + (int) sourceRectW,
                            (int) sourceRectY + (int) sourceRectH
                    ),
                    new Rect(
                            Math.round(frameLeft),
                            Math.round(frameTop),
                            Math.round(frameLeft + frameWidth),
                            Math.round(frameTop + frameHeight)
                    ),
                    null);

        } else {

            drawPlaceholder(context, canvas, paint, frameLeft, frameTop, frameWidth, frameHeight);


        }

        // This frees the loaded copy, or the rotated copy, which belongs only to this call.
        BitmapUtils.recycleSafely(sourceBitmap);
        sourceBitmap = null;

    }

                    /**
                     * Centers the no_photo drawable in the frame so that, across the frame's
                     * shorter side, it spans a third of it. Example: a 600x300 frame and a 200x200
                     * holder give holderWidth 100 and ratio 0.5, so the holder is drawn 100x100
                     * with its left edge at frameLeft+250.
                     */
                    private static void drawPlaceholder(final Context context, Canvas canvas, Paint paint, float frameLeft, float frameTop, float frameWidth, float frameHeight) {

                        Bitmap bitmapHolder = BitmapFactory.decodeResource(context.getResources(), DrawableIds.no_photo);

                        float holderWidth = 0;
                        float holderRatio = 0;

                        if(frameWidth > frameHeight) {     // 横向

                            holderWidth = frameHeight / 3;
                            holderRatio = (float)holderWidth / (float)bitmapHolder.getHeight();

                        } else {

                            holderWidth = frameWidth / 3;
                            holderRatio = (float)holderWidth / (float)bitmapHolder.getWidth();


                        }

                        float holderShowWidth = bitmapHolder.getWidth() * holderRatio;
                        float holderShowHeight = bitmapHolder.getHeight() * holderRatio;

                        int holderLeft = (int)(frameLeft + frameWidth / 2 - holderShowWidth / 2);
                        int holderTop = (int)(frameTop + frameHeight/2 - holderShowHeight/2 );

                        canvas.drawBitmap(bitmapHolder, new Rect(0, 0, bitmapHolder.getWidth(), bitmapHolder.getHeight()),
                                new Rect(holderLeft, holderTop, (int)(holderShowWidth) + holderLeft, (int)(holderShowHeight) + holderTop), paint);

                        // The drawable is decoded fresh on each call, so it is recycled right
                        // after drawing.
                        bitmapHolder.recycle();

                    }

    /**
     * Draws the page layout whose editIdx matches the item into a temporary bitmap, then pastes it
     * onto targetBitmap at the item's scaled position.
     */
    public static void drawTemplateItem(final Context context, Bitmap targetBitmap, Template template, Layer layer, JSONObject item, int screenLevel) {

        // optInt returns 0 and optDouble returns NaN for missing keys. NaN cast to int is 0, and
        // createBitmap throws on a zero dimension, so width and height must be present and at
        // least 1.
        final int rotation = item.optInt("rotation");
        final float left = (float)item.optDouble("x");
        final float top  = (float)item.optDouble("y");
        final float width = (float)item.optDouble("width");
        final float height = (float)item.optDouble("height");
        final int idx = item.optInt("idx");
        final int editIdx = item.optInt("editIdx");

        // The cast comes before the multiply, so fractions are dropped first: width 120.7 at level
        // 2 gives 240, not 241.
        Bitmap bitmap = Bitmap.createBitmap((int)(width) * screenLevel, (int)(height) * screenLevel, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);

        Page pageLayout = null;

        // With editIdx 0 there is no search, and the method returns without drawing. Otherwise the
        // first matching page across all faces wins.
        if(editIdx!=0) {

            for(FaceImpl face: template.getFaces()) {

                for(Page  page: face.pages) {

                    if(page.editIdx == editIdx) {

                        pageLayout = page;
                        break;

                    }

                }

                if(pageLayout!=null) break;

            }

        }

        if(pageLayout==null) return;

        // Uses cover fitting (991) for the landscape desk calendar product and inside fitting
        // (990) for all others. drawPageLayout draws in place and returns the bitmap it was given.
        bitmap = PageRenderer.drawPageLayout(context, pageLayout.getLayerByType("layout"), template, bitmap, pageLayout, screenLevel, template.product.equals("desk-calendar-landscape") ?  991 : 990);

        // The position is scaled by screenLevel, like the size.
        canvas.drawBitmap(bitmap, left*screenLevel, top*screenLevel, new Paint());

    }

    /**
     * Same load, crop and placeholder steps as drawPhotoFrame, but targetFrame is already in
     * targetBitmap pixels, so no level scaling, binding offset or extra rotation is applied.
     */
    protected static void drawPhotoInFrame(final Context context, Bitmap targetBitmap, com.cyvetra.editor.templates.item.PhotoFrame frame, PhotoFrame targetFrame, int screenLevel) {

        Canvas canvas = new Canvas(targetBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        float frameLeft = targetFrame.x, frameTop = targetFrame.y;
        float frameWidth = targetFrame.width, frameHeight = targetFrame.height;

        paint.setColor(Color.parseColor("#BFBFBF"));
        canvas.drawRect(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight, paint);

        File photoFile = null;

        Logger.log("DrawPhotoFrame.photo.path", frame.getAbsolutePhotoPath(context));

        Bitmap sourceBitmap = null;

        try {

            photoFile = new File(frame.getAbsolutePhotoPath(context));

            if (!photoFile.exists()) {

                throw new Exception("Image File not exists");

            } else {

                sourceBitmap = BitmapLoader.load(
                        context,
                        photoFile.getAbsolutePath(),
                        Math.round(targetFrame.width),
                        Math.round(targetFrame.height),
                        frame.orientation,
                        frame.rotate,
                        frame.flip);
            }

        } catch (Exception e) {

            e.printStackTrace();

            Logger.log("DrawPhotoFrame.photo.path", "flag-00a");

            BitmapUtils.recycleSafely(sourceBitmap);
            sourceBitmap = null;
        }

        if(sourceBitmap != null && !sourceBitmap.isRecycled()) {

            // 原始照片尺寸
            BitmapFactory.Options options = BitmapUtils.decodeBounds(context, photoFile.getAbsolutePath());

            if(frame.orientation==90 || frame.orientation==270 ) {
                int t = options.outWidth;
                options.outWidth = options.outHeight;
                options.outHeight = t;
            }

            if(frame.rotate ==1 || frame.rotate ==3 ) {
                int t = options.outWidth;
                options.outWidth = options.outHeight;
                options.outHeight = t;
            }

            float ratio = 1;

            // The crop is mapped as in drawPhotoFrame: the axis where the original exceeds the
            // crop most sets the ratio.
            if(options.outWidth - frame.width > options.outHeight - frame.height) {

                // 按宽度压缩
                ratio = (float)(sourceBitmap.getWidth()) / options.outWidth;

            } else {

                // 按高度压缩
                ratio = (float)(sourceBitmap.getHeight()) / options.outHeight;

            }

            float sourceRectX = ratio * frame.x;
            float sourceRectY = ratio * frame.y;
            float sourceRectW = ratio * frame.width;
            float sourceRectH = ratio * frame.height;

            canvas.drawBitmap(sourceBitmap,
                    new Rect(
                            (int) sourceRectX,
                            (int) sourceRectY,
                            (int) sourceRectX + (int) sourceRectW,
                            (int) sourceRectY + (int) sourceRectH
                    ),
                    new Rect(
                            Math.round(targetFrame.x),
                            Math.round(targetFrame.y),
                            Math.round(targetFrame.x + targetFrame.width),
                            Math.round(targetFrame.y + targetFrame.height)
                    ),
                    null);

        } else {

            drawPlaceholder(context, canvas, paint, targetFrame.x, targetFrame.y, targetFrame.width ,targetFrame.height);

        }

    }

    /**
     * Resolves the layout for page, then paints each layout photo frame i with page.photos.get(i),
     * so page.photos needs at least as many entries as the layout has frames. It draws on bg in
     * place and returns it.
     */
    public static Bitmap drawPageLayout(final Context context, final Layer layer, final Template template, Bitmap bg, Page page, int level, int fit) {

        // The layout cached by the project editor is preferred. The raw layouts resource for the
        // product is read only when that lookup returns null.
        Page2 page2 = app.card.ProjectEditor.getInstance().getPageLayout(page);

        if(page2==null) {

            String str = app.card.ProjectEditor.readRawText(context, TemplateHelper.getLayoutsResId(template.product));

            JSONObject jsonObject = null;

            try {

                // Malformed JSON is caught and leaves page2 null; the entry for the page is looked
                // up by its layoutId key.
                jsonObject = new JSONObject(str);

                page2 = new Page2(jsonObject.optJSONObject(page.layoutId));

            } catch (JSONException e) {

                e.printStackTrace();

            }

        }

        // Without a layout, bg comes back unchanged.
        if(page2==null) {

            return bg;

        }

        ArrayList<Page2.PhotoFrame2> photoFrame2List = page2.getPhotoFrames();

        float ratio = 1.0f;

        for(int i=0; i<photoFrame2List.size(); i++) {

            Page2.PhotoFrame2 photoFrame2 = photoFrame2List.get(i);

            // These bounds are reset on each pass, so against the sentinels left and top take this
            // frame's edges. right and bottom take them only when they are positive; otherwise
            // they stay 0. tLeft and tTop include the binding offsets, while tRight and tBottom do
            // not.
            float left = Float.MAX_VALUE, top = Float.MAX_VALUE;
            float right = 0, bottom = 0;

            float tLeft = photoFrame2.getX() + page2.getBindingLeft();
            float tTop = photoFrame2.getY() + page2.getBindingTop();
            float tRight = photoFrame2.getX() + photoFrame2.getWidth();
            float tBottom = photoFrame2.getY() + photoFrame2.getHeight();

            left = (tLeft < left) ? tLeft : left;
            top = (tTop < top) ? tTop : top;
            right = (tRight > right) ? tRight : right;
            bottom = (tBottom > bottom) ? tBottom : bottom;

            // 此后 right、bottom 保存缩放后的宽和高
            right = (right - left) * level;
            bottom = (bottom - top) * level;

            float scaledLeft = left * level;
            float scaledTop = top * level;

            float photoLeft = 0;
            float photoTop = 0;

            float frameRatio = right / bottom;
            float bitmapRatio = (float) bg.getWidth() / bg.getHeight();

            // Example: bg 800x400 and a scaled frame 300x300. Since 2 >= 1, ratio=400/300, the
            // rect becomes 400x400 and photoLeft=(800-400)/2=200.
            if (fit == 990) {

                if (bitmapRatio >= frameRatio) {

                    // Bitmap 比 frame 更扁，高度与 Bitmap 相同
                    ratio = bg.getHeight() / bottom;
                    right *= ratio;
                    bottom = bg.getHeight();

                    photoLeft = (bg.getWidth() - right) / 2;
                    photoTop = 0;
                } else {

                    // Bitmap 比 frame 更方，宽度与 Bitmap 相同
                    ratio = bg.getWidth() / right;
                    bottom *= ratio;
                    right = bg.getWidth();

                    photoTop = (bg.getHeight() - bottom) / 2;
                    photoLeft = 0;

                }

            } else if (fit == 991) {

                // Cover fitting: the rect fills bg on both axes and overflows one of them, so
                // photoLeft or photoTop can be negative.
                if (!(bitmapRatio >= frameRatio)) {

                    // Bitmap 比 frame 更方，高度与 Bitmap 相同
                    ratio = bg.getHeight() / bottom;
                    right *= ratio;
                    bottom = bg.getHeight();

                    photoLeft = (bg.getWidth() - right) / 2;
                    photoTop = 0;

                } else {

                    // Bitmap 比 frame 更扁，宽度与 Bitmap 相同
                    ratio = bg.getWidth() / right;
                    bottom *= ratio;
                    right = bg.getWidth();

                    photoTop = (bg.getHeight() - bottom) / 2;
                    photoLeft = 0;

                }

            } else {

                // Any other fit code keeps the scaled size and places it at the origin of bg.
                ratio = 1.0f;

            }

            left = scaledLeft * ratio;
            top = scaledTop * ratio;

            // The rect's position depends only on bg and the frame size; the frame's layout
            // position is not used in it.
            PhotoFrame photoFrame = new PhotoFrame();
            photoFrame.x = photoLeft;
            photoFrame.y = photoTop;
            photoFrame.width = right;
            photoFrame.height = bottom;

            // Every frame paints into the same bg, so later frames cover earlier ones wherever
            // they overlap.
            drawPhotoInFrame(context, bg, page.photos.get(i), photoFrame, level);

        }

        return bg;
    }


}
