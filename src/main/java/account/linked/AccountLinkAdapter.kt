/*
 * Shows a list of AccountItem rows in a RecyclerView and chooses a row layout from each item's
 * view type code. updateItems swaps in the list, getItemViewType gives RecyclerView each item's
 * code, and onCreateViewHolder turns that code into a cell, title or divider holder. Cell rows
 * draw a logo and an action button from the item's type and flags, and button clicks go back
 * through the listener given to the constructor. items must be set through updateItems before the
 * RecyclerView asks for its count.
 */
package account.linked

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.accountlinked.AccountItem
import base.BaseViewHolder
import app.binding.AccountLinkedSectionBinding
import app.binding.AccountTitleItemBinding
import app.binding.BaseDividerBinding
import app.binding.BaseDividerLineBinding
import app.res2.ColorRes
import app.res2.DrawableRes
import app.res2.StringResources

/**
 * The context is used to inflate every row and to look up colors, and the same listener is passed
 * to each cell holder.
 */
class AccountLinkAdapter(private val context: Context, private val listener: ItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the item whose action button was tapped in a cell row.
     */
    interface ItemClickListener {
        fun onItemClick(item: AccountItem)
    }

    /**
     * Because it is lateinit, reading it before updateItems has run throws, and getItemCount reads
     * it.
     */
    lateinit var items: ArrayList<AccountItem>

    fun updateItems(items: ArrayList<AccountItem>) {
        this.items = items
        // No diff is computed, so every visible row is rebound after each update.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * onCreateViewHolder gets this code back as viewType and compares it with the ViewType codes.
     */
    override fun getItemViewType(position: Int) = items[position].viewType.code


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Divider holders match neither branch, so they are never bound and only show their
        // inflated layout.
        if (holder is CellViewHolder) {
            val item = items[position]
            holder.bind(item)
        } else if (holder is TitleViewHolder) {
            val item = items[position]
            holder.bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == AccountItem.ViewType.Cell.code) {
            val binding = AccountLinkedSectionBinding.inflate(LayoutInflater.from(context), parent, false)
            holder = CellViewHolder(context, binding, listener)
        } else if (viewType == AccountItem.ViewType.Divider.code) {
            val binding = BaseDividerBinding.inflate(LayoutInflater.from(context), parent, false)
            holder = DividerViewHolder(binding)

        } else if(viewType == AccountItem.ViewType.DividerLine.code) {
            val binding = BaseDividerLineBinding.inflate(LayoutInflater.from(context), parent, false)
            holder = DividerViewHolder(binding)
        }
        else if (viewType == AccountItem.ViewType.Title.code) {
            val binding = AccountTitleItemBinding.inflate(LayoutInflater.from(context), parent, false)
            holder = TitleViewHolder(binding)
        } else {
            // Any code that matches no ViewType above falls back to the divider line layout.
            val binding = BaseDividerLineBinding.inflate(LayoutInflater.from(context), parent, false)
            holder = DividerViewHolder(binding)
        }

        return holder
    }

    class CellViewHolder( private val context: Context, val binding: AccountLinkedSectionBinding, private val listener: ItemClickListener) : BaseViewHolder<AccountItem>(binding) {

        private fun handleClick(cell: CellViewHolder,item: AccountItem, view: View) {
            // Only the item is used here; it is the item captured when the row was last bound.
            cell.listener.onItemClick(item)
        }

        override fun bind(item: AccountItem) {

            // The logo depends on the account type and isSelectable, so a Facebook item with
            // isSelectable false gets logo_fb_circle_gray. None gives resource id 0.
            val icon = when(item.accountType) {
                AccountItem.AccountType.Apple ->
                    if (item.isSelectable) DrawableRes.logo_apple_circle else DrawableRes.logo_apple_circle_gray
                AccountItem.AccountType.Facebook ->
                    if (item.isSelectable) DrawableRes.logo_fb_circle else DrawableRes.logo_fb_circle_gray
                AccountItem.AccountType.LINE ->
                    if (item.isSelectable)  DrawableRes.logo_line_circle else DrawableRes.logo_line_circle_gray
                AccountItem.AccountType.Google -> if (item.isSelectable) DrawableRes.logo_google_circle else DrawableRes.logo_google_circle_gray
                AccountItem.AccountType.Tintint -> if (item.isSelectable) DrawableRes.logo_tt_circle else DrawableRes.logo_tt_circle_gray
                AccountItem.AccountType.None -> 0
            }

            binding.icon.setImageResource(icon)
            binding.title.setText(item.displayTitle)
            binding.subtitle.setText(item.displaySecondTitle)

            // Rows that are not selectable hide the subtitle, and GONE also removes its space.
            binding.subtitle.visibility = if (!item.isSelectable) View.GONE else View.VISIBLE
            // Connect is the default label, and the disconnect branch below replaces it.
            binding.btnText.setText(StringResources.account_linked_action_connect)

            // A disconnectable row offers Disconnect. A row that is only connectable keeps the styled
            // Connect button. Otherwise the button is INVISIBLE, so it still takes up its space in
            // the layout.
            if (item.isConnectable || item.isDisconnectable) {
                binding.btnText.visibility = View.VISIBLE
                if (item.isDisconnectable) {
                    binding.btnText.setText(StringResources.account_linked_action_disconnect)
                    // Removing the background makes Disconnect look like plain colored text
                    // instead of a styled button.
                    binding.btnText.background = null
                    binding.btnText.setTextColor(ContextCompat.getColor(context, ColorRes.colorSecondary))

                    // The text turns bold on press or hover and goes back to normal on release or
                    // hover exit. Returning false lets the view keep handling the touch, so the
                    // click listener still fires.
                    binding.btnText.setOnTouchListener(object : View.OnTouchListener {
                        @SuppressLint("ClickableViewAccessibility")
                        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                            when (event?.action) {
                                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_HOVER_MOVE -> {
                                    binding.btnText.setTypeface(Typeface.DEFAULT_BOLD)
                                }
                                MotionEvent.ACTION_HOVER_EXIT, MotionEvent.ACTION_UP -> {
                                    binding.btnText.setTypeface(Typeface.DEFAULT)
                                }
                            }

                            return false
                        }
                    })

                } else {
                    binding.btnText.setTextColor(ContextCompat.getColor(context, ColorRes.colorGray8V2))
                    binding.btnText.setBackgroundResource(DrawableRes.selector_bg_button_style5)
                }
            } else {
                binding.btnText.visibility = View.INVISIBLE
            }

            // This is set on every bind, whatever the button's visibility, so a reused holder
            // reports the item it shows now.
            binding.btnText.setOnClickListener { view -> handleClick(this, item, view) }
        }
    }

    class TitleViewHolder(private val binding: AccountTitleItemBinding) : BaseViewHolder<AccountItem>(binding) {
        override fun bind(item: AccountItem) {
            // Title rows show only displayTitle.
            binding.title.setText(item.displayTitle)
        }
    }





    /**
     * onBindViewHolder never binds these holders, so they carry no item.
     */
    class DividerViewHolder( binding: ViewBinding) : BaseViewHolder<Any>(binding)
}
