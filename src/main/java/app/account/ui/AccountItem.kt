package app.account.ui

/**
 * With all defaults the item is disabled, has no action, an empty title and a textColorRes of -1.
 */
class AccountItem(
    val type: AccountItemType,
    val action: AccountAction = AccountAction.None,
    val title: String = "",
    val textColorRes: Int = -1,
    val enabled: Boolean = false
) {
    /**
     * Each code here equals the constant's ordinal.
     */
    enum class AccountItemType(val code: Int) {
        Title(0),
        Cell(1),
        Divider(2),
        EmailVerify(3),
        DividerLine(4),
        AccountLinked(5),
        PhoneVerify(6)
    }

    enum class AccountAction {
        None,
        EmailVerify,
        DeleteAccount,
        SignOut,
        ConnectAccount,
        PhoneVerify,
        ChangePassword
    }
}
