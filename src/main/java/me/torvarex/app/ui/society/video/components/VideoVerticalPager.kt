/*
 * Renders a vertically paged feed of videos in Compose, one item of dataList per page.
 * VideoVerticalPager owns the pager state. It asks for more data when few pages remain and reports
 * the settled page's code for comment loading. Each page gets its own remembered player state,
 * which plays only while that page is current. VideoPagerContent draws one page: a TextureView
 * whose surface is handed to the page's player, cover and status overlays, tap, double-tap and
 * left-swipe gestures, a bottom row that fades as the page scrolls away, a seek bar and a comment
 * input entry. All user actions go out through LocalSocietyVideoActions.
 */
package me.torvarex.app.ui.society.video.components

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import coil3.compose.AsyncImage
import kotlinx.coroutines.flow.distinctUntilChanged
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.navigationBarSafePadding
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.gallery.components.VideoHorizontalLinearProgressBar
import me.torvarex.app.network.entity.VideoFeedDataBean
import me.torvarex.app.ui.common.components.AndroidViewCompat
import me.torvarex.app.ui.common.components.CommonLoadingContent
import me.torvarex.app.ui.society.video.LocalSocietyVideoActions
import me.torvarex.app.ui.society.video.VideoPlayerState
import me.torvarex.app.ui.society.video.rememberVideoPlayerState

/**
 * isSheetShow both locks vertical scrolling and changes what a tap does on each page, while
 * videoScale shrinks every page's video around its top edge.
 */
@Composable
fun VideoVerticalPager(
    modifier: Modifier,
    videoScale: Float,
    isSheetShow: Boolean,
    dataList: List<VideoFeedDataBean.Data>
) {
    val actions = LocalSocietyVideoActions.current

    // The page count lambda reads dataList.size, so when a longer list arrives the pager gains
    // pages without resetting the current position.
    val state = rememberPagerState { dataList.size }

    val shouldLoadMore by remember {
        derivedStateOf {
            // Counts the pages left after the current one: with 20 pages and currentPage 14, 20 -
            // 14 - 1 = 5 gives true, while at page 13 it gives 6 and false; an empty list always
            // gives false.
            state.pageCount > 0 && (state.pageCount - state.currentPage - 1) <= 5
        }
    }

    // Keyed on the derived boolean, so onLoadMore runs once each time it turns true; if the load
    // adds no pages the value stays true and no further request is made until it drops back to
    // false.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) {
            actions.onLoadMore()
        }
    }

    // Keyed on dataList as well, so each new list restarts collection and re-emits the current
    // settled page, calling onInitComment again for the same item after every load; getOrNull
    // skips a page index that no longer exists.
    LaunchedEffect(state, dataList) {
        snapshotFlow { state.settledPage }
            .distinctUntilChanged()
            .collect { page ->
                dataList.getOrNull(page)?.code?.let { code ->
                    actions.onInitComment(code)
                }
            }
    }

    // One page on each side of the viewport is kept composed, so neighbouring pages already hold a
    // player state and a surface before they scroll in.
    VerticalPager(
        modifier = modifier,
        state = state,
        beyondViewportPageCount = 1,
        userScrollEnabled = !isSheetShow
    ) { page ->
        val data = dataList[page]
        // An item without media gets an empty path here; its content composable then draws
        // nothing.
        val path = data.mediaRes?.firstOrNull()?.path ?: ""
        // The player state is remembered per composed page and dropped when that page leaves
        // composition.
        val videoState = rememberVideoPlayerState(path)

        // currentPage can change before a swipe settles, so the incoming page starts playing and
        // every other composed page is paused during the drag.
        LaunchedEffect(state.currentPage) {
            if (page == state.currentPage){
                videoState.play()
            }else{
                videoState.pause()
            }
        }
        VideoPagerContent(Modifier.wrapContentSize(), videoScale, isSheetShow, data, videoState) {
            // Distance in pages between this page and the scroll position: with currentPage 3 and
            // offset fraction 0.2, page 3 gets 0.2 and page 4 gets |3 - 4 + 0.2| = 0.8. It is
            // passed as a lambda so it is read inside the layer block.
            kotlin.math.abs(state.currentPage - page + state.currentPageOffsetFraction)
        }
    }
}

/**
 * pageOffset is only invoked inside a graphicsLayer block, so scrolling updates the fade per frame
 * without recomposing this page.
 */
