/*
 * Shows the photos being uploaded in a three-column grid and reflects upload progress, status text
 * and completion on screen. Photo lists and upload counters come from the activity-scoped
 * PhotoPickerViewModel, which other picker screens share. The fragment-scoped
 * PhotoPickerUploadViewModel turns those counters into status, progress, messages and finish
 * events, and this fragment binds them to views. The adapter is a lateinit set in initList, so the
 * list observers and onResume need initViews to have run first.
 */
package com.cyvetra.ver2.controller.photopicker.upload

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import base.BaseBindingFragment
import app.binding.PhotoPickerUploadBinding
import gallery.ItemDailySectionUiModel
import gallery.ItemViewType
import gallery.ItemPhotoUiModel
import app.photopicker.grid.GridSpacingDecoration
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.nav.PhotoPickerViewModel
import app.nav.UploadState
import app.shared.AnimHelper
import photopicker.ui.PhotoListAdapter
import photopicker.upload.PhotoPickerDialog
import photopicker.upload.PhotoPickerUploadViewModel
import app.util2.AppUtils
import app.res2.Id

class PhotoPickerUploadFragment :
    BaseBindingFragment<PhotoPickerUploadBinding>() {

    /**
     * Activity-scoped, so the selected and uploading lists and the counters are the same instances
     * seen by other fragments in this activity.
     */
    private val viewModel: PhotoPickerViewModel by activityViewModels()
    private lateinit var adapter: PhotoListAdapter
    private val uploadViewModel: PhotoPickerUploadViewModel by viewModels()
    private lateinit var itemDecoration: GridSpacingDecoration
    /**
     * Built on the first showExitDialog call and kept, so later calls show the same dialog again.
     */
    private var exitDialog: PhotoPickerDialog? = null

    override fun initViews() {
        super.initViews()
        setupToolbar()

        binding.toolbarLeftAction.setOnClickListener {
            requireView().findNavController().popBackStack()
        }

        // Does the same as the toolbar back action: it returns to the previous destination.
        binding.btnActionAddPhoto.setOnClickListener {
            requireView().findNavController().popBackStack()
        }

        // Only visible after an Uploaded state; see the uploadStatus collector.
        binding.toolbarSecondAction.setOnClickListener {
           showExitDialog()
        }

        initList()
    }

    private fun initList() {
        // Cell width is the screen width minus two 3dp gaps, split three ways; e.g. 1080px wide at
        // density 3 gives (1080 - 9*2) / 3 = 354px.
        val size =
            (requireContext().resources.displayMetrics.widthPixels - AppUtils.dpToPx(requireContext(), 3) * 2) / 3

        // The adapter receives the selected and uploading lists as they are at creation; later
        // uploading lists arrive through the observer in observeViewModel.
        adapter = PhotoListAdapter(
            requireContext(),
            size,
            viewModel.selectedPhotos.value,
            viewModel.uploadingPhotos.value,
            object : PhotoListAdapter.PhotoListener {
                override fun onSectionSelected(item: ItemDailySectionUiModel) {
                }

                override fun onPhotoSelect(item: ItemPhotoUiModel) {
                }

                override fun onPhotoPreview(item: ItemPhotoUiModel) {
                    // Emits the tapped item and the full uploading list before navigating, so the
                    // preview screen can read both from the shared view model; it needs
                    // uploadingPhotos to already hold a value.
                    lifecycleScope.launch {
                        viewModel.previewPhoto.emit(item)
                        viewModel.photoList.emit(viewModel.uploadingPhotos.value!!)
                        findNavController().navigate(Id.action_uploadFragment_to_photoPickerPreviewFragment)
                    }
                }

                override fun onSelectionEmpty() {
                    // Do Nothing
                }

                override fun onPhotoInfo(item: ItemPhotoUiModel) {
                    // Info taps go to the upload view model, which decides what the tap does.
                    uploadViewModel.clickPhotoState(item)
                }

                override fun onLoadMore() {
                    // Do Nothing
                }
            }
        )

        val layoutManager  = GridLayoutManager(context, 3)
        // Photo cells take one of the three columns; every other view type spans the whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val itemViewType = adapter.getItemViewType(position)
                if (itemViewType == ItemViewType.Photo.value) return 1
                return 3
            }
        }

        itemDecoration = GridSpacingDecoration(AppUtils.dpToPx(requireContext(), 3))
        binding.uploadPhotosList.addItemDecoration(itemDecoration)
        binding.uploadPhotosList.adapter = adapter
        binding.uploadPhotosList.layoutManager = layoutManager
        // With no animator, notifyItemChanged redraws a cell without a change animation.
        binding.uploadPhotosList.setItemAnimator(null)
    }

    override fun createBinding() = PhotoPickerUploadBinding.inflate(layoutInflater)

    override fun observeViewModel() {
        super.observeViewModel()
        // Collectors pause while the view is below STARTED and are cancelled when the view
        // lifecycle ends.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            launch {
                uploadViewModel.errorText.collectLatest {
                    binding.errorMessage.text = it
                    AnimHelper.animateView(binding.errorMessage)
                }
            }

            launch {
                uploadViewModel.uploadStatus.collectLatest {
                    // Uploaded shows the completion message and the second toolbar action,
                    // Uploading hides both, and any other state leaves their visibility as it was.
                    when (it) {
                        UploadState.Uploaded -> {
                            binding.uploadCompleteMessage.visibility = View.VISIBLE
                            binding.toolbarSecondAction.visibility = View.VISIBLE
                        }
                        UploadState.Uploading -> {
                            binding.toolbarSecondAction.visibility = View.GONE
                            binding.uploadCompleteMessage.visibility = View.GONE
                        }
                        else -> {
                        }
                    }
                }
            }

            launch {
                uploadViewModel.statusMessage.collectLatest {
                    binding.uploadMessage.text = it
                }
            }

            launch {
                uploadViewModel.completeMessage.collectLatest {
                    binding.uploadCompleteMessage.text = it
                }
            }

            launch {
                // Uses collect rather than collectLatest so that each true event opens the exit
                // dialog; false is ignored.
                uploadViewModel.finishEvents.collect {
                    if (it) showExitDialog()
                }
            }

            launch {
                uploadViewModel.progress.collectLatest {
                    // Only animates when the value differs from what the bar already shows.
                    if (binding.progressBar.progress != it) binding.progressBar.setProgressCompat(
                        it,
                        true
                    )
                }
            }

            launch {
                // observe returns at once, so this coroutine finishes right away; the LiveData
                // observer itself lives as long as viewLifecycleOwner.
                viewModel.uploadingPhotos.observe(viewLifecycleOwner) {
                    // An empty list is ignored, so the grid keeps showing the previous photos.
                    if (it.size > 0) {
                        adapter.currentList = ArrayList(it)
                        // The full refresh is skipped while the RecyclerView is computing its
                        // layout.
                        if (!binding.uploadPhotosList.isComputingLayout) {
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }

            launch {
                viewModel.changedItem.observe(viewLifecycleOwner) {
                    // indexOf matches by equals and gives -1 when the item is not shown, so
                    // unknown items trigger no redraw.
                    val index = adapter.currentList.indexOf(it)
                    if (index > -1 && index < adapter.itemCount) {
                        adapter.notifyItemChanged(index)
                    }
                }
            }

            launch {
                // This collector and the next two reread all four counters on each change, so
                // status is always computed from one consistent snapshot; a change to successCount
                // alone triggers no recompute.
                viewModel.uploadingCount.collect {
                    uploadViewModel.processUploadStatus(
                        context = requireContext(),
                        alreadyUploadCount = viewModel.uploadingCount.value,
                        successCount = viewModel.successCount.value,
                        failCount = viewModel.failureCount.value,
                        totalCount = viewModel.totalCount.value,
                    )
                }
            }

            launch {
                viewModel.totalCount.collect {
                    uploadViewModel.processUploadStatus(
                        context = requireContext(),
                        alreadyUploadCount = viewModel.uploadingCount.value,
                        successCount = viewModel.successCount.value,
                        failCount = viewModel.failureCount.value,
                        totalCount = viewModel.totalCount.value,
                    )
                }
            }

            launch {
                viewModel.failureCount.collect {
                    uploadViewModel.processUploadStatus(
                        context = requireContext(),
                        alreadyUploadCount = viewModel.uploadingCount.value,
                        successCount = viewModel.successCount.value,
                        failCount = viewModel.failureCount.value,
                        totalCount = viewModel.totalCount.value,
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws every cell on resume, for example after coming back from the preview screen.
        adapter.notifyDataSetChanged()
    }

    fun showExitDialog() {
        // Confirming the dialog finishes the whole activity, not just this fragment; since it is
        // not cancelable, back presses and outside touches do not dismiss it.
        if (exitDialog == null) exitDialog = PhotoPickerDialog(requireContext(),
            object : PhotoPickerDialog.DismissListener {
                override fun onConfirmed() {
                    requireActivity().finish()
                }
            })


        exitDialog?.setCancelable(false)
        exitDialog?.show()
    }
}
