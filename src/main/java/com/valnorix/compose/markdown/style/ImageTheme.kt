package com.valnorix.compose.markdown.style

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale

/**
 * The theme for images
 *
 * @property contentScale how the picture is scaled into its bounds
 * @property shape the clip shape of the picture
 * @property modifier applied to every image after its size
 */
data class ImageTheme(
    val contentScale: ContentScale = ContentScale.Fit,
    val shape: Shape = RectangleShape,
    val modifier: Modifier = Modifier,
)
