/*
 * Paging state for a list; defaults: loading page 1, 20 per page, no more pages.
 */
package me.torvarex.app.ui.common

data class PageDataState<T>(
    val isLoading: Boolean = true,
    val data: List<T> = emptyList(),
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false, //加载更多
    val canLoadMore: Boolean = false,
    val currentPage: Int = 1,
    val pageSize: Int = 20,
)
