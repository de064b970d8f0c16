/*
 * Renders the text of fenced or indented code blocks as line-numbered code, styled by the code
 * block theme's content settings. When the theme sets a height, the content is capped to it and
 * scrolls vertically; otherwise it grows with the text. Selection can be disabled around the code,
 * and a newline is emitted after it inside the same wrapper.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.widget.DisableSelectionWrapper
import com.valnorix.compose.markdown.widget.LineNumberText
import com.valnorix.compose.markdown.widget.SelectionFormatText
import com.vladsch.flexmark.ast.FencedCodeBlock
import com.vladsch.flexmark.ast.IndentedCodeBlock
import com.vladsch.flexmark.util.ast.Block

class CodeContentRenderer<T : Block> : CodeWidgetRenderer<T> {
    @Composable
    override operator fun invoke(block: T, modifier: Modifier) {
        // Any other Block subtype returns without emitting anything, because the type parameter
        // alone does not limit which blocks reach this renderer.
        when (block) {
            is FencedCodeBlock,
            is IndentedCodeBlock -> Unit

            else -> return
        }
        val codeBlockTheme = currentTheme().codeBlockTheme
        val contentTheme = codeBlockTheme.contentTheme
        val code = block.contentChars.toString()
        // A null height leaves the size unconstrained. A height of 200 dp caps the box at 200 dp
        // and lets taller code scroll inside it.
        val contentModifier = contentTheme.height?.let { height ->
            Modifier
                .heightIn(max = height)
                .verticalScroll(rememberScrollState())
        } ?: Modifier
        DisableSelectionWrapper(
            disabled = contentTheme.disableSelection,
            content = {
                LineNumberText(
                    text = code,
                    modifier = modifier.then(contentTheme.modifier).then(contentModifier),
                    numberStyle = contentTheme.lineNumberTextStyle,
                    textStyle = contentTheme.codeTextStyle,
                    textPadding = contentTheme.contentPadding,
                    numberPadding = contentTheme.lineNumberPadding,
                    softWrap = contentTheme.softWrap,
                    maxLines = contentTheme.maxLines,
                    minLines = contentTheme.minLines,
                    showLineNumber = contentTheme.showLineNumber
                )
                SelectionFormatText("\n")
            }
        )
    }
}
