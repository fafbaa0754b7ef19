package app.shared

import android.media.ExifInterface

/**
 * Image checks shared by the photo pickers and the editor's photo check.
 */
class ImageUtils {
    companion object {
        /**
         * True for the sRGB colour spaces (by their android.graphics.ColorSpace name), the only
         * ones the pickers and the print check accept.
         */
        @JvmStatic
        fun isSupportedColorSpace(name: String): Boolean {
            return name.contains("sRGB")
        }

        /**
         * The EXIF orientation tag of the file at path; 0 (undefined) when it cannot be read.
         */
        @JvmStatic
        fun getExifOrientation(path: String): Int {
            return try {
                ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
            } catch (e: Exception) {
                0
            }
        }

        /**
         * Clockwise degrees an EXIF orientation turns the picture by.
         */
        @JvmStatic
        fun getExifRotationDegrees(orientation: Int): Int {
            return when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
                ExifInterface.ORIENTATION_TRANSPOSE, ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_TRANSVERSE, ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        }

        /**
         * True for the EXIF orientations that mirror the picture.
         */
        @JvmStatic
        fun isMirroredOrientation(orientation: Int): Boolean {
            return orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL ||
                orientation == ExifInterface.ORIENTATION_TRANSVERSE ||
                orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL ||
                orientation == ExifInterface.ORIENTATION_TRANSPOSE
        }

        /**
         * The short label of an image format given as a MIME type, e.g. "image/png" gives "PNG".
         */
        @JvmStatic
        fun formatLabel(format: String): String {
            return format.substringAfterLast('/').uppercase()
        }
    }
}
