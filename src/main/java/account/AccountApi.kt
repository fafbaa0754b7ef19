package account

import app.connect.model.VerificationState
import app.member.model.EmailVerification
import app.member.model.UserInfo
import app.network.ApiResponse
import pf.t_2
import rf.d_2
import rf.e_2
import rf.o_2
import rf.s_2

/**
 * Every call suspends and returns ApiResponse wrapped in t_2, with the request fields passed as
 * string pairs in params.
 */
interface AccountApi {
    @o_2("account/email_verify")
    @e_2
    suspend fun verifyEmail(@d_2 params: Map<String, String>): t_2<ApiResponse<EmailVerification>>

    @o_2("account/email")
    @e_2
    suspend fun changeEmail(@d_2 params: Map<String, String>): t_2<ApiResponse<UserInfo>>

    @o_2("account/setaccount/{userName}")
    @e_2
    suspend fun setAccountName(
        @s_2("userName") userName: String,
        @d_2 params: Map<String, String>
    ): t_2<ApiResponse<UserInfo>>

    @o_2("account/password")
    @e_2
    suspend fun changePassword(@d_2 params: Map<String, String>): t_2<ApiResponse<UserInfo>>

    @o_2("account/connect")
    @e_2
    suspend fun connectAccount(@d_2 params: Map<String, String>): t_2<ApiResponse<UserInfo>>

    /**
     * Returns VerificationState rather than UserInfo, as verifyConnectCode does.
     */
    @o_2("account/connect_info")
    @e_2
    suspend fun getConnectInfo(@d_2 params: Map<String, String>): t_2<ApiResponse<VerificationState>>

    @o_2("account/disconnect")
    @e_2
    suspend fun disconnectAccount(@d_2 params: Map<String, String>): t_2<ApiResponse<UserInfo>>

    @o_2("account/connect_verifycode")
    @e_2
    suspend fun verifyConnectCode(@d_2 params: Map<String, String>): t_2<ApiResponse<VerificationState>>
}
