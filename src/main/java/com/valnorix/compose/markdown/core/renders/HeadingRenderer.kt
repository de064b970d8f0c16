/*
 * Merges a style for the heading's level over the default text style, then draws the heading's
 * inline content as MarkdownText.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.render.IBlockRenderer
import com.valnorix.compose.markdown.render.MarkdownText
import com.vladsch.flexmark.ast.Heading

/**
 * Draws a heading as markdown text in the theme's style for its level (1 to 6).
 */
class HeadingRenderer : IBlockRenderer<Heading> {
    @Composable
    override fun Invoke(node: Heading, modifier: Modifier) {
        val theme = currentTheme()
        // getOrNull keeps a level beyond the list from throwing, for example level 6 with only
        // five styles. Merging null then leaves the default style unchanged.
        val levelStyle = theme.headingTextStyles.getOrNull(node.level - 1)
        MarkdownText(
            node = node,
            modifier = modifier,
            style = theme.defaultTextStyle.merge(levelStyle),
        )
    }
}
