/*
 * Embeds an Android View in Compose by forwarding every parameter unchanged to AndroidView.
 */
package me.torvarex.app.ui.common.components

import android.content.Context
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.viewinterop.NoOpUpdate

/**
 * Omitted onRelease and update default to NoOpUpdate, which does nothing with the view.
 */
@Composable
fun <T : View> AndroidViewCompat(
    factory: (Context) -> T,
    modifier: Modifier = Modifier,
    onRelease: (T) -> Unit = NoOpUpdate,
    update: (T) -> Unit = NoOpUpdate,
) {
    AndroidView(
        factory = factory,
        modifier = modifier,
        onRelease = onRelease,
        update = update,
    )
}
