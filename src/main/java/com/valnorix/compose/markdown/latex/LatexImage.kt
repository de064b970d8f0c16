/*
 * Renders a LaTeX string as an image by building a drawable off the main thread, keeping it in
 * remembered state and showing it through Coil's AsyncImage once it exists.
 */
package com.valnorix.compose.markdown.latex

import android.graphics.drawable.Drawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
public fun LatexImage(
    latex: String,
    latexConfig: LatexConfig,
    modifier: Modifier = Modifier
) {
    // Stays null until the first render finishes, and nothing is drawn meanwhile; because remember
    // has no keys, a changed formula keeps the old drawable visible until its replacement arrives.
    var drawable by remember { mutableStateOf<Drawable?>(null) }

    // Relaunches whenever latex or latexConfig changes, cancelling any render still in progress.
    LaunchedEffect(latex, latexConfig) {
        drawable = withContext(Dispatchers.Default) {
            LatexBitmapLoader.createDrawable(latex, latexConfig)
        }
    }

    if (drawable != null) {
        AsyncImage(
            model = drawable,
            contentDescription = "LaTeX Image: $latex",
            modifier = modifier,
            alignment = Alignment.Center,
            contentScale = ContentScale.Inside
        )
    }
}
