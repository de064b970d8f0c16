package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.widget.DisableSelectionWrapper
import com.vladsch.flexmark.ast.FencedCodeBlock
import com.vladsch.flexmark.util.ast.Block

/**
 * CodeHeaderRenderer — the header row of a code block: the language of a fenced block on the left
 * and [renderCopy] on the right. The header is kept out of text selection.
 */
public class CodeHeaderRenderer<T : Block>(
    private val renderCopy: CodeWidgetRenderer<T>
) : CodeWidgetRenderer<T> {

    @Composable
    override fun invoke(block: T, modifier: Modifier) {
        val codeBlockTheme = currentTheme().codeBlockTheme
        // Only a fenced block can name its language; an indented block shows an empty label.
        val language = (block as? FencedCodeBlock)?.info?.toString()?.trim().orEmpty()
        DisableSelectionWrapper(disabled = true) {
            Row(
                modifier = modifier.padding(codeBlockTheme.headerPadding),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = language, style = codeBlockTheme.headerTextStyle)
                renderCopy.invoke(block, Modifier)
            }
        }
    }
}
