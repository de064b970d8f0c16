/*
 * Declares the publish routes. The first three all pass publishParam and publish_type; they differ
 * only in route and in the default PublishType, which is GENERAL, SUPPLY_DEMAND or ACTIVITY. A
 * caller who omits the type therefore gets the one that matches the route. The at route takes
 * nothing.
 */
package me.torvarex.app.navigation

import me.torvarex.app.navigation.param.PublishParam
import me.torvarex.app.navigation.proxy.BaseNav
import me.torvarex.app.navigation.proxy.NavParam
import me.torvarex.app.navigation.proxy.NavPath
import me.torvarex.app.ui.publish.PublishType

interface PublishNav : BaseNav {

    @NavPath("Publish/LDPublishVC")
    fun normal(
        @NavParam("publishParam") publishParam: PublishParam,
        @NavParam("publish_type") publishType: PublishType = PublishType.GENERAL
    )

    /**
     * Takes the same arguments as normal. Passing publishType explicitly replaces the
     * SUPPLY_DEMAND default, so the type need not match the route.
     */
    @NavPath("Connections/C/LDConnectionsPublishVC")
    fun server(
        @NavParam("publishParam") publishParam: PublishParam,
        @NavParam("publish_type") publishType: PublishType = PublishType.SUPPLY_DEMAND
    )

    @NavPath("Activities/C/LDActivitiesPublicVC")
    fun activity(
        @NavParam("publishParam") publishParam: PublishParam,
        @NavParam("publish_type") publishType: PublishType = PublishType.ACTIVITY
    )

    /**
     * poiInfo is sent as a plain String, and fromWeb is false unless the caller sets it.
     */
    @NavPath("publish/poi")
    fun poi(
        @NavParam("poiInfo") poiInfo: String,
        @NavParam("fromWeb") fromWeb: Boolean = false
    )

    @NavPath("publish/at")
    fun at()
}
