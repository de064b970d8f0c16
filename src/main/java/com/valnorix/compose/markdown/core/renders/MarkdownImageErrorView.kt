/*
 * Draws a light grey box with a small centred grey caption: the image's alternative text, or a
 * fixed notice when there is none. Nothing here gives the box a size, so unless the caller's
 * modifier sets one, the box only wraps the caption.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shown where an image failed to load: its alternative text, or a short notice when it has none.
 */
@Composable
fun MarkdownImageErrorView(
    modifier: Modifier = Modifier,
    altText: String? = null,
) {
    Box(
        modifier = modifier.background(Color(0xFFF2F2F2)),
        contentAlignment = Alignment.Center,
    ) {
        // A null, empty or all-whitespace alt text falls back to the notice. The padding keeps the
        // caption clear of the box edges.
        Text(
            text = altText?.takeIf { it.isNotBlank() } ?: "Image failed to load",
            modifier = Modifier.padding(8.dp),
            color = Color(0xFF999999),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
    }
}
