/*
 * Holds one reusable composable that loads an image from a URL, crops it to fill its parent and
 * blurs it, for use as the event plaza's full-screen backdrop.
 */
package me.torvarex.app.ui.eventplaza

import androidx.annotation.Keep
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

/**
 * 活动广场
 */
@Keep
internal object ComposableSingletons_EventPlazaActivityKt {
    internal val blurredBackdrop: @Composable (String) -> Unit = { url ->
        AsyncImage(
            model = url,
            contentDescription = "",
            modifier = Modifier
                .fillMaxSize()
                .blur(40.dp),
            contentScale = ContentScale.Crop,
        )
    }
}
