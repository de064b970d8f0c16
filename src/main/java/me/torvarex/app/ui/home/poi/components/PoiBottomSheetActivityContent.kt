/*
 * Renders the activity variant of a point-of-interest bottom sheet in Jetpack Compose. The top
 * half pairs a 3:4 media thumbnail with the activity's title, status tag, address, time, price,
 * attendee avatars and sign-up count. Below sit the creator's profile line and a footer holding a
 * sign-up button. Data flows one way, from the nullable contentInfo down into private helpers, and
 * most text and counts fall back to an empty string or zero. Both a tap anywhere on the sheet and
 * the footer button call onDetailsClick from LocalPoiDetailActions with an empty map.
 */
package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.navigationBarSafePadding
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.ActivityStatus
import me.torvarex.app.network.entity.PoiBottomSheetDetailBean
import me.torvarex.app.ui.common.components.CircleAvatar
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.home.poi.PoiDetailActions

/**
 * Builds the full sheet as a white column that reacts to taps without a ripple. A weighted body
 * column sits above the footer container, which receives the sign-up button as its content.
 */
@Composable
fun PoiBottomSheetActivityContent(
    contentInfo: PoiBottomSheetDetailBean.ContentInfo?,
    societyInfo: PoiBottomSheetDetailBean.SocietyInfo?
) {
    // The action holder comes from a composition local, so it has to be read here inside
    // composition rather than inside the click lambda.
    val action = LocalPoiDetailActions.current
    val modifier = Modifier
        .fillMaxSize()
        .background(color = Color.White)
        .noRippleClick{
            // The empty map means a tap on the sheet sends no extra parameters to the details
            // handler.
            action.onDetailsClick.invoke(mapOf())
        }
    Column (
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives the body whatever height is left once the unweighted footer container
        // has been measured.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 媒体与活动详情区
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .height(220.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The media height is fixed by the 220dp row, and the 3/4 ratio then sets its
                // width to 220 × 3/4 = 165dp. When contentInfo is null, type and code become empty
                // strings.
                GeneralMedia(
                    modifier = Modifier
                        // 3:4
                        .fillMaxHeight()
                        .aspectRatio(3f / 4f),
                    mediaList = contentInfo?.mediaResList,
                    type = contentInfo?.mediaType ?: "",
                    code = contentInfo?.code ?: ""
                )
                SpacerH(16.dp)
                // weight(1f) inside the row lets the details column take the width left after the
                // 16dp side padding, the 165dp media and the 16dp spacer.
                ActivityDetailsColumn(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    activityInfo = contentInfo?.activityInfo,
                    address = contentInfo?.address,
                )
            }
            // 用户信息区
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.CenterStart
            ) {
                // The surrounding Box is also weighted, so it takes the leftover body height below
                // the 220dp row and centres the creator line vertically in that space.
                ActivityPostUserInfo(
                    contentInfo?.activityCreatorInfo,
                    contentInfo?.createTimeFormatStr,
                )
            }

        }
        BottomSheetFooterContainer(
            societyInfo = societyInfo
        ) {
            ActivityCardFooter()
        }
    }
}

