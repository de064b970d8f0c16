/*
 * Publishes a loaded POI detail for bizId as Success.
 */
package me.torvarex.app.ui.home

import me.torvarex.app.network.entity.PoiBottomSheetDetailBean
import me.torvarex.app.network.entity.toUiModel
import me.torvarex.app.ui.home.poi.PoiDetailUiState

/**
 * POI 详情加载成功：转换为 UI 模型并更新状态。
 */
internal fun HomeViewModel.showPoiDetailSuccess(bizId: String, bean: PoiBottomSheetDetailBean) {
    // The Success state holds both the raw response bean and the UI model converted from it.
    updatePoiDetailsState(
        bizId,
        PoiDetailUiState.Success(
            bean,
            bean.toUiModel(),
        ),
    )
}
