/*
 * Renders a flexmark TableBlock as a bordered Compose table. MarkdownTable flattens the block's
 * head and body rows into lists of cells, then draws the title renderer, a divider line, and a
 * Table: the first row becomes the header and every later row goes into the body. The column count
 * of the first row picks the layout. With one or two columns, the table fills the width with equal
 * weights; with more, each cell has a bounded width and the table scrolls sideways. Each flexmark
 * cell alignment maps to a top-anchored Compose alignment, and TableTitle offers a copy action
 * through the current action handler.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.valnorix.compose.markdown.config.currentActionHandler
import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.widget.DisableSelectionWrapper
import com.valnorix.compose.markdown.widget.table.BodyScope
import com.valnorix.compose.markdown.widget.table.RowScope
import com.valnorix.compose.markdown.widget.table.Table
import com.valnorix.compose.markdown.widget.table.TableBorder
import com.valnorix.compose.markdown.widget.table.TableBorderMode
import com.valnorix.compose.markdown.widget.table.TableScope
import com.vladsch.flexmark.ext.tables.TableBlock
import com.vladsch.flexmark.ext.tables.TableBody
import com.vladsch.flexmark.ext.tables.TableCell
import com.vladsch.flexmark.ext.tables.TableHead
import com.vladsch.flexmark.ext.tables.TableRow
import com.vladsch.flexmark.util.ast.Node

import kotlinx.collections.immutable.toImmutableList

@Composable
fun MarkdownTable(
    tableBlock: TableBlock,
    tableTitleRenderer: TableWidgetRenderer<TableBlock>,
    tableCellRenderer: TableWidgetRenderer<TableCell>,
    modifier: Modifier = Modifier,
) {
    val cells = tableBlock.cells
    // The column count comes from the first row only; later rows with more or fewer cells are
    // passed on unchanged.
    val columnsCount = cells.firstOrNull()?.size ?: 0
    // An empty cells list already gives a count of zero, so an empty table returns here and draws
    // nothing, not even the title.
    if (columnsCount == 0 || cells.isEmpty()) {
        return
    }
    val theme = currentTheme()
    val tableTheme = theme.tableTheme
    val borderColor = tableTheme.borderColor
    // Narrow tables (two columns or fewer) share the width equally
    val columnFixWeights = if (columnsCount <= 2) List(columnsCount) { 1f }.toImmutableList() else null
    // Clip and border use the same theme shape, so the content is cut to the outline the border is
    // drawn along.
    Column(
        modifier = modifier.wrapContentSize()
            .clip(tableTheme.shape)
            .border(tableTheme.borderThickness, borderColor, tableTheme.shape),
    ) {
        tableTitleRenderer(tableBlock, Modifier.fillMaxWidth())
        // Acts as a horizontal divider, exactly one border thickness tall, between the title row
        // and the table.
        Spacer(
            Modifier.fillMaxWidth()
                .height(tableTheme.borderThickness)
                .background(borderColor),
        )
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            val boxWidth = this.minWidth
            // A third of the box's minimum width, less 1dp; for example, a 360dp minimum gives
            // 120dp - 1dp = 119dp, which becomes each wide-table cell's minimum width.
            val columnWidth: Dp = boxWidth / 3 - 1.dp
            val cellModifier = Modifier.cellModifier(columnsCount, columnWidth)
            // The scroll state is created on every layout, but boxModifier attaches it only when
            // there are more than two columns.
            Box(
                modifier = Modifier.fillMaxWidth()
                    .boxModifier(columnsCount, rememberScrollState()),
                contentAlignment = Alignment.TopStart,
            ) {
                Table(
                    modifier = Modifier.tableModifier(columnsCount),
                    contentPadding = tableTheme.cellPadding,
                    defaultCellAlignment = Alignment.TopStart,
                    border = TableBorder.solid(
                        mode = TableBorderMode.ALL,
                        borderColor,
                        tableTheme.borderThickness,
                    ),
                    columnWidthWeights = columnFixWeights,
                    content = remember(cells, cellModifier, theme, tableCellRenderer) {
                        {
                            // The first row is always styled as the header, even when it came from
                            // a body with no head.
                            tableHeader(
                                tableScope = this,
                                headerCells = cells.first(),
                                modifier = cellModifier,
                                backgroundColor = theme.tableTheme.tableHeaderBackgroundColor,
                                cellContent = tableCellRenderer,
                            )
                            // A table with a single row gets a header and no body.
                            if (cells.size > 1) {
                                tableBody(
                                    tableScope = this,
                                    rows = cells.subList(1, cells.size),
                                    modifier = cellModifier,
                                    backgroundColor = theme.tableTheme.tableCellBackgroundColor,
                                    cellContent = tableCellRenderer,
                                )
                            }
                        }
                    },
                )
            }
        }
    }
}

@Composable
internal fun TableTitle(block: TableBlock, modifier: Modifier = Modifier) {
    val table = currentTheme().tableTheme
    val handler = currentActionHandler()
    DisableSelectionWrapper(true) {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .background(table.titleBackgroundColor)
                .padding(horizontal = 12.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Remembered per handler and block so the click lambda stays stable; with a null
            // handler the click does nothing.
            val onCopyClick: () -> Unit = remember(handler, block) {
                {
                    handler?.handleCopyClick(block)
                }
            }
            Text(
                text = "Copy table",
                modifier = Modifier.clickable(onClick = onCopyClick),
                style = table.copyTextStyle,
            )
        }
    }
}

/**
 * Narrow tables let each cell fill its weighted slot. In wide tables each cell fills the row
 * height and sizes to its content, kept between minWidth and 167dp, so one long cell cannot
 * stretch a column without limit.
 */
