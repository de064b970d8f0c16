package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.AnnotatedString
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.render.IInlineNodeStringBuilder
import com.valnorix.compose.markdown.render.MarkdownInlineView
import com.valnorix.compose.markdown.render.RenderRegistry
import com.valnorix.compose.markdown.render.TextMeasureContext
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.Image

/**
 * Embeds an image inside text as inline content: a placeholder as wide as the text (16:9) in
 * which [MarkdownImage] loads the picture.
 */
class ImageNodeStringBuilder : IInlineNodeStringBuilder<Image> {
    override fun buildInlineNodeString(
        builder: AnnotatedString.Builder,
        node: Image,
        inlineContentMap: Map<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: ActionHandler?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        measureContext: TextMeasureContext,
    ) {
        val id = "markdown_image_${System.identityHashCode(node)}"
        // Unbounded text (for example in a scrolling table) gets a fixed width instead.
        val width = if (measureContext.maxWidth.value.isFinite()) measureContext.maxWidth else 200.dp
        val height = width * 9f / 16f
        val placeholder = with(measureContext.density) {
            Placeholder(
                width = width.toSp(),
                height = height.toSp(),
                placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter,
            )
        }
        // markdownText hands every builder its own mutable map, so the view can be added to it.
        @Suppress("UNCHECKED_CAST")
        (inlineContentMap as MutableMap<String, MarkdownInlineView>)[id] =
            MarkdownInlineView.MarkdownRichTextInlineContent(
                InlineTextContent(placeholder) {
                    MarkdownImage(node, Modifier.fillMaxSize())
                }
            )
        builder.appendInlineContent(id, node.text.toString().ifEmpty { "[image]" })
    }
}
