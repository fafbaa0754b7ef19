/*
 * Turns the sign-up form's type into the string resource ids of its title and submit button,
 * exposed as LiveData that are refilled on each assignment to type.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.res2.StringResources
import com.cyvetra.ver2.view.member.auth.MemberSignUpFormView.SignUpType

/**
 * The sign-up form's texts for its type: titleResId() gives the title's string id, buttonTextResId()
 * the submit button's.
 */
class MemberSignUpTypeHolder {
    private val title = MutableLiveData<Int>()
    private val action = MutableLiveData<Int>()

    /**
     * The initial value does not go through this setter, so title and action stay empty until type
     * is assigned at least once, including assigning TypeSingUp itself.
     */
    var type: SignUpType = SignUpType.TypeSingUp
        set(value) {
            field = value
            when (value) {
                SignUpType.TypeSingUp -> {
                    title.value = StringResources.sign_up_tintint_title
                    action.value = StringResources.sign_up_action
                }
                // Unlike the linked sign-in case, both the title and the button text change for a
                // linked sign-up.
                SignUpType.TypeLinkedSignUp -> {
                    title.value = StringResources.account_linked_sign_up_tintint_title
                    action.value = StringResources.account_linked_sign_up_tintint_action
                }
            }
        }

    fun titleResId(): LiveData<Int> = title

    fun buttonTextResId(): LiveData<Int> = action
}
