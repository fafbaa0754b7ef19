/*
 * Shows the member's email as a read-only field and lets them request a verification email, with a
 * countdown on the submit button before another request is allowed. State comes from an
 * activity-scoped MemberVerifyEmailViewModel. Each field of its uiStateFlow drives one part of the
 * UI, and two LiveData values act as one-shot triggers for the email app and a web view.
 * Submitting goes through loadingButtonClick, from either the button or the host activity's
 * confirm callback. onResume re-reads the email status, and once the email is verified the screen
 * pops itself.
 */
package com.cyvetra.ver2.controller.member.verifyemail

import android.app.Dialog
import android.content.Intent
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import base.BaseBindingFragment
import app.binding.VerifyEmailBinding
import app.member.model.AccountSession
import hd.tintint.l.android.R
import app.ui.dialog.ConfirmDialog
import app.verifyemail.MemberVerifyEmailViewModel
import app.repository.AccountLinkedRepositoryImpl
import app.repository.MemberRepository
import com.cyvetra.android.design.button.ttLoadingButton.TTLoadingButton
import com.cyvetra.ver2.Ver2MainActivity
import com.cyvetra.ver2.view.textfields.BasicTextFields
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class MemberVerifyEmailFragment : BaseBindingFragment<VerifyEmailBinding>(), TTLoadingButton.LoadingButtonListener {
    /**
     * Scoped to the activity, so other fragments in the same activity share this instance; the
     * factory is an AccountLinkedRepositoryImpl built over the MemberRepository instance.
     */
    private val viewModel: MemberVerifyEmailViewModel by activityViewModels {
        AccountLinkedRepositoryImpl(
            MemberRepository.getInstance(),
        )
    }
    /**
     * Set only when the host is a Ver2MainActivity; otherwise it stays null and the keyboard and
     * confirm hooks are skipped.
     */
    private var mainActivity: Ver2MainActivity? = null

    /**
     * An empty url means no pending route, so the reset value written below is ignored when it
     * comes back through the observer.
     */
    private fun openWebView(url: String) {
        if (url.isNotEmpty()) {
            val intent = Intent().apply {
                action = "com.cyvetra.ver2.Ver2MainActivity.ACTION_TT_WEB_VIEW"
                putExtra("com.cyvetra.ver2.Ver2MainActivity.BUNDLE_TAG_TT_WEB_VIEW_URL_DATA", url)
            }
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)

            // Clearing the route keeps LiveData from re-delivering the same url and reopening the
            // page when the view is observed again.
            viewModel.navigationRoute.value = ""
        }
    }

    private fun handleOpenEmailApp(openEmailApp: Boolean) {
        if (openEmailApp) {
            startEmailAppIntent()
            // Resetting to false makes the trigger one-shot, so re-observation does not launch the
            // email app a second time.
            viewModel.openEmailApp.value = false
        }
    }

    private fun startEmailAppIntent() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_APP_EMAIL)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        requireActivity().startActivity(intent)
    }

    /**
     * A countdown of 0 restores the submit label and re-enables the button; any other value starts
     * the button's own countdown from that many seconds.
     */
    private fun updateSubmitButton(countdown: Int) {
        if (countdown == 0) {
            binding.submitButton.setText(resources.getString(R.string.email_verify_submit))
            binding.submitButton.isEnabled = true
        } else {
            binding.submitButton.startCountdown(countdown)
        }
    }

    /**
     * Called back by the button when its loading ends; it resets the view model's email type to 0.
     */
    override fun onLoadingStopped() {
        viewModel.setEmailType(0)
    }

    /**
     * Splits seconds into minutes and a two-digit seconds part, for example 125 gives min 2,
     * remainingSeconds 5 and secString "05" for the string resource.
     */
    override fun formatCountdown(seconds: Int): String {
        val min = seconds / 60
        val remainingSeconds = seconds - (min * 60)
        val secString =
            if (remainingSeconds > 9) remainingSeconds.toString() else "0${remainingSeconds}"
        return getString(
            R.string.email_verify_countdown,
            min.toString(),
            secString,
        )
    }

    override fun initViews() {
        super.initViews()
        setupToolbar()

        // Cast only after the type check so other host activities do not throw here.
        if (requireActivity() is Ver2MainActivity) {
            mainActivity = requireActivity() as Ver2MainActivity
        }
        mainActivity?.setListener(object : Ver2MainActivity.ContentVisibilityListener {
            override fun onShown() {
                viewModel.setKeyboardDisplay(true)
            }

            override fun onHidden() {
                viewModel.setKeyboardDisplay(false)
            }

            // The activity's confirm action runs the same validation and submit path as tapping
            // the button.
            override fun onConfirm() {
                loadingButtonClick(binding.submitButton)
            }
        })

        binding.toolbarLeftAction.setOnClickListener {
            requireActivity().onBackPressed()
        }

        binding.cannotGetEmailText.setOnClickListener {
            viewModel.openGuide()
        }

        // 信箱輸入框
        binding.emailField.setup(
            hint = resources.getString(R.string.basic_email),
            invalidTips = resources.getString(R.string.sign_up_email_invalid),
            checkType = BasicTextFields.CheckType.AfterVerify,
            regexType = BasicTextFields.RegexType.Email,
        )

        // The field is display-only; its text comes from the emailResult collector below.
        binding.emailField.setEditTextEnable(false)
        binding.submitButton.setButtonInterface(this)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Each launch collects one field of the UI state; distinctUntilChanged on most of them
        // keeps unrelated state changes from re-running their UI work.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            launch {
                viewModel.uiStateFlow.map { it.emailResult }.distinctUntilChanged().collectLatest {
                    // Mirrors the latest email and verified flag into the shared AccountSession
                    // before any UI update.
                    AccountSession.email = it.email
                    AccountSession.emailVerified = it.isEmailVerified

                    // A verified email ends this screen, which happens after onResume refreshes
                    // the status.
                    if (it.isEmailVerified) {
                        requireActivity().onBackPressed()
                    }

                    binding.emailField.setEditText(it.email)
                    updateSubmitButton(
                        it.emailVerifiedCountdown,
                    )
                }
            }
            launch {
                viewModel.uiStateFlow.map { it.isButtonLoading }.distinctUntilChanged().collectLatest {
                    if (it) {
                        binding.submitButton.startLoading()
                    } else {
                        binding.submitButton.stopLoading()
                    }
                }
            }

            launch {
                viewModel.uiStateFlow.map { it.isFullScreenLoading }.distinctUntilChanged()
                    .collectLatest {
                        val activity = requireActivity()
                        if (activity is Ver2MainActivity) {
                            when (it) {
                                true -> activity.hideLoading()
                                false -> activity.hideProgress()
                            }
                        }
                    }
            }

            launch {
                viewModel.uiStateFlow.map { it.isKeyboardDisplay }.distinctUntilChanged().collectLatest {
                    // Focus is requested only when the keyboard is reported shown and the field
                    // does not already have it.
                    if (it && !binding.emailField.isFocused) binding.emailField.requestEditFocus()
                }
            }

            launch {
                // An empty message means no error; after the dialog is shown the error is cleared
                // so the same message is not shown again.
                viewModel.uiStateFlow.map { it.errorMessage }.collectLatest {
                    if (it.isNotEmpty()) {
                        ConfirmDialog(
                            context = requireContext(),
                            title = null,
                            message = it,
                            cancelText = null,
                            confirmText = null,
                            hideCancel = false,
                            listener = object : ConfirmDialog.Listener {
                                override fun onConfirm(dialog: Dialog) {
                                    dialog.dismiss()
                                }

                                override fun onCancel(dialog: Dialog) {
                                    dialog.dismiss()
                                }
                            },
                        ).apply {
                            setCancelable(false)
                        }.show()

                        viewModel.clearError()
                    }
                }
            }

            launch {
                viewModel.openEmailApp.observe(viewLifecycleOwner) {
                    handleOpenEmailApp(it)
                }
            }

            launch {
                viewModel.navigationRoute.observe(viewLifecycleOwner) {
                    openWebView(it)
                }
            }
        }
    }

    override fun createBinding(): VerifyEmailBinding {
        return VerifyEmailBinding.inflate(layoutInflater)
    }

    /**
     * verify() runs the field's email regex check first, so isValid() reflects the current text;
     * an invalid email sends no request.
     */
    override fun loadingButtonClick(view: View) {
        binding.emailField.verify()
        if (binding.emailField.isValid()) {
            mainActivity?.hideKeyboard()

            viewModel.updateEmail()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the activity callbacks so the activity no longer calls into this destroyed
        // fragment.
        mainActivity?.setListener(null)
    }

    override fun onDestroyView() {
        // Cancels the button's countdown timer before the base teardown of the view.
        binding.submitButton.timer?.cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, for example after returning from the email app, so a completed
        // verification is picked up.
        viewModel.getEmailStatus()
    }
}
