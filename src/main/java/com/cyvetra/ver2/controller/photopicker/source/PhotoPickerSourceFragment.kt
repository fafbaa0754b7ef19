/*
 * Shows the device's photo albums in a two-column grid once storage read permission is settled,
 * and opens the photo grid screen when an album is picked. Permission state runs in a loop: the
 * activity-scoped picker view model publishes the selected source, applyPermissionState reacts to
 * its status, the permission view model emits a source to recheck, and checkStoragePermission
 * either requests READ_EXTERNAL_STORAGE or reports it granted back to the picker view model.
 * Coming back from the system app-settings screen triggers a recheck in onResume. Album lists from
 * the picker view model go straight into the adapter.
 */
package com.cyvetra.ver2.controller.photopicker.source

import photopicker.ui.AlbumAdapter
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import base.BaseBindingFragment
import app.binding.PhotoPickerSourceBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import permission.PermissionViewModel
import app.photos.AuthorizationStatus
import app.photos.PhotoSource
import app.photos.SourceType
import app.nav.PhotoPickerViewModel
import hd.tintint.l.android.R

class PhotoPickerSourceFragment : BaseBindingFragment<PhotoPickerSourceBinding>() {
    private val permissionViewModel by viewModels<PermissionViewModel>()
    /**
     * Scoped to the activity, so any other fragment of the same activity that asks for this view
     * model gets this same instance.
     */
    private val pickerViewModel by activityViewModels<PhotoPickerViewModel>()
    private lateinit var adapter: AlbumAdapter
    /**
     * Set when the settings screen is opened and cleared in onResume, so the recheck runs once per
     * trip to settings.
     */
    private var awaitingSettingsReturn = false
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment reaches STARTED.
     */
    private val permissionRequestLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        onPermissionResult(granted)
    }

    private fun checkStoragePermission() {
        val permission = Manifest.permission.READ_EXTERNAL_STORAGE

        // When permission is already granted, no dialog is shown and AUTHORIZED is reported at
        // once; otherwise the answer arrives later through onPermissionResult.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionRequestLauncher.launch(permission)
        } else {
            pickerViewModel.updateSourcePermission(
                SourceType.DEVICE,
                AuthorizationStatus.AUTHORIZED,
            )
        }
    }

    private fun onPermissionResult(granted: Boolean) {
        if (granted) {
            pickerViewModel.updateSourcePermission(SourceType.DEVICE, AuthorizationStatus.AUTHORIZED)
        } else {
            pickerViewModel.updateSourcePermission(SourceType.DEVICE, AuthorizationStatus.DENIED)
        }
    }

    private fun applyPermissionState(photoSource: PhotoSource) {
        // AUTHORIZED hides the no-permission panel and loads albums; DENIED shows the panel only
        // for the device source; NOT_DETERMINED asks the permission view model, whose
        // permissionState emission leads back to checkStoragePermission; any other status is
        // ignored.
        when (photoSource.authorizationStatus) {
            AuthorizationStatus.AUTHORIZED -> {
                // INVISIBLE rather than GONE, so the panel keeps its space in the layout.
                binding.llNoPermission.visibility = View.INVISIBLE
                pickerViewModel.loadAlbums(photoSource.sourceType)
            }
            AuthorizationStatus.DENIED -> {
                if (photoSource.sourceType == SourceType.DEVICE) {
                    binding.llNoPermission.visibility = View.VISIBLE
                }
            }
            AuthorizationStatus.NOT_DETERMINED -> {
                permissionViewModel.checkPermission(photoSource.sourceType)
            }
            else -> {}
        }
    }

    override fun initViews() {
        super.initViews()
        initToolbar()
        binding.btnActionSetting.setOnClickListener { onSettingsClick(it) }
        setUpRecyclerView()
        // Selects the device source once the view is started, which starts the permission loop.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            launch {
                pickerViewModel.onSourceClick(SourceType.DEVICE)
            }
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // These collectors are suspended whenever the view is not resumed.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            launch {
                permissionViewModel.permissionState.collectLatest { source ->
                    when (source) {
                        SourceType.DEVICE -> checkStoragePermission()
                        else -> { }
                    }
                }
            }

            launch {
                // observe registers a LiveData observer tied to the view lifecycle and returns at
                // once, so this launch finishes immediately.
                pickerViewModel.selectedSource.observe(viewLifecycleOwner) { photoSource ->
                    photoSource?.let { applyPermissionState(it) }
                }
            }

            launch {
                // Each new list replaces the adapter's albums as a whole.
                pickerViewModel.albumList.collectLatest { albums -> adapter.albums = albums }
            }
        }
    }

    private fun onSettingsClick(view: View) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The package URI points the settings screen at this app's own details page.
        val uri = Uri.parse("package:" + context?.packageName)
        intent.data = uri
        requireActivity().startActivity(intent)
        awaitingSettingsReturn = true
    }

    override fun onResume() {
        super.onResume()
        // Re-check the permission once the user comes back from the app settings screen
        if (awaitingSettingsReturn) {
            awaitingSettingsReturn = false
            // The user may have changed the permission in settings, so the status is asked for
            // again.
            permissionViewModel.checkPermission(SourceType.DEVICE)
        }
    }

    private fun initToolbar() {
        // Publishes the close icon and the title through the shared view model for whatever draws
        // the toolbar.
        lifecycleScope.launchWhenCreated {
            launch {
                AppCompatResources.getDrawable(
                    requireContext(),
                    R.drawable.icon_navigationbar_close_dark
                )?.let { drawable ->
                    pickerViewModel.toolbarIcon.emit(drawable)
                }
            }
            launch {
                pickerViewModel.albumName.emit(requireContext().getString(R.string.photo_picker_select_album_title))
            }
        }
    }

    private fun setUpRecyclerView() {
        val context = requireContext()
        adapter = AlbumAdapter(context, object : AlbumAdapter.AlbumListener {
            // The id is compared with album titles; every album whose title matches is passed to
            // selectPhotoAlbum, in list order.
            override fun onAlbumSelected(albumId: String) {
                lifecycleScope.launch {
                    for (album in pickerViewModel.albumList.value) {
                        if (album.title == albumId) {
                            pickerViewModel.selectPhotoAlbum(album)
                        }
                    }
                    val transaction = parentFragmentManager.beginTransaction()
                    findNavController().navigate(R.id.action_photoPickerSourceFragment_to_photoPickerGridFragment)
                    transaction.commit()
                }
            }
        })

        // Span count 2 gives two albums per row.
        val layoutManager = GridLayoutManager(context, 2)
        binding.rvSourceAlbums.adapter = adapter
        binding.rvSourceAlbums.layoutManager = layoutManager

        // With no item animator, replacing the album list does not animate the item changes.
        binding.rvSourceAlbums.itemAnimator = null
    }

    override fun createBinding(): PhotoPickerSourceBinding =
        PhotoPickerSourceBinding.inflate(layoutInflater)
}
