package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.map
import me.torvarex.app.location.LocationManager
import me.torvarex.app.network.entity.MapContentInfo
import me.torvarex.app.ui.common.components.CommonLoadingContent
import me.torvarex.app.ui.common.components.CommonRetry
import me.torvarex.app.ui.home.HomeViewModel
import me.torvarex.app.ui.home.poi.PoiContentUiModel
import me.torvarex.app.ui.home.poi.PoiDetailUiState

// Watches the POI detail state, starts the fetch and shows loading, retry or the matching content.
@Composable
private fun DetailPageLoader(itemData: MapContentInfo, viewModel: HomeViewModel = hiltViewModel()) {
    // The flow is remembered per item so recomposition doesn't build a new flow and restart
    // collection. Only a different itemData swaps it.
    val detailStateFlow = remember(itemData) {
        viewModel.poiDetailsState.map { state ->
            state
        }
    }
    // Loading is shown until the first emission. Collection pauses while the lifecycle is below
    // STARTED.
    val detailState by detailStateFlow.collectAsStateWithLifecycle(PoiDetailUiState.Loading)

    // Keyed on itemData so the fetch runs once per shown item, not on every recomposition.
    LaunchedEffect(itemData) {
        fetchDetailsData(itemData, viewModel)
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        when (val state = detailState) {
            is PoiDetailUiState.Loading -> CommonLoadingContent()
            is PoiDetailUiState.Success -> {
                val uiModel = state.contentUiModel
                val detailData = state.data

                when (uiModel) {
                    PoiContentUiModel.General -> PoiBottomSheetGeneralContent(
                        detailData.contentInfo, detailData.societyInfo
                    )
                    PoiContentUiModel.Activity -> PoiBottomSheetActivityContent(
                        detailData.contentInfo, detailData.societyInfo
                    )
                    PoiContentUiModel.Server -> PoiBottomSheetServerContent(
                        detailData.contentInfo, detailData.societyInfo
                    )
                    PoiContentUiModel.Shop -> PoiBottomSheetShopContent(
                        detailData.shopInfo, detailData.societyInfo
                    )
                    PoiContentUiModel.SingleCommodity -> {
                        PoiBottomSheetSingleCommodityContent(
                            detailData.singleGoodsInfo, detailData.societyInfo
                        )
                    }                  PoiContentUiModel.MultiCommodity -> PoiBottomSheetMultiCommodityContent(
                        detailData.allGoodsInfo, detailData.societyInfo
                    )
                    PoiContentUiModel.Nft -> PoiBottomSheetNftContent(
                        detailData.nftGoodsInfo, detailData.societyInfo
                    )
                    PoiContentUiModel.Unknown -> {
                        // 数据加载完成但发现未知内容类型，显示重试按钮
                        CommonRetry(onRetry = {
                            fetchDetailsData(itemData, viewModel)
                        })
                    }
                }
            }
            is PoiDetailUiState.Error -> {
                // Retry repeats the same request with a fresh location read, since the effect
                // above won't rerun for the same item.
                CommonRetry(onRetry = {
                    fetchDetailsData(itemData, viewModel)
                })
            }
        }
    }
}

private fun fetchDetailsData(info: MapContentInfo, model: HomeViewModel) {
    // Reads the newest cached location without suspending. If no location has been emitted yet,
    // the request goes out with 0.0 for both longitude and latitude.
    val location = LocationManager.locationFlow.replayCache.firstOrNull()
    // Missing ids or categories are sent as empty strings rather than skipping the request.
    model.fetchPoiDetail(
        bizId = info.bizId ?: "",
        type = info.bizPoiInfo?.bizType ?: "",
        bizCategory = info.bizPoiInfo?.bizCategory ?: "",
        contentCode = getPoiContentCode(info) ?: "",
        lng = location?.longitude ?: 0.0,
        lat = location?.latitude ?: 0.0
    )
}
