/*
 * Shows a toast for a failed red packet claim and emits null as its result.
 */
package me.torvarex.app.ui.home

import me.torvarex.app.common.ext.netErrorToast

/**
 * 领取红包失败：弹 Toast，并向领取结果 Flow 写入 null。
 */
internal suspend fun HomeViewModel.emitClaimRedPacketError(code: Int, message: String?) {
    netErrorToast(code, message.orEmpty())
    claimRedPacketResult.emit(null)
}
