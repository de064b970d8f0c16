/*
 * Describes one goods item by code, name, cover, numeric species and type, and original and
 * current price strings.
 */
package me.torvarex.app.network.entity

data class NftGoodsDetails(
    val code: String? = "",
    val name: String? = "",
    val coverUrl: String? = "",
    val species: Int? = 0,
    val type: Int? = 0,
    val orgPriceUnit: String? = "",
    val priceUnit: String? = ""
)
