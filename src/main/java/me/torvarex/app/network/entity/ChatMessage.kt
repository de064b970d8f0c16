/*
 * Message content and an integer type, defaulting to empty text and zero.
 */
package me.torvarex.app.network.entity

data class ChatMessage(
    val content: String? = "",
    val type: Int? = 0
)
