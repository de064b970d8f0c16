/*
 * Renders the general-content state of the POI bottom sheet. It has three parts: a fixed 220dp
 * band with media on the left and title, body, address and time on the right; a looping marquee of
 * comment chips below it; and a footer with counters and a details button. Every tap target reads
 * callbacks from LocalPoiDetailActions.current. Taps are reported either as onDetailsClick with a
 * map of invokeComment/invokeShare flags or as onLikeClick with the content code. A null
 * ContentInfo is tolerated throughout: strings fall back to empty, counts to 0, and lists to none.
 */
package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.MarqueeSpacing
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.PoiBottomSheetDetailBean
import me.torvarex.app.ui.common.components.CircleAvatar

/**
 * 普通内容状态的 PoiBottomSheet 内容
 */
@Composable
fun PoiBottomSheetGeneralContent(
    info: PoiBottomSheetDetailBean.ContentInfo?,
    societyInfo: PoiBottomSheetDetailBean.SocietyInfo?
) {
    // The callbacks are resolved from the nearest provider of LocalPoiDetailActions rather than
    // passed in as parameters, so every composable here that handles taps reads the same action
    // set.
    val actions = LocalPoiDetailActions.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .noRippleClick {
                // A tap on the sheet background opens details with an empty map, so neither the
                // comment nor the share flag is sent. The footer buttons differ by sending
                // explicit 0/1 values for both keys.
                actions.onDetailsClick(emptyMap())
            }) {
        // weight(1f) gives this column all height left over after the footer. Inside it, the 220dp
        // media row is fixed and the marquee Box, also weighted, takes whatever remains.
        Column(Modifier.weight(1f)) {
            // ============= 粉色部分 开始 =============
            // 图片内容
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .height(220.dp)
            ) {
                // The media fills the row's 220dp height and uses aspectRatio(3 / 4f), so it is
                // 220 × 0.75 = 165dp wide. A null info passes a null media list and empty type and
                // code strings.
                GeneralMedia(
                    modifier =
                        Modifier
                            .fillMaxHeight()
                            .aspectRatio(3 / 4f),
                    mediaList = info?.mediaResList,
                    type = info?.mediaType ?: "",
                    code = info?.code ?: ""
                )
                SpacerH(16.dp)
                // 文字内容部分
                Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                    // weight(1f) lets title and body take the column's height minus the spacer and
                    // the address row. This keeps the address/time row at the bottom of the 220dp
                    // band whatever the text length.
                    GeneralTitleAndTextContentColumn(
                        Modifier.fillMaxWidth().weight(1f), info?.title ?: "",
                        info?.textContent ?: ""
                    )
                    SpacerV(14.dp)
                    // 位置和更新时间
                    LocationAndTimeRow(info?.address ?: "", info?.createTimeFormatStr ?: "")
                }
            }
            // ============= 粉色部分 结束 =============

            // ============= 蓝色部分 开始 =============
            // 用户评语，可滚动轮播
            Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.CenterStart) {
                // A null or empty comment list still composes the marquee container, just with no
                // chips inside.
                CommentsMarquee(list = info?.commentInfoList)
            }
            // ============= 蓝色部分 结束 =============
        }

        // ============= 黑色部分 开始 =============
        BottomSheetFooterContainer(societyInfo) {
            // The footer slot receives the same ContentInfo, while societyInfo is handed only to
            // the container.
            GeneralCardFooter(info)
        }
    }
}

@Composable
fun GeneralCardFooter(info: PoiBottomSheetDetailBean.ContentInfo?) {
    val actions = LocalPoiDetailActions.current
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ============= 点赞评论转发 =============
        ActionsRow(info)
        // ============= 点赞评论转发 =============

        // ============= 查看详情 =============
        Box(
            modifier = Modifier
                .background(Color.Black, shape = RoundedCornerShape(50))
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .noRippleClick {
                    // Both flags are 0 here, which asks for details without jumping to comments or
                    // sharing. This is distinct from the sheet-wide tap, which sends no keys at
                    // all.
                    actions.onDetailsClick(
                        mapOf(
                            "invokeComment" to 0,
                            "invokeShare" to 0
                        )
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "查看详情",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
                Image(
                    painter = painterResource(id = R.mipmap.ic_right_arrow),
                    contentDescription = "",
                    modifier = Modifier.size(14.dp)
                )
            }
        }
        // ============= 查看详情 =============
    }
}

