/*
 * A gallery entry for one photo that starts as Deselect, with a mutable state.
 */
package gallery

import app.photos.PhotoData

data class ItemPhotoUiModel(
    val photo: PhotoData?,
    val imageFormat: String = "",
    var state: PhotoState = PhotoState.Deselect,
    var errorMessage: String = "",
    val timeSection: String = ""
) : GalleryItem(ItemViewType.Photo)
