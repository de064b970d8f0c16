/*
 * Renders a flexmark node as styled Compose text. MarkdownText hands the node to a
 * MarkdownTextRenderer from the render registry if one is set; otherwise DefaultMarkdownText reads
 * the available width, builds an AnnotatedString and an inline-view map through markdownText, and
 * passes both to RichText. markdownText looks up an inline string builder for the node's exact
 * class; without one, it writes an unsupported marker or the node's plain content text. The built
 * string is cached with remember, so a change to the node, theme, registry, handler, flag or
 * measuring context rebuilds it.
 */
package com.valnorix.compose.markdown.render

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp

import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.config.currentActionHandler
import com.valnorix.compose.markdown.config.currentRenderRegistry
import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.config.isShowNotSupported
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.valnorix.compose.markdown.util.contentText
import com.valnorix.compose.markdown.util.isInQuoteBlock
import com.valnorix.compose.markdown.widget.richtext.RichText
import com.vladsch.flexmark.util.ast.Node

import kotlinx.collections.immutable.toImmutableMap

@Composable
fun MarkdownText(
    node: Node,
    modifier: Modifier = Modifier,
    textAlign: TextAlign = TextAlign.Start,
    style: TextStyle? = null,
) {
    // A registry-supplied renderer fully replaces the default path and receives the same four
    // arguments unchanged.
    val renderer = currentRenderRegistry().markdownTextRenderer
    if (renderer == null) {
        DefaultMarkdownText(node, modifier, textAlign, style)
    } else {
        renderer(node, modifier, textAlign, style)
    }
}

@Composable
private fun DefaultMarkdownText(
    node: Node,
    modifier: Modifier = Modifier,
    textAlign: TextAlign = TextAlign.Start,
    style: TextStyle? = null,
) {
    // BoxWithConstraints supplies the minWidth and maxWidth used below, both for text measuring
    // and for the RichText width bounds.
    BoxWithConstraints(modifier = modifier) {
        val markdownTheme = currentTheme()
        val renderRegistry = currentRenderRegistry()
        val actionHandler = currentActionHandler()
        val showNotSupported = isShowNotSupported()
        // The context changes whenever maxWidth changes, and it is a remember key below, so a
        // resize rebuilds the annotated string.
        val newContext = rememberTextMeasureContext(maxWidth = maxWidth)
        // indentLevel is passed as 1 here, while markdownText itself defaults to 0.
        val (annotatedString, embeddedViewMap) =
            remember(
                node,
                markdownTheme,
                renderRegistry,
                actionHandler,
                showNotSupported,
                newContext,
            ) {
                markdownText(
                    node = node,
                    markdownTheme = markdownTheme,
                    renderRegistry = renderRegistry,
                    actionHandler = actionHandler,
                    indentLevel = 1,
                    isShowNotSupported = showNotSupported,
                    measureContext = newContext,
                )
            }
        // Only MarkdownRichTextInlineContent entries become inlineContent, under the same keys
        // that markdownText stored. Other MarkdownInlineView kinds are dropped here.
        val inlineContent: Map<String, InlineTextContent> = remember(embeddedViewMap) {
            embeddedViewMap.mapNotNull {
                if (it.value is MarkdownInlineView.MarkdownRichTextInlineContent) {
                    it.key to (it.value as MarkdownInlineView.MarkdownRichTextInlineContent).inlineContent
                } else {
                    null
                }
            }.toMap()
        }
        // For a node inside a block quote, the quote text style is merged over the base style.
        // Outside a quote, merge(null) leaves the base style as it is.
        val isInQuote = node.isInQuoteBlock()
        RichText(
            text = annotatedString,
            modifier = Modifier
                .wrapContentHeight()
                .widthIn(min = minWidth, max = maxWidth),
            textAlign = textAlign,
            inlineContent = inlineContent.toImmutableMap(),
            style = (style ?: markdownTheme.defaultTextStyle).merge(if (isInQuote) markdownTheme.blockQuoteTheme.textStyle else null),
        )
    }
}

@Composable
private fun rememberTextMeasureContext(
    maxWidth: Dp,
): TextMeasureContext {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    // The measurer is recreated only when density, the measurer or maxWidth changes, which keeps
    // the remember key above stable between recompositions.
    return remember(density, textMeasurer, maxWidth) {
        TextMeasureContext(
            density = density,
            textMeasurer = textMeasurer,
            maxWidth = maxWidth,
        )
    }
}

fun markdownText(
    node: Node,
    markdownTheme: MarkdownTheme,
    renderRegistry: RenderRegistry,
    actionHandler: ActionHandler? = null,
    indentLevel: Int = 0,
    isShowNotSupported: Boolean,
    measureContext: TextMeasureContext,
): Pair<AnnotatedString, Map<String, MarkdownInlineView>> {
    // The inline builder fills this map with embedded views keyed by id, and it is returned next
    // to the text.
    val inlineViewMap = mutableMapOf<String, MarkdownInlineView>()
    val stringBuilder = AnnotatedString.Builder()
    // The lookup uses the node's runtime class, so a subclass needs its own registration.
    val inlineStringBuilder = renderRegistry.getInlineNodeStringBuilder(node::class.java)
    if (inlineStringBuilder != null) {
        buildMarkdownInlineNodeString(
            inlineNodeBuilder = inlineStringBuilder,
            node = node,
            inlineViewMap = inlineViewMap,
            theme = markdownTheme,
            indentLevel = indentLevel,
            actionHandler = actionHandler,
            renderRegistry = renderRegistry,
            isShowNotSupported = isShowNotSupported,
            stringBuilder = stringBuilder,
            measureContext = measureContext,
        )
    } else if (isShowNotSupported) {
        // For a node whose class simple name is Foo, this appends the literal "[Unsupported:
        // Foo]".
        stringBuilder.append("[Unsupported: ${node::class.java.simpleName}]")
    } else {
        stringBuilder.append(node.contentText())
    }
    return stringBuilder.toAnnotatedString() to inlineViewMap
}
