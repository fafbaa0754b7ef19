/*
 * Checks that the photo grid groups photos by day and that tapping one opens the preview pager at
 * that photo. Three photos are written, two on a later day and one on an earlier day, and the
 * picker opens its first album. The adapter list mixes day sections with photo entries, so the
 * third photo's position is found through that list rather than by counting cells.
 */
package com.cyvetra.ver2.controller.photopicker

import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.cyvetra.ver2.Ver2Screens
import gallery.ItemDailySectionUiModel
import gallery.ItemPhotoUiModel
import hd.tintint.l.android.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import photopicker.ui.PhotoListAdapter
import java.util.Calendar
import hd.tintint.l.android.StartTest
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoPickerFragmentTest {
    /**
     * Each test gets a fresh folder for the JPEG files, which JUnit removes afterwards.
     */
    @get:Rule
    val dir = TemporaryFolder()

    /**
     * Epoch millis for the given day and hour of a fixed month in the local time zone, with
     * minutes and seconds set to zero.
     */
    private fun at(day: Int, hour: Int) = Calendar.getInstance().apply { set(2024, Calendar.MAY, day, hour, 0, 0) }.timeInMillis

    @Test
    fun photosOfTwoDaysGetTwoDayHeadersAndATapOpensThePager() {
        Ver2Screens.server()
        PickerScreens.photos(dir.root, at(2, 18), at(2, 9), at(1, 12))
        val activity = PickerScreens.openRecent("http://127.0.0.1/project/upload/abc123")

        val grid = PickerScreens.grid(activity)
        // The photos show once their files are decoded.
        Ver2Screens.waitFor { grid.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<ImageView>(R.id.iv_photo_value).drawable != null }
        StartTest.shot(activity, "photo_grid")
        val entries = (grid.adapter as PhotoListAdapter).currentList
        assertEquals(listOf("2024/05/02", "2024/05/01"),
            entries.filterIsInstance<ItemDailySectionUiModel>().map { it.sectionTitle })
        assertEquals(listOf(2, 1), entries.filterIsInstance<ItemDailySectionUiModel>().map { it.photos.size })

        // The third photo (the only one of May 1st) opens the pager on its own page.
        val third = entries.indexOf(entries.filterIsInstance<ItemPhotoUiModel>()[2])
        grid.findViewHolderForAdapterPosition(third)!!.itemView.findViewById<View>(R.id.iv_photo_value).performClick()
        Ver2Screens.waitFor { PickerScreens.destination(activity) == R.id.photoPickerPreviewFragment }
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
        Ver2Screens.waitFor { pager.adapter?.itemCount == 3 }
        // The pager holds all three photos and shows index 2, the tapped third one.
        assertEquals(2, pager.currentItem)
        Ver2Screens.waitFor { pager.findViewById<ImageView>(R.id.iv_photo_value)?.drawable != null }
        StartTest.shot(activity, "photo_preview")
    }
}
