/*
 * Data holder whose nullable fields default to empty, zero or false values.
 */
package me.torvarex.app.network.entity

data class DigitWalletBean(
    val assetsList: List<Assets>? = listOf(),
    val chainAddress: String? = "",
    val chainName: String? = "",
    val code: String? = "",
    val holdCount: Int? = 0,
    val opened: Boolean? = false
) {
    /**
     * One entry of assetsList, with nullable string fields.
     */
    data class Assets(
        val coverUrl: String? = "",
        val goodsCode: String? = ""
    )
}
