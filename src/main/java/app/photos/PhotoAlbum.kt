/*
 * Album of photos from one source; getFirstPhoto returns null for an empty list instead of
 * throwing.
 */
package app.photos

data class PhotoAlbum(
    val albumId: String = "",
    val title: String = "",
    val isTimeView: Boolean = false,
    var photos: ArrayList<PhotoData> = arrayListOf(),
) {

    fun getFirstPhoto(): PhotoData? {
        return if (photos.isEmpty()) {
            null
        } else {
            photos[0]
        }
    }

}
