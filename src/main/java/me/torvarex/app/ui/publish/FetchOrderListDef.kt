/*
 * Fetches the AI create order list through asResult bound to the caller's scope, suspending until
 * awaitData returns the nullable bean.
 */
package me.torvarex.app.ui.publish

import kotlinx.coroutines.CoroutineScope
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.AiCreateOrderBean

internal suspend fun PublishViewModel.fetchOrderListDef(careScope: CoroutineScope): AiCreateOrderBean? {
    return apiService.fetchAiCreateOrderList().asResult(careScope).awaitData()
}
