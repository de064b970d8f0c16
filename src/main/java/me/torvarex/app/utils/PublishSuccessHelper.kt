package me.torvarex.app.utils

import android.content.Context
import dagger.hilt.android.qualifiers.ActivityContext
import javax.inject.Inject
import me.torvarex.app.bus.events.RewardEvent
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.ui.dialog.PublishRewardDialog
import me.torvarex.app.ui.dialog.PublishSuccessDialog
import me.torvarex.app.ui.publish.PublishType

/**
 * Shows what a published post earned (or the publish-success dialog when it earned nothing); the
 * button opens the post's detail page.
 */
class PublishSuccessHelper @Inject constructor(@ActivityContext private val context: Context) {

    fun showSuccessDialog(rewardEvent: RewardEvent) {
        // The post type comes as a PublishType name; an unknown or missing one is labelled as a
        // service.
        val title = PublishType.entries.firstOrNull { it.name == rewardEvent.type }?.displayName
            ?: PublishType.SUPPLY_DEMAND.displayName
        val openDetail = {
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
        // A post that earned rewards shows them; otherwise the plain success dialog.
        val rewards = rewardEvent.rewardList.orEmpty()
        if (rewards.isNotEmpty()) {
            PublishRewardDialog(context, rewards, openDetail).showPopupWindow()
        } else {
            PublishSuccessDialog(context, title, openDetail).showPopupWindow()
        }
    }
}
