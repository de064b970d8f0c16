package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.valnorix.compose.markdown.config.currentActionHandler
import com.valnorix.compose.markdown.config.currentTheme
import com.vladsch.flexmark.util.ast.Block

/**
 * CopyRenderer — renders a "Copy" text button in the code block header.
 * Clicking does nothing if no ActionHandler is available.
 */
public class CopyRenderer<T : Block> : CodeWidgetRenderer<T> {

    @Composable
    override fun invoke(block: T, modifier: Modifier) {
        // Read here during composition because the click lambda below is not composable.
        val actionHandler = currentActionHandler()
        val copyTextStyle = currentTheme().codeBlockTheme.codeCopyTextStyle
        Text(
            text = "Copy",
            style = copyTextStyle,
            modifier = modifier.clickable {
            // With no handler the click does nothing. The handler receives the whole block node
            // rather than extracted text.
            actionHandler?.handleCopyClick(block)
            }
        )
    }
}
