/*
 * Holds the nested data for one detail entry, with optional sections for content posts, shops,
 * goods lists, single goods, NFT goods and societies under one root. The only logic is toUiModel.
 * It reads bizType first, then either contentInfo.type or showType, to pick a PoiContentUiModel
 * case. No other field affects that choice. Every property is nullable, so code reading a section
 * must handle null even where a non-null default is declared.
 */
package me.torvarex.app.network.entity

import me.torvarex.app.ui.publish.PublishType
import me.torvarex.app.utils.SocietySquareType
import me.torvarex.app.ui.home.poi.PoiContentUiModel

/**
 * Nested sections default to empty instances only when omitted from the constructor; being
 * nullable, they can still be passed as null. showType instead defaults to null, which toUiModel
 * turns into Unknown for merchant entries.
 */
data class PoiBottomSheetDetailBean(
    val allGoodsInfo: AllGoodsInfo? = AllGoodsInfo(),
    val bizCategory: String? = "",
    val bizCode: String? = "",
    val bizType: String? = "",
    val contentInfo: ContentInfo? = ContentInfo(),
    val nftGoodsInfo: NftGoodsInfo? = NftGoodsInfo(),
    val shopInfo: ShopInfo? = ShopInfo(),
    val showType: MerchantContentType? = null,
    val singleGoodsInfo: SingleGoodsInfo? = SingleGoodsInfo(),
    val societyInfo: SocietyInfo? = SocietyInfo()
) {
    /**
     * Groups several goods under shared merchant, shop and management-entity codes, whereas
     * SingleGoodsInfo carries those codes beside one product.
     */
    data class AllGoodsInfo(
        val goodsInfos: List<GoodsInfo>? = listOf(),
        val managementEntityCode: String? = "",
        val merchantCode: String? = "",
        val shopCode: String? = ""
    ) {
        /**
         * goodsType defaults to null rather than an empty string, so a missing type must be tested
         * with a null check.
         */
        data class GoodsInfo(
            val name: String? = "",
            val mainPicUrl: String? = "",
            val detailImageList: List<String>? = listOf(),
            val spuCode: String? = "",
            val salePrice: Double? = 0.0,
            val marketPrice: Double? = 0.0,
            val salesVolume: Int? = 0,
            val goodsTags: List<String>? = listOf(),
            val goodsType: String? = null
        )
    }

    /**
     * type decides the UI model for content entries and defaults to null, which maps to Unknown.
     */
    data class ContentInfo(
        val activityCreatorInfo: ActivityCreatorInfo? = ActivityCreatorInfo(),
        val activityInfo: ActivityInfo? = ActivityInfo(),
        val address: String? = "",
        val code: String? = "",
        val commentCount: Int? = 0,
        val commentInfoList: List<CommentInfo>? = listOf(),
        val createTime: String? = "",
        val createTimeFormatStr: String? = "",
        val id: Int? = 0,
        val isLike: Boolean? = false,
        val likeCount: Int? = 0,
        val mediaResList: List<MediaRes>? = listOf(),
        val mediaType: String? = "",
        val serviceProvider: ServiceProvider? = ServiceProvider(),
        val shareCount: Int? = 0,
        val supplyDemandInfo: SupplyDemandInfo? = SupplyDemandInfo(),
        val textContent: String? = "",
        val title: String? = "",
        val type: PublishType? = null,
        val userKey: String? = null
    ) {
        data class ActivityCreatorInfo(
            val activityCount: String? = "",
            val nickname: String? = "",
            val userAttendCount: String? = "",
            val userAvatar: String? = "",
            val userKey: String? = ""
        )

        /**
         * status defaults to null, so an activity built without it has no status at all.
         */
        data class ActivityInfo(
            val endTime: String? = "",
            val name: String? = "",
            val registrationFee: Double? = 0.0,
            val startTime: String? = "",
            val userAttendCount: Int? = 0,
            val userAvaterList: List<String>? = listOf(),
            val status: ActivityStatus? = null
        )

        data class CommentInfo(
            val content: String? = "",
            val userAvatar: String? = "",
            val userKey: String? = ""
        )

        data class MediaRes(
            val coverImage: String? = "",
            val duration: Int? = 0,
            val height: Int? = 0,
            val path: String? = "",
            val type: String? = "",
            val width: Int? = 0
        )

        data class ServiceProvider(
            val birthday: String? = "",
            val followerCount: Int? = 0,
            val genderType: Int? = 0,
            val ipAddress: String? = "",
            val nftCount: Int? = 0,
            val nickname: String? = "",
            val societyCount: Int? = 0,
            val userKey: String? = "",
            val age: String? = "",
            val userAvatar: String? = ""
        ){
            /**
             * Computed on every read rather than stored, so it plays no part in equals, hashCode
             * or copy. 1 gives the male label and 2 the female one. Any other value, including
             * null and the default 0, gives the unknown label.
             */
            val gender get() = when (genderType) {
                1 -> "男"
                2 -> "女"
                else -> "未知"
            }
        }

        data class SupplyDemandInfo(
            val consultationLeadsCount: Int? = 0,
            val pastClientCount: Int? = 0,
            val price: Double? = 0.0,
            val serviceTypeName: String? = "",
            val serviceTags: List<String>? = listOf()
        )
    }

    /**
     * holderTotalIncome and the sale-state fields from onSell to stockLeftCount default to null,
     * so their absence stays distinguishable from zero or false.
     */
    data class NftGoodsInfo(
        val appointNums: Int? = 0,
        val backUrl: String? = "",
        val code: String? = "",
        val count: Int? = 0,
        val coverTd: String? = "",
        val coverUrl: String? = "",
        val customTags: List<String>? = listOf(),
        val finishTaskCount: Int? = 0,
        val holderCount: Int? = 0,
        val holderTotalIncome: Double? = null,
        val name: String? = "",
        val orgPrice: Double? = 0.0,
        val price: Double? = 0.0,
        val species: Int? = 0,
        val subTitle: String? = "",
        val totalAmount: Double? = 0.0,
        val type: Int? = 0,
        val onSell: Boolean? = null,
        val appointed: Boolean? = null,
        val appointTime: String? = null,
        val sellTime: String? = null,
        val timeToSell: Long? = null,
        val stockLeftCount: Int? = null,
    )

    data class ShopInfo(
        val activityCount: Int? = 0,
        val address: String? = "",
        val bkgImageUrl: String? = "",
        val businessHours: String? = "",
        val businessTags: List<String>? = listOf(),
        val code: String? = "",
        val couponCount: Int? = 0,
        val danMuInfoList: List<DanMuInfo>? = listOf(),
        val distance: String? = "",
        val walkDuration: Int? = 0,
        val goodsCount: Int? = 0,
        val goodsSaleAvgAmount: Double? = 0.0,
        val jointMemberAvatarUrls: List<String>? = listOf(),
        val jointMemberCount: Int? = 0,
        val logoResUrl: String? = "",
        val name: String? = "",
        val nameExt: String? = "",
        val rate: Float? = 0.0f,
        val businessStatus: Int? = 0,
        val distanceWalkStr: String? = ""
    ) {
        data class DanMuInfo(
            val content: String? = "",
            val userAvatarUrl: String? = "",
            val userKey: String? = ""
        )
    }

    /**
     * marketPrice and salePrice default to null, unlike the 0.0 defaults in GoodsInfo, so a
     * missing price here reads as null rather than zero.
     */
    data class SingleGoodsInfo(
        val cartCount: Int? = 0,
        val detailImageList: List<String>? = listOf(),
        val goodsTags: List<String>? = listOf(),
        val mainPicUrl: String? = "",
        val managementEntityCode: String? = "",
        val merchantCode: String? = "",
        val name: String? = "",
        val marketPrice: Double? = null,
        val salePrice: Double? = null,
        val shopCode: String? = "",
        val spuCode: String? = "",
        val tags: List<String>? = listOf(),
        val disSpuCommissionList: List<DisSpuCommission>? = listOf()
    ) {
        /**
         * Has no defaults, so all three values must be given at construction, though each may be
         * null.
         */
        data class DisSpuCommission(
            val userKey: String?,
            val nickname: String?,
            val commission: Double?
        )
    }


    /**
     * id is a String here, while ContentInfo.id is an Int.
     */
    data class SocietyInfo(
        val address: String? = "",
        val code: String? = "",
        val id: String? = "",
        val memberCount: Int? = 0,
        val name: String? = "",
        val type: SocietySquareType? = null,
        val coverImage: String? = "",
    )
}

/**
 * 地图底部详情元素类型
 */
fun PoiBottomSheetDetailBean.toUiModel(): PoiContentUiModel = when (bizType) {
    "content" -> {
        // bizType is matched exactly and case-sensitively, so "Content" or a null bizType falls to
        // the final else. A null contentInfo makes contentInfo?.type null and yields Unknown, as
        // does any PublishType not listed.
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
        // showType is nullable, so the else covers both null and any unlisted enum value. For
        // example, a merchant entry with showType ALL_GOODS gives MultiCommodity, while the same
        // entry with showType null gives Unknown.
        when (showType) {
            // Merchant content maps to General, the same result as a content entry of type
            // GENERAL, and ACTIVITY likewise shares Activity with the content branch. The returned
            // model therefore does not reveal which branch produced it.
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
