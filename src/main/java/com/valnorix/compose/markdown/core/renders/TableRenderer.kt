package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.valnorix.compose.markdown.render.IBlockRenderer
import com.valnorix.compose.markdown.render.MarkdownText
import com.vladsch.flexmark.ext.tables.TableBlock
import com.vladsch.flexmark.ext.tables.TableCell

/**
 * Draws a table block with a title row (by default [TableTitle]) and its cells (by default the
 * cell's markdown text, aligned as its column).
 */
class TableRenderer(
    private val tableTitleRenderer: TableWidgetRenderer<TableBlock> = TableWidgetRenderer { block, modifier ->
        TableTitle(block, modifier)
    },
    private val tableCellRenderer: TableWidgetRenderer<TableCell> = TableWidgetRenderer { cell, modifier ->
        MarkdownText(cell, modifier, textAlign = toTextAlign(cell.alignment))
    },
) : IBlockRenderer<TableBlock> {
    @Composable
    override fun Invoke(node: TableBlock, modifier: Modifier) {
        MarkdownTable(
            tableBlock = node,
            tableTitleRenderer = tableTitleRenderer,
            tableCellRenderer = tableCellRenderer,
            modifier = modifier,
        )
    }
}
