package me.torvarex.app.ui.chat.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valnorix.compose.markdown.MarkdownLocalProviders
import com.valnorix.compose.markdown.config.MarkdownRenderConfig
import com.valnorix.compose.markdown.render.MarkdownContent
import me.torvarex.app.network.entity.AiChatRagBean

/**
 * A knowledge-base answer: each part's answer drawn as markdown, in order, in one white bubble.
 * Parts without an answer are skipped.
 */
@Composable
fun AiChatReceiveRagItem(
    list: List<AiChatRagBean>,
    markdownRenderConfig: MarkdownRenderConfig,
) {
    val answers = remember(list) { list.mapNotNull { it.answer?.takeIf { answer -> answer.isNotBlank() } } }
    if (answers.isEmpty()) return
    MarkdownLocalProviders(markdownRenderConfig) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(4.dp, 16.dp, 16.dp, 16.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            answers.forEach { answer ->
                val document = remember(answer, markdownRenderConfig) {
                    markdownRenderConfig.parser.parse(answer)
                }
                MarkdownContent(document, Modifier.fillMaxWidth())
            }
        }
    }
}
