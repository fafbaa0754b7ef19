/*
 * Maps each AccountType to its display title by reading a string resource through the given
 * Context. The when is an exhaustive expression over the enum, so a new AccountType value will not
 * compile until it gets a branch here.
 */
package util

import android.content.Context
import app.accountlinked.AccountItem.AccountType
import hd.tintint.l.android.R

/**
 * The shown name of each kind of sign-in account; None has none.
 */
object AccountTitleUtil {

    fun getTitle(context: Context, type: AccountType): String = when (type) {
        AccountType.Tintint -> context.getString(R.string.account_linked_title_tintint)
        AccountType.Facebook -> context.getString(R.string.account_linked_title_facebook)
        AccountType.LINE -> context.getString(R.string.account_linked_title_line)
        AccountType.Google -> context.getString(R.string.account_linked_title_google)
        AccountType.Apple -> context.getString(R.string.account_linked_title_apple)
        // None has no resource, so the caller gets an empty string, not a missing-resource error.
        AccountType.None -> ""
    }
}
