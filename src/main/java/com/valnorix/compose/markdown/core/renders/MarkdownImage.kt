package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage

import com.valnorix.compose.markdown.config.currentTheme
import com.vladsch.flexmark.ast.Image

/**
 * Loads and shows the picture of an image node, clipped and scaled by the theme's image theme.
 * While loading it shows [loading], and if loading fails [error].
 */
@Composable
fun MarkdownImage(
    image: Image,
    modifier: Modifier = Modifier,
    loading: @Composable (Image, Modifier) -> Unit = loadingLambda,
    error: @Composable (Image, Modifier) -> Unit = imageErrorLambda,
) {
    val imageTheme = currentTheme().imageTheme
    SubcomposeAsyncImage(
        model = image.url.toString(),
        contentDescription = image.text?.toString()?.takeIf { it.isNotEmpty() } ?: image.title?.toString(),
        modifier = modifier
            .clip(imageTheme.shape)
            .then(imageTheme.modifier),
        contentScale = imageTheme.contentScale,
        loading = {
            loading(image, Modifier.fillMaxWidth().height(120.dp))
        },
        error = {
            error(image, Modifier.fillMaxWidth().height(120.dp))
        },
    )
}
