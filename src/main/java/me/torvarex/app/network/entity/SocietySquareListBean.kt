/*
 * Wraps one page of square societies alongside a total count.
 */
package me.torvarex.app.network.entity

data class SocietySquareListBean(
    val list: List<SocietySquareBean>? = emptyList(),
    val total: Int? = 0
)
