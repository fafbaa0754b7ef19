/*
 * Shows a three-column photo grid for the album chosen in an activity-scoped picker view model,
 * with an album switcher above it. Adapter callbacks go to the fragment-scoped grid view model,
 * and its flows are collected here and forwarded to the shared picker model, which owns selection,
 * preview, paging and album state. List and album changes from the picker model then drive adapter
 * refreshes, header spacing and the switcher highlight. The first visible position is stored per
 * album title when switching albums and in onPause, and restored when that album's items arrive.
 * The adapter, layout manager and decoration are lateinit and set in setupRecyclerView, so every
 * observer and callback that touches them relies on it having run first.
 */
package com.cyvetra.ver2.controller.photopicker.grid

import base.BaseBindingFragment
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.PhotoPickerGridBinding
import app.nav.PhotoPickerViewModel
import app.photopicker.grid.GridSpacingDecoration
import app.photopicker.grid.PhotoPickerGridViewModel
import app.photos.PhotoAlbum
import app.res2.DrawableRes
import app.shared.AnimHelper
import app.util2.AppUtils
import com.cyvetra.ver2.view.photopicker.ProjectPhotoPickerSourceView
import androidx.appcompat.content.res.AppCompatResources
import gallery.ItemDailySectionUiModel
import gallery.ItemViewType
import gallery.ItemPhotoUiModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.util.Calendar
import photopicker.ui.PhotoListAdapter