// ============= 通用优化组件 =============
@Composable
fun CommentsMarquee(
    list: List<PoiBottomSheetDetailBean.ContentInfo.CommentInfo>?
) {
    // 可滚动评论
    Row(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
            .basicMarquee(
                iterations = Int.MAX_VALUE,
                spacing = MarqueeSpacing.fractionOfContainer(0.11111111f),
                velocity = 60.dp, // 60 dp/s
            ),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The whole Row scrolls as one marquee at 60 dp/s, and iterations = Int.MAX_VALUE keeps it
        // looping for as long as it is shown. The gap between repeats is about one ninth of the
        // container width, for example about 40dp on a 360dp-wide row. A null list emits no chips.
        // Each chip is 32dp tall and capped at 300dp, so a long comment is cut to one ellipsized
        // line.
        list?.forEach { info ->
            Row(
                modifier = Modifier
                    .height(32.dp)
                    .widthIn(max = 300.dp)
                    .background(
                        color = Color(0xFFF4F4F4),
                        shape = RoundedCornerShape(percent = 50)
                    )
                    .padding(start = 4.dp, end = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A 24dp avatar inside the 32dp chip leaves 4dp above and below, matching the 4dp
                // start padding so the avatar sits evenly at the chip's rounded end.
                CircleAvatar(Modifier.size(24.dp), info.userAvatar)
                SpacerH(8.dp)
                Text(
                    text = info.content ?: "",
                    color = Color.Black,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}

// 标题、文字内容部分
@Composable
fun GeneralTitleAndTextContentColumn(
    modifier: Modifier,
    title: String,
    content: String
) {
    Column(modifier = modifier) {
        // The title is limited to two lines and ellipsized, leaving the rest of the weighted
        // column for the body text.
        Text(
            text = title,
            color = Color(0xFF343434),
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )

        // An empty body drops both the spacer and the body text, so a title-only entry has no gap
        // beneath the title.
        if (content.isNotEmpty()) {
            SpacerV(14.dp)

            Text(
                text = content,
                color = Color(0xFF313131),
                fontSize = 16.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
// ============= 通用优化组件 =============

// ============= 通用 =============
@Composable
fun ActionsRow(info: PoiBottomSheetDetailBean.ContentInfo?) {
    val actions = LocalPoiDetailActions.current
    Row(
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ============= 评论 =============
        Row(
            modifier = Modifier
                .noRippleClick {
                    // The comment and share buttons open details with one flag set to 1 and the
                    // other to 0. The like button is the only one that calls onLikeClick with the
                    // content code instead.
                    actions.onDetailsClick(
                        mapOf(
                            "invokeComment" to 1,
                            "invokeShare" to 0
                        )
                    )
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.mipmap.ic_poi_bottom_sheet_comment),
                contentDescription = "",
                modifier = Modifier.size(32.dp)
            )
            SpacerH(4.dp)
            // The count falls back to 0 when either info or the count is null, so the label never
            // reads "null".
            Text(
                text = "${info?.commentCount ?: 0}",
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
        // ============= 评论 =============

        // ============= 点赞 =============
        Row(
            modifier = Modifier
                .noRippleClick {
                    // A null info sends an empty code string, which is passed to the handler
                    // unchanged.
                    actions.onLikeClick(info?.code ?: "")
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(
                    id = if (info?.isLike == true) {
                        R.mipmap.ic_video_like_selected
                    } else {
                        R.mipmap.ic_poi_bottom_sheet_like
                    }
                ),
                contentDescription = "",
                modifier = Modifier.size(32.dp)
            )
            SpacerH(4.dp)
            Text(
                text = "${info?.likeCount ?: 0}",
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
        // ============= 点赞 =============

        // ============= 转发 =============
        Row(
            modifier = Modifier
                .noRippleClick {
                    actions.onDetailsClick(
                        mapOf(
                            "invokeComment" to 0,
                            "invokeShare" to 1
                        )
                    )
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.mipmap.ic_poi_bottom_sheet_share),
                contentDescription = "",
                modifier = Modifier.size(32.dp)
            )
            SpacerH(4.dp)
            // As with the other counters, the share count defaults to 0 when info or its
            // shareCount is null.
            Text(
                text = "${info?.shareCount ?: 0}",
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
        // ============= 转发 =============
    }
}
// ============= 通用 =============
