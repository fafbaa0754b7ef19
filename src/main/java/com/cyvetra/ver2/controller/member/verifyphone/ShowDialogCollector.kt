/*
 * Shows a confirm dialog that cannot be cancelled for each non-empty message, then calls the view
 * model's clearCode.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import app.ui.dialog.ConfirmDialog

internal class ShowDialogCollector (
    private val fragment: MemberVerifyPhoneFragment
) {
    suspend operator fun invoke(text: String) {
        // An empty string means there is no message, so no dialog is shown and clearCode is not
        // called.
        if (text.isNotEmpty()) {

            //ダイアログの表示
            val confirmDialog = ConfirmDialog(fragment.requireContext(), null, text, null, null, true, DialogDismissListener())
            confirmDialog.setCancelable(false)
            confirmDialog.show()

            //ダイアログに表示したら、ダイアログテキストを空にする
            fragment.viewModel.clearCode()
        }
    }
}
