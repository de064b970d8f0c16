/*
 * Turns a plain text node into characters of the styled text. It pushes no style of its own, so
 * the text takes whatever spans the enclosing builders have open, for example bold inside strong
 * emphasis.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.text.AnnotatedString
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.render.IInlineNodeStringBuilder
import com.valnorix.compose.markdown.render.MarkdownInlineView
import com.valnorix.compose.markdown.render.RenderRegistry
import com.valnorix.compose.markdown.render.TextMeasureContext
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.Text

/**
 * Appends plain text with its backslash escapes and entities resolved.
 */
class TextNodeStringBuilder : IInlineNodeStringBuilder<Text> {
    /**
     * Only builder and node are used. The theme, the inline map, the registry, the indent and the
     * measure context are accepted to match the shared builder contract.
     */
    override fun buildInlineNodeString(
        builder: AnnotatedString.Builder,
        node: Text,
        inlineContentMap: Map<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: ActionHandler?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        measureContext: TextMeasureContext,
    ) {
        builder.append(node.chars.unescape())
    }
}
