/*
 * Holds a user's profile with every field nullable and defaulted, so an instance can be built from
 * partial data. Derived getters turn raw values into display values: the identity string into a
 * master flag, the level into an icon resource, genderType into the nested Gender enum, and the
 * region fields into a two-part address.
 */
package me.torvarex.app.network.entity

import me.torvarex.app.R

data class UserInfo(
    val age: String? = null,
    val avatar: String? = null,
    val birthday: String? = null,
    val cityCode: String? = null,
    val cityName: String? = null,
    val constellation: String? = null,
    val contentLikesCount: String? = null,
    val districtCode: String? = null,
    val districtName: String? = null,
    val focusOnMeCount: String? = null,
    val focusOnUserCount: String? = null,
    val followStatus: String? = null,
    val genderType: Int? = Gender.UNKNOW.genderType,
    val id: String? = null,
    val identity: String? = null,
    val identityVerified: Boolean? = false,
    val inviteCode: String? = null,
    val ipAddress: String? = null,
    val isReceiveNft: Boolean? = false,
    val ldwValue: Int? = null,
    val nickname: String? = null,
    val phoneNum: String? =null,
    val pilotCode: String? = null,
    val provinceCode: String? = null,
    val provinceName: String? = null,
    val realName: String? = null,
    val signatureDescription: String? = null,
    val status: Int? = null,
    val userKey: String? = null,
    val userTab: List<UserTab>? = null,
    val isOpenAsset: Boolean? = false,
    val isDisPersonal: Boolean? = false,
    val level: Int? = 0,
    val currentLdw: Int? = 0,
    val moveUpLdw: Int? = 0,
    val ldxNum: Double? = 0.0,
    val ldeNum: Double? = 0.0,
    val balances: Double? = 0.0,
    val incomeNum:Double? = 0.0,
    val expiresIn:Int? = null,
    val userMedal:String? = "",
    val avatarFrameUrl:String? = "",
    val registerFlag:Boolean? = false
) {

    // Matches the exact string only, so a null or differently cased identity gives false.
    val isMaster get() = identity == "LAND_LORD"

    // Levels 1 to 7 each get their own icon. A null level, the default 0, a negative level or
    // anything above 7 falls back to the default icon.
    val levelIcon
        get() = when (level) {
            1 -> R.mipmap.ic_level_v1
            2 -> R.mipmap.ic_level_v2
            3 -> R.mipmap.ic_level_v3
            4 -> R.mipmap.ic_level_v4
            5 -> R.mipmap.ic_level_v5
            6 -> R.mipmap.ic_level_v6
            7 -> R.mipmap.ic_level_v7
            else -> R.mipmap.ic_level_default
        }

    // 1 gives MALE and 2 gives FEMALE. Any other value gives UNKNOW, including 3 (UNKNOW's own
    // code and the field default) and null.
    val gender: Gender
        get() = when (genderType) {
            1 -> Gender.MALE
            2 -> Gender.FEMALE
            else -> Gender.UNKNOW
        }


    // For these province code prefixes, show city and district instead of province and city
    val displayAddress: Pair<String?, String?>
        get() {
            // A null provinceCode makes p null, which is not in the set, so province and city are
            // shown. For example, "310000" becomes "31" and yields Pair(cityName, districtName).
            val p = provinceCode?.take(2)
            val isMunicipality = setOf<String?>("11","12","31","50","74").contains(p)
            return if (isMunicipality) {
                Pair(cityName, districtName)
            } else {
                Pair(provinceName, cityName)
            }
        }

    // The genderType codes here must match the numbers the gender getter checks.
    enum class Gender(val genderType: Int, val display: String,val defaultAvatar:Int) {
        MALE(1, "男",R.mipmap.ic_default_avatar_male), FEMALE(2, "女",R.mipmap.ic_default_avatar_female), UNKNOW(
            3,
            "未知",R.mipmap.ic_default_avatar_unknow
        )
    }

    // Each UserTab is one entry of the userTab list, and all of its fields may be null.
    data class UserTab(
        val picUrl: String?,
        val tabCode: String?,
        val tabName: String?
    )
}
