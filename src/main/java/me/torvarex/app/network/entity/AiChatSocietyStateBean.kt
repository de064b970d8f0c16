/*
 * Carries a flat set of nullable society figures (counts, their pre-prefixed counterparts, growth
 * rates, level, experience and a timestamp) and maps the level to a mipmap icon resource.
 */
package me.torvarex.app.network.entity

import me.torvarex.app.R

/**
 * Every property is nullable with a null default, so an instance can be built from any subset of
 * fields, and callers must handle null for each one.
 */
data class AiChatSocietyStateBean(
    val contentCount: Int? = null,
    val contentDodGrowthRate: Float? = null,
    val experience: Int? = null,
    val generalTotalMembers: Int? = null,
    val generalTotalMembersDodGrowthRate: Float? = null,
    val joinCount: Int? = null,
    val joinDodGrowthRate: Float? = null,
    val jointTotalMembers: Int? = null,
    val jointTotalMembersDodGrowthRate: Float? = null,
    val level: Int? = null,
    val levelMaxExperience: Int? = null,
    val messageCount: Int? = null,
    val messageDodGrowthRate: Float? = null,
    val preContentCount: Int? = null,
    val preGeneralTotalMembers: Int? = null,
    val preJoinCount: Int? = null,
    val preJointTotalMembers: Int? = null,
    val preMessageCount: Int? = null,
    val prePvCount: Int? = null,
    val preUvCount: Int? = null,
    val pvCount: Int? = null,
    val pvDodGrowthRate: Float? = null,
    val shareCount: Int? = null,
    val statDate: Long? = null,
    val totalMembers: Int? = null,
    val uvCount: Int? = null,
    val uvDodGrowthRate: Float? = null
) {

    /**
     * Returns a resource id rather than a drawable, so callers still have to load the image
     * themselves.
     */
    fun getLevelIcon(): Int {
        // Only levels 1 through 7 get their own icon; a null level or any other value, such as 0
        // or 8, falls through to the level 1 icon.
        return when (level) {
            1 -> R.mipmap.ic_society_level_1
            2 -> R.mipmap.ic_society_level_2
            3 -> R.mipmap.ic_society_level_3
            4 -> R.mipmap.ic_society_level_4
            5 -> R.mipmap.ic_society_level_5
            6 -> R.mipmap.ic_society_level_6
            7 -> R.mipmap.ic_society_level_7
            else -> R.mipmap.ic_society_level_1
        }

    }

}
