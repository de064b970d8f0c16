package com.valnorix.compose.markdown.style

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The theme for lists
 *
 * @property markerTextStyle style of the bullet or number; null uses the base text style
 * @property tightListSpacerHeight space between the items of a tight list
 * @property markerSpacing space between the marker and the item content
 */
data class ListTheme(
    val markerTextStyle: TextStyle? = null,
    val tightListSpacerHeight: Dp = 4.dp,
    val markerSpacing: Dp = 6.dp,
)
