/*
 * Holds the state of an email-verification screen as LiveData fields that the UI observes.
 * fetchUser and sendVerifyEmail call the member API and raise loading or emailLoading for as long
 * as the request runs. A result with code 1 and a non-null body replaces user with an
 * EmailVerifyState built from its "data" object. Any other result stores a reason in message and
 * sets error to true. clearError and clearEmailVerified reset these flags after the UI has handled
 * them.
 */
package account2

import account.model.EmailVerifyState
import android.util.Patterns
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.cart.UrlBuilder
import app.net.JsonObjectHandler
import app.services.EditorServices
import hd.tintint.l.android.R
import org.json.JSONObject

class AccountViewModel : ViewModel() {

    val loading = MutableLiveData<Boolean>()
    val emailLoading = MutableLiveData<Boolean>()
    private val pending = MutableLiveData<Any>()
    /**
     * Holds either a String (the server text or "Response Error") or an Int string resource id
     * (the format error), so readers must check its type. It is always assigned before error turns
     * true, so an error observer sees the matching text.
     */
    var message: Any = Any()
    val error = MutableLiveData<Boolean>()
    val user = MutableLiveData<EmailVerifyState>()
    val optIn = MutableLiveData<Boolean>()
    val text = MutableLiveData<String>()
    val emailVerified = MutableLiveData<Boolean>()


    fun clearError() {
        error.value = false
        message = ""
    }

    fun clearEmailVerified() {
        emailVerified.value = false
    }

    fun clearText() {
        text.value = ""
    }

    fun setDefaultText() {
        text.value = UrlBuilder.cvsServiceTermsPath
    }

    fun fetchUser() {
        loading.value = true
        EditorServices.memberApi.checkEmail(object : JsonObjectHandler(null) {
            override fun onResult(
                code: Int,
                message: String?,
                errorMessage: String?,
                result: JSONObject?
            ) {
                // Cleared before the outcome is checked, so the spinner stops on both success and
                // failure.
                loading.value = false
                if (code == 1 && result != null) {
                    error.value = false;
                    user.value = EmailVerifyState(result.optJSONObject("data"))
                } else {
                    // Falls back to "Response Error" and is replaced only when errorMessage is
                    // non-null.
                    this@AccountViewModel.message = "Response Error"

                    errorMessage?.let {
                        this@AccountViewModel.message = it
                    }
                    error.value = true
                }
            }
        })
    }

    /**
     * Save optIn status
     */
    fun setOptIn(optIn: Boolean) {
        this.optIn.value = optIn
    }

    fun setUserValue(value: Int) {
        user.value?.let {
            it.updateStatus(value)
        }

        // updateStatus changes the existing object in place, and that alone does not notify
        // observers; assigning the same instance back to user makes LiveData dispatch it again.
        user.value = user.value
    }


    fun sendVerifyEmail(email: String) {
        //check email address
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            //wrong format
            message = R.string.email_verify_format_error;
            // An empty or malformed address stops here: no request is sent and emailLoading is not
            // touched.
            error.value = true
            return
        }

        emailLoading.value = true
        EditorServices.memberApi.updateEmail(
            email,
            object : JsonObjectHandler(null) {
                override fun onResult(
                    code: Int,
                    message: String?,
                    errorMessage: String?,
                    result: JSONObject?
                ) {
                    emailLoading.value = false
                    if (code == 1 && result != null) {
                        error.value = false;
                        user.value = EmailVerifyState(result.optJSONObject("data"))
                        // Only a successful update raises this flag; the UI resets it through
                        // clearEmailVerified.
                        emailVerified.value = true
                    } else {
                        this@AccountViewModel.message = "Response Error"
                        errorMessage?.let {
                            this@AccountViewModel.message = it
                        }
                        error.value = true
                    }
                }
            })
    }


}
