/*
 * Sizes the image box from the bean's reported pixel dimensions before anything loads, so the row
 * has its final height while Coil fetches the image. The tap is handed straight to the caller.
 */
package me.torvarex.app.ui.chat.components

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.AiChatGenImageBean

/**
 * A generated image at its own aspect ratio (square when the size is unknown); tapping it runs
 * action, which opens the preview.
 */
@Composable
fun AiChatReceiveImageItem(
    bean: AiChatGenImageBean,
    action: () -> Unit,
) {
    val width = bean.width ?: 0
    val height = bean.height ?: 0
    // The real ratio is used only when both sides are positive; a missing or zero side falls back
    // to a square. For example, 1080 by 1920 gives 0.5625, so at 70% width the box is taller than
    // it is wide.
    val ratio = if (width > 0 && height > 0) width.toFloat() / height else 1f
    AsyncImage(
        model = bean.image,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier
            .fillMaxWidth(0.7f)
            .aspectRatio(ratio)
            .clip(RoundedCornerShape(12.dp))
            .noRippleClick { action() }
    )
}
