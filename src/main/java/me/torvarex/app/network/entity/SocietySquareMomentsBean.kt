/*
 * Models a page of society square moments (feed entries about society events) read from JSON. The
 * outer bean holds the item list with a total and a lastId string. Each item carries its society's
 * display data, a messageType string and one nullable field for each kind of event payload. Two
 * helpers turn societyType and messageType into drawable resource ids for the UI.
 */
package me.torvarex.app.network.entity

import com.google.gson.annotations.SerializedName
import me.torvarex.app.R
import me.torvarex.app.ui.publish.PublishType
import me.torvarex.app.utils.SocietyIconUtils

/**
 * Every field is nullable despite its default, so callers still have to handle null.
 */
data class SocietySquareMomentsBean(
    val list: List<SocietySquareMomentsItem>? = emptyList(),
    val total: Int? = 0,
    val lastId: String? = ""
) {

    /**
     * Any payload field may be null, so a reader null-checks the payload it uses. The JSON key
     * "publishActivity" fills publishAc through the SerializedName annotation.
     */
    data class SocietySquareMomentsItem(
        val id: Long?,
        val societyId: String?,
        val societyName: String?,
        val coverImage: String?,
        val avatarFrameUrl: String?,
        val societyType: String?,
        val level: Int? = 1,
        val levelImageUrl: String?,
        val messageType: String?,
        val messageTitle: String?,
        val messageCreateTime: String?,
        val activitySignup: ActivitySignup?,
        val channelPinTopContent: ChannelPinTopContent?,
        val dropNft: DropNft?,
        val levelUpgrade: LevelUpgrade?,
        val memberIncrease: MemberIncrease?,
        val pageView: PageView?,
        @SerializedName("publishActivity")
        val publishAc: PublishAc?
    ) {
        /**
         * Passes societyType, which may be null, straight to SocietyIconUtils, so the mapping and
         * its fallback for unknown types live there.
         */
        fun getTypeIcon(): Int {
            return SocietyIconUtils.getTypeIcon(societyType)
        }

        fun getTitleIcon(): Int {
            // Matching is exact and case-sensitive. Both "PUBLISH_ACTIVITY" and "ACTIVITY_SIGNUP"
            // share the activity icon, and null or any unknown type such as "create_community"
            // also falls through to that same icon.
            return when (messageType) {
                "CREATE_COMMUNITY" -> R.mipmap.ic_society_moments_create
                "PAGE_VIEW" -> R.mipmap.ic_society_moments_watch
                "DROP_NFT" -> R.mipmap.ic_society_moments_nft
                "LEVEL_UPGRADE" -> R.mipmap.ic_society_moments_levelup
                "PUBLISH_ACTIVITY" -> R.mipmap.ic_society_moments_activity
                "ACTIVITY_SIGNUP" -> R.mipmap.ic_society_moments_activity
                "MEMBER_INCREASE" -> R.mipmap.ic_society_moments_member
                else -> R.mipmap.ic_society_moments_activity
            }
        }
    }

    data class PageView(
        val viewCount: Int?,
        val userAvatarList: List<String>?
    )

    data class LevelUpgrade(
        val preLevel: Int?,
        val preLevelImageUrl: String?,
        val nowLevel: Int?,
        val nowLevelImageUrl: String?
    )

    data class DropNft(
        val code: String?,
        val coverImageUrl: String?,
        val name: String?,
        val species: Int?,
        val type: Int?
    )

    /**
     * contentType is parsed straight into the PublishType enum rather than kept as a string.
     */
    data class ChannelPinTopContent(
        val contentId: String?,
        val contentCode: String?,
        val mediaType: String?,
        val mediaUrlList: List<String>?,
        val contentType: PublishType?,
        val pinTopUserAvatarUrl: String? = null,
        val pinTopUserKey: String? = null,
        val publishUserKey: String? = null
    )

    data class MemberIncrease(
        val memberCount: Int?,
        val userAvatarList: List<String>?
    )

    data class PublishAc(
        val contentId: String?,
        val activityId: String?,
        val contentCode: String?,
        val activityName: String?,
        val activityImageUrl: List<String>?,
        val publishUserKey: String? = null
    )

    data class ActivitySignup(
        val contentId: String?,
        val contentCode: String?,
        val activityId: String?,
        val activityName: String?,
        val activityImageUrl: List<String>?,
        val userAvatarList: List<String>?,
        val isLimit: Int?,
        val limitCount: Int?,
        val signupCount: Int?,
        val publishUserKey: String? = null
    )

}
