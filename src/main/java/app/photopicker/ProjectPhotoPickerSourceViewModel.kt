/*
 * Keeps the album list in LiveData, wrapping each album with a mutable selection flag. Two shared
 * flows carry one-shot events: a clicked album goes out on albumFlow, and the list position of a
 * newly selected album goes out on indexFlow. These flows have no replay, so an event emitted
 * while nothing is collecting is dropped.
 */
package app.photopicker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.photos.PhotoAlbum
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class ProjectPhotoPickerSourceViewModel : ViewModel() {

    val albumsLiveData = MutableLiveData<ArrayList<PhotoAlbumViewModel>>()
    private val albumEvents = MutableSharedFlow<PhotoAlbum>()
    val albumFlow get() = albumEvents.asSharedFlow()

    private val indexEvents = MutableSharedFlow<Int>()
    val indexFlow get() = indexEvents

    fun clickAlbum(photoAlbumViewModel: PhotoAlbumViewModel){
        viewModelScope.launch {
            albumEvents.emit(photoAlbumViewModel.photoAlbum)
        }
    }

    fun setAlbumClicked(albumId: String) {
        viewModelScope.launch {
            // Before setAlbums has published a list there is nothing to select, so the call does
            // nothing.
            val selectedAlbums = albumsLiveData.value ?: return@launch
            for (album in selectedAlbums) {
                if (album.photoAlbum.albumId == albumId) {
                    // If the album is already selected, do not toggle it off
                    if (album.isSelected)
                        // Clicking the selected album again emits no index and stops the loop, so
                        // albums after it are not visited.
                        return@launch
                    album.isSelected = true
                    // For example, with albums A, B and C and B clicked, A is cleared, 1 is
                    // emitted and C is cleared afterwards.
                    indexEvents.emit(selectedAlbums.indexOf(album))
                } else {
                    // Deselect other albums
                    if (album.isSelected)
                        album.isSelected = false
                }
            }
        }
    }

    fun setAlbums(albums: ArrayList<PhotoAlbum>) {
        viewModelScope.launch {
            val entries = ArrayList<PhotoAlbumViewModel>()
            for (album in albums) {
                entries.add(PhotoAlbumViewModel(album, false))
            }
            // The list is rebuilt from new wrappers, so any earlier selection is lost.
            albumsLiveData.value = entries
        }
    }

    /**
     * setAlbumClicked changes isSelected in place without setting albumsLiveData again, so
     * observers learn of the change only through indexFlow.
     */
    class PhotoAlbumViewModel(
        val photoAlbum: PhotoAlbum,
        var isSelected: Boolean,
        var holder: RecyclerView.ViewHolder? = null
    )
}
