/*
 * Runs the AI goods-info request through asResult in the caller's scope and suspends until
 * awaitData gives its nullable data.
 */
package me.torvarex.app.ui.publish

import kotlinx.coroutines.CoroutineScope
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.AiCreateGoodsInfoBean

internal suspend fun PublishViewModel.fetchAiCreateGoodsInfoDef(careScope: CoroutineScope): AiCreateGoodsInfoBean? {
    return apiService.fetchAiCreateGoodsInfo().asResult(careScope).awaitData()
}
