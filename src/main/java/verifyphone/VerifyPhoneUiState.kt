package verifyphone

import verification.VerificationState

/**
 * State of the phone verification screen: the step (verifyType), its texts, the typed code and
 * the resend countdown.
 */
data class VerifyPhoneUiState(
    val verifyType: VerifyType = VerifyType.None,
    val title: String = "",
    val subtitle: String = "",
    val errorMessage: String = "",
    val message: String = "",
    val labelText: String = "",
    val placeholder: String = "",
    val placeholderVisible: Boolean = false,
    val resendEnabled: Boolean = false,
    val sessionToken: String = "",
    val phone: String = "",
    val verificationState: VerificationState? = null,
    val code: String = "",
    val isValid: Boolean = true,
    val phoneVerified: Boolean = false,
    val countdown: Int = 0,
    val isLoading: Boolean = false,
)
