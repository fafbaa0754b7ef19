/*
 * Shows a horizontal strip of photo albums inside this FrameLayout and reports the chosen album to
 * a listener. Album clicks go from the adapter to the view model, and the view model's flows then
 * drive the selected-position highlight, scrolling and the listener callback. Albums passed to
 * setPhotoAlbums reach the adapter only through the view model's LiveData. Nothing is observed
 * unless the context is a LifecycleOwner.
 */
package com.cyvetra.ver2.view.photopicker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.AlbumPickerBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.photopicker.AlbumAdapter
import app.photopicker.ProjectPhotoPickerSourceViewModel
import app.photos.PhotoAlbum

class ProjectPhotoPickerSourceView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

  private fun setupRecyclerView() {
    val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    binding.albums.layoutManager = layoutManager
    binding.albums.adapter = adapter
    binding.albums.itemAnimator = null
  }

  private fun observeViewModel() {
    lifecycleOwner?.apply {
      // Collectors run only while the owner is at least STARTED and are suspended below that
      // state.
      lifecycleScope.launchWhenStarted {

        launch {
          viewModel.indexFlow.collectLatest { index ->
            adapter.setSelectedPosition(index)
            // The index can arrive before the albums are submitted, so with 3 items an index of 5
            // sets the highlight but skips scrolling.
            if (index < adapter.itemCount) {
              binding.albums.scrollToPosition(index)
            }
          }
        }

        launch {
          viewModel.albumFlow.collectLatest { item ->
            listener?.onPhotoSelected(item)
          }
        }

        launch {
          // Calling observe does not suspend, so this launch returns at once; the observer stays
          // tied to lifecycleOwner instead.
          viewModel.albumsLiveData.observe(lifecycleOwner) { list ->
            adapter.submitList(list)
              .dispatchUpdatesTo(adapter)
          }
        }
      }
    }
  }


  private val binding: AlbumPickerBinding
  /**
   * This stays null when the context is not itself a LifecycleOwner, and observeViewModel then
   * registers nothing.
   */
  private val lifecycleOwner: LifecycleOwner? = context as? LifecycleOwner
  private val viewModel = ProjectPhotoPickerSourceViewModel()
  private val adapter: AlbumAdapter = AlbumAdapter(context, object : AlbumAdapter.OnAlbumClickListener {
    override fun onAlbumClick(albumViewModel: ProjectPhotoPickerSourceViewModel.PhotoAlbumViewModel) {
      viewModel.clickAlbum(albumViewModel)
    }
  })
  init {
    val layoutInflater = LayoutInflater.from(context)
    // Binding must be assigned first, because both calls below read it.
    binding = AlbumPickerBinding.inflate(layoutInflater, this, true)

    observeViewModel()
    setupRecyclerView()
  }


  fun setClickedAlbum(albumId: String) {
    viewModel.setAlbumClicked(albumId)
  }

  fun setPhotoAlbums(albums: ArrayList<PhotoAlbum>) {
    viewModel.setAlbums(albums)
  }


  /**
   * When this is null, album selections are dropped silently.
   */
  var listener: PhotoPickListener? = null

  interface PhotoPickListener {
    fun onPhotoSelected(album: PhotoAlbum)
  }
}
