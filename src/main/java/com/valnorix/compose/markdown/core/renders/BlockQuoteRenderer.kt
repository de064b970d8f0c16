/*
 * Renders a Markdown block quote as a full-width themed column with a background shape and a
 * vertical border line along its left edge. Each child node is rendered through MarkdownContent,
 * and spacer-theme spacers are placed around and between the children. BlockQuoteRenderer adapts
 * the composable to the block-renderer interface by passing the node and modifier straight
 * through.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset

import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.render.IBlockRenderer
import com.valnorix.compose.markdown.render.MarkdownContent
import com.vladsch.flexmark.ast.BlockQuote
import com.vladsch.flexmark.util.ast.Node

/**
 * 自定义 Markdown 块引用 Composable
 * @param quote BlockQuote 节点
 * @param modifier Modifier - 可选，用于接收外部的布局修改
 */
@Composable
fun MarkdownBlockQuote(quote: BlockQuote, modifier: Modifier = Modifier) {
    val theme = currentTheme()
    val blockQuoteTheme = theme.blockQuoteTheme
    val borderWidthPx = blockQuoteTheme.borderWidth
    val borderColor = blockQuoteTheme.borderColor

    // The background and drawBehind come before padding, so the fill and border span the full box
    // while the children are inset by the theme padding.
    val contentModifier = modifier
        .fillMaxWidth()
        .wrapContentHeight()
        .background(blockQuoteTheme.backgroundColor, blockQuoteTheme.shape)
        .drawBehind {
            // The stroke is centred on x = width / 2, so it covers 0 to width and sits flush with
            // the left edge. For example, 4 dp at density 2 is 8 px, drawn at x = 4 and covering 0
            // to 8 px.
            val width = borderWidthPx.toPx()
            drawLine(
                color = borderColor,
                start = Offset(x = width / 2, y = 0f),
                end = Offset(x = width / 2, y = size.height),
                strokeWidth = width
            )
        }
        .padding(blockQuoteTheme.padding)

    Column(
        contentModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This top spacer is always added, even when showSpacer is false.
        Spacer(modifier = Modifier.height(theme.spacerTheme.spacerHeight))
        // 递归渲染
        // 使用 Flexmark 的遍历 API 来正确渲染子节点
        var child: Node? = quote.firstChild
        while (child != null) {
            MarkdownContent(child, Modifier)
            // A gap is added only when showSpacer is on and another sibling follows, so the last
            // child gets no separator.
            if (child.next != null && theme.spacerTheme.showSpacer)
                Spacer(modifier = Modifier.height(theme.spacerTheme.spacerHeight))
            child = child.next
        }
        // The trailing spacer is skipped when the last child is a nested quote. An empty quote has
        // a null lastChild, so it still gets both the top and bottom spacers.
        if (quote.lastChild !is BlockQuote)
            Spacer(modifier = Modifier.height(theme.spacerTheme.spacerHeight))
    }
}

/**
 * Block renderer for block quotes; MarkdownBlockQuote draws the node.
 */
class BlockQuoteRenderer : IBlockRenderer<BlockQuote> {
    @Composable
    override fun Invoke(node: BlockQuote, modifier: Modifier) {
        MarkdownBlockQuote(node, modifier)
    }
}
