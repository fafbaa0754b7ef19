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
import res.R
import viewmodel.MemberSignUpTypeHolder

/**
 * Reports user name, email and password to the listener only when all three pass verification.
 */
class MemberSignUpFormView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    var listener: SignUpListener? = null
    private val binding = MemberSignUpFormBinding.inflate(LayoutInflater.from(context), this, true);

    private val typeHolder = MemberSignUpTypeHolder()
    /**
     * Null when the context is not a LifecycleOwner; observation is then skipped and the title and
     * button keep their layout text.
     */
    private val lifecycleOwner = context as? LifecycleOwner

    init {
        observeViewModel()
        setupInputFields()
    }

    var email: String
        get() = binding.etEmail.editText
        set(email) {
            binding.etEmail.editText = email
        }

    var password: String
        get() = binding.etPassword.editText
        set(password) {
            binding.etPassword.editText = password
        }

    var userName: String
        get() = binding.etUserName.editText
        set(userName) {
            binding.etUserName.editText = userName
        }

    fun setMemberSingUpType(type: SignUpType) {
        typeHolder.type = type
    }

    private fun setupInputFields() {
        binding.etUserName.setup(text = "", hint = resources.getString(R.string.sign_up_tintint_account), tips = resources.getString(R.string.sign_up_user_name_tips), errorMsg = "", inputType = InputType.TYPE_CLASS_TEXT, check = BasicTextFields.CheckType.AfterVerify, regexType = BasicTextFields.RegexType.UserName, clearable = true, tipsErrorMsg = resources.getString(R.string.form_error_required_field))
        // The email field starts with AccountSession.getEmail(); the user name and password fields
        // start empty.
        binding.etEmail.setup(text = AccountSession.getEmail(), hint = resources.getString(R.string.basic_email), tips = resources.getString(R.string.email_suggest_email_tips), errorMsg = resources.getString(R.string.sign_up_email_invalid), inputType = InputType.TYPE_CLASS_TEXT, check = BasicTextFields.CheckType.AfterVerify, regexType = BasicTextFields.RegexType.Email, clearable = true, tipsErrorMsg = resources.getString(R.string.form_error_required_field))
        binding.etPassword.setup(text = "", hint = resources.getString(R.string.basic_password), tips = resources.getString(R.string.password_format_tips), errorMsg = "", inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, check = BasicTextFields.CheckType.AfterVerify, regexType = BasicTextFields.RegexType.Password, clearable = true, tipsErrorMsg = resources.getString(R.string.form_error_required_field))

        binding.signUpButton.setOnClickListener(::onSubmitClicked)
    }

    private fun onSubmitClicked(view: View) {
        // Only the user name is trimmed and written back before verification; email and password
        // are verified and submitted as typed.
        binding.etUserName.editText = binding.etUserName.editText.trim().toString()
        // All three fields are verified before any isValid check, so every invalid field shows its
        // error on one tap.
        binding.etUserName.verify()
        binding.etEmail.verify()
        binding.etPassword.verify()

        if (binding.etUserName.isValid() && binding.etEmail.isValid() && binding.etPassword.isValid()) {
            listener?.onSubmit(binding.etUserName.editText, binding.etEmail.editText, binding.etPassword.editText)
        }
    }

    private fun observeViewModel() {
        // Both values are string resource ids for the current sign-up type.
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            launch {
                typeHolder.nameCount().observe(lifecycleOwner) { showNameCount(it) }
            }
            launch {
                typeHolder.passwordCount().observe(lifecycleOwner) { showPasswordCount(it) }
            }
        }
    }

    private fun showNameCount(c: Int) {
        // A zero value is not passed to setText, which takes a resource id; the existing text
        // stays.
        if (c > 0) {
            binding.title.setText(c)
        }
    }

    private fun showPasswordCount(c: Int) {
        if (c > 0) {
            binding.signUpButton.setText(c)
        }
    }

    enum class SignUpType {
        TypeSingUp, TypeLinkedSignUp
    }

    interface SignUpListener {
        fun onSubmit(name: String, email: String, password: String)
    }
}
