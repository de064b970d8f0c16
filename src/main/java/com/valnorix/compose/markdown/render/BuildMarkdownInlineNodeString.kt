/*
 * Calls one inline builder with named arguments. This bridges the caller-side parameter order
 * (indent before action handler, registry before the show flag) to the order of
 * buildInlineNodeString. Nothing is returned; output goes into the passed builder and map.
 */
package com.valnorix.compose.markdown.render

import androidx.compose.ui.text.AnnotatedString
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.util.ast.Node

/**
 * Runs inlineNodeBuilder on node, collecting the styled text in stringBuilder and any inline views
 * in inlineViewMap.
 */
fun buildMarkdownInlineNodeString(
    inlineNodeBuilder: IInlineNodeStringBuilder<Node>,
    node: Node,
    inlineViewMap: MutableMap<String, MarkdownInlineView>,
    theme: MarkdownTheme,
    indentLevel: Int,
    actionHandler: ActionHandler?,
    renderRegistry: RenderRegistry,
    isShowNotSupported: Boolean,
    stringBuilder: AnnotatedString.Builder,
    measureContext: TextMeasureContext,
) {
    // The caller's MutableMap is handed on typed as a read-only Map. The caller keeps its own
    // mutable reference, so it still sees the entries collected for the text.
    inlineNodeBuilder.buildInlineNodeString(
        builder = stringBuilder,
        node = node,
        inlineContentMap = inlineViewMap,
        markdownTheme = theme,
        actionHandler = actionHandler,
        indentLevel = indentLevel,
        isShowNotSupported = isShowNotSupported,
        renderRegistry = renderRegistry,
        measureContext = measureContext,
    )
}
