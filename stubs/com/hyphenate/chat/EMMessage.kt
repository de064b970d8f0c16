// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): a chat message with its
// body, extension attributes and sending status.
package com.hyphenate.chat

import android.net.Uri
import com.hyphenate.EMCallBack
import java.util.UUID

class EMMessage private constructor(
    val type: Type,
    val body: EMMessageBody,
    /** The user or group the message is sent to. */
    val to: String,
    /** The user who sent the message. */
    val from: String?,
    /** The chat it belongs to: the group, or the other user of a one-to-one chat. */
    val conversationId: String,
    val msgId: String,
    val msgTime: Long,
) {
    enum class Type { TXT, IMAGE }

    enum class Status { CREATE, INPROGRESS, SUCCESS, FAIL }

    /** Whether the message still waits to be read; a message this process sends never does. */
    var isUnread: Boolean = false
        internal set

    @Volatile
    private var status = Status.CREATE

    fun status(): Status = status

    private var statusCallback: EMCallBack? = null

    /** Told when the sending of this message succeeded or failed. */
    fun setMessageStatusCallback(callback: EMCallBack?) {
        statusCallback = callback
    }

    internal fun setStatus(status: Status, code: Int = 0, error: String? = null) {
        this.status = status
        when (status) {
            Status.SUCCESS -> statusCallback?.onSuccess()
            Status.FAIL -> statusCallback?.onError(code, error)
            else -> Unit
        }
    }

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

    /** The message as the IM server takes it. */
    internal fun toServer(chatType: EMConversation.EMConversationType): Map<String, Any?> = mapOf(
        "msgId" to msgId, "to" to to, "chatType" to chatType.name, "type" to type.name,
        "content" to when (body) {
            is EMTextMessageBody -> body.message
            is EMImageMessageBody -> body.remoteUrl
            else -> null
        },
        "ext" to attributes,
    )

    companion object {
        @JvmStatic
        fun createTextSendMessage(content: String, to: String): EMMessage = sending(Type.TXT, EMTextMessageBody(content), to)

        @JvmStatic
        fun createImageSendMessage(imageUrl: String, to: String): EMMessage =
            sending(Type.IMAGE, EMImageMessageBody(imageUrl), to)

        /** An image message of a local picture; sending uploads it as it is (no compressed copy is made). */
        @JvmStatic
        fun createImageSendMessage(imageUri: Uri, sendOriginalImage: Boolean, to: String): EMMessage =
            sending(Type.IMAGE, EMImageMessageBody(imageUri), to)

        /** From the user signed in when it was created. */
        private fun sending(type: Type, body: EMMessageBody, to: String) = EMMessage(
            type, body, to, EMClient.getInstance().currentUser, to, UUID.randomUUID().toString(), System.currentTimeMillis(),
        )

        /** A message as the IM server sends it; in a one-to-one chat received, the chat is the sender. */
        internal fun fromServer(json: Map<*, *>, currentUser: String?): EMMessage {
            val from = json["from"] as String
            val to = json["to"] as String
            val group = json["chatType"] != EMConversation.EMConversationType.Chat.name
            val image = json["type"] == Type.IMAGE.name
            val content = json["content"] as? String ?: ""
            return EMMessage(
                if (image) Type.IMAGE else Type.TXT,
                if (image) EMImageMessageBody(content) else EMTextMessageBody(content),
                to, from, if (group || from == currentUser) to else from,
                json["msgId"] as String, (json["time"] as Number).toLong(),
            ).also { message ->
                message.status = Status.SUCCESS
                (json["ext"] as? Map<*, *>)?.forEach { (k, v) -> if (k is String && v != null) message.attributes[k] = v }
            }
        }
    }
}
