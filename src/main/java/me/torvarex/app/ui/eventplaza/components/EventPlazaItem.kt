/*
 * Renders one event card for a plaza list and reports user actions upward through callbacks
 * instead of changing any state itself. A media pager fills a fixed-ratio ConstraintLayout. Over
 * it sit a segmented page indicator, a like button with its count, a bubble emitter fed with the
 * avatars of users who liked the event, and a block with author, title, time range and address.
 * Below the card is a full-width join button. Tapping the card or the button calls openDetail with
 * the event code and userKey, and tapping like calls onLike with the code. The only local state is
 * the pager state. Its settled page drives the indicator.
 */
package me.torvarex.app.ui.eventplaza.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.EventPlazaBean
import me.torvarex.app.ui.common.components.BubbleEmitter

@Composable
fun EventPlazaItem(
    data: EventPlazaBean.EventPlazaContent,
    onLike: (String) -> Unit,
    onShare: () -> Unit,
    openDetail: (String, String) -> Unit,
) {
    // The page count is a lambda read from mediaRes, so a null list gives 0 pages, and the
    // indicator then draws nothing; for example, two media entries give two pages and two
    // indicator segments.
    val pagerState = rememberPagerState(
        initialPage = 0,
        initialPageOffsetFraction = 0f,
        pageCount = {
            data.mediaRes?.size ?: 0
        })

    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SpacerV(24.dp)
        // aspectRatio(0.64f) makes the height the width divided by 0.64, so a card 320dp wide is
        // 500dp tall; a tap anywhere in this area goes to the detail callback.
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.64f)
                .noRippleClick {
                    // orEmpty() turns a null code or userKey into an empty string, so openDetail
                    // always receives non-null arguments.
                    openDetail(data.code.orEmpty(), data.userKey.orEmpty())
                }
        ) {
            // Each of the five refs is bound by exactly one constrainAs below; the bubble and info
            // constraints also take the action ref, so their positions depend on where the like
            // column ends up.
            val (content, indicator, info, action, bubble) = createRefs()
            // The pager is declared first, so the later children are drawn over the media; the
            // clip comes after constrainAs and rounds the pager's corners at 16dp.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxSize()
                    .constrainAs(content) {
                        ParentEdgesConstraints(this)
                    }
                    .clip(RoundedCornerShape(16.dp)),
            ) { page ->
                MediaPage(data)(this, page)
            }

            // settledPage changes only after a swipe comes to rest, so the highlighted segment
            // switches once per completed page change, not during the drag.
            EventPlazaMediaIndicator(
                modifier = Modifier.constrainAs(indicator) { ContentBodyConstraints(this) },
                count = pagerState.pageCount,
                selectedIndex = pagerState.settledPage,
            )

            // A null likeUser list gives an empty avatar list, and each user with a null avatar
            // still adds an empty string, so the list keeps one entry per liking user.
            BubbleEmitter(
                modifier = Modifier
                    .width(65.dp)
                    .height(140.dp)
                    .constrainAs(bubble) { BelowControllerConstraints(action)(this) },
                imageUrls = data.likeUser?.map { it.avatar.orEmpty() }.orEmpty()
            )

            Column(
                modifier = Modifier.constrainAs(action) {
                    CornerConstraints(this)
                },
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // This column only forwards the code; the icon and count come from data, so the
                // caller must supply updated data for the like state to change on screen.
                Column(
                    modifier = Modifier
                        .noRippleClick {
                            onLike.invoke(data.code.orEmpty())
                        },
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(
                            if (data.isLike == 1) {
                                R.mipmap.ic_activity_square_like_selected
                            } else {
                                R.mipmap.ic_activity_square_like_normal
                            }
                        ),
                        contentDescription = "",
                        modifier = Modifier.size(34.dp)
                    )
                    // likeCount is a preformatted string shown as is, with "0" when it is null.
                    Text(
                        text = data.likeCount ?: "0",
                        color = colorResource(R.color.color_FFFFFF),
                        fontSize = 12.sp,
                    )
                }

                val expandLandscapeShareList = false
                AnimatedVisibility(visible = expandLandscapeShareList, modifier = Modifier.wrapContentSize()) {
                    ShareCountContent(onShare = onShare, content = data)(this)
                }
            }

            Column(
                modifier = Modifier.constrainAs(info) {
                    // The info block is laid out against the action column's ref, so moving or
                    // resizing the like column also shifts this block.
                    EventPlazaItemConstrainAs(action)(this)
                },
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AsyncImage(
                        model = data.avatar,
                        contentDescription = "",
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                    )
                    SpacerH(10.dp)
                    Text(
                        text = data.nickName ?: "",
                        color = colorResource(R.color.color_FFFFFF),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                Text(
                    text = data.title ?: "",
                    color = colorResource(R.color.color_FFFFFF),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                // Each end falls back to an empty string on its own, so with no activity data the
                // line reads only " - ".
                Text(
                    text = "${data.activity?.startTimeFormat ?: ""} - ${data.activity?.endTimeFormat ?: ""}",
                    color = colorResource(R.color.color_FFFFFF_50),
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )

                // The address chip uses grey 0xFF888888 at 40% alpha, so the media behind it shows
                // through.
                Row(
                    modifier = Modifier
                        .background(
                            color = Color(0xFF888888).copy(alpha = .4f),
                            shape = RoundedCornerShape(6.dp)
                        )
                        .padding(horizontal = 8.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.mipmap.ic_activity_square_location),
                        contentDescription = "",
                        modifier = Modifier.size(16.dp)
                    )
                    SpacerH(2.dp)
                    Text(
                        text = data.address ?: "",
                        color = colorResource(R.color.color_FFFFFF),
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

        }

        SpacerV(22.dp)

        // RoundedCornerShape(50) is a percentage, so at 52dp height the corner radius is 26dp and
        // the button is pill-shaped; its tap goes to the same openDetail call as the card.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .background(
                    colorResource(R.color.color_FFFFFF),
                    shape = RoundedCornerShape(50)
                )
                .noRippleClick {
                    openDetail(data.code.orEmpty(), data.userKey.orEmpty())
                },
            contentAlignment = Alignment.Center
        ) {
            // The label is drawn with the bundled youshebiaotihei font rather than the default
            // family.
            Text(
                text = "参与活动",
                color = colorResource(R.color.color_000000),
                fontSize = 20.sp,
                fontFamily = FontFamily(Font(R.font.youshebiaotihei))
            )
        }

    }


}

