/*
 * Changes the chat list for a send in one of two ways, depending on whether a message id to reload
 * is given. With an id, the matching message only has its type changed; without one,
 * removeLoadingMessage runs and then the empty placeholder message is put at the front of the
 * list.
 */
package me.torvarex.app.ui.chat

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal fun AiChatViewModel.updateAiChatStateAfterSend(
    reloadMessageId: String?,
    initialEmptyMessage: AiChatMessageUiModel,
) {
    if (reloadMessageId != null) {
        (aiChatState as MutableStateFlow<AiChatState>).update { state ->
            state.copy(
                chatMessageList = state.chatMessageList.map { message ->
                    if (message.chatEntity.messageId != reloadMessageId) {
                        message
                    } else {
                        // Only the type changes and messageId stays the same, so
                        // updateAiChatMessageJson can still find this message by its id.
                        message.copy(type = AiChatMessageType.RECEIVE)
                    }
                },
            )
        }
    } else {
        removeLoadingMessage()
        (aiChatState as MutableStateFlow<AiChatState>).update { state ->
            state.copy(chatMessageList = listOf(initialEmptyMessage) + state.chatMessageList)
        }
    }
}
