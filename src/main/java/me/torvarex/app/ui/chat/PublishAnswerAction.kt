package me.torvarex.app.ui.chat

import android.content.Context
import androidx.compose.runtime.State

internal class PublishAnswerAction(
    private val aiChatState: State<AiChatState>,
    private val message: AiChatMessageUiModel,
    private val context: Context,
    private val contentJson: String?,
) : () -> Unit {
    override fun invoke() {
        // Find the question this answer belongs to, to publish its images with the answer
        val askChatMessage = aiChatState.value.chatMessageList.firstOrNull {
            // If no message in the state has this answer's askMessageId, nothing is published.
            it.chatEntity.messageId == message.chatEntity.askMessageId
        } ?: return
        // Question images joined with commas, e.g. [a, b] gives "a,b".
        val aiImageId = askChatMessage.chatEntity.imageList.joinToString(",")
        // contentJson must not be null when this runs.
        publishAnswer(context, aiImageId, contentJson!!)
    }
}
