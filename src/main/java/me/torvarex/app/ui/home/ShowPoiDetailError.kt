package me.torvarex.app.ui.home

import me.torvarex.app.common.ext.netErrorToast
import me.torvarex.app.ui.home.poi.PoiDetailUiState

/**
 * POI 详情加载失败：弹 Toast 并更新状态。
 */
internal fun HomeViewModel.showPoiDetailError(bizId: String, code: Int, message: String?) {
    netErrorToast(code, message.orEmpty())
    // The Error state carries the same message the toast used, empty when there was none.
    updatePoiDetailsState(bizId, PoiDetailUiState.Error(message.orEmpty()))
}
