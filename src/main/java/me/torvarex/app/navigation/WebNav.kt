/*
 * Declares two web routes, and each needs a url. title defaults to empty on both routes.
 */
package me.torvarex.app.navigation

import me.torvarex.app.navigation.proxy.BaseNav
import me.torvarex.app.navigation.proxy.NavParam
import me.torvarex.app.navigation.proxy.NavPath

interface WebNav : BaseNav {

    /**
     * showTitleBar is sent as false unless the caller sets it.
     */
    @NavPath("Base/LDBaseWebVC")
    fun web(
        @NavParam("url") url: String,
        @NavParam("title") title: String = "",
        @NavParam("showTitleBar") showTitleBar: Boolean = false,
    )

    /**
     * Unlike web, this route sends no showTitleBar key at all.
     */
    @NavPath("Base/LDPresentWebVC")
    fun transparentWeb(
        @NavParam("url") url: String,
        @NavParam("title") title: String = "",
    )
}
