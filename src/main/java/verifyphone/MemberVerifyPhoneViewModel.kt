/*
 * Drives a two-step phone verification screen, phone entry and then code entry, from one
 * VerifyPhoneUiState held in a StateFlow. getConnectInfo and submitPhoneVerify fetch a
 * VerificationState and pass it through handleConnectInfo into applyVerificationModel, which picks
 * the step and may start the resend countdown. Code entry goes from onCodeChanged to
 * confirmVerifyCode, which needs a session already stored in the state; on success it updates
 * AccountSession and sets verified. The countdown timer is shared state that resetToPhoneInput,
 * startCountdown and onCleared cancel before replacing or dropping it.
 */
package verifyphone

import app.member.model.AccountSession
import app.member.model.UserInfo
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.network.ApiResponse
import app.network.Result
import app.repository.MemberRepository
import app.res2.StringResources
import verification.VerificationState

class MemberVerifyPhoneViewModel(
    val memberRepository: MemberRepository
) : BaseViewModel() {

    /**
     * All screen fields live here; each write uses update with copy, which applies atomically, so
     * coroutine writes and timer ticks don't overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(VerifyPhoneUiState())
    val uiStateFlow: StateFlow<VerifyPhoneUiState> = _uiState.asStateFlow()

    /**
     * Only ever set to true, after a confirm response with code 1 and data; failures go to
     * errorMessage instead.
     */
    val verified = MutableLiveData<Boolean>()

    /**
     * Kept so that a new countdown, a reset or clearing the view model can cancel the running
     * timer before it writes more ticks.
     */
    private var countDownTimer: CountDownTimer? = null

    // region Private Functions

    private fun applyVerificationModel(model: VerificationState) {
        // Stored before any branch so confirmVerifyCode can later read the session from the state.
        _uiState.update { it.copy(verificationState = model) }

        // No session and countdown 0 gives the phone step; any session gives the code step; no
        // session with a positive countdown matches neither branch, so step and texts stay
        // unchanged.
        if (model.session == null && model.countdown == 0) {
            // 状态一：未发送验证码
            val title = context.getString(StringResources.phone_verify_type_phone_title)
            val subtitle = context.getString(StringResources.phone_verify_type_phone_subtitle)

            _uiState.update {
                it.copy(
                    verifyType = VerifyType.TypePhone,
                    title = title,
                    subtitle = subtitle,
                    sessionToken = model.sessionToken
                )
            }
        } else if (model.session != null) {
            // 状态二：已发送验证码
            val session = model.session!!
            val title = context.getString(StringResources.phone_verify_type_verify_title)
            val subtitle = context.getString(
                StringResources.phone_verify_type_verify_subtitle,
                session.phone
            )

            _uiState.update {
                it.copy(
                    verifyType = VerifyType.TypeVerifyCode,
                    title = title,
                    subtitle = subtitle,
                    phone = session.phone,
                    sessionToken = model.sessionToken
                )
            }

            // Only a positive countdown starts a timer, e.g. 60 gives a 60 000 ms timer ticking
            // each second.
            if (model.countdown > 0) {
                startCountdown(model.countdown)
            }
        }
    }

    private fun handleConnectInfo(result: Result<ApiResponse<VerificationState>>) {
        // A message without a value is a request failure. A value with code 1 and data is applied;
        // otherwise exceptionMsg is shown only when non-empty, so an empty one leaves the state as
        // it was.
        if (!result.message.isNullOrEmpty() && result.value == null) {
            _uiState.update { it.copy(errorMessage = result.message) }
        } else if (result.value != null) {
            val response = result.value!!
            if (response.code == 1 && response.data != null) {
                applyVerificationModel(response.data!!)
            } else if (response.exceptionMsg.isNotEmpty()) {
                _uiState.update { it.copy(errorMessage = response.exceptionMsg) }
            }
        }
    }

    private fun handleConfirmResult(result: Result<ApiResponse<UserInfo>>) {
        if (!result.message.isNullOrEmpty() && result.value == null) {
            _uiState.update { it.copy(errorMessage = result.message) }
        } else if (result.value != null) {
            val response = result.value!!
            if (response.code == 1 && response.data != null) {
                // 在这里更新账户信息
                AccountSession.update(response.data!!)
                // 发送验证完成信号给 UI
                verified.value = true
            } else {
                // Unlike handleConnectInfo, exceptionMsg is written even when empty, which clears
                // an earlier error.
                _uiState.update { it.copy(errorMessage = response.exceptionMsg) }
            }
        }
    }

    // endregion

    // region Public Functions

    fun resetToPhoneInput() {
        // Stopping the timer first keeps ticks from changing the state after going back;
        // sessionToken and verificationState are kept.
        countDownTimer?.cancel()
        countDownTimer = null

        val title = context.getString(StringResources.phone_verify_type_phone_title)
        val subtitle = context.getString(StringResources.phone_verify_type_phone_subtitle)

        _uiState.update {
            it.copy(
                verifyType = VerifyType.TypePhone,
                title = title,
                subtitle = subtitle,
                code = ""
            )
        }
    }

    /**
     * 清空错误信息
     */
    fun clearCode() {
        _uiState.update { it.copy(errorMessage = "") }
    }

    fun confirmVerifyCode(code: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            // The session is read when the coroutine starts; without one (no code sent yet) no
            // request is made and loading simply turns off.
            val session = _uiState.value.verificationState?.session
            session?.let {
                // 发送网络请求
                val result = memberRepository.account.connectPhone(it.countryCode, it.phone, code)
                handleConfirmResult(result)
            }
            // Runs after handleConfirmResult, so loading stays on until the response is applied.
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    fun getConnectInfo() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            val result = memberRepository.account.connectInfoPhone()

            // Here loading turns off before the result is applied, unlike confirmVerifyCode.
            _uiState.update { it.copy(isLoading = false) }
            handleConnectInfo(result)
        }
    }

    fun updatePlaceholder(show: Boolean) {
        val currentType = uiStateFlow.value.verifyType
        // None, or any other type, gives an empty placeholder.
        val currentPlaceholder = when (currentType) {
            VerifyType.TypePhone -> context.getString(StringResources.phone_verify_placeholder_phone)
            VerifyType.TypeVerifyCode -> context.getString(StringResources.phone_verify_placeholder_otp)
            else -> ""
        }

        _uiState.update {
            it.copy(
                placeholderVisible = show,
                placeholder = currentPlaceholder
            )
        }
    }

    fun setResendEnabled(enabled: Boolean) {
        _uiState.update { it.copy(resendEnabled = enabled) }
    }

    fun onCodeChanged(code: String) {
        // 更新 code，满 6 位时自动验证
        _uiState.update { it.copy(code = code) }

        // A confirm is launched each time the text has exactly six characters, including after
        // editing one digit of a full code.
        if (code.length == 6) {
            confirmVerifyCode(code)
        }
    }

    fun startCountdown(totalSeconds: Int) {
        // E.g. 60 seconds gives 60 000 ms.
        val totalMillis = totalSeconds * 1000

        countDownTimer?.cancel()

        // Set at once so the UI shows the full value before the first tick.
        _uiState.update { it.copy(countdown = totalSeconds) }

        countDownTimer = object : CountDownTimer(totalMillis.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down: 59 400 ms left shows 59, so the first tick can
                // already read one below the total; onFinish then sets 0.
                val remainingSeconds = (millisUntilFinished / 1000).toInt()
                _uiState.update { it.copy(countdown = remainingSeconds) }
            }

            override fun onFinish() {
                _uiState.update { it.copy(countdown = 0) }
            }
        }.start()
    }

    // endregion

    fun submitPhoneVerify(phoneNumber: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }

            // 台湾区号
            val countryCode = "+886"

            // 处理台灣手机号：如果9位且以9开头，自动加"0"
            val finalPhone = if (phoneNumber.startsWith("9") && phoneNumber.length == 9) {
                "0$phoneNumber"
            } else {
                phoneNumber
            }

            // E.g. 912345678 (nine digits, leading 9) is sent as 0912345678; any other input is
            // sent as typed.
            val result = memberRepository.account.sendPhoneVerify(countryCode, finalPhone)

            _uiState.update { it.copy(isLoading = false) }
            // Uses the same handler as getConnectInfo, so a returned session moves the screen to
            // the code step and starts the countdown.
            handleConnectInfo(result)
        }
    }

    override fun onCleared() {
        // Cancelled here so the timer does not keep updating the state after the view model is
        // gone.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onCleared()
    }
}
