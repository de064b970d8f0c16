package com.valnorix.compose.markdown.render

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.vladsch.flexmark.util.ast.Node

/**
 * Draws one block node (document, paragraph, list, code block, ...) as a Composable.
 */
interface IBlockRenderer<T : Node> {
    @Composable
    fun Invoke(node: T, modifier: Modifier)
}
