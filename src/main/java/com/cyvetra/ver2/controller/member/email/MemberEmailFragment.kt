/*
 * Shows the member's current email and whether it is verified, and lets a member whose email is
 * unverified submit a new email with a matching confirmation. initViews sets up the two input
 * fields, the submit button, the tap on the email row and the clickable help keyword, then calls
 * applySessionToState to fill the view model's state from the session. observeViewModel collects
 * separate slices of the view model's uiState, plus a stream of one-time events, and applies each
 * to the views. Keyboard show and hide callbacks from the host activity flow into the view model,
 * and its keyboard flag then decides whether the submit button is visible.
 */
package com.cyvetra.ver2.controller.member.email

import base.BaseBindingFragment
import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import app.binding.MemberEmailBinding
import kotlinx.coroutines.launch
import app.member.email.MemberEmailViewModel
import app.member.model.AccountSession
import hd.tintint.l.android.R
import app.span.ClickableListenerSpan
import app.span.TextHighlighter
import app.ui.dialog.ConfirmDialog
import app.repository.AccountLinkedRepositoryImpl
import app.repository.MemberRepository
import com.cyvetra.ver2.Ver2MainActivity
import com.cyvetra.ver2.view.textfields.BasicTextFields
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import android.app.Dialog

class MemberEmailFragment : BaseBindingFragment<MemberEmailBinding>() {
    /**
     * Stays null when the host is not a Ver2MainActivity; every use is a safe call, so loading and
     * keyboard handling then do nothing.
     */
    var mainActivity: Ver2MainActivity? = null
        private set
    /**
     * The view model is scoped to the activity, so it outlives this fragment's view. The object
     * returned by the lambda is only used as the factory when the activity has no instance yet.
     */
    val viewModel: MemberEmailViewModel by activityViewModels {
        AccountLinkedRepositoryImpl(MemberRepository.getInstance())
    }

