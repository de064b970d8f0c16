/*
 * Carries invite type, phone number, nickname and an NFT-receipt flag; every field defaults to
 * null.
 */
package me.torvarex.app.network.entity

data class UpInviteUserInfo(
    val inviteType: String? = null,
    val phoneNum: String? = null,
    val nickName: String? = null,
    val isReceiveNft: Boolean? = null
)
