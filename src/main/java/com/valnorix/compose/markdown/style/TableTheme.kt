package com.valnorix.compose.markdown.style

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The theme for tables
 *
 * @property borderColor colour of the outline and the grid lines
 * @property shape shape of the outline
 * @property borderThickness thickness of the outline and the grid lines
 * @property cellPadding padding inside every cell
 * @property tableHeaderBackgroundColor background of the header row
 * @property tableCellBackgroundColor background of the body rows
 * @property titleBackgroundColor background of the title row above the table
 * @property copyTextStyle style of the copy button in the title row
 */
data class TableTheme(
    val borderColor: Color = Color(0xFFE1E4E8),
    val shape: Shape = RoundedCornerShape(8.dp),
    val borderThickness: Dp = 0.5.dp,
    val cellPadding: PaddingValues = PaddingValues(horizontal = 10.dp, vertical = 8.dp),
    val tableHeaderBackgroundColor: Color = Color(0xFFF6F8FA),
    val tableCellBackgroundColor: Color = Color.White,
    val titleBackgroundColor: Color = Color(0xFFF6F8FA),
    val copyTextStyle: TextStyle = TextStyle(color = Color(0xFF1E6FD9), fontSize = 12.sp),
)
