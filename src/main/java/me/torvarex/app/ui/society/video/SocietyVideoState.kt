/*
 * Holds the video feed screen state: first-load and error flags, the loaded items, a paging cursor
 * and whether more pages remain.
 */
package me.torvarex.app.ui.society.video

import me.torvarex.app.network.entity.VideoFeedDataBean

data class SocietyVideoState(
    // 是否正在加载
    val isLoading: Boolean = true,
    // 是否错误
    val isError: Boolean = false,
    // 数据列表
    val dataList: List<VideoFeedDataBean.Data> = emptyList(),
    // 游标
    val cursorKey: String? = "",
    // 是否正在加载更多
    val isLoadingMore: Boolean = false,
    // 是否还有更多
    val hasMore: Boolean = true
)
