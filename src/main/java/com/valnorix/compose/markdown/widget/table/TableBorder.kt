package com.valnorix.compose.markdown.widget.table

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Which lines of a table are drawn.
 */
enum class TableBorderMode {
    /**
     * The outline and every line between rows and columns.
     */
    ALL
}

/**
 * The lines of a table: which ones ([mode]), their colour and their width.
 */
class TableBorder private constructor(
    val mode: TableBorderMode,
    val color: Color,
    val width: Dp,
) {
    companion object {
        /**
         * Solid lines of one colour and width.
         */
        fun solid(mode: TableBorderMode, color: Color, width: Dp): TableBorder =
            TableBorder(mode, color, width)
    }
}
