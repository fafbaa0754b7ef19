/*
 * One row of the linked-accounts list: viewType picks its layout, and the other fields carry an
 * account type, action flags and two titles.
 */
package app.accountlinked

class AccountItem(
    val viewType: ViewType,
    val accountType: AccountType = AccountType.None,
    var isSelectable: Boolean = false,
    var isConnectable: Boolean = false,
    var isDisconnectable: Boolean = false,
    var displayTitle: String = "",
    var displaySecondTitle: String = ""
) {
    /**
     * code gives each layout a distinct Int, from 0 to 3.
     */
    enum class ViewType(val code: Int) {
        Title(0),
        Cell(1),
        Divider(2),
        DividerLine(3)
    }

    enum class AccountType {
        None, Tintint, Facebook, LINE, Google, Apple
    }
}
