/*
 * Pairs a list of untyped entries with a total count; both are null when absent.
 */
package me.torvarex.app.network.entity

data class AiCreateOrderBean(
    val list: List<Any?>? = null,
    val total: Int? = null
)
