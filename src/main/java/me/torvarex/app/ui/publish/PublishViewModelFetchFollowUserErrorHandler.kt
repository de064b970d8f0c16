/*
 * Error callback for the follow-list fetch: it shows a network error toast, then sets the first
 * two positional fields of the follow list state to false.
 */
package me.torvarex.app.ui.publish

import kotlinx.coroutines.flow.update
import me.torvarex.app.common.ext.netErrorToast
import me.torvarex.app.ui.publish.follow.FollowListState

/**
 * 关注列表错误回调处理器
 */
internal class PublishViewModelFetchFollowUserErrorHandler(
    private val model: PublishViewModel
) : suspend (Int, String) -> Unit {

    override suspend fun invoke(code: Int, message: String) {
        netErrorToast(code, message)
        // 重置前两个状态标记
        model.followUserListState.update { it.copy(false, false) }
    }

}
