/*
 * Declares Retrofit endpoints for account operations: email verification and change, account name,
 * password, and linking or unlinking connected accounts. Each call posts form-encoded fields taken
 * from a string map. Only setAccountName also puts a value into the URL path. Results carry
 * UserInfo, EmailVerification or VerificationState.
 */
package account

import app.member.model.EmailVerification
import app.member.model.UserInfo
import app.network.ApiResponse
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path
import verification.VerificationState

/**
 * Every call suspends and returns ApiResponse wrapped in Response, with the request fields passed as
 * string pairs in params.
 */
interface AccountApi {
    @POST("account/email_verify")
    @FormUrlEncoded
    suspend fun verifyEmail(@FieldMap params: Map<String, String>): Response<ApiResponse<EmailVerification>>

    @POST("account/email")
    @FormUrlEncoded
    suspend fun changeEmail(@FieldMap params: Map<String, String>): Response<ApiResponse<UserInfo>>

    /**
     * userName fills the {userName} path segment, so it goes into the URL rather than the form
     * body, and Retrofit URL-encodes it by default.
     */
    @POST("account/setaccount/{userName}")
    @FormUrlEncoded
    suspend fun setAccountName(
        @Path("userName") userName: String,
        @FieldMap params: Map<String, String>
    ): Response<ApiResponse<UserInfo>>

    @POST("account/password")
    @FormUrlEncoded
    suspend fun changePassword(@FieldMap params: Map<String, String>): Response<ApiResponse<UserInfo>>

    @POST("account/connect")
    @FormUrlEncoded
    suspend fun connectAccount(@FieldMap params: Map<String, String>): Response<ApiResponse<UserInfo>>

    /**
     * This endpoint and connect_verifycode answer with VerificationState rather than UserInfo, so
     * callers get verification progress, not an updated user.
     */
    @POST("account/connect_info")
    @FormUrlEncoded
    suspend fun getConnectInfo(@FieldMap params: Map<String, String>): Response<ApiResponse<VerificationState>>

    @POST("account/disconnect")
    @FormUrlEncoded
    suspend fun disconnectAccount(@FieldMap params: Map<String, String>): Response<ApiResponse<UserInfo>>

    @POST("account/connect_verifycode")
    @FormUrlEncoded
    suspend fun verifyConnectCode(@FieldMap params: Map<String, String>): Response<ApiResponse<VerificationState>>
}