// 右侧活动信息
@Composable
private fun ActivityDetailsColumn(
    modifier: Modifier,
    activityInfo: PoiBottomSheetDetailBean.ContentInfo.ActivityInfo?,
    address: String?,
) {
    // The modifier passed in already carries fillMaxHeight, which lets the weighted sign-up count
    // Box further down push itself to the bottom of the 220dp row.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ActivityTitleWithTag(
            name = activityInfo?.name ?: "",
            status = activityInfo?.status
        )
        SpacerV(14.dp)
        // 活动地址
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.mipmap.ic_poi_localtion),
                contentDescription = "",
                modifier = Modifier.size(16.dp)
            )
            SpacerH(2.dp)
            // A null address shows as empty text, but the location icon is still drawn.
            Text(
                text = address ?: "",
                color = Color(0xFF888894),
                fontSize = 12.sp
            )
        }
        // 活动时间
        SpacerV(6.dp)
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.mipmap.ic_poi_bottom_sheet_activity_time),
                contentDescription = "",
                modifier = Modifier.size(16.dp)
            )
            SpacerH(2.dp)
            // A missing start or end time leaves its side blank, so with both missing the line
            // reads " - ".
            Text(
                text = "${activityInfo?.startTime ?: ""} - ${activityInfo?.endTime ?: ""}",
                color = Color(0xFF888894),
                fontSize = 12.sp
            )
        }
        SpacerV(8.dp)
        // 活动价格
        val price = buildAnnotatedString {
            // A null fee is treated as 0.0, so a missing fee and any non-positive fee both show
            // the free label at 18sp. For example, a fee of 25.0 builds "¥" at 16sp, then "25.0"
            // at the Text's 24sp, then " /人" in small grey.
            if ((activityInfo?.registrationFee ?: 0.0) <= 0.0) {
                withStyle(
                    SpanStyle(
                        fontSize = 18.sp
                    )
                ) {
                    append("免费")
                }
            } else {
                withStyle(
                    SpanStyle(
                        fontSize = 16.sp
                    )
                ) {
                    append("¥")
                }
                // This branch runs only when the fee is above zero, so it is non-null here, and
                // Double.toString always keeps a decimal part, as in "25.0".
                append(activityInfo?.registrationFee.toString())
                withStyle(
                    style = SpanStyle(
                        color = Color(0xFF888888),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = FontFamily.Default
                    )
                ) {
                    append(" /人")
                }
            }
        }
        // Span styles inside the price override these defaults: the free label and the "¥" keep
        // the condensed font but change size, and the " /人" span switches back to the default
        // family at normal weight.
        Text(
            text = price,
            color = Color(0xFF000000),
            fontSize = 24.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily(Font(R.font.robotocondensed))
        )
        SpacerV(14.dp)
        // 活动用户头像
        Box(
            modifier = Modifier
                .height(42.dp)
                .background(
                    color = Color(0xFFF6F6F6),
                    shape = RoundedCornerShape(50)
                )
                .padding(horizontal = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            // A null list becomes an empty list, which leaves only the grey rounded pill with
            // nothing inside.
            CircleAvatarList(
                activityInfo?.userAvaterList ?: listOf()
            )
        }
        // 人数
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.BottomStart
        ) {
            val text = buildAnnotatedString {
                append("共")
                withStyle(
                    style = SpanStyle(
                        color = Color.Black,
                        fontWeight = FontWeight.SemiBold
                    )
                ) {
                    // The spaces around the number keep the bold count apart from the surrounding
                    // text, and a missing count shows as 0.
                    append(" ${activityInfo?.userAttendCount ?: 0} ")
                }
                append("人已报名")
            }
            Text(
                text = text,
                color = Color(0xFF555555),
                fontSize = 12.sp
            )
        }
    }
}

/**
 * Draws the title with a gradient status badge placed inline before the name, so the badge wraps
 * together with the title text.
 */
@Composable
private fun ActivityTitleWithTag(
    name: String,
    status: ActivityStatus?
) {
    val text = buildAnnotatedString {
        // The id "status" must match the key in inlineContentMap, or no badge is drawn in the
        // reserved slot.
        appendInlineContent("status", "[Tag]")
        append(" ")
        append(name)
    }
    // The Placeholder reserves a 46×18sp slot in the text line, and the lambda draws a gradient
    // box with two rounded corners inside that slot.
    val inlineContentMap = mapOf(
        "status" to InlineTextContent(
            Placeholder(
                width = 46.sp,
                height = 18.sp,
                placeholderVerticalAlign = PlaceholderVerticalAlign.Center
            )
        ) {
            Box(
                modifier = Modifier
                    .size(48.dp, 18.dp)
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                Color(0xFFCBFF86),
                                Color(0xFF70FBFF)
                            )
                        ),
                        shape = RoundedCornerShape(topEnd = 12.dp, bottomStart = 12.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // A null status leaves the badge without a label, but the gradient box is still
                // drawn.
                Text(
                    text = status?.displayName ?: "",
                    color = colorResource(R.color.color_000000),
                    fontSize = 12.sp,
                    fontFamily = FontFamily(Font(R.font.youshebiaotihei))
                )
            }
        }
    )
    // The badge counts as part of the first line, so long names get clipped with an ellipsis after
    // two lines including it.
    Text(
        text = text,
        color = Color(0xFF343434),
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        inlineContent = inlineContentMap
    )
}

