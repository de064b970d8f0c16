package me.torvarex.app.ui.publish

import me.torvarex.app.navigation.param.JointShareOrder
import me.torvarex.app.network.entity.SocietyDetailBean
import me.torvarex.app.ui.address.PoiActivity

/**
 * @param activityStartTime 活动开始时间
 * @param activityEndTime 活动结束时间
 * @param activityPeopleLimit 活动人数上限
 * @param isLimit 是否限制人数，默认 -1
 * @param fromH5 从 H5 跳转过来
 */
data class DynamicActionColumnState(
    val publishType: PublishType,
    val position: PoiActivity.SelectedPoiInfo?,
    val selectedServer: Pair<String, Int>?,
    val serverPrice: String?,
    val visibleScope: VisibleScope,
    val selectedSociety: SocietyDetailBean?,
    val activityStartTime: Long? = null,
    val activityEndTime: Long? = null,
    val activityPeopleLimit: Int? = null,
    val isLimit: Int = -1,
    val selectedGoods: SelectedGoodsBean? = null,
    val fromH5: Boolean = false,
    val shareOrder: JointShareOrder? = null,
)
