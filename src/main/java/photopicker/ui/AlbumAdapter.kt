/*
 * Lists photo albums, each row showing a cover image loaded with Glide, the folder name and the
 * number of photos. Assigning a new albums list redraws every row. Tapping a row's image hands the
 * album's title back through AlbumListener, so the host decides what choosing an album does.
 */
package photopicker.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.PhotoPickerSourceItemBinding
import com.bumptech.glide.Glide
import gallery.PhotoAlbumUiModel

class AlbumAdapter(
    private val context: Context,
    private val listener: AlbumListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replacing the list calls notifyDataSetChanged, so every row is rebound even if only one
     * album changed. Edits made inside the current list are not shown until the list is assigned
     * again or the adapter is notified.
     */
    var albums: ArrayList<PhotoAlbumUiModel> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = albums.size

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val element = albums[position]
        element.run {
            when (holder) {
                is AlbumHolder -> holder.bind(this)
                else -> {}
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder =
        PhotoPickerSourceItemBinding
            .inflateWithRoot(LayoutInflater.from(context), parent, false)
            .let {
                AlbumHolder(it, listener)
            }

    class AlbumHolder(
        private val binding: PhotoPickerSourceItemBinding,
        private val listener: AlbumListener,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: PhotoAlbumUiModel) {
            // Without a cover, the image is cleared, so a reused row does not keep what it showed
            // before.
            item.cover?.run {
                Glide.with(binding.root)
                    .load(this.asset)
                    .into(binding.photoImage)
            } ?: Glide.with(binding.root).clear(binding.photoImage)
            binding.titleText.text = item.folderName
            // The count is the size of the album's photos list, so an album holding 12 photos
            // shows 12.
            binding.countText.text = String.format("%d", item.photos.size)
            binding.photoImage.setOnClickListener {
                // The listener gets item.title, not the folderName shown in titleText.
                listener.onAlbumSelected(item.title)
            }
        }
    }

    interface AlbumListener {
        fun onAlbumSelected(title: String)
    }
}
