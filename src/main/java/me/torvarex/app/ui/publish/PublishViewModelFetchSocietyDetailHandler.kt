/*
 * Success callback for a society detail load: it always stores the bean as the selected society
 * and, only while no position is chosen yet, picks one.
 */
package me.torvarex.app.ui.publish

import com.amap.api.maps.model.LatLng
import kotlinx.coroutines.flow.update
import me.torvarex.app.network.entity.SocietyDetailBean
import me.torvarex.app.network.entity.SocietyType
import me.torvarex.app.ui.address.PoiActivity

/**
 * 社团详情加载成功的回调处理器
 */
internal class PublishViewModelFetchSocietyDetailHandler(
    private val model: PublishViewModel,
) : suspend (SocietyDetailBean) -> Unit {

    override suspend fun invoke(bean: SocietyDetailBean) {
        // 自动选取位置
        if (model.publishState.value.position == null) {
            // Official societies take the merchant's address and coordinates; a missing address
            // becomes an empty title and missing coordinates become 0.0.
            if (bean.societyType == SocietyType.OFFICIAL) {
                val selectedPoiInfo = PoiActivity.SelectedPoiInfo(
                    title = bean.merchantInfo?.address ?: "",
                    latLng = LatLng(bean.merchantInfo?.latitude ?: 0.0, bean.merchantInfo?.longitude ?: 0.0)
                )
                model.publishState.update { it.copy(position = selectedPoiInfo) }
            } else if (bean.isShopMaster() && model.publishState.value.publishType == PublishType.GENERAL) {
                // Shop masters writing a general post load their own merchant info instead; every
                // other case falls back to the user's current location.
                model.fetchCurrentUserMerchantInfo()
            } else {
                model.getUserCurrentLocation()
            }
        }

        // 社团详情信息保存
        model.publishState.update { it.copy(selectedSociety = bean) }
    }

}
