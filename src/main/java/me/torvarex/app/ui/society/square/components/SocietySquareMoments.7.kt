package me.torvarex.app.ui.society.square.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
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

// Card for an NFT drop: title row, then the cover image beside the NFT name.
@Composable
fun SocietySquareNftMoments(icon: Int, title: String, dropNft: SocietySquareMomentsBean.DropNft?) {
    // Title, spacer and card are emitted as separate children with no wrapping column, so the
    // caller's layout decides how they stack.
    SocietySquareMomentsCommonTitle(icon, title)
    SpacerV(10.dp)
    // Min intrinsic height makes the row as tall as its tallest child (normally the 72dp image),
    // so the text box's fillMaxHeight centers the name against the image.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(
                colorResource(R.color.color_FFFFFF), shape = RoundedCornerShape(8.dp),
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = dropNft?.coverImageUrl, contentDescription = "", modifier = Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop,
        )
        // Weight gives the text box whatever width remains after the 72dp image, so the card stays
        // full width whatever the name length.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(10.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // With a null drop, the name falls back to an empty string and the image model is
            // null.
            Text(
                text = "${dropNft?.name ?: ""}",
                color = colorResource(R.color.color_000000),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 20.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

// Card for a creation post: title row, then the image beside the message.
@Composable
fun SocietySquareCreateMoments(icon: Int, title: String, message: String?, image: String) {
    SocietySquareMomentsCommonTitle(icon, title)
    SpacerV(10.dp)
    // Without fillMaxWidth or weight, this card is only as wide as the image plus the message.
    Row(
        modifier = Modifier
            .wrapContentWidth()
            .height(IntrinsicSize.Min)
            .background(
                colorResource(R.color.color_FFFFFF), shape = RoundedCornerShape(8.dp),
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = image, contentDescription = "", modifier = Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop,
        )
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(10.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // A null message shows as an empty string rather than "null".
            Text(
                text = "${message ?: ""}",
                color = colorResource(R.color.color_000000),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 20.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
