package me.torvarex.app.ui.publish.follow

import me.torvarex.app.network.entity.FollowUserListBean

/**
 * UI state for FollowListScreen
 */
data class FollowListState(
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = true,
    val currentPage: Int = 1,
    val userList: List<FollowUserListBean.FollowUserData> = emptyList()
)
