/*
 * Holds one page of followed users as a nullable list plus the overall total count.
 */
package me.torvarex.app.network.entity

/**
 * 分页查询关注列表 - 响应
 */
data class FollowUserListBean(
    val list: List<FollowUserData>? = listOf(),
    val total: Int? = 0
) {
    data class FollowUserData(
        val userKey: String? = "",
        val avatar: String? = "",
        val nickName: String? = ""
    )
}
