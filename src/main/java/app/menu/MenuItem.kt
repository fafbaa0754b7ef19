/*
 * One menu entry; by default it has no action or icon and is disabled.
 */
package app.menu

import androidx.annotation.DrawableRes

class MenuItem(val viewType: ViewType, val action:MenuAction = MenuAction.None, @DrawableRes val iconResId: Int = 0, val title: String = "", val enabled:Boolean = false)
