package me.torvarex.app.network.entity

import me.torvarex.app.ui.home.poi.PoiContentUiModel
import me.torvarex.app.ui.publish.PublishType

/**
 * 地图底部详情元素类型
 */
fun PoiBottomSheetDetailBean.toUiModel(): PoiContentUiModel = when (bizType) {
    "content" -> {
        // A null contentInfo or an unlisted type falls to Unknown, as does any bizType other than
        // "content" or "merchant".
        when (contentInfo?.type) {
            // 普通内容
            PublishType.GENERAL -> PoiContentUiModel.General
            // 活动
            PublishType.ACTIVITY -> PoiContentUiModel.Activity
            // 服务商品
            PublishType.SUPPLY_DEMAND -> PoiContentUiModel.Server
            else -> PoiContentUiModel.Unknown
        }
    }

    "merchant" -> {
        // Merchant items are keyed on showType, not contentInfo.type, so the two branches use
        // separate type sets.
        when (showType) {
            // Merchant content shares the General model with plain content, and ACTIVITY maps to
            // Activity in both branches.
            MerchantContentType.CONTENT -> PoiContentUiModel.General
            // 商家
            MerchantContentType.MERCHANT -> PoiContentUiModel.Shop
            // 单品商品
            MerchantContentType.ALLOCATE_GOODS -> PoiContentUiModel.SingleCommodity
            // 活动
            MerchantContentType.ACTIVITY -> PoiContentUiModel.Activity
            // 多品商品
            MerchantContentType.ALL_GOODS -> PoiContentUiModel.MultiCommodity
            // NFT 商品
            MerchantContentType.NFT_GOODS -> PoiContentUiModel.Nft
            else -> PoiContentUiModel.Unknown
        }
    }
    else -> PoiContentUiModel.Unknown
}
