/*
 * Forwards a successful red packet claim result to the claim result flow.
 */
package me.torvarex.app.ui.home

import me.torvarex.app.network.entity.ClaimRedPacket

/**
 * 领取红包成功：写入领取结果 Flow。
 */
internal suspend fun HomeViewModel.emitClaimRedPacket(packet: ClaimRedPacket) {
    claimRedPacketResult.emit(packet)
}
