/*
 * Labels each chat list entry with one of five message kinds.
 */
package me.torvarex.app.ui.chat

enum class AiChatMessageType {
    /**
     * 发送消息
     */
    SEND,

    /**
     * 接收消息
     */
    RECEIVE,

    /**
     * 等待AI回复
     */
    WAITING,

    OPERATION,

    DEFAULT
}
