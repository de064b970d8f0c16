/*
 * Gives every strong emphasis node one style from the theme. The composite builder builds the
 * node's children inside that span, so all nested inline content is bold as well.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.text.SpanStyle

import com.valnorix.compose.markdown.render.CompositeChildNodeStringBuilder
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.StrongEmphasis

/**
 * StrongEmphasisNodeStringBuilder — renders `**bold**` or `__bold__` text with
 * [MarkdownTheme.strongEmphasis].
 */
public class StrongEmphasisNodeStringBuilder : CompositeChildNodeStringBuilder<StrongEmphasis>() {
    /**
     * The node itself is never read, so double asterisks and double underscores get the same
     * style.
     */
    override fun getSpanStyle(
        node: StrongEmphasis,
        markdownTheme: MarkdownTheme
    ): SpanStyle = markdownTheme.strongEmphasis
}
