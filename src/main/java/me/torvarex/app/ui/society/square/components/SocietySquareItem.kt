/*
 * Renders one card for a society in the square list, using only values from a SocietySquareBean.
 * The card has a background image under a gradient wash, then a header with the cover, name, level
 * badge, location and online count. Below that come optional activity and chat rows and an
 * optional strip of content cover images. The chat row is a one-line LazyColumn with a huge
 * virtual item count whose items map back onto the message list by modulo, and a LaunchedEffect
 * advances it every two seconds so the messages rotate like a ticker. The effect and the list
 * share a LazyListState and a remembered step counter, and a tap anywhere on the card reports the
 * society id and cover image to the caller.
 */
package me.torvarex.app.ui.society.square.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.formatToReadableCount
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.ChatMessage
import me.torvarex.app.network.entity.SocietySquareBean

/**
 * Apart from the ticker state, everything shown comes from bean. onClick receives the society id
 * first and the cover image URL second, and each is replaced by an empty string when null.
 */
@Composable
fun SocietySquareItem(
    bean: SocietySquareBean, onClick: (String, String) -> Unit, //社群ID，社群头像
) {

    // Created here rather than inside the LazyColumn so that the LaunchedEffect below can drive
    // scrolling of the chat ticker.
    val lazyListState = rememberLazyListState()
    // Counts ticker steps, not message positions. It keeps growing and the list maps it back onto
    // a message with a modulo, so it never has to wrap to 0.
    val currentIndex = remember { mutableIntStateOf(0) }
    // Keyed on bean, so the loop is cancelled and restarted when the card is recomposed with a
    // bean that is not equal to the previous one. It also stops when the card leaves composition.
    LaunchedEffect(bean) {
        val messages = bean.chatMessages
        // With zero or one message there is nothing to rotate, so no scrolling starts and item 0
        // stays in view.
        if (messages.isNullOrEmpty() || messages.size <= 1) {
            return@LaunchedEffect
        }
        if (!isActive) {
            return@LaunchedEffect
        }
        // The first message stays visible for two seconds before the first step.
        delay(2_000)
        while (true) {
            // With three messages, successive steps target items 1, 2, 3, 4 and so on, which
            // display messages 1, 2, 0, 1 because of the modulo in the list.
            currentIndex.intValue++
            if (currentIndex.intValue > lazyListState.firstVisibleItemIndex) {
                // Suspends until the animation ends, so the two-second pause below counts from
                // when the new message has settled.
                lazyListState.animateScrollToItem(index = currentIndex.intValue)
            }
            // delay and animateScrollToItem already end the coroutine on cancellation; this check
            // also stops the loop if cancellation arrived between them.
            if (!isActive) {
                break
            }
            delay(2_000)
        }
    }

    val activityNames = bean.activityNames
    val chatMessages = bean.chatMessages
    val contentCoverImages = bean.contentCoverImages
    // The border and clip share the 12dp rounded shape, so the background image and overlay are
    // cut to the same corners as the outline. The click modifier covers the whole card.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, Color(0xFFF2F2F2), RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .noRippleClick {
                onClick.invoke(bean.societyId ?: "", bean.coverImage ?: "")
            }
    ) {

        // matchParentSize takes the card's size from the content Column rather than setting it, so
        // the card height follows the text and images, not the background picture.
        AsyncImage(
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
            model = bean.backgroundImage,
            contentDescription = ""
        )
        // Drawn after the background image, so this vertical gradient lies on top of it and under
        // the content.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            Color(0xF0FFFFFF),
                            Color(0xFFFFFFFF)
                        )
                    )
                )
        )

        Column(modifier = Modifier
            .padding(10.dp)
            .fillMaxWidth()) {
            // height(IntrinsicSize.Min) gives the row the height of its tallest child, either the
            // 64dp cover or the text column. This gives fillMaxHeight on the text column a bounded
            // height to fill.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .height(IntrinsicSize.Min)
            ) {
                AsyncImage(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Crop,
                    model = bean.coverImage,
                    contentDescription = ""
                )
                SpacerH(10.dp)
                // SpaceAround spreads the name row and the location row evenly over that height,
                // so they sit balanced beside the cover.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceAround
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            modifier = Modifier.size(18.dp),
                            painter = painterResource(bean.typeIcon),
                            contentDescription = ""
                        )
                        SpacerH(4.dp)
                        Text(
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            text = bean.societyName ?: "",
                            color = colorResource(R.color.color_000000),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W500
                        )
                        SpacerH(4.dp)
                        AsyncImage(
                            modifier = Modifier.size(20.dp),
                            model = bean.levelImageUrl,
                            contentDescription = ""
                        )
                    }

                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            modifier = Modifier.size(14.dp),
                            painter = painterResource(R.mipmap.ic_square_location),
                            contentDescription = ""
                        )
                        SpacerH(2.dp)
                        // Builds the province, a slash, then the city. When the province and city
                        // names are equal, the district is used instead so the same name is not
                        // repeated. In the preview, California and Los Angeles differ, giving
                        // "California/Los Angeles".
                        val location = buildString {
                            append(bean.provinceName)
                            append("/")
                            if (bean.provinceName != bean.cityName) {
                                append(bean.cityName)
                            } else {
                                append(bean.districtName)
                            }
                        }
                        Text(
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            text = location,
                            color = colorResource(R.color.color_555555),
                            fontSize = 10.sp
                        )

                        SpacerH(10.dp)
                        Image(
                            modifier = Modifier.size(12.dp),
                            painter = painterResource(R.mipmap.ic_square_online),
                            contentDescription = ""
                        )
                        SpacerH(4.dp)
                        // weight(1f) lets the count take the remaining row width after the
                        // location text. A null memberCount is shown as 0, and the formatted count
                        // is followed by the fixed suffix.
                        Text(
                            modifier = Modifier
                                .weight(1f),
                            text = (bean.memberCount ?: 0).formatToReadableCount() + "人在线",
                            color = colorResource(R.color.color_555555),
                            fontSize = 10.sp
                        )
                    }
                }

            }

            // The divider and section appear when there is at least one activity name or at least
            // one chat message; either list alone is enough.
            if (!activityNames.isNullOrEmpty() || !chatMessages.isNullOrEmpty()) {
                SpacerV(12.dp)
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 0.5.dp,
                    color = colorResource(R.color.color_ECECEC)
                )
                SpacerV(10.dp)
                // spacedBy puts a 6dp gap between consecutive activity rows and before the chat
                // row.
                Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    //活动
                    activityNames?.forEach {
                        // One fixed 20dp-high row is drawn per activity name, in list order, each
                        // cut to one line with an ellipsis.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(20.dp)
                                .padding(start = 2.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(R.mipmap.ic_square_tag_activity),
                                contentDescription = ""
                            )
                            SpacerH(8.dp)
                            Text(
                                modifier = Modifier.weight(1f),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                text = it,
                                color = colorResource(R.color.square_activity_text),
                                fontSize = 12.sp
                            )
                        }
                    }

                    //聊天提示
                    if (!chatMessages.isNullOrEmpty()) {
                        // There is at most one chat row however many messages exist. Its 20dp
                        // height is also the height of each ticker item, because the items use
                        // fillParentMaxHeight.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(20.dp)
                                .background(
                                    brush = Brush.linearGradient(
                                        listOf(
                                            Color(0xFFF3FAEA),
                                            Color(0xFFFDFEFB)
                                        )
                                    ),
                                    shape = RoundedCornerShape(4.dp)
                                )
                                .padding(start = 2.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(R.mipmap.ic_square_tag_chat),
                                contentDescription = ""
                            )
                            SpacerH(8.dp)
                            // weight(1f) takes the rest of the row width after the icon. Because
                            // the list shares lazyListState with the LaunchedEffect, that effect
                            // decides which item is showing.
                            LazyColumn(
                                modifier = Modifier.weight(1f),
                                state = lazyListState
                            ) {
                                // Int.MAX_VALUE virtual items make the list effectively endless,
                                // while only the visible items are composed.
                                items(Int.MAX_VALUE) {
                                    Box(
                                        modifier = Modifier.fillParentMaxHeight(),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // With three messages, item 5 gives 5 % 3 = 2, which is
                                        // the third message. chatMessages is non-empty inside this
                                        // branch, so the modulo never divides by zero.
                                        val realIndex = it % chatMessages.size
                                        val msg = chatMessages[realIndex]
                                        // Only type 1 shows its content; every other type shows
                                        // the fixed placeholder text. A null content is turned
                                        // into an empty string below.
                                        val showText = if (msg.type == 1) {
                                            //1-文本 2-图片
                                            msg.content
                                        } else {
                                            "[图片]"
                                        }
                                        Text(
                                            overflow = TextOverflow.Ellipsis,
                                            maxLines = 1,
                                            text = showText ?: "",
                                            color = colorResource(R.color.square_chat_text),
                                            fontSize = 12.sp
                                        )
                                    }
                                }
                            }

                        }
                    }

                }
            }

            // The cover strip appears only when there is at least one image URL.
            if (!contentCoverImages.isNullOrEmpty()) {
                SpacerV(10.dp)
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 0.5.dp,
                    color = colorResource(R.color.color_ECECEC)
                )
                SpacerV(10.dp)
                //封面图 5个
                //最后一个模糊显示，叠加内容数量
                BoxWithConstraints(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Sizes five square tiles with four 9dp gaps to fill the width. For the
                    // preview's 375dp width, the Column's 2×10dp padding leaves 355dp, so (355 −
                    // 36) / 5 = 63.8dp per tile.
                    val dp = (maxWidth - 9.dp * 4) / 5f
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(9.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Every image except the last is drawn plainly. The last is always blurred
                        // and overlaid with contentCountStr, even when it is the only one. With
                        // fewer than five images, the tiles keep the same size and leave space at
                        // the right end.
                        contentCoverImages.forEachIndexed { index, s ->
                            if (index != contentCoverImages.lastIndex) {
                                AsyncImage(
                                    modifier = Modifier
                                        .size(dp)
                                        .clip(RoundedCornerShape(8.dp)),
                                    contentScale = ContentScale.Crop,
                                    model = s,
                                    contentDescription = ""
                                )
                            } else {
                                Box(
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Modifier.blur takes effect only on Android 12 and later; on
                                    // older versions this tile is drawn without blur, with the
                                    // text still on top.
                                    AsyncImage(
                                        modifier = Modifier
                                            .size(dp)
                                            .clip(RoundedCornerShape(8.dp))
                                            .blur(8.dp),
                                        contentScale = ContentScale.Crop,
                                        model = s,
                                        contentDescription = ""
                                    )
                                    // Centred over the blurred tile by the enclosing Box's
                                    // alignment. A null contentCountStr shows an empty label.
                                    Text(
                                        text = bean.contentCountStr ?: "",
                                        color = colorResource(R.color.color_FFFFFF),
                                        fontSize = 14.sp,
                                        fontFamily = FontFamily(Font(R.font.youshebiaotihei))
                                    )
                                }
                            }
                        }
                    }
                }
            }

        }
    }

}


/**
 * The sample data has two activities and three chat messages, the third of type 2 so it shows the
 * placeholder. Province and city differ, and there are three cover images, so the third is the
 * blurred tile labelled "+5".
 */
@Preview(
    widthDp = 375,
    showBackground = true,
    backgroundColor = 0xFFF5F5F5
)
@Composable
private fun SocietySquareItemPreview() {
    SocietySquareItem(
        bean = SocietySquareBean(
            activityNames = listOf(
                "Weekly Design Challenge",
                "Guest Speaker: AI in Art"
            ),
            backgroundImage = "",
            chatMessages = listOf(
                ChatMessage(
                    content = "Welcome new members!",
                    type = 1
                ),
                ChatMessage(
                    content = "Check out the new challenge.",
                    type = 1
                ),
                ChatMessage(
                    content = "",
                    type = 2
                )
            ),
            cityName = "Los Angeles",
            contentCountStr = "+5",
            contentCoverImages = listOf(
                "",
                "",
                ""
            ),
            coverImage = "",
            districtName = "Hollywood",
            memberCount = 123,
            provinceName = "California",
            type = "MERCHANT",
        ),
        onClick = { _, _ -> }
    )
}