    override fun initViews() {
        super.initViews()
        if (requireActivity() is Ver2MainActivity) {
            mainActivity = requireActivity() as Ver2MainActivity
        }
        // Only the show and hide callbacks act; they copy keyboard visibility into the view model,
        // which the keyboard collector in observeViewModel turns into button visibility.
        mainActivity?.setListener(object : Ver2MainActivity.ContentVisibilityListener {
            override fun onShown() {
                viewModel.setKeyboardDisplay(true)
            }

            override fun onHidden() {
                viewModel.setKeyboardDisplay(false)
            }

            override fun onConfirm() {
            }
        })
        setupToolbar()
        binding.toolbarLeftIcon.setOnClickListener {
            requireActivity().onBackPressed()
        }
        // Both fields use CheckType.AfterVerify and a required-field message; they differ in their
        // regex type and hint.
        with(binding.newEmailField) {
            val hint = this@MemberEmailFragment.resources.getString(R.string.email_new_email_hint)
            val suggestTips = this@MemberEmailFragment.resources.getString(R.string.email_suggest_email_tips)
            val error = this@MemberEmailFragment.resources.getString(R.string.sign_up_email_invalid)
            val requiredError = this@MemberEmailFragment.resources.getString(R.string.form_error_required_field)

            setup(
                hint = hint,
                tips = suggestTips,
                invalidTips = error,
                checkType = BasicTextFields.CheckType.AfterVerify,
                regexType = BasicTextFields.RegexType.NewEmail,
                requiredDisplayString = requiredError
            )
        }
        with(binding.newEmailConfirmField) {
            val hint = this@MemberEmailFragment.resources.getString(R.string.email_new_email_retype_hint)
            val error = this@MemberEmailFragment.resources.getString(R.string.form_error_confirm_invalid)
            val requiredError = this@MemberEmailFragment.resources.getString(R.string.form_error_required_field)
            setup(
                text = "",
                hint = hint,
                invalidTips = error,
                checkType = BasicTextFields.CheckType.AfterVerify,
                regexType = BasicTextFields.RegexType.ConfirmEmail,
                requiredDisplayString = requiredError
            )
        }
        // Passes every edit of the new email into the confirmation field through setConfirmText,
        // so the confirmation is checked against what is currently typed rather than an earlier
        // value.
        binding.newEmailField.setListener(object : BasicTextFields.TextListener {
            override fun onValueChange(value: String) {
                binding.newEmailConfirmField.setConfirmText(value)
            }
        })

        binding.changeEmailButton.setOnClickListener {
            // Both verify calls run before the isValid test, so both fields can show their errors
            // on the same tap instead of only the first invalid one.
            binding.newEmailField.verify()
            binding.newEmailConfirmField.verify()
            if (binding.newEmailField.isValid() && binding.newEmailConfirmField.isValid()) {
                viewModel.updateEmail(
                    binding.newEmailField.inputText,
                    binding.newEmailConfirmField.inputText
                )
            }
        }
        binding.emailGroupView.setOnClickListener {
            // The verify screen is reached from this row only while the session says the email is
            // not verified.
            if (AccountSession.emailVerified) {
                // Do nothing.
            } else {
                findNavController().navigate(
                    MemberEmailFragmentDirections.actionMemberEmailFragmentToMemberVerifyEmailFragment()
                )
            }
        }

        // Make the customer service keyword in the change email tips clickable.
        val originAlertMessageText = getString(R.string.email_verify_change_tips)
        val targetSubstring = getString(R.string.email_cs_link_keyword)
        // Builds text in which the keyword substring is clickable; a tap on it calls onSpanClicked
        // below.
        val spanBuilder = TextHighlighter.highlight(
            requireContext(),
            originAlertMessageText,
            targetSubstring,
            object : ClickableListenerSpan.SpanClickListener {
                override fun onSpanClicked() {
                    // Ask the main activity to open the help page in its web view.
                    val intent = Intent()
                    // The action and the extra key must match what the receiver registers, or the
                    // broadcast is dropped without any error. The extra carries a relative path,
                    // not a full URL.
                    intent.setAction("com.cyvetra.ver2.Ver2MainActivity.ACTION_TT_WEB_VIEW")
                    intent.putExtra(
                        "com.cyvetra.ver2.Ver2MainActivity.BUNDLE_TAG_TT_WEB_VIEW_URL_DATA",
                        "/help/ask"
                    )
                    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
                }
            }
        )
        binding.verifyChangeEmailTipsText.setText(spanBuilder, TextView.BufferType.SPANNABLE)
        // Without LinkMovementMethod the TextView does not pass taps to the clickable span.
        binding.verifyChangeEmailTipsText.movementMethod = LinkMovementMethod.getInstance()
        // Runs last, after the listeners are attached, so the first state the observers see comes
        // from the current session.
        viewModel.applySessionToState()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Each child launch collects one field of uiState; distinctUntilChanged means views are
        // only touched when that field actually changes, not on every state emission.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            launch {
                viewModel.uiState.map { it.userEmail }.distinctUntilChanged().collect { email ->
                    binding.emailValueText.setText(email)
                }
            }
            launch {
                // Verified hides the edit form and shows the change tips in grey; unverified does
                // the reverse, with the status in the secondary color.
                viewModel.uiState.map { it.isVerifyEmail }.distinctUntilChanged().collect { verified ->
                    if (verified) {
                        binding.editEmailGroup.setVisibility(View.GONE)
                        binding.verifyChangeEmailTipsText.setVisibility(View.VISIBLE)
                        binding.emailStateText.setText(getString(R.string.email_status_verified))
                        binding.emailStateText.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorGray5V2
                            )
                        )
                    } else {
                        binding.editEmailGroup.setVisibility(View.VISIBLE)
                        binding.verifyChangeEmailTipsText.setVisibility(View.GONE)
                        binding.emailStateText.setText(getString(R.string.email_status_unverified))
                        binding.emailStateText.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorSecondary
                            )
                        )
                    }
                }
            }
            launch {
                // Showing and hiding the loader go through two different activity methods,
                // setLoading and hideProgress.
                viewModel.uiState.map { it.isFullScreenLoading }.distinctUntilChanged()
                    .collect { showFullScreenLoading ->
                        if (showFullScreenLoading) {
                            mainActivity?.setLoading(true)
                        } else {
                            mainActivity?.hideProgress()
                        }
                    }
            }
            launch {
                // An empty message means there is no error. After the dialog opens,
                // clearErrorMessage is called, so a later identical message no longer matches the
                // current value and passes distinctUntilChanged again.
                viewModel.uiState.map { it.errorMessage }.distinctUntilChanged().collect { message ->
                    if (message.isNotEmpty()) {
                        val dialog: Dialog = ConfirmDialog(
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
                        )
                        // Not cancelable, so the dialog closes only through its own buttons.
                        dialog.setCancelable(false)
                        dialog.show()
                        viewModel.clearErrorMessage()
                    }
                }
            }
            launch {
                // The button is visible only when the keyboard is hidden and the session email is
                // unverified; focus is cleared at that point. The verified check reads
                // AccountSession directly, so a change in verification alone does not re-run this
                // block.
                viewModel.uiState.map { it.isKeyboardDisplay }.distinctUntilChanged()
                    .collect { displayKeyboard ->
                        if (!displayKeyboard && !AccountSession.emailVerified) {
                            binding.changeEmailButton.visibility = View.VISIBLE
                            val view = requireActivity().currentFocus
                            view?.clearFocus()
                        } else {
                            binding.changeEmailButton.visibility = View.GONE
                        }
                    }
            }
            launch {
                // Events are not deduplicated, so every Reload is handled, even two in a row.
                viewModel.event.collect { event ->
                    when (event) {
                        MemberEmailViewModel.UiEvent.Reload -> {
                            // The inputs are cleared before the success dialog opens. Confirming
                            // the dialog navigates to the verify screen, while cancelling only
                            // closes it.
                            binding.newEmailField.reset()
                            binding.newEmailConfirmField.reset()
                            val dialog: Dialog = ConfirmDialog(
                                requireContext(),
                                null,
                                getString(R.string.email_change_success_tips),
                                null,
                                null,
                                false,
                                object : ConfirmDialog.Listener {
                                    override fun onConfirm(dialog: Dialog) {
                                        this@MemberEmailFragment.findNavController()
                                            .navigate(MemberEmailFragmentDirections.actionMemberEmailFragmentToMemberVerifyEmailFragment())
                                        dialog.dismiss()
                                    }

                                    override fun onCancel(dialog: Dialog) {
                                        dialog.dismiss()
                                    }
                                }
                            )
                            dialog.setCancelable(false)
                            dialog.show()
                            // The error message is cleared here as well, after a successful
                            // change.
                            viewModel.clearErrorMessage()
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflated without a parent view; the base class is expected to attach the returned binding's
     * root.
     */
    override fun createBinding(): MemberEmailBinding {
        return MemberEmailBinding.inflate(layoutInflater)
    }
}
