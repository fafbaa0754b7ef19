package app.common

import app.menu.MenuAction

/**
 * Receives the member tab's actions (menu rows, toolbar icons); the tab host opens the screens.
 */
fun interface MemberActionListener {
    fun onMenuAction(action: MenuAction)
}
