// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): a chat message with its
// body and extension attributes.
package com.hyphenate.chat

import java.util.UUID

class EMMessage private constructor(
    val type: Type,
    val body: EMMessageBody,
    /** The user or group the message is sent to, which is also its conversation id. */
    val to: String
) {
    enum class Type { TXT, IMAGE }

    val msgId: String = UUID.randomUUID().toString()
    val msgTime: Long = System.currentTimeMillis()
    val conversationId: String get() = to

    /** The user who sent the message: the user signed in when it was created. */
    val from: String? = EMClient.getInstance().currentUser

    /** Whether the message still waits to be read; a message this process sends never does. */
    var isUnread: Boolean = false
        internal set

    private val attributes = LinkedHashMap<String, Any>()

    fun setAttribute(name: String, value: String) {
        attributes[name] = value
    }

    fun setAttribute(name: String, value: Int) {
        attributes[name] = value
    }

    fun setAttribute(name: String, value: Boolean) {
        attributes[name] = value
    }

    /** The extension attributes set on this message. */
    fun ext(): Map<String, Any> = LinkedHashMap(attributes)

    companion object {
        @JvmStatic
        fun createTextSendMessage(content: String, to: String): EMMessage =
            EMMessage(Type.TXT, EMTextMessageBody(content), to)

        @JvmStatic
        fun createImageSendMessage(imageUrl: String, to: String): EMMessage =
            EMMessage(Type.IMAGE, EMImageMessageBody(imageUrl), to)
    }
}
