/*
 * Holds the immutable UI state for the society square screen. The `pages` default builds one
 * `SocietySquarePageState` per `tabArray` entry, so the number of pages follows the tab list.
 */
package me.torvarex.app.ui.society.square

import me.torvarex.app.network.entity.JoinedSocietyItem
import me.torvarex.app.network.entity.SocietySquareMomentsBean

/**
 * `isLoading` starts as true and `canLoadMore` starts as false, so a fresh state shows loading and
 * offers no paging until data arrives.
 */
data class SocietySquareState(
    val selectedId: String = "",
    val joinedSocietyList: List<JoinedSocietyItem> = emptyList(),
    val bannerList: List<String> = emptyList(),
    val isRefreshing: Boolean = false,
    val pages: List<SocietySquarePageState> = tabArray.map { SocietySquarePageState() },
    val currentPageIndex: Int = 0,
    val refreshWeb: Long = 0L,
    val momentsList: List<SocietySquareMomentsBean.SocietySquareMomentsItem> = emptyList(),
    val lastId: String = "",
    val canLoadMore: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isMineJoined: Boolean = false,
    val isLoading: Boolean = true,
    val toTop: String= "",
)
