// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): sends messages to the IM
// server (the backend stand-in), receives the messages sent to the signed-in user by asking the
// server for them while signed in (kept unread, then told to the message listeners), and fetches
// history from the server. Conversations hold what this client sent, received and fetched.
package com.hyphenate.chat

import android.net.Uri
import com.hyphenate.EMMessageListener
import com.hyphenate.EMValueCallBack
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class EMChatManager internal constructor(private val client: EMClient) {

    private val conversations = ConcurrentHashMap<String, EMConversation>()
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "im-send").apply { isDaemon = true } }
    private val listeners = CopyOnWriteArrayList<EMMessageListener>()

    /** The receiving thread of the current sign-in, null while signed out. */
    @Volatile
    private var receiver: Thread? = null

    fun getConversation(
        conversationId: String,
        type: EMConversation.EMConversationType,
        createIfNotExists: Boolean
    ): EMConversation? =
        if (createIfNotExists) conversations.getOrPut(conversationId) { EMConversation(conversationId, type) }
        else conversations[conversationId]

    fun addMessageListener(listener: EMMessageListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeMessageListener(listener: EMMessageListener) {
        listeners.remove(listener)
    }

    /**
     * Keeps a message in its conversation (a one-to-one chat unless one already exists) and sends
     * it on a worker thread, uploading a local picture first; its status callback tells the result.
     */
    fun sendMessage(message: EMMessage) {
        val conversation = getConversation(message.conversationId, EMConversation.EMConversationType.Chat, true)!!
        conversation.append(message)
        message.setStatus(EMMessage.Status.INPROGRESS)
        worker.execute {
            runCatching {
                val token = client.token ?: error("not signed in")
                val body = message.body
                val local = (body as? EMImageMessageBody)?.localUri
                if (body is EMImageMessageBody && local != null && body.remoteUrl.isEmpty()) {
                    body.remoteUrl = ImServer.upload(token, readLocal(local), "image/*")
                }
                ImServer.call("im/messages", token, message.toServer(conversation.type))
            }.onSuccess {
                message.setStatus(EMMessage.Status.SUCCESS)
            }.onFailure {
                message.setStatus(EMMessage.Status.FAIL, ERROR_SEND_FAILED, it.message)
            }
        }
    }

    private fun readLocal(uri: Uri): ByteArray {
        val context = client.context ?: error("the SDK was not initialised")
        return context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: error("cannot read $uri")
    }

    /** The unread messages of all conversations. */
    val unreadMessageCount: Int
        get() = conversations.values.sumOf { it.unreadMsgCount }

    fun markAllConversationsAsRead() {
        conversations.values.forEach { it.markAllMessagesAsRead() }
    }

    /**
     * Fetches up to pageSize messages older than startMsgId (the newest when it is empty) from the
     * IM server, newest first, on a worker thread; with option.isSave they are kept in the
     * conversation. The cursor is the id of the last message returned, or null when no older
     * message is left.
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
            val page = runCatching {
                ImServer.call(
                    "im/history", client.token ?: error("not signed in"),
                    mapOf("conversationId" to conversationId, "chatType" to type.name, "startMsgId" to startMsgId, "pageSize" to pageSize),
                ) as Map<*, *>
            }.getOrElse {
                callBack.onError(ERROR_SERVER, it.message)
                return@execute
            }
            val conversation = getConversation(conversationId, type, option.isSave)
            val messages = (page["list"] as List<*>).map { json ->
                val message = EMMessage.fromServer(json as Map<*, *>, client.currentUser)
                conversation?.insert(message)?.first ?: message
            }
            callBack.onSuccess(EMCursorResult(messages, page["cursor"] as String?))
        }
    }

    /** Starts receiving for the signed-in user: asks the IM server for new messages every so often. */
    internal fun startReceiving(token: String) {
        stopReceiving()
        // Set before it starts: the thread runs while it is the current receiver.
        val thread = Thread({ receive(token) }, "im-receive").apply { isDaemon = true }
        receiver = thread
        thread.start()
    }

    internal fun stopReceiving() {
        receiver?.interrupt()
        receiver = null
    }

    internal fun clear() = conversations.clear()

    private fun receive(token: String) {
        var received = 0L
        while (receiver === Thread.currentThread()) {
            runCatching {
                val sync = ImServer.call("im/sync", token, mapOf("ack" to received)) as Map<*, *>
                client.groupManager().update(sync["groups"] as List<*>)
                val fresh = (sync["messages"] as List<*>).mapNotNull { json ->
                    json as Map<*, *>
                    received = maxOf(received, (json["seq"] as Number).toLong())
                    val message = EMMessage.fromServer(json, client.currentUser)
                    val type = if (json["chatType"] == EMConversation.EMConversationType.Chat.name) EMConversation.EMConversationType.Chat
                    else EMConversation.EMConversationType.GroupChat
                    message.isUnread = true
                    val (kept, new) = getConversation(message.conversationId, type, true)!!.insert(message)
                    kept.takeIf { new }
                }
                if (fresh.isNotEmpty() && receiver === Thread.currentThread()) listeners.forEach { it.onMessageReceived(fresh) }
            }
            try {
                Thread.sleep(RECEIVE_INTERVAL_MS)
            } catch (e: InterruptedException) {
                return
            }
        }
    }

    private companion object {
        const val ERROR_INVALID_PARAM = 205
        const val ERROR_SERVER = 300
        const val ERROR_SEND_FAILED = 502
        const val RECEIVE_INTERVAL_MS = 300L
    }
}
