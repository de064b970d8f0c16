package me.torvarex.app.ui.society.square.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.network.entity.SocietySquareMomentsBean

// Draws the activity card in the society square: a title row, a spacer, then a
// rounded row holding the activity's image and its name.
@Composable
fun SocietySquareActivityMoments(icon: Int, title: String, publishAc: SocietySquareMomentsBean.PublishAc?) {
    SocietySquareMomentsCommonTitle(icon, title)
    SpacerV(10.dp)
    // Min intrinsic height makes the row as tall as its tallest child, normally the 72dp image, so
    // the Box's fillMaxHeight has a bounded height to fill and can center the name vertically.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(colorResource(R.color.color_FFFFFF), RoundedCornerShape(8.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the first image URL is shown. A null card or an empty list gives a null model, yet
        // the 72dp slot still keeps its space.
        AsyncImage(
            model = publishAc?.activityImageUrl?.firstOrNull(),
            contentDescription = "",
            modifier = Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )
        // weight(1f) gives the name all width left after the image.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(10.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // A null card shows an empty name.
            Text(
                text = publishAc?.activityName ?: "",
                color = colorResource(R.color.color_000000),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 17.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
