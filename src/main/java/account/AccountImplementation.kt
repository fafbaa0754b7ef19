/*
 * Wraps each account operation of an AccountApi in a suspend call that returns Result instead of
 * throwing. Every method follows one path: it takes the map from AppInfoParams.create(), adds
 * string entries that select the operation or carry its fields, passes the map to one AccountApi
 * method, and turns the response into Result.Success holding the body or Result.Failure holding
 * the response message. Exceptions raised inside the try block become Result.Failure with the
 * exception message or a fixed fallback text. The only shared state read is
 * AccountSession.username, used by setAccount.
 */
package account

import app.member.model.AccountSession
import app.member.model.EmailVerification
import app.member.model.UserInfo
import app.network.ApiResponse
import app.network.Result
import app.shared.AppInfoParams
import verification.VerificationState

/**
 * Keeps no state of its own beyond the AccountApi passed in; each method calls
 * AppInfoParams.create() again on every call.
 */
class AccountImplementation(
    private val accountController: AccountApi
) {

    /**
     * Links a Facebook login through connectAccount with id "facebook"; connectGoogle and
     * connectLINE differ only in the id value, so a change to this flow has to be made in all
     * three.
     */
    suspend fun connectFacebook(
        token: String,
        force: Boolean,
    ): Result<ApiResponse<UserInfo>> {

        val headers = AppInfoParams.create()
        headers["id"] = "facebook"
        headers["token"] = token
        // The flag is sent as a string: force = true gives "1", false gives "0".
        headers["force"] = if (force) "1" else "0"

        // The map is built before try, so an exception from AppInfoParams.create() or the map
        // writes reaches the caller instead of becoming Result.Failure.
        return try {

            val resp = accountController.connectAccount(headers)

            if (resp.isSuccessful)
                // The body is asserted non-null; a successful response with no body throws here,
                // and the catch below turns that into Result.Failure.
                Result.Success(resp.body()!!)
            else
                Result.Failure(resp.message())

        } catch (e: Exception) {
            // e.message can be null, so the fixed text keeps Failure from carrying a null message.
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    suspend fun connectGoogle(
        token: String,
        force: Boolean,
    ): Result<ApiResponse<UserInfo>> {

        val headers = AppInfoParams.create()
        headers["id"] = "google"
        headers["token"] = token
        headers["force"] = if (force) "1" else "0"

        return try {

            val resp = accountController.connectAccount(headers)

            if (resp.isSuccessful)
                Result.Success(resp.body()!!)
            else
                Result.Failure(resp.message())

        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    /**
     * Reads phone connection info through getConnectInfo, sending only id "phone" and no number;
     * it yields VerificationState rather than the UserInfo that the connect calls return.
     */
    suspend fun connectInfoPhone(): Result<ApiResponse<VerificationState>> {

        val headers = AppInfoParams.create()
        headers["id"] = "phone"

        return try {

            val resp = accountController.getConnectInfo(headers)

            if (resp.isSuccessful)
                Result.Success(resp.body()!!)
            else
                Result.Failure(resp.message())

        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    suspend fun connectLINE(
        token: String,
        force: Boolean,
    ): Result<ApiResponse<UserInfo>> {

        val headers = AppInfoParams.create()
        headers["id"] = "line"
        headers["token"] = token
        headers["force"] = if (force) "1" else "0"

        return try {

            val resp = accountController.connectAccount(headers)

            if (resp.isSuccessful)
                Result.Success(resp.body()!!)
            else
                Result.Failure(resp.message())

        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    /**
     * Uses the same connectAccount call as the social logins; only the id "phone" and the
     * country_code, phone and verify_code keys set it apart.
     */
    suspend fun connectPhone(
        countryCode: String,
        phone: String,
        verifyCode: String,
    ): Result<ApiResponse<UserInfo>> {

        val headers = AppInfoParams.create()
        headers["id"] = "phone"
        // Falls back to +886 when no country code is given
        headers["country_code"] = if (countryCode.isEmpty()) "+886" else countryCode
        headers["phone"] = phone
        headers["verify_code"] = verifyCode

        return try {

            val resp = accountController.connectAccount(headers)

            if (resp.isSuccessful)
                Result.Success(resp.body()!!)
            else
                Result.Failure(resp.message())

        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    /**
     * Connects with a username and password under id "tintint", again through connectAccount.
     */
    suspend fun connectAppAccount(
        username: String,
        password: String,
    ): Result<ApiResponse<UserInfo>> {

        val headers = AppInfoParams.create()
        headers["id"] = "tintint"
        headers["username"] = username
        headers["password"] = password

        return try {

            val resp = accountController.connectAccount(headers)

            if (resp.isSuccessful)
                Result.Success(resp.body()!!)
            else
                Result.Failure(resp.message())

        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    /**
     * Sends the caller's id unchanged to disconnectAccount, with no check that it matches an id
     * used by the connect methods, such as "facebook" or "phone".
     */
    suspend fun disconnect(
        id: String,
    ): Result<ApiResponse<UserInfo>> {

        val headers = AppInfoParams.create()
        headers["id"] = id

        return try {

            val resp = accountController.disconnectAccount(headers)

            if (resp.isSuccessful)
                Result.Success(resp.body()!!)
            else
                Result.Failure(resp.message())

        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    /**
     * getEmailStatus and sendEmailVerify share verifyEmail and differ only by the "send" flag: "0"
     * here, "1" in sendEmailVerify.
     */
    suspend fun getEmailStatus(): Result<ApiResponse<EmailVerification>> {

        // Here the map is built inside try, so a failure in AppInfoParams.create() becomes
        // Result.Failure, unlike in the connect methods.
        return try {

            val headers = AppInfoParams.create()
            headers["send"] = "0"

            val resp = accountController.verifyEmail(headers)

            if (resp.isSuccessful)
                Result.Success(resp.body()!!)
            else
                Result.Failure(resp.message())

        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    suspend fun sendEmailVerify(): Result<ApiResponse<EmailVerification>> {

        return try {

            val headers = AppInfoParams.create()
            headers["send"] = "1"

            val resp = accountController.verifyEmail(headers)

            if (resp.isSuccessful)
                Result.Success(resp.body()!!)
            else
                Result.Failure(resp.message())

        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    suspend fun sendPhoneVerify(
        countryCode: String,
        phone: String,
    ): Result<ApiResponse<VerificationState>> {

        // Requests a code for the number through verifyConnectCode; isEmpty only catches "", so a
        // blank " " country code is sent as is.
        val headers = AppInfoParams.create()
        headers["id"] = "phone"
        // Falls back to +886 when no country code is given
        headers["country_code"] = if (countryCode.isEmpty()) "+886" else countryCode
        headers["phone"] = phone

        return try {

            val resp = accountController.verifyConnectCode(headers)

            if (resp.isSuccessful)
                Result.Success(resp.body()!!)
            else
                Result.Failure(resp.message())

        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    /**
     * Sends account, email and password as map entries and AccountSession.username as a separate
     * argument, read at the moment of the call, so the session must already hold the intended
     * username.
     */
    suspend fun setAccount(
        account: String,
        email: String,
        password: String,
    ): Result<ApiResponse<UserInfo>> {

        val headers = AppInfoParams.create()
        headers["account"] = account
        headers["email"] = email
        headers["password"] = password

        return try {

            val resp = accountController.setAccountName(AccountSession.username, headers)

            if (resp.isSuccessful)
                Result.Success(resp.body()!!)
            else
                Result.Failure(resp.message())

        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    /**
     * The key "new" holds the new email here; updatePassword reuses "new" for the new password,
     * next to "password" for the current one.
     */
    suspend fun updateEmail(
        email: String,
    ): Result<ApiResponse<UserInfo>> {

        val headers = AppInfoParams.create()
        headers["new"] = email

        return try {

            val resp = accountController.changeEmail(headers)

            if (resp.isSuccessful)
                Result.Success(resp.body()!!)
            else
                Result.Failure(resp.message())

        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }

    suspend fun updatePassword(
        password: String,
        newPassword: String,
    ): Result<ApiResponse<UserInfo>> {

        val headers = AppInfoParams.create()
        headers["password"] = password
        headers["new"] = newPassword

        return try {

            val resp = accountController.changePassword(headers)

            if (resp.isSuccessful)
                Result.Success(resp.body()!!)
            else
                Result.Failure(resp.message())

        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }
}
