/*
 * Gson model of an email's verification state, in which the server sends the verified flag as a
 * string rather than a boolean.
 */
package app.member.model

import com.google.gson.annotations.SerializedName

class EmailVerification(
    @SerializedName(value = "email")
    val email: String = "",

    @SerializedName(value = "email_verified")
    private val emailVerified: String = "0",

    @SerializedName(value = "email_verified_countdown")
    var emailVerifiedCountdown: Int = 0
) {
    /**
     * Only the exact string "1" counts as verified, so "0", an empty string or any other value
     * reads as false.
     */
    val isEmailVerified: Boolean
        get() = emailVerified == "1"

    // Returns a separate instance holding the same values.
    fun copy(): EmailVerification = EmailVerification(email, emailVerified, emailVerifiedCountdown)
}