@Composable
private fun VideoPagerContent(
    modifier: Modifier,
    videoScale: Float,
    sheetShow: Boolean,
    dataBean: VideoFeedDataBean.Data,
    videoState: VideoPlayerState,
    pageOffset: () -> Float
) {
    val actions = LocalSocietyVideoActions.current
    // Without a first media entry the page is left empty and none of the gestures or overlays are
    // set up.
    val media = dataBean.mediaRes?.firstOrNull() ?: return
    val hapticFeedback = LocalHapticFeedback.current
    // The interaction source is shared with combinedClickable and its indication is null, so taps
    // show no ripple.
    val source = remember { MutableInteractionSource() }
    Column(modifier) {
        Box(
            Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            AndroidViewCompat(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        scaleX = videoScale
                        scaleY = videoScale
                        // Pivot at top centre: a videoScale of 0.5 halves the video while its top
                        // edge stays in place.
                        transformOrigin = TransformOrigin(
                            pivotFractionX = 0.5f,
                            pivotFractionY = 0.0f
                        )
                    }
                    .combinedClickable(source,
                        null,
                        onDoubleClick = {
                            if ((dataBean.isLike ?: 0) == 0) {
                                // Double-tap only ever likes: it acts when isLike is null or 0 and
                                // always sends true, with an empty code when the item has none.
                                hapticFeedback.performHapticFeedback(HapticFeedbackType.GestureEnd)
                                actions.onLikeClick(dataBean.code ?: "", true)
                            }
                        },
                        onClick = {
                            if (sheetShow) {
                                // While the sheet is open a tap only closes it, so playback is not
                                // toggled by the same tap.
                                actions.hideSheet()
                            } else {
                                videoState.togglePlay()
                            }
                        }
                    )
                    .pointerInput(dataBean) {
                        // Keyed on dataBean, so a new item restarts this block with fresh drag
                        // totals.
                        var dragOffset = 0f
                        var dragStartTime = 0L
                        // Offsets are summed in pixels: a left drag of -140 within 900 ms triggers
                        // the swipe, the same drag over 2000 ms does not, and any rightward total
                        // is ignored.
                        detectHorizontalDragGestures(
                            onDragStart = {
                                dragOffset = 0f
                                dragStartTime = System.currentTimeMillis()
                            },
                            onDragEnd = {
                                // 向左滑动阈值
                                val threshold = -100f
                                val duration = System.currentTimeMillis() - dragStartTime
                                if (dragOffset < threshold && duration < 1500) {
                                    // Consuming each change in onHorizontalDrag keeps parent
                                    // handlers from also acting on the horizontal drag.
                                    hapticFeedback.performHapticFeedback(HapticFeedbackType.Confirm)
                                    actions.onHorizontalSwipe(dataBean)
                                }
                            },
                            onHorizontalDrag = { change, dragAmount ->
                                change.consume()
                                dragOffset += dragAmount
                            }
                        )
                    },
                factory = { ctx ->
                    TextureView(ctx).apply {
                        // The listener holds the single Surface wrapping this view's texture for
                        // as long as the texture exists.
                        surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                            private var videoSurface: Surface? = null

                            override fun onSurfaceTextureAvailable(
                                surface: SurfaceTexture,
                                width: Int,
                                height: Int
                            ) {
                                // Releasing any earlier Surface first keeps a texture that becomes
                                // available again from leaving the previous Surface unreleased.
                                videoSurface?.release()
                                videoSurface = Surface(surface)
                                // If getAliPlayer returns null at this moment the Surface is
                                // created but not attached, and nothing here attaches it later.
                                videoState.getAliPlayer()?.setSurface(videoSurface)
                            }

                            override fun onSurfaceTextureSizeChanged(
                                surface: SurfaceTexture,
                                width: Int,
                                height: Int
                            ) {
                                videoState.getAliPlayer()?.surfaceChanged()
                            }

                            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                                // The player is detached before the Surface is released, so it
                                // never holds a released Surface.
                                videoState.getAliPlayer()?.setSurface(null)
                                videoSurface?.release()
                                videoSurface = null
                                // Returning true lets the TextureView release the SurfaceTexture
                                // itself after this callback.
                                return true
                            }

                            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
                        }
                    }
                }
            )
            // The cover uses the same scale and pivot as the video so it lines up exactly until
            // the first frame replaces it.
            if (!videoState.isFirstFrameRendered) {
                AsyncImage(
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            scaleX = videoScale
                            scaleY = videoScale
                            transformOrigin = TransformOrigin(
                                pivotFractionX = 0.5f,
                                pivotFractionY = 0.0f
                            )
                        },
                    model = media.coverImage,
                    contentDescription = ""
                )
            }
            // The play icon shows whenever the page is not playing, including pages paused by
            // scrolling away.
            if (!videoState.isPlaying) {
                Image(
                    modifier = Modifier
                        .size(60.dp)
                        .align(Alignment.Center),
                    painter = painterResource(R.mipmap.ic_gallery_video_play_btn),
                    contentDescription = ""
                )
            }
            // The loading badge needs both flags, so a paused page that is still buffering shows
            // only the play icon.
            if (videoState.isPlaying && videoState.isLoading) {
                Box(
                    modifier = Modifier
                        .width(80.dp)
                        .height(80.dp)
                        .background(
                            color = Color.LightGray.copy(alpha = 0.7f),
                            shape = RoundedCornerShape(16.dp)
                        )
                        .align(Alignment.Center),
                    contentAlignment = Alignment.Center
                ) {
                    CommonLoadingContent("", 30.dp, R.drawable.ic_loading)
                }
            }
            //底部信息和操作区域
            Column(Modifier.fillMaxWidth().align(Alignment.BottomCenter)) {
                Row(
                    Modifier
                        .padding(start = 16.dp, end = 8.dp)
                        .fillMaxWidth()
                        .graphicsLayer {
                            //计算当前偏移量并映射透明度
                            val pageOffset = pageOffset()
                            // Offset 0 gives alpha 1, offset 0.25 gives fraction 0.5 and alpha
                            // 0.65, and any offset of 0.5 or more holds alpha at 0.3.
                            val alpha = lerp(
                                start = 1f,
                                stop = 0.3f,
                                fraction = (pageOffset / 0.5f).coerceIn(0f, 1f)
                            )
                            this.alpha = alpha
                        },
                    verticalAlignment = Alignment.Bottom
                ) {
                    //视频的基础信息
                    VideoBottomInfo(
                        Modifier.weight(1f),
                        dataBean
                    )

                    SpacerH(34.dp)

                    // 右侧操作 (点赞/评论/分享/关注/头像)
                    // An activity video acts on the activity's content; any other (whose activity
                    // is an empty default with no contentCode) on its own code.
                    val contentCode = dataBean.activity?.contentCode ?: (dataBean.code ?: "")
                    // Missing fields become neutral defaults: empty strings, zero counts and a
                    // followStatus of -1.
                    val userKey = dataBean.userKey ?: ""
                    val likeCount = dataBean.likeCount ?: 0
                    val type = dataBean.type ?: ""
                    val commentCount = dataBean.commentCount ?: 0
                    val shareCount = dataBean.shareCount ?: 0
                    // isLiked is true only for exactly 1.
                    val isLiked = (dataBean.isLike == 1)
                    val followStatus = dataBean.followStatus ?: -1
                    val avatar = dataBean.avatar ?: ""
                    val avatarFrameUrl = dataBean.avatarFrameUrl ?: ""
                    ActionsColumn(
                        contentCode,
                        userKey,
                        likeCount,
                        type,
                        commentCount,
                        shareCount,
                        isLiked,
                        followStatus,
                        avatar,
                        avatarFrameUrl,
                        dataBean.followComplete,
                        dataBean.likeTriggerTimestamp
                    )
                }
                //可拖动的进度条。
                val duration = videoState.duration
                // Position is passed as a lambda so the bar reads it itself; a seek pauses before
                // calling seekTo, and the following lambda resumes playback.
                VideoHorizontalLinearProgressBar(
                    Modifier.height(20.dp).fillMaxWidth(),
                    { videoState.currentPosition },
                    duration,
                    { position ->
                        videoState.pause()
                        videoState.seekTo(position)
                    },
                    { videoState.play() },
                    2.dp,
                    4.dp,
                )
            }
        }
        //输入框部分
        Column(
            Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp)
                .navigationBarSafePadding()
        ) {
            // The pill opens the comment input for this item's code, which may be null here, with
            // null as the second argument.
            Box(
                Modifier
                    .padding(horizontal = 16.dp)
                    .padding(top = 8.dp)
                    .fillMaxWidth()
                    .background(Color(0xFF141414), RoundedCornerShape(50))
                    .padding(horizontal = 12.dp, vertical = 10.dp)
                    .noRippleClick {
                        //打开评论框
                        actions.showInput(dataBean.code, null)
                    }
            ) {
                Text("说点什么...", fontSize = 12.sp, color = Color(0xFF888888))
            }
        }
    }
}
