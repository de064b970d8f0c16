package me.torvarex.im

import com.hyphenate.chat.EMMessage
import java.util.concurrent.ConcurrentHashMap

/**
 * Messages loaded by the chat screens, per conversation and oldest first, so a re-created screen
 * shows them again without fetching the history anew.
 */
class ChatUIKitCache internal constructor() {

    private val messages = ConcurrentHashMap<String, List<EMMessage>>()

    internal fun getMessages(conversationId: String): List<EMMessage>? = messages[conversationId]

    internal fun putMessages(conversationId: String, list: List<EMMessage>) {
        messages[conversationId] = list
    }

    /**
     * Forgets every cached message; the next chat screen loads its history again.
     */
    fun clearMessageCache() {
        messages.clear()
    }
}
