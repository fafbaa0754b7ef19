/*
 * Bridges Facebook, Google and LINE login SDK results to the backend: each set…Result method takes
 * a token from the SDK result, calls the matching sign-in on repository.service and publishes the
 * response in authResult. The signInWith… methods only raise a request flag, which an observer
 * uses to start the provider's login and then hand its result back. The Facebook and LINE calls
 * set loading around the request; the Google call does not.
 */
package auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.member.model.AuthResult
import app.network.ApiResponse
import app.network.Result
import app.repository.MemberRepository
import app.res2.DrawableRes
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.auth.LineLoginResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MemberAuthContainerViewModel(val repository: MemberRepository) : ViewModel() {
    val loading: MutableStateFlow<Boolean> = MutableStateFlow(false)

    val iconRes: MutableStateFlow<Int> =
        MutableStateFlow(DrawableRes.icon_navigationbar_close_dark)
    
    /**
     * StateFlow skips equal values, so once a flag is true, another request emits nothing new to
     * collectors until the flag is set back to false.
     */
    val googleSignInRequested: MutableStateFlow<Boolean> = MutableStateFlow(false)
    
    val lineSignInRequested: MutableStateFlow<Boolean> = MutableStateFlow(false)
    
    val facebookSignInRequested: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Stays null until the first backend sign-in returns; after that it holds the latest
     * provider's response.
     */
    val authResult: MutableStateFlow<Result<ApiResponse<AuthResult>?>?> = MutableStateFlow(null)
    
    fun setFacebookSignInResult(loginResult: LoginResult) {
        viewModelScope.launch {
            val accessToken = loginResult.accessToken.token
            loading.emit(true)
            val result = repository.service.facebookSignIn(accessToken)
            authResult.emit(result)
            loading.emit(false)
        }
    }
    
    fun setGoogleSignInResult(task: Task<GoogleSignInAccount>) {    
        // Throws ApiException here, outside the coroutine, when the Google task failed, so the
        // error reaches the caller and no request is sent.
        val account = task.getResult(ApiException::class.java)
        
        val userName = account.displayName.orEmpty()
        
        val idToken = account.idToken.orEmpty()

        viewModelScope.launch {
            val result = repository.service.googleSignIn(
                idToken = idToken,
                nickname = userName
            )
            authResult.emit(result)
        }
    }
    
    fun setLineSignInResult(lineResult: LineLoginResult) {
        viewModelScope.launch {
            // Cancelled or failed LINE logins return before loading is set, so neither loading nor
            // authResult changes.
            if (lineResult.responseCode != LineApiResponseCode.SUCCESS) return@launch
            
            loading.emit(true)
            // Without an ID token, loading is cleared and the method ends with no request and no
            // result.
            val token = lineResult.lineIdToken?.rawString ?: run {
                loading.emit(false)
                return@launch
            }
            var userName = ""
            lineResult.lineProfile?.displayName?.let {
                userName = it
            }
            val result = repository.service.lineSignIn(token, userName)
            authResult.emit(result)
            loading.emit(false)
        }
    }

    fun signInWithFacebook() {
        viewModelScope.launch {
            facebookSignInRequested.emit(true)
        }
    }

    fun signInWithGoogle() {
        viewModelScope.launch {
            googleSignInRequested.emit(true)
        }
    }

    fun signInWithLine() {
        viewModelScope.launch {
            lineSignInRequested.emit(true)
        }
    }
}
