/*
 * Renders a flexmark Link into annotated text. It opens a URL link annotation on the shared
 * builder, writes the link's content while that annotation is open, then closes it. The link span
 * therefore covers exactly the text written in between.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.MarkdownLinkInteractionListener
import com.valnorix.compose.markdown.render.IInlineNodeStringBuilder
import com.valnorix.compose.markdown.render.MarkdownInlineView
import com.valnorix.compose.markdown.render.RenderRegistry
import com.valnorix.compose.markdown.render.TextMeasureContext
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.Link

class LinkNodeStringBuilder :
    IInlineNodeStringBuilder<Link> {
    override fun buildInlineNodeString(
        builder: AnnotatedString.Builder,
        node: Link,
        inlineContentMap: Map<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: ActionHandler?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        measureContext: TextMeasureContext,
    ) {
        // A listener is only built when an action handler exists. Otherwise null is passed, and
        // the annotation carries no custom interaction listener.
        val interactionListener = actionHandler?.let { MarkdownLinkInteractionListener(it, node) }
        // The URL is converted to a plain string and styled with the theme's link styles. The
        // returned index identifies this annotation for the matching pop.
        val pushLink =
            builder.pushLink(LinkAnnotation.Url(node.url.toString(), markdownTheme.linkTextStyles, interactionListener))
        try {
            // Everything appended here lands inside the open link range.
            buildStyleString(
                builder,
                node,
                indentLevel,
                inlineContentMap,
                markdownTheme,
                renderRegistry, actionHandler, isShowNotSupported, measureContext
            )
        } finally {
            // Popping in finally closes the annotation even if building the content throws, which
            // keeps the builder's push/pop nesting balanced.
            builder.pop(pushLink)
        }
    }

}
