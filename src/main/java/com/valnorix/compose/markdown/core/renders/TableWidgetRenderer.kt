package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.vladsch.flexmark.util.ast.Node

/**
 * Draws one part of a table: its title row (given the table block) or a cell (given the cell).
 */
fun interface TableWidgetRenderer<T : Node> {
    @Composable
    operator fun invoke(node: T, modifier: Modifier)
}
