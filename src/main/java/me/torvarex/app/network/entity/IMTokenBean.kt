package me.torvarex.app.network.entity

/**
 * IM创建访问令牌 - 响应
 */
data class IMTokenBean(
    val accessToken: String? = "",
    val expiresIn: Long? = 0,
    val userKey: String? = "",
    val uuid: String? = ""
)
