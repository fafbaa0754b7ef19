/*
 * Gson model of a server reply: a numeric code, a typed data payload, and message, error and
 * exception texts that default to empty.
 */
package app.network

import com.google.gson.annotations.SerializedName

class ApiResponse<T> {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("data")
    var data: T? = null

    @SerializedName("msg")
    var msg: String = ""

    @SerializedName("errmsg")
    var errMsg: String = ""

    @SerializedName("exception")
    var exception: String = ""

    @SerializedName("exception_msg")
    var exceptionMsg: String = ""
}
