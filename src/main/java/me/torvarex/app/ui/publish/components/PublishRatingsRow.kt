/*
 * Draws a five-star rating picker followed by a grey text label for the current score. The
 * composable keeps no state of its own: tapping a star only reports a 1-based rating through
 * onRatingChanged, so the caller must store that value and pass it back as rating for the stars
 * and label to change.
 */
package me.torvarex.app.ui.publish.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.noRippleClick

@Composable
fun PublishRatingsRow(rating: Int, onRatingChanged: (Int) -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Star index i runs 0 to 4 and stands for rating i + 1; with rating 3, stars 0, 1 and
            // 2 are filled, and tapping star 4 reports 5.
            for (i in 0 until 5) {
                RatingStar(
                    filled = rating >= i + 1,
                    onRatingChanged = { onRatingChanged(i + 1) }
                )
            }
        }
        SpacerH(12.dp)
        Text(
            text = when (rating) {
                1 -> "很差"
                2 -> "较差"
                3 -> "一般"
                4 -> "推荐"
                5 -> "超赞"
                else -> "" // 0分时不显示文字
            },
            color = Color(0xFF888888),
            fontSize = 14.sp
        )
    }
}

@Composable
private fun RatingStar(filled: Boolean, onRatingChanged: () -> Unit) {
    // The filled flag only picks between the selected and plain star images, and a tap calls the
    // lambda the row built for this star.
    Image(
        painter = painterResource(if (filled) R.mipmap.ic_publish_star_selected else R.mipmap.ic_publish_star),
        contentDescription = null,
        modifier = Modifier
            .size(20.dp)
            .noRippleClick(click = onRatingChanged)
    )
}
