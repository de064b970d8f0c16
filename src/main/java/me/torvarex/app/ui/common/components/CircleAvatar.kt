/*
 * Loads an avatar with Coil into a circle-clipped, center-cropped image, drawing a placeholder
 * painter when the load fails.
 */
package me.torvarex.app.ui.common.components

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import me.torvarex.app.network.entity.UserInfo

/**
 * The painter defaults to the UserInfo.Gender.UNKNOW placeholder and is passed only as
 * AsyncImage's error image.
 */
@Composable
fun CircleAvatar(modifier: Modifier, model: Any?, painter: Painter = defaultAvatarPlaceHolder(
    UserInfo.Gender.UNKNOW)) {
    AsyncImage(
        model = model,
        contentDescription = "",
        modifier = modifier.clip(CircleShape),
        error = painter,
        contentScale = ContentScale.Crop,
    )
}
