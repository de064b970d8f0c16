package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.PoiBottomSheetDetailBean
import me.torvarex.app.ui.home.poi.PoiDetailActions
import me.torvarex.app.utils.SocietySquareType

/**
 * Static local: if no provider is above, a new default PoiDetailActions is used. Changing the
 * provided value recomposes the whole subtree below rather than only the readers.
 */
private val LocalPoiDetailActions = staticCompositionLocalOf { PoiDetailActions() }
@Composable
fun SocietyEntry(info: PoiBottomSheetDetailBean.SocietyInfo?) {
    val actions = LocalPoiDetailActions.current
    // Order matters: the border draws over the background, and the background covers the padding.
    // The click modifier comes after padding, so it only gets the inner area and taps in the
    // 16dp/10dp padding band are not handled. The 1dp offset moves the drawn row down without
    // changing its measured size.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .offset(y = 1.dp)
            .border(
                1.dp,
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color(0xFF6BFF90),
                        Color(0xFF61F1FE),
                        Color(0xFFB5BBFF),
                    )
                ),
                shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)
            )
            .background(
                brush = Brush.linearGradient(
                    listOf(
                        Color(0xFFE5FFED),
                        Color(0xFFE5FDFE),
                        Color(0xFFF0F2FF),
                    )
                ),
                shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)
            )
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .noRippleClick {
                // The click still fires when info is null, and then both arguments are empty
                // strings.
                val societyId = info?.id.orEmpty()
                val coverImage = info?.coverImage.orEmpty()
                actions.onSocietyClick.invoke(societyId, coverImage)
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // IntrinsicSize.Min gives this row the height of its tallest child, the 32dp cover. The
        // Column's fillMaxHeight then matches it, and SpaceBetween puts the name row at the top
        // edge and the second line at the bottom edge.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {

            // Only a null cover falls back to the bundled default image; a non-null URL is loaded
            // as is.
            AsyncImage(
                model = info?.coverImage ?: R.mipmap.ic_society_square_default,
                contentDescription = "",
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(32.dp)
                    .clip(RoundedCornerShape(8.dp))
            )
            SpacerH(10.dp)
            Column(
                modifier = Modifier
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Uses the logo icon when info or its type is null.
                    Image(
                        painter = painterResource(info?.type?.icon ?: R.mipmap.ic_society_logo),
                        contentDescription = "",
                        modifier = Modifier.size(14.dp)
                    )
                    SpacerH(4.dp)
                    Text(
                        text = info?.name ?: "领地广场",
                        color = colorResource(R.color.color_000000),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.W500,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                if (info != null) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        Image(
                            painter = painterResource(R.mipmap.ic_square_location),
                            contentDescription = "",
                            modifier = Modifier.size(10.dp)
                        )
                        SpacerH(2.dp)
                        // The 140dp cap keeps a long address from pushing the online count out of
                        // the row.
                        Text(
                            text = info.address.orEmpty(),
                            modifier = Modifier.widthIn(max = 140.dp),
                            color = colorResource(R.color.color_333333),
                            fontSize = 10.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        SpacerH(16.dp)
                        Image(
                            painter = painterResource(R.mipmap.ic_square_online),
                            contentDescription = "",
                            modifier = Modifier.size(10.dp)
                        )
                        SpacerH(4.dp)
                        // A null member count shows as 0.
                        Text(
                            text = "${info.memberCount ?: 0}人在线",
                            color = colorResource(R.color.color_333333),
                            fontSize = 10.sp,
                        )
                    }
                } else {
                    // Tagline shown in place of address and online count when there is no society
                    // info.
                    Text(
                        text = "发现热门领地，结交兴趣伙伴",
                        color = colorResource(R.color.color_333333),
                        fontSize = 10.sp,
                    )
                }
            }
        }
        // The outer SpaceBetween keeps this entry image at the trailing edge.
        Image(painter = painterResource(R.mipmap.ic_society_moments_entry), contentDescription = "")
    }
}
