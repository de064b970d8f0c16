/*
 * Forwards a fetched list of map content items into the view model's mapPoiContent flow.
 */
package me.torvarex.app.ui.home

import me.torvarex.app.network.entity.MapContentInfo

class MapContentCollector(private val viewModel: HomeViewModel) {
    suspend operator fun invoke(list: List<MapContentInfo>) {
        viewModel.mapPoiContent.emit(list)
    }
}