private fun Modifier.cellModifier(columnsCount: Int, minWidth: Dp): Modifier {
    return if (columnsCount <= 2) {
        this.fillMaxSize()
    } else {
        this.fillMaxHeight().wrapContentWidth().widthIn(min = minWidth, max = 167.dp)
    }
}

/**
 * Only wide tables scroll, because their columns can add up to more than the available width.
 */
private fun Modifier.boxModifier(columnsCount: Int, state: ScrollState): Modifier {
    return if (columnsCount <= 2) {
        this
    } else {
        this.horizontalScroll(state)
    }
}

/**
 * Narrow tables stretch to full width so the equal weights split it; wide tables keep their own
 * width inside the scrolling box.
 */
private fun Modifier.tableModifier(columnsCount: Int): Modifier {
    return if (columnsCount <= 2) {
        this.fillMaxWidth()
    } else {
        this
    }
}

/**
 * The header row gets the header background, while each cell gets the shared width modifier.
 */
private fun tableHeader(
    tableScope: TableScope,
    headerCells: List<TableCell>,
    modifier: Modifier,
    backgroundColor: Color,
    cellContent: TableWidgetRenderer<TableCell>,
) {
    tableScope.header(modifier = Modifier.background(backgroundColor)) {
        tableCell(
            rowScope = this,
            nodes = headerCells,
            modifier = modifier,
            cellContent = cellContent,
        )
    }
}

/**
 * All remaining rows go into a single body section.
 */
private fun tableBody(
    tableScope: TableScope,
    rows: List<List<TableCell>>,
    modifier: Modifier,
    backgroundColor: Color,
    cellContent: TableWidgetRenderer<TableCell>,
) {
    tableScope.body {
        tableRow(
            bodyScope = this,
            rows = rows,
            modifier = modifier,
            backgroundColor = backgroundColor,
            cellContent = cellContent,
        )
    }
}

/**
 * Each row gets its own background modifier, so the body colour is painted row by row, not once
 * for the whole body.
 */
private fun tableRow(
    bodyScope: BodyScope,
    rows: List<List<TableCell>>,
    modifier: Modifier,
    backgroundColor: Color,
    cellContent: TableWidgetRenderer<TableCell>,
) {
    rows.forEach { cells ->
        bodyScope.row(
            modifier = Modifier.background(backgroundColor),
        ) {
            tableCell(
                rowScope = this,
                nodes = cells,
                modifier = modifier,
                cellContent = cellContent,
            )
        }
    }
}

/**
 * Every cell in the row shares the same sizing modifier, but its alignment follows its own
 * markdown alignment; the renderer itself gets a fresh empty Modifier.
 */
private fun tableCell(
    rowScope: RowScope,
    nodes: List<TableCell>,
    modifier: Modifier,
    cellContent: TableWidgetRenderer<TableCell>,
) {
    nodes.forEach { cell ->
        rowScope.cell(
            modifier = modifier,
            alignment = toTableAlignment(cell.alignment),
        ) {
            cellContent(cell, Modifier)
        }
    }
}

/**
 * A null alignment, or any value not listed, falls back to Start, the same default used for LEFT.
 */
internal fun toTextAlign(alignment: TableCell.Alignment?): TextAlign {
    return when (alignment) {
        TableCell.Alignment.LEFT -> TextAlign.Start
        TableCell.Alignment.CENTER -> TextAlign.Center
        TableCell.Alignment.RIGHT -> TextAlign.End
        else -> TextAlign.Start
    }
}

/**
 * Vertical placement is always top; only the horizontal part follows the markdown alignment, and
 * null falls back to TopStart.
 */
private fun toTableAlignment(alignment: TableCell.Alignment?): Alignment {
    return when (alignment) {
        TableCell.Alignment.LEFT -> Alignment.TopStart
        TableCell.Alignment.CENTER -> Alignment.TopCenter
        TableCell.Alignment.RIGHT -> Alignment.TopEnd
        else -> Alignment.TopStart
    }
}

/**
 * Walks the block's direct children and keeps rows from head and body sections in document order,
 * head rows before body rows when the head comes first. Children of any other type are skipped,
 * and a new list is built on each read.
 */
private val TableBlock.cells: List<List<TableCell>>
    get() {
        val cells = mutableListOf<List<TableCell>>()
        var child: Node? = this.firstChild
        while (child != null) {
            when (child) {
                is TableHead, is TableBody -> {
                    var row: Node? = child.firstChild
                    while (row != null) {
                        // Only TableRow children are collected; other nodes inside a section are
                        // ignored.
                        if (row is TableRow) {
                            cells.add(row.cells)
                        }
                        row = row.next
                    }
                }
            }
            child = child.next
        }

        return cells
    }


/**
 * Collects the row's TableCell children in order and skips any other node type, so the list length
 * is the number of real cells.
 */
private val TableRow.cells: List<TableCell>
    get() {
        val cells = mutableListOf<TableCell>()
        var cell: Node? = this.firstChild
        while (cell != null) {
            if (cell is TableCell) {
                cells.add(cell)
            }
            cell = cell.next
        }
        return cells
    }
