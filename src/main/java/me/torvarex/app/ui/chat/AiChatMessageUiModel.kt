/*
 * Wraps a stored chat entity with its message kind; isComplete defaults to true.
 */
package me.torvarex.app.ui.chat

import me.torvarex.app.database.AiChatEntity

data class AiChatMessageUiModel(
    val type: AiChatMessageType,
    val chatEntity: AiChatEntity,
    val isComplete: Boolean = true
)
