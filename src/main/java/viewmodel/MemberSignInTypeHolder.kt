/*
 * Turns the sign-in form's type into the string resource ids of its title and submit button,
 * exposed as LiveData that are refilled on each assignment to type.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.res2.StringResources
import com.cyvetra.ver2.view.member.auth.MemberSignInFormView.SignInType

/**
 * The sign-in form's texts for its type: titleResId() gives the title's string id, buttonTextResId()
 * the submit button's.
 */
class MemberSignInTypeHolder {
    private val title = MutableLiveData<Int>()
    private val action = MutableLiveData<Int>()

    /**
     * A Kotlin property initializer bypasses the setter, so both LiveData stay empty until type is
     * assigned once, even if the value assigned is the default TypeSingIn.
     */
    var type: SignInType = SignInType.TypeSingIn
        set(value) {
            field = value
            when (value) {
                SignInType.TypeSingIn -> {
                    title.value = StringResources.sign_in_tintint_title
                    action.value = StringResources.sign_in_action
                }
                // The linked variant changes only the title. The button keeps sign_in_action.
                SignInType.TypeLinkedSignIn -> {
                    title.value = StringResources.account_linked_sign_in_tintint_title
                    action.value = StringResources.sign_in_action
                }
            }
        }

    fun titleResId(): LiveData<Int> = title

    fun buttonTextResId(): LiveData<Int> = action
}
