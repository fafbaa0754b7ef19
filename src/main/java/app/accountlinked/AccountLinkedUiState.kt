/*
 * Holds one screen state: list rows, an error text, a type, message and token for a data-exists
 * prompt, and types for connect or disconnect toasts.
 */
package app.accountlinked

data class AccountLinkedUiState(
    val items: List<AccountItem> = emptyList(),
    var errorMessage: String = "",
    var askDataExistsType: AccountItem.AccountType = AccountItem.AccountType.None,
    var askDataExistsMessage: String = "",
    var askDataExistsToken: String = "",
    var toastConnectSuccess: AccountItem.AccountType = AccountItem.AccountType.None,
    var toastDisconnectSuccess: AccountItem.AccountType = AccountItem.AccountType.None
)
