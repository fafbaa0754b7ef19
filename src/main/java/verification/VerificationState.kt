package verification

import com.google.gson.annotations.SerializedName

/**
 * The phone-verification state: session is the phone a code was sent to (null before any),
 * countdown the seconds until a new code may be requested.
 */
class VerificationState {
    @SerializedName(value = "session")
    val session: Session? = null

    @SerializedName(value = "countdown")
    val countdown: Int = 0

    @SerializedName(value = "session_token")
    val sessionToken: String = ""

    class Session {
        @SerializedName(value = "country_code")
        val countryCode: String = ""

        @SerializedName(value = "phone")
        val phone: String = ""
    }
}
