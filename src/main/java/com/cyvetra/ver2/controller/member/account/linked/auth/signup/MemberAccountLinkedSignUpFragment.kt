/*
 * Runs the linked-account sign-up screen: the form's submit hands name, email and password to an
 * activity-scoped linked view model. The fragment relays that model's loading, completion and
 * error flows to the shared sign-up view model or to a confirm dialog. Form text is saved into the
 * linked model on pause, written back on resume and wiped on destroy. The linked model's factory
 * reads the shared model's repository the first time the linked model is accessed.
 */
package com.cyvetra.ver2.controller.member.account.linked.auth.signup

import android.app.Dialog
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import base.BaseBindingFragment
import app.binding.MemberSignUpBinding
import app.navigation.LinkedSignUpViewModel
import app.navigation.SignUpNavigation
import app.ui.dialog.ConfirmDialog
import app.repository.AccountLinkedRepositoryImpl
import com.cyvetra.ver2.view.member.auth.MemberSignUpFormView
import viewmodel.LegacyProjectLoader
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class MemberAccountLinkedSignUpFragment : BaseBindingFragment<MemberSignUpBinding>() {

    /**
     * Activity-scoped, so it outlives this fragment; it receives the relayed loading state and the
     * completion call.
     */
    private val signUpViewModel : LegacyProjectLoader by activityViewModels()

    // Activity-scoped, built by a factory that takes the shared sign-up view model's repository
    private val linkedViewModel : LinkedSignUpViewModel by activityViewModels {
        AccountLinkedRepositoryImpl(signUpViewModel.repository)
    }

    override fun initViews() {

        binding.signUpFormView.setMemberSingUpType(MemberSignUpFormView.SignUpType.TypeLinkedSignUp)
        binding.signUpFormView.listener = object : MemberSignUpFormView.SignUpListener{
            override fun onSubmit(userName: String, email: String, password: String) {
                // Launched in the view's lifecycle scope, so a setAccount call still running is
                // cancelled when the view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch { linkedViewModel.setAccount(userName,email, password) }
            }

        }

        binding.signInButton.setOnClickListener { navigateToSignIn(it) }
    }

    private fun navigateToSignIn(v: View){
        val action = SignUpNavigation.toSignInAction()
        findNavController().navigate(action)
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // Collection pauses while the view is below STARTED, so no dialog opens while stopped;
        // each flow gets its own child launch so a collect on one never holds up the others.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            launch {
                linkedViewModel.loading.collectLatest {
                    signUpViewModel.loading.emit(it)
                }
            }

            launch {
                linkedViewModel.completionEvent.collectLatest {
                    // Only a true event finishes sign-up; false is ignored.
                    if(it) {
                        signUpViewModel.onSignUpCompleted()
                    }
                }
            }

            launch {
                linkedViewModel.errorMessage.collectLatest {
                    // Empty messages are skipped, so clearing the error shows nothing.
                    if (it.isEmpty()) return@collectLatest

                    val dialog = ConfirmDialog(
                        requireContext(),
                        null,
                        it,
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
                    )
                    // Not cancellable, so only the dialog's own confirm or cancel callbacks
                    // dismiss it.
                    dialog.setCancelable(false)
                    dialog.show()
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The activity-scoped model survives this fragment, so clearing the fields here lets a
        // later instance start with an empty form.
        linkedViewModel.apply {
            userName = ""
            email = ""
            password = ""
        }
    }

    /**
     * Keeps what the user typed in the activity-scoped model, so it can be restored on return to
     * this screen.
     */
    override fun onPause() {
        super.onPause()

        linkedViewModel.saveAccountInfo(
            userName = binding.signUpFormView.userName,
            email = binding.signUpFormView.email,
            password = binding.signUpFormView.password
        )
    }

    override fun onResume() {
        super.onResume()
        // Each field is restored only when saved text exists, so an empty saved value never
        // overwrites what the form already shows.
        if(linkedViewModel.userName.isNotEmpty()){
            binding.signUpFormView.userName = linkedViewModel.userName
        }

        if(linkedViewModel.email.isNotEmpty()){
            binding.signUpFormView.email = linkedViewModel.email
        }

        if(linkedViewModel.password.isNotEmpty()){
            binding.signUpFormView.password = linkedViewModel.password
        }
    }

    override fun createBinding(): MemberSignUpBinding {
        return MemberSignUpBinding.inflate(layoutInflater)
    }
}
