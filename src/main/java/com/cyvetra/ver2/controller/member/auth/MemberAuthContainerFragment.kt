/*
 * Hosts the member authentication screens in a nested navigation host and runs third-party sign-in
 * for Google, Facebook and LINE. The activity-scoped view model raises request flags;
 * observeViewModel reacts by starting that provider's sign-in flow and then resetting the flag to
 * false, while the result callbacks hand each provider's result back to the view model. It also
 * mirrors the view model's loading state and toolbar icon, routes back presses through the child
 * navigation stack, and tracks the soft-keyboard height from layout changes. The repository must
 * be assigned in onCreateView before the view model is first built, because the view model factory
 * reads it.
 */
package com.cyvetra.ver2.controller.member.auth

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import app.binding.MemberAuthFragmentBinding
import base.BaseBindingFragment
import auth.MemberAuthContainerViewModel
import app.repository.AccountLinkedRepositoryImpl
import app.repository.MemberRepository
import app.res.TTSdkConfig
import hd.tintint.l.android.R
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
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.util2.AppUtils

class MemberAuthContainerFragment : BaseBindingFragment<MemberAuthFragmentBinding>() {

    /**
     * Last keypad height in pixels stored by updateKeyboardHeight; stays zero until a keypad
     * taller than the navigation bar has been seen.
     */
    private var keyboardHeight = 0

    lateinit var repository: MemberRepository
    lateinit var googleClient: GoogleSignInClient
    private lateinit var facebookCallbackManager: CallbackManager
    /**
     * Asks for profile, OpenID Connect and email scopes; built once and reused for every LINE
     * login intent.
     */
    private val lineAuthParams = LineAuthenticationParams.Builder()
        .scopes(listOf(Scope.PROFILE, Scope.OPENID_CONNECT, Scope.OC_EMAIL)).build()

    /**
     * Scoped to the activity, so other fragments of the same activity share this instance; the
     * factory wraps repository, so the instance only builds once repository is set.
     */
    private val viewModel: MemberAuthContainerViewModel by viewModels(ownerProducer = { requireActivity()})
    {
        AccountLinkedRepositoryImpl(repository)
    }

    companion object

    /**
     * Both launchers are property initializers, so they are registered during construction, before
     * the fragment starts, as the Activity Result API requires.
     */
    private val googleSignInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
    { result: ActivityResult ->
        onGoogleSignInResult(result)
    }

    private val lineSignInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
    { result: ActivityResult ->
        onLineSignInResult(result)
    }

    /**
     * Subtracting the visible frame's bottom from the root view height gives how much of the
     * screen's bottom is covered. For example, with a root height of 2400, r.bottom of 1500 and a
     * navigation bar of 130, the keypad is 900 and is stored. When the keyboard closes, r.bottom
     * of 2270 gives 130; because the stored 900 exceeds 130, 130 is stored and focus is cleared.
     */
    private fun updateKeyboardHeight(){
        val r = Rect()
        binding.root.getWindowVisibleDisplayFrame(r)
        val screenHeight = binding.root.rootView.height
        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        val keypadHeight = screenHeight - r.bottom
        // 算出虛擬區塊高度,只抓一次又底部高度就好
        val navigationBarHeight = AppUtils.getNavigationBarHeight(requireActivity())
        // Zero or negative means nothing covers the bottom; returning keeps the stored height and
        // the focus unchanged.
        if (keypadHeight <= 0)
            return
        if (keypadHeight > navigationBarHeight)
            keyboardHeight = keypadHeight
        else if (keyboardHeight >navigationBarHeight) {
            keyboardHeight = keypadHeight
            binding.root.clearFocus()
        }
    }

