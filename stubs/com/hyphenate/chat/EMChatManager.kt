// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): messages are not sent
// anywhere and none arrive; every message this process sends is kept in an in-process store, and
// history and unread counts come from that store.
package com.hyphenate.chat

import com.hyphenate.EMValueCallBack
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class EMChatManager internal constructor() {

    private val conversations = ConcurrentHashMap<String, EMConversation>()
    private val worker = Executors.newSingleThreadExecutor()

    fun getConversation(
        conversationId: String,
        type: EMConversation.EMConversationType,
        createIfNotExists: Boolean
    ): EMConversation? =
        if (createIfNotExists) conversations.getOrPut(conversationId) { EMConversation(conversationId, type) }
        else conversations[conversationId]

    /** Records a sent message in its conversation (a one-to-one chat unless one already exists). */
    fun sendMessage(message: EMMessage) {
        getConversation(message.conversationId, EMConversation.EMConversationType.Chat, true)!!.append(message)
    }

    /** The unread messages of all conversations. */
    val unreadMessageCount: Int
        get() = conversations.values.sumOf { it.unreadMsgCount }

    fun markAllConversationsAsRead() {
        conversations.values.forEach { it.markAllMessagesAsRead() }
    }

    /**
     * Fetches up to pageSize messages older than startMsgId (the newest when it is empty), newest
     * first, on a worker thread. The cursor is the id of the last message returned, or null when no
     * older message is left.
     */
    fun asyncFetchHistoryMessages(
        conversationId: String,
        type: EMConversation.EMConversationType,
        pageSize: Int,
        startMsgId: String,
        option: EMFetchMessageOption,
        callBack: EMValueCallBack<EMCursorResult<EMMessage>>
    ) {
        worker.execute {
            if (conversationId.isEmpty() || pageSize <= 0) {
                callBack.onError(ERROR_INVALID_PARAM, "invalid conversation id or page size")
                return@execute
            }
            val newestFirst = getConversation(conversationId, type, option.isSave)?.allMessages?.asReversed().orEmpty()
            val start = if (startMsgId.isEmpty()) 0 else newestFirst.indexOfFirst { it.msgId == startMsgId } + 1
            if (startMsgId.isNotEmpty() && start == 0) {
                callBack.onError(ERROR_MESSAGE_NOT_FOUND, "message $startMsgId not found")
                return@execute
            }
            val page = newestFirst.drop(start).take(pageSize)
            val cursor = if (start + page.size < newestFirst.size) page.lastOrNull()?.msgId else null
            callBack.onSuccess(EMCursorResult(page, cursor))
        }
    }

    private companion object {
        const val ERROR_INVALID_PARAM = 205
        const val ERROR_MESSAGE_NOT_FOUND = 500
    }
}
