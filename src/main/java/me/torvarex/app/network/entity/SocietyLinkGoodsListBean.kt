/*
 * Describes one response payload that groups five optional lists (shops, activities, goods SPUs,
 * distribution SPU goods and goods) with a total count. Every field is nullable with a default, so
 * callers must still check for null.
 */
package me.torvarex.app.network.entity

data class SocietyLinkGoodsListBean(
    val shop: List<Shop>? = emptyList(),
    val activity: List<Activity>? = emptyList(),
    val goodsSpu: List<GoodsSpu>? = emptyList(),
    val disSpuGoods : List<DisSpuGoods>? = emptyList(),
    val goods: List<Goods>? = emptyList(),

    val total: Int? = 0
) {
    /**
     * All Shop fields default to null, so a missing score is null rather than zero.
     */
    data class Shop(
        val shopName: String? = null,
        val managementEntityCode: String? = null,
        val logoResUrl: String? = null,
        val score: Float? = null
    )


    data class Activity(
        val contentCode: String? = null, //活动编码
        val activityCode: String? = null,
        val name: String? = null, //活动名称
        val startTime: String? = null, //创活动开始时间
        val endTime: String? = null, //活动结束时间
        val status: String? = null, //活动当前状态
        val address: String? = null, //活动地址
        val mediaType: String? = null, //多媒体素材 视频 图片（video img）
        val mediaRes: List<MediaResItem>? = null, //多媒体素材资源清单
    ) {
        /**
         * This is a plain class with mutable fields, so it gets no generated equals, hashCode or
         * copy.
         */
        class MediaResItem(
            var width: Int? = null,
            var height: Int? = null,
            var duration: Int? = null,
            var path: String? = null,

            )
    }

    /**
     * The commission amount is a String, while commissionRate is a Double.
     */
    data class GoodsSpu(
        val spuCode: String? = null,
        val spuName: String? = null,
        val salesVolume: Int? = null,
        val mainPicUrl: String? = null,
        val carryNum: Int? = null,
        val commission: String? = null,
        val commissionRate: Double? = null
    )

    /**
     * Unlike the other nested types, these fields default to empty strings and zeros.
     */
    data class DisSpuGoods(
        val disSpuCode: String? = "",
        val goodsImage: String? = "",
        val goodsName: String? = "",
        val goodsType: String? = "",
        val managementEntityCode: String? = "",
        val maxCanEarnAmount: Double? = 0.0,
        val maxCommissionRate: Double? = 0.0,
        val orderCount: Int? = 0,
        val promoterCount: Int? = 0
    )

    /**
     * This is also a plain class, not a data class, and price is kept as a String.
     */
    class Goods(
        val code: String? = null,
        val name: String? = null,
        val coverUrl: String? = null,
        val price: String? = null,
        val type: Int? = null,  //类型 0 商品类型 1 票务类型
        val circulation: Int? = null,
        val species: Int? = null //当类型为票务的时候需要使用
    )
}
