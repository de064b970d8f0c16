/*
 * Publishes the first pending asset order and the order total, one second after the response
 * arrives.
 */
package me.torvarex.app.ui.home

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.delay

import me.torvarex.app.network.entity.AssetsOrderBean

/**
 * 请求资产订单成功：延迟 1 秒后取首个订单与总数写入待处理 NFT Flow。
 */
internal suspend fun HomeViewModel.applyAssetsOrder(bean: AssetsOrderBean) {
    delay(1.seconds)
    val firstOrder: AssetsOrderBean.AssetsOrderInfo? = bean.list?.firstOrNull()
    // A missing total is reported as 0.
    val total = bean.total ?: 0
    pendingNftData.value = firstOrder to total
}