class PhotoPickerGridFragment :
    BaseBindingFragment<PhotoPickerGridBinding>() {

    /**
     * Scoped to the activity, so its selection and album state outlive this fragment and are
     * shared with anything else using the same activity.
     */
    private val pickerViewModel: PhotoPickerViewModel by activityViewModels()
    private val gridViewModel: PhotoPickerGridViewModel by viewModels()
    private lateinit var adapter: PhotoListAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var itemDecoration: GridSpacingDecoration
    /**
     * Time in milliseconds of the last top bar toggle accepted. With toggles at 1000 ms and 1200
     * ms, the second is dropped because 200 is not above 300.
     */
    var lastToggleTime = 0L

    override fun createBinding(): PhotoPickerGridBinding {
        return PhotoPickerGridBinding.inflate(layoutInflater)
    }

    override fun initViews() {
        super.initViews()
        initToolbar()
        setupRecyclerView()
        // These read the current values once when started. They do not keep watching; later album
        // changes reach the switcher through the collector of selectedAlbum.
        lifecycleScope.launchWhenStarted {
            launch {
                pickerViewModel.selectedSource.value?.albums
                    ?.let { binding.albumPicker.setPhotoAlbums(ArrayList(it)); }
            }
            launch {
                pickerViewModel.selectedAlbum.value
                    ?.let { binding.albumPicker.setClickedAlbum(it.title) }
            }
        }

        // This 300 ms transition matches the 300 ms toggle window below, where a toggle is skipped
        // while the transition still runs.
        binding.albumPicker.layoutTransition.setDuration(300L)
        binding.albumPicker.listener = (
            object : ProjectPhotoPickerSourceView.PhotoPickListener {
                override fun onPhotoSelected(album: PhotoAlbum) {
                    // The clicked album is matched by comparing each loaded album's title with its
                    // albumId. With no match, the click does nothing. The outgoing album's
                    // position is saved before selectPhotoAlbum replaces selectedAlbum.
                    pickerViewModel.albumList.value.firstOrNull { it.title == album.albumId }
                        ?.let { selected ->
                            pickerViewModel.selectedAlbum.value?.title?.let {
                                pickerViewModel.putScrollPosition(
                                    it,
                                    gridLayoutManager.findFirstVisibleItemPosition()
                                )
                            }
                            pickerViewModel.selectPhotoAlbum(selected)
                            // True makes the refresh observer call notifyDataSetChanged once.
                            gridViewModel.refreshLiveData.value = true
                        }
                }
            }
        )
    }

    override fun observeViewModel() {
        super.observeViewModel()
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            launch {
                gridViewModel.refreshLiveData.observe(viewLifecycleOwner) {
                    if (it) {
                        // RecyclerView throws if notified while it computes a layout, so the full
                        // refresh is skipped in that case rather than deferred.
                        if (!binding.photoGrid.isComputingLayout) {
                            adapter.notifyDataSetChanged()
                        }
                        // Reset even when the refresh was skipped, so a re-observed LiveData does
                        // not replay the last true. The false this posts reaches this observer too
                        // and is ignored.
                        gridViewModel.refreshLiveData.value = false
                    }
                }
            }
            launch {
                gridViewModel.topBarVisibleFlow.collectLatest { show ->
                    val now = Calendar.getInstance().timeInMillis
                    // Ignore toggles that arrive within 300 ms of the previous one
                    if (now - lastToggleTime > 300L) {
                        lastToggleTime = now
                        // The time is already taken at this point, so a toggle dropped here still
                        // blocks the next 300 ms.
                        if (!binding.albumPicker.layoutTransition.isRunning) {
                            if (show) {
                                binding.albumPicker.visibility = View.VISIBLE
                            } else {
                                binding.albumPicker.visibility = View.GONE
                            }
                        }
                    }
                }
            }
            launch {
                gridViewModel.selectPhotoFlow.collectLatest {
                    pickerViewModel.togglePhotoSelection(item = it)
                }
            }
            launch {
                gridViewModel.clickPhotoFlow.collectLatest {
                    // Emits the clicked photo first; the full list is emitted below.
                    pickerViewModel.previewPhoto.emit(it)
                    // Only ItemPhotoUiModel entries are copied. Section headers in the grid entries
                    // are dropped.
                    pickerViewModel.albumItems.value
                        ?.filterIsInstance<ItemPhotoUiModel>()
                        ?.let { selected ->
                            pickerViewModel.photoList.emit(ArrayList(selected))
                        }
                    // The preview is opened only after the clicked photo and the filtered selection
                    // have been emitted.
                    pickerViewModel.showPreview()
                }
            }
            launch {
                gridViewModel.photoStateFlow.collectLatest {
                    // Shows whatever message the grid view model emits, with an animated reveal.
                    binding.errorMessageText.text = it
                    AnimHelper.show(binding.errorMessageText)
                }
            }
            launch {
                pickerViewModel.changedItem.observe(viewLifecycleOwner) { item ->
                    val updateIndex = adapter.currentList.indexOf(item)
                    if (updateIndex > -1) {
                        if (updateIndex < adapter.itemCount) {
                            adapter.notifyItemChanged(updateIndex)
                        }
                    }
                    // A changed photo also refreshes the header of its day
                    if (item is ItemPhotoUiModel) {
                        // Photos with an empty timeSection have no day header to refresh.
                        // Otherwise the first daily header whose title equals it is redrawn.
                        if (item.timeSection.isNotEmpty()) {
                            adapter.currentList
                                .firstOrNull {
                                    it is ItemDailySectionUiModel && it.sectionTitle == item.timeSection
                                }
                                ?.let {
                                    val dailyIndex = adapter.currentList.indexOf(it)
                                    if (dailyIndex > -1) {
                                        if (dailyIndex < adapter.itemCount) {
                                            adapter.notifyItemChanged(dailyIndex)
                                        }
                                    }
                                }
                        }
                    }
                }
            }
            launch {
                // On each album change, the folder name is pushed, the switcher is highlighted,
                // and header spacing is turned on only for editable albums.
                pickerViewModel.selectedAlbum.collectLatest { selected ->
                    selected?.let { album ->
                        pickerViewModel.albumName.emit(album.folderName)
                        binding.albumPicker.setClickedAlbum(album.title)
                        itemDecoration.setHeaderVisible(visible = album.isEditable)
                    }
                }
            }
            launch {
                pickerViewModel.albumItems.observe(viewLifecycleOwner) { list ->
                    adapter.currentList = list
                    pickerViewModel.selectedAlbum.value?.let {
                        val first = pickerViewModel.getScrollPosition(it.title)
                        if (first > 0) {
                            binding.photoGrid.postDelayed({
                                binding.photoGrid.scrollToPosition(first)
                            }, 10)
                        }
                    }
                }
            }
        }
    }

    private fun initToolbar() {
        // Sets the back arrow icon and the current album name once when created; later names come
        // from the selectedAlbum collector.
        lifecycleScope.launchWhenCreated {
            launch {
                AppCompatResources.getDrawable(requireContext(), DrawableRes.ic_toolbar_arrow_left_dark)
                    ?.let { pickerViewModel.toolbarIcon.emit(it) }
            }
            launch {
                pickerViewModel.selectedAlbum.value
                    ?.folderName
                    ?.let { pickerViewModel.albumName.emit(it) }
            }
        }
    }

    private fun setupRecyclerView() {
        // Threshold of 22 dp in pixels, used by the grid view model when it handles scroll deltas.
        gridViewModel.scrollThreshold = AppUtils.dpToPx(requireContext(), 22)
        // Width of a cell is the screen width minus two 3 dp gaps, split three ways with integer
        // division. At 1080 px wide and 3 dp = 9 px: (1080 - 18) / 3 = 354.
        val itemSize = (
            requireContext().resources.displayMetrics.widthPixels - AppUtils.dpToPx(requireContext(), 3) * 2
            ) / 3
        // Snapshots of the selected and uploading photos, taken once when the adapter is built.
        val currentSelectedPhotos = pickerViewModel.selectedPhotos.value
        val currentUploadingPhotos = pickerViewModel.uploadingPhotos.value
        adapter = PhotoListAdapter(
            context = requireContext(),
            itemWidth = itemSize,
            selectedPhotos = currentSelectedPhotos,
            uploadingPhotos = currentUploadingPhotos,
            listener = object : PhotoListAdapter.PhotoListener {
                override fun onPhotoPreview(item: ItemPhotoUiModel) {
                    gridViewModel.clickPhotoViewModel(item = item)
                }

                override fun onPhotoInfo(item: ItemPhotoUiModel) {
                    gridViewModel.clickPhotoState(item = item)
                }

                // Loads the next page for the current album and clears any pending full refresh.
                override fun onLoadMore() {
                    pickerViewModel.selectedAlbum.value?.let {
                        pickerViewModel.loadMorePhoto(requireContext(), photoAlbum = it)
                        gridViewModel.refreshLiveData.value = false
                    }
                }

                // Reloads the album from the start and forces a full redraw.
                override fun onSelectionEmpty() {
                    pickerViewModel.selectedAlbum.value?.let {
                        pickerViewModel.initPhoto(requireContext(), photoAlbum = it)
                        gridViewModel.refreshLiveData.value = true
                    }
                }

                override fun onSectionSelected(item: ItemDailySectionUiModel) {
                    gridViewModel.clickDailySection(item = item)
                }

                override fun onPhotoSelect(item: ItemPhotoUiModel) {
                    gridViewModel.clickSelectPhoto(item = item)
                }
            }
        )
        gridLayoutManager = GridLayoutManager(context, 3)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Indexes currentList directly, so position must lie within the list the adapter
            // currently holds.
            override fun getSpanSize(position: Int): Int {
                // Section headers take the whole row
                return when (adapter.currentList[position].viewType.value) {
                    ItemViewType.YearlySection.value, ItemViewType.DailySection.value -> 3
                    else -> 1
                }
            }
        }
        val itemPadding = AppUtils.dpToPx(requireContext(), 3)
        itemDecoration = GridSpacingDecoration(spacing = itemPadding)
        binding.photoGrid.addItemDecoration(itemDecoration)
        binding.photoGrid.adapter = adapter
        binding.photoGrid.layoutManager = gridLayoutManager
        // No animator, so notifyItemChanged redraws a cell without a crossfade.
        binding.photoGrid.itemAnimator = null
        binding.photoGrid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dy is positive when scrolling down and negative when scrolling up. It is passed
                // on raw and the grid view model decides the top bar state.
                gridViewModel.onListScrolled(dy)
            }
        })
    }

    override fun onPause() {
        // Saved before super so that returning to this album restores the same first row.
        pickerViewModel.selectedAlbum.value?.title?.let {
            pickerViewModel.putScrollPosition(it, gridLayoutManager.findFirstVisibleItemPosition())
        }
        super.onPause()
    }
}
