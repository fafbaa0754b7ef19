/*
 * Keeps the signed-in member's profile as mutable state in a process-wide singleton. update first
 * calls clear and then copies every field from a UserInfo, so nothing from an earlier user is left
 * behind. clear on its own resets the fields to empty strings, false and a fresh empty list. Most
 * setters are private, so only these two methods change those fields, while email and
 * emailVerified can also be written from outside.
 */
package app.member.model

import app.accountlinked.AccountItem.AccountType
import java.util.Locale

object AccountSession {
    var username: String = ""
        private set
    var nickname: String = ""
        private set
    var linkedAccounts: String = ""
        private set
    var email: String = ""
    var emailVerified: Boolean = false
    var phone: String = ""
        private set
    private var phoneCountryCode: String = ""
    var phoneVerified: Boolean = false
        private set
    var thirdPartAccount: Boolean = false
        private set
    private var allowAccountUpdate: Boolean = false
    private var accounts: ArrayList<LinkedAccount> = ArrayList()

    val hasUsername: Boolean
        get() = username.isNotEmpty()

    fun clear() {
        username = ""
        nickname = ""
        linkedAccounts = ""
        email = ""
        emailVerified = false
        phone = ""
        phoneCountryCode = ""
        phoneVerified = false
        thirdPartAccount = false
        allowAccountUpdate = false
        accounts = ArrayList()
    }

    fun findAccount(accountType: AccountType): LinkedAccount? {
        // The match uses the enum constant's name lowercased with Locale.ROOT, so a constant named
        // FOO matches only a src of exactly "foo" whatever the device locale is. The result is
        // null when nothing matches or the list is empty.
        return accounts.find { source: LinkedAccount -> source.src == accountType.name.lowercase(Locale.ROOT) }
    }

    fun update(userInfoResult: UserInfo) {
        clear()
        username = userInfoResult.username
        nickname = userInfoResult.nickname
        linkedAccounts = userInfoResult.linkedAccounts
        email = userInfoResult.email
        emailVerified = userInfoResult.emailVerified
        phone = userInfoResult.phone
        phoneCountryCode = userInfoResult.phoneCountryCode
        phoneVerified = userInfoResult.phoneVerified
        thirdPartAccount = userInfoResult.thirdPartAccount
        allowAccountUpdate = userInfoResult.allowAccountUpdate
        accounts = userInfoResult.accounts
    }
}
