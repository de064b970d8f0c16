package me.torvarex.app.utils

import com.blankj.utilcode.util.LogUtils
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import me.torvarex.app.api.ApiService
import me.torvarex.app.database.AiChatDao
import me.torvarex.app.network.asResult

/**
 * The IM account of the signed-in user.
 */
@Singleton
class MsgManager @Inject constructor(private val apiService: ApiService, private val dao: AiChatDao) {

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val _unreadMessageCountFlow = MutableStateFlow(0)

    /**
     * Unread messages shown on the home message entry.
     */
    val unreadMessageCountFlow: StateFlow<Int> = _unreadMessageCountFlow.asStateFlow()

    init {
        // Messages that arrive are kept unread, so the count is read again.
        EMClient.getInstance().chatManager().addMessageListener(object : EMMessageListener {
            override fun onMessageReceived(messages: List<EMMessage>) = fetchUnReadSystemMsgCount()
        })
    }

    /**
     * Fetches an IM token, signs the IM client in with it, then refreshes the unread count. A failed
     * request is only logged; the next call tries again.
     */
    fun fetchIMToken() {
        scope.launch {
            runCatching {
                val token = apiService.fetchIMToken().asResult(scope).awaitData()
                EMClient.getInstance().loginWithToken(token.userKey ?: "", token.accessToken ?: "")
                fetchUnReadSystemMsgCount()
            }.onFailure {
                LogUtils.dTag("MsgManager", "fetchIMToken: failed ${it.message}")
            }
        }
    }

    /**
     * Reads the unread count from the IM client's conversations.
     */
    fun fetchUnReadSystemMsgCount() {
        _unreadMessageCountFlow.value = EMClient.getInstance().chatManager().unreadMessageCount
    }

    /**
     * Marks every conversation read, which clears the unread count.
     */
    fun markSystemMsgAsRead() {
        EMClient.getInstance().chatManager().markAllConversationsAsRead()
        _unreadMessageCountFlow.value = 0
    }

    /**
     * Signs the IM client out, dropping its push binding too.
     */
    fun logoutIM() {
        EMClient.getInstance().logout(true)
    }
}
