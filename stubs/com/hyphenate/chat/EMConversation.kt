// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): one conversation and
// the messages of it this process has kept, oldest first.
package com.hyphenate.chat

class EMConversation(val conversationId: String, val type: EMConversationType) {

    enum class EMConversationType { Chat, GroupChat, ChatRoom }

    private val messages = mutableListOf<EMMessage>()

    val allMessages: List<EMMessage>
        get() = synchronized(messages) { messages.toList() }

    val unreadMsgCount: Int
        get() = synchronized(messages) { messages.count { it.isUnread } }

    fun markAllMessagesAsRead() {
        synchronized(messages) { messages.forEach { it.isUnread = false } }
    }

    internal fun append(message: EMMessage) {
        synchronized(messages) { messages.add(message) }
    }
}
