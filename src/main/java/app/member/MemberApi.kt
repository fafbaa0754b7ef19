/*
 * Declares the Retrofit endpoints for member sign-in, sign-up, sign-out, social logins and account
 * disabling. Each method is a suspending POST whose result wraps the server's ApiResponse in a
 * Retrofit Response. Callers therefore see the HTTP status and the parsed body separately.
 */
package app.member

import app.member.model.AuthResult
import app.member.model.UserInfo
import app.network.ApiResponse
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MemberApi {

    /**
     * Both token sign-in and username/password sign-in in MemberService post to this one endpoint,
     * each with different form fields.
     */
    @FormUrlEncoded
    @POST("member/signin")
    suspend fun signIn(@FieldMap params: Map<String, String>): Response<ApiResponse<AuthResult>>

    /**
     * Unlike every other endpoint here, this POST is not form-encoded and takes no parameters, so
     * it sends no request fields of its own.
     */
    @POST("member/check_signin")
    suspend fun checkSignIn(): Response<ApiResponse<UserInfo>>

    @FormUrlEncoded
    @POST("member/signout")
    suspend fun signOut(
        @FieldMap params: Map<String, String>
    ): Response<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("member/signup")
    suspend fun signUp(@FieldMap params: Map<String, String>): Response<ApiResponse<AuthResult>>

    @FormUrlEncoded
    @POST("member/facebook_login")
    suspend fun facebookLogin(
        @FieldMap params: Map<String, String>
    ): Response<ApiResponse<AuthResult>>

    @FormUrlEncoded
    @POST("member/google_login")
    suspend fun googleLogin(
        @FieldMap params: Map<String, String>
    ): Response<ApiResponse<AuthResult>>

    @FormUrlEncoded
    @POST("member/line_login")
    suspend fun lineLogin(
        @FieldMap params: Map<String, String>
    ): Response<ApiResponse<AuthResult>>

    @FormUrlEncoded
    @POST("member/disable_user_account")
    suspend fun disableUserAccount(
        @FieldMap params: Map<String, String>
    ): Response<ApiResponse<Any>>

}
