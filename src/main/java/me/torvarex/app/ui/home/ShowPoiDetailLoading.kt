/*
 * Marks the POI detail for bizId as loading in the detail state.
 */
package me.torvarex.app.ui.home

import me.torvarex.app.ui.home.poi.PoiDetailUiState

/**
 * POI 详情置为 Loading 状态。
 */
internal fun HomeViewModel.showPoiDetailLoading(bizId: String) {
    updatePoiDetailsState(bizId, PoiDetailUiState.Loading)
}
