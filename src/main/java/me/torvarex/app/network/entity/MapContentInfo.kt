package me.torvarex.app.network.entity

import me.torvarex.app.ui.home.poi.PoiContentUiModel
import me.torvarex.app.ui.publish.PublishType

/**
 * 用于 对应地图上的marker的type
 */
fun MapContentInfo.getMarkerType(isIcon: Boolean): String {
    // Only content and merchant markers get icon types; red_packet and any other type give an
    // empty string.
    return if (isIcon) {
        when (bizPoiInfo?.bizType) {
            "content" -> "user_head"
            "merchant" -> "shop_icon"
            else -> ""
        }
    } else {
        // A region poiType takes precedence over bizType. A missing bizPoiInfo gives an empty
        // string.
        if (poiType == "region") "region" else bizPoiInfo?.bizType ?: ""
    }
}

/**
 * 用于 获取marker对应的缓存id
 */
fun MapContentInfo.getCacheId(isIcon: Boolean): String {
    return if (isIcon) {
        // Icon ids key on the user or merchant, so markers from the same owner share one cache id.
        when (bizPoiInfo?.bizType) {
            "content", "red_packet" -> bizPoiInfo?.userInfo?.userKey ?: ""
            "merchant" -> bizPoiInfo?.merchantInfo?.merchantCode ?: ""
            else -> bizId ?: ""
        }
    } else {
        bizId ?: ""
    }
}

fun MapContentInfo.toUiModel(): PoiContentUiModel {
    // Any unmatched, missing or null type falls through to Unknown.
    return when (bizPoiInfo?.bizType) {
        "content" -> {
            when (bizPoiInfo?.contentInfo?.type) {
                PublishType.GENERAL -> PoiContentUiModel.General
                PublishType.ACTIVITY -> PoiContentUiModel.Activity
                PublishType.SUPPLY_DEMAND -> PoiContentUiModel.Server
                else -> PoiContentUiModel.Unknown
            }
        }
        "merchant" -> {
            when (bizPoiInfo?.merchantInfo?.showType) {
                // Merchant CONTENT reuses the General model.
                MerchantContentType.CONTENT -> PoiContentUiModel.General
                MerchantContentType.MERCHANT -> PoiContentUiModel.Shop
                MerchantContentType.ALLOCATE_GOODS -> PoiContentUiModel.SingleCommodity
                MerchantContentType.ACTIVITY -> PoiContentUiModel.Activity
                MerchantContentType.ALL_GOODS -> PoiContentUiModel.MultiCommodity
                MerchantContentType.NFT_GOODS -> PoiContentUiModel.Nft
                else -> PoiContentUiModel.Unknown
            }
        }
        else -> PoiContentUiModel.Unknown
    }
}
