/*
 * Signs a member in by linking an app account: connectAccount calls the repository and then
 * reports the outcome through three flows. loading is true only while the call runs, errorMessage
 * holds the latest failure text, and signInEvent emits true once the session has been filled.
 */
package app.member.signin

import androidx.lifecycle.ViewModel
import app.member.model.AccountSession
import app.member.model.UserInfo
import app.network.ApiResponse
import app.network.Result
import app.repository.MemberRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class MemberAccountLinkedSignInViewModel(
    private val repository: MemberRepository
) : ViewModel() {

    private val _loadingFlow: MutableStateFlow<Boolean> = MutableStateFlow(value = false)
    val loading: MutableStateFlow<Boolean> get() = _loadingFlow

    private val _errorMessageFlow: MutableStateFlow<String> = MutableStateFlow(value = "")
    val errorMessage: MutableStateFlow<String> get() = _errorMessageFlow

    /**
     * With no replay and no buffer, emit waits until every current collector has taken the value,
     * and the event is lost if nobody is collecting.
     */
    private val _signInEventFlow: MutableSharedFlow<Boolean> = MutableSharedFlow()
    val signInEvent: MutableSharedFlow<Boolean> get() = _signInEventFlow

    /**
     * Sets loading to true while the repository call runs and back to false once it returns,
     * before any result is inspected.
     */
    suspend fun connectAccount(account: String, password: String) {
        _loadingFlow.emit(value = true)
        val result: Result<ApiResponse<UserInfo>> = repository.account.connectAppAccount(account, password)
        _loadingFlow.emit(value = false)

        val errorMessage: String = result.message.orEmpty()
        val userInfoResult: ApiResponse<UserInfo>? = result.value
        // If the response is present it is checked even when a message also arrived. When the
        // message is empty and there is no response, the method ends without touching any flow.
        if (errorMessage.isNotEmpty() && userInfoResult == null) {
            _errorMessageFlow.value = errorMessage
            return
        }

        userInfoResult?.let { response: ApiResponse<UserInfo> ->
            val data: UserInfo? = response.data
            val code: Int = response.code
            // Only a response code of 1 with user data counts as success.
            if (code != 1 || data == null) {
                _errorMessageFlow.value = response.errMsg
                return
            }
            // The session is filled before the event is emitted, so a collector that reacts to the
            // event already sees the new user.
            AccountSession.update(userInfoResult = data)
            _signInEventFlow.emit(value = true)
        }
    }
}
