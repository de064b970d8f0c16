package com.valnorix.compose.markdown.widget.table

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * One cell as declared: its modifier, the modifier handed to its content, its alignment (null
 * uses the table's default) and its content.
 */
internal class TableCellData(
    val modifier: Modifier,
    val contentModifier: Modifier,
    val alignment: Alignment?,
    val content: @Composable (Modifier) -> Unit,
)

/**
 * One row as declared: the modifier drawn behind the whole row and its cells in column order.
 */
internal class TableRowData(
    val modifier: Modifier,
    val cells: List<TableCellData>,
)

/**
 * Declares the rows of a [Table]: a header row and body rows, in the order they are declared.
 */
class TableScope internal constructor() {
    internal val rows = mutableListOf<TableRowData>()

    /**
     * A header row; [modifier] is drawn behind the whole row.
     */
    fun header(modifier: Modifier = Modifier, content: RowScope.() -> Unit) {
        rows += RowScope().apply(content).toRow(modifier)
    }

    /**
     * The body rows.
     */
    fun body(content: BodyScope.() -> Unit) {
        rows += BodyScope().apply(content).rows
    }
}

/**
 * Declares the rows of a table body.
 */
class BodyScope internal constructor() {
    internal val rows = mutableListOf<TableRowData>()

    /**
     * One body row; [modifier] is drawn behind the whole row.
     */
    fun row(modifier: Modifier = Modifier, content: RowScope.() -> Unit) {
        rows += RowScope().apply(content).toRow(modifier)
    }
}

/**
 * Declares the cells of one row, in column order.
 */
class RowScope internal constructor() {
    private val cells = mutableListOf<TableCellData>()

    /**
     * One cell. [modifier] applies to the cell box, before the table's content padding;
     * [contentModifier] is passed to [content]; [alignment] places the content in the cell and
     * the cell in its column (null uses the table's default).
     */
    fun cell(
        modifier: Modifier = Modifier,
        contentModifier: Modifier = Modifier,
        alignment: Alignment? = null,
        content: @Composable (Modifier) -> Unit,
    ) {
        cells += TableCellData(modifier, contentModifier, alignment, content)
    }

    internal fun toRow(modifier: Modifier) = TableRowData(modifier, cells.toList())
}
