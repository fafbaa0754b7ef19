package app.network

import j6.c_2

/**
 * Fields start as 0, null or empty strings until set.
 */
class ApiResponse<T> {
    @c_2("code")
    var code: Int = 0

    @c_2("data")
    var data: T? = null

    @c_2("msg")
    var msg: String = ""

    @c_2("errmsg")
    var errMsg: String = ""

    @c_2("exception")
    var exception: String = ""

    @c_2("exception_msg")
    var exceptionMsg: String = ""
}
