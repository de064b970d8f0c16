package com.valnorix.compose.markdown.render

import androidx.compose.ui.text.AnnotatedString
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.valnorix.compose.markdown.util.contentText
import com.vladsch.flexmark.util.ast.Node

/**
 * Appends one inline node (text, emphasis, link, ...) to the styled text of its block.
 */
interface IInlineNodeStringBuilder<T : Node> {
    /**
     * inlineContentMap is the map markdownText collects inline views in; builders that embed a
     * view add it there under the key they append.
     */
    fun buildInlineNodeString(
        builder: AnnotatedString.Builder,
        node: T,
        inlineContentMap: Map<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: ActionHandler?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        measureContext: TextMeasureContext,
    )

    /**
     * Appends the children of node in order, each through the builder registered for its class.
     * A child without a builder is walked into when it has children, else shown as an
     * unsupported marker or as its plain text.
     */
    fun buildStyleString(
        builder: AnnotatedString.Builder,
        node: Node,
        indentLevel: Int,
        inlineContentMap: Map<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        renderRegistry: RenderRegistry,
        actionHandler: ActionHandler?,
        isShowNotSupported: Boolean,
        measureContext: TextMeasureContext,
    ) {
        var child: Node? = node.firstChild
        while (child != null) {
            val childBuilder = renderRegistry.getInlineNodeStringBuilder(child::class.java)
            when {
                childBuilder != null -> childBuilder.buildInlineNodeString(
                    builder,
                    child,
                    inlineContentMap,
                    markdownTheme,
                    actionHandler,
                    indentLevel,
                    isShowNotSupported,
                    renderRegistry,
                    measureContext,
                )

                child.hasChildren() -> buildStyleString(
                    builder,
                    child,
                    indentLevel,
                    inlineContentMap,
                    markdownTheme,
                    renderRegistry,
                    actionHandler,
                    isShowNotSupported,
                    measureContext,
                )

                isShowNotSupported -> builder.append("[Unsupported: ${child::class.java.simpleName}]")
                else -> builder.append(child.contentText())
            }
            child = child.next
        }
    }
}
