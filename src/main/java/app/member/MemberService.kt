/*
 * Builds form parameters for each member action, sends them through MemberApi and turns every
 * reply into a Result. Each method that sends fields starts from AppInfoParams.baseParams() and
 * adds its own fields, including, for most actions, the device id and a json format flag. It then
 * calls one endpoint exactly once. Token sign-in and credential sign-in share the signIn endpoint
 * and differ only in the fields they add. The service keeps no state beyond the api it wraps.
 */
package app.member

import app.member.model.AuthResult
import app.member.model.UserInfo
import app.network.ApiResponse
import app.network.Result
import app.res.TTSdkConfig
import app.shared.AppInfoParams
import app.util2.AppUtils
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

/**
 * Every call folds its outcome into Result. HTTP success becomes Success, and a non-2xx status
 * becomes Failure with the status message. Any thrown exception becomes Failure with its message,
 * or a fixed fallback when the message is null, except that checkSign rethrows cancellation.
 */
class MemberService(private val api: MemberApi) {

    suspend fun checkSign(): Result<ApiResponse<UserInfo>> {
        return try {
            // Unlike the other calls, no base or device parameters are built here.
            val response = api.checkSignIn()
            // Retrofit leaves body() null for non-2xx replies, so data is only used on the success
            // path. A 2xx reply with an empty body makes data!! throw, and the catch below turns
            // that into Failure.
            val data = response.body()
            if (response.isSuccessful) {
                Result.Success(data!!)
            } else {
                // Only the HTTP status message is kept; the error body is never read.
                Result.Failure(response.message())
            }
        } catch (e: CancellationException) {
            // A cancelled coroutine rethrows instead of returning Failure.
            throw e
        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    suspend fun signInWithToken(authToken: String): Result<ApiResponse<AuthResult>> {
        // Request parameters are built outside the try, so failures here propagate to the caller
        val params = AppInfoParams.baseParams()
        // The token goes under auth_token on the same signIn endpoint that signInWithCredentials
        // calls with user[...] fields instead.
        params["auth_token"] = authToken
        params["uuid"] = AppUtils.getDeviceId()
        params["format"] = "json"
        return try {
            val response = api.signIn(params)
            val data = response.body()
            if (response.isSuccessful) {
                Result.Success(data!!)
            } else {
                Result.Failure(response.message())
            }
        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }


    /**
     * Sends more app metadata than the Google and LINE logins. The app key, version name and
     * device field are added only here, along with a locale string from AppUtils.
     */
    suspend fun facebookSignIn(accessToken: String): Result<ApiResponse<AuthResult>> {
        val params = AppInfoParams.baseParams()
        params["access_token"] = accessToken
        params["uuid"] = AppUtils.getDeviceId()
        params["app"] = TTSdkConfig.getAppKey()
        params["appver"] = TTSdkConfig.getVersionName()
        params["lang"] = AppUtils.getLocaleString()
        params["device"] = AppUtils.getEncodedOrRawParam(false)
        params["format"] = "json"
        return try {
            val response = api.facebookLogin(params)
            val data = response.body()
            if (response.isSuccessful) {
                Result.Success(data!!)
            } else {
                Result.Failure(response.message())
            }
        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    /**
     * Sends the provider id token together with a nickname; no access token or app metadata is
     * added, unlike facebookSignIn.
     */
    suspend fun googleSignIn(idToken: String, nickname: String): Result<ApiResponse<AuthResult>> {
        val params = AppInfoParams.baseParams()
        params["id_token"] = idToken
        params["nickname"] = nickname
        params["uuid"] = AppUtils.getDeviceId()
        params["format"] = "json"
        return try {
            val response = api.googleLogin(params)
            val data = response.body()
            if (response.isSuccessful) {
                Result.Success(data!!)
            } else {
                Result.Failure(response.message())
            }
        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    /**
     * Builds exactly the same parameters as googleSignIn and differs only in the endpoint it posts
     * to.
     */
    suspend fun lineSignIn(idToken: String, nickname: String): Result<ApiResponse<AuthResult>> {
        val params = AppInfoParams.baseParams()
        params["id_token"] = idToken
        params["nickname"] = nickname
        params["uuid"] = AppUtils.getDeviceId()
        params["format"] = "json"
        return try {
            val response = api.lineLogin(params)
            val data = response.body()
            if (response.isSuccessful) {
                Result.Success(data!!)
            } else {
                Result.Failure(response.message())
            }
        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }


    suspend fun signInWithCredentials(
        username: String,
        password: String
    ): Result<ApiResponse<AuthResult>> {
        val params = AppInfoParams.baseParams()
        // Credential fields use bracketed keys, user[username] and user[password], while signUp
        // sends plain username and password keys.
        params["user[username]"] = username
        params["user[password]"] = password
        params["uuid"] = AppUtils.getDeviceId()
        params["format"] = "json"
        return try {
            val response = api.signIn(params)
            val data = response.body()
            if (response.isSuccessful) {
                Result.Success(data!!)
            } else {
                Result.Failure(response.message())
            }
        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    /**
     * The payload type is ApiResponse<Any>, so the reply is not parsed into a specific model.
     */
    suspend fun signOut(): Result<ApiResponse<Any>> {
        return try {
            // Parameters are built inside the try here, so an exception from baseParams becomes
            // Failure instead of propagating as it does in the sign-in methods.
            val params = AppInfoParams.baseParams()
            val response = api.signOut(params)
            val data = response.body()
            if (response.isSuccessful) {
                Result.Success(data!!)
            } else {
                Result.Failure(response.message())
            }
        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }


    suspend fun signUp(
        username: String,
        password: String,
        email: String
    ): Result<ApiResponse<AuthResult>> {
        val params = AppInfoParams.baseParams()
        params["username"] = username
        params["password"] = password
        params["email"] = email
        // The locale is Locale.getDefault().toString(), giving for example en_US for US English.
        // facebookSignIn instead uses AppUtils.getLocaleString().
        params["lang"] = Locale.getDefault().toString()
        params["uuid"] = AppUtils.getDeviceId()
        params["format"] = "json"
        return try {
            val response = api.signUp(params)
            val data = response.body()
            if (response.isSuccessful) {
                Result.Success(data!!)
            } else {
                Result.Failure(response.message())
            }
        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    /**
     * Posts to the disable_user_account endpoint with only the base parameters and the username;
     * no device id or format flag is added.
     */
    suspend fun deleteUserAccount(username: String): Result<ApiResponse<Any>> {
        return try {
            // As in signOut, parameter building sits inside the try, so its failures also become
            // Failure.
            val params = AppInfoParams.baseParams()
            params["username"] = username
            val response = api.disableUserAccount(params)
            val data = response.body()
            if (response.isSuccessful) {
                Result.Success(data!!)
            } else {
                Result.Failure(response.message())
            }
        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

}
