/*
 * Lays out a list item as a row: the marker, a gap sized by the theme, then a column that takes
 * the remaining width and renders each child block through MarkdownContent, with spacing between
 * children.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.render.IBlockRenderer
import com.valnorix.compose.markdown.render.MarkdownContent
import com.vladsch.flexmark.ast.ListItem
import com.vladsch.flexmark.util.ast.Node

/**
 * One list item: the marker, then the item's blocks in a column beside it, so nested lists are
 * indented by the marker's width.
 */
open class BaseListItemRenderer<T : ListItem>(
    private val markerRenderer: ListItemMarkerRenderer<in T>
) : IBlockRenderer<T> {
    @Composable
    override fun Invoke(node: T, modifier: Modifier) {
        val theme = currentTheme()
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The marker gets a bare Modifier, so it sizes itself; the gap after it comes from
            // listTheme.markerSpacing.
            markerRenderer(node, Modifier)
            Spacer(Modifier.width(theme.listTheme.markerSpacing))
            // weight(1f) gives the column all the width left after the marker and the gap, so long
            // text wraps inside it instead of widening the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Walks only the item's direct children through firstChild and next, rendering
                // each one, including any nested list, at the full width of the column.
                var child: Node? = node.firstChild
                while (child != null) {
                    MarkdownContent(child, Modifier.fillMaxWidth())
                    // Blocks inside one item are spaced like a tight list.
                    if (child.next != null && theme.spacerTheme.showSpacer) {
                        Spacer(Modifier.height(theme.listTheme.tightListSpacerHeight))
                    }
                    child = child.next
                }
            }
        }
    }
}
