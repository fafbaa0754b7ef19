/*
 * A sign-up form view that works like the sign-in form but collects a user name, an email and a
 * password, and passes all three to a SignUpListener. The title and button labels follow a
 * MemberSignUpTypeHolder. setMemberSingUpType sets the holder's type, and the observers started in
 * observeViewModel apply the resulting resource ids. Observation starts only when the view's
 * context is a LifecycleOwner. Each field gets a hint, a tips text and a RegexType (UserName,
 * Email or Password). Every field is set to validate only after verify is called.
 */
package com.cyvetra.ver2.view.member.auth

import app.member.model.AccountSession
import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyvetra.ver2.view.textfields.BasicTextFields
import app.binding.MemberSignUpFormBinding
import kotlinx.coroutines.launch
import hd.tintint.l.android.R
import viewmodel.MemberSignUpTypeHolder

class MemberSignUpFormView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    var listener: SignUpListener? = null
    private val binding = MemberSignUpFormBinding.inflate(LayoutInflater.from(context), this, true);

    private val typeHolder = MemberSignUpTypeHolder()
    /**
     * Null for any context that is not a LifecycleOwner; the labels then never follow the holder's
     * type.
     */
    private val lifecycleOwner = context as? LifecycleOwner

    init {
        observeViewModel()
        setupInputFields()
    }

    var email: String
        get() = binding.emailField.inputText
        set(email) {
            binding.emailField.setEditText(email)
        }

    var password: String
        get() = binding.passwordField.inputText
        set(password) {
            binding.passwordField.setEditText(password)
        }

    var userName: String
        get() = binding.userNameField.inputText
        set(userName) {
            binding.userNameField.setEditText(userName)
        }

    /**
     * The holder's type is read only by the observers in observeViewModel, so the labels update
     * through them and not directly from this call.
     */
    fun setMemberSingUpType(type: SignUpType) {
        typeHolder.type = type
    }

    private fun setupInputFields() {
        // The user name and password fields pass an empty invalidTips, while the email field
        // supplies its own invalid-format message.
        binding.userNameField.setup(text = "", hint = resources.getString(R.string.sign_up_tintint_account), tips = resources.getString(R.string.sign_up_user_name_tips), invalidTips = "", inputType = InputType.TYPE_CLASS_TEXT, checkType = BasicTextFields.CheckType.AfterVerify, regexType = BasicTextFields.RegexType.UserName, requiredDisplayString = resources.getString(R.string.form_error_required_field))
        // The email field starts with AccountSession.email; the user name and password fields
        // start empty.
        binding.emailField.setup(text = AccountSession.email, hint = resources.getString(R.string.basic_email), tips = resources.getString(R.string.email_suggest_email_tips), invalidTips = resources.getString(R.string.sign_up_email_invalid), inputType = InputType.TYPE_CLASS_TEXT, checkType = BasicTextFields.CheckType.AfterVerify, regexType = BasicTextFields.RegexType.Email, requiredDisplayString = resources.getString(R.string.form_error_required_field))
        binding.passwordField.setup(text = "", hint = resources.getString(R.string.basic_password), tips = resources.getString(R.string.password_format_tips), invalidTips = "", inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, checkType = BasicTextFields.CheckType.AfterVerify, regexType = BasicTextFields.RegexType.Password, requiredDisplayString = resources.getString(R.string.form_error_required_field))

        binding.signUpButton.setOnClickListener(::onSubmitClicked)
    }

    /**
     * Only the user name is trimmed before verification; the email and password are checked
     * exactly as typed, so an email with a trailing space is judged with that space included. All
     * three verify calls run before any isValid check, so every invalid field shows its error at
     * the same time, not just the first.
     */
    private fun onSubmitClicked(view: View) {
        binding.userNameField.setEditText(binding.userNameField.inputText.trim().toString())
        binding.userNameField.verify()
        binding.emailField.verify()
        binding.passwordField.verify()

        // The listener receives the values in the order name, email, password, which matches
        // SignUpListener.onSubmit. Nothing is called when no listener is set.
        if (binding.userNameField.isValid() && binding.emailField.isValid() && binding.passwordField.isValid()) {
            listener?.onSubmit(binding.userNameField.inputText, binding.emailField.inputText, binding.passwordField.inputText)
        }
    }

    private fun observeViewModel() {
        // Both values are string resource ids for the current sign-up type.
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
        // Ids of 0 or below leave the current title unchanged instead of being passed to setText.
        if (resId > 0) {
            binding.title.setText(resId)
        }
    }

    private fun showButtonText(resId: Int) {
        // The same guard applies to the button: a non-positive id keeps the existing button text.
        if (resId > 0) {
            binding.signUpButton.setText(resId)
        }
    }

    enum class SignUpType {
        TypeSingUp, TypeLinkedSignUp
    }

    interface SignUpListener {
        fun onSubmit(name: String, email: String, password: String)
    }
}
