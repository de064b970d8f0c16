/*
 * Copies the JSON held in the shared reference into the extra field of each chat message whose
 * messageId matches. Other messages stay as they are, and the state gets a new list instead of the
 * old one being changed in place.
 */
package me.torvarex.app.ui.chat

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

import org.json.JSONObject

internal fun AiChatViewModel.updateAiChatMessageJson(
    messageId: String,
    finalJSONObject: Ref.ObjectRef<JSONObject?>,
) {
    (aiChatState as MutableStateFlow<AiChatState>).update { state ->
        state.copy(
            chatMessageList = state.chatMessageList.map { item ->
                if (item.chatEntity.messageId == messageId) {
                    item.copy(
                        chatEntity = item.chatEntity.copy(
                            extra = finalJSONObject.element?.toString() ?: "",
                        ),
                    )
                } else {
                    item
                }
            },
        )
    }
}
