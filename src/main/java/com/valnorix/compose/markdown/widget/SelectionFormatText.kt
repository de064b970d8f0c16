package com.valnorix.compose.markdown.widget

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Text of zero size: invisible, but part of a surrounding selection, so copying across blocks
 * keeps separators such as line breaks.
 */
@Composable
fun SelectionFormatText(text: String, modifier: Modifier = Modifier) {
    BasicText(text = text, modifier = modifier.size(0.dp))
}
