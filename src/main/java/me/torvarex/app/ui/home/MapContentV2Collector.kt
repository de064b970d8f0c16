/*
 * Sends map content from the V2 request into the same mapPoiContent flow.
 */
package me.torvarex.app.ui.home

import me.torvarex.app.network.entity.MapContentInfo

class MapContentV2Collector(private val viewModel: HomeViewModel) {
    suspend operator fun invoke(list: List<MapContentInfo>) {
        viewModel.mapPoiContent.emit(list)
    }
}
