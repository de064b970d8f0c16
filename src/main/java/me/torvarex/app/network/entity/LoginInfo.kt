/*
 * Holds the tokens and profile fields a login returns; registerFlag, nickname and birthday may be
 * null.
 */
package me.torvarex.app.network.entity

data class LoginInfo(
    val token: String,
    val refreshToken: String,
    val genderType: Int,
    val registerFlag: Boolean?,
    val nickname: String?,
    val birthday: String?,
)
