/*
 * Gson target for a sign-in response, mapping snake_case keys to properties. Only authToken and
 * the nested user can be read outside the class, and user stays null when its key is absent.
 */
package app.member.model

import com.google.gson.annotations.SerializedName

class AuthResult {
    @SerializedName(value = "auth_token")
    val authToken: String = ""

    @SerializedName(value = "expired_at")
    private val expiredAt: String = ""

    @SerializedName(value = "entry")
    private val entry: String = ""

    @SerializedName(value = "user")
    val user: UserInfo? = null

    @SerializedName(value = "new_member")
    private val newMember: Boolean = false
}
