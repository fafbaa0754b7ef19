/*
 * Holds the display state of one text field and checks its input against a rule chosen by its
 * input type. The owning view sets configuration through the setters, then reports focus and text
 * changes through onFocusChanged and onValueChanged. verify gets a pass or fail from checkValue,
 * which uses either currentPattern or the confirm target, and then emits the frame, text colour
 * and message together. Results go out through state flows, plus one LiveData for the clear
 * button.
 */
package viewmodel.textfields

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.res2.ColorRes
import app.res2.DrawableRes
import com.cyvetra.ver2.view.textfields.BasicTextFields
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class BasicTextFieldsViewModel : ViewModel() {

    /**
     * Resource value used as the unfocused background; it is 0 until setDefaultBackground supplies
     * one, and background is seeded from it at construction.
     */
    private var defaultBackground = 0

    private val background = MutableStateFlow(defaultBackground)
    private val frameBackground = MutableStateFlow(DrawableRes.bg_text_fields_frame_normal)
    private val message = MutableStateFlow("")
    private val textColor = MutableStateFlow(ColorRes.colorGray6V2)
    private val passwordVisible = MutableStateFlow(false)
    /**
     * Unlike the other outputs this is LiveData written through value, so callers must be on the
     * main thread.
     */
    private val clearButtonVisible = MutableLiveData(false)

    private var focused = false
    private var required = false

    /**
     * Result of the latest verify; it stays true until verify runs once.
     */
    private var valid = true

    /**
     * Decides whether onValueChanged re-verifies: only Always triggers it, and verify itself
     * upgrades AfterVerify to Always.
     */
    private var verifyMode: BasicTextFields.CheckType = BasicTextFields.CheckType.None
    private var validateMode: BasicTextFields.CheckType = BasicTextFields.CheckType.None

    private var inputType: BasicTextFields.RegexType = BasicTextFields.RegexType.UserName
    private var confirmTarget: String? = null //要與confirmTarget的內容比對
    private var errorMessage = ""

    private var defaultTip = ""
    private var customTip = ""

    private var validationEnabled = true


    //  Action

    fun setVerifyMode(value: BasicTextFields.CheckType) {
        verifyMode = value
    }

    fun setConfirmTarget(value: String?) {
        confirmTarget = value
    }

    fun setDefaultBackground(color: Int) {
        defaultBackground = color
        // Pushes the new colour out right away rather than waiting for the next focus change.
        viewModelScope.launch {
            background.emit(getDefaultBackground())
        }
    }

    fun setFocused(value: Boolean) {
        focused = value
    }

    fun setCustomTip(value: String) {
        customTip = value
    }

    fun setValidationEnabled(value: Boolean) {
        validationEnabled = value
    }

    fun setValidateMode(value: BasicTextFields.CheckType) {
        validateMode = value
    }

    fun setInputType(value: BasicTextFields.RegexType) {
        inputType = value
    }

    fun setRequired(value: Boolean) {
        required = value
    }

    fun setErrorMessage(value: String) {
        errorMessage = value
    }

    fun setDefaultTip(value: String) {
        defaultTip = value
        // The tip also becomes the current message at once, and verify restores it whenever a
        // value passes.
        viewModelScope.launch {
            message.emit(value)
        }
    }

    /**
     * An empty pattern means no regex check: it comes back when validation is off or the type has
     * no rule, and checkValue then falls through to true.
     */
    private fun currentPattern() = run {
        if (!validationEnabled) {
            ""
        } else {
            when (inputType) {
                // Example: "abc" and "User123" pass, while "ab" (too short) and "a_b" (underscore)
                // fail.
                BasicTextFields.RegexType.UserName -> "^[0-9A-Za-z]{3,15}$"
                BasicTextFields.RegexType.Password, BasicTextFields.RegexType.NewPassword -> "^.{8,}$"
                BasicTextFields.RegexType.Email, BasicTextFields.RegexType.NewEmail -> "^[\\w\\-\\+\\#\\$%&!?*'={}|~]+(\\.[\\w\\-\\+\\#\\$%&!?*'={}|~]+)*@[0-9a-zA-Z]+(\\-[0-9a-zA-Z]+)*(\\.[0-9a-zA-Z]+(\\-[0-9a-zA-Z]+)*)+$"
                // Accepts ten digits starting 09 or nine digits starting with 9, e.g. "0912345678"
                // or "912345678".
                BasicTextFields.RegexType.PhoneTaiwan -> "^(09|9)[0-9]{8}$"
                else -> ""
            }
        }
    }

    /**
     * Branch order matters: an empty required value fails first, confirm types compare only with
     * confirmTarget and skip the pattern, and only then is the pattern applied. An empty optional
     * value still meets the pattern, so an empty optional UserName fails.
     */
    private fun checkValue(value: String) = run {
        val pattern = currentPattern()
        when {
            value.isEmpty() && required -> {
                false
            }
            inputType == BasicTextFields.RegexType.ConfirmPassword || inputType == BasicTextFields.RegexType.ConfirmEmail -> {
                // With no target set, a confirm field never passes, even when it is empty and
                // optional.
                if (confirmTarget == null) {
                    false
                } else {
                    confirmTarget == value
                }
            }
            pattern.isNotEmpty() -> {
                Regex(pattern).matches(value)
            }
            else -> {
                true
            }
        }
    }

    fun verify(value: String) {
        // once verified, keep verifying on every change
        if (verifyMode == BasicTextFields.CheckType.AfterVerify) {
            verifyMode = BasicTextFields.CheckType.Always
        }
        valid = checkValue(value)
        viewModelScope.launch {
            if (valid) {
                frameBackground.emit(DrawableRes.bg_text_fields_frame_normal)
                textColor.emit(ColorRes.colorGray6V2)
                message.emit(defaultTip)
            } else {
                if (value.isEmpty() && required) {
                    frameBackground.emit(DrawableRes.bg_text_fields_frame_error)
                    textColor.emit(ColorRes.colorRed)
                    message.emit(errorMessage)
                } else {
                    frameBackground.emit(DrawableRes.bg_text_fields_frame_error)
                    textColor.emit(ColorRes.colorRed)
                    message.emit(getTip())
                }
            }
        }
    }

    fun onFocusChanged(count: Int, focus: Boolean) {
        viewModelScope.launch {
            focused = focus
            // Password types never change clearButtonVisible here or in onValueChanged.
            when (inputType) {
                BasicTextFields.RegexType.Password,
                BasicTextFields.RegexType.ConfirmPassword,
                BasicTextFields.RegexType.NewPassword -> Unit
                else -> {
                    // The clear button shows only while the field is focused and holds text; e.g.
                    // focus with count 3 shows it, and losing focus hides it whatever the count.
                    clearButtonVisible.value = if (!focused) false else count > 0
                }
            }
            if (focused) {
                background.emit(DrawableRes.bg_text_fields_focus)
            } else {
                background.emit(getDefaultBackground())
            }
        }
    }

    fun onValueChanged(
        value: String,
        count: Int
    ) {
        when (inputType) {
            BasicTextFields.RegexType.Password,
            BasicTextFields.RegexType.ConfirmPassword,
            BasicTextFields.RegexType.NewPassword -> Unit
            else -> {
                clearButtonVisible.value = when {
                    !focused -> false
                    else -> (count > 0)
                }
            }
        }
        // Under None, or AfterVerify before the first verify call, typing alone does not validate.
        if (verifyMode == BasicTextFields.CheckType.Always) {
            verify(value)
        }
    }

    fun togglePasswordVisible() {
        viewModelScope.launch {
            passwordVisible.emit(!passwordVisible.value)
        }
    }

    fun getDefaultBackground() = defaultBackground

    fun getBackground() = background

    fun getFrameBackground() = frameBackground

    /**
     * A non-empty customTip wins; e.g. defaultTip "hint" with customTip "" gives "hint".
     */
    fun getTip() = if (customTip.isEmpty()) defaultTip else customTip

    fun getValidateMode() = validateMode

    fun getInputType() = inputType

    fun getErrorMessage() = errorMessage

    fun getDefaultTip() = defaultTip

    fun getTextColor() = textColor

    fun getMessage() = message

    fun getClearButtonVisible() = clearButtonVisible

    fun getFocused() = focused

    fun getPasswordVisible() = passwordVisible

    fun getRequired() = required

    fun getValid() = valid

}
