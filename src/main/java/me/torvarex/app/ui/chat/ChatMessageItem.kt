package me.torvarex.app.ui.chat

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.valnorix.compose.markdown.config.MarkdownRenderConfig

/**
 * One row of the chat list: the message at index, drawn by [AiChatItemContent]. The welcome item
 * shows its timestamp once the user has sent something.
 */
@Composable
internal fun LazyItemScope.ChatMessageItem(
    messages: List<AiChatMessageUiModel>,
    index: Int,
    model: AiChatViewModel,
    context: Context,
    hasUserMessages: Boolean,
    markdownRenderConfig: MarkdownRenderConfig,
) {
    val showTimestamp = rememberUpdatedState(hasUserMessages)
    val aiChatState = model.aiChatState.collectAsStateWithLifecycle()
    val itemContent = remember(messages, model, context, markdownRenderConfig) {
        AiChatItemContent(
            items = messages,
            viewModel = model,
            context = context,
            showTimestamp = showTimestamp,
            markdownRenderConfig = markdownRenderConfig,
            aiChatState = aiChatState,
        )
    }
    itemContent(this, index)
}
