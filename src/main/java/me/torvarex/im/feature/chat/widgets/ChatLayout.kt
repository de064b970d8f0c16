package me.torvarex.im.feature.chat.widgets

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.EMCallBack
import com.hyphenate.EMMessageListener
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCursorResult
import com.hyphenate.chat.EMFetchMessageOption
import com.hyphenate.chat.EMMessage
import me.torvarex.im.ChatUIKitClient
import me.torvarex.im.R
import me.torvarex.im.feature.chat.enums.ChatUIKitType
import me.torvarex.im.feature.chat.interfaces.OnMessageItemClickListener

/**
 * The chat of one conversation: the message list (history loaded a page at a time, older pages
 * when scrolled to the top) above the [chatInputMenu]. Sent messages go through the IM SDK's chat
 * manager and are added to the list; messages that arrive for the conversation while it is shown
 * are added and read.
 */
class ChatLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    val chatInputMenu = ChatInputMenu(context)

    private val adapter = ChatMessageAdapter()
    private val layoutManager = LinearLayoutManager(context)
    private val messageList = RecyclerView(context).apply {
        id = R.id.message_list
        layoutManager = this@ChatLayout.layoutManager
        adapter = this@ChatLayout.adapter
    }
    private val mainHandler = Handler(Looper.getMainLooper())

    private var conversationId: String = ""
    private var chatType: ChatUIKitType = ChatUIKitType.SINGLE_CHAT
    private var historyFromServer: Boolean = true

    /** Id of the oldest loaded message to fetch older ones from, null when none are left. */
    private var historyCursor: String? = null
    private var loadingHistory = false

    private val messageListener = object : EMMessageListener {
        override fun onMessageReceived(messages: List<EMMessage>) {
            mainHandler.post { showReceived(messages) }
        }
    }

    var messageItemClickListener: OnMessageItemClickListener?
        get() = adapter.messageItemClickListener
        set(value) {
            adapter.messageItemClickListener = value
        }

    var copyListener: (() -> Unit)?
        get() = adapter.copyListener
        set(value) {
            adapter.copyListener = value
        }

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.parseColor("#F0F1F8"))
        addView(messageList, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(chatInputMenu, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        chatInputMenu.onSendTextListener = { text -> sendTextMessage(text) }
        messageList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Reaching the top loads the page before the oldest loaded message.
                if (dy < 0 && !recyclerView.canScrollVertically(-1)) {
                    loadMoreHistory()
                }
            }
        })
    }

    /**
     * Opens the conversation and shows its messages: the cached ones if this conversation was shown
     * before, else the newest page of its history (from the server when historyFromServer, else
     * from the local store).
     */
    fun init(conversationId: String, chatType: ChatUIKitType, historyFromServer: Boolean) {
        this.conversationId = conversationId
        this.chatType = chatType
        this.historyFromServer = historyFromServer
        if (conversationId.isEmpty()) return
        // The conversation is created with its type, so messages sent to it keep that type.
        EMClient.getInstance().chatManager().getConversation(conversationId, chatType.conversationType, true)
            ?.markAllMessagesAsRead()
        val cached = ChatUIKitClient.getCache().getMessages(conversationId)
        if (cached != null) {
            adapter.setMessages(cached)
            historyCursor = cached.firstOrNull()?.msgId
            scrollToLatest()
        } else {
            loadHistory(startMsgId = "")
        }
    }

    fun sendTextMessage(content: String) {
        if (conversationId.isEmpty()) return
        send(EMMessage.createTextSendMessage(content, conversationId))
    }

    /**
     * Sends the picture at uri; the SDK uploads it.
     */
    fun sendImageMessage(uri: Uri, sendOriginalImage: Boolean) {
        if (conversationId.isEmpty()) return
        send(EMMessage.createImageSendMessage(uri, sendOriginalImage, conversationId))
    }

    private fun send(message: EMMessage) {
        // The row shows the sending status, so it is redrawn when the status changes.
        message.setMessageStatusCallback(object : EMCallBack {
            override fun onSuccess() {
                mainHandler.post { adapter.refresh(message) }
            }

            override fun onError(code: Int, error: String?) {
                mainHandler.post { adapter.refresh(message) }
            }
        })
        EMClient.getInstance().chatManager().sendMessage(message)
        adapter.addMessage(message)
        ChatUIKitClient.getCache().putMessages(conversationId, adapter.items.toList())
        scrollToLatest()
    }

    private fun loadMoreHistory() {
        val cursor = historyCursor ?: return
        loadHistory(startMsgId = cursor)
    }

    /**
     * Loads the page of messages older than startMsgId (the newest page when it is empty).
     */
    private fun loadHistory(startMsgId: String) {
        if (loadingHistory) return
        loadingHistory = true
        val chatManager = EMClient.getInstance().chatManager()
        if (historyFromServer) {
            val option = EMFetchMessageOption().also { it.setIsSave(true) }
            chatManager.asyncFetchHistoryMessages(
                conversationId,
                chatType.conversationType,
                PAGE_SIZE,
                startMsgId,
                option,
                object : EMValueCallBack<EMCursorResult<EMMessage>> {
                    override fun onSuccess(value: EMCursorResult<EMMessage>) {
                        // The page comes newest first; the list shows oldest first.
                        mainHandler.post { showHistoryPage(value.data.asReversed(), value.cursor, startMsgId.isEmpty()) }
                    }

                    override fun onError(error: Int, errorMessage: String?) {
                        mainHandler.post { loadingHistory = false }
                    }
                }
            )
        } else {
            val all = chatManager.getConversation(conversationId, chatType.conversationType, true)
                ?.allMessages.orEmpty()
            val end = if (startMsgId.isEmpty()) all.size else all.indexOfFirst { it.msgId == startMsgId }.coerceAtLeast(0)
            val start = (end - PAGE_SIZE).coerceAtLeast(0)
            val page = all.subList(start, end)
            showHistoryPage(page, if (start > 0) page.firstOrNull()?.msgId else null, startMsgId.isEmpty())
        }
    }

    private fun showHistoryPage(oldestFirst: List<EMMessage>, cursor: String?, newest: Boolean) {
        loadingHistory = false
        historyCursor = cursor
        if (newest) {
            adapter.setMessages(oldestFirst)
            scrollToLatest()
        } else {
            adapter.addOlderMessages(oldestFirst)
        }
        ChatUIKitClient.getCache().putMessages(conversationId, adapter.items.toList())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    override fun onDetachedFromWindow() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        super.onDetachedFromWindow()
    }

    /**
     * Adds the messages of this conversation not shown yet, read as they are seen.
     */
    private fun showReceived(messages: List<EMMessage>) {
        val shown = adapter.items.map { it.msgId }.toSet()
        val fresh = messages.filter { it.conversationId == conversationId && it.msgId !in shown }
        if (fresh.isEmpty()) return
        val conversation = EMClient.getInstance().chatManager().getConversation(conversationId, chatType.conversationType, true)
        fresh.forEach {
            conversation?.markMessageAsRead(it.msgId)
            adapter.addMessage(it)
        }
        ChatUIKitClient.getCache().putMessages(conversationId, adapter.items.toList())
        scrollToLatest()
    }

    private fun scrollToLatest() {
        if (adapter.itemCount > 0) messageList.scrollToPosition(adapter.itemCount - 1)
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