// Progress-line indicator for the media pager; shown only when there is more than one page.
@Composable
internal fun EventPlazaMediaIndicator(
    modifier: Modifier = Modifier,
    count: Int,
    selectedIndex: Int,
    selectedColor: Color = Color(0xFFC8C8C8),
    unselectedColor: Color = Color(0xFFC8C8C8).copy(alpha = 0.2f),
) {
    // With zero or one page there is nothing to navigate, so nothing is drawn and the passed
    // modifier takes up no space.
    if (count <= 1) return
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Every segment has weight 1, so they share the row equally after the 4dp gaps; three
        // pages in a 300dp row give (300 - 8) / 3, about 97.3dp each. A selectedIndex outside 0
        // until count highlights no segment.
        repeat(count) { index ->
            Box(
                Modifier
                    .weight(1f)
                    .height(2.dp)
                    .background(
                        color = if (index == selectedIndex) selectedColor else unselectedColor,
                        shape = RoundedCornerShape(7.dp)
                    )
            )
        }
    }
}

/**
 * The sample has two media entries, so the indicator shows two segments, and isLike = 1 shows the
 * selected like icon; all callbacks are no-ops.
 */
@Preview(showBackground = true)
@Composable
fun EventPlazaItemPreview() {
    val data = EventPlazaBean.EventPlazaContent(
        activity = EventPlazaBean.EventPlazaContent.EventContent(
            startTimeFormat = "2025-12-08 14:35",
            endTimeFormat = "2025-08-08 14:35"
        ),
        address = "望京soho",
        avatar = "https://media.example/2025-08-18/f332645da16e3d0890c8433413324710.webp",
        code = "12025080800002",
        isLike = 1,
        likeCount = "99",
        mediaRes = listOf(
            EventPlazaBean.EventPlazaContent.MediaRe(
                path = "https://media.example/2025-08-08/ed70245c67f836cf85914b8b28b9f75c.webp"
            ),
            EventPlazaBean.EventPlazaContent.MediaRe(
                path = "https://media.example/2025-08-08/ed70245c67f836cf85914b8b28b9f75c.webp"
            )
        ),
        userKey = "10",
        title = "Preview Title"
    )
    // Empty lambdas let the preview render without any navigation or network handling.
    EventPlazaItem(data = data, onLike = {}, onShare = {}, openDetail = { _, _ -> })
}
