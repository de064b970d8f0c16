package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import coil3.compose.rememberAsyncImagePainter
import coil3.gif.repeatCount
import coil3.request.ImageRequest
import kotlin.math.abs
import me.torvarex.app.R
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.MapContentInfo
import me.torvarex.app.ui.common.components.CircleAvatar

// Pager content of the bottom sheet indicator: each page draws an avatar with
// its selection ring, scaling and follow controls.
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BoxWithConstraintsScope.poiBottomSheetIndicatorContent(
    state: PagerState,
    list: List<MapContentInfo>,
    onPageClick: (currentPage: Int) -> Unit,
    onFollowClick: (contentId: String, userKey: String) -> Unit,
) {
    val visibleCount = 8          // 一屏显示几个 item（理论）
    // With maxWidth 392.dp each item is (392 - 112) / 8 = 35.dp, and the side padding is (392 -
    // 35) / 2 = 178.5.dp.
    val spacing = 14.dp           // item 间距

    // 每个 item 的宽度：扣掉 visibleCount 份间距后平分
    val itemWidth = (maxWidth - spacing * visibleCount) / visibleCount

    // 用 contentPadding 让当前 item 居中（pageSpacing 当间隔），不允许手动滑动
    HorizontalPager(
        state = state,
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = (maxWidth - itemWidth) / 2),
        pageSpacing = spacing,
        userScrollEnabled = false,
    ) { index ->
        val context = LocalContext.current
        // Wraps the page index onto the list so the pager may hold more pages than items. An empty
        // list throws here because of the modulo by zero.
        val item = list[index % list.size]
        val contentModifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                // This is continuous during a scroll. With currentPage 3, offset 0.4 and index 4
                // the distance is 0.6, giving scale 1.1 and alpha 0.85. Pages a full page or more
                // away stay at 1.0 and 0.75.
                val distanceFromCenter = abs(state.currentPage - index + state.currentPageOffsetFraction)
                val scale = lerp(1.25f, 1f, distanceFromCenter.coerceIn(0f, 1f))
                scaleX = scale; scaleY = scale
                val alpha = lerp(1f, 0.75f, distanceFromCenter.coerceIn(0f, 1f))
                this.alpha = alpha
            }
            .noRippleClick {
                // Tapping the current page does nothing. Only another page reports its index.
                if (state.currentPage != index) onPageClick(index)
            }
        // This flips on the currentPage switch, while the scale above changes gradually.
        val isSelected = state.currentPage == index
        val painter = rememberAsyncImagePainter(
            ImageRequest.Builder(context)
                .data(R.mipmap.ic_poi_bottom_sheet_follow_anim)
                .repeatCount(0)
                .build()
        )
        // —— 容器只占 1 个 item 的宽度，头像放大后可以画得稍微溢出 —— //
        Box(modifier = Modifier.size(itemWidth), contentAlignment = Alignment.TopStart) {
            // 实际的“等比缩放 + 透明度”视觉层
            Box(
                modifier = contentModifier,
                contentAlignment = Alignment.Center
            ) {
                // The ring is drawn under the avatar. The 3.dp padding keeps the avatar inside the
                // 1.5.dp border.
                if (isSelected) {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .border(1.5.dp, Color.Black, CircleShape)
                    )
                }
                // Only "merchant" uses the model image. Any other type, or a missing bizPoiInfo,
                // falls back to the user avatar, and either may be null.
                val url = if(item.bizPoiInfo?.bizType == "merchant") {
                    item.bizPoiInfo?.merchantInfo?.modelImageUrl
                } else item.bizPoiInfo?.userInfo?.avatar
                CircleAvatar(
                    modifier = Modifier
                        .padding(if (isSelected) 3.dp else 0.dp)
                        .fillMaxSize(),
                    url = url,
                )
            }
            val followStatus = item.bizPoiInfo?.userInfo?.followStatus
            // Shown only for a non-null status other than 2 or 3.
            if(
                followStatus != null &&
                !(2 <= followStatus && followStatus < 4)
            ) {
                if(isSelected) {
                    // The 8.dp offset is half the 16.dp height, so the badge straddles the bottom
                    // edge.
                    Image(
                        painter = painterResource(R.mipmap.ic_poi_bottom_sheet_follow_btn),
                        contentDescription = null,
                        modifier = Modifier
                            .size(width = 26.dp, height = 16.dp)
                            .align(Alignment.BottomCenter)
                            .offset(y = 8.dp)
                            .noRippleClick {
                              item.let { content ->
                                  val id = content.bizId ?: ""
                                  val userKey = content.bizPoiInfo?.userInfo?.userKey ?: ""
                                  onFollowClick(id, userKey)
                              }
                            }
                    )
                }
            }

            val isCompleted = item.bizPoiInfo?.userInfo?.isCompleted ?: false
            if (isCompleted) {
                if (isSelected) {
                    // Uses the same slot as the follow button, so both draw on top of each other
                    // when both conditions hold.
                    Image(
                        painter = painter,
                        contentDescription = null,
                        modifier = Modifier
                            .size(width = 26.dp, height = 16.dp)
                            .align(Alignment.BottomCenter)
                            .offset(y = 8.dp)
                    )
                }
            }
        }
    }
}
