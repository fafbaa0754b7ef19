/*
 * Builds the change-password screen: three password fields, a submit button, a link to the web
 * page for a forgotten password, and collectors that mirror the shared view model's state into the
 * UI. initViews wires the inputs and click handlers. On submit, the typed passwords go to the view
 * model's changePassword. observeViewModel follows separate slices of the view model's state and
 * its one-off events to drive the loading indicator, error dialogs, button visibility, toasts and
 * navigation back. The keyboard listener is set on the host activity in initViews and removed in
 * onDestroyView, so each view lifetime registers it once.
 */
package com.cyvetra.ver2.controller.member.password

import android.app.Dialog
import android.content.Intent
import android.text.InputType
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import base.BaseBindingFragment
import com.cyvetra.ver2.Ver2MainActivity
import com.cyvetra.ver2.view.textfields.BasicTextFields
import app.binding.MemberPasswordBinding
import app.ui.dialog.ConfirmDialog
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import memberpassword.MemberPasswordViewModel
import app.repository.AccountLinkedRepositoryImpl
import app.repository.MemberRepository
import app.res2.StringResources

class MemberPasswordFragment : BaseBindingFragment<MemberPasswordBinding>() {
    /**
     * Scoped to the activity, so any fragment in the same activity gets this same instance. The
     * lambda supplies the factory, built from MemberRepository's shared instance.
     */
    val viewModel: MemberPasswordViewModel by activityViewModels {
        AccountLinkedRepositoryImpl(MemberRepository.getInstance())
    }
    /**
     * Stays null when the host is not Ver2MainActivity. Every use below goes through ?., so
     * loading, toasts and keyboard tracking are then silently skipped.
     */
    var mainActivity: Ver2MainActivity? = null
        private set
    override fun initViews() {
        super.initViews()
        // 初始化 MainActivity 实例
        if (requireActivity() is Ver2MainActivity) {
            mainActivity = requireActivity() as Ver2MainActivity
        }
        //键盘出现的处理
        mainActivity?.setListener(object : Ver2MainActivity.ContentVisibilityListener {
            override fun onShown() {
                viewModel.setKeyboardDisplay(true)
            }

            override fun onHidden() {
                viewModel.setKeyboardDisplay(false)
            }

            override fun onConfirm() {
            }
        })
        setupToolbar()
        binding.toolbarLeftAction.setOnClickListener {
            requireActivity().onBackPressed()
        }
        //初始化数据框
        binding.nowPasswordField.setup(
            hint = resources.getString(StringResources.password_now_pwd_title_hint),
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
            checkType = BasicTextFields.CheckType.AfterVerify,
            regexType = BasicTextFields.RegexType.Password,
            requiredDisplayString = resources.getString(StringResources.form_error_required_field),
            required = true
        )
        // Unlike the other two fields, this setup passes tips and no required = true argument.
        binding.newPasswordField.setup(
            hint = resources.getString(StringResources.password_new_pwd_title_hint),
            tips = resources.getString(StringResources.password_format_tips),
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
            checkType = BasicTextFields.CheckType.AfterVerify,
            regexType = BasicTextFields.RegexType.NewPassword,
            requiredDisplayString = resources.getString(StringResources.form_error_required_field)
        )
        binding.newPasswordConfirmField.setup(
            hint = resources.getString(StringResources.password_new_pwd_retype_hint),
            invalidTips = resources.getString(StringResources.form_error_confirm_invalid),
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
            checkType = BasicTextFields.CheckType.AfterVerify,
            regexType = BasicTextFields.RegexType.ConfirmPassword,
            requiredDisplayString = resources.getString(StringResources.form_error_required_field),
            required = true
        )
        //同步重复密码输入框
        binding.newPasswordField.setListener(object : BasicTextFields.TextListener {
            override fun onValueChange(value: String) {
                binding.newPasswordConfirmField.setConfirmText(value)
            }
        })
        binding.changePasswordButton.setOnClickListener {
            // All three verify calls run before any isValid check. The && chain below
            // short-circuits, so verifying inside it would leave later fields without their error
            // display once an earlier one fails.
            binding.nowPasswordField.verify()
            binding.newPasswordField.verify()
            binding.newPasswordConfirmField.verify()
            if (binding.nowPasswordField.isValid()
                && binding.newPasswordField.isValid()
                && binding.newPasswordConfirmField.isValid()
            ) {
                //如果都通过了正常验证就去请求修改密码
                viewModel.changePassword(
                    nowPassword = binding.nowPasswordField.inputText,
                    newPassword = binding.newPasswordField.inputText
                )
            }
        }
        // Leaves the page to the host through a local broadcast. The receiver is expected to open
        // a web view at the given relative path.
        binding.forgotPasswordText.setOnClickListener {
            val intent = Intent()
            intent.action = "com.cyvetra.ver2.Ver2MainActivity.ACTION_TT_WEB_VIEW"
            intent.putExtra(
                "com.cyvetra.ver2.Ver2MainActivity.BUNDLE_TAG_TT_WEB_VIEW_URL_DATA",
                "/member/forgetpassword"
            )
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Collection pauses while the view is below STARTED and resumes afterwards. Each child
        // launch follows one slice of state independently, so a slow collector does not hold up
        // the others.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            launch {
                // distinctUntilChanged means the activity is called only when the loading flag
                // flips, not on every unrelated state update.
                viewModel.state.map {
                    it.isFullScreenLoading
                }.distinctUntilChanged().collectLatest { isLoading ->
                    if (isLoading) {
                        mainActivity?.hideLoading()
                    } else {
                        mainActivity?.hideProgress()
                    }
                }
            }
            launch {
                viewModel.state.map {
                    it.errorMessage
                }.distinctUntilChanged().collectLatest { errMessage ->
                    if (errMessage.isNotEmpty()) {
                        ConfirmDialog(
                            context = requireContext(),
                            title = null,
                            message = errMessage,
                            confirmText = null,
                            cancelText = null,
                            hideCancel = false,
                            listener = object : ConfirmDialog.Listener {
                                override fun onConfirm(dialog: Dialog) {
                                    dialog.dismiss()
                                }

                                override fun onCancel(dialog: Dialog) {
                                    dialog.dismiss()
                                }
                            }
                        ).apply {
                            // The dialog cannot be dismissed by back or an outside tap. It closes
                            // only through its confirm or cancel callbacks.
                            setCancelable(false)
                        }.show()
                        //使用完错误提示后记得清除
                        viewModel.clearErrorMessage()
                    }
                }
            }
            launch {
                viewModel.state.map {
                    it.isKeyboardDisplay
                }.distinctUntilChanged().collectLatest { isKeyboardDisplay ->
                    // 处理键盘显示状态变化
                    if (isKeyboardDisplay) {
                        // The button is hidden while the keyboard is up. When the keyboard goes
                        // away, focus is cleared so no field keeps a cursor.
                        binding.changePasswordButton.visibility = View.GONE
                    } else {
                        binding.changePasswordButton.visibility = View.VISIBLE
                        requireActivity().currentFocus?.clearFocus()
                    }
                }
            }
            launch {
                viewModel.state.map {
                    it.isKeyboardDisplay
                }.distinctUntilChanged().collectLatest { isKeyboardDisplay ->
                    // 处理键盘显示状态变化
                    if (isKeyboardDisplay) {
                        binding.changePasswordButton.visibility = View.GONE
                    } else {
                        binding.changePasswordButton.visibility = View.VISIBLE
                        requireActivity().currentFocus?.clearFocus()
                    }
                }
            }
            launch {
                // Events are collected without distinctUntilChanged, so two equal events in a row
                // are each handled.
                viewModel.events.collect { event ->
                    when (event) {
                        MemberPasswordViewModel.UiEvent.Finished -> {
                            // Finished pops this screen the same way as the toolbar back action.
                            requireActivity().onBackPressed()
                        }

                        is MemberPasswordViewModel.UiEvent.ShowSuccessToast -> {
                            // The toast text comes from the event and is handed to the activity
                            // with 400 as the delay argument.
                            mainActivity?.showToastDelayed(event.text, 400)
                        }
                    }
                }
            }
        }
    }

    /**
     * Removing the listener stops the activity calling into this fragment's view model after the
     * view is gone. initViews registers it again if the view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 清理监听器
        mainActivity?.setListener(null)
    }

    /**
     * The binding is inflated without a parent view.
     */
    override fun createBinding(): MemberPasswordBinding =
        MemberPasswordBinding.inflate(layoutInflater)
}
