/*
 * Declares the home route. When the caller gives no tab, tabIndex defaults to the ordinal of
 * HomeTab.MAP.
 */
package me.torvarex.app.navigation

import me.torvarex.app.navigation.proxy.BaseNav
import me.torvarex.app.navigation.proxy.NavParam
import me.torvarex.app.navigation.proxy.NavPath
import me.torvarex.app.ui.home.components.HomeTab

interface MainNav : BaseNav {

    @NavPath("home")
    fun home(@NavParam("tabIndex") tabIndex: Int = HomeTab.MAP.ordinal)
}
