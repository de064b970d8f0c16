package com.valnorix.compose.markdown.style

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The theme for spacer
 *
 * @property showSpacer whether to show spacer
 * @property spacerHeight the height of spacer
 */
data class SpacerTheme(
    val showSpacer: Boolean = true,
    val spacerHeight: Dp = 12.dp
)
