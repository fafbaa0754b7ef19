/*
 * Adds top spacing above photo grid items, except items at adapter positions 0–2 while no header
 * is shown; setHeaderVisible switches that exception, and getItemOffsets reads it on every layout
 * pass.
 */
package app.photopicker.grid

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import photopicker.ui.PhotoListAdapter

/**
 * top spacing decoration for photo items in the grid
 */
internal class GridSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    private var headerVisible = false

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val position = parent.getChildAdapterPosition(view)
        // A view being removed or not yet bound has no adapter position, so its offsets stay
        // unchanged.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val holder = parent.getChildViewHolder(view)
        if (holder is PhotoListAdapter.PhotoHolder) {
            if (holder.itemView.layoutParams is GridLayoutManager.LayoutParams) {
                // With spacing 8 and the header hidden, position 2 gets top 0 and position 3 gets
                // 8.
                if (position < 3 && !headerVisible) {
                    outRect.top = 0
                } else {
                    outRect.top = spacing
                }
            }
        }
    }

    /**
     * Stored only; offsets change at the next layout pass.
     */
    fun setHeaderVisible(visible: Boolean) {
        headerVisible = visible
    }
}
