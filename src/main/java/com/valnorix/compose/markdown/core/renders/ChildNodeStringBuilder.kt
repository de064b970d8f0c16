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
 * Adds no style of its own and only builds the children, for containers such as paragraphs and
 * headings whose look comes from the block's text style.
 */
class ChildNodeStringBuilder<T : Node> : IInlineNodeStringBuilder<T> {
    override fun buildInlineNodeString(
        builder: AnnotatedString.Builder,
        node: T,
        inlineContentMap: Map<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: ActionHandler?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        measureContext: TextMeasureContext,
    ) {
        buildStyleString(
            builder,
            node,
            indentLevel,
            inlineContentMap,
            markdownTheme,
            renderRegistry, actionHandler, isShowNotSupported, measureContext
        )
    }
}
