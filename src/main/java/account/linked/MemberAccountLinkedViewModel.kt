/*
 * Links and unlinks the member's external sign-in accounts and publishes each outcome as UI state.
 * Sign-in SDK results become tokens that go to the repository. Every link response is handled by
 * applyLinkResult, which stores the returned user, records a data-exists conflict, or sets an
 * error. A conflict keeps the provider type and token in state, so forceConnect can resend the
 * same link with the force flag set, and clearError drops them. linkSuccess tells observers that
 * the account changed.
 */
package account.linked

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.accountlinked.AccountItem
import app.accountlinked.AccountItem.AccountType
import app.accountlinked.AccountLinkedUiState
import app.member.model.AccountSession
import app.member.model.UserInfo
import app.network.ApiResponse
import app.network.Result
import app.repository.MemberRepository
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.linecorp.linesdk.auth.LineLoginResult
import com.linecorp.linesdk.LineApiResponseCode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MemberAccountLinkedViewModel(private val repository: MemberRepository) : ViewModel() {
    /**
     * Every change goes through update with copy, so fields that a call does not name keep their
     * current values.
     */
    private val _state = MutableStateFlow(AccountLinkedUiState())
    val state = _state.asStateFlow()

    /**
     * Only ever set to true in this class, so observers see transitions to true and nothing resets
     * it here.
     */
    val linkSuccess = MutableLiveData(false)

    val loading: MutableLiveData<Boolean> = MutableLiveData(false)

    private fun applyLinkResult(
        token: String,
        type: AccountType,
        response: app.network.Result<ApiResponse<UserInfo>>,
    ) {
        // A transport message is used only when there is no body. A body takes precedence even if
        // a message is also present, and with neither, state is left untouched.
        val apiResponse = response.value
        when {
            !response.message.isNullOrEmpty() && apiResponse == null ->
                _state.update { it.copy(errorMessage = response.message) }

            apiResponse != null -> {
                val data = apiResponse.data
                // Success needs both code 1 and non-null data. Code 1 with null data falls through
                // to the exception check and then the error branch.
                if (apiResponse.code == 1 && data != null) {
                    // The session is updated before linkSuccess is set, so observers reacting to
                    // it read the new user.
                    AccountSession.update(data)
                    _state.update {
                        it.copy(
                            askDataExistsType = AccountType.None,
                            askDataExistsMessage = "",
                            toastConnectSuccess = type,
                        )
                    }
                    linkSuccess.value = true
                } else if (apiResponse.exception == "HDDataExistsException") {
                    _state.update {
                        it.copy(
                            askDataExistsType = type,
                            askDataExistsMessage = apiResponse.exceptionMsg,
                            askDataExistsToken = token,
                        )
                    }
                } else {
                    _state.update { it.copy(errorMessage = apiResponse.exceptionMsg) }
                }
            }
        }
    }

    private fun applyDisconnectResult(
        type: AccountType,
        response: app.network.Result<ApiResponse<UserInfo>>,
    ) {
        // Same precedence as applyLinkResult, but there is no conflict case: any non-success body
        // becomes an error message.
        val apiResponse = response.value
        when {
            !response.message.isNullOrEmpty() && apiResponse == null ->
                _state.update { it.copy(errorMessage = response.message) }

            apiResponse != null -> {
                val data = apiResponse.data
                if (apiResponse.code == 1 && data != null) {
                    AccountSession.update(data)
                    _state.update { it.copy(toastDisconnectSuccess = type) }
                    linkSuccess.value = true
                } else {
                    _state.update { it.copy(errorMessage = apiResponse.exceptionMsg) }
                }
            }
        }
    }

    fun clearError() {
        // Clears only the conflict prompt. errorMessage is left as it is.
        _state.update { it.copy(askDataExistsType = AccountType.None, askDataExistsMessage = "", askDataExistsToken = "") }
    }

    fun resetAccountType() {
        // Resets both one-shot toast fields to None once they have been shown.
        _state.update { it.copy(toastConnectSuccess = AccountType.None, toastDisconnectSuccess = AccountType.None) }
    }

    fun showOwnAccountConnected() {
        _state.update { it.copy(toastConnectSuccess = AccountType.Tintint) }
    }

    fun disconnect(accountType: AccountType) {
        viewModelScope.launch {
            // The provider key is the lowercased enum name, for example LINE becomes "line" and
            // Google becomes "google".
            val provider = accountType.name.lowercase()
            // Only the four external providers send a request. Any other type launches a coroutine
            // that does nothing.
            when (accountType) {
                AccountType.Facebook,
                AccountType.LINE,
                AccountType.Google,
                AccountType.Apple -> {
                    val response =
                        repository.account.disconnect(provider)
                    applyDisconnectResult(accountType, response)
                }
                else -> {}
            }
        }
    }

    fun forceConnect() {
        viewModelScope.launch {
            // Only Facebook, LINE and Google can be force-linked. Apple or None gives null, and no
            // request or state change follows.
            val response = when (state.value.askDataExistsType) {
                AccountType.Facebook -> repository.account.connectFacebook(state.value.askDataExistsToken, true)
                AccountType.LINE -> repository.account.connectLINE(state.value.askDataExistsToken, true)
                AccountType.Google -> repository.account.connectGoogle(state.value.askDataExistsToken, true)

                else -> null
            }
            if (response != null) {
                applyLinkResult(
                    state.value.askDataExistsToken,
                    state.value.askDataExistsType,
                    response,
                )
            }
        }
    }

    fun setItems(items: ArrayList<AccountItem>) {
        _state.update { it.copy(items = items) }
    }

    fun setFacebookSignInResult(loginResult: LoginResult) {
        // The token is read synchronously from the SDK result before the coroutine starts.
        val accessToken = loginResult.accessToken
        val token = accessToken.token
        viewModelScope.launch {
            val response = repository.account.connectFacebook(token, false)
            applyLinkResult(token, AccountType.Facebook, response)
        }
    }

    fun setGoogleSignInResult(task: Task<GoogleSignInAccount>) {
        // getResult throws ApiException when Google sign-in failed, and nothing here catches it,
        // so it reaches the caller.
        val account = task.getResult(
            ApiException::class.java
        )
        val googleName = account.displayName
        if (googleName != null) {
            googleName.length
        }
        var token = account.idToken
        if (token.isNullOrEmpty()) {
            token = ""
        }
        viewModelScope.launch {
            val response = repository.account.connectGoogle(token, false)
            applyLinkResult(token, AccountType.Google, response)
        }
    }

    fun setLineSignInResult(lineResult: LineLoginResult) {
        // A request is sent only for SUCCESS with a non-null id token string. Cancel or error
        // codes, or a missing token, are ignored silently.
        when (lineResult.responseCode) {
            LineApiResponseCode.SUCCESS -> {
                val lineIdToken = lineResult.lineIdToken
                if (lineIdToken != null) {
                    val idToken = lineIdToken.rawString
                    if (idToken != null) {
                        val lineProfile = lineResult.lineProfile
                        if (lineProfile != null) {
                            lineProfile.displayName
                        }
                        val token = idToken
                        viewModelScope.launch {
                            val response = repository.account.connectLINE(token, false)
                            applyLinkResult(token, AccountType.LINE, response)
                        }
                    }
                }
            }
            else -> {}
        }
    }

    fun updateUserInfo() {
        viewModelScope.launch {
            // Refreshes the signed-in member from the service.
            val response = repository.service.checkSign()
            // Cleared before the response is inspected, so loading ends up false on every outcome.
            loading.value = false

            val message = response.message
            val apiResponse = response.value
            // A non-empty message takes precedence over any body. Code 0 means failure with
            // errMsg, and any other code counts as success.
            if (!message.isNullOrEmpty()) {
                _state.update { it.copy(errorMessage = response.message) }
            } else if (apiResponse != null) {
                if (apiResponse.code == 0) {
                    _state.update { it.copy(errorMessage = apiResponse.errMsg) }
                } else {
                    val data = apiResponse.data
                    if (data != null) {
                        AccountSession.update(data)
                    }
                    // Set even when data is null, so success here depends only on the code.
                    linkSuccess.value = true
                }
            }
        }
    }
}
