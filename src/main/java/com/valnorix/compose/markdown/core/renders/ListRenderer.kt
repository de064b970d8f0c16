/*
 * Lays out a list block as a top-aligned column. Each child node is rendered in order through
 * MarkdownContent at full width, with a spacer between consecutive children. The spacer height
 * depends on whether the list is loose or tight. Spacers appear only when the theme's spacer
 * switch is on.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.render.IBlockRenderer
import com.valnorix.compose.markdown.render.MarkdownContent
import com.vladsch.flexmark.ast.ListBlock

open class ListRenderer<T : ListBlock> : IBlockRenderer<T> {
    @Composable
    override fun Invoke(node: T, modifier: Modifier) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val markdownTheme = currentTheme()
            // Loose lists reuse the general spacer height, while tight lists use the list theme's
            // own, usually smaller, gap.
            val spacerHeight = if (node.isLoose) markdownTheme.spacerTheme.spacerHeight else markdownTheme.listTheme.tightListSpacerHeight
            var child = node.firstChild
            while (child != null) {
                MarkdownContent(
                    child,
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth()
                )
                // Checking for a next sibling puts spacers only between items, never after the
                // last one. Three items give two spacers.
                if (child.next != null) {
                    if (markdownTheme.spacerTheme.showSpacer) {
                        Spacer(Modifier.height(spacerHeight))
                    }
                }
                // Advancing through next siblings visits each direct child exactly once, and the
                // loop ends when next is null.
                child = child.next

            }
        }
    }
}
