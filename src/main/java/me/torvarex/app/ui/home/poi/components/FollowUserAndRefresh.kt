/*
 * Follows a user and, only when the view model reports success, records the follow for the item,
 * bumps a refresh timestamp and shows a toast.
 */
package me.torvarex.app.ui.home.poi.components

import androidx.compose.runtime.MutableState

import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.ui.home.HomeViewModel

/**
 * 后台关注用户，成功后更新关注状态并刷新
 */
internal suspend fun followUserAndRefresh(
    viewModel: HomeViewModel,
    userKey: String,
    bizId: String,
    refreshFlag: MutableState<Long>
) {
    // On false nothing is updated and no toast appears.
    if (viewModel.followUser(userKey, false)) {
        // 更新关注状态
        viewModel.updateFollowState(bizId, userKey)
        // 更新后强制刷新
        refreshFlag.value = System.currentTimeMillis()
        singleToast("关注成功")
    }
}
