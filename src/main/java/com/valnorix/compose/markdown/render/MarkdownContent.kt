package com.valnorix.compose.markdown.render

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.valnorix.compose.markdown.config.currentRenderRegistry
import com.vladsch.flexmark.util.ast.Node

/**
 * Draws one node with the block renderer registered for its class; a node without one is drawn as
 * markdown text.
 */
@Composable
fun MarkdownContent(node: Node, modifier: Modifier = Modifier) {
    val renderer = currentRenderRegistry().getBlockRenderer(node::class.java)
    if (renderer != null) {
        renderer.Invoke(node, modifier)
    } else {
        MarkdownText(node, modifier)
    }
}
