/*
 * Publishes fetched red packet info to the view model's redPacketInfo flow.
 */
package me.torvarex.app.ui.home

import me.torvarex.app.network.entity.RedPacketInfo

class RedPacketInfoCollector(private val viewModel: HomeViewModel) {
    suspend operator fun invoke(info: RedPacketInfo) {
        viewModel.redPacketInfo.emit(info)
    }
}
