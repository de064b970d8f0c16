/*
 * Models one point of interest on the map and derives the values a map view needs from it.
 * getMarkerType and getCacheId both branch on bizPoiInfo.bizType, take a separate path for icon
 * markers, and return an empty string when a field is missing. toUiModel picks a PoiContentUiModel
 * from the content type for "content" entries and from the merchant show type for "merchant"
 * entries. Any other entry becomes Unknown. The nested data classes mirror the nested payload, and
 * every field in them is nullable.
 */
package me.torvarex.app.network.entity

import me.torvarex.app.ui.home.poi.PoiContentUiModel
import me.torvarex.app.ui.publish.PublishType
import com.blankj.utilcode.util.TimeUtils

/**
 * 用于 对应地图上的marker的type
 */
fun MapContentInfo.getMarkerType(isIcon: Boolean): String {
    // Icon types exist only for "content" and "merchant"; any other bizType, including
    // "red_packet" or null, yields "".
    return if (isIcon) {
        when (bizPoiInfo?.bizType) {
            "content" -> "user_head"
            "merchant" -> "shop_icon"
            else -> ""
        }
    } else {
        // A "region" poiType takes priority over bizType, so a region whose bizType is "merchant"
        // still returns "region"; a null bizType returns "".
        if (poiType == "region") "region" else bizPoiInfo?.bizType ?: ""
    }
}

/**
 * 用于 获取marker对应的缓存id
 */
fun MapContentInfo.getCacheId(isIcon: Boolean): String {
    return if (isIcon) {
        // Icons are keyed by owner rather than by entry: "content" and "red_packet" share the
        // user's userKey, so two posts by one user give the same id, while merchants use
        // merchantCode.
        when (bizPoiInfo?.bizType) {
            "content", "red_packet" -> bizPoiInfo?.userInfo?.userKey ?: ""
            "merchant" -> bizPoiInfo?.merchantInfo?.merchantCode ?: ""
            else -> bizId ?: ""
        }
    } else {
        // Non-icon markers use bizId, or "" when it is null, so separate entries that lack a bizId
        // end up with the same id.
        bizId ?: ""
    }
}

/**
 * Chooses the card model for this entry; a null bizPoiInfo, bizType or inner type resolves to
 * Unknown.
 */
fun MapContentInfo.toUiModel(): PoiContentUiModel {
    return when (bizPoiInfo?.bizType) {
        "content" -> {
            when (bizPoiInfo?.contentInfo?.type) {
                PublishType.GENERAL -> PoiContentUiModel.General
                PublishType.ACTIVITY -> PoiContentUiModel.Activity
                // A SUPPLY_DEMAND post is shown with the Server model.
                PublishType.SUPPLY_DEMAND -> PoiContentUiModel.Server
                else -> PoiContentUiModel.Unknown
            }
        }
        "merchant" -> {
            when (bizPoiInfo?.merchantInfo?.showType) {
                // Merchant CONTENT reuses General and merchant ACTIVITY reuses Activity, so a
                // content entry and a merchant entry can map to the same model.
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

/**
 * Latitude and longitude appear both at the top level and inside location; none of the extension
 * functions above reads either.
 */
data class MapContentInfo(
    val bizId: String?,
    val bizPoiInfo: BizPoiInfo?,
    val latitude: Double?,
    val location: Location?,
    val longitude: Double?,
    val poiType: String?,
    val region: RegionInfo?
) {
    data class BizPoiInfo(
        val bizCategory: String?,
        val bizType: String?,
        val contentInfo: ContentInfo?,
        val merchantInfo: MerchantInfo?,
        val mountInfo: MountInfo?,
        val redPacketInfo: RedPacketInfo?,
        val userInfo: MapUserInfo?
    ) {
        data class MerchantInfo(
            val fullName: String?,
            val goods: Goods?,
            val shopKey: String?,
            val iconUrl: String?,
            val merchantCode: String?,
            val modelImageUrl: String?,
            val rate: Float?,
            val shortName: String?,
            val showType: MerchantContentType?,
            val updateTime: String?
        ) {
            /**
             * Parses updateTime with TimeUtils.string2Millis and its default pattern; a null
             * updateTime yields -1L.
             */
            fun updateTimeMs(): Long {
                return updateTime?.let {
                    TimeUtils.string2Millis(it)
                } ?: -1L
            }

            data class Goods(
                val content: String?,
                val coverImageUrl: String?,
                val goodsCode: String?,
                val limitCount: Int?,
                val price: Float?,
                val priceStr: String?,
                val title: String?,
                val goodsType: String?,
                val species: Int?,
                val type: Int?
            )
        }

        data class MountInfo(
            val iconUrl: String?,
            val title: String?,
            val type: String?
        )
    }

    data class RedPacketInfo(
        val instanceCode: String?
    )

    /**
     * isCompleted is false when the constructor omits it, but it can still be null if passed
     * explicitly.
     */
    data class MapUserInfo(
        val avatar: String?,
        val genderType: Int?,
        val userKey: String?,
        val avatarFrameUrl: String?,
        val nickname: String?,
        val followStatus: Int?,
        val isCompleted: Boolean? = false
    )

    data class Location(
        val latitude: Double?,
        val longitude: Double?
    )

    data class RegionInfo(
        val content: String?,
        val iconUrl: String?,
        val name: String?,
        val nextLevel: Int?,
        val nextLevelLocation: NextLevelLocation?
    ) {
        data class NextLevelLocation(
            val latitude: Double?,
            val longitude: Double?
        )
    }

    data class ContentInfo(
        val content: String?,
        val contentCode: String?,
        val contentId: String?,
        val mediaInfo: MediaInfo?,
        val title: String?,
        val type: PublishType?
    ) {
        data class MediaInfo(
            val count: Int?,
            val coverImage: String?,
            val type: String?
        )
    }

}
