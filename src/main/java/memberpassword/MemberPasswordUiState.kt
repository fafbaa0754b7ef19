/*
 * Loading flag, error text and keyboard visibility, replaced through copy by the view model.
 */
package memberpassword

data class MemberPasswordUiState(
    val isFullScreenLoading: Boolean = false,
    val errorMessage: String = "",
    var isKeyboardDisplay: Boolean = false,
)
