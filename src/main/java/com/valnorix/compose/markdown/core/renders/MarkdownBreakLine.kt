/*
 * Draws a Markdown thematic break as a full-width horizontal divider, with its color and thickness
 * taken from the current theme.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.valnorix.compose.markdown.config.currentTheme
import com.vladsch.flexmark.ast.ThematicBreak

@Composable
fun BreakLine(node: ThematicBreak, modifier: Modifier = Modifier) {
    val markdownTheme = currentTheme()
    val breakLineColor = markdownTheme.breakLineColor
    val breakLineHeight = markdownTheme.breakLineHeight
    // Height and thickness both use breakLineHeight, so the divider's layout box is exactly as
    // tall as the drawn line.
    HorizontalDivider(
        modifier = modifier
            .height(markdownTheme.breakLineHeight)
            .fillMaxWidth(), thickness = breakLineHeight,
        color = breakLineColor
    )
}
