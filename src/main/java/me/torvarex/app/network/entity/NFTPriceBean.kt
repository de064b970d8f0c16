/*
 * Pairs a price with its original price as strings, both null unless given.
 */
package me.torvarex.app.network.entity

data class NFTPriceBean(
    val priceUnit: String? = null,
    val orgPriceUnit: String? = null,
)
