/*
 * Filters the beans down to their non-blank answers and parses each one with the parser held in
 * the render config. The parsed documents are drawn in one bubble inside a markdown provider. The
 * provider gets AnswerActionHandler, which the markdown renderer calls back for copy buttons and
 * link taps. Parsed documents are remembered per answer and config, so recomposing with unchanged
 * text does not parse it again.
 */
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
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.ClipboardUtils
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.MarkdownLocalProviders
import com.valnorix.compose.markdown.config.MarkdownRenderConfig
import com.valnorix.compose.markdown.render.MarkdownContent
import com.vladsch.flexmark.ast.Link
import com.vladsch.flexmark.ext.tables.TableBlock
import com.vladsch.flexmark.ext.tables.TableCell
import com.vladsch.flexmark.ext.tables.TableRow
import com.vladsch.flexmark.ext.tables.TableSeparator
import com.vladsch.flexmark.util.ast.ContentNode
import com.vladsch.flexmark.util.ast.Node
import me.torvarex.app.common.ext.singleToast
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
    // Keyed on list, so the filter runs again only when list is no longer equal to the last one.
    // Whitespace-only answers are dropped as well: beans with the answers "a", null and "  " yield
    // one answer.
    val answers = remember(list) { list.mapNotNull { it.answer?.takeIf { answer -> answer.isNotBlank() } } }
    // When no answer is left, nothing is drawn, not even an empty bubble.
    if (answers.isEmpty()) return
    val uriHandler = LocalUriHandler.current
    // A new handler is built only when the LocalUriHandler of the composition changes.
    val actionHandler = remember(uriHandler) { AnswerActionHandler(uriHandler) }
    MarkdownLocalProviders(markdownRenderConfig, actionHandler = actionHandler) {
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

/**
 * The answer's copy buttons put the block's text on the clipboard: a code block's code, a table's
 * cells (tab between cells, a line a row). A link opens its URL, as a link without a handler does.
 */
private class AnswerActionHandler(private val uriHandler: UriHandler) : ActionHandler {
    /**
     * For a table, the text is rebuilt from its cells. For any other node, the text is the content
     * characters if the node is a ContentNode, otherwise its full source characters.
     */
    override fun handleCopyClick(node: Node) {
        val text = if (node is TableBlock) {
            // Takes every TableRow among the descendants except those whose parent is a
            // TableSeparator, so the divider line is left out. For example, a header A, B and one
            // row 1, 2 give "A\tB\n1\t2", with each cell trimmed.
            node.descendants.filterIsInstance<TableRow>().filter { it.parent !is TableSeparator }.joinToString("\n") { row ->
                row.children.filterIsInstance<TableCell>().joinToString("\t") { it.text.toString().trim() }
            }
        } else {
            (node as? ContentNode)?.contentChars?.toString() ?: node.chars.toString()
        }
        // trimEnd drops trailing whitespace, such as a line break that closes a block's content.
        ClipboardUtils.copyText(text.trimEnd())
        singleToast("已复制")
    }

    /**
     * The raw URL text goes to the platform handler as it is; nothing here checks it or rewrites
     * it.
     */
    override fun handleLinkClick(link: Link) = uriHandler.openUri(link.url.toString())
}

