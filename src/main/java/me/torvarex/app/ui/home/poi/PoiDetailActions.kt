package me.torvarex.app.ui.home.poi

import me.torvarex.app.network.entity.PoiBottomSheetDetailBean

/**
 * POI 详情操作回调
 */
data class PoiDetailActions(
    val onSocietyClick: (String, String) -> Unit = { _, _ -> },
    val onDetailsClick: (Map<String, Any?>) -> Unit = {},
    val onLikeClick: (String) -> Unit = {},
    val onVideoClick: (String) -> Unit = {},
    val onGoodsClick: (String, String) -> Unit = { _, _ -> },
    val onShopEntryClick: (String) -> Unit = {},
    val onPreviewImage: (List<PoiBottomSheetDetailBean.ContentInfo.MediaRes>, Int) -> Unit = { _, _ -> }
)
