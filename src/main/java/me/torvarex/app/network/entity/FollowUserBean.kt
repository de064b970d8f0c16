package me.torvarex.app.network.entity

/**
 * 添加关注 - 响应
 */
data class FollowUserBean(
    val addFollowFlag: Boolean? = false,
    val afterFollowStatus: Int? = 0
)
