/*
 * Shows the picker's photos as swipeable full-screen pages and keeps a state icon or loading
 * animation in step with the page being shown. The photoList flow fills the pager and jumps to the
 * current preview photo. Each page change pushes that photo into previewPhoto. previewPhoto and
 * changedItem both feed applyState, which turns a PhotoState into icon visibility and image.
 * Tapping the icon asks sharedViewModel to upload the current photo, and a selectedPreview value
 * is passed on to togglePhotoSelection.
 */
package com.cyvetra.ver2.controller.photopicker.preview

import android.animation.ValueAnimator
import android.view.View
import app.shared.AnimHelper
import base.BaseBindingFragment
import androidx.core.view.get
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.binding.PhotoPickerPreviewBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import gallery.ItemPhotoUiModel
import gallery.PhotoState
import androidx.navigation.findNavController
import photopicker.ui.PhotoStripAdapter
import preview.SharedPreviewViewModel
import app.res2.DrawableRes
import app.util2.AppUtils
import app.nav.PhotoPickerViewModel

/**
 * 图片选择的预览页
 *
 */
class PhotoPickerPreviewFragment : BaseBindingFragment<PhotoPickerPreviewBinding>() {
    /**
     * Assigned in initViews; the photoList collector in observeViewModel reads and replaces its
     * photos, so initViews has to have run before that collector gets a list.
     */
    private lateinit var adapter: PhotoStripAdapter

    /**
     * Scoped to the activity, so this instance is shared with other fragments of the same
     * activity; sharedViewModel below belongs to this fragment only.
     */
    private val photoViewModel: PhotoPickerViewModel by activityViewModels()
    private val sharedViewModel: SharedPreviewViewModel by viewModels()

    /**
     * Holder of the page shown last, kept so its zoom can be reset when another page is selected;
     * it stays null until a page is selected.
     */
    private var currentHolder: PhotoStripAdapter.PhotoStripHolder? = null

    override fun createBinding(): PhotoPickerPreviewBinding {
        return PhotoPickerPreviewBinding.inflate(layoutInflater)
    }

