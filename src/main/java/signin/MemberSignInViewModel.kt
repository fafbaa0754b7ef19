package signin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.member.model.AccountSession
import app.member.model.AuthResult
import app.network.ApiResponse
import app.network.Result
import app.repository.MemberRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The sign-in form: signs in with a user name and password, or takes the result of a Facebook,
 * Google or LINE sign-in. A signed-in member ends in authResult, a refusal in errorMessage.
 */
class MemberSignInViewModel(private val repository: MemberRepository) : ViewModel() {

    private val loadingState = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = loadingState.asStateFlow()

    val errorMessage = MutableStateFlow("")

    private val authResultState = MutableStateFlow<AuthResult?>(null)
    val authResult: StateFlow<AuthResult?> = authResultState.asStateFlow()

    var savedName = ""
    var savedPassword = ""

    fun saveInputs(name: String, password: String) {
        savedName = name
        savedPassword = password
    }

    fun signIn(name: String, password: String) {
        viewModelScope.launch {
            loadingState.value = true
            val result = repository.service.signInWithCredentials(name, password)
            loadingState.value = false
            handleSignInResult(result)
        }
    }

    fun handleSignInResult(result: Result<ApiResponse<AuthResult>?>) {
        signedInMember(result, errorMessage)?.let { authResultState.value = it }
    }
}

/**
 * The member an auth answer (sign-in or sign-up) carries, kept in AccountSession; a refusal or a
 * failed call puts its message in [error] and gives null.
 */
fun signedInMember(result: Result<ApiResponse<AuthResult>?>, error: MutableStateFlow<String>): AuthResult? {
    val response = result.value
    if (response == null) {
        error.value = result.message.orEmpty()
        return null
    }
    val data = response.data
    if (response.code != 1 || data == null) {
        error.value = response.errMsg
        return null
    }
    data.user?.let { AccountSession.update(it) }
    return data
}
