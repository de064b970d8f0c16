/*
 * Lists the merchant show types; type repeats each constant's name and info holds a display label.
 */
package me.torvarex.app.network.entity

enum class MerchantContentType(val type: String, val info: String) {
    MERCHANT("MERCHANT", "门店信息"),
    NFT_GOODS("NFT_GOODS", "NFT商品"),
    ALL_GOODS("ALL_GOODS", "全部商品"),
    ALLOCATE_GOODS("ALLOCATE_GOODS", "指定商品"),
    CONTENT("CONTENT", "动态内容"),
    ACTIVITY("ACTIVITY", "活动数据"),
}
