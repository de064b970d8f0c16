/*
 * Appends a fetched page of followed users to the list in currentState and advances the paging
 * fields in followUserListState.
 */
package me.torvarex.app.ui.publish

import kotlinx.coroutines.flow.update
import me.torvarex.app.network.entity.FollowUserListBean
import me.torvarex.app.ui.publish.follow.FollowListState

internal suspend fun PublishViewModel.handleFollowUserList(
    bean: FollowUserListBean,
    currentState: FollowListState
) {
    val followUserList = buildList {
        addAll(currentState.userList)
        addAll(bean.list ?: emptyList())
    }
    followUserListState.update {
        // hasMore stays true while fewer users are held than total, e.g. 20 of 45; a null total
        // makes it false.
        it.copy(
            isLoading = false,
            isLoadingMore = false,
            hasMore = followUserList.size < (bean.total ?: 0),
            currentPage = currentState.currentPage + 1,
            userList = followUserList
        )
    }
}
