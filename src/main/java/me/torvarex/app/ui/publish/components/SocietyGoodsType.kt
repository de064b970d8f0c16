package me.torvarex.app.ui.publish.components

/**
 * Pairs a display name with an integer type code, compared by value.
 */
private data class SocietyGoodsType(val name: String, val type: Int)
