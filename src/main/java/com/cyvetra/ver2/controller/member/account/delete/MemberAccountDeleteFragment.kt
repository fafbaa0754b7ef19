/*
 * Shows the account deletion screen, where the delete button only works after the member ticks a
 * confirmation box. initViews builds the description from an HTML string resource and swaps its
 * bullets for custom-sized ones. It also wires the checkbox, the back icon and the delete button.
 * observeViewModel keeps the checkbox image and the button state in step with the view model, and
 * reacts to deletion results and error messages. A successful deletion clears local account data
 * and finishes the activity with RESULT_OK.
 */
package com.cyvetra.ver2.controller.member.account.delete

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.res2.AppHolder
import hd.tintint.l.android.R
import base.BaseBindingFragment
import com.cyvetra.ver2.Ver2MainActivity
import app.binding.MemberAccountDeleteBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.shared.AccountMessages
import app.repository.AccountLinkedRepositoryImpl
import app.repository.MemberRepository
import app.member.model.AccountSession
import span.BulletTagHandler
import span.CustomBulletSpan
import app.util2.AppUtils
import viewmodel.AccountLinkedViewModel
import app.ui.dialog.ConfirmDialog

class MemberAccountDeleteFragment : BaseBindingFragment<MemberAccountDeleteBinding>() {
    /**
     * Assigned in initViews; the view model factory below reads it, so it must be set before
     * viewModel is first accessed or access throws.
     */
    lateinit var repository: MemberRepository

    /**
     * Scoped to the activity, so other fragments of the same activity share this instance; the
     * factory lambda runs only when the view model is first created.
     */
    val viewModel: AccountLinkedViewModel by activityViewModels {
        AccountLinkedRepositoryImpl(repository)
    }

    override fun initViews() {
        super.initViews()

        repository = MemberRepository.getInstance()

        val text = getString(R.string.account_delete_detail_desc)
        // API 24 and later parse with FROM_HTML_MODE_LEGACY; older releases use the deprecated
        // overload with a BulletTagHandler as the tag handler.
        val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(text, null, BulletTagHandler())
        }

        // Replace the default bullet spans with custom-sized ones
        val spannableString = SpannableStringBuilder(spanned)
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration.
        val bulletSpans = spannableString.getSpans(0, spannableString.length, BulletSpan::class.java)
        for (bulletSpan in bulletSpans) {
            val start = spannableString.getSpanStart(bulletSpan)
            val end = spannableString.getSpanEnd(bulletSpan)
            spannableString.removeSpan(bulletSpan)
            // Each replacement keeps the original span's start and end; its two arguments are 3 dp
            // and 8 dp converted to pixels for the current screen density.
            spannableString.setSpan(CustomBulletSpan(AppUtils.dpToPx(requireContext(), 3), AppUtils.dpToPx(requireContext(), 8)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        binding.deleteDetailDesc.text = spannableString

        binding.checkBox.setOnClickListener {
            viewModel.toggleCheck()
        }

        binding.leftActionIcon.setOnClickListener{
            requireActivity().onBackPressed()
        }

        binding.deleteButton.setOnClickListener {
            // If the host activity is not a Ver2MainActivity, tapping delete does nothing.
            if (requireActivity() is Ver2MainActivity) {
                val ver2Activity = requireActivity() as Ver2MainActivity
                ver2Activity.hideLoading()
                val confirmDialog = ConfirmDialog(requireContext(),
                    getString(R.string.alert_title_important_tips),
                    AccountMessages.getDeleteConfirmMessage(requireContext()), null, null,false,
                    object : ConfirmDialog.Listener{
                        override fun onConfirm(dialog: Dialog) {
                            dialog.dismiss()
                            // Local info is cleared only once deletionResult reports success,
                            // by onAccountDeleted.
                            val username = AccountSession.username
                            // With no stored username the plain deleteAccount call is used;
                            // otherwise the username is passed along.
                            if (username.isEmpty()){
                                viewModel.deleteAccount()
                            } else {
                                viewModel.deleteWithUsername(username)
                            }
                        }

                        override fun onCancel(dialog: Dialog) {
                            dialog.dismiss()
                        }
                    })
                // Both buttons dismiss the dialog, so hideProgress runs whether the member
                // confirms or cancels.
                confirmDialog.setOnDismissListener { onDeleteDialogDismissed(ver2Activity, it) }
                // The dialog cannot be closed with back or an outside tap; only its buttons close
                // it.
                confirmDialog.setCancelable(false)
                confirmDialog.show()
            }
        }
    }

    private fun onDeleteDialogDismissed(ver2Activity: Ver2MainActivity, dialogInterface: DialogInterface) {
        ver2Activity.hideProgress()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Each collector below runs only while the fragment is at least STARTED.
        lifecycleScope.launchWhenStarted {
            launch {
                viewModel.checkedState.collectLatest { isChecked ->
                    if (isChecked) {
                        binding.checkBox.setImageResource(R.drawable.ic_check_checked)
                    } else {
                        binding.checkBox.setImageResource(R.drawable.ic_check_normal)
                    }
                    // The delete button is enabled exactly when the box is checked, so the confirm
                    // dialog cannot be opened while unchecked.
                    binding.deleteButton.isEnabled = isChecked
                }
            }

            launch {
                // Only a true result is handled; a false result leaves the screen unchanged.
                viewModel.deletionResult.observe(viewLifecycleOwner) { isSuccess ->
                    if (isSuccess) {
                        // Handle successful deletion
                        AppHolder.sharedRepository?.onAccountDeleted(requireContext())
                        // The caller receives the success text under the "TOAST" extra along with
                        // RESULT_OK.
                        val intent = Intent().apply {
                            putExtra("TOAST", getString(R.string.account_delete_account_success))
                        }
                        requireActivity().setResult(Activity.RESULT_OK, intent)
                        requireActivity().finish()
                    }
                }
            }

            launch {
                viewModel.errorMessage.observe(viewLifecycleOwner) { errorMessage ->
                    if (errorMessage.isNotEmpty()) {
                        // display error dialog
                        val dialog = ConfirmDialog(requireContext(), null, errorMessage, null, null,true,
                            object : ConfirmDialog.Listener{
                                override fun onConfirm(dialog: Dialog) {
                                    dialog.dismiss()
                                }

                                override fun onCancel(dialog: Dialog) {
                                    dialog.dismiss()
                                }

                            }
                        )
                        dialog.setCancelable(false)
                        dialog.show()
                        // Clearing the message keeps the same error from showing again on a later
                        // emission, because the isNotEmpty check skips the cleared value.
                        viewModel.errorMessage.value = ""
                    }
                }
            }
        }
    }

    /**
     * Inflated without a parent view.
     */
    override fun createBinding(): MemberAccountDeleteBinding {
        return MemberAccountDeleteBinding.inflate(layoutInflater)
    }
}
