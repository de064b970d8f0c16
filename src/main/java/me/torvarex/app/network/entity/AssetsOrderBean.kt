/*
 * Carries a list of asset orders and a total count, all nullable.
 */
package me.torvarex.app.network.entity

data class AssetsOrderBean(
    val list: List<AssetsOrderInfo>? = null,
    val total: Int? = null
){
    /**
     * One order in the list.
     */
    data class AssetsOrderInfo(
        val orderNo: String? = null,
        val goodsCode: String? = null,
        val coverUrl: String? = null,
        val goodsSpecies: Int? = null, // 物品种类
        val goodsType: Int? = null,
    )
}
