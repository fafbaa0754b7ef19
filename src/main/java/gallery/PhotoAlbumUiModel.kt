/*
 * Wraps a PhotoAlbum and reads its fields again on every access, so it does not copy them. title
 * returns albumId, and folderName returns the album's title. The selection fields live only in
 * this model.
 */
package gallery

import app.photos.PhotoAlbum
import app.photos.PhotoData

data class PhotoAlbumUiModel(private val album: PhotoAlbum) {

    val title: String
        get() = album.albumId

    val cover: PhotoData?
        get() = album.getFirstPhoto()

    val folderName: String
        get() = album.title

    val photos: ArrayList<PhotoData>
        get() = album.photos

    val isEditable: Boolean
        get() = album.isTimeView

    var selectedIndexes: ArrayList<Int>? = ArrayList()
        private set
    var selectedCount: Int = 0
    var sections: ArrayList<ItemDailySectionUiModel>? = ArrayList()
        private set
    var entries: ArrayList<GalleryItem> = ArrayList()
        private set
    var selectionMode: Boolean = false
        set(value) {
            field = value
            // Turning selection mode on sets sections and selectedIndexes to null; turning it off
            // leaves them as they are.
            if (value) {
                sections = null
                selectedIndexes = null
            }
        }
}
