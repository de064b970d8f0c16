package me.torvarex.app.network.entity

/**
 * 一键登录换取手机号 - 响应
 */
data class PhoneNumBean(
    val phoneNumber: String = ""
)
