/*
 * Selection and upload states that a gallery photo can be in.
 */
package gallery

enum class PhotoState {
    UnSupport,
    Deselect,
    Select,
    Upload,
    Uploading,
    UploadSuccess,
    UploadFailure
}
