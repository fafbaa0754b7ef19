/*
 * Builds the device state the picker reads and opens the picker on it. photos writes one small
 * JPEG per timestamp, fills the shared rows list with matching MediaStore columns, registers
 * FakeMediaStore under the media authority and grants read storage permission. FakeMediaStore
 * answers every query with all of rows, projected onto the requested columns, so photos must run
 * before openRecent, which launches the main activity with the upload action and URL and taps the
 * first album.
 */
package com.cyvetra.ver2.controller.photopicker

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.cyvetra.ver2.Ver2MainActivity
import com.cyvetra.ver2.Ver2Screens
import hd.tintint.l.android.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import hd.tintint.l.android.StartTest

/**
 * Device photos as MediaStore rows (a fake "media" provider over real files), and the picker
 * opened the way Ver2MainActivity's action 0 opens it.
 */
object PickerScreens {
    /**
     * Ignores the uri, selection and sort, so every query returns every row in insertion order;
     * writes do nothing, with insert giving null and delete and update reporting zero rows.
     */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection)
            // The !! throws on a query without a projection; a column a row lacks comes back as
            // null.
            rows.forEach { row -> cursor.addRow(projection!!.map { row[it] }) }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * Shared by photos and the provider and read at query time, so a later call to photos changes
     * what the next query returns.
     */
    val rows = ArrayList<Map<String, Any?>>()

    /** One photo (a JPEG of its own colour) per date taken (ms), newest first like the app's sort, in the Camera bucket. */
    fun photos(dir: File, vararg taken: Long) {
        // Clearing first drops rows left by an earlier call.
        rows.clear()
        taken.forEachIndexed { i, ms ->
            val file = File(dir, "IMG_$i.jpg")
            // Each photo's colour comes from its index: index 0 is rgb(0, 120, 200), index 1
            // rgb(60, 120, 140), index 2 rgb(120, 120, 80).
            val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(60 * i, 120, 200 - 60 * i)) }
            file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // DATE_TAKEN keeps milliseconds while DATE_ADDED is whole seconds, so 1500 ms is
            // stored as 1500 and 1; every photo sits in bucket 1, Camera.
            rows.add(mapOf(
                MediaStore.Images.Media.DATA to file.path,
                MediaStore.Images.Media.DISPLAY_NAME to file.name,
                MediaStore.Images.Media.DATE_TAKEN to ms,
                MediaStore.Images.Media.DATE_ADDED to ms / 1000,
                MediaStore.Images.Media.MIME_TYPE to "image/jpeg",
                MediaStore.Images.Media.BUCKET_ID to "1",
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME to "Camera",
            ))
        }
        // Registers the provider under MediaStore's authority so the app's content resolver
        // queries reach FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** Opens the picker for the upload URL and taps the first album (Recent). */
    fun openRecent(url: String): Ver2MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), Ver2MainActivity::class.java)
            .putExtra(Ver2MainActivity.INTENT_TAG_ACTION_TYPE, Ver2MainActivity.IntentAction.ActionUploadPhoto.value)
            .putExtra(Ver2MainActivity.INTENT_TAG_URL_VALUE, url)
        // setup() takes the activity through create, start and resume before the waits below.
        val activity = Robolectric.buildActivity(Ver2MainActivity::class.java, intent).setup().get()
        // Waits until the album list has at least one child; an absent list counts as zero.
        Ver2Screens.waitFor { activity.findViewById<RecyclerView>(R.id.rv_source_albums)?.childCount ?: 0 > 0 }
        StartTest.shot(activity, "photo_source")
        activity.findViewById<RecyclerView>(R.id.rv_source_albums).getChildAt(0)
            .findViewById<View>(R.id.iv_photo_value).performClick()
        Ver2Screens.waitFor { activity.findViewById<RecyclerView>(R.id.rv_grid_photo)?.childCount ?: 0 > 0 }
        return activity
    }

    fun grid(activity: Ver2MainActivity): RecyclerView = activity.findViewById(R.id.rv_grid_photo)

    fun destination(activity: Ver2MainActivity) =
        Navigation.findNavController(activity, R.id.nav_host_fragment_container).currentDestination?.id
}
