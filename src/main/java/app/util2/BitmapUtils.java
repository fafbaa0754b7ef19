/*
 * Static helpers for decoding bitmaps and drawing simple transforms on them. Sources are an
 * Integer resource id or any other object, which is turned into a file path with String.valueOf.
 * The loading path runs decodeBounds to read dimensions only, calculateInSampleSize to pick a
 * subsampling factor, a full decode, optional flattening of PNGs onto white, exact scaling, and
 * finally EXIF orientation. addBorder, flattenOnWhite, scaleBitmap and applyExifOrientation
 * recycle the bitmap they are given, so callers must use only the returned one.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * Output grows by borderWidth on every side; e.g. a 100x100 source with borderWidth 10 gives a
	 * 120x120 bitmap with the source drawn at (10,10).
	 */
	public static Bitmap addBorder(Bitmap src, int borderWidth, int borderColor) {
		int dstWidth = src.getWidth() + 2 * borderWidth;
		int dstHeight = src.getHeight() + 2 * borderWidth;
		Bitmap bd = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		// 准备画布
		Canvas c = new Canvas(bd);
		Paint p = new Paint();
		p.setColor(borderColor);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(borderWidth);
		p.setAntiAlias(true);
		// A stroke is centred on the rectangle edge, so insetting by half the width keeps it
		// inside the canvas: with width 10 the rect is (5,5,115,115) and the stroke covers pixels
		// 0-10 and 110-120.
		Rect rec = new Rect(borderWidth / 2, borderWidth / 2, c.getWidth()
				- borderWidth / 2, c.getHeight() - borderWidth / 2);
		c.drawRect(rec, p);
		c.drawBitmap(src, borderWidth, borderWidth, null);
		// The source is recycled here, so the caller must not draw or read it after this call.
		src.recycle();
		return bd;
	}

	/**
	 * Uses the dimensions filled in by a bounds-only decode. If either side exceeds the request,
	 * it returns the smaller floored ratio; e.g. 1000x800 requested as 300x300 gives min(3, 2) =
	 * 2. It returns 1 only when both sides equal the request exactly, and -1 when both are at most
	 * the request with at least one below it.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = -1;

		// When one side is larger and the other smaller than requested, the smaller ratio floors
		// to 0.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = (int) Math.floor((float) height / (float) reqHeight);
			final int widthRatio = (int) Math.floor((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		} else if ((height >= reqHeight) && (width >= reqWidth)) {
			inSampleSize = 1;
		}

		return inSampleSize;
	}

	/**
	 * Builds a solid-colour source, then paints a disc of radius width/2 centred in the bitmap.
	 * SRC_IN keeps the source colour only where the disc is, leaving the rest transparent.
	 */
	public static Bitmap createCircle(int width, int height, int color) {

		Bitmap srcBmp = createSolidColor(width, height, color);
		Bitmap output = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// Only the alpha of this colour matters, because the disc serves as a mask for the SRC_IN
		// draw.
		final int paintColor = 0xFF424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, srcBmp.getWidth(), srcBmp.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(paintColor);
		canvas.drawCircle(srcBmp.getWidth() / 2, srcBmp.getHeight() / 2, srcBmp.getWidth() / 2, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(srcBmp, rect, rect, paint);

		return output;
	}


	/**
	 * Draws an oval filling the bitmap, using radii of half the width and height, then SRC_ATOP
	 * paints the input only where that oval is opaque. The input is not recycled.
	 */
	public static Bitmap roundCorners(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap roundConerImage = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundConerImage);
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);

		canvas.drawRoundRect(rectF, width / 2, height / 2, paint);

		paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(bitmap, 0, 0, paint);

		return roundConerImage;

	}
	
    /**
     * Returns a new ARGB_8888 bitmap filled entirely with color.
     */
    public static Bitmap createSolidColor(int width, int height, int color) {
        Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        Paint paint = new Paint();
        paint.setColor(color);

        canvas.drawRect(0, 0, width, height, paint);
        return background;
}
    /**
     * These wrappers pass -1 to mean no target size or no explicit sample size, and
     * ORIENTATION_NORMAL to mean no reorientation.
     */
    public static Bitmap loadBitmap(Context context, Object objectPathOrResource) {
        return loadBitmapScaledOriented(context, objectPathOrResource, -1, -1, -1, ExifInterface.ORIENTATION_NORMAL);
    }

    public static Bitmap loadBitmapSampled(Context context, Object objectPathOrResource, int inSampleSize) {
        return loadBitmapScaledOriented(context, objectPathOrResource, -1, -1, inSampleSize, ExifInterface.ORIENTATION_NORMAL);
    }

    public static Bitmap loadBitmapSampledOriented(Context context, Object objectPathOrResource, int inSampleSize,
                                                           int exifOrientation) {
        return loadBitmapScaledOriented(context, objectPathOrResource, -1, -1, inSampleSize, exifOrientation);
    }

    public static Bitmap loadBitmapScaledSampled(Context context, Object objectPathOrResouce, int reqWidth, final int reqHeight,
                                                         int inSampleSize) {
        return loadBitmapScaledOriented(context, objectPathOrResouce, reqWidth, reqHeight, inSampleSize, ExifInterface.ORIENTATION_NORMAL);
    }

    /**
     * Any non-positive width or height skips both computed sampling and final scaling. Returns
     * null when decoding fails, since the scale and orientation helpers pass null through.
     */
    public static Bitmap loadBitmapScaledOriented(Context context, Object objectPathOrResource, int width, int height,
                                                          int inSampleSize, int exifOrientation) {
        BitmapFactory.Options decodeOptions = decodeBounds(context, objectPathOrResource);
        boolean convertPNGonWhite = false;
        if (objectPathOrResource instanceof String) {
            File file = new File(String.valueOf(objectPathOrResource));
            // Only existing .png files whose path lacks "tt_cache" are later composited over
            // white.
            if (file.exists() && !file.getPath().contains("tt_cache") && file.getName().toLowerCase().endsWith(".png")) {
                convertPNGonWhite = true;
            }
        }
        if (inSampleSize == -1) inSampleSize = -1;
        // A target size replaces any inSampleSize passed in with the computed one.
        if (width > 0 && height > 0) inSampleSize = calculateInSampleSize(decodeOptions, width, height);
        // Values below 1, such as -1 or 0 from calculateInSampleSize, leave the decoder default of
        // no subsampling.
        if (inSampleSize >= 1) decodeOptions.inSampleSize = inSampleSize;

        // Reuses the options from the bounds pass, so this flag must be cleared or the decode
        // would again return only dimensions.
        decodeOptions.inJustDecodeBounds = false;
        Bitmap bmp = null;
        if (objectPathOrResource instanceof Integer) { // resources
            bmp = BitmapFactory.decodeResource(context.getResources(), (Integer) objectPathOrResource, decodeOptions);
        } else { // file from cache or local storage
            bmp = BitmapFactory.decodeFile(String.valueOf(objectPathOrResource), decodeOptions);
        }
        
        // Flattening runs before scaling and orientation, and it recycles the decoded bitmap.
        if (convertPNGonWhite) {
        	bmp = flattenOnWhite(bmp);
        }

        // Scaling to exactly width x height may change the aspect ratio, and each stage recycles
        // the bitmap from the previous one.
        if (width > 0 && height > 0) {
            return applyExifOrientation(scaleBitmap(bmp, width, height), exifOrientation);
        }

        return applyExifOrientation(bmp, exifOrientation);
    }

    public static Bitmap loadBitmapScaled(Context context, String pathToFile, int width, int height,
                                                  int sizeToSave) {
        return loadBitmapScaledOriented(context, pathToFile, width, height, -1, ExifInterface.ORIENTATION_NORMAL);
    }

    /**
     * Returns ORIENTATION_UNDEFINED when the tag is absent or the file cannot be read, and
     * swallows any Throwable.
     */
    public static int readExifOrientation(String fileName) {
        int exifOrientation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
			try {
				ExifInterface exif = new ExifInterface(fileName);
				exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}
        return exifOrientation;
    }

    public static Bitmap decodeBitmap(Context context, Object objectPathOrResouce) {
        return decodeBitmapWithOptions(context, objectPathOrResouce, -1, -1, -1);
    }

    public static Bitmap decodeBitmapScaled(Context context, Object objectPathOrResouce, int width, int height) {
        return decodeBitmapWithOptions(context, objectPathOrResouce, width, height, -1);
    }

    /**
     * Unlike loadBitmapScaledOriented, the target size only drives subsampling, so the result is
     * never scaled to the exact size or reoriented.
     */
    public static Bitmap decodeBitmapWithOptions(Context context, Object objectPathOrResouce, int width, int height, int inSampleSize) {
        BitmapFactory.Options decodeOptions = decodeBounds(context, objectPathOrResouce);

        if (width > 0 && height > 0) decodeOptions.inSampleSize = calculateInSampleSize(decodeOptions, width, height);
        // An explicit sample size other than -1 wins over the one computed from width and height.
        if (inSampleSize != -1) decodeOptions.inSampleSize = inSampleSize;
        
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;

        Bitmap bmp = null;
        if (objectPathOrResouce instanceof Integer) { // resources
            bmp = BitmapFactory.decodeResource(context.getResources(), (Integer) objectPathOrResouce, decodeOptions);
        } else { // file from cache or local storage
            bmp = BitmapFactory.decodeFile(String.valueOf(objectPathOrResouce), decodeOptions);
        }
        
        if (objectPathOrResouce instanceof String) {
            File file = new File(String.valueOf(objectPathOrResouce));
			// PNG flattening here also skips paths containing "files/greeting-folded-card/", in
			// addition to "tt_cache".
			if (file.exists() && file.getName().toLowerCase().endsWith(".png") 
					&& !file.getPath().contains("tt_cache") && !file.getPath().contains("files/greeting-folded-card/")) {
				bmp = flattenOnWhite(bmp);
			}
        }
        
        return bmp;
    }

    /**
     * With inJustDecodeBounds set, the decoder fills only the outWidth, outHeight and related
     * fields and allocates no pixels. The returned options are meant to be reused for the real
     * decode.
     */
    public static BitmapFactory.Options decodeBounds(Context context, Object objectPathOrResource) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        if (objectPathOrResource instanceof Integer) { // resources
            BitmapFactory.decodeResource(context.getResources(), (Integer) objectPathOrResource, decodeOptions);
        } else { // file from cache or local storage
            BitmapFactory.decodeFile(String.valueOf(objectPathOrResource), decodeOptions);
        }
        return decodeOptions;
    }
    
    /**
     * Uses pixels as the corner radius of a mask drawn over the whole bitmap; SRC_IN then keeps
     * the input only inside the rounded rectangle. The input is not recycled.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, int pixels) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // prepare canvas for transfer
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        int roundPx = pixels;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return result;
    }

	/**
	 * True for the four EXIF orientations that include a mirror; an unreadable file stays at
	 * NORMAL and yields false.
	 */
	public static boolean isMirrored(String filePath) {
		int exif = ExifInterface.ORIENTATION_NORMAL;
		try {
			ExifInterface tempExif = new ExifInterface(filePath);
			exif = tempExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return exif == ExifInterface.ORIENTATION_FLIP_HORIZONTAL
				|| exif == ExifInterface.ORIENTATION_TRANSVERSE
				|| exif == ExifInterface.ORIENTATION_FLIP_VERTICAL
				|| exif == ExifInterface.ORIENTATION_TRANSPOSE;
	}

    /**
     * Drawing over opaque white turns transparent pixels white. The input is recycled, and null
     * passes through unchanged.
     */
    private static Bitmap flattenOnWhite(Bitmap bmp) {
    	if (null == bmp) return null;
    	Bitmap result = BitmapUtils.createSolidColor(bmp.getWidth(), bmp.getHeight(), Color.WHITE);
    	Canvas canvas = new Canvas(result);
    	Rect rec = new Rect(0, 0, result.getWidth(), result.getHeight());
    	canvas.drawBitmap(bmp, rec, rec, new Paint());
    	bmp.recycle();
    	return result;
    }
    
    /**
     * Returns exif angle from filepath
     * @param filePath
     * @return angle
     */
    public static int getExifRotationDegrees(String filePath) {
        // Mirrored orientations report the rotation of their paired case, e.g. FLIP_VERTICAL
        // counts as 180. Unlisted values and read errors give 0.
        int rotation = 0;
        try {
            int exif = 0;
            ExifInterface tempExif = new ExifInterface(filePath);
            exif = tempExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (exif) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotation = 180;
                    break;

                case ExifInterface.ORIENTATION_TRANSPOSE:
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;

                case ExifInterface.ORIENTATION_TRANSVERSE:
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception e) {
        }
        return rotation;
    }
    
    public static void recycleSafely(Bitmap bmp) {
    	if (null != bmp && !bmp.isRecycled()) {
    		bmp.recycle();
    	}
    }

	/**
	 * Scales {@code bitmap} to the specified size
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// Always recycles the original when a new bitmap is made.
		return scaleBitmapRecycling(bitmap, width, height, true);
	}


    /**
     * Scales {@code bitmap} to the specified size.
     */
    public static Bitmap scaleBitmapRecycling(Bitmap bitmap, int width, int height, boolean recycle) {
        if (null == bitmap) return null;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scaleWidth = ((float) width) / bitmapWidth;
        float scaleHeight = ((float) height) / bitmapHeight;
        // When the size already matches, the same instance comes back and is not recycled, even if
        // recycle is true.
        if (bitmapWidth == width && bitmapHeight == height) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Scales each axis independently, e.g. 200x100 to 100x100 uses factors 0.5 and 1.0,
        // without filtering.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
        if (recycle) bitmap.recycle();
        return resizedBitmap;
    }

    /** @return <b>bmp</b> if rotation is not needed */
    public static Bitmap applyExifOrientation(Bitmap bmp, int exifOrientation) {
        // NORMAL and unknown values return bmp itself; every other case builds a new, filtered
        // bitmap from the matrix.
        if (null == bmp) return null;
        final Matrix matrix = new Matrix();
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_NORMAL: // Present
                return bmp;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: // Left-to-right mirror
                matrix.setScale(-1f, 1f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180: // Span-180 rotate
                matrix.setRotate(180f);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: // Top-to-bottom mirror
                matrix.setRotate(180f);
                matrix.postScale(-1f, 1f);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE: // Left-to-right mirror followed by span-270 rotate
                matrix.setRotate(90f);
                matrix.postScale(-1f, 1f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90: // Turn 90
                matrix.setRotate(90f);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE: // Turn 90 from top-to-bottom mirror
                matrix.setRotate(-90f);
                matrix.postScale(-1f, 1f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270: // Turn 270
                matrix.setRotate(-90f);
                break;
            default: // ignore unknown orientation and do not rotate
                return bmp;
        }
        // Create new bitmap
        try {
            // The input is recycled only after the new bitmap exists.
            Bitmap bmpOriented = Bitmap
                    .createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            bmp.recycle();
            return bmpOriented;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Reached only on OutOfMemoryError, in which case bmp is left unrecycled.
        return null;
    }
}
