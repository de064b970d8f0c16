/*
 * Lays out declared rows of composable cells in a SubcomposeLayout. Column widths come from
 * weights or from measuring each cell at natural width. Each cell is then measured again at
 * exactly its column width, rows take their tallest cell's height, and column and row starts
 * accumulate past grid lines of one pixel width. Row backgrounds are placed first, cells next and
 * the border canvas last, so the lines draw on top.
 */
package com.valnorix.compose.markdown.widget.table

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.ImmutableList

/**
 * A grid of cells declared with [TableScope.header], [TableScope.body] and [BodyScope.row].
 *
 * Column widths: with [columnWidthWeights] and a bounded width, the width is shared by weight;
 * otherwise each column is as wide as its widest cell, shrunk proportionally when the columns do
 * not fit a bounded width. Each row is as tall as its tallest cell. A cell narrower or shorter than
 * its slot is placed by its alignment, else by [defaultCellAlignment]. [contentPadding] pads every
 * cell inside its own modifier; [border] draws the grid lines, which take space between the cells.
 */
@Composable
fun Table(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    defaultCellAlignment: Alignment = Alignment.TopStart,
    border: TableBorder? = null,
    columnWidthWeights: ImmutableList<Float>? = null,
    content: TableScope.() -> Unit,
) {
    val rows = TableScope().apply(content).rows
    val columnCount = rows.maxOfOrNull { it.cells.size } ?: 0

    SubcomposeLayout(modifier) { constraints ->
        if (columnCount == 0) {
            // No rows, or only rows without cells, give an empty layout at the minimum size, which
            // also keeps zero columns out of the arithmetic below.
            return@SubcomposeLayout layout(constraints.minWidth, constraints.minHeight) {}
        }
        // Grid lines take whole pixels, one line more than there are columns; the width is zero
        // without a border.
        val line = border?.width?.roundToPx() ?: 0
        val linesWidth = line * (columnCount + 1)
        val boundedWidth = constraints.hasBoundedWidth
        // Unbounded width becomes Infinity, so the natural-width pass below measures cells
        // uncapped.
        val available = if (boundedWidth) (constraints.maxWidth - linesWidth).coerceAtLeast(0) else Constraints.Infinity

        // Weights apply only with at least one per column, a positive sum over the first
        // columnCount and a bounded width. Extra entries are ignored; otherwise natural widths are
        // used.
        val weights = columnWidthWeights?.takeIf { it.size >= columnCount && it.take(columnCount).sum() > 0f }
        val columnWidths = IntArray(columnCount)
        if (weights != null && boundedWidth) {
            val totalWeight = weights.take(columnCount).sum()
            var used = 0
            for (column in 0 until columnCount) {
                // Shares round down and the last column takes the remainder, so the widths sum to
                // available exactly: weights 1, 2, 1 over 101px give 25, 50 and 26.
                columnWidths[column] = if (column == columnCount - 1) {
                    available - used
                } else {
                    (available * weights[column] / totalWeight).toInt()
                }
                used += columnWidths[column]
            }
        } else {
            // A first pass measures every cell at its natural width.
            rows.forEachIndexed { rowIndex, row ->
                row.cells.forEachIndexed { column, cell ->
                    val width = subcompose("natural-$rowIndex-$column") { CellBox(cell, contentPadding, defaultCellAlignment) }
                        .maxOfOrNull { it.measure(Constraints(maxWidth = available)).width } ?: 0
                    columnWidths[column] = maxOf(columnWidths[column], width)
                }
            }
            val total = columnWidths.sum()
            // Columns only shrink; spare width under a bounded maximum stays unused.
            if (boundedWidth && total > available && total > 0) {
                var used = 0
                for (column in 0 until columnCount) {
                    // Proportional scaling in Long keeps width times available from overflowing
                    // Int, and the last column absorbs rounding: natural widths 60 and 40 fitted
                    // into 80px give 48 and 32.
                    columnWidths[column] = if (column == columnCount - 1) {
                        available - used
                    } else {
                        (columnWidths[column].toLong() * available / total).toInt()
                    }
                    used += columnWidths[column]
                }
            }
        }

        val cellPlaceables: List<List<Placeable?>> = rows.mapIndexed { rowIndex, row ->
            row.cells.mapIndexed { column, cell ->
                val width = columnWidths[column]
                // A new slot id is needed because a subcomposed measurable may be measured only
                // once per pass, so the natural-width measurement cannot be reused at the fixed
                // width.
                subcompose("cell-$rowIndex-$column") { CellBox(cell, contentPadding, defaultCellAlignment) }
                    .map { it.measure(Constraints(minWidth = width, maxWidth = width)) }
                    .firstOrNull()
            }
        }
        val rowHeights = IntArray(rows.size) { rowIndex ->
            cellPlaceables[rowIndex].maxOfOrNull { it?.height ?: 0 } ?: 0
        }

        // Totals count every line: widths 30 and 40 with 1px lines give 73, with the columns
        // starting at 1 and 32.
        val tableWidth = columnWidths.sum() + linesWidth
        val tableHeight = rowHeights.sum() + line * (rows.size + 1)
        val columnStarts = IntArray(columnCount)
        var x = line
        for (column in 0 until columnCount) {
            columnStarts[column] = x
            x += columnWidths[column] + line
        }
        val rowStarts = IntArray(rows.size)
        var y = line
        for (rowIndex in rows.indices) {
            rowStarts[rowIndex] = y
            y += rowHeights[rowIndex] + line
        }

        // Each background spans the full table width, line gaps included, at the row's height; the
        // horizontal lines above and below the row stay uncovered.
        val rowBackgrounds = rows.mapIndexed { rowIndex, row ->
            subcompose("row-$rowIndex") { Box(row.modifier.fillMaxSize()) }
                .map { it.measure(Constraints.fixed(tableWidth, rowHeights[rowIndex])) }
        }

        val borderPlaceables = border?.let { tableBorder ->
            subcompose("border") {
                Canvas(Modifier) {
                    val stroke = line.toFloat()
                    if (stroke > 0f) {
                        // Vertical lines before every column and after the last one.
                        for (column in 0..columnCount) {
                            // A column's line sits just before its start and the closing line at
                            // the right edge: x 0, 31 and 72 in the example.
                            val left = if (column < columnCount) columnStarts[column] - line else tableWidth - line
                            drawRect(tableBorder.color, Offset(left.toFloat(), 0f), Size(stroke, tableHeight.toFloat()))
                        }
                        // Horizontal lines above every row and below the last one.
                        for (rowIndex in 0..rows.size) {
                            val top = if (rowIndex < rows.size) rowStarts[rowIndex] - line else tableHeight - line
                            drawRect(tableBorder.color, Offset(0f, top.toFloat()), Size(tableWidth.toFloat(), stroke))
                        }
                    }
                }
            }.map { it.measure(Constraints.fixed(tableWidth, tableHeight)) }
        }.orEmpty()

        // The reported size is clamped to the constraints, but children keep their full table size
        // and positions.
        val layoutWidth = tableWidth.coerceIn(constraints.minWidth, constraints.maxWidth)
        val layoutHeight = tableHeight.coerceIn(constraints.minHeight, constraints.maxHeight)
        layout(layoutWidth, layoutHeight) {
            rowBackgrounds.forEachIndexed { rowIndex, placeables ->
                placeables.forEach { it.place(0, rowStarts[rowIndex]) }
            }
            cellPlaceables.forEachIndexed { rowIndex, placeables ->
                placeables.forEachIndexed { column, placeable ->
                    if (placeable != null) {
                        // The cell box already has its column's width, so the alignment offset
                        // only moves a cell vertically inside a taller row.
                        val alignment = rows[rowIndex].cells[column].alignment ?: defaultCellAlignment
                        val offset: IntOffset = alignment.align(
                            IntSize(placeable.width, placeable.height),
                            IntSize(columnWidths[column], rowHeights[rowIndex]),
                            layoutDirection,
                        )
                        // place does not mirror for layout direction, so columns run left to right
                        // even in right-to-left layouts.
                        placeable.place(columnStarts[column] + offset.x, rowStarts[rowIndex] + offset.y)
                    }
                }
            }
            borderPlaceables.forEach { it.place(0, 0) }
        }
    }
}

/**
 * The box of one cell: its modifier, then the table's content padding, with the content placed by
 * the cell's alignment or the table's default.
 */
@Composable
private fun CellBox(cell: TableCellData, contentPadding: PaddingValues, defaultCellAlignment: Alignment) {
    // The cell modifier wraps the padding, so a background or border given there covers the padded
    // area too.
    Box(
        modifier = cell.modifier.padding(contentPadding),
        contentAlignment = cell.alignment ?: defaultCellAlignment,
    ) {
        cell.content(cell.contentModifier)
    }
}
