/*
 * Hosts a child navigation graph of photo sources above a horizontal strip of selected photos and
 * an upload status bar, all driven by an activity-scoped PhotoPickerViewModel. initViews builds
 * the repository the view model factory needs, wires back handling and button clicks, and extracts
 * a token from the URL argument. If that argument is missing, it finishes the activity instead.
 * observeViewModel mirrors the view model's flows and LiveData onto the toolbar, selection strip,
 * banner and dialogs. Back presses first pop the child navigation stack and otherwise ask the view
 * model to close.
 */
package com.cyvetra.ver2.controller.photopicker

import android.app.Dialog
import android.graphics.Rect
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ProjectAPI
import hd.tintint.l.android.R
import base.BaseBindingFragment
import app.binding.PhotoPickerBinding
import com.cyvetra.ver2.Ver2MainActivity
import gallery.ItemPhotoUiModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.network.ApiClient
import app.nav.PhotoPickerNavigation
import app.nav.PhotoPickerViewModel
import app.nav.PhotoRepository
import app.nav.PhotoViewModelFactory
import app.nav.UploadState
import photopicker.ui.PreviewAdapter
import app.ui.dialog.ConfirmDialog
import app.util2.AppUtils

class PhotoPickerFragment : BaseBindingFragment<PhotoPickerBinding>() {
    override fun createBinding() = PhotoPickerBinding.inflate(layoutInflater)
    override fun getNavHostFragment() =
        childFragmentManager.findFragmentById(R.id.nav_host_photo_source_fragment_container) as NavHostFragment

    /**
     * Set to true before each navigation out of this screen and reset to false in initViews.
     */
    private var navigating = false

    /**
     * Kept so onNavigateBack and the error dialog can disable it before calling onBackPressed,
     * letting the dispatcher skip this handler and reach the next one.
     */
    private var backPressedCallback: OnBackPressedCallback? = null

    private lateinit var photoRepository: PhotoRepository

