/*
 * Wraps Material3 Text, forwarding the styled text, alignment, inline content and style unchanged.
 */
package com.valnorix.compose.markdown.widget.richtext

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.persistentMapOf

/**
 * Styled text with its links and inline content (such as images) drawn in place.
 */
@Composable
fun RichText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    textAlign: TextAlign = TextAlign.Start,
    inlineContent: ImmutableMap<String, InlineTextContent> = persistentMapOf(),
    style: TextStyle = TextStyle.Default,
) {
    // Inline content is drawn where the text carries an inline-content annotation whose id is a
    // key of the map; with the default TextStyle.Default, the theme's local text style is not
    // applied.
    Text(
        text = text,
        modifier = modifier,
        textAlign = textAlign,
        inlineContent = inlineContent,
        style = style,
    )
}
