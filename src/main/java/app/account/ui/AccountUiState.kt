/*
 * Screen state that defaults to no items, an empty error and not signed out.
 */
package app.account.ui

data class AccountUiState(
    val accountItems: List<AccountItem> = emptyList(),
    val errorMessage: String = "",
    val isAfterSignOut: Boolean = false
)
