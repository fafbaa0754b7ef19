/*
 * Runs the member sign-up screen and passes state between two activity-scoped view models.
 * Submitted credentials go to formViewModel.signUp, and its loading flag is copied into
 * signUpViewModel. A non-null authResult from signUpViewModel is handed to
 * formViewModel.handleResult and then reset to null. Error messages appear in a dialog the user
 * cannot cancel and are then cleared. A non-null sign-up result is turned into JSON with Gson and
 * returned to the calling activity, which then finishes. initViews also builds a tips line whose
 * middle part broadcasts a request to open the terms page.
 */
package com.cyvetra.ver2.controller.member.auth.membersingup

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.binding.MemberAuthSignUpBinding
import app.res2.DrawableRes
import app.res2.StringResources
import app.span.ClickableListenerSpan
import app.ui.dialog.ConfirmDialog
import app.util2.AppUtils
import base.BaseBindingFragment
import auth.MemberAuthContainerViewModel
import app.repository.AccountLinkedRepositoryImpl
import app.repository.MemberRepository
import com.google.gson.Gson
import com.cyvetra.ver2.controller.member.auth.membersingin.MemberSignInFragment
import com.cyvetra.ver2.view.member.auth.MemberSignUpFormView
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import signup.MemberSignUpFormViewModel

class MemberSignUpFragment: BaseBindingFragment<MemberAuthSignUpBinding>() {
    /**
     * Both view models belong to the host activity, so the factory lambda only runs when no
     * instance exists there yet.
     */
    private val signUpViewModel: MemberAuthContainerViewModel by activityViewModels {
        AccountLinkedRepositoryImpl(MemberRepository.getInstance())
    }
    /**
     * The repository comes from signUpViewModel, so resolving formViewModel first creates or
     * fetches signUpViewModel.
     */
    private val formViewModel: MemberSignUpFormViewModel by activityViewModels {
        AccountLinkedRepositoryImpl(signUpViewModel.repository)
    }

    override fun createBinding(): MemberAuthSignUpBinding {
        return MemberAuthSignUpBinding.inflate(layoutInflater)
    }

    private fun onFacebookSignInClick(view: View) {
        signUpViewModel.signInWithFacebook()
    }

    private fun onLineSignInClick(view: View) {
        signUpViewModel.signInWithLine()
    }

    override fun initViews() {
        // The toolbar icon is emitted into the shared view model once the fragment reaches at
        // least CREATED.
        lifecycleScope.launchWhenCreated {
            signUpViewModel.iconRes.emit(DrawableRes.ic_toolbar_arrow_left_dark)
        }

        binding.fbSignInIcon.setOnClickListener { onFacebookSignInClick(it) }
        binding.lineSignInIcon.setOnClickListener { onLineSignInClick(it) }

        binding.signUpFormView.setMemberSingUpType(MemberSignUpFormView.SignUpType.TypeSingUp)
        binding.signUpFormView.listener = object : MemberSignUpFormView.SignUpListener {
            override fun onSubmit(userName: String, email: String, password: String) {
                // signUp runs only while the fragment is at least STARTED, and it pauses if the
                // fragment stops.
                lifecycleScope.launchWhenStarted {
                    formViewModel.signUp(userName, email, password)
                }
            }

        }


        // Setup the signing up tips text
        val builder = SpannableStringBuilder()
        val part1 = getString(StringResources.sign_up_signing_up_tips_part1)
        val part2 = getString(StringResources.sign_up_signing_up_tips_part2)
        val part3 = getString(StringResources.sign_up_signing_up_tips_part3)

        val clickableSpanPart2 = SpannableString(part2)


        // The span covers only part2, from 0 to its length. With EXCLUSIVE_EXCLUSIVE, text
        // inserted at its edges is not pulled into the clickable range.
        clickableSpanPart2.setSpan(
            ClickableListenerSpan(
                requireContext(),
                object : ClickableListenerSpan.SpanClickListener {
                    override fun onSpanClicked() {
                        val intent = Intent()
                        intent.action = "com.cyvetra.ver2.Ver2MainActivity.ACTION_TT_WEB_VIEW"
                        intent.putExtra(
                            "com.cyvetra.ver2.Ver2MainActivity.BUNDLE_TAG_TT_WEB_VIEW_URL_DATA",
                            "/home/terms"
                        )
                        // The local broadcast reaches only receivers registered in this process
                        // for this action, and it carries the relative path as the URL extra.
                        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
                    }
                }
            ),
            0,
            part2.length,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Append the SpannableStrings
        builder.append(part1 + " ")
        // The spaces come from the appended strings. For example, parts "A", "B" and "C" give "A B
        // C", with only "B" clickable.
        builder.append(clickableSpanPart2)
        builder.append(" $part3")

        // Set the TextView
        binding.signingTipsText.setText(builder, TextView.BufferType.SPANNABLE)
        // Spans in the text receive taps only through a movement method such as this one.
        binding.signingTipsText.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun observeViewModel() {
        // These collectors are tied to the view lifecycle, and each runs in its own child
        // coroutine so that a flow that never completes does not block the others.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Forwarding the loading state originated from the formViewModel to the signUpViewModel.
            launch {
                formViewModel.isLoading.collect {
                    signUpViewModel.loading.emit(it)
                }
            }

            // Forwarding the auth result originated from the signUpViewModel to the formViewModel.
            launch {
                // Emitting null after handling means that, if authResult replays its latest value
                // to a new collector, the same result is not handled twice.
                signUpViewModel.authResult.collect {
                    // Null means there is no pending result to hand over.
                    it ?: return@collect

                    // Pass the result to the formViewModel to process.
                    formViewModel.handleResult(it)

                    // Transfer the result from the signUpViewModel to the formViewModel, then clear it.
                    signUpViewModel.authResult.emit(null)
                }
            }

            launch {
                formViewModel.errorMessage.collect {
                    // Null-like values are skipped, so the empty string written after showing a
                    // dialog does not open another one.
                    if (!AppUtils.isNullOrNullString(it)) {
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

                        // The dialog can close only through its confirm or cancel callbacks, and
                        // both of them dismiss it.
                        dialog.setCancelable(false)

                        dialog.show()

                        formViewModel.errorMessage.value = ""
                    }
                }
            }

            launch {
                formViewModel.signUpResult.collect {
                    it ?: return@collect

                    // Process the account data in case the signing up progress is success.
                    val userInfoJson = Gson().toJson(it).toString()

                    // Return the result to the caller by utilizing intent data and result codes
                    val intent = Intent()
                    // The result is stored under the sign-in fragment's key, so the caller reads
                    // one key whichever fragment finished.
                    intent.putExtra(MemberSignInFragment.SIGN_IN_RESULT, userInfoJson)
                    requireActivity().setResult(Activity.RESULT_OK, intent)
                    // setResult must come before finish for RESULT_OK and the intent to reach the
                    // caller.
                    requireActivity().finish()
                }
            }
        }
    }
}
