/*
 * Gson model of the member profile sent by the server. AccountSession.update copies each of these
 * properties into the session, so a property added here is only kept if it gets a matching session
 * field. Keys missing from the JSON leave the defaults shown.
 */
package app.member.model

import com.google.gson.annotations.SerializedName

class UserInfo {
    @SerializedName(value = "username")
    val username: String = ""

    @SerializedName(value = "nickname")
    val nickname: String = ""

    @SerializedName(value = "linked_accounts")
    val linkedAccounts: String = ""

    @SerializedName(value = "email")
    val email: String = ""

    @SerializedName(value = "phone")
    val phone: String = ""

    @SerializedName(value = "phone_country_code")
    val phoneCountryCode: String = ""

    @SerializedName(value = "phone_verified")
    val phoneVerified: Boolean = false

    @SerializedName(value = "email_verified")
    val emailVerified: Boolean = false

    @SerializedName(value = "third_part_account")
    val thirdPartAccount: Boolean = false

    @SerializedName(value = "allow_account_update")
    val allowAccountUpdate: Boolean = false

    /**
     * AccountSession.findAccount searches this list, not the linkedAccounts string.
     */
    @SerializedName(value = "accounts")
    val accounts: ArrayList<LinkedAccount> = ArrayList()
}
