/*
 * Models one page of a feed response: a cursor key, a list of entry records and a total, with each
 * entry nesting small value types for its media, goods, shop, merchant, society and activity.
 * Every field has a default, so each type can be built with no arguments. Nested objects default
 * to empty instances rather than null, but defaults only apply when an argument is omitted. A
 * value passed as null stays null, so readers still need null checks at each level.
 */
package me.torvarex.app.network.entity

import me.torvarex.app.utils.SocietySquareType

/**
 * Being data classes, these types compare by value and support copy, so one changed field means a
 * new instance rather than a mutation.
 */
data class VideoFeedDataBean(
    val cursorKey: String? = "",
    val dataList: List<Data?>? = listOf(),
    val total: Int? = 0
) {
    /**
     * followComplete and likeTriggerTimestamp are the only non-nullable fields here; they default
     * to false and 0L when not supplied.
     */
    data class Data(
        val activity: SocietyActivity? = SocietyActivity(),
        val address: String? = "",
        val avatar: String? = "",
        val avatarFrameUrl: String? = "",
        val code: String? = "",
        val commentCount: Int? = 0,
        val contentFormat: List<ContentFormat?>? = listOf(),
        val disSpuGoods: DisSpuGoods? = DisSpuGoods(),
        val followStatus: Int? = 0,
        val id: Int? = 0,
        val isDelete: Boolean? = false,
        val isLike: Int? = 0,
        val likeCount: Int? = 0,
        val location: Location? = Location(),
        val mediaRes: List<MediaRe?>? = listOf(),
        val mediaType: String? = "",
        val merchant: Merchant? = Merchant(),
        val nftGoods: NftGoods? = NftGoods(),
        val nickName: String? = "",
        val relationInfo: List<RelationInfo?>? = listOf(),
        val shareCount: Int? = 0,
        val shop: Shop? = Shop(),
        val society: Society? = Society(),
        val title: String? = "",
        val type: String? = "",
        val userKey: String? = "",
        val userMedal: String? = "",
        val followComplete: Boolean = false,
        val likeTriggerTimestamp: Long = 0L
    ) {

        data class ContentFormat(
            val content: String? = "",
            val contentId: String? = "",
            val type: String? = ""
        )

        /**
         * Unlike NftGoods, prices and goodsType default to null, so a missing price stays
         * distinguishable from a zero price.
         */
        data class DisSpuGoods(
            val disSpuCode: String? = "",
            val goodsImage: String? = "",
            val goodsName: String? = "",
            val goodsType: String? = null,
            val managementEntityCode: String? = "",
            val orderCount: Int? = 0,
            val originalPrice: Double? = null,
            val price: Double? = null,
            val promoterCount: Int? = 0
        )

        data class Location(
            val latitude: Double? = 0.0,
            val longitude: Double? = 0.0
        )

        data class MediaRe(
            val coverImage: String? = "",
            val duration: Long? = 0,
            val height: Int? = 0,
            val path: String? = "",
            val type: String? = "",
            val width: Int? = 0
        )

        data class Merchant(
            val managementEntityCode: String? = "",
            val managementEntityFullName: String? = "",
            val managementEntityShortName: String? = "",
            val shopLogoResUrl: String? = ""
        )

        data class NftGoods(
            val backUrl: String? = "",
            val code: String? = "",
            val coverUrl: String? = "",
            val holderCount: Int? = 0,
            val holderTotalIncome: Double? = 0.0,
            val name: String? = "",
            val orgPrice: Double? = 0.0,
            val price: Double? = 0.0,
            val species: Int? = 0,
            val type: Int? = 0
        )

        data class RelationInfo(
            val code: String? = "",
            val type: String? = ""
        )

        data class Shop(
            val activityCount: Int? = 0,
            val bkgImageUrl: String? = "",
            val code: String? = "",
            val couponCount: Int? = 0,
            val goodsCount: Int? = 0,
            val logoResUrl: String? = "",
            val name: String? = "",
            val rate: Double? = 0.0
        )

        data class Society(
            val address: String? = "",
            val code: String? = "",
            val coverImage: String? = "",
            val id: String? = "",
            val memberCount: Int? = 0,
            val name: String? = "",
            val type: SocietySquareType? = null
        )

        data class SocietyActivity(
            val latitude: Double? = 0.0,
            val longitude: Double? = 0.0,
            val mediaRes: List<MediaRe?>? = listOf(),
            val name: String? = "",
            val userAttendCount: Int? = 0,
            val userAvaterList: List<String?>? = listOf(),
            val contentCode: String? = null
        ) {

            // Kept separate from Data.MediaRe; the two are different types and can't be passed
            // interchangeably even though their fields match by name.
            data class MediaRe(
                val coverImage: String? = "",
                val duration: Int? = 0,
                val height: Int? = 0,
                val path: String? = "",
                val type: String? = "",
                val width: Int? = 0
            )
        }
    }
}
