/*
 * Shows a loading indicator: an image spun by an infinite transition, centred above an optional
 * message in a Column. The animated angle is read through a delegate and fed into the image's
 * rotate modifier, so the spin needs no state from the caller.
 */
package me.torvarex.app.ui.common.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV

@Composable
fun CommonLoadingContent(
    message: String = stringResource(R.string.common_dialog_default_message),
    size: Dp = 50.dp,
    resource: Int = R.mipmap.ic_default_loading,
    ) {
    val rotation = rememberInfiniteTransition()
    // Goes linearly from 0 to 360 degrees over 1000 ms and then restarts, so the image turns once
    // per second at constant speed; at 250 ms the angle is 90.
    val rotate by rotation.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            tween(durationMillis = 1000, easing = LinearEasing),
            RepeatMode.Restart
        ),
    )
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Rotation is applied after size, so the image turns about the centre of its size-by-size
        // box.
        Image(
            painter = painterResource(id = resource),
            contentDescription = "",
            modifier = Modifier
                .size(size)
                .rotate(rotate)
        )
        // An empty message drops both the text and the 12dp gap above it, leaving only the
        // spinning image.
        if (message.isNotEmpty()) {
            SpacerV(12.dp)
            Text(
                text = message,
                color = colorResource(id = R.color.color_000000_80),
                fontSize = 13.sp,
                fontWeight = FontWeight.W400,
            )
        }
    }
}
