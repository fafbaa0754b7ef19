/*
 * Holds the agreement flag and the outcome of an account deletion. toggleCheck flips a StateFlow.
 * deleteAccount takes the username from AccountSession and passes it to deleteWithUsername, which
 * calls the repository inside viewModelScope and routes the answer through handleResult. Success
 * and failure go to separate LiveData, deletionResult and errorMessage.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.member.model.AccountSession
import app.network.ApiResponse
import app.network.Result
import app.repository.MemberRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The delete-account screen: the agree box, and member/disable_user_account.
 */
class AccountLinkedViewModel(private val repository: MemberRepository) : ViewModel() {

    private val checked = MutableStateFlow(false)
    val checkedState: StateFlow<Boolean> = checked.asStateFlow()

    private val deleted = MutableLiveData<Boolean>()
    val deletionResult: LiveData<Boolean> = deleted

    val errorMessage = MutableLiveData<String>()

    fun toggleCheck() {
        checked.value = !checked.value
    }

    fun deleteAccount() {
        deleteWithUsername(AccountSession.username)
    }

    fun deleteWithUsername(username: String) {
        viewModelScope.launch {
            handleResult(repository.service.deleteUserAccount(username))
        }
    }

    private fun handleResult(result: Result<ApiResponse<Any>>) {
        val response = result.value
        when {
            // A failed call whose message is null or empty falls back to the literal "Error!", so
            // this branch never posts an empty message.
            response == null -> errorMessage.value = result.message.takeUnless { it.isNullOrEmpty() } ?: "Error!"
            // Code 1 marks success. deleted is only ever set to true here, so deletionResult has
            // no value until a deletion succeeds.
            response.code == 1 -> deleted.value = true
            else -> errorMessage.value = response.errMsg
        }
    }
}
