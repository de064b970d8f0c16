/*
 * Holds a recommended society's display fields, all defaulting to null except level, which
 * defaults to 1.
 */
package me.torvarex.app.network.entity

import me.torvarex.app.utils.SocietyIconUtils

data class SocietyRecommentData(
    val societyId: String? = null,
    val societyCode: String? = null,
    val societyName: String? = null,
    val coverImage: String? = null,
    val backgroundImage: String? = null,
    val memberCount: Long? = null,
    val societyType: String? = null,
    val level: Int? = 1,
    val levelImageUrl: String? = null,
) {
    /**
     * Recomputed from societyType on each read; as a body property it stays out of equals and
     * copy.
     */
    val typeIcon get() = SocietyIconUtils.getTypeIcon(societyType)
}
