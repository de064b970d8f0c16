/*
 * Turns an autolink node into a clickable span: the address becomes a URL link annotation, styled
 * by the theme, around the visible text.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.AnnotatedString
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.render.IInlineNodeStringBuilder
import com.valnorix.compose.markdown.render.MarkdownInlineView
import com.valnorix.compose.markdown.render.RenderRegistry
import com.valnorix.compose.markdown.render.TextMeasureContext
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.AutoLink

/**
 * Appends an autolink (`<https://...>`) as a link span showing its address.
 */
class AutoLinkNodeStringBuilder : IInlineNodeStringBuilder<AutoLink> {
    override fun buildInlineNodeString(
        builder: AnnotatedString.Builder,
        node: AutoLink,
        inlineContentMap: Map<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: ActionHandler?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        measureContext: TextMeasureContext,
    ) {
        val url = node.url.toString()
        // No listener is attached, so the Url annotation is opened by Compose's URL handling
        // rather than passed to the ActionHandler.
        val index = builder.pushLink(LinkAnnotation.Url(url, markdownTheme.linkTextStyles))
        try {
            // When the node's text is empty, the address itself is shown, so the link span is
            // never zero-length. The pop in finally keeps the push and pop stack balanced if this
            // append throws.
            builder.append(node.text.toString().ifEmpty { url })
        } finally {
            builder.pop(index)
        }
    }
}
