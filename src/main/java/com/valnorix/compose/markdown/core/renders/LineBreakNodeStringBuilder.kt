/*
 * Emits a fixed string for any break node and ignores the node itself, so one class serves both
 * kinds of break, differing only in the text passed in.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.text.AnnotatedString
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.render.IInlineNodeStringBuilder
import com.valnorix.compose.markdown.render.MarkdownInlineView
import com.valnorix.compose.markdown.render.RenderRegistry
import com.valnorix.compose.markdown.render.TextMeasureContext
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.util.ast.Node

/**
 * Appends [text] for a line break: a space for a soft break, a newline for a hard one.
 */
class LineBreakNodeStringBuilder(private val text: String) : IInlineNodeStringBuilder<Node> {
    override fun buildInlineNodeString(
        builder: AnnotatedString.Builder,
        node: Node,
        inlineContentMap: Map<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: ActionHandler?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        measureContext: TextMeasureContext,
    ) {
        // No style is pushed here, so the appended text takes whatever style the builder has open
        // at this point.
        builder.append(text)
    }
}
