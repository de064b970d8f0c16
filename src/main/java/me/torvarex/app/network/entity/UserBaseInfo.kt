/*
 * Holds one user's profile record as a plain data class: identity, contact details, province, city
 * and district codes with names, verification flags and tags. Equality and copy are generated from
 * all fields.
 */
package me.torvarex.app.network.entity

/**
 * Every property is nullable yet defaults to an empty string, zero, false or an empty list, so a
 * construction with no arguments holds no nulls.
 */
data class UserBaseInfo(
    val avatar: String? = "",
    val birthday: String? = "",
    val cityCode: String? = "",
    val cityName: String? = "",
    val constellation: String? = "",
    val districtCode: String? = "",
    val districtName: String? = "",
    val externalCode: String? = "",
    val fillDegree: Int? = 0,
    val genderType: Int? = 0,
    val id: String? = "",
    val identityVerified: Boolean? = false,
    val inviteCode: String? = "",
    val ipAddress: String? = "",
    val isReceiveNft: Boolean? = false,
    val nickname: String? = "",
    val phoneNum: String? = "",
    val provinceCode: String? = "",
    val provinceName: String? = "",
    val realName: String? = "",
    val signatureDescription: String? = "",
    val status: Int? = 0,
    val userKey: String? = "",
    val userTab: List<UserInfo.UserTab>? = listOf()
)
