/*
 * Drives a two-stage phone verification screen: the user enters a number in a validated field,
 * then types a code into a hidden input that is shown across six boxes. initViews wires clicks,
 * focus and text changes to MemberVerifyPhoneViewModel, which holds the state. observeViewModel
 * then starts concurrent collectors, mostly delegated to helper classes that receive this
 * fragment, and these push that state back into the views. Focus on the hidden input drives both
 * the resend flag in the view model and which box is highlighted. When the host is
 * Ver2MainActivity, the fragment registers a visibility listener with it in initViews and removes
 * it in onDestroyView.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import base.BaseBindingFragment
import app.binding.VerifyPhoneBinding
import app.res2.ColorRes
import app.res2.DrawableRes
import app.res2.StringResources
import app.shared.KeyboardUtil
import com.cyvetra.ver2.Ver2MainActivity
import com.cyvetra.ver2.view.textfields.BasicTextFields
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import verifyphone.MemberVerifyPhoneViewModel
import verifyphone.VerifyType

class MemberVerifyPhoneFragment : BaseBindingFragment<VerifyPhoneBinding>() {
    /**
     * Scoped to this fragment by viewModels, built through ViewModelFactoryProvider, so it
     * survives view recreation but not the fragment itself.
     */
    val viewModel: MemberVerifyPhoneViewModel by viewModels(factoryProducer = ViewModelFactoryProvider)
    /**
     * Stays null unless the host activity is Ver2MainActivity, so every mainActivity?. call below
     * is skipped under any other host.
     */
    var mainActivity: Ver2MainActivity? = null
        private set


    /** 输入框点击 */
    private fun focusFakeInput(view: View) {
        // The tapped view is ignored; the keyboard is always opened on the hidden input, which
        // actually receives the digits.
        KeyboardUtil.show(binding.fakeInput)
    }

    /** 以網頁開啟說明文件 */
    private fun onUnreceivedSmsClick(view: View) {
        val intent = Intent().apply {
            action = "com.cyvetra.ver2.Ver2MainActivity.ACTION_TT_WEB_VIEW"
            putExtra(
                "com.cyvetra.ver2.Ver2MainActivity.BUNDLE_TAG_TT_WEB_VIEW_URL_DATA",
                "/document/info/6414302b30a"
            )
        }
        // Local broadcast, so only receivers registered with LocalBroadcastManager inside this app
        // process see the intent; nothing is opened here directly.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
    }

    /** 输入验证码框 - 当前框输入背景色改变 */
    private fun updateCodeBackground(hasFocus: Boolean, codeLength: Int) {
        // Highlights the box the next digit will land in. For example, codeLength 2 means boxes 1
        // and 2 are filled, so box 3 gets the focus frame.
        if (hasFocus) {
            when (codeLength) {
                0 -> {
                    binding.typeCodeValue1.setBackgroundResource(DrawableRes.bg_text_fields_focus)
                    binding.typeCodeValue2.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue3.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue4.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue5.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue6.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                }
                1 -> {
                    binding.typeCodeValue1.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue2.setBackgroundResource(DrawableRes.bg_text_fields_focus)
                    binding.typeCodeValue3.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue4.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue5.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue6.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                }
                2 -> {
                    binding.typeCodeValue1.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue2.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue3.setBackgroundResource(DrawableRes.bg_text_fields_focus)
                    binding.typeCodeValue4.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue5.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue6.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                }
                3 -> {
                    binding.typeCodeValue1.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue2.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue3.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue4.setBackgroundResource(DrawableRes.bg_text_fields_focus)
                    binding.typeCodeValue5.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue6.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                }
                4 -> {
                    binding.typeCodeValue1.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue2.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue3.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue4.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue5.setBackgroundResource(DrawableRes.bg_text_fields_focus)
                    binding.typeCodeValue6.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                }
                // Once five or six digits are typed, the last box keeps the highlight. Any length
                // outside 0..6 matches no branch and leaves the backgrounds as they were.
                5, 6 -> {
                    binding.typeCodeValue1.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue2.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue3.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue4.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue5.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
                    binding.typeCodeValue6.setBackgroundResource(DrawableRes.bg_text_fields_focus)
                }
            }
        } else {
            binding.typeCodeValue1.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
            binding.typeCodeValue2.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
            binding.typeCodeValue3.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
            binding.typeCodeValue4.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
            binding.typeCodeValue5.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
            binding.typeCodeValue6.setBackgroundResource(DrawableRes.bg_text_fields_frame_normal)
        }
    }

    /** 「返回鍵」按鈕 */
    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    /** 送出電話驗證碼申請 */
    private fun onNextClick(view: View) {
        // verify() is run first, so isValid() is read only after the field has been checked
        // against the Taiwan phone regex and has shown its tips.
        binding.phoneNumberField.verify()
        if (binding.phoneNumberField.isValid()) {
            // 驗證通過後才呼叫 ViewModel 的申請方法
            mainActivity?.hideKeyboard()
            viewModel.submitPhoneVerify(binding.phoneNumberField.inputText)
        }
    }

    /** 重新發送驗證碼 */
    private fun onResendClick(view: View) {
        // Sends the view model back to the phone-entry stage rather than resending directly, so a
        // new code is requested through onNextClick again.
        viewModel.resetToPhoneInput()
        mainActivity?.hideKeyboard()
    }

    private fun onFocusChange(view: View, hasFocus: Boolean) {
        // The resend flag simply follows focus of the hidden code input: it is enabled while the
        // field is focused and disabled when focus leaves.
        viewModel.setResendEnabled(hasFocus)
    }


    override fun initViews() {
        super.initViews()
        setupToolbar()
        // The cast is guarded, so the activity-specific features (keyboard hiding, placeholder
        // listener) work only under Ver2MainActivity.
        if (requireActivity() is Ver2MainActivity) {
            mainActivity = requireActivity() as Ver2MainActivity
        }
        // 檢查手機格式輸入狀態，是否正確
        binding.phoneNumberField.setup(
            hint = getString(StringResources.phone_verify_placeholder_phone),
            invalidTips = resources.getString(StringResources.phone_verify_phone_format_invalid),
            inputType = InputType.TYPE_CLASS_NUMBER,
            checkType = BasicTextFields.CheckType.AfterVerify,
            regexType = BasicTextFields.RegexType.PhoneTaiwan,
            requiredDisplayString = resources.getString(StringResources.form_error_required_field)
        )
        binding.phoneNumberField.setDefaultBackground(ColorRes.white)
        // ★ 設定這個 Fragment 的占位文字
        mainActivity?.setListener(object : Ver2MainActivity.ContentVisibilityListener {
            override fun onShown() {
                viewModel.updatePlaceholder(true)
            }

            override fun onHidden() {
                viewModel.updatePlaceholder(false)
            }

            override fun onConfirm() { /* 這裡可留空 */
            }
        })
        binding.toolbarLeftAction.setOnClickListener { this.onBackClick(it) }
        binding.submitButton.setOnClickListener { this.onNextClick(it) }
        binding.resendButtonText.setOnClickListener { this.onResendClick(it) }
        binding.fakeInput.setOnFocusChangeListener { view, hasFocus ->
            this.onFocusChange(
                view,
                hasFocus
            )
        }
        binding.fakeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) { /* no-op */
            }

            // Each change forwards the full current text, not just the delta, so the view model
            // always sees the whole code typed so far.
            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
                viewModel.onCodeChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) { /* no-op */
            }
        })
        binding.phoneCodeDisplayLayout.setOnClickListener {
            focusFakeInput(it)
        }
        // The country code is fixed here and is not editable from this screen.
        binding.countryCodeText.setText("+886")
        binding.unreceivedSmsButtonText.setOnClickListener {
            onUnreceivedSmsClick(it)
        }
        // Called after all listeners are wired, so any state it produces is handled by the
        // collectors started in observeViewModel.
        viewModel.getConnectInfo()
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // Tied to the view lifecycle: the block starts once the view is started and is cancelled
        // with the view. Each child launch runs concurrently, so one long collector does not block
        // the others.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            launch { observeVerifySuccess() }
            launch { collectProgress() }
            launch { collectCode() }
            launch { collectVerifyState() }
            launch { observeCodeType() }
            launch { observeCountdown() }
            launch { collectPhoneState() }
            launch { collectPhoneText() }
            launch { collectCodeState() }

            launch {
                // distinctUntilChanged makes only the transitions of phoneVerified act, so
                // repeated emissions of the same value do not keep moving focus.
                viewModel.uiStateFlow
                    .map { it.phoneVerified }
                    .distinctUntilChanged()
                    .collectLatest { verified ->
                        if (verified) {
                            // 真正进入验证码页时再抢焦点
                            if (viewModel.uiStateFlow.value.verifyType == VerifyType.TypeVerifyCode) {
                                binding.fakeInput.requestFocus()
                            }
                        } else {
                            // 回来前先放手，但这里不再 show 键盘
                            binding.fakeInput.clearFocus()
                            // Both inputs drop focus when returning to phone entry. Because
                            // onFocusChange follows focus, this also disables resend.
                            binding.phoneNumberField.clearFocus()
                        }
                    }
            }

            launch { collectDialogText() }
            launch { collectEditText() }
            launch { collectLabelText() }
        }
    }

    /**
     * Each helper is handed this fragment and does its work inside the coroutine launched for it.
     * This one is not a suspend call, unlike the rest.
     */
    private fun observeVerifySuccess() = VerifySuccessObserver(this).run()

    private suspend fun collectProgress() = ProgressCollector(this).run()

    private suspend fun collectCode() = CodeCollector(this).run()

    private suspend fun collectVerifyState() = VerifyStateCollector(this).collect()

    private suspend fun observeCodeType() = CodeTypeObserver(this).observe()

    private suspend fun observeCountdown() = CountdownObserver(this).observe()

    private suspend fun collectPhoneState() = PhoneStateCollector(this).collect()

    private suspend fun collectPhoneText() = PhoneTextCollector(this).collect()

    private suspend fun collectCodeState() = CodeStateCollector(this).collect()

    /**
     * These three helpers are invoked with the fragment's own lifecycleScope, not the view
     * lifecycle scope used by the launch block above.
     */
    private suspend fun collectDialogText() = CollectDialogText(this)(lifecycleScope)

    private suspend fun collectEditText() = CollectEditText(this)(lifecycleScope)

    private suspend fun collectLabelText() = CollectLabelText(this)(lifecycleScope)

    /**
     * The code boxes: the box after the typed digits is highlighted while the hidden field has
     * focus; an invalid code frames all six in red.
     */
    fun updateValidState(isValid: Boolean, codeLength: Int) {
        if (isValid) {
            // Passes the live focus state, so a valid code with an unfocused input shows all six
            // boxes in the normal frame.
            updateCodeBackground(binding.fakeInput.hasFocus(), codeLength)
        } else {
            listOf(
                binding.typeCodeValue1, binding.typeCodeValue2, binding.typeCodeValue3,
                binding.typeCodeValue4, binding.typeCodeValue5, binding.typeCodeValue6,
            ).forEach { it.setBackgroundResource(DrawableRes.bg_text_fields_frame_error) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, so the activity stops routing visibility callbacks into a fragment
        // whose binding is gone.
        mainActivity?.setListener(null)
    }

    override fun createBinding(): VerifyPhoneBinding {
        // Inflated without a parent, using the fragment's layoutInflater; the base class is
        // expected to attach it.
        return VerifyPhoneBinding.inflate(layoutInflater)
    }
}
