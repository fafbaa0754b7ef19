package app.shared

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
    }
}
