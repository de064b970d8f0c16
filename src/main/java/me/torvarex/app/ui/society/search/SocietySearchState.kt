/*
 * Holds the search screen's state in one immutable value, covering the query, history, paged
 * results with their load-more flags, and recommendations.
 */
package me.torvarex.app.ui.society.search

import me.torvarex.app.network.entity.SocietyRecommentData
import me.torvarex.app.network.entity.SocietySquareBean

/**
 * The defaults describe a fresh screen: empty query, page 1, no results, and load-more off.
 */
data class SocietySearchState(
    val searchText: String = "", // 搜索框中的文字
    val searchHistoryList: List<String> = listOf(), // 搜索历史
    val searchResultList: List<SocietySquareBean> = listOf(), // 搜索结果列表
    val showSearchResult: Boolean = false, // 展示搜索结果，不展示推荐、历史
    val resultPage: Int = 1,  // 搜索结果的页码
    val resultCanLoadMore: Boolean = false,  // 可以加载更多
    val resultIsLoadingMore: Boolean = false,  // 结果是否在加载中
    val recommentList: List<SocietyRecommentData> = listOf(),  // 推荐列表
)
