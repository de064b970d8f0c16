/*
 * Declares six routes under the profile/ prefix. None of them takes arguments, so a caller
 * supplies only the route itself.
 */
package me.torvarex.app.navigation

import me.torvarex.app.navigation.proxy.BaseNav
import me.torvarex.app.navigation.proxy.NavPath

interface ProfileNav : BaseNav {

    @NavPath("profile/edit")
    fun profileEdit()

    @NavPath("profile/avatar")
    fun avatar()

    @NavPath("profile/nickname")
    fun nickname()

    @NavPath("profile/signature")
    fun signature()

    @NavPath("profile/guide")
    fun profileGuide()

    @NavPath("profile/tag")
    fun tag()
}