    /**
     * LINEログインリザルトの受け取り
     */
    private fun onLineSignInResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // Login successful
            val loginResult = LineLoginApi.getLoginResultFromIntent(result.data)
            // Only RESULT_OK results are forwarded, so a cancelled login is ignored;
            // launchWhenStarted holds delivery until the fragment is at least started.
            lifecycleScope.launchWhenStarted{
                viewModel.setLineSignInResult(loginResult)
            }
        }
    }

    /**
     * Googleログインリザルトを渡すための関数
     */
    private fun onGoogleSignInResult(result: ActivityResult){
        if(result.resultCode == Activity.RESULT_OK){
            // The Task is passed on unresolved, so the view model decides between success and
            // failure.
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            viewModel.setGoogleSignInResult(task)
        }
    }

    private fun onBackClicked(view: View){
        requireActivity().onBackPressed()
    }

    override fun getNavHostFragment(): NavHostFragment {
        // The cast throws if the container is missing or is not a NavHostFragment.
        return childFragmentManager.findFragmentById(R.id.nav_host_auth_fragment_container) as NavHostFragment
    }

    override fun initViews() {
        super.initViews()
        //region GoogleClientを初期化
        val tokenId =  "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
        // Requests email, account id, an ID token for tokenId, and the profile.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestId()
            .requestIdToken(tokenId)
            .requestProfile().build()
        val signInClient = GoogleSignIn.getClient(requireContext(), gso)
        googleClient = signInClient
        //endregion
        //region Facebook
        facebookCallbackManager = CallbackManager.Factory.create()
        // Successful Facebook results reach the view model only once the fragment is started;
        // onCancel does nothing.
        LoginManager.getInstance().registerCallback(facebookCallbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    lifecycleScope.launchWhenStarted{
                        viewModel.setFacebookSignInResult(loginResult)
                    }
                }
                override fun onCancel() {

                }
                // On an authorization error while a token exists, the current session is logged
                // out.
                override fun onError(exception: FacebookException) {
                    // 如果沒login過 AccessToken就會是Null
                    if (exception is FacebookAuthorizationException){
                        if (AccessToken.getCurrentAccessToken() != null){
                            LoginManager.getInstance().logOut()
                        }
                    }
                }
            })
        //endregion
        setupNavigation()
        //onBackPressed拦截
        setBackPressedCallback(requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner) {
                (childFragmentManager.findFragmentById(R.id.nav_host_auth_fragment_container) as NavHostFragment).let{
                    // Pops the nested graph while it has entries. Otherwise the callback disables
                    // itself before re-dispatching the back press; if it stayed enabled, it would
                    // catch that press again.
                    if (it.childFragmentManager.backStackEntryCount > 0) {
                        it.findNavController().popBackStack()
                        isEnabled =true
                    }else{
                        isEnabled =false
                        requireActivity().onBackPressed()
                    }
                }
            })

        // The toolbar button goes through the activity's back dispatch, so it follows the same
        // rule as the callback above.
        binding.toolbarLeftAction.setOnClickListener(::onBackClicked)

        // Runs on every layout pass, which is how keyboard show and hide changes are noticed.
        binding.root.viewTreeObserver.addOnGlobalLayoutListener {
            updateKeyboardHeight()
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Each collector runs in its own child coroutine, because collectLatest suspends for as
        // long as its flow is collected and would block the collectors after it.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            launch {
                viewModel.loading.collectLatest{
                    if (it){
                        binding.loadingLayout.visibility = View.VISIBLE
                        binding.loadingView.playAnimation()
                    }else{
                        binding.loadingLayout.visibility = View.GONE
                        binding.loadingView.cancelAnimation()
                    }
                }
            }
            launch {
                viewModel.iconRes.collectLatest{
                    binding.toolbarLeftAction.setImageDrawable(
                        AppCompatResources.getDrawable(requireContext(),it))
                }
            }
            launch {
                viewModel.googleSignInRequested.collectLatest{
                    if (it){
                        // Signs out first so the client does not reuse the previously chosen
                        // account.
                        googleClient.signOut()
                        val signInIntent = googleClient.signInIntent
                        googleSignInLauncher.launch(signInIntent)
                        // Resets the flag; if the flow replays its latest value when collection
                        // restarts, a leftover true would start sign-in again.
                        viewModel.googleSignInRequested.emit(false)
                    }
                }
            }
            launch {
                viewModel.facebookSignInRequested.collectLatest{
                    if (it){
                        // Uses the permissions from TTSdkConfig; the outcome arrives in the
                        // FacebookCallback registered in initViews.
                        LoginManager.getInstance().logInWithReadPermissions(requireActivity(),
                            facebookCallbackManager, TTSdkConfig.getFacebookPermissions(requireContext()))
                        viewModel.facebookSignInRequested.emit(false)
                    }
                }
            }
            launch {
                viewModel.lineSignInRequested.collectLatest{
                    if (it){
                        // Builds the intent with lineAuthParams; the outcome is handled in
                        // onLineSignInResult.
                        val loginIntent = LineLoginApi.getLoginIntent(requireContext(), "YOUR_LINE_CHANNEL_ID", lineAuthParams)
                        lineSignInLauncher.launch(loginIntent)
                        viewModel.lineSignInRequested.emit(false)
                    }
                }
            }
        }
    }

    override fun createBinding() = MemberAuthFragmentBinding.inflate(layoutInflater)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Assigned before super.onCreateView so the repository is in place before any code reached
        // from there first touches viewModel.
        repository = MemberRepository.getInstance()
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
