package me.torvarex.app.network.entity

/**
 * No defaults, so all four values must be passed, even when null.
 */
data class ClaimRedPacket(
    val currencyType: String?,// 红包币种
    val instanceCode: String?,// 红包code
    val receiveAmount: Int?,// 入账金额
    val receiveUser: String?// 领取用户id
)
