package app.editor.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Loads a whole photo for drawing into a frame: sampled down while it stays at least the frame's
 * size, then turned by its orientation (degrees) plus rotate quarter turns, and mirrored when
 * flip is set. The aspect ratio is kept.
 */
public class BitmapLoader {

    public static Bitmap load(Context context, String path, int reqWidth, int reqHeight, int orientation, int rotate, boolean flip) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            boolean sideways = (orientation + rotate * 90) % 180 != 0;
            int boundWidth = sideways ? reqHeight : reqWidth;
            int boundHeight = sideways ? reqWidth : reqHeight;
            while (options.outWidth / (sampleSize * 2) >= boundWidth && options.outHeight / (sampleSize * 2) >= boundHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = (orientation + rotate * 90) % 360;
        if (degrees == 0 && !flip) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        if (flip) {
            matrix.postScale(-1f, 1f);
        }
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (turned != bitmap) {
            bitmap.recycle();
        }
        return turned;
    }
}
