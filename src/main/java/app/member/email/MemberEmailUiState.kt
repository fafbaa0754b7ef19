/*
 * Holds the change-email screen's display state, copied and replaced as a whole on each change.
 */
package app.member.email

data class MemberEmailUiState(
    val isFullScreenLoading: Boolean = false,
    val errorMessage: String = "",
    val isKeyboardDisplay: Boolean = false,
    val userEmail: String = "",
    val isVerifyEmail: Boolean = false,
)
