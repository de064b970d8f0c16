/*
 * Narrows a flow of per-item detail states to one item, emitting only that item's state
 * downstream.
 */
package me.torvarex.app.ui.home.poi.components

import kotlinx.coroutines.flow.FlowCollector

import me.torvarex.app.network.entity.MapContentInfo
import me.torvarex.app.ui.home.poi.PoiDetailUiState

private class DetailPageCollector<T>(
    private val collector: FlowCollector<PoiDetailUiState>,
    private val itemData: MapContentInfo
) : FlowCollector<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        // Upstream values are expected to be maps keyed by bizId.
        val map = value as Map<String, PoiDetailUiState>
        // A missing bizId emits Loading instead.
        collector.emit(map[itemData.bizId] ?: PoiDetailUiState.Loading)
    }
}
