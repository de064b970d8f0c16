/*
 * Lays out a flexmark Document as a top-aligned Column by walking its direct children in sibling
 * order and handing each one to MarkdownContent. When the current theme enables spacing, a Spacer
 * of the theme's height goes between consecutive children. The theme is read once, before the loop
 * starts.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.render.MarkdownContent
import com.vladsch.flexmark.util.ast.Document
import com.vladsch.flexmark.util.ast.Node

/**
 * 整个的文档在这里边展开
 * @param node Document the document node to render
 */
@Composable
fun Document(node: Document, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.wrapContentSize(),
        verticalArrangement = Arrangement.Top) {
        val theme = currentTheme()
        var childNode: Node? = node.firstChild
        while (childNode != null) {
            MarkdownContent(childNode, Modifier)
            // Checking next means no spacer follows the last child, so three children get two
            // spacers and a single child gets none.
            if (childNode?.next != null && theme.spacerTheme.showSpacer) {
                Spacer(Modifier.height(theme.spacerTheme.spacerHeight))
            }
            childNode = childNode.next
        }
    }
}
