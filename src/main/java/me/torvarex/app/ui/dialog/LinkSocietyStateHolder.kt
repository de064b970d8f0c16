/*
 * Keeps Compose-observable paging state for a dialog that links societies: the user's joined
 * societies and five kinds of linked goods, one state per type code. It gets ApiService through a
 * Hilt entry point because it is built outside injection, runs requests in its own IO scope, and
 * appends each returned page to the matching state. Callers reset the goods pages before a fresh
 * load, call a fetch function once per page, and call onCleared to cancel the scope when done.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import me.torvarex.app.api.ApiService
import me.torvarex.app.di.accessor.ApiServiceAccessor
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.SocietyDetailBean
import me.torvarex.app.network.entity.SocietyLinkGoodsListBean
import me.torvarex.app.ui.common.PageDataState

class LinkSocietyStateHolder(context: Context) {

    /**
     * SupervisorJob keeps one failed request from cancelling the others; the scope ends only in
     * onCleared.
     */
    val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // 使用 EntryPointAccessor 在 Hilt 外部安全地获取依赖实例
    val apiService: ApiService

    // -- 状态管理 --
    var joinedSocietyListState by mutableStateOf(PageDataState<SocietyDetailBean>())

    init {
        // 通过 Hilt 的 EntryPointAccessors 获取 ApiService 实例
        val entryPoint = EntryPointAccessors.fromApplication(
            context,
            ApiServiceAccessor::class.java
        )
        apiService = entryPoint.apiService
    }

    // --- 社团商品相关的状态 ---
    var shopPageState by mutableStateOf(PageDataState<SocietyLinkGoodsListBean.Shop>())
    var activityPageState by mutableStateOf(PageDataState<SocietyLinkGoodsListBean.Activity>())
    var goodsPageState by mutableStateOf(PageDataState<SocietyLinkGoodsListBean.GoodsSpu>())
    var disSpuGoodsPageState by mutableStateOf(PageDataState<SocietyLinkGoodsListBean.DisSpuGoods>())
    /**
     * Type code 4 results go here, filled from the response's goods list.
     */
    var nftPageState by mutableStateOf(PageDataState<SocietyLinkGoodsListBean.Goods>())

    /**
     * 重置所有关联商品的分页状态。
     */
    fun resetPageState() {
        // joinedSocietyListState is not reset here, so the joined list keeps its pages and current
        // page number.
        shopPageState = PageDataState()
        activityPageState = PageDataState()
        goodsPageState = PageDataState()
        nftPageState = PageDataState()
        disSpuGoodsPageState = PageDataState()
    }

    /**
     * 一个通用的分页数据获取函数。
     */
    private fun <T> fetchGenericPageData(
        pageState: PageDataState<T>,
        onStateUpdate: (PageDataState<T>) -> Unit,
        commonParams: Map<String, Any>,
        dataExtractor: (SocietyLinkGoodsListBean) -> List<T>?
    ) {
        // Paging keys come after commonParams, so they win if the caller's map has the same keys.
        val params = commonParams + mapOf(
            "pageNum" to pageState.currentPage,
            "pageSize" to pageState.pageSize
        )

        // Existing data means this call appends a later page, so only isLoadingMore is set; an
        // empty state is a first load and shows isLoading.
        val loadingState = if (pageState.data.isNotEmpty()) pageState.copy(isLoadingMore = true)
        else pageState.copy(isLoading = true)
        onStateUpdate(loadingState)

        apiService.fetchSocietyLinkGoods(params)
            .asResult(coroutineScope)
            .collect {
                onSuccess { data ->
                    val newList = dataExtractor(data) ?: emptyList()
                    // New items are appended to the snapshot taken when the request began, not to
                    // whatever the state holds when the response arrives.
                    val updatedData = loadingState.data.toMutableList().apply { addAll(newList) }

                    // canLoadMore example with total 45 and 20 items per page: 20 and 40 give
                    // true, 45 gives false, and a null or zero total always gives false. An empty
                    // result keeps page 1 so the same page is asked for again.
                    onStateUpdate(
                        loadingState.copy(
                            isLoading = false,
                            data = updatedData,
                            isLoadingMore = false,
                            canLoadMore = (data.total ?: 0) > 0 && updatedData.size < (data.total ?: 0),
                            currentPage = if (updatedData.isEmpty()) 1 else loadingState.currentPage + 1
                        )
                    )
                }
                // On error the flags are cleared but data and page are kept, so the next call
                // retries the same page.
                onError { _, _ ->
                    onStateUpdate(loadingState.copy(isLoading = false, isLoadingMore = false))
                }
            }
    }

    /**
     * 获取社团关联的商品列表。
     */
    fun fetchSocietyGoods(type: Int, societyId: String, merchantCode: String) {
        val commonParams = mapOf(
            "isPage" to true,
            "societyId" to societyId,
            "merchantCode" to merchantCode,
            "type" to type
        )

        // Type codes map to states as 1 shop, 2 activity, 3 goods SPU, 4 goods, 5 distribution
        // SPU; any other code sends no request.
        when (type) {
            1 -> fetchGenericPageData(shopPageState, { shopPageState = it }, commonParams) { it.shop }
            2 -> fetchGenericPageData(activityPageState, { activityPageState = it }, commonParams) { it.activity }
            3 -> fetchGenericPageData(goodsPageState, { goodsPageState = it }, commonParams) { it.goodsSpu }
            5 -> fetchGenericPageData(disSpuGoodsPageState, { disSpuGoodsPageState = it }, commonParams) { it.disSpuGoods }
            4 -> fetchGenericPageData(nftPageState, { nftPageState = it }, commonParams) { it.goods }
        }
    }


    /**
     * 获取用户已加入的社团列表。
     */
    fun fetchJoinedSocietyListBean() {
        // This list always uses 20 per page, unlike the goods lists, which use their state's
        // pageSize.
        val params = mapOf(
            "pageNum" to joinedSocietyListState.currentPage,
            "pageSize" to 20,
            "isPage" to true
        )

        // A first load sets no loading flag here, so isLoading stays at whatever the state already
        // holds.
        if (joinedSocietyListState.data.isNotEmpty()) {
            joinedSocietyListState = joinedSocietyListState.copy(isLoadingMore = true)
        }

        apiService.fetchJoinedSocietyList(params)
            .asResult(coroutineScope)
            .collect {
                onSuccess { data ->
                    val newSocieties: MutableList<SocietyDetailBean> =
                        joinedSocietyListState.data.toMutableList().apply {
                            addAll(
                                data?.list
                                    ?: emptyList()
                            )
                        }
                    // The page number goes up even when the response has no items. Example: total
                    // 30 gives canLoadMore true after 20 items and false after 30.
                    joinedSocietyListState = joinedSocietyListState.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        data = newSocieties,
                        canLoadMore = newSocieties.size < (data?.total ?: 0),
                        currentPage = joinedSocietyListState.currentPage + 1
                    )
                }
                onError { _, _ ->
                    joinedSocietyListState =
                        joinedSocietyListState.copy(
                            isLoading = false,
                            isLoadingMore = false
                        )
                }
            }
    }

    fun onCleared() {
        // Cancelling stops responses still being collected, and the holder cannot run requests
        // afterwards.
        coroutineScope.cancel()
    }

}
