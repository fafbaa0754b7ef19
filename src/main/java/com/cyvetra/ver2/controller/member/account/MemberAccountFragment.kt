/*
 * Shows the signed-in member's account settings as a list and routes each row tap to a navigation
 * action or to sign-out. buildMenuItems picks rows from AccountSession and the shared repository
 * and hands them to the activity-scoped view model. The adapter only receives rows back through
 * the view model's uiState, so the list and the view model's state stay in step. Swipe-to-refresh,
 * the updateSuccess and updateDone flags, the sign-out exit and error dialogs are all driven by
 * view model state collected in observeViewModel.
 */
package com.cyvetra.ver2.controller.member.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.account.ui.AccountItem
import app.account.ui.AccountItem.AccountAction
import app.account.ui.AccountItem.AccountItemType
import app.binding.MemberAccountBinding
import app.member.model.AccountSession
import app.res2.AppHolder
import app.res2.ColorRes
import app.res2.StringResources
import app.ui.account.AccountItemAdapter
import app.ui.account.MemberAccountViewModel
import app.ui.dialog.ConfirmDialog
import app.util2.AppUtils
import base.BaseBindingFragment
import app.repository.AccountLinkedRepositoryImpl
import app.repository.MemberRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class MemberAccountFragment : BaseBindingFragment<MemberAccountBinding>() {

    /**
     * Assigned in setupList; the uiState collector and onUpdateSuccessChanged use it, so setupList
     * must run before either fires.
     */
    lateinit var adapter: AccountItemAdapter
    /**
     * Set in initViews, and read by the viewModel factory lambda below, so it must be assigned
     * before viewModel is first touched.
     */
    lateinit var repository: MemberRepository

    /**
     * The delegate is lazy: the factory lambda runs on first access, and only if the activity has
     * no instance yet. Other fragments of the same activity share that instance.
     */
    val viewModel: MemberAccountViewModel by activityViewModels {
        AccountLinkedRepositoryImpl(repository)
    }

    /**
     * Divider and DividerLine entries are spacers placed around each action row. For example, a
     * third-party account with phone verification off yields 10 entries, or 12 with it on. A
     * regular account adds a ChangePassword row and yields 13, or 15 with phone verification on.
     */
    private fun buildMenuItems(): ArrayList<AccountItem> {
        val items = arrayListOf<AccountItem>()
        if (AccountSession.thirdPartAccount) {
            // Third-party account: EmailVerify, PhoneVerify, ConnectAccount, SignOut
            items.add(AccountItem(AccountItemType.DividerLine))
            items.add(AccountItem(AccountItemType.Divider))
            items.add(AccountItem(AccountItemType.EmailVerify, AccountAction.EmailVerify))
            
            // A null sharedRepository and a false result are handled the same way: the phone row
            // and its divider are left out.
            if (AppHolder.sharedRepository?.isPhoneVerifyEnabled() == true) {
                items.add(AccountItem(AccountItemType.DividerLine))
                val phoneTitle = getString(StringResources.account_phone_verify_title)
                items.add(
                    AccountItem(
                        type = AccountItemType.PhoneVerify, 
                        action = AccountAction.PhoneVerify, 
                        title = phoneTitle, 
                        textColorRes = 0, 
                        enabled = true
                    )
                )
            }
            
            items.add(AccountItem(AccountItemType.DividerLine))
            
            val connectTitle = getString(StringResources.account_connect)
            items.add(
                AccountItem(
                    type = AccountItemType.AccountLinked,
                    action = AccountAction.ConnectAccount, 
                    title = connectTitle, 
                    textColorRes = 0,
                    enabled = true
                )
            )
            items.add(AccountItem(AccountItemType.DividerLine))
            items.add(AccountItem(AccountItemType.Divider))
            items.add(AccountItem(AccountItemType.DividerLine))
            
            val signOutTitle = getString(StringResources.account_sign_out)
            items.add(
                AccountItem(
                    type = AccountItemType.Cell,
                    action = AccountAction.SignOut,
                    title = signOutTitle
                )
            )
            items.add(AccountItem(AccountItemType.DividerLine))
        } else {
            // Regular account: EmailVerify, ChangePassword, PhoneVerify, ConnectAccount, SignOut
            items.add(AccountItem(AccountItemType.DividerLine))
            items.add(AccountItem(AccountItemType.Divider))
            items.add(AccountItem(AccountItemType.DividerLine))
            items.add(AccountItem(AccountItemType.EmailVerify, AccountAction.EmailVerify))
            items.add(AccountItem(AccountItemType.DividerLine))
            
            val changePasswordTitle = getString(StringResources.account_change_password)
            items.add(
                AccountItem(
                    type = AccountItemType.Cell,
                    action = AccountAction.ChangePassword,
                    title = changePasswordTitle,
                    textColorRes = 0,
                    enabled = true
                )
            )
            
            if (AppHolder.sharedRepository?.isPhoneVerifyEnabled() == true) {
                items.add(AccountItem(AccountItemType.DividerLine))
                val phoneTitle = getString(StringResources.account_phone_verify_title)
                items.add(
                    AccountItem(
                        type = AccountItemType.PhoneVerify, 
                        action = AccountAction.PhoneVerify, 
                        title = phoneTitle, 
                        textColorRes = 0, 
                        enabled = true
                    )
                )
            }
            
            items.add(AccountItem(AccountItemType.DividerLine))
            
            val connectTitle = getString(StringResources.account_connect)
            items.add(
                AccountItem(
                    type = AccountItemType.AccountLinked,
                    action = AccountAction.ConnectAccount, 
                    title = connectTitle, 
                    textColorRes = 0,
                    enabled = true
                )
            )
            items.add(AccountItem(AccountItemType.DividerLine))
            items.add(AccountItem(AccountItemType.Divider))
            items.add(AccountItem(AccountItemType.DividerLine))
            
            val signOutTitle = getString(StringResources.account_sign_out)
            items.add(
                AccountItem(
                    type = AccountItemType.Cell,
                    action = AccountAction.SignOut,
                    title = signOutTitle
                )
            )
            items.add(AccountItem(AccountItemType.DividerLine))
        }
        return items
    }

    /**
     * Builds the adapter whose click listener maps each AccountAction to a screen or to signOut,
     * attaches it to the RecyclerView, then seeds the view model with the menu rows.
     */
    private fun setupList() {
        adapter = AccountItemAdapter(
            requireContext(),
            object : AccountItemAdapter.OnItemClickListener {
                override fun onItemClick(action: AccountAction) {
                    when (action) {
                        AccountAction.SignOut -> viewModel.signOut()
                        AccountAction.EmailVerify -> {
                            findNavController().navigate(
                                MemberAccountFragmentDirections.actionMemberAccountFragmentToMemberEmailFragment()
                            )
                        }
                        AccountAction.ConnectAccount -> {
                            findNavController().navigate(
                                MemberAccountFragmentDirections.actionMemberAccountFragmentToMemberAccountLinkedFragment()
                            )
                        }
                        AccountAction.PhoneVerify -> {
                            // The tap is ignored once the phone is verified, even though the row
                            // stays in the list.
                            if (AccountSession.phoneVerified) return
                            findNavController().navigate(
                                MemberAccountFragmentDirections.actionMemberAccountFragmentToMemberVerifyPhoneFragment()
                            )
                        }
                        AccountAction.ChangePassword -> {
                            // AccountSession is checked again at tap time rather than relying only
                            // on which rows were built.
                            if (AccountSession.thirdPartAccount) return
                            findNavController().navigate(
                                MemberAccountFragmentDirections.actionMemberAccountFragmentToMemberPasswordFragment()
                            )
                        }
                        else -> {}
                    }
                }
            }
        )
        binding.accountList.layoutManager = LinearLayoutManager(requireContext())
        binding.accountList.adapter = adapter
        (binding.accountList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // The rows go to the view model, not the adapter. The uiState collector in
        // observeViewModel copies them into the adapter. This is also the first viewModel access
        // here, so repository must already be set.
        viewModel.updateItems(buildMenuItems())
    }

    /**
     * Only navigates to the deletion screen. Any result comes back through the isAfterSignOut path
     * in observeViewModel.
     */
    private fun onDeleteAccountClick(view: View) {
        findNavController().navigate(
            MemberAccountFragmentDirections.actionToDeleteFragment()
        )
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    /**
     * updateDone is set to true first, so onRefreshingChanged keeps the spinner running until
     * updateDone is later set to false.
     */
    private fun onRefreshRequested() {
        viewModel.updateDone.value = true
        viewModel.updateUserInfo()
    }

    /**
     * Rebinds every row without replacing the list. The flag is reset to false because LiveData
     * replays its latest value to observers, which would otherwise rebind again.
     */
    private fun onUpdateSuccessChanged(updated: Boolean) {
        if (updated) {
            // reload current item list
            adapter.notifyDataSetChanged()
            viewModel.updateSuccess.value = false
        }
    }

    /**
     * Only a false value acts. A true value leaves the spinner as it is.
     */
    private fun onRefreshingChanged(refreshing: Boolean) {
        if (refreshing) return
        binding.swipeRefresh.isRefreshing = false
    }

    /**
     * Order matters. repository is assigned before setupList, because setupList reaches viewModel
     * and so runs its factory lambda.
     */
    override fun initViews() {
        super.initViews()

        repository = MemberRepository.getInstance()
        setupToolbar()
        binding.toolbarTitle.text = requireContext().getString(StringResources.account_title)
        setupList()
        binding.deleteText.text = requireContext().getString(StringResources.account_delete_account_title)
        binding.deleteText.setOnClickListener { onDeleteAccountClick(it) }
        binding.leftActionIcon.setOnClickListener { onBackClick(it) }
        binding.swipeRefresh.setColorSchemeResources(ColorRes.colorPrimary)
        // Every pull-to-refresh goes through onRefreshRequested.
        binding.swipeRefresh.setOnRefreshListener {
            onRefreshRequested()
        }
    }

    /**
     * Each child coroutine runs in the view's lifecycleScope. Under launchWhenStarted, the Flow
     * collectors are suspended while the view is below STARTED and cancelled when the view
     * lifecycle ends.
     */
    override fun observeViewModel() {
        super.observeViewModel()
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            launch {
                // distinctUntilChanged skips states whose item list equals the previous one. The
                // list is copied into a new ArrayList before it is handed to the adapter.
                viewModel.uiState
                    .map { it.accountItems }
                    .distinctUntilChanged()
                    .collectLatest {
                        adapter.updateItems(ArrayList(it))
                    }

            }
            // When isAfterSignOut becomes true, the app is notified, a success message is put in
            // the result and the whole activity is finished.
            launch {
                viewModel.uiState
                    .map { it.isAfterSignOut }
                    .distinctUntilChanged()
                    .collectLatest { signedOut ->
                        if (signedOut) {
                            // Runs before the result is set and the activity finishes.
                            AppHolder.sharedRepository?.onSignedOut(requireContext())
                            val data = Intent()
                            // Account deletion also ends in this sign-out exit.
                            // viewModel.isAccountDeleted() picks which success message goes back to the
                            // caller under the "TOAST" extra.
                            if (viewModel.isAccountDeleted()) {
                                data.putExtra("TOAST", getString(StringResources.account_delete_account_success))
                            } else {
                                data.putExtra("TOAST", getString(StringResources.account_sign_out_success))
                            }
                            // The caller receives RESULT_OK plus one of the two messages,
                            // depending on isAccountDeleted.
                            requireActivity().setResult(Activity.RESULT_OK, data)
                            requireActivity().finish()
                        }
                    }

            }
            // Because of distinctUntilChanged, the same message arriving twice in a row opens only
            // one dialog. Values accepted by AppUtils.isNullOrNullString open none.
            launch {
                viewModel.uiState.map { it.errorMessage }
                    .distinctUntilChanged()
                    .collectLatest { errorMessage ->
                        if (!AppUtils.isNullOrNullString(errorMessage)) {
                            ConfirmDialog(
                                requireContext(),
                                null, errorMessage, null, null, true,
                                object : ConfirmDialog.Listener {
                                    override fun onConfirm(dialog: Dialog) {
                                        dialog.dismiss()
                                    }

                                    override fun onCancel(dialog: Dialog) {
                                        dialog.dismiss()
                                    }
                                })
                                .apply {
                                    // Back presses and outside touches cannot close the dialog;
                                    // only its confirm or cancel callbacks dismiss it.
                                    setCancelable(false)
                                }
                                .show()
                        }
                    }

            }
            // observe returns at once, so this coroutine ends immediately. The observer stays
            // registered under viewLifecycleOwner and is not paused by launchWhenStarted.
            launch {
                viewModel.updateSuccess.observe(viewLifecycleOwner) { onUpdateSuccessChanged(it) }
            }
            // Feeds onRefreshingChanged, which stops the swipe spinner when updateDone turns
            // false.
            launch {
                viewModel.updateDone.observe(viewLifecycleOwner) { onRefreshingChanged(it) }
            }
        }
    }

    /**
     * Inflates the view binding that BaseBindingFragment exposes as binding.
     */
    override fun createBinding(): MemberAccountBinding {
        return MemberAccountBinding.inflate(layoutInflater)
    }

}
