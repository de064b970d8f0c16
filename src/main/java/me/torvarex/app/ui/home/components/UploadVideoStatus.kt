/*
 * Renders a 50dp upload-status bar for a video being published, built from a VideoPublishState
 * that must be the Progress variant. A single progress value drives two things: a percentage label
 * over a dimmed cover thumbnail, and the filled width of a thin bar beside a fixed message. The
 * composable holds no state of its own and redraws whenever the caller passes a new state.
 */
package me.torvarex.app.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import kotlin.math.roundToInt
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.utils.UploadMediaHelper

/**
 * Stateless; callers recompose it with each new upload state, and it reads coverImage and progress
 * from that state on every pass.
 */
@Composable
fun UploadVideoStatus(uploadState: UploadMediaHelper.VideoPublishState) {

    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(50.dp)
            .background(colorResource(R.color.color_000000_60), RoundedCornerShape(8.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        SpacerH(4.dp)
        // Precondition: only the Progress variant may be passed here, because the unchecked cast
        // throws for any other state; the with block adds nothing beyond the explicit reads below.
        with(uploadState as UploadMediaHelper.VideoPublishState.Progress) {
            val coverImage = uploadState.coverImage
            val progress = uploadState.progress
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.TopStart
            ) {
                // Coil loads coverImage with the memory cache off, so each load comes from its
                // source or disk rather than from a bitmap kept in memory; Crop fills the 42dp
                // square and the clip above rounds its corners.
                AsyncImage(
                    ImageRequest.Builder(LocalContext.current)
                        .data(coverImage)
                        .memoryCachePolicy(CachePolicy.DISABLED)
                        .build(),
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // Overlay drawn on top of the image, in the same shade as the row background,
                // under the white percentage label.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colorResource(R.color.color_000000_60)),
                    contentAlignment = Alignment.Center
                ) {
                    // Progress is a fraction; for 0.456 the label reads 46%, since 45.6 rounds to
                    // the nearest whole number.
                    Text(
                        text = "${(progress * 100).roundToInt()}%",
                        color = colorResource(R.color.color_FFFFFF),
                        fontSize = 12.sp
                    )
                }
            }
            SpacerH(12.dp)
            // weight(1f) gives this column all the width left after the thumbnail and spacers, and
            // SpaceAround spreads the message and bar over the 50dp height.
            Column(
                modifier = Modifier
                    .padding(end = 12.dp)
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceAround,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "正在努力上传中，你先别急",
                    color = colorResource(R.color.color_FFFFFF),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
                // Track of the bar: full width, 2dp high, white at 40% alpha, with rounded ends
                // from the circle clip.
                Box(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(colorResource(R.color.color_FFFFFF).copy(alpha = 0.4f))
                        .fillMaxWidth()
                        .height(2.dp)
                ) {
                    // The filled part takes progress as a width fraction, so 0.25 covers a quarter
                    // of the track; values are expected between 0 and 1.
                    Box(
                        modifier = Modifier
                            .background(colorResource(R.color.color_FFFFFF))
                            .fillMaxHeight()
                            .fillMaxWidth(progress)
                    )
                }
            }
        }
    }
}