    /**
     * photoRepository must be assigned before the first read of viewModel, because the factory
     * lambda reads the lateinit field.
     */
    override fun initViews() {
        super.initViews()
        val projectService = ApiClient.retrofit.create(
            ProjectAPI.Service::class.java
        )
        val projectApiImpl = ProjectAPI(projectService)
        photoRepository = PhotoRepository(requireContext(), projectApiImpl)
        setupNavigation()
        backPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner
        ) {
            // While the child nav host has back stack entries, this callback turns itself off,
            // re-dispatches the press so the next handler pops it, then turns itself back on.
            if (getNavHostFragment().childFragmentManager.backStackEntryCount > 0) {
                isEnabled = false
                requireActivity().onBackPressed()
                isEnabled = true
            } else {
                isEnabled = true
                // With nothing left to pop, closing is delegated to the view model, whose result
                // comes back through navigateBack or closeMessage.
                viewModel.onCloseClick(requireContext())
            }
        }
        val url = arguments?.getString(Ver2MainActivity.INTENT_TAG_URL_VALUE)
        url?.let {
            // The token is the text after the last slash, so a value ending in "/abc?" gives
            // "abc?" and then "abc".
            var token = it.substring(it.lastIndexOf("/") + 1)

            if (token.contains("?")) {
                // Only the '?' characters are removed; any text after them stays, so "abc?x=1"
                // becomes "abcx=1".
                token = token.replace("?", "")
            }
            viewModel.token = token
        } ?: requireActivity().finish()
        navigating = false
        setupRecyclerView()
        binding.goUploadPageText.setOnClickListener {
            onUploadClick(it)
        }
        binding.actionSubmitButton.setOnClickListener {
            onConfirmClick(it)
        }
        binding.toolbarLeftAction.setOnClickListener {
            onBackClick(it)
        }
    }

    /**
     * Gives the outer items full spacing against the edges and inner items half on each side, so
     * two neighbours add up to one full gap. With spacing 16, the first item gets left 16 and
     * right 8, middle items get 8 and 8, and every gap between items is 16. Integer halving with
     * an odd spacing of 15 leaves gaps of 14.
     */
    class SpacingDecoration(
        private val spacing: Int, private val adapter: PreviewAdapter
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            // Calculates for each entry the space between left, right and itself.
            val position = parent.getChildAdapterPosition(view)
            // Views without an adapter position, such as ones being removed, keep whatever offsets
            // they already have.
            if (position == RecyclerView.NO_POSITION) return
            when (position) {
                0 -> {
                    outRect.left = spacing
                    outRect.right = spacing / 2
                }
                // A single item matches the position 0 branch first, so it gets only half spacing
                // on its right.
                adapter.itemCount - 1 -> {
                    outRect.left = spacing / 2
                    outRect.right = spacing
                }
                else -> {
                    outRect.left = spacing / 2
                    outRect.right = spacing / 2
                }
            }
            //Add space between item and parent top
            outRect.top = spacing
        }
    }

    private lateinit var adapter: PreviewAdapter
    private fun setupRecyclerView() {
        adapter = PreviewAdapter(requireContext(), object : PreviewAdapter.PreviewListener {
            override fun onPreviewItemClick(item: ItemPhotoUiModel) {
                // Reads selectedPhotos with !!, so it must already hold a value when a preview is
                // tapped. The list is copied before emitting, and the selection is emitted before
                // the list and the preview request.
                lifecycleScope.launch {
                    viewModel.previewPhoto.emit(item)
                    viewModel.photoList.emit(ArrayList(viewModel.selectedPhotos.value!!))
                    viewModel.showPreview()
                }

            }
        })

        // Spacing is 8 dp converted to pixels for the current screen density.
        binding.poolRecyclerView.addItemDecoration(
            SpacingDecoration(AppUtils.dpToPx(requireContext(), 8), adapter)
        )
        binding.poolRecyclerView.layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.HORIZONTAL, false
        )
        binding.poolRecyclerView.adapter = adapter
        // With no item animator, replacing the items redraws the strip at once, without add or
        // remove animations.
        binding.poolRecyclerView.itemAnimator = null

    }

    private fun onUploadClick(view: View) {
        navigating = true
        findNavController().navigate(PhotoPickerNavigation.toPhotoPickerUpload())
    }

    private fun onConfirmClick(view: View) {
        navigating = true
        // The view model receives a new ArrayList of the adapter's current items rather than the
        // adapter's own list reference. Navigation then goes to the same upload page that
        // onUploadClick opens.
        viewModel.uploadPhotos(ArrayList(adapter.items))
        findNavController().navigate(PhotoPickerNavigation.toPhotoPickerUpload())
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    /**
     * Scoped to the activity, so other fragments in the same activity share this instance. The
     * factory only runs if the activity has no view model of this type yet.
     */
    private val viewModel: PhotoPickerViewModel by activityViewModels {
        PhotoViewModelFactory(photoRepository)
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // Flow collectors pause while the view is below STARTED. The LiveData observers are
        // registered once inside their coroutines and follow viewLifecycleOwner.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            launch {
                viewModel.toolbarIcon.collectLatest {
                    binding.toolbarLeftAction.setImageDrawable(it)
                }
            }
            launch {
                viewModel.albumName.collectLatest {
                    binding.toolbarTitle.text = it
                }
            }
            launch {
                viewModel.selectedPhotos.observe(viewLifecycleOwner) { it ->
                    binding.selectMessageText.text = requireContext().getString(
                        R.string.photo_picker_selected_photo_count_message, it.size
                    )
                    // An empty selection disables the submit button and hides the strip. Any
                    // selection enables the button and shows the strip.
                    adapter.items = it
                    if (it.size > 0) {
                        binding.actionSubmitButton.isEnabled = true
                        binding.poolRecyclerView.visibility = View.VISIBLE
                    } else {
                        binding.actionSubmitButton.isEnabled = false
                        binding.poolRecyclerView.visibility = View.GONE
                    }
                }
            }
            launch {
                viewModel.loading.collectLatest {
                    if (it) {
                        // When loading turns true, the strip scrolls to its last item so the
                        // newest entry is visible.
                        binding.poolRecyclerView.scrollToPosition(
                            adapter.itemCount - 1
                        )
                    }
                }
            }
            launch {
                viewModel.bannerText.collectLatest {
                    binding.uploadStatusText.text = it
                }
            }
            launch {
                // Both counts trigger the same recompute, so a change to either one rebuilds the
                // upload string in the view model.
                viewModel.uploadingCount.collectLatest {
                    processUploadString()
                }
            }
            launch {
                viewModel.totalCount.collectLatest {
                    processUploadString()
                }
            }
            launch {
                viewModel.uploadStatus.collectLatest {
                    when (it) {
                        // Nothing hides every part of the status bar. Uploading and Uploaded
                        // change colours and the progress bar, but they do not restore the
                        // visibility of the views hidden here.
                        UploadState.Nothing -> {
                            binding.progressBar.visibility = View.GONE
                            binding.uploadStatusText.visibility = View.GONE
                            binding.goUploadPageText.visibility = View.GONE
                            binding.uploadStatusBarBackground.visibility = View.GONE
                            binding.uploadDivider.visibility = View.GONE
                        }
                        UploadState.Uploading -> {
                            binding.progressBar.visibility = View.VISIBLE
                            binding.uploadStatusText.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(), R.color.colorGray8V2
                                )
                            )
                            binding.goUploadPageText.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(), R.color.colorSecondary
                                )
                            )
                            binding.uploadStatusBarBackground.background =
                                null
                            binding.uploadDivider.visibility = View.VISIBLE

                        }
                        // Uploaded shows white text on a colorSecondary background and hides the
                        // progress bar.
                        UploadState.Uploaded -> {
                            binding.progressBar.visibility = View.GONE
                            binding.uploadStatusText.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(), R.color.white
                                )
                            )
                            binding.goUploadPageText.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(), R.color.white
                                )
                            )
                            binding.uploadStatusBarBackground.setBackgroundColor(
                                ContextCompat.getColor(
                                    requireContext(), R.color.colorSecondary
                                )
                            )
                        }
                    }
                }
            }
            launch {
                // Empty messages are ignored inside showErrorDialog, so only a non-empty message
                // opens a dialog.
                viewModel.closeMessage.observe(viewLifecycleOwner) {
                    showErrorDialog(it)
                }
            }
            launch {
                viewModel.navigateBack.observe(viewLifecycleOwner) {
                    onNavigateBack(it)
                }
            }
            launch {
                viewModel.openPreview.observe(viewLifecycleOwner) {
                    onPreviewNavigate(it)
                }
            }
        }
    }

    /**
     * The view model builds the upload string from uploadingCount and totalCount, using the
     * context for resources.
     */
    private fun processUploadString() {
        viewModel.processUploadString(requireContext())
    }

    private fun onNavigateBack(navigateBack: Boolean) {
        if (navigateBack) {
            // The callback stays disabled after this, so the press passes beyond this fragment's
            // handler.
            backPressedCallback?.isEnabled = false
            requireActivity().onBackPressed()
        }
    }

    private fun onPreviewNavigate(navigate: Boolean) {
        if (navigate) {
            navigating = true
            findNavController().navigate(PhotoPickerNavigation.toPhotoPickerPreview())
            // LiveData redelivers its latest value to new observers, so setting it back to false
            // stops a recreated view from navigating to the preview again.
            viewModel.openPreview.value = false
        }
    }

    private fun showErrorDialog(message: String) {
        if (message.isNotEmpty()) {
            // Builds a dialog that cannot be cancelled. Confirm leaves the screen the same way
            // onNavigateBack does, and cancel only dismisses the dialog.
            val errorDialog = ConfirmDialog(
                requireContext(),
                null,
                message,
                null,
                null,
                false,
                object : ConfirmDialog.Listener {

                    override fun onConfirm(dialog: Dialog) {
                        dialog.dismiss()
                        backPressedCallback?.isEnabled = false
                        requireActivity().onBackPressed()
                    }

                    override fun onCancel(dialog: Dialog) {
                        dialog.dismiss()
                    }

                }
            )

            errorDialog.setCancelable(false)
            errorDialog.show()
        }
    }
}
