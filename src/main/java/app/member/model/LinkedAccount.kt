/*
 * Gson model of one linked sign-in source, which AccountSession.findAccount finds by its src key,
 * with flags for whether it can be connected or disconnected.
 */
package app.member.model

import com.google.gson.annotations.SerializedName

class LinkedAccount {
    @SerializedName(value = "src")
    val src: String = ""

    @SerializedName(value = "connectable")
    val isConnectable: Boolean = false

    @SerializedName(value = "disconnectable")
    val isDisconnectable: Boolean = false

    @SerializedName(value = "account")
    val account: String = ""

    @SerializedName(value = "email")
    val email: String = ""

    /**
     * An empty email, which is also the default, counts as having none.
     */
    fun hasEmail(): Boolean = email.isNotEmpty()
}
