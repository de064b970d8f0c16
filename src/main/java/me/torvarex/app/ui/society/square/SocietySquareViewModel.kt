package me.torvarex.app.ui.society.square

import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import me.torvarex.app.api.ApiService
import me.torvarex.app.common.ext.netErrorToast
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.JoinedSocietyItem
import me.torvarex.app.network.entity.SocietyDetailBean
import me.torvarex.app.ui.base.BaseViewModel

@HiltViewModel
class SocietySquareViewModel @Inject constructor(
    private val apiService: ApiService
) : BaseViewModel() {

    val societySquareState = MutableStateFlow(SocietySquareState())

    /**
     * The society found by querySociety; null until a query succeeds.
     */
    val querySocietyState = MutableStateFlow<SocietyDetailBean?>(null)

    /**
     * Selects a society; an empty id goes back to the square. A society that is not among the
     * joined ones is shown as a temporary entry (isTemp) at the top of the list, replacing any
     * earlier temporary entry.
     */
    fun updateSelectedSociety(societyId: String, coverImage: String) {
        societySquareState.update { state ->
            val joined = state.joinedSocietyList.filter { it.isTemp != true }
            val list = if (societyId.isNotEmpty() && joined.none { it.societyId == societyId }) {
                listOf(JoinedSocietyItem(societyId = societyId, coverImage = coverImage, isTemp = true)) + joined
            } else {
                joined
            }
            state.copy(selectedId = societyId, joinedSocietyList = list)
        }
    }

    /**
     * A new value makes the society's web page reload.
     */
    fun refreshWeb() {
        societySquareState.update { it.copy(refreshWeb = System.currentTimeMillis()) }
    }

    /**
     * Loads the joined societies. The temporary entry of a selected society that is still not
     * joined stays at the top.
     */
    fun fetchJoinedSocietyList() {
        val map = mapOf(
            "pageNum" to 1,
            "pageSize" to 100
        )
        apiService.joinedSocietyList(map).asResult(viewModelScope).collect(true) {
            onSuccess { bean ->
                societySquareState.update { state ->
                    val joined = bean?.list ?: emptyList()
                    val temp = state.joinedSocietyList.filter { item ->
                        item.isTemp == true && item.societyId == state.selectedId &&
                                joined.none { it.societyId == item.societyId }
                    }
                    state.copy(joinedSocietyList = temp + joined)
                }
            }
            onError { code, message ->
                netErrorToast(code, message)
            }
        }
    }

    /**
     * Loads the moments of the square. A refresh starts again from the newest moment and replaces
     * the list; otherwise the page after lastId is appended. isMineJoined limits the moments to
     * the joined societies.
     */
    fun fetchSquareMoments(isRefresh: Boolean) {
        val state = societySquareState.value
        if (!isRefresh && (state.isLoadingMore || !state.canLoadMore)) return
        if (!isRefresh) {
            societySquareState.update { it.copy(isLoadingMore = true) }
        }
        val map = mapOf(
            "lastId" to if (isRefresh) "" else state.lastId,
            "pageSize" to 20,
            "isJoin" to state.isMineJoined
        )
        apiService.fetchSocietySquareMoments(map).asResult(viewModelScope).collect {
            onSuccess { bean ->
                societySquareState.update {
                    val page = bean.list ?: emptyList()
                    it.copy(
                        momentsList = if (isRefresh) page else it.momentsList + page,
                        lastId = bean.lastId ?: "",
                        // An empty page ends paging.
                        canLoadMore = page.isNotEmpty(),
                        isLoading = false,
                        isRefreshing = false,
                        isLoadingMore = false
                    )
                }
            }
            onError { code, message ->
                societySquareState.update {
                    it.copy(isLoading = false, isRefreshing = false, isLoadingMore = false)
                }
                netErrorToast(code, message)
            }
        }
    }

    fun refresh() {
        societySquareState.update { it.copy(isRefreshing = true) }
        fetchSquareMoments(true)
    }

    fun loadMore() = fetchSquareMoments(false)

    /**
     * Switches the category tab; a tab is loaded the first time it is shown.
     */
    fun onPageChanged(page: Int) {
        val state = societySquareState.value
        if (page !in state.pages.indices) return
        societySquareState.update { it.copy(currentPageIndex = page) }
        val pageState = state.pages[page]
        if (pageState.items.isEmpty() && !pageState.isLoading) {
            fetchSquarePage(page, true)
        }
    }

    /**
     * Loads one category tab's societies, page by page; a refresh starts again at page 1.
     */
    fun fetchSquarePage(index: Int, isRefresh: Boolean) {
        val pageState = societySquareState.value.pages.getOrNull(index) ?: return
        if (pageState.isLoading || pageState.isLoadingMore) return
        if (!isRefresh && !pageState.canLoadMore) return
        val pageNum = if (isRefresh) 1 else pageState.page
        updatePage(index) {
            if (isRefresh) it.copy(isLoading = true, error = null) else it.copy(isLoadingMore = true, error = null)
        }
        val map = mapOf(
            "pageNum" to pageNum,
            "pageSize" to 20,
            "type" to tabArray[index].type
        )
        apiService.getSquareStatList(map).asResult(viewModelScope).collect {
            onSuccess { bean ->
                val items = bean.list ?: emptyList()
                updatePage(index) {
                    it.copy(
                        items = if (isRefresh) items else it.items + items,
                        isLoading = false,
                        isLoadingMore = false,
                        canLoadMore = items.isNotEmpty(),
                        page = pageNum + 1,
                        error = null
                    )
                }
            }
            onError { code, message ->
                updatePage(index) { it.copy(isLoading = false, isLoadingMore = false, error = message) }
                netErrorToast(code, message)
            }
        }
    }

    private fun updatePage(index: Int, transform: (SocietySquarePageState) -> SocietySquarePageState) {
        societySquareState.update { state ->
            state.copy(pages = state.pages.mapIndexed { i, page -> if (i == index) transform(page) else page })
        }
    }

    /**
     * Looks a society up by its code (e.g. 38ND); the result lands in querySocietyState.
     */
    fun querySociety(societyCode: String) {
        apiService.getSocietyDetail(mapOf("societyCode" to societyCode)).asResult(viewModelScope)
            .bindLoading(loadingState)
            .collect {
                onSuccess { bean ->
                    querySocietyState.value = bean
                }
                onError { code, message ->
                    netErrorToast(code, message)
                }
            }
    }
}
