/*
 * A FrameLayout input field that pairs an inflated EditText with its own BasicTextFieldsViewModel,
 * created per view instance. Text edits, focus changes, clear taps and eye-icon taps are forwarded
 * to the view model. The view then collects the view model's background, frame, tip, color,
 * clear-button and password-visibility streams to redraw itself. The init block wires the
 * listeners, applies the optional icon attribute and starts observation. Callers use setup() to
 * configure hints, tips, check modes and the regex type, and other fields feed cross-checks
 * through setConfirmText().
 */
package com.cyvetra.ver2.view.textfields

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.appcompat.content.res.AppCompatResources
import hd.tintint.l.android.R
import app.binding.BasicTextFieldsBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import viewmodel.textfields.BasicTextFieldsViewModel

/**
 * 基礎得輸入框，主要功能為輸入格式檢查，而這邊如果遇到需要交叉檢查的邏輯，需要以其他地方輔助
 */
class BasicTextFields(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {
    // UI 相關
    private val binding = BasicTextFieldsBinding.inflate(LayoutInflater.from(context), this, true)
    // ViewModel
    private val viewModel: BasicTextFieldsViewModel = BasicTextFieldsViewModel()
    // 監聽者
    private val lifecycleOwner: LifecycleOwner? = context as? LifecycleOwner
    /**
     * Holds a single listener; setListener replaces it, and it is notified after the view model on
     * every text change.
     */
    private var listener: TextListener? = null

    // 輸入框類型
    enum class RegexType {
        None,
        Email,
        NewEmail,
        ConfirmEmail,
        UserName,
        Password,
        NewPassword,
        ConfirmPassword,
        PhoneTaiwan,
    }

    // 檢查類型
    enum class CheckType {
        // 相關輸入框不啟用檢查
        None,
        // 輸入框編輯完成之後才檢查
        AfterVerify,
        // 相關輸入框持續檢查
        Always
    }

    interface TextListener {
        fun onValueChange(value: String)
    }

    /**
     * Reads the live EditText content as a String, so it always reflects the latest edit,
     * including ones not yet checked.
     */
    val inputText
        get() = binding.etValue.text.toString()

    /**
     * Runs the view model's check on the current text on demand, separate from the text and focus
     * events.
     */
    fun verify() {
        viewModel.verify(binding.etValue.text.toString())
    }

    /**
     * The text is set before the view model is configured, so the watcher hands it to the view
     * model before the tips and modes below are applied. checkType goes to both the verify and
     * validate modes so that reset() can later restore the verify mode from the stored validate
     * mode.
     */
    fun setup(
        text: String = "",
        hint: String = "",
        tips: String = "",
        invalidTips: String = "",
        inputType: Int = InputType.TYPE_CLASS_TEXT,
        checkType: CheckType = CheckType.None,
        regexType: RegexType = RegexType.None,
        required: Boolean = true,
        requiredDisplayString: String = "",
        validationEnabled: Boolean = true,
    ) {
        binding.etValue.setText(text)
        binding.etValue.hint = hint
        binding.etValue.setInputType(inputType)
        viewModel.setDefaultTip(tips)
        viewModel.setCustomTip(invalidTips)
        viewModel.setVerifyMode(checkType)
        viewModel.setValidateMode(checkType)
        viewModel.setInputType(regexType)
        viewModel.setRequired(required)
        viewModel.setErrorMessage(requiredDisplayString)
        viewModel.setValidationEnabled(validationEnabled)
        // Only the three password types show the eye toggle; for example, setup(regexType =
        // RegexType.Email) hides it.
        when(regexType) {
            RegexType.Password, RegexType.NewPassword, RegexType.ConfirmPassword -> {
                binding.ivPasswordVisible.visibility = View.VISIBLE
            }
            else -> {
                binding.ivPasswordVisible.visibility = View.GONE
            }
        }
    }

    /**
     * Reads the view model's validity flag; verify() is the call that hands it the current text.
     */
    fun isValid(): Boolean {
        return viewModel.getValid()
    }

    /**
     * 未取得焦點時，讓輸入框取得焦點
     */
    fun requestEditFocus() {
        if (!binding.etValue.isFocused) {
            binding.etValue.requestFocus()
        }
    }

    /**
     * Passes the other field's value to the view model as the confirm target, because cross-field
     * checks need input from outside this view.
     */
    fun setConfirmText(value: String) {
        viewModel.setConfirmTarget(value)
    }

    fun setDefaultBackground(@DrawableRes drawable: Int) {
        viewModel.setDefaultBackground(drawable)
    }

    /**
     * 設定內文並取消焦點
     */
    fun setEditText(text: String) {
        // setText fires the watcher first; clearFocus then triggers the focus listener with the
        // new length if the field had focus.
        binding.etValue.setText(text)
        binding.etValue.clearFocus()
    }

    fun setEditTextEnable(enable: Boolean) {
        binding.etValue.setEnabled(enable)
        if (enable) {
            // Re-enabling restores whatever background was last given through
            // setDefaultBackground, not the current error or focus background.
            binding.vBackground.setBackgroundResource(viewModel.getDefaultBackground())
            binding.etValue.setTextColor(ContextCompat.getColor(context, R.color.colorGray8V2))
        } else {
            binding.vBackground.setBackgroundResource(R.color.colorGray2V2)
            binding.etValue.setTextColor(ContextCompat.getColor(context, R.color.colorGray5V2))
        }
    }

    fun setListener(listener: TextListener) {
        this.listener = listener
    }

    fun setRegexType(regexType: RegexType) {
        viewModel.setInputType(regexType)
    }

    /**
     * 將檢查模式還原為設定的檢查類型，並清空內文
     */
    fun reset() {
        // The verify mode may have been changed at runtime, so it is put back to the mode saved by
        // setup() before the text is emptied.
        viewModel.setVerifyMode(viewModel.getValidateMode())
        // Clearing through setEditText sends "" to the view model and listener via the watcher and
        // also drops focus.
        setEditText("")
    }

    private fun setListeners() {
        // 文字輸入時將新文字傳遞給 ViewModel
        binding.etValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            
            // count is the number of characters just inserted, for example 1 for a typed key and 0
            // for a deletion.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 將新文字傳遞給 ViewModel 處理
                viewModel.onValueChanged(s.toString(), count)
                listener?.onValueChange(s.toString())
            }
            
            override fun afterTextChanged(s: Editable?) {}
        })

        // 焦點變化時通知 ViewModel
        binding.etValue.setOnFocusChangeListener { _, hasFocus ->
            viewModel.onFocusChanged(binding.etValue.text.length, hasFocus)
        }

        // 清除按鈕點擊事件由 UI 層直接處理
        binding.ivClear.setOnClickListener {
            // Clearing the Editable fires onTextChanged with an empty string, so the view model
            // and listener see the cleared value without a separate call.
            binding.etValue.text.clear()
        }

        // 輸入框容器點擊事件
        binding.root.setOnClickListener {
            // Tapping anywhere in the container moves focus into the EditText, which in turn
            // reaches the view model through the focus listener.
            if (!binding.etValue.isFocused) {
                binding.etValue.requestFocus()
            }
        }

        // 密碼可見性切換點擊事件
        binding.ivPasswordVisible.setOnClickListener {
            // The toggle only flips view-model state; the icon and masking change later, in the
            // collector that observes password visibility.
            viewModel.togglePasswordVisible()
        }
    }

    private fun observeViewModel() {
        // When the context is not a LifecycleOwner, nothing is collected, so backgrounds, tips and
        // masking stay as inflated.
        lifecycleOwner?.let { owner ->
            // 在 ui 中觀察 ViewModel 的狀態變化
            owner.lifecycleScope.launchWhenCreated {
                // 背景狀態
                launch {
                    viewModel.getBackground().collectLatest { resId ->
                        if (resId == 0) {
                            // A resource id of 0 cannot be loaded as a drawable, so
                            // setBackgroundResource(0) is used to remove the background instead.
                            binding.vBackground.setBackgroundResource(resId)
                        } else {
                            binding.vBackground.background = 
                                AppCompatResources.getDrawable(context, resId)
                        }
                    }
                }
                
                // 框框背景狀態
                launch {
                    viewModel.getFrameBackground().collectLatest { resId ->
                        binding.vBackgroundFrame.background = 
                            AppCompatResources.getDrawable(context, resId)
                    }
                }
                
                // 訊息文字狀態
                launch {
                    // An empty message hides the tip row entirely, so it takes no space, rather
                    // than showing blank text.
                    viewModel.getMessage().collectLatest { message ->
                        if (message.isEmpty()) {
                            binding.tvTips.visibility = View.GONE
                        } else {
                            binding.tvTips.text = message
                            binding.tvTips.visibility = View.VISIBLE
                        }
                    }
                }
                
                // 文字顏色狀態
                launch {
                    viewModel.getTextColor().collectLatest { colorResId ->
                        binding.tvTips.setTextColor(ContextCompat.getColor(context, colorResId))
                    }
                }
                
                // 清除按鈕可見性狀態
                launch {
                    // The clear-button state is LiveData, observed with the owner, while the other
                    // states are collected as flows.
                    viewModel.getClearButtonVisible().observe(owner) { visible ->
                        binding.ivClear.visibility = if (visible) View.VISIBLE else View.GONE
                    }
                }
                
                // 密碼可見狀態 - 在這裡完成 UI 顯示變化
                launch {
                    viewModel.getPasswordVisible().collectLatest { visible ->
                        // 只針對密碼輸入框進行處理
                        if (viewModel.getInputType() == RegexType.Password || 
                            viewModel.getInputType() == RegexType.NewPassword || 
                            viewModel.getInputType() == RegexType.ConfirmPassword) {
                            
                            // Swapping the transformation method can move the cursor, so the end
                            // position is saved and restored in both branches.
                            val position = binding.etValue.selectionEnd
                            
                            if (visible) {
                                // 顯示圖
                                binding.ivPasswordVisible.setImageResource(
                                    R.drawable.ic_password_visible
                                )
                                // 顯示密碼
                                binding.etValue.transformationMethod = 
                                    HideReturnsTransformationMethod.getInstance()
                                binding.etValue.setSelection(position)
                            } else {
                                // 隱藏圖
                                binding.ivPasswordVisible.setImageResource(
                                    R.drawable.ic_password_hide
                                )
                                // 隱藏密碼
                                binding.etValue.transformationMethod = 
                                    PasswordTransformationMethod.getInstance()
                                binding.etValue.setSelection(position)
                            }
                        }
                    }
                }
            }
        }
    }

    init {
        // 初始化監聽
        setListeners()
        
        // The typed array must be recycled, which the finally block guarantees even when reading
        // the icon throws.
        val styleAttribute =
            context.theme.obtainStyledAttributes(attributeSet, R.styleable.BasicTextFields, 0, 0)

        try {
            val icon = styleAttribute.getDrawable(R.styleable.BasicTextFields_BasicTextFieldsIcon)
            if (icon == null) {
                binding.ivIcon.visibility = GONE
            } else {
                binding.ivIcon.visibility = VISIBLE
                binding.ivIcon.setImageDrawable(icon)
            }
        } catch (e: Exception) {
            // Any failure while reading the icon attribute leaves the icon hidden instead of
            // propagating out of the constructor.
            e.printStackTrace()
            binding.ivIcon.visibility = GONE
        } finally {
            styleAttribute.recycle()
        }
        // Observation starts last, after listeners and the icon are in place.
        observeViewModel()
    }
}
