/*
 * Fetches the email verification status or asks for a verification email through the repository.
 * Both calls turn the full-screen loading flag on before launching and off when the call returns.
 * handleResult then folds the response into a single StateFlow of MemberVerifyEmailUiState: a
 * successful response replaces emailResult, and anything else sets errorMessage until clearError
 * empties it. Navigation requests are one-shot LiveData values kept outside that state.
 */
package app.verifyemail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.member.model.EmailVerification
import app.network.ApiResponse
import app.network.Result
import app.repository.MemberRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MemberVerifyEmailViewModel(private val repository: MemberRepository) : ViewModel() {
    private val uiState = MutableStateFlow(MemberVerifyEmailUiState())
    val uiStateFlow: StateFlow<MemberVerifyEmailUiState> = uiState.asStateFlow()
    val navigationRoute = MutableLiveData<String>()
    val openEmailApp = MutableLiveData<Boolean>()

    private fun handleResult(
        result: Result<ApiResponse<EmailVerification>>
    ) {
        // A non-null value means a response body arrived, even if the server reported failure in
        // its code.
        result.value?.let { response ->
            if (response.code == 1 && response.data != null) {
                // Only code 1 with data present counts as success; the non-null check is on the
                // line above.
                uiState.update { it.copy(emailResult = response.data!!) }
            } else {
                uiState.update { it.copy(errorMessage = response.errMsg) }
            }
        } ?: run {
            // When there is no body, the result's own message is shown, or "Error!" if that
            // message is null or empty.
            val message = result.message
            when {
                message.isNullOrEmpty() -> uiState.update { it.copy(errorMessage = "Error!") }
                else -> uiState.update { it.copy(errorMessage = message) }
            }
        }
    }

    fun clearError() {
        uiState.update { it.copy(errorMessage = "") }
    }

    fun openGuide() {
        navigationRoute.value = "/document/info/5413364fe9e"
    }

    fun getEmailStatus() {
        // The flag is set before the coroutine starts, so the loading state shows at once. It is
        // cleared before handleResult so that the result lands on a non-loading state.
        uiState.update { it.copy(isFullScreenLoading = true) }
        viewModelScope.launch {
            val result = repository.account.getEmailStatus()
            uiState.update { it.copy(isFullScreenLoading = false) }
            handleResult(result = result)
        }
    }

    fun setKeyboardDisplay(display: Boolean){
        uiState.update { it.copy(isKeyboardDisplay = display) }
    }

    fun setEmailType(type: Int){
        uiState.update {
            // The copy is changed instead of the current emailResult, so the previous state is
            // left as it was. If the type equals the current countdown, the new state is equal to
            // the old one and StateFlow does not emit.
            val emailResult = it.emailResult.copy()
            emailResult.emailVerifiedCountdown = type
            it.copy(emailResult = emailResult)
        }
    }

    fun updateEmail() {
        uiState.update { it.copy(isFullScreenLoading = true) }
        viewModelScope.launch {
            val result = repository.account.sendEmailVerify()
            uiState.update { it.copy(isFullScreenLoading = false) }
            handleResult(result = result)
        }
    }
}
