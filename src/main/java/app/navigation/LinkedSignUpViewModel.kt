/*
 * Holds sign-up form values and submits them through the member repository, reporting progress,
 * errors and success through flows that a screen observes.
 */
package app.navigation

import androidx.lifecycle.ViewModel
import app.member.model.AccountSession
import app.repository.MemberRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class LinkedSignUpViewModel(private val repository: MemberRepository) : ViewModel() {

    val loading = MutableStateFlow(false)
    val errorMessage = MutableStateFlow("")
    /**
     * With no replay, a success emitted while no collector is active is dropped.
     */
    val completionEvent = MutableSharedFlow<Boolean>()

    var userName = ""
    var email = ""
    var password = ""

    fun saveAccountInfo(userName: String, email: String, password: String) {
        this.userName = userName
        this.email = email
        this.password = password
    }

    /**
     * Sets loading around the repository call. A null response shows its message if non-empty.
     * Code 1 with data updates the session and emits true. Any other response shows its errMsg.
     */
    suspend fun setAccount(userName: String, email: String, password: String) {
        loading.emit(true)
        val result = repository.account.setAccount(userName, email, password)
        loading.emit(false)

        val message = result.message
        val response = result.value
        if (response == null) {
            if (!message.isNullOrEmpty()) {
                errorMessage.value = message
            }
        } else if (response.code == 1 && response.data != null) {
            AccountSession.update(response.data!!)
            completionEvent.emit(true)

        } else {
            // account set error
            errorMessage.value = response.errMsg
        }
    }

}
