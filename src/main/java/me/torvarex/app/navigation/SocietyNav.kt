/*
 * Declares five society routes, and only square and video pass values.
 */
package me.torvarex.app.navigation

import me.torvarex.app.navigation.proxy.BaseNav
import me.torvarex.app.navigation.proxy.NavParam
import me.torvarex.app.navigation.proxy.NavPath

interface SocietyNav : BaseNav {

    @NavPath("society/create")
    fun createSociety()

    @NavPath("society/query")
    fun query()

    @NavPath("society/search")
    fun search()

    /**
     * Both keys default to empty strings, so calling square() with no arguments still sends both
     * keys, with empty values.
     */
    @NavPath("society/square")
    fun square(
        @NavParam("societyId") societyId: String = "",
        @NavParam("coverImageUrl") coverImageUrl: String = ""
    )

    /**
     * code has no default, so every caller must supply it.
     */
    @NavPath("society/video")
    fun video(@NavParam("code") code: String)

}
