// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): one conversation and
// the messages of it this client holds (sent, received or fetched from the IM server), oldest first.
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

    fun markMessageAsRead(messageId: String) {
        synchronized(messages) { messages.firstOrNull { it.msgId == messageId }?.isUnread = false }
    }

    internal fun append(message: EMMessage) {
        synchronized(messages) { messages.add(message) }
    }

    /**
     * Keeps the message in time order unless one with its id is held already; the held one, or
     * the message when it is new.
     */
    internal fun insert(message: EMMessage): Pair<EMMessage, Boolean> = synchronized(messages) {
        messages.firstOrNull { it.msgId == message.msgId }?.let { return it to false }
        val index = messages.indexOfLast { it.msgTime <= message.msgTime } + 1
        messages.add(index, message)
        message to true
    }
}
