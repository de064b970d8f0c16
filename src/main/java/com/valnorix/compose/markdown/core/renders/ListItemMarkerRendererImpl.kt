/*
 * Draws a list item's marker text as a Material Text, with its style taken from the current theme.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.util.isInQuoteBlock
import com.valnorix.compose.markdown.util.markerText
import com.vladsch.flexmark.ast.ListItem

/**
 * 默认实现
 */
class ListItemMarkerRendererImpl<T:ListItem> : ListItemMarkerRenderer<T> {
    @Composable
    override fun invoke(node: T, modifier: Modifier) {
        val text = node.markerText
        val markdownTheme = currentTheme()
        val isInQuote = node.isInQuoteBlock()
        // The list marker style falls back to the default text style. Inside a block quote, the
        // quote text style is merged on top so its set fields win. Outside a quote, merging null
        // leaves the base style unchanged.
        Text(
            text = text,
            modifier = modifier,
            style = (markdownTheme.listTheme.markerTextStyle ?: markdownTheme.defaultTextStyle).merge(
                if(isInQuote) markdownTheme.blockQuoteTheme.textStyle else null
            )
        )
    }

}
