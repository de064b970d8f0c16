package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.text.SpanStyle

import com.valnorix.compose.markdown.render.CompositeChildNodeStringBuilder
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.Emphasis

/**
 * EmphasisNodeStringBuilder — renders `*italic*` or `_italic_` text.
 *
 * Extends [CompositeChildNodeStringBuilder], applying
 * [MarkdownTheme.emphasis] style to child content.
 *
 * @see CompositeChildNodeStringBuilder
 */
public class EmphasisNodeStringBuilder : CompositeChildNodeStringBuilder<Emphasis>() {
    /**
     * Only the span style is chosen here. Building the child content and applying this theme style
     * to it is left to the base class.
     */
    override fun getSpanStyle(
        node: Emphasis,
        markdownTheme: MarkdownTheme
    ): SpanStyle = markdownTheme.emphasis
}
