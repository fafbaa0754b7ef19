/*
 * Actions a menu item can trigger; None marks items without one.
 */
package app.menu

enum class MenuAction {
    None,
    Setting,
    Cart,
    Notification,
    OrderList,
    Promo,
    Bonus,
    WhatTintint,
    HowToPlayTintint,
    PurchaseFlow,
    TintintWebsite,
    ContactUs,
    AppVersion
}
