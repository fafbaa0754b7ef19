/*
 * Per-source permission state and albums, starting not yet determined.
 */
package app.photos

data class PhotoSource(
    val sourceType: SourceType,
    var authorizationStatus: AuthorizationStatus = AuthorizationStatus.NOT_DETERMINED,
    var albums: List<PhotoAlbum> = arrayListOf(),
)
