/*
 * Keeps two separate state flows: one for a paged video feed and one for the comment sheet of a
 * single video, which is identified by the id held in the comment state. Feed and comment-list
 * fetches read their cursor or page number from the current state, call the API, and then fold the
 * response back in with update. Comment work has to begin with initCommentData, because
 * fetchCommentCount and fetchCommentList read their id from commentStateFlow. The like, follow,
 * add and reply calls suspend until a result arrives and only return whether it was a success,
 * without changing either state.
 */
package me.torvarex.app.ui.society.video

import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import me.torvarex.app.api.ApiService
import me.torvarex.app.common.ext.netErrorToast
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.SocietyCommentBean
import me.torvarex.app.network.entity.VideoFeedDataBean
import me.torvarex.app.ui.base.ApiResult
import me.torvarex.app.ui.base.BaseViewModel

/**
 * Every request is wrapped with asResult and given either viewModelScope or a coroutine launched
 * in it.
 */
@HiltViewModel
class SocietyVideoViewModel @Inject constructor(
    private val apiService: ApiService
): BaseViewModel() {
    /**
     * The cursorKey from the last successful page drives the next fetch, and a null cursor turns
     * hasMore false.
     */
    val societyVideoStateFlow = MutableStateFlow(SocietyVideoState())
    /**
     * initCommentData replaces this state as a whole, and fetchCommentCount matches its id against
     * the code of each feed item.
     */
    val commentStateFlow = MutableStateFlow(SocietyVideoCommentState())
    /**
     * The default empty notContentCode is still sent, so the key is always present in the request.
     */
    fun fetchVideoFeedData(notContentCode: String = ""){
        val params = mapOf(
            "cursorKey" to (societyVideoStateFlow.value.cursorKey ?: ""),
            "notContentCode" to notContentCode,
            "limit" to 20
        )
        // Three cases: after an error a retry goes back to the full loading state; during the
        // first load the loading flag stays set; otherwise the call is a next-page fetch and only
        // sets isLoadingMore.
        societyVideoStateFlow.update {
            if(it.isError){
                it.copy(isLoading = true, isError = false)
            } else if(it.isLoading) {
                it.copy(isError = false, isLoadingMore = false)
            } else {
                it.copy(isLoadingMore = true)
            }
        }
        apiService.fetchVideoFeed(params).asResult(viewModelScope)
            .collect{
                onSuccess {
                    // New items are appended to the existing list and null entries are dropped.
                    // For example, with 20 items held, a page of 20 and a non-null cursor gives 40
                    // items and hasMore true. A null response adds nothing and clears the cursor,
                    // so paging stops.
                    societyVideoStateFlow.update {state->
                        val dataList = state.dataList.toMutableList().apply {
                            addAll(it?.dataList?.filterNotNull() ?: emptyList())
                        }
                        state.copy(
                            isError = false,
                            isLoading = false,
                            dataList = dataList,
                            cursorKey = it?.cursorKey,
                            hasMore = it?.cursorKey != null,
                            isLoadingMore = false
                        )
                    }
                }
                // A toast is shown. If the failure happens during the full load, the state
                // switches to the error state. If the next page fails, only isLoadingMore is
                // cleared and the items already shown are kept.
                onError { code, message ->
                    netErrorToast(code, message)
                    societyVideoStateFlow.update { state ->
                        if (state.isLoading) {
                            state.copy(isLoading = false, isError = true)
                        } else {
                            state.copy(isLoadingMore = false)
                        }
                    }
                }
            }
    }
    /**
     * The user key is sent as bizCode, with bizSource fixed to user. bindLoading(loadingState) is
     * applied only when showLoading is set. The result is awaited in both cases and reduced to a
     * success flag.
     */
    suspend fun followUser(userKey:String, showLoading:Boolean = true):Boolean{
        return  apiService.followUser(mapOf("bizCode" to userKey, "bizSource" to "user"))
            .asResult(viewModelScope).run {
                if(showLoading){
                    bindLoading(loadingState)
                }
                awaitResult()
            } is ApiResult.Success
    }
    // isLike is the current state: a liked item gets unliked, otherwise liked
    suspend fun likeOrDislike(code: String,isLike:Boolean):Boolean{
        val params = mapOf("contentCode" to code)
        val dataFlow = if(isLike) apiService.dislikeContent(params) else apiService.likeContent(params)
        // Feed state is not changed here; only whether the request succeeded is returned.
        val result = dataFlow.asResult(viewModelScope).awaitResult()
        return  result is ApiResult.Success
    }
    /**
     * This is the same toggle as likeOrDislike but for a comment: code is sent as contentId and id
     * names the comment.
     */
    suspend fun likeOrDislikeComment(code: String, id:String,isLike:Boolean):Boolean{
        val params = mapOf(
            "contentId" to code,
            "id" to id
        )
        val dataFlow = if(isLike) apiService.dislikeComment(params) else apiService.likeComment(params)
        val result = dataFlow.asResult(viewModelScope).awaitResult()
        return  result is ApiResult.Success
    }
    /**
     * The comment sheet's id is used both as the request key and to find the feed item whose code
     * matches, so the feed and the sheet show the same count. A null count leaves that item's
     * commentCount null, but sets the sheet total to 0.
     */
    fun fetchCommentCount(){
        apiService.fetchCommentCount(mapOf(
            "id" to commentStateFlow.value.id
        )).asResult(viewModelScope).collect{
            onSuccess { count ->
                societyVideoStateFlow.update {
                    val list = it.dataList.map { data->
                        if(data.code == commentStateFlow.value.id){
                            data.copy(
                                commentCount = count
                            )
                        } else {
                            data
                        }
                    }
                    it.copy(dataList = list)
                }
                commentStateFlow.update {
                    it.copy(
                        total = count ?: 0
                    )
                }
            }
        }
    }
    /**
     * isRefreshing is set before fetching so that fetchCommentList requests page 1 and replaces
     * the list instead of appending to it. The count is reloaded as well.
     */
    fun refreshComments() {
        commentStateFlow.update {
            it.copy(
                isRefreshing = true
            )
        }
        fetchCommentCount()
        fetchCommentList()
    }
    /**
     * isLoadingMore only marks the state. The page requested is still pageNum, which was advanced
     * by the last successful load.
     */
    fun loadMoreComments() {
        commentStateFlow.update {
            it.copy(
                isLoadingMore = true
            )
        }
        fetchCommentList()
    }
    /**
     * A new state for this id discards the paging and lists of the previous video before both
     * requests start.
     */
    fun initCommentData(id: String) {
        commentStateFlow.value = SocietyVideoCommentState(id)
        fetchCommentCount()
        fetchCommentList()
    }
    /**
     * The page number comes from state: 1 while refreshing, otherwise pageNum.
     */
    private fun fetchCommentList(){
        val params = mapOf(
            "id" to commentStateFlow.value.id,
            "pageNumber" to if (commentStateFlow.value.isRefreshing) 1 else commentStateFlow.value.pageNum,
            "pageSize" to commentStateFlow.value.pageSize
        )
        apiService.fetchCommentList(params).asResult(viewModelScope).collect{
            onSuccess { page ->
                val newData = page.filterNotNull()
                commentStateFlow.update {
                    val dataList = if (it.isRefreshing) {
                        newData
                    } else {
                        it.dataList.toMutableList().apply { addAll(newData) }
                    }
                    // A full page is taken to mean more may follow. With pageSize 10, a page of 10
                    // keeps hasMore true, and a page of 7 or 0 ends paging. pageNum advances only
                    // on success.
                    it.copy(
                        isLoading = false,
                        isError = false,
                        isLoadingMore = false,
                        hasMore = newData.isNotEmpty() && newData.size == it.pageSize,
                        isRefreshing = false,
                        // A refresh fetched page 1, so the next load asks for page 2.
                        pageNum = (if (it.isRefreshing) 1 else it.pageNum) + 1,
                        dataList = dataList
                    )
                }
            }
            // A failed refresh or load-more keeps the current list and just clears both flags.
            // Only a failure with neither flag set, which is the first load, marks the sheet as
            // errored. No toast is shown on this path.
            onError { code, msg ->
                commentStateFlow.update {
                    if(it.isRefreshing || it.isLoadingMore){
                        it.copy(
                            isLoadingMore = false,
                            isRefreshing = false
                        )
                    } else {
                        it.copy(
                            isLoading = false,
                            isError = true,
                        )
                    }
                }
            }
        }
    }
    /**
     * The text is wrapped in the same ContentFormat type that feed items use, and the caller gets
     * only a success flag.
     */
    suspend fun addComment(id: String, content: String): Boolean {
        val params = mapOf(
            "contentId" to id,
            "contentFormat" to VideoFeedDataBean.Data.ContentFormat(content = content)
        )
        val result = apiService.addComment(params).asResult(viewModelScope).awaitResult()
        return result is ApiResult.Success
    }
    suspend fun replyComment(
        contentId: String,
        parentId: String,
        toReplyId: String,
        toReplyUserKey: String,
        content: String
    ):Boolean{
        // All four ids are passed through unchanged; the sheet state is left for the caller to
        // update.
        val params = mapOf(
            "contentId" to contentId,
            "parentId" to parentId,
            "toReplyId" to toReplyId,
            "toReplyUserKey" to toReplyUserKey,
            "contentFormat" to VideoFeedDataBean.Data.ContentFormat(content = content)
        )
        val result = apiService.replyComment(params).asResult(viewModelScope).awaitResult()
        return result is ApiResult.Success
    }
    /**
     * Loads the next page of replies under one top-level comment. It uses the page counter stored
     * on that comment and a fixed page size of 10.
     */
    fun fetchMoreChildComment(bean: SocietyCommentBean) {
        val params = mapOf(
            "contentId" to (bean.contentId ?: ""),
            "parentId" to (bean.id ?: ""),
            "pageNumber" to bean.childCommentCurrentPageNum,
            "pageSize" to 10
        )
        apiService.fetchChildComment(params).asResult(viewModelScope).collect(){
            onSuccess { page ->
                val newdata = page.filterNotNull()
                commentStateFlow.update {
                    // Only the entry whose id matches gets the new replies appended and its page
                    // counter incremented; all other entries are returned as they are.
                    val list = it.dataList.map { data ->
                        if(data.id == bean.id){
                            data.copy(
                                childContentCommentList =  data.childContentCommentList?.toMutableList()?.apply {
                                    addAll(newdata)
                                },
                                childCommentCurrentPageNum = data.childCommentCurrentPageNum + 1
                            )
                        } else {
                            data
                        }
                    }
                    it.copy(dataList = list)
                }
            }
            onError { code, message ->
                netErrorToast(code, message)
            }
        }
    }

    /**
     * Runs in its own coroutine in viewModelScope and passes that coroutine's scope to asResult.
     */
    fun deleteComment(bean: SocietyCommentBean) {
        viewModelScope.launch {
            apiService.deleteComment(mapOf("id" to (bean.id ?: ""))).asResult(this).awaitResult().apply {
                if(this is ApiResult.Success) {
                    singleToast("删除成功")
                    // drop the comment both from the top level and from every reply list
                    commentStateFlow.update {
                        // Filtering both levels lets the same call remove either a top-level
                        // comment or a reply without knowing which one it is. Afterwards the count
                        // is fetched again rather than decremented locally.
                        val list = it.dataList
                            .filter { d -> d.id != bean.id }
                            .map { i ->
                                i.copy(
                                    childContentCommentList = i.childContentCommentList?.filter { c -> c.id != bean.id }
                                )
                            }
                        it.copy(dataList = list)
                    }
                    fetchCommentCount()
                } else {
                    singleToast("删除失败")
                }
            }

        }
    }

    /**
     * On success the whole comment list is reloaded from page 1 instead of moving the comment
     * locally. On failure the list is left unchanged.
     */
    fun pinComment(bean: SocietyCommentBean) {
        viewModelScope.launch {
            // toggles the pin: sort 1 means pinned
            apiService.pinComment(
                mapOf(
                    "id" to (bean.id ?: ""),
                    "sort" to if(bean.sort == 1)0 else 1
                )
            ).asResult(this).awaitResult().apply {
                if(this is ApiResult.Success) {
                    singleToast("置顶成功")
                    refreshComments()
                } else {
                    singleToast("置顶失败")
                }
            }
        }
    }
}
