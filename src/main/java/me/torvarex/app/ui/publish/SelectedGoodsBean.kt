/*
 * Immutable holder for one selected goods entry; every field defaults to null or false.
 */
package me.torvarex.app.ui.publish

import me.torvarex.app.network.entity.RelationType

data class SelectedGoodsBean(
    val name: String? = null,
    val type: RelationType? = null,
    val code: String? = null,
    val fromWeb: Boolean = false
)
