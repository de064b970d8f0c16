/*
 * Appends an inline code span's literal text inside a pushed theme style, so the inline code look
 * is applied over whatever style surrounds it.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.text.AnnotatedString
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.render.IInlineNodeStringBuilder
import com.valnorix.compose.markdown.render.MarkdownInlineView
import com.valnorix.compose.markdown.render.RenderRegistry
import com.valnorix.compose.markdown.render.TextMeasureContext
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.Code

/**
 * Appends inline code, without its backticks, in [MarkdownTheme.inlineCode].
 */
class CodeNodeStringBuilder : IInlineNodeStringBuilder<Code> {
    override fun buildInlineNodeString(
        builder: AnnotatedString.Builder,
        node: Code,
        inlineContentMap: Map<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: ActionHandler?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        measureContext: TextMeasureContext,
    ) {
        // The returned index lets pop close exactly this style. The finally block keeps the
        // builder's stack balanced if append throws, so later text is not left styled as code.
        val index = builder.pushStyle(markdownTheme.inlineCode)
        try {
            builder.append(node.text.toString())
        } finally {
            builder.pop(index)
        }
    }
}
