/*
 * Draws a black, centered top app bar for a gallery screen. It has a close icon on the left and a
 * tappable title row showing the album name and an arrow. The caller owns the open state: tapping
 * the title only calls onAlbumClick, and the arrow turns only when the caller passes a new
 * isOpened value.
 */
package me.torvarex.app.gallery.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import me.torvarex.app.R
import me.torvarex.app.common.ext.noRippleClick

@Composable
fun GalleryTitleBar(
    currentAlbumName: String,
    isOpened: Boolean,
    onClose: () -> Unit,
    onAlbumClick: () -> Unit,
) {
    // The angle moves linearly over 200 ms toward 180° when open and 0° when closed. If isOpened
    // flips mid-animation, for example at 90°, the animation continues from 90° toward the new
    // target instead of jumping.
    val rotation by animateFloatAsState(
        targetValue = if (isOpened) 180f else 0f,
        animationSpec = tween(
            durationMillis = 200,
            easing = LinearEasing,
        )
    )
    Box(contentAlignment = Alignment.TopStart) {
        // The title slot holds the whole clickable row, so a tap on the name or on the arrow both
        // call onAlbumClick.
        CenterAlignedTopAppBar(
            title = {
                Row(
                    modifier = Modifier.noRippleClick(click = { onAlbumClick() }),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The text is white at 18sp so it stands out against the black container color
                    // set below.
                    Text(
                        modifier = Modifier,
                        text = currentAlbumName,
                        color = Color.White,
                        fontSize = 18.sp,
                    )
                    // The rotation is applied in graphicsLayer, so each animation frame redraws
                    // the arrow without re-measuring the row. At 180° it shows the drawable upside
                    // down.
                    Image(
                        painter = painterResource(R.mipmap.ic_gallery_arrow_bottom),
                        contentDescription = "",
                        modifier = Modifier.graphicsLayer { rotationZ = rotation }
                    )
                }
            },
            navigationIcon = {
                Image(
                    painter = painterResource(R.mipmap.ic_close),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .size(24.dp)
                        .noRippleClick(click = { onClose() }),
                    colorFilter = ColorFilter.tint(Color.White)
                )
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Black
            )
        )
    }
}
