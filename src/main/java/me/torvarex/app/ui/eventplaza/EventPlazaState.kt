/*
 * Holds the event plaza screen's UI state: loaded items, paging position, and the loading,
 * load-more and error flags.
 */
package me.torvarex.app.ui.eventplaza

import me.torvarex.app.network.entity.EventPlazaBean

data class EventPlazaState(
    val dataList: List<EventPlazaBean.EventPlazaContent> = emptyList(),
    val canLoadMore: Boolean = false,
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val isError: Boolean = false,
    val pageNum: Int = 1
)
