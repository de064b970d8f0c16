/*
 * Declares a single route, event/plaza, which takes no arguments.
 */
package me.torvarex.app.navigation

import me.torvarex.app.navigation.proxy.BaseNav
import me.torvarex.app.navigation.proxy.NavPath

interface EventNav : BaseNav {

    @NavPath("event/plaza")
    fun plaza()
}
