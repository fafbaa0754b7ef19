package signup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.member.model.AuthResult
import app.network.ApiResponse
import app.network.Result
import app.repository.MemberRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import signin.signedInMember

/**
 * The sign-up form: creates a member from a user name, email and password, or takes the result of
 * a Facebook, Google or LINE sign-in. The new member ends in signUpResult, a refusal in
 * errorMessage.
 */
class MemberSignUpFormViewModel(private val repository: MemberRepository) : ViewModel() {

    private val loadingState = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = loadingState.asStateFlow()

    val errorMessage = MutableStateFlow("")

    private val signUpResultState = MutableStateFlow<AuthResult?>(null)
    val signUpResult: StateFlow<AuthResult?> = signUpResultState.asStateFlow()

    fun signUp(userName: String, email: String, password: String) {
        viewModelScope.launch {
            loadingState.value = true
            val result = repository.service.signUp(userName, password, email)
            loadingState.value = false
            handleResult(result)
        }
    }

    fun handleResult(result: Result<ApiResponse<AuthResult>?>) {
        signedInMember(result, errorMessage)?.let { signUpResultState.value = it }
    }
}
