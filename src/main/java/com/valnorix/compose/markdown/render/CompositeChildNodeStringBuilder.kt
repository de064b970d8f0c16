/*
 * Wraps all of a node's children in one span. It pushes the style chosen for the node, builds each
 * child through the interface's buildStyleString, then pops. A subclass supplies only the style,
 * as the strong emphasis and table cell builders do.
 */
package com.valnorix.compose.markdown.render

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.util.ast.Node

/**
 * Builds the children of a node inside one span style, chosen by [getSpanStyle].
 */
abstract class CompositeChildNodeStringBuilder<T : Node> : IInlineNodeStringBuilder<T> {

    /**
     * Called once per node, before any of its children are built.
     */
    abstract fun getSpanStyle(node: T, markdownTheme: MarkdownTheme): SpanStyle

    override fun buildInlineNodeString(
        builder: AnnotatedString.Builder,
        node: T,
        inlineContentMap: Map<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: ActionHandler?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        measureContext: TextMeasureContext,
    ) {
        // pushStyle returns the index of this style. Popping to that index also closes any style a
        // child pushed and left open.
        val index = builder.pushStyle(getSpanStyle(node, markdownTheme))
        try {
            buildStyleString(
                builder,
                node,
                indentLevel,
                inlineContentMap,
                markdownTheme,
                renderRegistry,
                actionHandler,
                isShowNotSupported,
                measureContext
            )
        } finally {
            // Sits in finally so that an exception thrown while building a child still closes the
            // span. This leaves the builder's style stack balanced.
            builder.pop(index)
        }
    }
}
