/*
 * Snapshot of the email verification screen, where an empty errorMessage means no error is shown.
 */
package app.verifyemail

import app.member.model.EmailVerification

data class MemberVerifyEmailUiState(
    val isFullScreenLoading: Boolean = false,
    val isButtonLoading: Boolean = false,
    var isKeyboardDisplay: Boolean = false,
    var errorMessage: String = "",
    val emailResult:  EmailVerification = EmailVerification()
)
