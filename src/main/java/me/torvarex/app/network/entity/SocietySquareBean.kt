/*
 * Describes one society entry on the square, with counts, location names, images and chat
 * messages.
 */
package me.torvarex.app.network.entity

import me.torvarex.app.utils.SocietyIconUtils

/**
 * Defaults are empty strings, empty lists and zero, with level at 1, though every field still
 * accepts null.
 */
data class SocietySquareBean(
    val activityNames: List<String>? = emptyList(),
    val backgroundImage: String? = "",
    val chatMessages: List<ChatMessage>? = emptyList(),
    val cityName: String? = "",
    val contentCount: String? = "",
    val contentCountStr: String? = "",
    val contentCoverImages: List<String>? = emptyList(),
    val coverImage: String? = "",
    val districtName: String? = "",
    val memberCount: Long? = 0,
    val nftCount: Int? = 0,
    val provinceName: String? = "",
    val rank: Int? = 0,
    val societyId: String? = "",
    val societyName: String?="",
    val type: String? = "",
    val level: Int? = 1,
    val levelImageUrl: String? = ""
) {
    /**
     * Derived from type on every read, in the same way as SocietyRecommentData.typeIcon.
     */
    val typeIcon get() = SocietyIconUtils.getTypeIcon(type)
}
