/*
 * Renders the account screen as a RecyclerView list whose row kinds are chosen by each
 * AccountItem's type code. getItemViewType hands that code to onCreateViewHolder, which maps it to
 * one of six view holders, and onBindViewHolder passes the item to that holder's bind. The
 * verification and linked-account rows read their values from the shared AccountSession object at
 * bind time, not from the item, so they show the session as it is when the row is bound. The
 * verification, action and linked-account rows report the item's action to the single
 * OnItemClickListener given at construction.
 */
package app.ui.account

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.accountlinked.AccountItem.AccountType
import app.account.ui.AccountItem
import app.account.ui.AccountItem.AccountAction
import app.account.ui.AccountItem.AccountItemType
import app.binding.AccountLinkedItemBinding
import app.binding.AccountSectionBinding
import app.binding.AccountTitleItemBinding
import app.binding.AccountVerifySectionBinding
import app.binding.BaseDividerBinding
import app.binding.BaseDividerLineBinding
import app.member.model.AccountSession
import hd.tintint.l.android.R
import app.util2.AppUtils

/**
 * The context is used for inflation, strings and colors, and the listener is handed to every
 * holder this adapter creates.
 */
class AccountItemAdapter(
    private val context: Context,
    private val listener: OnItemClickListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only through updateItems. Because it is lateinit, calling getItemCount or binding before
     * the first updateItems call throws UninitializedPropertyAccessException. The caller's list
     * object is kept as is, not copied.
     */
    lateinit var items: ArrayList<AccountItem>

    /**
     * Replaces the whole list and asks RecyclerView to rebind every row, since no per-item diff is
     * computed. If the caller later mutates the same list object, the change shows only after
     * another notify.
     */
    fun updateItems(items: ArrayList<AccountItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The item's type code doubles as the view type, so two items share recycled holders exactly
     * when their codes match.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type.code
    }

    /**
     * Every holder created below extends BaseViewHolder, so this check passes for all of them.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseViewHolder) {
            holder.bind(items[position])
        }
    }

    /**
     * Each layout is inflated against parent without attaching it, so it gets the parent's layout
     * params while RecyclerView adds the view itself. EmailVerify and PhoneVerify share one
     * layout, and any code not listed falls through to ActionViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            AccountItemType.Divider.code -> {
                val binding = BaseDividerBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
                )
                DividerViewHolder(context, binding, listener)
            }

            AccountItemType.DividerLine.code -> {
                val binding = BaseDividerLineBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
                )
                DividerLineViewHolder(context, binding, listener)
            }

            AccountItemType.Title.code -> {
                val binding = AccountTitleItemBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
                )
                TitleViewHolder(context, binding, listener)
            }

            AccountItemType.EmailVerify.code,
            AccountItemType.PhoneVerify.code -> {
                val binding = AccountVerifySectionBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
                )
                VerifyViewHolder(context, binding, listener)
            }

            AccountItemType.AccountLinked.code -> {
                val binding = AccountLinkedItemBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
                )
                SocialLoginViewHolder(context, binding, listener)
            }

            else -> {
                val binding = AccountSectionBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
                )
                ActionViewHolder(context, binding, listener)
            }
        }
    }

    /**
     * The default bind does nothing, and the two divider holders rely on that.
     */
    open class BaseViewHolder(
        binding: ViewBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        open fun bind(
            itemUiState: AccountItem,
        ) {}
    }

    class VerifyViewHolder(
        private val context: Context,
        private val binding: AccountVerifySectionBinding,
        private val listener: OnItemClickListener
    ) : BaseViewHolder(binding) {

        /**
         * Picks the title, value and verified flag from AccountSession by row type. For any other
         * type they stay empty and false, which gives the short, unverified look.
         */
        override fun bind(itemUiState: AccountItem) {
            var title = ""
            var value = ""
            var isVerify = false
            when (itemUiState.type) {
                AccountItemType.EmailVerify -> {
                    title = context.getString(R.string.account_email_title)
                    value = AccountSession.email
                    isVerify = AccountSession.emailVerified
                }
                AccountItemType.PhoneVerify -> {
                    title = context.getString(R.string.account_phone_verify_title)
                    value = AccountSession.phone
                    isVerify = AccountSession.phoneVerified
                }
                else -> {}
            }
            binding.verifyTitle.text = title
            binding.verifyValue.text = value
            // An empty value hides the second line and shrinks the row to 50 dp; otherwise the row
            // is 60 dp. Both branches set the height because a recycled holder keeps the last one
            // set.
            when (value.isEmpty()) {
                true -> {
                    binding.verifyValue.visibility = View.GONE
                    binding.root.layoutParams.let {
                        it.height = AppUtils.dpToPx(context, 50)
                        binding.root.layoutParams = it
                    }
                }

                else -> {
                    binding.verifyValue.visibility =  View.VISIBLE
                    binding.root.layoutParams.let {
                        it.height = AppUtils.dpToPx(context, 60)
                        binding.root.layoutParams = it
                    }
                }
            }

            // A verified row shows its status in gray with no arrow. An unverified row shows the
            // arrow and the accent color.
            when (isVerify) {
                true -> {
                    binding.root.isClickable = false
                    binding.arrow.visibility = View.GONE
                    binding.verifyStatus.text = context.getString(R.string.account_email_verified)
                    binding.verifyStatus.setTextColor(ContextCompat.getColor(context,
                        R.color.colorGray3
                    ))

                }
                else -> {
                    binding.root.isClickable = true
                    binding.arrow.visibility = View.VISIBLE
                    binding.verifyStatus.text = context.getString(R.string.account_email_unverified)
                    binding.verifyStatus.setTextColor(ContextCompat.getColor(context,
                        R.color.colorTinTint1
                    ))
                }
            }

            binding.root.setOnClickListener { view ->
                handleClick(this, itemUiState, view)
            }
            // setOnClickListener makes a view clickable again, so the flag is re-applied after it;
            // without this line a verified row would still deliver taps.
            binding.root.isClickable = !isVerify
        }

        /**
         * Forwards the item's action to the adapter's listener.
         */
        private fun handleClick(holder: VerifyViewHolder, itemUiState: AccountItem, view: View) {
            holder.listener.onItemClick(itemUiState.action)
        }
    }

    class ActionViewHolder(
        private val context: Context,
        private val binding: AccountSectionBinding,
        private val listener: OnItemClickListener
    ) : BaseViewHolder(binding) {
        /**
         * Captured once from the freshly inflated layout, so a recycled row that earlier got a
         * custom color can go back to the layout's own colors.
         */
        private val defaultTextColor = binding.cellContent.textColors

        override fun bind(itemUiState: AccountItem) {
            binding.cellContent.setText(itemUiState.title)
            // Color is applied only when the value is positive. Otherwise the layout's default
            // color is restored.
            if (itemUiState.textColorRes > 0) {
                binding.cellContent.setTextColor(ContextCompat.getColor(context, itemUiState.textColorRes))
            } else {
                binding.cellContent.setTextColor(defaultTextColor)
            }

            // enabled controls only the arrow. The click listener below is attached either way, so
            // a row with enabled false still reports its action.
            binding.arrow.visibility = when (itemUiState.enabled) {
                true -> View.VISIBLE
                else -> View.GONE
            }

            binding.root.setOnClickListener { view ->
                handleClick(this, itemUiState, view)
            }
        }

        private fun handleClick(holder: ActionViewHolder, itemUiState: AccountItem, view: View) {
            holder.listener.onItemClick(itemUiState.action)
        }
    }

    class TitleViewHolder(
        private val context: Context,
        private val binding: AccountTitleItemBinding,
        private val listener: OnItemClickListener
    ) : BaseViewHolder(binding) {
        /**
         * Same reset scheme as ActionViewHolder: the layout's colors are kept so that a row with
         * no color resource reverts to them.
         */
        private val defaultTextColor = binding.title.textColors

        override fun bind(itemUiState: AccountItem) {
            binding.title.setText(itemUiState.title)
            if (itemUiState.textColorRes > 0) {
                binding.title.setTextColor(ContextCompat.getColor(context, itemUiState.textColorRes))
            } else {
                binding.title.setTextColor(defaultTextColor)
            }
        }
    }

    /**
     * Divider rows have nothing to bind and use the no-op base bind.
     */
    class DividerViewHolder(
        private val context: Context,
        private val binding: BaseDividerBinding,
        private val listener: OnItemClickListener
    ) : BaseViewHolder(binding) {

    }

    /**
     * Same as DividerViewHolder, with the line divider layout.
     */
    class DividerLineViewHolder(
        private val context: Context,
        private val binding: BaseDividerLineBinding,
        private val listener: OnItemClickListener
    ) : BaseViewHolder(binding) {

    }

    /**
     * Shows one card per linked account that has an email, in a fixed order.
     */
    class SocialLoginViewHolder(
        private val context: Context,
        private val binding: AccountLinkedItemBinding,
        private val listener: OnItemClickListener
    ) : BaseViewHolder(binding) {

        override fun bind(itemUiState: AccountItem) {
            binding.cellContent.setText(itemUiState.title)
            // The first visible card gets the full end margin, later ones a smaller one
            val margin = AppUtils.dpToPx(context, 10)
            // If dpToPx scales by 2, margin is 20 px and halfMargin is 60 * 0.55 = 33.0, which
            // toInt truncates to 33 for every card after the first.
            val halfMargin = AppUtils.dpToPx(context, 30) * 0.55
            // Records whether a card earlier in the fixed order is already visible, which decides
            // the next card's margin.
            var hasPrevious = false
            // All cards start hidden because holders are recycled and would otherwise keep cards
            // from an earlier bind. An account that findAccount does not return leaves its card
            // hidden.
            binding.appleCard.visibility = View.GONE
            binding.googleCard.visibility = View.GONE
            binding.lineCard.visibility = View.GONE
            binding.facebookCard.visibility = View.GONE
            binding.ownAccountCard.visibility = View.GONE
            // The order of these blocks is the display order. The first account present with an
            // email gets margin, and each later one gets halfMargin.
            AccountSession.findAccount(AccountType.Apple)?.run {
                if (hasEmail()) {
                    binding.appleCard.visibility = View.VISIBLE
                    setEndMargin(binding.appleCard, margin)
                    hasPrevious = true
                } else {
                    binding.appleCard.visibility = View.GONE
                }
            }

            AccountSession.findAccount(AccountType.Google)?.run {
                if (hasEmail()) {
                    binding.googleCard.visibility = View.VISIBLE
                    when (hasPrevious) {
                        true -> {
                            setEndMargin(binding.googleCard, halfMargin.toInt())
                        }
                        else -> {
                            setEndMargin(binding.googleCard, margin)
                        }
                    }
                    hasPrevious = true
                } else {
                    binding.googleCard.visibility = View.GONE
                }
            }

            AccountSession.findAccount(AccountType.LINE)?.run {
                if (hasEmail()) {
                    binding.lineCard.visibility = View.VISIBLE
                    when (hasPrevious) {
                        true -> {
                            setEndMargin(binding.lineCard, halfMargin.toInt())
                        }
                        else -> {
                            setEndMargin(binding.lineCard, margin)
                        }
                    }
                    hasPrevious = true
                } else {
                    binding.lineCard.visibility = View.GONE
                }
            }

            AccountSession.findAccount(AccountType.Facebook)?.run {
                if (hasEmail()) {
                    binding.facebookCard.visibility = View.VISIBLE
                    when (hasPrevious) {
                        true -> {
                            setEndMargin(binding.facebookCard, halfMargin.toInt())
                        }
                        else -> {
                            setEndMargin(binding.facebookCard, margin)
                        }
                    }
                    hasPrevious = true
                } else {
                    binding.facebookCard.visibility = View.GONE
                }
            }

            // This is the last card, so it does not set hasPrevious; nothing reads it afterwards.
            AccountSession.findAccount(AccountType.Tintint)?.run {
                if (hasEmail()) {
                    binding.ownAccountCard.visibility = View.VISIBLE
                    when (hasPrevious) {
                        true -> {
                            setEndMargin(binding.ownAccountCard, halfMargin.toInt())
                        }
                        else -> {
                            setEndMargin(binding.ownAccountCard, margin)
                        }
                    }
                } else {
                    binding.ownAccountCard.visibility = View.GONE
                }
            }

            binding.root.setOnClickListener { view ->
                handleClick(this, itemUiState, view)
            }
        }

        private fun handleClick(holder: SocialLoginViewHolder, itemUiState: AccountItem, view: View) {
            holder.listener.onItemClick(itemUiState.action)
        }

        /**
         * Keeps the left, top and bottom margins and replaces only the right one. The cast
         * requires each card's parent to give it MarginLayoutParams, and reassigning layoutParams
         * requests a new layout.
         */
        fun setEndMargin(view: View, endMargin: Int) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(params.leftMargin, params.topMargin, endMargin, params.bottomMargin)
            view.layoutParams = params
        }
    }

    /**
     * Receives the action of a tapped row; what each action does is up to the implementer.
     */
    interface OnItemClickListener {
        fun onItemClick(action: AccountAction)
    }
}
