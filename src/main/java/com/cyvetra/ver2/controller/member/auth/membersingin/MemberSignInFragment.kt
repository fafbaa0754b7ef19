/*
 * Runs a member sign-in screen. Form submits and social-login taps go to two activity-scoped view
 * models, and observeViewModel turns their flows into the shared loading state, error dialogs, or
 * the activity's result. Any non-null auth result is serialized with Gson into an intent extra
 * under SIGN_IN_RESULT, and the host activity finishes with RESULT_OK. Social sign-in results
 * arrive on sharedViewModel.authResult, are forwarded to formViewModel.handleSignInResult, then
 * cleared. Typed credentials are stored in formViewModel on pause, restored on resume and wiped on
 * destroy.
 */
package com.cyvetra.ver2.controller.member.auth.membersingin

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import base.BaseBindingFragment
import app.binding.MemberAuthSignInBinding
import app.res2.DrawableRes
import app.res2.Id
import app.ui.dialog.ConfirmDialog
import app.util2.AppUtils
import app.repository.AccountLinkedRepositoryImpl
import app.repository.MemberRepository
import auth.MemberAuthContainerViewModel
import com.google.gson.Gson
import com.cyvetra.ver2.view.member.auth.MemberSignInFormView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import signin.MemberSignInViewModel

class MemberSignInFragment : BaseBindingFragment<MemberAuthSignInBinding>() {

    private val sharedViewModel: MemberAuthContainerViewModel by activityViewModels {
        AccountLinkedRepositoryImpl(MemberRepository.getInstance())
    }

    /**
     * This factory lambda reads sharedViewModel.repository, so the shared model is created before
     * this one. Both are scoped to the activity, so their state outlives this fragment.
     */
    private val formViewModel: MemberSignInViewModel by activityViewModels {
        AccountLinkedRepositoryImpl(sharedViewModel.repository)
    }

    override fun createBinding(): MemberAuthSignInBinding =
        MemberAuthSignInBinding.inflate(layoutInflater)

    override fun initViews() {
        super.initViews()

        // launchWhenCreated suspends the emit until the lifecycle reaches CREATED, so the
        // container sees the close icon once this screen is set up.
        lifecycleScope.launchWhenCreated {
            sharedViewModel.iconRes.emit(DrawableRes.icon_navigationbar_close_dark)
        }

        binding.apply {
            signUpTouchArea.setOnClickListener { onSignUpClick(it) }

            signInFormView.run {
                setMemberSingInType(MemberSignInFormView.SignInType.TypeSingIn)
                listener = object : MemberSignInFormView.SignInListener {
                    override fun onSubmit(userName: String, password: String) {
                        // Sign-in runs in the fragment's lifecycleScope and is cancelled if the
                        // fragment is destroyed mid-request.
                        lifecycleScope.launchWhenCreated {
                            formViewModel.signIn(userName, password)
                        }
                    }
                }
            }

            fbSignInIcon.setOnClickListener { onFacebookSignInClick(it) }
            lineSignInIcon.setOnClickListener { onLineSignInClick(it) }
            googleSignInIcon.setOnClickListener { onGoogleSignInClick(it) }
            forgotPasswordTouchArea.setOnClickListener { onForgetPasswordClick(it) }
        }
    }

    private fun onSignUpClick(view: View) {
        findNavController().navigate(Id.action_memberSignInFragment_to_memberSignUpFragment)
    }

    private fun onFacebookSignInClick(view: View) {
        sharedViewModel.signInWithFacebook()
    }

    private fun onLineSignInClick(view: View) {
        sharedViewModel.signInWithLine()
    }

    private fun onGoogleSignInClick(view: View) {
        sharedViewModel.signInWithGoogle()
    }

    private fun onForgetPasswordClick(view: View) {
        // There is no navigation here. A local broadcast carries the action string and a relative
        // path, and whichever receiver in this process is registered for that action handles it.
        val intent = Intent()
        intent.action = "com.cyvetra.ver2.Ver2MainActivity.ACTION_TT_WEB_VIEW"
        intent.putExtra("com.cyvetra.ver2.Ver2MainActivity.BUNDLE_TAG_TT_WEB_VIEW_URL_DATA", "/member/forgetpassword")
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
    }

    override fun observeViewModel() {
        // 同步 loading 狀態
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Each collector gets its own child coroutine so that none blocks the others. All four
            // start at STARTED and stop with the view lifecycle.
            launch {
                formViewModel.loading.collectLatest { value -> sharedViewModel.loading.emit(value) }
            }

            launch {
                formViewModel.errorMessage.collectLatest { message ->
                    if (!AppUtils.isNullOrNullString(message)) {
                        // Null, empty and null-like strings are filtered out by the check above,
                        // so only real messages open a dialog.
                        ConfirmDialog(
                            requireContext(),
                            null,
                            message,
                            null,
                            null,
                            true,
                            object : ConfirmDialog.Listener {
                                override fun onConfirm(dialog: Dialog) {
                                    dialog.dismiss()
                                }

                                override fun onCancel(dialog: Dialog) {
                                    dialog.dismiss()
                                }
                            }
                        ).apply {
                            // With cancel disabled, the dialog closes only through the listener,
                            // and both of its callbacks just dismiss it.
                            setCancelable(false)
                            show()
                        }

                        // The message is reset once the dialog is shown. The empty value then
                        // fails the check above, so it opens no second dialog.
                        formViewModel.errorMessage.value = ""
                    }
                }
            }

            launch {
                formViewModel.authResult.collectLatest { result ->
                    if (result != null) {
                        // Gson serializes the whole result object by reflection, so the caller
                        // must parse this JSON back into a matching type.
                        val jsonData = Gson().toJson(result).toString()
                        val intent = Intent().apply {
                            putExtra(SIGN_IN_RESULT, jsonData)
                        }
                        requireActivity().setResult(Activity.RESULT_OK, intent)
                        requireActivity().finish()
                    }
                }
            }

            launch {
                // 監聽來自 sharedViewModel 的登入結果
                sharedViewModel.authResult.collectLatest { result ->
                    if (result == null) return@collectLatest
                    formViewModel.handleSignInResult(result)
                    // Emitting null marks the result as handled. The null check above skips it, so
                    // the same result is never forwarded twice.
                    sharedViewModel.authResult.emit(null)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // onPause always runs before onDestroy, so this wipes what the last pause saved. Inputs
        // therefore survive only pauses of this fragment instance.
        formViewModel.savedName = ""
        formViewModel.savedPassword = ""
    }

    override fun onPause() {
        super.onPause()
        // Inputs go into the activity-scoped model, not the view, so they outlive view recreation
        // between pause and resume.
        formViewModel.saveInputs(binding.signInFormView.typeName, binding.signInFormView.typePassword)
    }

    override fun onResume() {
        super.onResume()
        // The empty checks keep an unsaved field from overwriting text the view already holds.
        if (formViewModel.savedName.isNotEmpty()) {
            binding.signInFormView.typeName = formViewModel.savedName
        }
        if (formViewModel.savedPassword.isNotEmpty()) {
            binding.signInFormView.typePassword = formViewModel.savedPassword
        }
    }

    companion object {
        const val SIGN_IN_RESULT = "com.cyvetra.ver2.controller.member.auth.membersingin.MemberSignInFragment.SIGN_IN_RESULT"
    }
}
