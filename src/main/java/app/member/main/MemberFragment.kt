/*
 * Shows the member screen: a header with a profile photo, a title and a background, cart and
 * notification badges, and a RecyclerView menu. The view model is shared with the host activity.
 * initViews wires the views and clicks, then buildMenu stores the menu list in the view model
 * through setItemsState. observeViewModel collects each field of the view model's state separately
 * and applies it to its own view, so the adapter gets its rows back from that state. Taps on rows,
 * icons and the header all leave as MenuAction values through the optional listener, and onResume
 * refreshes the profile and badge counts each time the screen returns.
 */
package app.member.main

import app.binding.MemberBinding
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class MemberFragment() : base.BaseBindingFragment<MemberBinding>() {

    /**
     * Both lateinit fields are first assigned in initViews; reading either one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: MenuAdapter
    /**
     * Must be set before viewModel is first read, because the lazy viewModels factory reads it if
     * it has to build the view model; initViews sets it on its first line and reads viewModel only
     * at the end, through buildMenu.
     */
    lateinit var repository: app.repository.MemberRepository
    /**
     * Stays null unless the secondary constructor is used; while it is null, every click and menu
     * action in this class does nothing. The private setter keeps it fixed after construction.
     */
    var listener: app.common.MemberActionListener? = null
        private set

    // Shared with the hosting activity
    val viewModel: MemberViewModel by viewModels (
        ownerProducer = { requireActivity() },
        factoryProducer = { app.repository.AccountLinkedRepositoryImpl(repository) }
    )

    constructor(luzernMemberListener: app.common.MemberActionListener) : this() {
        this.listener = luzernMemberListener
    }

    override fun createBinding(): MemberBinding {
        return MemberBinding.inflate(layoutInflater)
    }

    override fun initViews() {
        repository = app.repository.MemberRepository.getInstance()
        val context = requireContext()
        // A row tap forwards the item's own action, so the MenuAction chosen for a row in
        // buildMenu decides what that row does.
        adapter = MenuAdapter(context, object : MenuAdapter.OnItemClickListener {
            override fun onItemSelected(item: app.menu.MenuItem) {
                listener?.onMenuAction(item.action)
            }
        })
        binding.accountRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.accountRecyclerView.adapter = adapter
        (binding.accountRecyclerView.itemAnimator as androidx.recyclerview.widget.SimpleItemAnimator).supportsChangeAnimations = false

        // Each header control maps to a fixed action; the settings icon and the sign-in group both
        // send Setting.
        binding.navCartIcon.setOnClickListener { onCartClick(it) }
        binding.navNotificationIcon.setOnClickListener { onNotificationClick(it) }
        binding.navSettingIcon.setOnClickListener { onSettingClick(it) }
        binding.signInGroup.setOnClickListener { onSettingsRowClick(it) }
        // The swipe shows the spinner and asks for fresh user info; the loading observer below
        // hides the spinner again.
        binding.swipeRefreshLayout.setOnRefreshListener {
            onRefresh()
        }

        // Runs last so that repository is already assigned when buildMenu reads viewModel.
        buildMenu()
    }

    override fun observeViewModel() {

        // Collection pauses while the fragment's view is below STARTED. Each field is collected on its
        // own so a state change only touches the views whose value changed.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {

            // A null photo hides the image view entirely instead of leaving an empty placeholder.
            launch {
                viewModel.state
                    .map { it.profilePhoto }
                    .distinctUntilChanged()
                    .collectLatest { bitmap ->
                        if (bitmap != null) {
                            binding.profilePhotoImage.visibility = View.VISIBLE
                            binding.profilePhotoImage.setImageBitmap(bitmap)
                        } else {
                            binding.profilePhotoImage.visibility = View.GONE
                        }
                    }
            }

            // Resource ids from R are positive, so 0 means no background: for example, 0 clears
            // the sign-in group's background and any positive id is applied as is.
            launch {
                viewModel.state
                    .map { it.topBackgroundResourceId }
                    .distinctUntilChanged()
                    .collectLatest { drawableRes ->
                        if (drawableRes > 0) {
                            binding.signInGroup.setBackgroundResource(drawableRes)
                        } else {
                            binding.signInGroup.background = null
                        }
                    }
            }

            launch {
                viewModel.state
                    .map { it.topTitle }
                    .distinctUntilChanged()
                    .collectLatest {
                        binding.topTitleText.text = it
                    }
            }


            // distinctUntilChanged compares the lists with equals, so an equal list emitted again
            // does not refill the adapter; the adapter receives a new ArrayList copy rather than
            // the state's own list.
            launch {
                viewModel.state
                    .map { it.items }
                    .distinctUntilChanged()
                    .collectLatest { items ->
                        adapter.updateItems(ArrayList(items))
                    }
            }

            // Any message that AppUtils.isNullOrNullString does not reject opens a dialog that
            // can't be cancelled by back or an outside tap, and either button only dismisses it.
            // clearMessage runs right after show, not when the dialog is closed.
            launch {
                viewModel.state
                    .map { it.errorMessage }
                    .distinctUntilChanged()
                    .collectLatest { message ->
                        if (!app.util2.AppUtils.isNullOrNullString(message)) {
                            val context = requireContext()
                            val confirmDialog =
                                app.ui.dialog.ConfirmDialog(
                                    context,
                                    null,
                                    message,
                                    null,
                                    null,
                                    true,
                                    object : app.ui.dialog.ConfirmDialog.Listener {
                                        override fun onConfirm(dialog: android.app.Dialog) {
                                            dialog.dismiss()
                                        }

                                        override fun onCancel(dialog: android.app.Dialog) {
                                            dialog.dismiss()
                                        }
                                    }
                                )
                            confirmDialog.setCancelable(false)
                            confirmDialog.show()
                            viewModel.clearMessage()
                        }
                    }
            }

            launch {
                // LiveData hands its current value to each new observer, so completed is set back
                // to false after handling it; otherwise a true left behind would call
                // updateProfile again the next time observation starts.
                viewModel.completed.observe(viewLifecycleOwner) { completed ->
                    if (completed) {
                        viewModel.updateProfile(requireContext())
                        viewModel.completed.value = false
                    }
                }
            }

            launch {
                // Only false values are applied, so this observer can hide the refresh spinner but
                // never show it; only the swipe gesture shows it.
                viewModel.loading.observe(viewLifecycleOwner) { loading ->
                    if (!loading) {
                        binding.swipeRefreshLayout.isRefreshing = loading
                    }
                }
            }


        }


    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so the counts catch up with changes made on
        // other screens.
        updateBadges()
    }


    private fun updateBadges() {
        viewModel.updateProfile(requireContext())
        // A missing sharedRepository gives 0, which hides the badge; for example, a count of 3
        // shows "3", while 0 or less hides the badge.
        val cartCount = app.res2.AppHolder.sharedRepository?.getCartCount(requireContext()) ?: 0
        if (cartCount > 0) {
            binding.cartBadgeText.text = cartCount.toString()
            binding.cartBadgeText.visibility = View.VISIBLE
        } else {
            binding.cartBadgeText.visibility = View.GONE
        }

        // Follows the same rule as the cart badge: a null repository or a count of 0 or less hides
        // the badge.
        val notificationCount = app.res2.AppHolder.sharedRepository?.getNotificationCount(requireContext()) ?: 0
        if (notificationCount > 0) {
            binding.notificationBadgeText.text = notificationCount.toString()
            binding.notificationBadgeText.visibility = View.VISIBLE
        } else {
            binding.notificationBadgeText.visibility = View.GONE
        }
    }

    /**
     * Builds the whole menu list in display order. A DividerLine follows every cell, and a Divider
     * opens each section: first orders, promotions and bonuses with icons, then the information
     * rows.
     */
    private fun buildMenu() {

        val items = ArrayList<app.menu.MenuItem>()

        // ViewType picks the row layout; only Cell rows carry an action, an icon and a title.
        val lineViewType = app.menu.ViewType.DividerLine
        val dividerViewType = app.menu.ViewType.Divider
        val cellViewType = app.menu.ViewType.Cell

        // Your order
        items.add(app.menu.MenuItem(lineViewType))
        items.add(app.menu.MenuItem(dividerViewType))
        items.add(
            app.menu.MenuItem(
                cellViewType,
                app.menu.MenuAction.OrderList,
                hd.tintint.l.android.R.drawable.ic_order,
                getString(hd.tintint.l.android.R.string.member_title_order_list)
            )
        )
        items.add(app.menu.MenuItem(lineViewType))

        // Promotions
        items.add(
            app.menu.MenuItem(
                cellViewType,
                app.menu.MenuAction.Promo,
                hd.tintint.l.android.R.drawable.ic_promo,
                getString(hd.tintint.l.android.R.string.member_title_promo)
            )
        )
        items.add(app.menu.MenuItem(lineViewType))

        // Bonuses
        items.add(
            app.menu.MenuItem(
                cellViewType,
                app.menu.MenuAction.Bonus,
                hd.tintint.l.android.R.drawable.ic_bonus,
                getString(hd.tintint.l.android.R.string.member_title_bonus)
            )
        )
        items.add(app.menu.MenuItem(lineViewType))

        // Information section
        items.add(app.menu.MenuItem(dividerViewType))

        // The information rows pass 0 as their icon, unlike the cells in the first section.
        items.add(
            app.menu.MenuItem(
                cellViewType,
                app.menu.MenuAction.WhatTintint,
                0,
                getString(hd.tintint.l.android.R.string.member_title_what_tintint)
            )
        )
        items.add(app.menu.MenuItem(lineViewType))

        items.add(
            app.menu.MenuItem(
                cellViewType,
                app.menu.MenuAction.HowToPlayTintint,
                0,
                getString(hd.tintint.l.android.R.string.member_title_how_to_play_tintint)
            )
        )
        items.add(app.menu.MenuItem(lineViewType))

        items.add(
            app.menu.MenuItem(
                cellViewType,
                app.menu.MenuAction.PurchaseFlow,
                0,
                getString(hd.tintint.l.android.R.string.member_title_purchase_flow)
            )
        )
        items.add(app.menu.MenuItem(lineViewType))

        items.add(
            app.menu.MenuItem(
                cellViewType,
                app.menu.MenuAction.TintintWebsite,
                0,
                getString(hd.tintint.l.android.R.string.member_title_tintint_website)
            )
        )
        items.add(app.menu.MenuItem(lineViewType))

        items.add(
            app.menu.MenuItem(
                cellViewType,
                app.menu.MenuAction.ContactUs,
                0,
                getString(hd.tintint.l.android.R.string.member_title_contact_us)
            )
        )
        items.add(app.menu.MenuItem(lineViewType))

        // App version at the end
        val showVersion = app.res2.AppHolder.sharedRepository?.shouldShowVersion() ?: false
        val version = app.res2.AppHolder.sharedRepository?.version
        val title = if (version != null) {
            getString(hd.tintint.l.android.R.string.member_version_title, version)
        } else {
            ""
        }
        // The version row always comes last; setItemsState hands the full list to the view model,
        // and the items collector in observeViewModel then fills the adapter.
        items.add(app.menu.MenuItem(app.menu.ViewType.Version, app.menu.MenuAction.AppVersion, 0, title, showVersion))

        // The adapter is filled only through the state flow, so the rows appear once
        // observeViewModel is collecting and the view is at least STARTED.
        viewModel.setItemsState(items)

    }

    private fun onCartClick(view: View) {
        listener?.onMenuAction(app.menu.MenuAction.Cart)
    }

    private fun onNotificationClick(view: View) {
        listener?.onMenuAction(app.menu.MenuAction.Notification)
    }

    private fun onSettingClick(view: View) {
        listener?.onMenuAction(app.menu.MenuAction.Setting)
    }

    /**
     * Sends the same action as the settings icon, so both open the same destination through the
     * listener.
     */
    private fun onSettingsRowClick(view: View) {
        listener?.onMenuAction(app.menu.MenuAction.Setting)
    }

    private fun onRefresh() {
        // Only asks the view model for fresh user info; the refresh spinner is hidden again by the
        // loading observer once loading turns false.
        viewModel.updateUserInfo()
    }

}
