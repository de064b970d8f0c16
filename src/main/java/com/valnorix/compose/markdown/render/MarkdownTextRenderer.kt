package com.valnorix.compose.markdown.render

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign

import com.vladsch.flexmark.util.ast.Node

/**
 * Lets a lambda be installed as the registry's text renderer in place of the default.
 */
fun interface MarkdownTextRenderer {
    /**
     * Renders a Markdown node (text, inline, or block) as a Composable.
     * @param node The Markdown AST node.
     * @param modifier Modifier for layout/styling.
     * @param textAlign Text alignment.
     * @param style Optional TextStyle override.
     */
    @Composable
    operator fun invoke(
        node: Node,
        modifier: Modifier,
        textAlign: TextAlign,
        style: TextStyle?,
    )
}
