/*
 * Rasterizes a Page2 layout into an RGB_565 bitmap scaled by a factor. renderBitmap builds an
 * oversized canvas that includes the page's bleed margins and fills it with a background color. It
 * then optionally draws filled photo-frame rectangles with white outlines, striped placeholders
 * for editable text frames, and a drawable over the inner area. Finally it hands the result to
 * cropBitmap, which copies out the inner area and recycles the oversized bitmap. drawSegment and
 * drawTicks shift frames horizontally by the page's binding-left offset so they line up with page
 * coordinates.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import app.sticker.Page2;
import app.util2.BitmapUtils;

/**
 * 将作品渲染成位图的类。
 *
 */
public class BitmapRenderer {

    /**
     * 渲染选项。
     *
     */
    public static class RenderOptions {
        public String backgroundColor = "#FFFFFF";
        public boolean drawItems = true;
        public boolean drawTicks = true;
        public String itemColor = "#FFBFBFBF";
        public String tickColor = "#FF666666";
        public Drawable background;

        /**
         * Values of zero or below keep the page's own size; positive values are in page units and
         * are multiplied by scalar just like the page size.
         */
        public int width = -1;
        public int height = -1;
    }

    /**
     * 渲染指定的作品。
     *
     * @param page 作品
     * @param scalar 缩放值
     * @param options 渲染选项
     * @return 渲染后的位图
     */
    public static Bitmap renderBitmap(Page2 page, float scalar, RenderOptions options) {
        if (options == null) {
            options = new RenderOptions();
        }

        int fullWidth = (int) (page.getWidth() * scalar);
        int fullHeight = (int) (page.getHeight() * scalar);
        int width = options.width > 0 ? (int) (options.width * scalar) : fullWidth;
        int height = options.height > 0 ? (int) (options.height * scalar) : fullHeight;

        // Each bleed is rounded to whole page units before scaling and then truncated, so a bleed
        // of 2.6 at scalar 1.5 becomes 3, then 4.5, then 4 pixels.
        int bleedLeft = (int) (Math.round(page.getBleedLeft()) * scalar);
        int bleedTop = (int) (Math.round(page.getBleedTop()) * scalar);
        int bleedRight = (int) (Math.round(page.getBleedRight()) * scalar);
        int bleedBottom = (int) (Math.round(page.getBleedBottom()) * scalar);

        // 加上出血位。
        int outerWidth = width + (bleedLeft + bleedRight);
        int outerHeight = height + (bleedTop + bleedBottom);

        // 初始化画布。
        Bitmap bitmap = Bitmap.createBitmap(outerWidth, outerHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        ////////////////////////////////////////////////////////////////////////////////
        // 步骤一：加上背景色。

        canvas.drawColor(Color.parseColor(options.backgroundColor));
        if (options.drawItems) {

            paint.setColor(Color.parseColor(options.itemColor));

            // 画不带边框的。
            ArrayList<Page2.PhotoFrame2> frames = page.getPhotoFrames();
            for (Page2.PhotoFrame2 frame : frames) {
                drawSegment(canvas, paint, scalar, frame, page.getBindingLeft());
            }

            // 画区域边框。
            for (Page2.PhotoFrame2 frame : frames) {
                Paint whitePaint = new Paint();
                whitePaint.setStyle(Paint.Style.STROKE);
                whitePaint.setStrokeWidth(3);
                whitePaint.setColor(Color.WHITE);
                drawSegment(canvas, whitePaint, scalar, frame, page.getBindingLeft());
            }
        }
        if (options.drawTicks) {
            paint.setColor(Color.parseColor(options.tickColor));
            drawTicks(canvas, paint, scalar, page);
        }
        if (options.background != null) {
            // The drawable is limited to the inner area and drawn last, so it paints over any
            // items and ticks inside that area.
            options.background.setBounds(bleedLeft, bleedTop, outerWidth - bleedRight, outerHeight - bleedBottom);
            options.background.draw(canvas);
        }
        // 步骤三：裁剪位图以盖掉出血位。
        return cropBitmap(bitmap, bleedLeft, bleedTop, bleedRight, bleedBottom);
    }

    /**
     * Copies the centre region without the given margins into a new bitmap of the same config and
     * recycles src, so callers must not use the source afterwards; returns null when src is null
     * or already recycled.
     */
    private static Bitmap cropBitmap(Bitmap src, float left, float top, float right, float bottom) {
        if (src == null || src.isRecycled()) {
            return null;
        }

        int l = Math.round(left);
        int t = Math.round(top);
        // With a 120-pixel-wide source and 10-pixel margins on each side, w is 100 and the copy
        // starts at x = 10.
        int w = Math.round(src.getWidth() - left - right);
        int h = Math.round(src.getHeight() - top - bottom);
        Bitmap b = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas cv = new Canvas(b);
        Paint p = new Paint();
        cv.drawBitmap(src, new Rect(l, t, l + w, t + h), new Rect(0, 0, w, h), p);
        BitmapUtils.recycleSafely(src);
        return b;
    }

    /**
     * Only x gets the binding-left offset, scaled together with the frame position; y, width and
     * height are only scaled.
     */
    private static void drawSegment(Canvas canvas, Paint paint, float scalar, Page2.PhotoFrame2 frame, float bindingLeft) {
        int x = (int) (frame.getX() * scalar + bindingLeft * scalar);
        int y = (int) (frame.getY() * scalar);
        int width = (int) (frame.getWidth() * scalar);
        int height = (int) (frame.getHeight() * scalar);

        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    private static void drawTicks(Canvas canvas, Paint paint, float scalar, Page2 page) {
        ArrayList<Page2.TextFrame2> frames = page.getTextFrames();
        for (int i = 0; i < frames.size(); ++i) {
            Page2.TextFrame2 frame = frames.get(i);
            if (!frame.isEditable()) {
                continue;
            }

            // viceWidth is a fixed pixel height per stripe, while vOffset, the gap, scales with
            // scalar.
            float viceWidth = 8;
            float vOffset = 4 * scalar;

            float fx = (frame.getX() + page.getBindingLeft()) * scalar;
            float fy = frame.getY() * scalar;
            float fw = frame.getWidth() * scalar;
            float fh = frame.getHeight() * scalar;

            // 行数为零时不断减半行高与间距，直到至少能放下一行。
            int count = (int) (fh / (vOffset + viceWidth));
            // Each halving shrinks the needed row height, so the loop ends for any positive fh: fh
            // 10 at scalar 1 gives 10/12 = 0 rows, then 10/6 = 1.
            while (count == 0 && fh > 0) {
                viceWidth /= 2;
                vOffset /= 2;

                count = (int) (fh / (viceWidth + vOffset));
            }

            // Vertical frames get one 3-pixel bar whose right edge sits at the horizontal centre,
            // and the computed count is not used.
            if (frame.getTextMode().equals("vertical")) {
                float right = fx + fw / 2;
                canvas.drawRect(right - 3, fy, right, fy + fh, paint);
            } else {
                // The frame height is split into 2·count+1 equal bands and the odd bands are
                // filled, leaving gaps above, between and below the stripes: fh 100 at scalar 1
                // gives count 8 and band 5, with stripes at 5–10, 15–20 … 75–80.
                int height = (int) (fh / (count * 2 + 1));
                for (int j = 0; j < count; ++j) {
                    int stripeTop = (j * 2 + 1) * height;
                    int stripeBottom = (j * 2 + 2) * height;
                    canvas.drawRect(fx, fy + stripeTop, fx + fw, fy + stripeBottom, paint);
                }
            }

        }
    }

}
