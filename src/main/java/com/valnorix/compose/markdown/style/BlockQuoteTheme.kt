package com.valnorix.compose.markdown.style

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The theme for block quotes
 *
 * @property textStyle merged onto the text style of everything inside a quote
 * @property borderWidth width of the bar on the left edge
 * @property borderColor colour of the bar on the left edge
 * @property backgroundColor background of the quote
 * @property shape shape of the background
 * @property padding inner padding of the quote
 */
data class BlockQuoteTheme(
    val textStyle: TextStyle = TextStyle(color = Color(0xFF666666)),
    val borderWidth: Dp = 3.dp,
    val borderColor: Color = Color(0xFFDDDDDD),
    val backgroundColor: Color = Color(0xFFF7F7F7),
    val shape: Shape = RoundedCornerShape(4.dp),
    val padding: PaddingValues = PaddingValues(start = 12.dp, end = 8.dp),
)
