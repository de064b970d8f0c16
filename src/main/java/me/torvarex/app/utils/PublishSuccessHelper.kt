package me.torvarex.app.utils

import android.content.Context
import dagger.hilt.android.qualifiers.ActivityContext
import javax.inject.Inject
import me.torvarex.app.bus.events.RewardEvent
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.ui.dialog.PublishSuccessDialog
import me.torvarex.app.ui.publish.PublishType

/**
 * Shows the publish-success dialog for a published post; its button opens the post's detail page.
 */
class PublishSuccessHelper @Inject constructor(@ActivityContext private val context: Context) {

    fun showSuccessDialog(rewardEvent: RewardEvent) {
        // The post type comes as a PublishType name; an unknown or missing one is labelled as a
        // service.
        val title = PublishType.entries.firstOrNull { it.name == rewardEvent.type }?.displayName
            ?: PublishType.SUPPLY_DEMAND.displayName
        PublishSuccessDialog(
            context,
            title,
            {
                val map = mapOf(
                    "postUserkey" to (KVUtils.getUserInfo()?.userKey ?: ""),
                    "pageType" to rewardEvent.type,
                    "code" to rewardEvent.code
                )
                NavTask(WebNav::class.java).context(context).create().web(
                    UrlBuilder.dynamic()
                        .path("/subPackages/ld-customer-content/pages/contentDetail/indexV2")
                        .addParams(map)
                        .build()
                )
            }
        ).showPopupWindow()
    }
}
