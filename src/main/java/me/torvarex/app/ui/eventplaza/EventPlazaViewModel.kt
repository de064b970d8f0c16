/*
 * Loads event plaza content page by page and toggles likes, publishing everything through one
 * state flow. fetchEvents runs once when the view model is created and again whenever more items
 * are wanted. Each successful page is appended to dataList and advances pageNum, so the next call
 * requests the following page. likeOrCancel updates the matching item's like flag, count and liker
 * avatars locally, only after the server accepts the request.
 */
package me.torvarex.app.ui.eventplaza

import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import me.torvarex.app.api.ApiService
import me.torvarex.app.common.ext.netErrorToast
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.EventPlazaBean
import me.torvarex.app.ui.base.BaseViewModel
import me.torvarex.app.utils.KVUtils

@HiltViewModel
class EventPlazaViewModel @Inject constructor(private val apiService: ApiService) : BaseViewModel() {

    /**
     * Starts with isLoading true, so the screen shows a loading state before the first response
     * arrives.
     */
    val eventPlazaStateFlow = MutableStateFlow(EventPlazaState())

    init {
        fetchEvents()
    }

    fun fetchEvents(){
        // Skips the call while a later page is in flight, so the same pageNum is not requested
        // twice.
        if (eventPlazaStateFlow.value.isLoadingMore){
            return
        }
        // Without a logged-in user key no request is made
        val map = mapOf("pageNum" to eventPlazaStateFlow.value.pageNum,
            "pageSize" to 20,"userKey" to (KVUtils.getUserInfo()?.userKey ?: return), "type" to 1)
        // The first page relies on the initial isLoading flag, so only later pages set
        // isLoadingMore.
        if (eventPlazaStateFlow.value.dataList.isNotEmpty()) {
            eventPlazaStateFlow.update { it.copy(isLoadingMore = true) }
        }
        apiService.fetchEventPlaza(map).asResult(viewModelScope).collect {
            onSuccess { bean ->
                eventPlazaStateFlow.update {
                    val newList = it.dataList.toMutableList()
                    newList.addAll(bean.list ?: emptyList())
                    // canLoadMore turns false once a page comes back null or empty; pageNum still
                    // advances on every success.
                    it.copy(dataList = newList, canLoadMore = !bean.list.isNullOrEmpty(), isLoading = false, isLoadingMore = false, isError = false, pageNum = it.pageNum + 1)
                }
            }
            onError { code, message ->
                if (eventPlazaStateFlow.value.dataList.isEmpty()) {
                    eventPlazaStateFlow.update {
                        it.copy(isLoading = false, isError = true)
                    }
                } else {
                    eventPlazaStateFlow.update {
                        it.copy(isLoadingMore = false)
                    }
                    netErrorToast(code,message)
                }
            }
        }
    }

    fun likeOrCancel(id:String){
        val userInfo =  KVUtils.getUserInfo()
        // Without a logged-in user key no request is made
        val map = mapOf("contentId" to id,"userKey" to (userInfo?.userKey ?: return))
        apiService.likeOrCancel(map).asResult(viewModelScope).collect(true) {
            onSuccess {
                eventPlazaStateFlow.update {
                    it.copy(dataList = it.dataList.map {  event ->
                        if (event.code == id) {
                            // A value of 1 means the item is currently liked, so this request
                            // removes the like.
                            val isLike = event.isLike == 1
                            var likeCount = event.likeCount
                            // The count is only adjusted when it is numeric: "5" becomes "4" on
                            // unlike, and "0" stays "0" because of coerceAtLeast. Other strings
                            // are left as they are.
                            if (likeCount != null && TextUtils.isDigitsOnly(likeCount)) {
                                var count = likeCount.toIntOrNull()?:0
                                count = if (isLike) (count - 1).coerceAtLeast(0) else (count + 1)
                                likeCount = count.toString()
                            }
                            var likeUser = event.likeUser ?: emptyList()
                            // Unliking removes every liker whose avatar equals the current user's.
                            // Liking appends one entry built from that avatar.
                            likeUser = if (isLike) likeUser.filter { it.avatar != userInfo?.avatar}
                            else likeUser + EventPlazaBean.EventPlazaContent.LikeUser(userInfo?.avatar?:"")
                            event.copy(isLike = if(isLike)0 else 1, likeCount = likeCount, likeUser =likeUser)
                        } else event
                    })
                }
            }
            // On failure the item's like state is left unchanged.
            onError { code, message ->
                netErrorToast(code,message)
            }
        }
    }

}
