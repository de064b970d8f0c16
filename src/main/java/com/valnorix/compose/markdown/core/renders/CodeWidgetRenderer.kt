package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.vladsch.flexmark.util.ast.Block

/**
 * Interface cho các code block renderer widgets.
 * Dùng để override copy renderer, header renderer, hoặc content renderer
 * mà không cần subclass CodeRenderer.
 *
 * @see CopyRenderer default implementation
 * @see CodeHeaderRenderer default header
 */
public interface CodeWidgetRenderer<T : Block> {
    /**
     * Composable call, given the whole block node and the modifier its parent chose.
     */
    @Composable
    public fun invoke(block: T, modifier: Modifier)
}
