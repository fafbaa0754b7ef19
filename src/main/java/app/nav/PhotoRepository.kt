/*
 * Builds the photo picker's data from the device image store and sends a chosen photo to the
 * server. Collecting the albums flow queries MediaStore for all external images, newest ID first.
 * It groups the rows by bucket into PhotoAlbum objects and also puts each dated photo into a
 * leading recent album. It then sorts every album by date and moves the Camera and Screenshots
 * albums to the second and third slots before emitting the list once. uploadPhoto puts EXIF
 * orientation data and an MD5 of the file into the request parameters and hands them, with the
 * token, to ProjectAPI.
 */
package app.nav

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import app.api.ProjectAPI
import app.network.ApiResponse
import app.network.Result
import app.photos.PhotoAlbum
import app.photos.PhotoData
import app.photos.PhotoSource
import app.photos.SourceType
import app.res2.StringResources
import app.shared.AppInfoParams
import app.shared.ImageUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections

class PhotoRepository(
    val context: Context?,
    private val projectAPI: ProjectAPI,
) {
    /**
     * Cold flow: the query runs again on each collection and emits one list, which is empty when
     * the context or the returned cursor is null.
     */
    val albums: Flow<ArrayList<PhotoAlbum>> =
        flow {
            val albumList = ArrayList<PhotoAlbum>()

            val externalContentUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projection =
                arrayOf(
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                )
            val selectionClause = null
            val selectionArgs = null
            val sortOrder = "${MediaStore.Images.Media._ID} DESC"
            val query: Cursor? =
                context?.contentResolver
                    ?.query(externalContentUri, projection, selectionClause, selectionArgs, sortOrder)
            // use closes the cursor even if the loop throws; context cannot be null here, because
            // a non-null cursor only comes from querying through it.
            query?.use { cursor ->
                val albumRecent =
                    PhotoAlbum(
                        "album_default_recent",
                        context!!.getString(StringResources.photo_album_recent_title),
                        true,
                    )
                // The recent album sits at index 0 whenever a cursor exists, which the later swaps
                // into indices 1 and 2 rely on.
                albumList.add(albumRecent)

                try {
                    // A missing column throws here, and the outer catch then leaves only the
                    // recent album in the list.
                    val columnNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                    val columnDataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    val columnBucketIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
                    val columnBucketNameIndex =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                    val columnMimeTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)
                    while (cursor.moveToNext()) {
                        // Per-row catch: a row that fails to read is logged and skipped, and the
                        // loop moves on to the next row.
                        try {
                        val filename = cursor.getString(columnNameIndex)
                        val data = cursor.getString(columnDataIndex)
                        // DATE_ADDED is read only when the DATE_TAKEN column lookup throws, not
                        // when its value is null.
                        val dateTaken: String? =
                            try {
                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN))
                            } catch (e: Exception) {
                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED))
                            }
                        val mimeType = cursor.getString(columnMimeTypeIndex)
                        val bucketId = cursor.getString(columnBucketIdIndex)
                        val bucketName = cursor.getString(columnBucketNameIndex)

                        // Linear search by bucket id: the first row of a bucket creates its album,
                        // and later rows of that bucket reuse it.
                        var album = albumList.firstOrNull { it.albumId == bucketId }
                        if (album == null) {
                            album =
                                PhotoAlbum(
                                    bucketId,
                                    bucketName,
                                )
                            albumList.add(album)
                        }

                        // With no date value, the file's modification time is used; a photo that
                        // has neither is left out of every album.
                        var galleryDate = dateTaken
                        if (galleryDate == null) {
                            File(data).let {
                                if (it.lastModified() > 0) {
                                    galleryDate = it.lastModified().toString()
                                }
                            }
                        }
                        if (galleryDate != null) {
                            val photo = PhotoData(SourceType.DEVICE, data, galleryDate!!, mimeType)
                            album.photos.add(photo)

                            // The same PhotoData instance goes into both its bucket album and the
                            // recent album.
                            albumRecent.photos.add(photo)
                        }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    cursor.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            var albumCamera: PhotoAlbum? = null
            var albumScreenshots: PhotoAlbum? = null
            // Titles are compared in lowercase, so "Camera" and "CAMERA" both match; if several
            // albums match, the last one wins.
            for (album in albumList) {
                if (album.title.lowercase() == "camera") {
                    albumCamera = album
                } else if (album.title.lowercase() == "screenshots") {
                    albumScreenshots = album
                }

                if (album.photos.size > 1) {
                    // Comparing second to first sorts newest first, so dates 300, 100, 200 become
                    // 300, 200, 100; each date must parse as a Long.
                    album.photos.sortWith { first, second -> second.date.toLong().compareTo(first.date.toLong()) }
                }
            }

            if (albumCamera != null) {
                // Moves Camera to index 1, just behind the recent album; the album that was there
                // takes Camera's old slot.
                Collections.swap(albumList, 1, albumList.indexOf(albumCamera))
            }
            // Runs after the Camera swap and looks up the Screenshots index afresh, since that
            // swap may have moved it.
            if (albumScreenshots != null && albumList.size > 2) {
                Collections.swap(albumList, 2, albumList.indexOf(albumScreenshots))
            }

            emit(albumList)
        }

    /**
     * Reads the file into one array sized by its length and hashes it; a read failure is only
     * logged, and hashing still goes ahead on the array.
     */
    private fun computeMd5(file: File): String {
        val size = file.length().toInt()
        val bytes = ByteArray(size)
        try {
            val buf = BufferedInputStream(FileInputStream(file))
            buf.read(bytes, 0, bytes.size)
            buf.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        var sb: StringBuffer? = null
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(bytes)
            val messageDigest = digest.digest()

            sb = StringBuffer()
            for (index in messageDigest.indices) {
                // Writes the high nibble, then the low nibble, so leading zeros are kept: byte
                // 0x0A gives "0" then "a", and 0xAF (-81 as an Int, masked) gives "a" then "f".
                sb.append(Integer.toHexString((messageDigest[index].toInt() and 0xF0) shr 4))
                sb.append(Integer.toHexString((messageDigest[index].toInt() and 0x0F) shr 0))
            }
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // If MessageDigest has no MD5, sb stays null and the result is empty.
        return if (sb != null) sb.toString() else ""
    }

    /**
     * With showAll, every SourceType is offered in declaration order; otherwise only the device
     * source is offered.
     */
    fun listSources(showAll: Boolean): ArrayList<PhotoSource> {
        val sourceList = ArrayList<PhotoSource>()
        if (showAll) {
            for (entry in SourceType.entries) {
                sourceList.add(PhotoSource(entry))
            }
        } else {
            sourceList.add(PhotoSource(SourceType.DEVICE))
        }
        return sourceList
    }

    suspend fun uploadPhoto(
        token: String,
        file: File,
    ): Result<ApiResponse<Unit?>?> {
        // The orientation is read once and yields both the rotation in degrees and the mirrored
        // flag below.
        val orientation: Int = ImageUtils.getExifOrientation(file.path)
        val params: MutableMap<String, String> = AppInfoParams.create()
        params.put("expected_hash", computeMd5(file))
        params.put("rotate", ImageUtils.getExifRotationDegrees(orientation).toString())
        // flip is "1" for mirrored orientations and "0" otherwise.
        params.put("flip", if (ImageUtils.isMirroredOrientation(orientation)) "1" else "0")
        params.put("app", "YOUR_APP_ID")
        params.put("format", "json")
        return projectAPI.upload(token, file, params)
    }
}
