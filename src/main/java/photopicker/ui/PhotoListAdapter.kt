/*
 * Drives the photo picker grid, where each entry's viewType picks PhotoHolder, SectionHolder or
 * TextHolder. Selection and upload progress are kept in the two side lists rather than in
 * currentList, so a row is swapped for its copy from those lists just before it is bound. Binding
 * close to the end of the list asks the host for more rows once, and that request stays pending
 * until the next non-empty list arrives. Taps, section toggles and info requests all go back
 * through PhotoListener, which does the actual work.
 */
package photopicker.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.PhotoPickerDailySectionBinding
import app.binding.PhotoPickerGridItemBinding
import app.binding.PhotoPickerYearlySectionBinding
import app.res2.ColorRes
import app.res2.DrawableRes
import app.res2.StringResources
import app.shared.ImageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import gallery.ItemDailySectionUiModel
import gallery.GalleryItem
import gallery.ItemViewType
import gallery.ItemPhotoUiModel
import gallery.PhotoState
import gallery.ItemYearlySectionUiModel

/**
 * Grid adapter that mixes photo cells with daily and yearly section headers. Rows come from
 * currentList, but each photo's state is taken from a matching entry in selectedPhotos or
 * uploadingPhotos.
 */
class PhotoListAdapter(
    private val context: Context,
    private val itemWidth: Int,
    private val selectedPhotos: ArrayList<ItemPhotoUiModel>?,
    private val uploadingPhotos: ArrayList<ItemPhotoUiModel>?,
    private val listener: PhotoListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * True between a load-more request and the next non-empty list, so scrolling through the last
     * rows asks for more only once per page.
     */
    private var loadingMore = false

    /**
     * An empty list is not stored: onSelectionEmpty is called and the old rows stay. Any non-empty
     * list replaces the old one and ends a pending load-more, but nothing here notifies the
     * adapter, so the caller has to refresh the view.
     */
    var currentList: ArrayList<GalleryItem> = ArrayList()
        set(value) {
            if (value.isEmpty()) {
                listener.onSelectionEmpty()
                return
            }
            if (loadingMore) {
                loadingMore = false
            }
            field = value
        }

    /**
     * Clears the cell's image and cancels its Glide request, so a slow load cannot land in a
     * holder that is reused for another photo.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is PhotoHolder) {
            holder.binding.photoValue.setImageDrawable(null)
            Glide.with(holder.binding.root).clear(holder.target)
        }
    }

    override fun getItemCount(): Int = currentList.size

    /**
     * The item's viewType value is what onCreateViewHolder receives to pick a layout.
     */
    override fun getItemViewType(position: Int): Int = currentList[position].viewType.value

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val element = currentList[position]
        // A photo is replaced by the item with the same asset from the selected list, then from the uploading list
        element.run {
            when (this) {
                is ItemPhotoUiModel -> {
                    selectedPhotos?.firstOrNull { it.photo?.asset == this.photo?.asset } ?: this
                }

                else -> {
                    this
                }
            }
        }.run {
            // A match in uploadingPhotos wins over one in selectedPhotos because it is applied
            // second. Without a match the item itself is kept.
            when (this) {
                is ItemPhotoUiModel -> {
                    uploadingPhotos?.firstOrNull { it.photo?.asset == this.photo?.asset } ?: this
                }

                else -> {
                    this
                }
            }
        }.also {
            // Fires when fewer than LOAD_MORE_SIZE rows remain after this one. With 200 rows,
            // binding position 151 gives 49 and asks for more, while position 150 gives 50 and
            // does not.
            if (currentList.size - position < LOAD_MORE_SIZE && !loadingMore) {
                loadingMore = true
                listener.onLoadMore()
            }
            // The holder binds the merged item, not the row from currentList, so a photo shows its
            // selected or uploading state.
            when (holder) {
                is BaseHolder -> holder.bind(it, itemWidth)
                else -> {}
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than Photo and DailySection falls through to the yearly header
        // layout.
        return if (viewType == ItemViewType.Photo.value) {
            PhotoPickerGridItemBinding.inflate(LayoutInflater.from(context), parent, false).let {
                PhotoHolder(context, it, listener)
            }
        } else if (viewType == ItemViewType.DailySection.value) {
            PhotoPickerDailySectionBinding.inflate(LayoutInflater.from(context), parent, false).let {
                SectionHolder(context, it, listener)
            }
        } else {
            PhotoPickerYearlySectionBinding.inflate(LayoutInflater.from(context), parent, false).let {
                TextHolder(it)
            }
        }
    }

    /**
     * Common type so onBindViewHolder can bind any holder the same way; the base bind does
     * nothing.
     */
    open class BaseHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        open fun bind(
            item: GalleryItem,
            width: Int,
        ) {
        }
    }

    class PhotoHolder(
        private val context: Context,
        val binding: PhotoPickerGridItemBinding,
        private val listener: PhotoListener,
    ) : BaseHolder(binding.root) {
        /**
         * Holds the Glide target of the latest bind. ColorSpaceTarget compares itself against it
         * to drop results from earlier binds, and onViewRecycled clears it.
         */
        lateinit var target: CustomTarget<Bitmap>

        /**
         * Loads a width-by-width bitmap and checks its color space before showing it, but only for
         * a photo still in Deselect state.
         */
        class ColorSpaceTarget(private val width: Int, private val item: GalleryItem, private val holder: PhotoHolder) :
            CustomTarget<Bitmap>(width, width) {
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                if (holder.target !== this) return
                // The item is always a ItemPhotoUiModel here because bind creates this target only for
                // photo items.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (item as ItemPhotoUiModel).state == PhotoState.Deselect) {
                    // A missing color space name counts as supported, so the bitmap is shown.
                    val profile = resource.colorSpace?.name
                    if (profile != null && !ImageUtils.isSupportedColorSpace(profile)) {
                        // The item is changed in place, so it stays UnSupport on later binds. The
                        // rebind starts a fresh load, and because the state is no longer Deselect,
                        // its target shows the bitmap without this check.
                        item.state = PhotoState.UnSupport
                        item.errorMessage = holder.context.getString(StringResources.photo_picker_photo_color_space_not_support, profile)
                        holder.bind(item, width)
                    } else {
                        holder.binding.photoValue.setImageBitmap(resource)
                    }
                } else {
                    holder.binding.photoValue.setImageBitmap(resource)
                }
            }
        }

        override fun bind(
            item: GalleryItem,
            width: Int,
        ) {
            // Cells are square: both sides take the width passed in from the adapter's itemWidth.
            this.itemView.layoutParams.run {
                this.width = width
                this.height = width
            }
            if (item is ItemPhotoUiModel) {
                target = ColorSpaceTarget(width, item, this)
                Glide.with(binding.root).asBitmap().load(item.photo?.asset).into(target)
                when (item.state) {
                    // All four upload states hide the selection check, format label and info icon
                    // and show a black cover. The nested when then sets the loading animation and
                    // the result icon.
                    PhotoState.UploadSuccess,
                    PhotoState.Uploading,
                    PhotoState.Upload,
                    PhotoState.UploadFailure,
                    -> {
                        binding.selected.visibility = View.GONE
                        binding.format.visibility = View.GONE
                        binding.state.visibility = View.GONE
                        binding.cover.visibility = View.VISIBLE
                        binding.cover.setBackgroundColor(
                            ContextCompat.getColor(context, ColorRes.black),
                        )
                        when (item.state) {
                            PhotoState.Upload -> {
                                binding.loadingView.visibility = View.GONE
                                binding.uploadedState.visibility = View.GONE
                            }

                            // Loops frames 0 to 120 without end while the upload runs.
                            PhotoState.Uploading -> {
                                binding.loadingView.visibility = View.VISIBLE
                                binding.uploadedState.visibility = View.GONE
                                binding.loadingView.setMinAndMaxFrame(0, 120)
                                binding.loadingView.repeatCount = ValueAnimator.INFINITE
                                binding.loadingView.playAnimation()
                            }

                            PhotoState.UploadSuccess -> {
                                binding.loadingView.visibility = View.VISIBLE
                                binding.uploadedState.visibility = View.VISIBLE
                                binding.loadingView.cancelAnimation()
                                // The full range is restored first so that frame 180, past the 0
                                // to 120 loop set while uploading, can be shown as a still frame.
                                binding.loadingView.setMinAndMaxProgress(0f, 1f)
                                binding.loadingView.frame = 180
                                AppCompatResources.getDrawable(context, DrawableRes.icon_uploaded_green)?.let {
                                    binding.uploadedState.setImageDrawable(it)
                                }
                            }

                            PhotoState.UploadFailure -> {
                                binding.loadingView.visibility = View.VISIBLE
                                binding.uploadedState.visibility = View.VISIBLE
                                binding.loadingView.cancelAnimation()
                                binding.loadingView.setMinAndMaxProgress(0f, 1f)
                                binding.loadingView.frame = 180
                                AppCompatResources.getDrawable(context, DrawableRes.icon_uploaded_error)?.let {
                                    binding.uploadedState.setImageDrawable(it)
                                }
                            }

                            else -> {}
                        }
                    }

                    // Unsupported photos show a format label built from imageFormat, a white cover
                    // and an info icon in place of the selection check.
                    PhotoState.UnSupport -> {
                        binding.selected.visibility = View.GONE
                        binding.format.visibility = View.VISIBLE
                        binding.format.text = ImageUtils.formatLabel(item.imageFormat)
                        binding.cover.visibility = View.VISIBLE
                        binding.loadingView.visibility = View.GONE
                        binding.uploadedState.visibility = View.GONE
                        binding.cover.setBackgroundColor(
                            ContextCompat.getColor(context, ColorRes.white),
                        )
                        binding.state.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.icon_navigation_info))
                        binding.state.visibility = View.VISIBLE
                    }

                    // Deselect and Select differ only in the check icon and in whether the black
                    // cover is shown.
                    PhotoState.Deselect -> {
                        binding.format.visibility = View.GONE
                        binding.state.visibility = View.GONE
                        binding.selected.visibility = View.VISIBLE
                        binding.selected.setImageDrawable(AppCompatResources.getDrawable(context, DrawableRes.ic_check_normal))
                        binding.cover.visibility = View.GONE
                        binding.loadingView.visibility = View.GONE
                        binding.uploadedState.visibility = View.GONE
                    }

                    PhotoState.Select -> {
                        binding.format.visibility = View.GONE
                        binding.state.visibility = View.GONE
                        binding.selected.visibility = View.VISIBLE
                        binding.selected.setImageDrawable(AppCompatResources.getDrawable(context, DrawableRes.ic_check_checked))
                        binding.cover.visibility = View.VISIBLE
                        binding.loadingView.visibility = View.GONE
                        binding.uploadedState.visibility = View.GONE
                        binding.cover.setBackgroundColor(ContextCompat.getColor(context, ColorRes.black))
                    }

                    else -> {}
                }
                // Only Deselect and Select photos get a selection tap, while a tap on the image
                // opens a preview in every state.
                when (item.state) {
                    PhotoState.Deselect, PhotoState.Select -> {
                        binding.selected.setOnClickListener {
                            listener.onPhotoSelect(item)
                        }
                        binding.photoValue.setOnClickListener {
                            listener.onPhotoPreview(item)
                        }
                    }

                    else -> {
                        binding.photoValue.setOnClickListener {
                            listener.onPhotoPreview(item)
                        }
                    }
                }
                // The info callback goes on the icon each state shows: the result icon for
                // UploadFailure and the info icon for UnSupport.
                when (item.state) {
                    PhotoState.UploadFailure -> {
                        binding.uploadedState.setOnClickListener {
                            listener.onPhotoInfo(item)
                        }
                    }

                    PhotoState.UnSupport -> {
                        binding.state.setOnClickListener {
                            listener.onPhotoInfo(item)
                        }
                    }

                    else -> {
                        // Other states drop these listeners, so a reused cell does not keep
                        // callbacks from the photo it showed before.
                        binding.state.setOnClickListener(null)
                        binding.loadingView.setOnClickListener(null)
                        binding.uploadedState.setOnClickListener(null)
                    }
                }
            }
        }
    }

    class SectionHolder(
        private val context: Context,
        private val binding: PhotoPickerDailySectionBinding,
        private val listener: PhotoListener,
    ) : BaseHolder(binding.root) {
        override fun bind(
            item: GalleryItem,
            width: Int,
        ) {
            // A non-daily item leaves the row unchanged.
            if (item !is ItemDailySectionUiModel) { return }
            // The checkbox icon follows isAllSelected. Tapping either the title or the checkbox
            // reports the whole section, so the listener decides how to toggle its photos.
            binding.checkBox.setImageDrawable(
                AppCompatResources.getDrawable(
                    context,
                    if (item.isAllSelected) {
                        DrawableRes.ic_check_checked
                    } else {
                        DrawableRes.ic_check_normal
                    },
                ),
            )
            binding.title.text = item.sectionTitle
            binding.title.setOnClickListener {
                listener.onSectionSelected(item)
            }
            binding.checkBox.setOnClickListener {
                listener.onSectionSelected(item)
            }
        }
    }

    class TextHolder(private val binding: PhotoPickerYearlySectionBinding) : BaseHolder(binding.root) {
        override fun bind(
            item: GalleryItem,
            width: Int,
        ) {
            // Only yearly section items set the title; anything else leaves the row as it was.
            if (item !is ItemYearlySectionUiModel) { return }
            binding.title.text = item.sectionTitle
        }
    }

    /**
     * Callbacks from the grid. Selection, preview, info, section toggling and paging are all
     * handled by the host.
     */
    interface PhotoListener {
        fun onPhotoSelect(photo: ItemPhotoUiModel)

        fun onPhotoPreview(photo: ItemPhotoUiModel)

        fun onPhotoInfo(photo: ItemPhotoUiModel)

        fun onSectionSelected(section: ItemDailySectionUiModel)

        /**
         * Called at most once per page, when binding comes within LOAD_MORE_SIZE rows of the end.
         */
        fun onLoadMore()

        /**
         * Called in place of storing an empty currentList.
         */
        fun onSelectionEmpty()
    }

    companion object {
        /**
         * Number of rows left below a bound row under which more items are requested.
         */
        private const val LOAD_MORE_SIZE: Int = 50
    }
}
