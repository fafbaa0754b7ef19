/*
 * Shows the member menu in a RecyclerView, choosing a layout for each item from its view type
 * code. updateItems must be called before the list is queried, because items is lateinit and
 * getItemCount reads it directly. Cell and version rows are bound to their MenuItem and pass taps
 * to the shared OnItemClickListener. Divider rows are inflated but never bound.
 */
package app.member.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import base.BaseViewHolder
import app.binding.BaseDividerBinding
import app.binding.BaseDividerLineBinding
import app.binding.MemberAppVersionBinding
import app.binding.MemberSectionItemBinding
import app.menu.MenuItem
import app.menu.ViewType
import androidx.viewbinding.ViewBinding

class MenuAdapter(private val context: Context, private val listener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var items: ArrayList<MenuItem>

    fun updateItems(items: ArrayList<MenuItem>) {
        this.items = items
        // Replaces the whole list, so every visible row is rebound. The adapter keeps the caller's
        // list itself, not a copy.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType.typeCode
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Divider holders match neither check, so they stay as inflated.
        if (holder is CellViewHolder) {
            holder.bind(items[position])
        } else if (holder is VersionViewHolder) {
            holder.bind(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The viewType here is the typeCode returned by getItemViewType. A code that matches none
        // of the four known types still gets a divider line layout instead of failing.
        return when (viewType) {
            ViewType.Cell.typeCode -> {
                val binding = MemberSectionItemBinding.inflate(LayoutInflater.from(context), parent, false)
                CellViewHolder(context, binding, listener)
            }

            ViewType.Divider.typeCode -> {
                val binding = BaseDividerBinding.inflate(LayoutInflater.from(context), parent, false)
                DividerViewHolder(binding)
            }

            ViewType.DividerLine.typeCode -> {
                val binding = BaseDividerLineBinding.inflate(LayoutInflater.from(context), parent, false)
                DividerViewHolder(binding)
            }

            ViewType.Version.typeCode -> {
                val binding = MemberAppVersionBinding.inflate(LayoutInflater.from(context), parent, false)
                VersionViewHolder(binding, listener)
            }

            else -> {
                val binding = BaseDividerLineBinding.inflate(LayoutInflater.from(context), parent, false)
                DividerViewHolder(binding)
            }
        }
    }

    class CellViewHolder(private val context: Context, private val binding: MemberSectionItemBinding, private val listener: OnItemClickListener) : BaseViewHolder<MenuItem>(binding) {
        override fun bind(item: MenuItem) {
            // The icon is hidden when the id is not positive or the drawable cannot be loaded.
            // Visibility is set in every branch because holders are recycled and may still show an
            // earlier row's icon.
            if (item.iconResId > 0) {
                val icon = ContextCompat.getDrawable(context, item.iconResId)

                if (icon != null) {
                    binding.icon.setImageDrawable(icon)
                    binding.icon.visibility = View.VISIBLE
                } else {
                    binding.icon.visibility = View.GONE
                }
            } else {
                binding.icon.visibility = View.GONE
            }

            binding.title.text = item.title
            binding.root.setOnClickListener { listener.onItemSelected(item) }
        }
    }

    class DividerViewHolder(binding: ViewBinding) : BaseViewHolder<Any>(binding)

    class VersionViewHolder(private val binding: MemberAppVersionBinding, private val listener: OnItemClickListener) : BaseViewHolder<MenuItem>(binding) {
        override fun bind(item: MenuItem) {
            binding.versionTitle.text = item.title
            // The update text shows only for enabled items, but its click listener is attached
            // either way.
            binding.updateText.visibility = if (item.enabled) View.VISIBLE else View.GONE
            binding.updateText.setOnClickListener { listener.onItemSelected(item) }
        }
    }

    interface OnItemClickListener {
        fun onItemSelected(item: MenuItem)
    }
}
