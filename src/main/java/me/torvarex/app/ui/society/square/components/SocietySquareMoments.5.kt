package me.torvarex.app.ui.society.square.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.network.entity.SocietySquareMomentsBean
import me.torvarex.app.ui.common.components.CircleAvatar

// Draws one activity sign-up card: the header title, the cover image, the
// activity name, the avatars of people who signed up and the sign-up count.
@Composable
internal fun SocietySquareActivityPeopleMoments(
    icon: Int,
    title: String,
    activitySignup: SocietySquareMomentsBean.ActivitySignup?
) {

    SocietySquareMomentsCommonTitle(icon, title)
    SpacerV(10.dp)
    // IntrinsicSize.Min gives the row a fixed height, at least the 72dp image, so the column's
    // fillMaxHeight has a bound and SpaceBetween can pin the name to the top and the sign-up row
    // to the bottom.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(colorResource(R.color.color_FFFFFF), RoundedCornerShape(8.dp))
    ) {

        // 配图
        AsyncImage(
            model = activitySignup?.activityImageUrl?.firstOrNull(),
            contentDescription = "",
            modifier = Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop,
        )
        // Title
        Column(
            modifier = Modifier
                .padding(vertical = 7.dp, horizontal = 10.dp)
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            // Long names are cut to two lines with an ellipsis so the sign-up row keeps its place.
            Text(
                color = colorResource(R.color.color_000000),
                text = activitySignup?.activityName ?: "",
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 17.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )

            // --------------------------------------------------------------------------------
            // -----       已报名                                                      -----
            // --------------------------------------------------------------------------------
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Negative spacing overlaps the 18dp avatars, so each starts 10dp after the
                // previous one; the white border keeps the edges apart.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy((-8).dp)
                ) {
                    // At most the first three avatars are drawn; a null bean or list draws none.
                    activitySignup?.userAvatarList?.take(3)?.forEach { avatar ->
                        CircleAvatar(
                            modifier = Modifier
                                .size(18.dp)
                                .border(1.dp, colorResource(R.color.color_FFFFFF), CircleShape),
                            icon = avatar
                        )
                    }
                }
                // This adds to the parent's 4dp spacedBy, leaving an 8dp gap before the count.
                SpacerH(4.dp)
                // When isLimit is 1 the count is shown against 不限, e.g. 5 gives "5人/不限"; otherwise
                // it is count over limit, e.g. 5 and 20 give "5/20人".
                val text = if (activitySignup?.isLimit == 1) {
                    "${activitySignup.signupCount}人/不限"
                } else {
                    "${activitySignup?.signupCount}/${activitySignup?.limitCount}人"
                }
                Text(
                    text = AnnotatedString(text),
                    color = colorResource(R.color.color_888888),
                    fontSize = 12.sp
                )
            }
        }
    }
}
