package account.model

import org.json.JSONObject

/**
 * The email verification status read from the "data" object of member/check_email and
 * member/update_email; a null object leaves it at 0.
 */
class EmailVerifyState(data: JSONObject?) {
    var status: Int = data?.optInt("email_verified") ?: 0
        private set

    fun updateStatus(value: Int) {
        status = value
    }
}
