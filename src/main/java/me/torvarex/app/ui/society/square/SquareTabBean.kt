/*
 * Data for one square tab: a label, a drawable resource id and a type string.
 */
package me.torvarex.app.ui.society.square

data class SquareTabBean(
    val title: String,
    val icon: Int,
    val type: String,
)
