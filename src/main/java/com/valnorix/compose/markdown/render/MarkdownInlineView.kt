package com.valnorix.compose.markdown.render

import androidx.compose.foundation.text.InlineTextContent

/**
 * A view embedded in the styled text, referred to by its key in the text.
 */
sealed class MarkdownInlineView {
    /**
     * Drawn by the rich text as inline content in place of its placeholder.
     */
    data class MarkdownRichTextInlineContent(val inlineContent: InlineTextContent) : MarkdownInlineView()
}
