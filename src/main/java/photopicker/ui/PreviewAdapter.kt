/*
 * Shows photos as a list of thumbnails loaded with Glide straight into each image view. Assigning
 * items redraws every row, and tapping a thumbnail passes that photo to PreviewListener.
 */
package photopicker.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.PhotoPickerHorizontalItemBinding
import com.bumptech.glide.Glide
import gallery.ItemPhotoUiModel

class PreviewAdapter(
    private val context: Context,
    private val listener: PreviewAdapter.PreviewListener,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every assignment calls notifyDataSetChanged, so all thumbnails are rebound. Edits made
     * inside the current list are not shown until the list is assigned again or the adapter is
     * notified.
     */
    var items: ArrayList<ItemPhotoUiModel> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val element = items[position]
        element.run {
            when (holder) {
                is PreviewHolder -> holder.bind(this)
                else -> {}
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder =
        PhotoPickerHorizontalItemBinding
            .inflate(LayoutInflater.from(context), parent, false)
            .let {
                PreviewHolder(it, listener)
            }

    class PreviewHolder(
        private val binding: PhotoPickerHorizontalItemBinding,
        private val listener: PreviewListener,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ItemPhotoUiModel) {
            // Loading into the view itself lets Glide cancel that view's earlier request when a
            // row is reused. A null photo passes a null asset.
            Glide.with(binding.root).load(item.photo?.asset).into(binding.photoValue)
            binding.photoValue.setOnClickListener {
                listener.onPreviewItemClick(item)
            }
        }
    }

    interface PreviewListener {
        fun onPreviewItemClick(photo: ItemPhotoUiModel)
    }
}