@Composable
private fun ActivityPostUserInfo(
    creator: PoiBottomSheetDetailBean.ContentInfo.ActivityCreatorInfo?,
    createAt: String?
) {
    // IntrinsicSize.Min sizes the row to its tallest child, which gives the inner column's
    // fillMaxHeight a real height for SpaceBetween to spread the two text lines over.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            CircleAvatar(
                modifier = Modifier.size(36.dp),
                model = creator?.userAvatar
            )
            SpacerH(8.dp)
            Column(
                modifier = Modifier.fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = creator?.nickname ?: "",
                    color = Color(0xFF000000),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
                // With a null creator this reads "发布0次活动 · 0人跟玩", and for example counts of 3 and
                // 12 give "发布3次活动 · 12人跟玩".
                Text(
                    text = "发布${creator?.activityCount ?: 0}次活动 · ${creator?.userAttendCount ?: 0}人跟玩",
                    color = Color(0xFF888888),
                    fontSize = 12.sp
                )
            }
        }
        Text(
            text = createAt ?: "",
            color = Color(0xFF888888),
            fontSize = 12.sp
        )
    }
}

// 用户头像显示
@Composable
private fun CircleAvatarList(
    avatars: List<String>
) {
    // At most outCount + 1 = 7 avatars are read. Indices 0–5 are drawn as plain avatars, and index
    // 6 becomes a blurred "more" marker. With 10 avatars, six are plain, the seventh is a marker
    // and the last three are dropped. With six or fewer, no marker appears.
    val outCount = 6
    Row(
        horizontalArrangement = Arrangement.spacedBy((-8).dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        avatars.take(outCount + 1).forEachIndexed { index, avatar ->
            if (index == outCount) {
                Box(
                    contentAlignment = Alignment.Center
                ) {
                    AsyncImage(
                        model = avatar,
                        contentDescription = "",
                        modifier = Modifier
                            .size(32.dp)
                            .border(
                                1.dp, colorResource(R.color.color_FFFFFF),
                                CircleShape
                            )
                            .graphicsLayer {
                                // Clipping to a circle in the graphics layer keeps the blurred
                                // image inside the circle outline.
                                clip = true
                                shape = CircleShape
                            }
                            .blur(8.dp),
                        contentScale = ContentScale.Crop
                    )

                    // The translucent white circle lightens the blurred avatar so the "more" icon
                    // stacked on top stays readable.
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .background(
                                color = Color(0x4DFFFFFF),
                                shape = CircleShape
                            )
                    )

                    Image(
                        painter = painterResource(R.mipmap.ic_poi_bottom_sheet_activity_more),
                        contentDescription = null
                    )
                }
                // This works like continue: it skips the plain-avatar branch for the marker index.
                // Because of take(7), nothing follows it.
                return@forEachIndexed
            }
            CircleAvatar(
                modifier = Modifier
                    .size(32.dp)
                    .border(
                        1.dp, colorResource(R.color.color_FFFFFF),
                        CircleShape
                    ),
                model = avatar
            )
        }
    }
}


/**
 * Declared internal so the footer button can be reused outside this file. It fills its container
 * and pads for the system navigation bar.
 */
@Composable
internal fun ActivityCardFooter() {
    val action = LocalPoiDetailActions.current
    // 避开系统导航栏
    val modifier = Modifier
        .fillMaxSize()
        .navigationBarSafePadding()
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        // The button sends the same empty-map details call as a tap on the sheet body, so both
        // lead to the same handler.
        CommonConfirmBtn(
            modifier = Modifier
                .height(48.dp)
                .fillMaxWidth(),
            content = "报名参加",
            onClick = {
                action.onDetailsClick.invoke(mapOf())
            }
        )
    }
}
