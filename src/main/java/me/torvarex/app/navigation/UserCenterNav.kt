/*
 * Declares four routes, about, settings, settings/dev and userCenter, and none of them takes
 * arguments.
 */
package me.torvarex.app.navigation

import me.torvarex.app.navigation.proxy.BaseNav
import me.torvarex.app.navigation.proxy.NavPath

interface UserCenterNav : BaseNav {

    @NavPath("about")
    fun about()

    @NavPath("settings")
    fun settings()

    @NavPath("settings/dev")
    fun dev()

    @NavPath("userCenter")
    fun userCenter()

}
