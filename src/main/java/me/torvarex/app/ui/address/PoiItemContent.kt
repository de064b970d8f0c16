/*
 * Renders one row of a place list by index. invoke takes the item from items and delegates to
 * PoiItem, passing the current location ((0, 0) when absent), the selected place, and a click that
 * reports a SelectedPoiInfo through actions.onPoiItemClick. The scope parameter is not read.
 */
package me.torvarex.app.ui.address

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItemV2

/**
 * 为POI项提供UI内容的类
 *
 * @property items POI项列表
 * @property poiState POI状态（包含当前位置、选中项等信息）
 * @property actions 与POI相关的操作集合
 */
class PoiItemContent(
    private val items: List<PoiItemV2>,
    private val poiState: PoiState,
    private val actions: PoiActions
) {
    // 为指定索引的POI项渲染UI
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val poi = items[index]
        PoiItem(
            item = poi,
            // 传入当前位置（若为空则默认(0,0)）
            currentLatLng = LatLng(
                poiState.currentLocation?.latitude ?: 0.0,
                poiState.currentLocation?.longitude ?: 0.0
            ),
            selectedPoiInfo = poiState.selectedPoi, // 传入选中的POI项
            click = {
                // 点击POI项时触发回调（封装为PoiActivity.SelectedPoiInfo）
                actions.onPoiItemClick(
                    PoiActivity.SelectedPoiInfo(
                        title = poi.title, // POI标题
                        latLng = LatLng(poi.latLonPoint.latitude, poi.latLonPoint.longitude), // 经纬度
                        address = poi.snippet // POI地址片段
                    )
                )
            }
        )
    }
}
