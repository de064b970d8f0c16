package com.valnorix.compose.markdown.latex

import android.graphics.Color

/**
 * How a formula is drawn into its bitmap.
 *
 * @property textSize text size in pixels
 * @property textColor ARGB colour of the formula
 * @property backgroundColor ARGB colour behind the formula
 * @property padding space around the formula in pixels
 */
data class LatexConfig(
    val textSize: Float = 42f,
    val textColor: Int = Color.BLACK,
    val backgroundColor: Int = Color.TRANSPARENT,
    val padding: Int = 8,
)
