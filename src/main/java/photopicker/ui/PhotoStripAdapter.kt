/*
 * Shows a list of photo previews, each loaded with Glide into a custom target that sets the
 * drawable on the row's image view. Each holder keeps its last target, so a rebind cancels the
 * earlier load before it starts the next one.
 */
package photopicker.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.PhotoPreviewItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import gallery.ItemPhotoUiModel

class PhotoStripAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * There is no custom setter, so assigning a list does not redraw any rows; the caller must
     * notify the adapter.
     */
    var photos: ArrayList<ItemPhotoUiModel> = arrayListOf()

    override fun getItemCount(): Int = photos.size

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val element = photos[position]
        element.run {
            when (holder) {
                is PhotoStripHolder -> holder.bind(this)
                else -> {}
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder =
        PhotoPreviewItemBinding
            .inflate(LayoutInflater.from(context), parent, false)
            .let {
                PhotoStripHolder(it)
            }

    class PhotoStripHolder(val binding: PhotoPreviewItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private var target: CustomTarget<Drawable>? = null

        fun bind(photoItem: ItemPhotoUiModel) {
            // Clearing the previous request first keeps a late result for the old photo from
            // overwriting the new one in a reused row.
            target?.let { Glide.with(itemView).clear(it) }
            target = Glide.with(itemView)
                .load(photoItem.photo!!.asset)
                .into(
                    object : CustomTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?,
                        ) {
                            binding.photoView.setImageDrawable(resource)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    },
                )
        }
    }
}
