package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.vladsch.flexmark.ast.Image

/**
 * Draws something in place of an image node, such as its loading or error state.
 */
interface ImageWidgetRenderer {
    @Composable
    operator fun invoke(node: Image, modifier: Modifier)
}
