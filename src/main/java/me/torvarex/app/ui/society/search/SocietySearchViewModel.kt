/*
 * Holds the state of a society search screen in one immutable state flow, replacing it through
 * copy on every change. On creation it loads saved history for the current user and requests the
 * recommendation list. search requests a page of results, merges that page into the result list
 * and moves the searched text to the front of the history. The history is then written back to
 * key-value storage.
 */
package me.torvarex.app.ui.society.search

import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import me.torvarex.app.api.ApiService
import me.torvarex.app.common.ext.netErrorToast
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.base.BaseViewModel
import me.torvarex.app.utils.KVUtils

@HiltViewModel
class SocietySearchViewModel @Inject constructor(
    private val apiService: ApiService
) : BaseViewModel() {

    val societySearchState = MutableStateFlow(SocietySearchState())

    // 上次搜索值，相同则视为重复搜索
    var lastSearchStr = ""

    /**
     * Resolved on first use only. When it or its userKey is null, history is neither loaded nor
     * saved.
     */
    private val userInfo: UserInfo? by lazy {
        KVUtils.getUserInfo()
    }

    init {
        initSearchHistory()
        fetchRecommend()
    }

    fun search(content: String, isLoadMore: Boolean = false) {
        // Snapshot taken before the request. The success handler builds the page number and list
        // from this snapshot, not from the flow's current value.
        var state = societySearchState.value
        // lastSearchStr is set only on success, so repeating a failed search sends a new request.
        if (!isLoadMore && lastSearchStr == content) {
            // 属于重复搜索
            societySearchState.update { it.copy(showSearchResult = true) }
            return
        }
        if (!isLoadMore) {
            // 属于重新搜索
            state = state.copy(resultPage = 1)
        }
        societySearchState.update { it.copy(resultIsLoadingMore = isLoadMore) }

        // For example, a new search sends pageNum 1. Success then stores resultPage 2, so the next
        // load-more sends 2.
        val map = mapOf(
            "pageNum" to state.resultPage,
            "pageSize" to 20,
            "societyName" to content
        )

        apiService.searchSociety(map).asResult(viewModelScope)
            .bindLoading(loadingState)
            .collect {
                onSuccess { bean ->
                    val newList = state.searchResultList.toMutableList().apply {
                        // A new search discards earlier results, while load-more appends to them.
                        if (!isLoadMore) {
                            clear()
                        }
                        addAll(bean?.list ?: emptyList())
                    }
                    lastSearchStr = content
                    societySearchState.update {
                        it.copy(
                            searchResultList = newList,
                            showSearchResult = true,
                            // 页数+1
                            resultPage = state.resultPage + 1,
                            // 本次有数据则认为还有更多分页
                            resultCanLoadMore = bean?.list.isNullOrEmpty().not(),
                            resultIsLoadingMore = false
                        )
                    }
                }
                onError { code, msg ->
                    societySearchState.update { it.copy(resultIsLoadingMore = false) }
                    netErrorToast(code, msg)
                }
            }

        // With history [a, b], searching " b " removes b and inserts it at the front, giving [b,
        // a].
        val historyList =
            societySearchState.value.searchHistoryList.toMutableList().also {
                // 移除重复搜索
                it.remove(content.trim())
                it.add(0, content.trim())
            }
        societySearchState.update {
            it.copy(
                searchHistoryList = historyList
            )
        }
        saveSearchHistory()
    }

    fun fetchRecommend() {
        apiService.fetchRecommendList().asResult(viewModelScope)
            .collect {
                onSuccess { list ->
                    societySearchState.update { it.copy(recommentList = list ?: emptyList()) }
                }
            }
    }

    private fun initSearchHistory() {
        userInfo?.userKey?.let { key ->
            val historyStr = KVUtils.getString(key, "")
            if (historyStr.isNotEmpty()) {
                // Reverses the comma join in saveSearchHistory.
                val historyList = historyStr.split(",")
                societySearchState.update { it.copy(searchHistoryList = historyList) }
            }
        }
    }


    fun clearHistory() {
        societySearchState.update { it.copy(searchHistoryList = emptyList()) }
        // An empty list is stored as an empty string, which initSearchHistory reads back as no
        // history.
        saveSearchHistory()
    }

    private fun saveSearchHistory() {
        val historyList = societySearchState.value.searchHistoryList
        val outStr = historyList.joinToString(",")
        userInfo?.userKey?.let { key ->
            KVUtils.putString(key, outStr)
        }
    }

}
