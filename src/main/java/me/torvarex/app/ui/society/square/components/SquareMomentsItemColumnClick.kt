/*
 * Turns a tap on a square moment card into one call on SocietySquareActions, chosen by the first
 * branch whose message type and payload both match. Missing payload fields are sent as empty
 * strings or 0 rather than blocking the call. When entryClick is null, the fallback branch does
 * nothing.
 */
package me.torvarex.app.ui.society.square.components

import me.torvarex.app.network.entity.SocietySquareMomentsBean
import me.torvarex.app.ui.publish.PublishType
import me.torvarex.app.ui.society.square.SocietySquareActions

/**
 * Tapping a moment's card opens what the moment is about: the activity for activity moments, the
 * NFT for a drop, the pinned content for a pinned post. Any other moment selects its society.
 */
internal class SquareMomentsItemColumnClick(
    private val item: SocietySquareMomentsBean.SocietySquareMomentsItem,
    private val actions: SocietySquareActions
) : () -> Unit {
    override fun invoke() {
        val publishAc = item.publishAc
        val activitySignup = item.activitySignup
        val dropNft = item.dropNft
        val pinTop = item.channelPinTopContent
        // A typed branch needs its payload too: a PUBLISH_ACTIVITY moment with a null publishAc
        // falls through to the pinned-content check and then to entryClick.
        when {
            item.messageType == "PUBLISH_ACTIVITY" && publishAc != null ->
                actions.onOpenContentDetail(
                    publishAc.contentCode ?: "",
                    PublishType.ACTIVITY,
                    publishAc.publishUserKey ?: ""
                )

            item.messageType == "ACTIVITY_SIGNUP" && activitySignup != null ->
                actions.onOpenContentDetail(
                    activitySignup.contentCode ?: "",
                    PublishType.ACTIVITY,
                    activitySignup.publishUserKey ?: ""
                )

            item.messageType == "DROP_NFT" && dropNft != null ->
                actions.onNftDetails(dropNft.code ?: "", dropNft.species ?: 0, dropNft.type ?: 0)

            // Checked whatever the messageType, so pinned content wins only when no typed branch
            // above matched; a missing content type opens as GENERAL.
            pinTop != null ->
                actions.onOpenContentDetail(
                    pinTop.contentCode ?: "",
                    pinTop.contentType ?: PublishType.GENERAL,
                    pinTop.publishUserKey ?: ""
                )

            else -> actions.entryClick?.invoke(item.societyId ?: "", item.coverImage ?: "")
        }
    }
}
