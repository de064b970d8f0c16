/*
 * Holds one goods item's details; every field is nullable and defaults to an empty string or zero.
 */
package me.torvarex.app.network.entity

data class AiCreateGoodsInfoBean(
    val detail: String? = "",
    val mainPicUrl: String? = "",
    val number: Int? = 0,
    val price: Int? = 0,
    val shopCode: String? = "",
    val skuCode: String? = "",
    val spuCode: String? = "",
    val spuName: String? = "",
    val currencyIcon: String? = "",
)
