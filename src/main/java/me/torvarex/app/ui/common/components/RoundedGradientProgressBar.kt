/*
 * Draws a horizontal progress bar on a Canvas as a grey rounded track with a gradient fill whose
 * width follows the progress. animateFloatAsState eases each new progress value over
 * animationDuration milliseconds, and the draw lambda reads the animated value at draw time.
 */
package me.torvarex.app.ui.common.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun RoundedGradientProgressBar(
    modifier: Modifier,
    progress: Float, // Value between 0.0 and 1.0
    cornerRadius: Dp = 16.dp,
    animationDuration: Int = 1000
) {

    val progressBrush = Brush.horizontalGradient(
        listOf(
            Color(0xFFC6FF47),
            Color(0xFF7BF0F9)
        )
    )
    val backgroundColor = Color(0xFFDBDDE2)
    // Animate the progress value smoothly
    val animatedProgress by animateFloatAsState(
        targetValue = progress,
        animationSpec = tween(durationMillis = animationDuration),
        label = "RoundedProgressBarAnimation"
    )

    // The lambda is remembered per cornerRadius, yet it still sees new animation frames because it
    // reads the animated state each time it draws.
    val onDraw: DrawScope.() -> Unit = remember(cornerRadius) {
        {
            // Converted here, inside the DrawScope, because converting Dp to pixels needs the
            // screen density.
            val cornerRadiusPx = cornerRadius.toPx()

            // Draw background
            drawRoundRect(
                color = backgroundColor,
                size = Size(width = size.width, height = size.height),
                cornerRadius = CornerRadius(x = cornerRadiusPx, y = cornerRadiusPx)
            )

            // Draw progress, filling the width proportionally
            if (animatedProgress > 0f) {
                // The fill width scales the canvas width, e.g. 300px at progress 0.5 gives a 150px
                // fill.
                drawRoundRect(
                    brush = progressBrush,
                    size = Size(
                        width = size.width * animatedProgress,
                        height = size.height
                    ),
                    cornerRadius = CornerRadius(x = cornerRadiusPx, y = cornerRadiusPx)
                )
            }
        }
    }


    Canvas(modifier = modifier, onDraw = onDraw)
}
