/*
 * Shows the member's own-site account and its Facebook, LINE, Google and Apple links as a list,
 * and lets the user connect or disconnect each one. initViews builds the adapter, pull-to-refresh,
 * list rows and provider SDK clients; createAccountItems reads AccountSession and pushes rows into
 * the activity-scoped view model, whose state flow observeViewModel collects back into the
 * adapter. Connect taps start each provider's login, and results return through the Facebook
 * callback or the two activity-result launchers and go to the view model. The view model then
 * emits toast, merge-prompt, loading or linkSuccess signals; the fragment reacts and resets each
 * one so it fires once.
 */
package com.cyvetra.ver2.controller.member.account.linked

import account.linked.AccountLinkAdapter
import account.linked.MemberAccountLinkedViewModel
import account.linked.NavigationHelper
import base.BaseBindingFragment
import android.app.Activity
import android.app.Dialog
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.accountlinked.AccountItem
import app.accountlinked.AccountItem.AccountType
import app.accountlinked.AccountItem.ViewType
import app.binding.MemberAccountLinkedBinding
import app.member.model.AccountSession
import app.res.TTSdkConfig
import hd.tintint.l.android.R
import app.ui.dialog.ConfirmDialog
import util.AccountTitleUtil
import app.repository.AccountLinkedRepositoryImpl
import app.repository.MemberRepository
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.linecorp.linesdk.Scope
import java.util.ArrayList
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class MemberAccountLinkedFragment : BaseBindingFragment<MemberAccountLinkedBinding>() {
    /**
     * Shared with every fragment of the same activity, so state set here survives navigating to
     * the own-account connect screen and back. The factory lambda reads repository on first
     * access, so repository must be assigned before viewModel is first touched; initViews does
     * this before setupRecyclerView calls createAccountItems.
     */
    private val viewModel: MemberAccountLinkedViewModel by activityViewModels {
        AccountLinkedRepositoryImpl(repository)
    }

    lateinit var repository: MemberRepository
    lateinit var adapter: AccountLinkAdapter
    private lateinit var facebookCallbackManager: CallbackManager
    /**
     * Built once and reused for every LINE login intent, requesting the profile, OpenID Connect
     * and email scopes.
     */
    private val lineAuthenticationParams: LineAuthenticationParams =
        LineAuthenticationParams.Builder()
            .scopes(listOf(Scope.PROFILE, Scope.OPENID_CONNECT, Scope.OC_EMAIL))
            .build()
    /**
     * Assigned in setupThirdPartyLogin; the Google branch of connectAccount needs it to have run
     * first.
     */
    lateinit var googleClient: GoogleSignInClient

    override fun createBinding(): MemberAccountLinkedBinding {
        return MemberAccountLinkedBinding.inflate(layoutInflater)
    }

    /**
     * Order matters here: the adapter must exist before setupRecyclerView attaches it, and the
     * login clients are set up last.
     */
    override fun initViews() {
        super.initViews()
        setupToolbar()
        binding.toolbarTitle.text = requireContext().getString(R.string.account_linked_title)
        repository = MemberRepository.getInstance()
        // Routes row taps either to the disconnect dialog or to connectAccount; a row that is
        // neither connectable nor disconnectable does nothing.
        adapter = AccountLinkAdapter(
            requireContext(),
            object : AccountLinkAdapter.ItemClickListener {
                override fun onItemClick(item: AccountItem) {
                    // Disconnectable wins over connectable: an item that is both opens the disconnect
                    // dialog and never starts a connect.
                    if (item.isDisconnectable) {
                        showDisconnectConfirmDialog(item)
                    } else if (item.isConnectable) {
                        connectAccount(item)
                    }
                }
            }
        )

        // The toolbar back arrow delegates to the activity's back handling.
        binding.leftAction.setOnClickListener {
            requireActivity().onBackPressed()
        }

        binding.swipeRefresh.apply {
            setColorSchemeResources(R.color.colorPrimary)
            // Marks loading and asks the view model to reload user info; the spinner is only
            // turned off by the loading observer in observeViewModel once loading becomes false.
            setOnRefreshListener {
                viewModel.loading.value = true
                viewModel.updateUserInfo()
            }
        }
        setupRecyclerView()
        setupThirdPartyLogin()
    }

    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@MemberAccountLinkedFragment.adapter
            // The cast throws ClassCastException if the list's item animator is not a
            // SimpleItemAnimator. Turning off change animations stops rows from cross-fading each
            // time updateItems rebinds them.
            val animator = itemAnimator as SimpleItemAnimator
            animator.supportsChangeAnimations = false
        }
        createAccountItems()
        // handle returning after a successful account connection
        val bundle = arguments
        // The connect screen passes connectTintintSuccess back as an argument; a missing key reads
        // as false, and only true asks the view model to show the own-account connected result.
        if (bundle != null) {
            val isConnectTintint = bundle.getBoolean("connectTintintSuccess", false)
            if (isConnectTintint) viewModel.showOwnAccountConnected()
        }
    }

    /**
     * Google options request email, ID, an ID token for the given web client ID, and profile. The
     * Facebook callback is registered on the LoginManager singleton with this fragment's callback
     * manager, which connectAccount passes again so login results come back here.
     */
    private fun setupThirdPartyLogin() {
        // Google login
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestId()
            .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID")
            .requestProfile()
            .build()
        googleClient = GoogleSignIn.getClient(requireContext(), gso)

        // Facebook login
        facebookCallbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance()
            .registerCallback(
                facebookCallbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(result: LoginResult) {
                        // launchWhenStarted holds the view-model call until the fragment is at
                        // least started, since the login result can arrive while it is stopped.
                        lifecycleScope.launchWhenStarted {
                            viewModel.setFacebookSignInResult(result)
                        }
                    }

                    // Cancelling Facebook login is ignored: no state change and no message.
                    override fun onCancel() {
                    }

                    // Only an authorization error with a token still held triggers a Facebook
                    // logout; other errors are dropped without telling the user.
                    override fun onError(error: FacebookException) {
                        if (error is FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut()
                            }
                        }
                    }
                }
            )
    }

    /**
     * Rebuilds the whole row list from AccountSession on every call: divider, own account, divider
     * line, third-party title, then Facebook, LINE and Google each followed by a divider line,
     * Apple, and a closing divider line. A provider absent from the session gets no cell, but its
     * divider line stays. Each cell's title is src when the account has an email, else a fixed
     * string; for example a Facebook account without email shows the Facebook title string and is
     * not selectable.
     */
    private fun createAccountItems() {
        val items = mutableListOf<AccountItem>()
        items.add(
            AccountItem(
                viewType = ViewType.Divider
            )
        )
        // 本站會員帳戶
        val tintintAccount = AccountSession.findAccount(AccountType.Tintint)
        tintintAccount?.let {
            val hasEmail = it.hasEmail()
            val accountName = if (it.hasEmail()) {
                it.src
            } else {
                getString(R.string.account_linked_title_tintint)
            }
            items.add(
                AccountItem(
                    viewType = ViewType.Cell,
                    accountType = AccountType.Tintint,
                    isSelectable = hasEmail,
                    isConnectable = it.isConnectable,
                    isDisconnectable = it.isDisconnectable,
                    displayTitle = accountName,
                    displaySecondTitle = it.email
                )
            )
        }
        items.add(
            AccountItem(
                viewType = ViewType.DividerLine
            )
        )
        // 第三方 會員服務標題
        items.add(
            AccountItem(
                viewType = ViewType.Title,
                displayTitle = getString(R.string.account_linked_third_part_title)
            )
        )
        // Facebook 帳戶
        val facebookAccount = AccountSession.findAccount(AccountType.Facebook)
        facebookAccount?.let {
            val displayTitle = if (it.hasEmail()) {
                it.src
            } else {
                getString(R.string.account_linked_title_facebook)
            }
            items.add(
                AccountItem(
                    viewType = ViewType.Cell,
                    accountType = AccountType.Facebook,
                    isSelectable = it.hasEmail(),
                    isConnectable = it.isConnectable,
                    isDisconnectable = it.isDisconnectable,
                    displayTitle = displayTitle,
                    displaySecondTitle = it.email
                )
            )
        }
        items.add(
            AccountItem(
                viewType = ViewType.DividerLine
            )
        )
        // LINE 帳戶
        val lineAccount = AccountSession.findAccount(AccountType.LINE)
        lineAccount?.let {
            val displayTitle = if (it.hasEmail()) {
                it.src
            } else {
                getString(R.string.account_linked_title_line)
            }
            items.add(
                AccountItem(
                    viewType = ViewType.Cell,
                    accountType = AccountType.LINE,
                    isSelectable = it.hasEmail(),
                    isConnectable = it.isConnectable,
                    isDisconnectable = it.isDisconnectable,
                    displayTitle = displayTitle,
                    displaySecondTitle = it.email
                )
            )
        }
        items.add(
            AccountItem(
                viewType = ViewType.DividerLine
            )
        )
        // Google 帳戶
        val googleAccount = AccountSession.findAccount(AccountType.Google)
        googleAccount?.let {
            val displayTitle = if (it.hasEmail()) {
                it.src
            } else {
                getString(R.string.account_linked_title_google)
            }
            items.add(
                AccountItem(
                    viewType = ViewType.Cell,
                    accountType = AccountType.Google,
                    isSelectable = it.hasEmail(),
                    isConnectable = it.isConnectable,
                    isDisconnectable = it.isDisconnectable,
                    displayTitle = displayTitle,
                    displaySecondTitle = it.email
                )
            )
        }
        // Apple 帳戶
        val appleAccount = AccountSession.findAccount(AccountType.Apple)
        // The Apple row and the divider line before it are added only when the account has an
        // email, so an Apple account without one shows no row at all.
        appleAccount?.let {
            if (it.hasEmail()) {
                val displayTitle = if (it.hasEmail()) {
                    it.src
                } else {
                    getString(R.string.account_linked_title_apple)
                }
                items.add(
                        AccountItem(
                            viewType = ViewType.DividerLine
                        )
                )
                items.add(
                        AccountItem(
                            viewType = ViewType.Cell,
                            accountType = AccountType.Apple,
                            isSelectable = it.hasEmail(),
                            isConnectable = it.isConnectable,
                            isDisconnectable = it.isDisconnectable,
                            displayTitle = displayTitle,
                            displaySecondTitle = it.email
                        )
                )
            }
        }
        items.add(
            AccountItem(
                viewType = ViewType.DividerLine
            )
        )
        // A fresh ArrayList copy is handed to the view model; the rows reach the adapter through
        // the state collector in observeViewModel, not directly.
        viewModel.setItems(ArrayList(items))
    }

    /**
     * The message inserts the provider title from AccountTitleUtil into the disconnect text. The
     * dialog cannot be dismissed by back or outside touch, so the user must pick a button; confirm
     * calls disconnect, whose outcome comes back as toastDisconnectSuccess.
     */
    private fun showDisconnectConfirmDialog(item: AccountItem) {

        val message = AccountTitleUtil.getTitle(requireContext(), item.accountType).let {
            getString(R.string.account_linked_disconnect_desc, it)
        }
        val confirmDialog = ConfirmDialog(
                requireContext(),
                null,
                message,
                getString(R.string.basic_cancel),
                getString(R.string.account_linked_action_disconnect),
                false,
                object : ConfirmDialog.Listener {
                    override fun onConfirm(dialog: Dialog) {
                        dialog.dismiss()
                        viewModel.disconnect(item.accountType)
                    }

                    override fun onCancel(dialog: Dialog) {
                        dialog.dismiss()
                    }
                },
        )
        confirmDialog.setCancelable(false)
        confirmDialog.show()
    }

    /**
     * Own-site accounts go to a separate screen that returns with the connectTintintSuccess
     * argument; the providers use their SDKs; Apple and any other type do nothing.
     */
    private fun connectAccount(item: AccountItem) {
        when (item.accountType) {
            AccountType.Tintint -> {
                findNavController().navigate(NavigationHelper.getMemberAccountLinkedAction())
            }
            AccountType.Facebook -> {
                // Permissions come from TTSdkConfig; the result arrives in the callback registered
                // in setupThirdPartyLogin.
                LoginManager.getInstance().logInWithReadPermissions(
                    requireActivity(),
                    facebookCallbackManager,
                    TTSdkConfig.getFacebookPermissions(requireContext())
                )
            }
            AccountType.Google -> {
                // Signs out of the previously used Google account before launching the sign-in
                // intent; the result returns through googleSignInLauncher.
                googleClient.signOut()
                googleSignInLauncher.launch(googleClient.signInIntent)
            }
            AccountType.LINE -> {
                val intent = LineLoginApi.getLoginIntent(
                    requireContext(),
                    "YOUR_LINE_CHANNEL_ID",
                    lineAuthenticationParams
                )
                lineSignInLauncher.launch(intent)
            }
            else -> {}
        }
    }

    /**
     * launchWhenResumed suspends all of these collectors whenever the view is not resumed, so no
     * dialog or toast is shown while the screen is in the background.
     */
    override fun observeViewModel() {
        super.observeViewModel()
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            // collectLatest drops an in-progress update if newer items arrive; the adapter gets
            // its own copy of the list.
            launch {
                viewModel.state.map {
                    it.items
                }.collectLatest {
                    adapter.updateItems(ArrayList(it))
                }
            }

            launch {
                // When a link succeeds, rows are rebuilt from AccountSession and the flag is set
                // back to false, so the same success does not rebuild rows again when the observer
                // sees the value later.
                viewModel.linkSuccess.observe(viewLifecycleOwner) {
                    if (it) {
                        createAccountItems()
                        viewModel.linkSuccess.value = false
                    }
                }
            }

            launch {
                viewModel.state.map {
                    it.askDataExistsMessage
                }.collectLatest {
                    // An empty message means no prompt; a non-empty one opens a non-cancelable
                    // dialog with no cancel label whose merge button calls forceConnect and whose
                    // cancel path calls clearError.
                    if (it.isNotEmpty()) {
                        val confirmDialog = ConfirmDialog(
                            requireContext(),
                            null,
                            it,
                            null,
                            getString(R.string.account_linked_action_merge),
                            false,
                            object : ConfirmDialog.Listener {
                                override fun onConfirm(dialog: Dialog) {
                                    dialog.dismiss()
                                    viewModel.forceConnect()
                                }

                                override fun onCancel(dialog: Dialog) {
                                    dialog.dismiss()
                                    viewModel.clearError()
                                }
                            }
                        )
                        confirmDialog.setCancelable(false)
                        confirmDialog.show()
                    }
                }
            }

            launch {
                viewModel.state.map {
                    it.toastConnectSuccess
                }.collectLatest {
                    // AccountTitleUtil yields an empty title when no connect toast is pending;
                    // otherwise the toast is shown and resetAccountType clears the type so the
                    // next state emission does not repeat it.
                    val accountTitle = AccountTitleUtil.getTitle(requireContext(), it)
                    if (accountTitle.isNotEmpty()) {
                        val message = getString(
                            R.string.account_linked_connect_success_toast,
                            accountTitle
                        )
                        binding.toastView.showMessage(message)
                        viewModel.resetAccountType()
                    }
                }
            }

            launch {
                viewModel.state.map {
                    it.toastDisconnectSuccess
                }.collectLatest {
                    // Same pattern as the connect toast, and it shares resetAccountType with it,
                    // so either toast clears the pending account type.
                    val accountTitle = AccountTitleUtil.getTitle(requireContext(), it)
                    if (accountTitle.isNotEmpty()) {
                        val message = getString(
                            R.string.account_linked_disconnect_success_toast,
                            accountTitle
                        )
                        binding.toastView.showMessage(message)
                        viewModel.resetAccountType()
                    }
                }
            }

            launch {
                viewModel.loading.observe(viewLifecycleOwner) {
                    // Only ever turns the spinner off; a true value leaves it as the swipe gesture
                    // set it.
                    if (!it) binding.swipeRefresh.isRefreshing = it
                }
            }
        }
    }

    /**
     * Registered as a property initializer so registration happens while the fragment is being
     * constructed, before it is created. A result code other than OK, such as a cancel, is
     * dropped; otherwise the unresolved sign-in task goes to the view model.
     */
    private val googleSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // `data` 是原始的結果
                val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                viewModel.setGoogleSignInResult(task)
            }
        }

    /**
     * Same rules as the Google launcher: only an OK result is parsed, and the LINE login result is
     * passed to the view model once the fragment is at least started.
     */
    private val lineSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // `data` 是原始的結果
                val loginResult = LineLoginApi.getLoginResultFromIntent(result.data)
                lifecycleScope.launchWhenStarted {
                    viewModel.setLineSignInResult(loginResult)
                }
            }
        }
}
