/*
 * Shows a personal e-invoice form where the user picks a Phone or Member carrier type and, for
 * Phone, enters and validates a phone carrier barcode. Title taps and host calls go through the
 * view model's setType. Two coroutines collect the view model's typeState and errorState flows and
 * update the radio buttons, group visibility and field error from them. The host supplies the
 * allowed carrier type codes through Listener, and these codes decide whether the phone UI is
 * hidden and which type restoreCarrier selects. Collection starts only when the Context is a
 * LifecycleOwner.
 */
package com.cyvetra.ver2.view.invoice.personal

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.binding.InvoicePersonalBinding
import com.cyvetra.android.design.view.TTEditTextView
import com.cyvetra.ver2.view.address.AddressCellView
import app.invoice.InvoicePersonalViewModel
import app.invoice.InvoiceType
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.res2.StringResources
import app.span.ClickableListenerSpan
import app.span.TextHighlighter

/**
 * 個人電子發票 View
 *
 * 包含：地址填寫、載具類型選擇、條碼驗證。
 */
class InvoicePersonalView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * 外部監聽器介面
     */
    interface Listener {
        /** 條碼內容變更 */
        fun onBarcodeChanged(barcode: String)
        /** 使用者要求填寫地址 */
        fun onAddressSelected()
        /** 使用者要求清除地址 */
        fun onAddressCleared()
        /** 取得可用載具類型列表 */
        fun getCarrierTypes(): List<String>?
        /** 載具類型已切換 */
        fun onTypeChanged()
    }

    /**
     * Inflating with attachToParent set to true makes the layout this FrameLayout's child at
     * construction, before init runs.
     */
    private val binding: InvoicePersonalBinding =
        InvoicePersonalBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Each view instance creates its own view model, and its typeState and errorState are the only
     * record of the current type and error.
     */
    private val viewModel = InvoicePersonalViewModel()

    /**
     * This is null when the context is not a LifecycleOwner, and observeViewModel then returns
     * without collecting, so the UI never reacts to type or error changes.
     */
    private val lifecycleOwner: LifecycleOwner? = context as? LifecycleOwner

    /** 外部監聽器 */
    var listener: Listener? = null
        set(value) {
            field = value
            // Carrier types come from the listener, so hiding is re-evaluated on each assignment;
            // assigning null changes nothing.
            hideUnsupportedTypes()
        }

    init {
        setupListeners()
        observeViewModel()
    }

    // 依載具類型清單隱藏不支援的 UI
    private fun hideUnsupportedTypes() {
        val types = listener?.getCarrierTypes() ?: return
        // A null or empty list keeps everything visible, and so does a list that contains the
        // Phone code; a list holding only other codes hides both phone groups. Nothing here shows
        // them again, though a later Phone emission makes phoneCarrierGroup visible.
        if (types.isEmpty() || types.contains(InvoiceType.Phone.code)) return
        binding.phoneCarrierGroup.visibility = GONE
        binding.phoneCarrierTitleGroup.visibility = GONE
    }

    private fun setupListeners() {
        binding.addressCell.setAddressListener(object : AddressCellView.AddressListener {
            override fun onPrimaryClick() {
                listener?.onAddressSelected()
            }

            override fun onSecondaryClick() {
                listener?.onAddressCleared()
            }
        })

        binding.etPhoneCarrier.setHint(StringResources.billing_invoice_personal_phone_hint)

        // A tap only updates the view model; the radios and groups change when typeState emits.
        binding.phoneCarrierTitle.setOnClickListener {
            setType(InvoiceType.Phone)
        }

        binding.memberCarrierTitle.setOnClickListener {
            setType(InvoiceType.Member)
        }

        binding.etPhoneCarrier.setListener(object : TTEditTextView.EditTextListener {
            override fun onFocusChanged(tag: String?, hasFocus: Boolean) {
                if (!hasFocus) {
                    // Validation runs on focus loss, and its result reaches the field through
                    // errorState.
                    viewModel.checkPhoneCarrierValue(context, binding.etPhoneCarrier.getText())
                }
            }

            override fun onTextChanged(tag: String?, text: String?) {
                // Null or empty text, such as a cleared field, sends no callback.
                if (!text.isNullOrEmpty()) {
                    listener?.onBarcodeChanged(text)
                }
            }

            override fun onErrorClicked(tag: String?, errorMessage: String?) {}
        })
    }

    // 觀察 ViewModel 的載具類型與錯誤訊息並更新 UI
    private fun observeViewModel() {
        val owner = lifecycleOwner ?: return
        // Both flows are collected in separate child coroutines so that neither blocks the other.
        owner.lifecycleScope.launchWhenCreated {
            launch {
                viewModel.typeState.collectLatest { carrierType ->
                    when (carrierType) {
                        InvoiceType.Member -> {
                            binding.memberRadio.isChecked = true
                            binding.phoneRadio.isChecked = false
                            binding.memberCarrierGroup.visibility = VISIBLE
                            binding.phoneCarrierGroup.visibility = GONE
                        }

                        InvoiceType.Phone -> {
                            binding.memberRadio.isChecked = false
                            binding.phoneRadio.isChecked = true
                            binding.memberCarrierGroup.visibility = GONE
                            binding.phoneCarrierGroup.visibility = VISIBLE
                        }

                        else -> {}
                    }
                    // 通知外部載具類型已切換
                    listener?.onTypeChanged()
                }
            }
            launch {
                viewModel.errorState.collectLatest { error: String ->
                    if (error.isNotEmpty()) {
                        // An empty string means no error.
                        binding.etPhoneCarrier.showError(error)
                    } else {
                        binding.etPhoneCarrier.clearError()
                    }
                }
            }
        }
    }

    // ── Public API ──

    /**
     * 觸發行動條碼格式驗證（由外部呼叫）
     */
    fun checkPhoneCarrier() {
        // This runs the same check as focus loss, on demand.
        viewModel.checkPhoneCarrierValue(context, binding.etPhoneCarrier.getText())
    }

    /**
     * 取得目前載具類型
     */
    fun getType(): InvoiceType {
        // The value is read synchronously and can be ahead of the UI until the collector runs.
        return viewModel.typeState.value
    }

    /**
     * 設定行動條碼欄位內容
     */
    fun setBarcode(barcode: String) {
        binding.etPhoneCarrier.setText(barcode)
    }

    /**
     * 取得行動條碼欄位的內容
     */
    fun getBarcode(): String {
        return binding.etPhoneCarrier.getText()
    }

    /**
     * 設定個人發票的客戶資訊
     */
    fun setCustomerInfo(name: String, phone: String, address: String) {
        binding.addressCell.saveAddress(name, phone, address)
    }

    /**
     * 設定選中的載具類型
     *
     * 會覆寫 ViewModel 內部型別
     */
    fun setType(type: InvoiceType) {
        viewModel.setType(type)
    }

    /**
     * 還原載具狀態
     */
    fun restoreCarrier(carrierType: String, carrierMobileBarcode: String) {
        // The type changes only when carrierType exactly matches a code in the listener's list. A
        // matching Phone code selects Phone, and any other matching code selects Member. With no
        // listener, or no match, the type is unchanged.
        if (carrierType.isNotEmpty()) {
            val types = listener?.getCarrierTypes()
            types?.forEach { availableType ->
                if (availableType == carrierType) {
                    if (availableType == InvoiceType.Phone.code) {
                        setType(InvoiceType.Phone)
                    } else {
                        setType(InvoiceType.Member)
                    }
                }
            }
        }
        // An empty barcode leaves the field's current text untouched.
        if (carrierMobileBarcode.isNotEmpty()) {
            binding.etPhoneCarrier.setText(carrierMobileBarcode)
        }
    }

    /**
     * 建立個人發票說明文字（含可點擊超連結）
     */
    fun buildTips(context: Context, listener: ClickableListenerSpan.SpanClickListener): SpannableStringBuilder? {
        var tipStr = ""
        var spanText = ""
        // For types other than Member and Phone, both strings stay empty and are still passed to
        // highlight.
        when (getType()) {
            InvoiceType.Member -> {
                tipStr = context.getString(StringResources.billing_invoice_personal_member_tips)
                spanText = context.getString(StringResources.billing_invoice_personal_member_tips_btn_title)
            }

            InvoiceType.Phone -> {
                tipStr = context.getString(StringResources.billing_invoice_personal_phone_tips)
                spanText = context.getString(StringResources.billing_invoice_personal_phone_tips_btn_title)
            }

            else -> {}
        }
        // Here listener is the parameter, which shadows the listener property.
        return TextHighlighter.highlight(context, tipStr, spanText, listener)
    }

    /**
     * 取得目前行動條碼錯誤訊息（空字串表示無錯誤）
     */
    fun getPhoneCarrierErrorMessage(): String {
        return viewModel.errorState.value
    }
}
