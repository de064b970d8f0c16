/*
 * Loads asset info through asResult in the given scope and suspends until awaitData yields the
 * nullable result.
 */
package me.torvarex.app.ui.publish

import kotlinx.coroutines.CoroutineScope
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.AssetsInfo

internal suspend fun PublishViewModel.getAssetsDef(careScope: CoroutineScope): AssetsInfo? {
    return apiService.getAssets().asResult(careScope).awaitData()
}
