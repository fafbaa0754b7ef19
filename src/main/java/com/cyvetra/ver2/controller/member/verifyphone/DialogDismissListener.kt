/*
 * Confirm dialog listener that dismisses the dialog on both confirm and cancel, with no other
 * action.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import android.app.Dialog
import app.ui.dialog.ConfirmDialog

// 捕獲回調並關閉 Dialog
class DialogDismissListener : ConfirmDialog.Listener {
    override fun onConfirm(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun onCancel(dialog: Dialog) {
        dialog.dismiss()
    }
}
