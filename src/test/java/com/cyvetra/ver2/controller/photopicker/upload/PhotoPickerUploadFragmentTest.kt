/*
 * Checks uploading three picked photos to a project created on the local test server. The test
 * creates a draft project by posting a form and reads its permalink from the reply, writes three
 * photos one second apart, opens the picker for that project's upload URL, selects every photo and
 * submits. The upload screen must report three of three and show the done dialog, and the server
 * must then list three photo hashes for the project.
 */
package com.cyvetra.ver2.controller.photopicker.upload

import android.view.View
import android.widget.TextView
import com.cyvetra.ver2.Ver2Screens
import com.cyvetra.ver2.controller.photopicker.PickerScreens
import gallery.ItemPhotoUiModel
import hd.tintint.l.android.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import photopicker.ui.PhotoListAdapter
import photopicker.upload.PhotoPickerDialog
import hd.tintint.l.android.StartTest
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoPickerUploadFragmentTest {
    @get:Rule
    val dir = TemporaryFolder()

    /**
     * Posts form fields to base/path with OkHttp and returns the body as text; the call blocks the
     * test thread, and the !! throws on a null body.
     */
    private fun post(base: String, path: String, vararg fields: Pair<String, String>): String {
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        return OkHttpClient().newCall(Request.Builder().url("$base/$path").post(form).build()).execute().body()!!.string()
    }

    @Test
    fun threePickedPhotosAreUploadedToTheProject() {
        val server = Ver2Screens.server()
        val base = server.baseUrl()
        // The permalink is the run of word characters inside permalink="…" in the draft reply; the
        // !! fails the test if the reply has none.
        val permalink = Regex("permalink=\"(\\w+)\"").find(post(base, "project/draft", "product_name" to "squarebook"))!!.groupValues[1]
        val now = System.currentTimeMillis()
        PickerScreens.photos(dir.root, now, now - 1000, now - 2000)
        val activity = PickerScreens.openRecent("$base/project/upload/$permalink?")

        val grid = PickerScreens.grid(activity)
        val entries = (grid.adapter as PhotoListAdapter).currentList
        for (photo in entries.filterIsInstance<ItemPhotoUiModel>()) {
            // Each photo is selected through its own iv_selected view, idling after each tap so
            // each selection settles before the next position is looked up.
            grid.findViewHolderForAdapterPosition(entries.indexOf(photo))!!.itemView.findViewById<View>(R.id.iv_selected).performClick()
            Ver2Screens.idle()
        }
        // The server answers only once the upload screen shows the uploads running: answered
        // before, the screen sees them all done at its start, with no progress and no dialog.
        synchronized(server) {
            activity.findViewById<View>(R.id.btn_action_submit).performClick()
            Ver2Screens.waitFor { activity.findViewById<TextView>(R.id.tv_upload_message)?.text?.isNotEmpty() == true }
        }

        Ver2Screens.waitFor { ShadowDialog.getLatestDialog() is PhotoPickerDialog }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        StartTest.shot(ShadowDialog.getLatestDialog().window!!.decorView, "photo_upload_done")
        StartTest.shot(activity, "photo_upload")
        assertEquals("Photo picker upload uploading message 3/3", activity.findViewById<TextView>(R.id.tv_upload_message).text.toString())
        // Counts "hash" keys in the project's photo list, one per uploaded photo.
        assertEquals(3, Regex("\"hash\"").findAll(post(base, "project/photos", "permalink_list" to permalink)).count())
    }
}
