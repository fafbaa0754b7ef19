package app.shared

import android.content.Context
import app.res2.StringResources
import gallery.GalleryItem
import gallery.ItemDailySectionUiModel
import gallery.ItemPhotoUiModel
import gallery.ItemYearlySectionUiModel
import gallery.PhotoAlbumUiModel
import gallery.PhotoState
import java.util.Calendar
import java.util.Date
import java.text.SimpleDateFormat

/**
 * Turns an album's photos (MediaStore rows read by PhotoRepository, newest first) into grid
 * entries, one page per call: each call appends the next PAGE_SIZE photos to the album's entries
 * and returns them all. In a time view album (Recent) the photos are grouped under a yearly header
 * and a daily header ("select all") per day, titled with the app's date format (with the year for
 * days of other years); other albums list photos only.
 */
object PhotoAlbumLoader {
    private const val PAGE_SIZE = 100

    fun loadPhotos(context: Context, album: PhotoAlbumUiModel): ArrayList<GalleryItem> {
        val entries = album.entries
        val loaded = entries.count { it is ItemPhotoUiModel }
        val page = album.photos.drop(loaded).take(PAGE_SIZE)
        val dayFormat = SimpleDateFormat(context.getString(StringResources.photo_picker_display_date_format))
        val dayFormatWithYear =
            SimpleDateFormat(context.getString(StringResources.photo_picker_display_date_format_with_year))
        val calendar = Calendar.getInstance()
        val thisYear = calendar.get(Calendar.YEAR).toString()
        var lastYear = (entries.lastOrNull { it is ItemYearlySectionUiModel } as ItemYearlySectionUiModel?)?.sectionTitle
        var lastDay = entries.lastOrNull { it is ItemDailySectionUiModel } as ItemDailySectionUiModel?
        for (photo in page) {
            val item = if (album.isEditable) {
                val date = Date(photo.date.toLong())
                calendar.time = date
                val year = calendar.get(Calendar.YEAR).toString()
                val day = if (year == thisYear) dayFormat.format(date) else dayFormatWithYear.format(date)
                if (year != lastYear) {
                    lastYear = year
                    entries.add(ItemYearlySectionUiModel(year))
                }
                if (lastDay?.sectionTitle != day) {
                    lastDay = ItemDailySectionUiModel(day)
                    entries.add(lastDay)
                    album.sections?.add(lastDay)
                }
                ItemPhotoUiModel(photo, photo.format, PhotoState.Deselect, "", day).also { lastDay!!.photos.add(it) }
            } else {
                ItemPhotoUiModel(photo, photo.format)
            }
            entries.add(item)
        }
        return ArrayList(entries)
    }
}
