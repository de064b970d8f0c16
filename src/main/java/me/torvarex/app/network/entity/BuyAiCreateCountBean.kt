/*
 * Holds an order number, a message and a payment flag defaulting to false.
 */
package me.torvarex.app.network.entity

data class BuyAiCreateCountBean(
    val orderNo: String? = null,
    val isPayLz: Boolean? = false,
    val message: String? = null
)