    override fun initViews() {
        super.initViews()

        setupToolbar()
        // The toolbar's left action goes back one step in the navigation graph.
        binding.ivToolbarLeftAction.setOnClickListener { requireView().findNavController().navigateUp() }

        // 初始化适配器
        adapter = PhotoStripAdapter(requireContext())
        binding.viewPager.setAdapter(adapter)
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // 选中页面时触发
            override fun onPageSelected(
                position: Int
            ) {
                super.onPageSelected(position)
                // onPageSelected fires once when another page becomes the current page, so this
                // runs only when a different page is reached.
                viewLifecycleOwner.lifecycleScope.launch {
                    // 更新选择的图片
                    val item = adapter.photos[position]
                    // Emitting here triggers the previewPhoto collector, which redraws the state
                    // icon for the new photo.
                    photoViewModel.previewPhoto.emit(item)

                    // 重置前一个照片视图的缩放
                    currentHolder?.binding?.photoView?.fitToView()
                    // 找到当前对应的预览页
                    val recyclerView = binding.viewPager[0] as RecyclerView
                    // The nullable cast allows for a page that is not laid out yet; the lookup
                    // then gives null and the next page change skips the zoom reset.
                    currentHolder =
                        recyclerView.findViewHolderForAdapterPosition(position) as PhotoStripAdapter.PhotoStripHolder?
                }
            }
        })

        // 监听点击预览页上的图标
        binding.ivState.setOnClickListener {
            // Reads the photo of the current page; with no preview photo yet, the tap does
            // nothing.
            val item = photoViewModel.previewPhoto.value
            if (item != null) {
                viewLifecycleOwner.lifecycleScope.launch {
                    sharedViewModel.upload(requireContext(), item)
                }
            }
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // The flow collectors below pause while the view lifecycle is below STARTED; the LiveData
        // observers only register and follow the view lifecycle.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // 切换图片的选中状态
            launch {
                sharedViewModel.selectedPreview.observe(viewLifecycleOwner) {
                    if (it != null) {
                        photoViewModel.togglePhotoSelection(it)
                        // Clearing the value stops the same photo from being toggled again when
                        // the observer gets the last value once more; the null check ignores this
                        // reset.
                        sharedViewModel.selectedPreview.setValue(null)
                    }
                }
            }

            // 显示提示信息
            launch {
                sharedViewModel.alertMessage.collectLatest {
                    // A message is shown and shaken only when tvAlert's tag is not 1 and the text
                    // passes AppUtils.isNullOrNullString; otherwise it is dropped.
                    if (binding.tvAlert.tag != 1
                        && !AppUtils.isNullOrNullString(it)
                    ) {
                        binding.tvAlert.setText(it)
                        AnimHelper.shake(binding.tvAlert)
                    }
                }
            }

            // 观察图片的状态，改变当前的状态
            launch {
                photoViewModel.changedItem.observe(viewLifecycleOwner) {
                    // Equality uses ItemPhotoUiModel's equals, so a change to any other photo
                    // leaves the icon as it is.
                    if (it is ItemPhotoUiModel && it == photoViewModel.previewPhoto.value) {
                        applyState(it.state)
                    }
                }
            }

            // 监听图片变化
            launch {
                photoViewModel.photoList.collectLatest { list ->
                    adapter.photos = list
                    // The whole pager is redrawn because the list is replaced as one piece.
                    adapter.notifyDataSetChanged()

                    // 在列表中查找当前图片，并将ViewPager的当前页切换到其对应的位置
                    val selected = photoViewModel.previewPhoto.value
                    if (selected != null) {
                        val index = adapter.photos.indexOf(selected)
                        // indexOf gives -1 if the preview photo is not in the new list; false
                        // jumps to the page without animating.
                        binding.viewPager.setCurrentItem(index, false)
                    }
                }
            }

            // 监听选中图片的变化
            launch {
                photoViewModel.previewPhoto.collectLatest {
                    if (it != null) {
                        // A null value leaves the icon as it was.
                        applyState(it.state)
                    }
                }
            }
        }
    }

    /**
     * 更新当前状态
     *
     */
    private fun applyState(state: PhotoState) {
        // Each state decides between the icon and the loading view. Upload hides both, and any
        // state not listed leaves both views unchanged.
        when (state) {
            PhotoState.UnSupport -> {
                binding.ivState.setVisibility(View.VISIBLE)
                binding.lottieLoadingView.setVisibility(View.GONE)

                binding.ivState.setImageResource(DrawableRes.ic_nav_info_wh)
            }

            PhotoState.Deselect -> {
                binding.ivState.setVisibility(View.VISIBLE)
                binding.lottieLoadingView.setVisibility(View.GONE)

                binding.ivState.setImageResource(DrawableRes.ic_nav_check_normal)
            }

            PhotoState.Select -> {
                binding.ivState.setVisibility(View.VISIBLE)
                binding.lottieLoadingView.setVisibility(View.GONE)

                binding.ivState.setImageResource(DrawableRes.ic_nav_check_checked)
            }

            PhotoState.Upload -> {
                binding.ivState.setVisibility(View.GONE)
                binding.lottieLoadingView.setVisibility(View.GONE)
            }

            PhotoState.Uploading -> {
                binding.ivState.setVisibility(View.GONE)
                binding.lottieLoadingView.setVisibility(View.VISIBLE)
                // The loading animation loops over frames 0 to 120 and repeats until another state
                // hides the view.
                binding.lottieLoadingView.setMinAndMaxFrame(0, 120)
                binding.lottieLoadingView.setRepeatCount(ValueAnimator.INFINITE)
                binding.lottieLoadingView.playAnimation()
            }

            PhotoState.UploadSuccess -> {
                binding.ivState.setVisibility(View.VISIBLE)
                binding.lottieLoadingView.setVisibility(View.GONE)

                binding.ivState.setImageResource(DrawableRes.ic_nav_cloud_checked)
            }

            PhotoState.UploadFailure -> {
                binding.ivState.setVisibility(View.VISIBLE)
                binding.lottieLoadingView.setVisibility(View.GONE)

                binding.ivState.setImageResource(DrawableRes.ic_nav_cloud_error)
            }

            else -> {}
        }
    }
}
