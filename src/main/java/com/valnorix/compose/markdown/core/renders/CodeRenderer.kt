/*
 * Draws a flexmark block as a themed code box: a full-width column styled from the current theme's
 * code block settings, with an optional header above the content. Each of the three widget
 * renderers can be replaced through the constructor, and a null override falls back to its
 * default. The default header receives the same copy renderer, so a custom copy override also
 * shows up there.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.render.IBlockRenderer
import com.vladsch.flexmark.util.ast.Block

/**
 * CodeRenderer — renders a code block with an optional header and its content.
 */
public class CodeRenderer<T : Block>(
    renderCopyOverride: CodeWidgetRenderer<T>? = null,
    renderContentOverride: CodeWidgetRenderer<T>? = null,
    renderHeaderOverride: CodeWidgetRenderer<T>? = null
) : IBlockRenderer<T> {

    private val renderCopy = renderCopyOverride ?: CopyRenderer()
    private val renderContent = renderContentOverride ?: CodeContentRenderer()
    /**
     * This is declared after renderCopy so that the default header gets that exact instance,
     * whether it is the default or a custom one.
     */
    private val renderHeader = renderHeaderOverride ?: CodeHeaderRenderer(renderCopy = renderCopy)

    @Composable
    override fun Invoke(node: T, modifier: Modifier) {
        val codeBlockTheme = currentTheme().codeBlockTheme

        // Background and border use the same theme shape, so the fill and the outline match. The
        // theme's blockModifier is chained last, after the caller's modifier and the built-in
        // styling.
        val blockModifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(codeBlockTheme.backgroundColor, codeBlockTheme.shape)
            .border(
                width = codeBlockTheme.borderWidth,
                color = codeBlockTheme.borderColor,
                shape = codeBlockTheme.shape
            )
            .then(codeBlockTheme.blockModifier)

        Column(
            modifier = blockModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When showHeader is false, the header is skipped, and so is the copy control that the
            // default header holds.
            if (codeBlockTheme.showHeader) {
                renderHeader.invoke(node, Modifier.fillMaxWidth().wrapContentHeight())
            }
            renderContent.invoke(node, Modifier.fillMaxWidth().wrapContentHeight())
        }
    }
}
