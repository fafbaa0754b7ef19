/*
 * A sign-in form view that inflates its own layout, sets up a user-name field and a password
 * field, and hands the entered values to a SignInListener once both fields pass verification. Its
 * title and button labels come from a MemberSignInTypeHolder. setMemberSingInType changes the
 * holder's type, and the observers started in observeViewModel pass the resulting resource ids to
 * showTitle and showButtonText. Those observers exist only when the view's context is itself a
 * LifecycleOwner; otherwise the labels keep their layout text.
 */
package com.cyvetra.ver2.view.member.auth

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyvetra.ver2.view.textfields.BasicTextFields
import app.binding.MemberSignInFormBinding
import kotlinx.coroutines.launch
import hd.tintint.l.android.R
import viewmodel.MemberSignInTypeHolder

class MemberSignInFormView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    var listener: SignInListener? = null
    private val binding = MemberSignInFormBinding.inflate(LayoutInflater.from(context), this, true);

    private val typeHolder = MemberSignInTypeHolder()
    /**
     * Null when the view is built with a context that is not a LifecycleOwner; the safe calls in
     * observeViewModel then start no observers at all.
     */
    private val lifecycleOwner = context as? LifecycleOwner

    init {
        observeViewModel()
        setupInputFields()
    }

    var typeName: String
        get() = binding.userNameField.inputText
        set(name) {
            binding.userNameField.setEditText(name)
        }

    var typePassword: String
        get() = binding.passwordField.inputText
        set(password) {
            binding.passwordField.setEditText(password)
        }

    /**
     * This only updates the holder. The title and button change solely through the observers from
     * observeViewModel, so with a null lifecycleOwner this view shows no change.
     */
    fun setMemberSingInType(type: SignInType) {
        typeHolder.type = type
    }

    private fun setupInputFields() {
        binding.userNameField.setup(hint = resources.getString(R.string.sign_in_user_name_hint), inputType = InputType.TYPE_CLASS_TEXT, checkType = BasicTextFields.CheckType.AfterVerify, regexType = BasicTextFields.RegexType.None, requiredDisplayString = resources.getString(R.string.form_error_required_field))
        binding.passwordField.setup(hint = resources.getString(R.string.sign_in_password_hint), inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, checkType = BasicTextFields.CheckType.AfterVerify, regexType = BasicTextFields.RegexType.Password, requiredDisplayString = resources.getString(R.string.form_error_required_field))

        binding.signInButton.setOnClickListener(::onSubmitClicked)
    }

    /**
     * The user name is trimmed and written back before verification, so the check and the listener
     * both see the trimmed value: "  abc " becomes "abc". The password is passed as typed. Both
     * fields are verified before isValid is checked, so each one can show its own error. The
     * listener, if one is set, is called only when both fields are valid.
     */
    private fun onSubmitClicked(view: View) {
        binding.userNameField.setEditText(binding.userNameField.inputText.trim().toString())
        binding.userNameField.verify()
        binding.passwordField.verify()

        if (binding.userNameField.isValid() && binding.passwordField.isValid()) {
            listener?.onSubmit(binding.userNameField.inputText, binding.passwordField.inputText)
        }
    }

    private fun observeViewModel() {
        // Both values are string resource ids for the current sign-in type.
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            launch {
                typeHolder.titleResId().observe(lifecycleOwner) { showTitle(it) }
            }
            launch {
                typeHolder.buttonTextResId().observe(lifecycleOwner) { showButtonText(it) }
            }
        }
    }

    private fun showTitle(resId: Int) {
        // An id of 0 or below is ignored rather than passed to setText, and the previous title
        // stays in place.
        if (resId > 0) {
            binding.title.setText(resId)
        }
    }

    private fun showButtonText(resId: Int) {
        if (resId > 0) {
            binding.signInButton.setText(resId)
        }
    }

    enum class SignInType {
        TypeSingIn, TypeLinkedSignIn
    }

    interface SignInListener {
        fun onSubmit(name: String, password: String)
    }
}
