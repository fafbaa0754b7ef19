/*
 * Shows each album as a RecyclerView row with its cover from the first photo, its title and a
 * marker when selected, and passes row clicks to the listener. submitList diffs the current list
 * against the new one and then swaps the new one in. It only returns the DiffResult, so the caller
 * must apply it to this adapter after the call. setSelectedPosition separately redraws the
 * previously and newly selected rows by position.
 */
package app.photopicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.PhotoPickerAlbumItemBinding
import app.photopicker.ProjectPhotoPickerSourceViewModel.PhotoAlbumViewModel
import com.bumptech.glide.Glide

class AlbumAdapter(
    private val context: Context,
    private val listener: OnAlbumClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnAlbumClickListener {
        fun onAlbumClick(albumViewModel: PhotoAlbumViewModel)
    }

    private var albums: List<PhotoAlbumViewModel> = mutableListOf()
    /**
     * -1 means nothing has been selected yet, so the first setSelectedPosition call redraws only
     * the new row.
     */
    private var selectedPosition = -1

    class AlbumViewHolder(
        private val itemBinding: PhotoPickerAlbumItemBinding,
        private val listener: OnAlbumClickListener
    ) : RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(albumViewModel: PhotoAlbumViewModel) = with(itemBinding) {
            Glide.with(root).load(albumViewModel.photoAlbum.getFirstPhoto()?.asset).into(albumCoverImage)
            selectedCoverImage.visibility = if (albumViewModel.isSelected) View.VISIBLE else View.GONE
            // The click listener is set again on every bind, so a recycled row reports the album
            // it currently shows, not the one it was created for.
            root.setOnClickListener { listener.onAlbumClick(albumViewModel) }
            albumNameText.text = albumViewModel.photoAlbum.title
        }
    }

    // DiffUtil callback
    class AlbumDiffCallback(
        private val oldList: List<PhotoAlbumViewModel>,
        private val newList: List<PhotoAlbumViewModel>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows are matched by albumId, so an album that moves in the list is animated as a
            // move rather than a remove plus an insert.
            return oldList[oldItemPosition].photoAlbum.albumId == newList[newItemPosition].photoAlbum.albumId
        }
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Only the selection flag counts as content, so a changed title or cover under the
            // same albumId and selection is not redrawn.
            return oldList[oldItemPosition].isSelected == newList[newItemPosition].isSelected
        }
    }

    fun submitList(newList: List<PhotoAlbumViewModel>): DiffUtil.DiffResult {
        // The diff must be computed before albums is replaced, because the callback reads the old
        // list from that field.
        val diffResult = DiffUtil.calculateDiff(AlbumDiffCallback(albums, newList))
        albums = newList
        return diffResult
    }

    override fun getItemCount(): Int = albums.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever returns AlbumViewHolder, so this check passes for every row
        // created here.
        if(holder is AlbumViewHolder)
            holder.bind(albums[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemBinding = PhotoPickerAlbumItemBinding.inflateWithRoot(LayoutInflater.from(context), parent, false)
        return AlbumViewHolder(itemBinding, listener)
    }

    // Function to set the selected position in the RecyclerView
    fun setSelectedPosition(position: Int) {
        if (selectedPosition >= 0)
            // Redraws the old row first so its selection marker can be cleared, then the new row
            // below.
            notifyItemChanged(selectedPosition)  // Notify previously selected item
        selectedPosition = position
        notifyItemChanged(selectedPosition)  // Notify newly selected item
    }
}
