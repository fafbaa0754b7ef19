/*
 * Sign-in screen for linking an existing member account, with both view models shared at activity
 * scope. Submitting the form launches connectAccount on the view model, which is built over the
 * loader's repository. observeViewModel forwards the view model's loading state to the loader,
 * calls onSignUpCompleted when signInEvent turns true, and shows a dialog for each non-empty error
 * message. The forgot-password link sends a local broadcast carrying a relative path.
 */
package com.cyvetra.ver2.controller.member.account.linked.auth.signin

import base.BaseBindingFragment
import app.binding.MemberSignInBinding
import android.app.Dialog
import android.content.Intent
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.repository.AccountLinkedRepositoryImpl
import com.cyvetra.ver2.view.member.auth.MemberSignInFormView
import viewmodel.LegacyProjectLoader
import app.member.signin.MemberAccountLinkedSignInViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.ui.dialog.ConfirmDialog
import app.res2.DrawableRes

class MemberAccountLinkedSignInFragment : BaseBindingFragment<MemberSignInBinding>() {
    private val legacyProjectLoader: LegacyProjectLoader by activityViewModels()
    /**
     * The lambda supplies the factory for the activity-scoped view model; reading
     * legacyProjectLoader.repository there resolves the loader view model first.
     */
    private val viewModel: MemberAccountLinkedSignInViewModel by activityViewModels {
        AccountLinkedRepositoryImpl(legacyProjectLoader.repository)
    }

    override fun initViews() {
        binding.signInFormView.setMemberSingInType(MemberSignInFormView.SignInType.TypeLinkedSignIn)
        binding.signInFormView.listener = object : MemberSignInFormView.SignInListener {
            override fun onSubmit(userName: String, password: String) {
                // Tied to the view's lifecycle, so a pending connect is cancelled when the view is
                // destroyed.
                viewLifecycleOwner.lifecycleScope.launch {
                    viewModel.connectAccount(userName, password)
                }
            }
        }
        binding.forgotPasswordTouchArea.setOnClickListener {
            val intent = Intent().apply {
                action = "com.cyvetra.ver2.Ver2MainActivity.ACTION_TT_WEB_VIEW"
                putExtra("com.cyvetra.ver2.Ver2MainActivity.BUNDLE_TAG_TT_WEB_VIEW_URL_DATA", "/member/forgetpassword")
            }
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
        }
        // lifecycle-bound launch of the scope
        lifecycleScope.launchWhenStarted {
            launch {
                legacyProjectLoader.toolbarIcon.emit(DrawableRes.ic_toolbar_arrow_left_dark)
            }
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // lifecycle-bound launch of the view's scope
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            launch {
                viewModel.loading.collectLatest {
                    legacyProjectLoader.loading.emit(it)
                }
            }
            launch {
                viewModel.signInEvent.collectLatest {
                    if (it) {
                        legacyProjectLoader.onSignUpCompleted()
                        // Resetting to false means a later collection, for example after a
                        // restart, sees false and does not run completion again.
                        viewModel.signInEvent.emit(false)
                    }
                }
            }
            launch {
                viewModel.errorMessage.collectLatest {
                    // An empty string stands for no error, so nothing is shown.
                    if (it.isNotEmpty()) {
                        val dialog = ConfirmDialog(requireContext(), null, it, null, null, true,
                            object : ConfirmDialog.Listener {
                                override fun onConfirm(dialog: Dialog) {
                                    dialog.dismiss()
                                }

                                override fun onCancel(dialog: Dialog) {
                                    dialog.dismiss()
                                }
                            })
                        // Both buttons only dismiss, and the dialog cannot be cancelled otherwise,
                        // so the user must tap a button to close it.
                        dialog.setCancelable(false)
                        dialog.show()
                    }
                }
            }
        }
    }

    override fun createBinding(): MemberSignInBinding = MemberSignInBinding.inflate(layoutInflater)
}
