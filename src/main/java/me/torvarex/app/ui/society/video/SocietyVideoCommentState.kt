/*
 * Holds paging and load status for one comment list, starting as loading at page 1 with 20 items
 * per page.
 */
package me.torvarex.app.ui.society.video

import me.torvarex.app.network.entity.SocietyCommentBean

data class SocietyVideoCommentState(

    val id: String = "",

    // 是否正在加载
    val isLoading: Boolean = true,

    // 是否错误
    val isError: Boolean = false,

    // 是否正在加载更多
    val isLoadingMore: Boolean = false,

    // 是否还有更多数据
    val hasMore: Boolean = true,

    // 是否正在刷新
    val isRefreshing: Boolean = false,

    // 当前页码
    val pageNum: Int = 1,

    // 每页数量
    val pageSize: Int = 20,

    // 总数量
    val total: Int = 0,

    val dataList: List<SocietyCommentBean> = emptyList(),
)
