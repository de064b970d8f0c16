/*
 * Claims the red packet only when following its sender reports success; a missing sender key skips
 * both the follow and the claim.
 */
package me.torvarex.app.ui.home.activity

import me.torvarex.app.network.entity.RedPacketInfo

internal suspend fun HomeActivity.claimRedPacketIfFollowed(info: RedPacketInfo, code: String) {
    val uKey = info.sendUseInfo?.userKey ?: return
    val followState = mViewModel.followUser(uKey)
    if (followState) {
        mViewModel.claimRedPacket(code)
    }
}
