package com.valnorix.compose.markdown.render

import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

/**
 * What inline builders need to size inline content: the density, a text measurer and the width
 * the text may take.
 */
data class TextMeasureContext(
    val density: Density,
    val textMeasurer: TextMeasurer,
    val maxWidth: Dp,
)
