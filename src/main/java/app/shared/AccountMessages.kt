package app.shared

import android.content.Context
import app.member.model.AccountSession
import hd.tintint.l.android.R

/**
 * Texts of the account screens that depend on the signed-in member.
 */
object AccountMessages {

    /**
     * The delete confirmation; a member with linked sign-in accounts is told they go too.
     */
    fun getDeleteConfirmMessage(context: Context): String =
        if (AccountSession.linkedAccounts.isEmpty()) {
            context.getString(R.string.account_delete_confirm_alert_message)
        } else {
            context.getString(R.string.account_delete_confirm_alert_message_multiple_account)
        }
}
