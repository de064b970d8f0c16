package me.torvarex.app.ui.society.square.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.ui.common.components.CircleAvatar

/**
 * 叠放的头像列表：
 * - 头像之间相互重叠显示。
 * - 最后一个头像模糊处理，并在其上叠加显示数量 count。
 */
@Composable
private fun SocietySquareMomentsAvatarList(list: List<String>, count: Int?) {
    // The negative spacing overlaps each 48dp avatar with the previous one by 12dp, so each avatar
    // starts 36dp after the last; three avatars span 48 + 36 × 2 = 120dp.
    Row(
        horizontalArrangement = Arrangement.spacedBy((-12).dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        list.forEachIndexed { index, url ->
            if (index == list.lastIndex) {
                Box(
                    contentAlignment = Alignment.Center
                ) {
                    AsyncImage(
                        modifier = Modifier
                            .size(48.dp)
                            .border(1.dp, colorResource(R.color.color_FFFFFF), CircleShape)
                            .graphicsLayer {
                                // Clipping the layer to a circle keeps the blurred image inside
                                // the round avatar.
                                clip = true
                                shape = CircleShape
                            }
                            .blur(radius = 8.dp), model = url,
                        contentDescription = "",
                        contentScale = ContentScale.Crop
                    )
                    // This is a light black tint so the white count stays readable over the
                    // blurred image.
                    Box(
                        modifier = Modifier
                            .size(47.dp)
                            .background(Color(0x1A000000), shape = CircleShape)
                    )
                    Text(
                        text = "${count?.toString() ?: ""}",
                        color = colorResource(R.color.color_FFFFFF),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily(Font(R.font.robotocondensed))
                    )
                }
            } else {
                CircleAvatar(
                    modifier = Modifier
                        .size(48.dp)
                        .border(1.dp, colorResource(R.color.color_FFFFFF), CircleShape),
                    url = url,
                )
            }

        }
    }
}

@Composable
fun SocietySquareMomentsDivider() {
    // The 32dp box centres the thin line, leaving equal space above and below it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(32.dp),
        contentAlignment = Alignment.Center
    ) {
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 0.5.dp,
            color = colorResource(R.color.color_ECECEC)
        )
    }
}
