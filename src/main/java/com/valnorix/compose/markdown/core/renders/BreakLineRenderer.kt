/*
 * Adapts thematic break nodes to the block-renderer interface by passing the node and modifier
 * straight to BreakLine.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.valnorix.compose.markdown.render.IBlockRenderer
import com.vladsch.flexmark.ast.ThematicBreak

class BreakLineRenderer : IBlockRenderer<ThematicBreak> {
    @Composable
    override fun Invoke(node: ThematicBreak, modifier: Modifier) {
        BreakLine(node, modifier)
    }
}
