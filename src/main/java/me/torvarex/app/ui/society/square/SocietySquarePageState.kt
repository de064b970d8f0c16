/*
 * Immutable snapshot of one square list's items, loading flags, next page and error, updated by
 * copy.
 */
package me.torvarex.app.ui.society.square

import me.torvarex.app.network.entity.SocietySquareBean

data class SocietySquarePageState(
    val items: List<SocietySquareBean> = emptyList(),
    val isLoading: Boolean = false,       // 下拉刷新中
    val isLoadingMore: Boolean = false,   // 加载更多中
    val canLoadMore: Boolean = true,
    val page: Int = 1,
    val error: String? = null,
)
