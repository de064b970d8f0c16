package me.torvarex.app.ui.society.square.components

import androidx.compose.runtime.Composable
import me.torvarex.app.network.entity.SocietySquareMomentsBean

/**
 * The card body of one moment, picked by its messageType. Every card starts with the type's title
 * icon and the message title; a moment of no listed type shows its pinned content.
 */
internal class SquareMomentsItemColumnContent(
    private val item: SocietySquareMomentsBean.SocietySquareMomentsItem
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        val icon = item.getTitleIcon()
        val title = item.messageTitle ?: ""
        when (item.messageType) {
            "CREATE_COMMUNITY" -> SocietySquareCreateMoments(icon, title, item.societyName, item.coverImage ?: "")
            "PAGE_VIEW" -> SocietyWatchMoments(icon, title, item.pageView)
            "DROP_NFT" -> SocietySquareNftMoments(icon, title, item.dropNft)
            "LEVEL_UPGRADE" -> SocietyLevelUpMoments(icon, title, item.levelUpgrade)
            "PUBLISH_ACTIVITY" -> SocietySquareActivityMoments(icon, title, item.publishAc)
            "ACTIVITY_SIGNUP" -> SocietySquareActivityPeopleMoments(icon, title, item.activitySignup)
            "MEMBER_INCREASE" -> SocietyMemberMoments(icon, title, item.memberIncrease)
            else -> SocietySquareMediaMoments(
                item.channelPinTopContent?.pinTopUserAvatarUrl ?: "",
                item.messageTitle,
                item.channelPinTopContent
            )
        }
    }
}
