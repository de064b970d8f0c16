/*
 * Contract for a composable that draws the marker of a list item node.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.vladsch.flexmark.ast.ListItem

interface ListItemMarkerRenderer<T:ListItem> {
    @Composable
    operator fun invoke(node: T, modifier: Modifier)
}
