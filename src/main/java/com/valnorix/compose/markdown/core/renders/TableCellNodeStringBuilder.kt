/*
 * Styles a table cell's inline content inside one span. A header cell's span is bold. A body cell
 * gets an empty SpanStyle, whose unspecified fields change nothing, so the cell keeps the
 * surrounding style.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.text.SpanStyle

import com.valnorix.compose.markdown.render.CompositeChildNodeStringBuilder
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ext.tables.TableCell

/**
 * Builds the content of a table cell; header cells get [MarkdownTheme.strongEmphasis].
 */
class TableCellNodeStringBuilder : CompositeChildNodeStringBuilder<TableCell>() {
    override fun getSpanStyle(
        node: TableCell,
        markdownTheme: MarkdownTheme
    ): SpanStyle = if (node.isHeader) markdownTheme.strongEmphasis else SpanStyle()
}
