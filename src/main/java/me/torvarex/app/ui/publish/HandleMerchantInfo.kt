/*
 * Sets the publish position from the merchant's address and coordinates, then requests society
 * details only when no society has been picked yet.
 */
package me.torvarex.app.ui.publish

import com.amap.api.maps.model.LatLng
import kotlinx.coroutines.flow.update
import me.torvarex.app.network.entity.MerchantInfoBean
import me.torvarex.app.ui.address.PoiActivity

internal suspend fun PublishViewModel.handleMerchantInfo(bean: MerchantInfoBean) {
    // A missing merchantInfo, or any missing field, defaults to an empty address and 0.0 latitude
    // and longitude.
    val selectedPoiInfo = bean.merchantInfo?.run {
        val latLng = LatLng(this.latitude ?: 0.0, this.longitude ?: 0.0)
        PoiActivity.SelectedPoiInfo(this.address ?: "", latLng)
    } ?: PoiActivity.SelectedPoiInfo("", LatLng(0.0, 0.0))
    publishState.update {
        it.copy(position = selectedPoiInfo)
    }
    // 根据merchantInfo接口返回的数据，请求具体的小区信息
    if (publishState.value.selectedSociety == null) {
        fetchSocietyDetail(bean.societyId ?: "")
    }
}
