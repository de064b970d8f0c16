package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.network.entity.MapContentInfo
import me.torvarex.app.ui.home.HomeViewModel
import me.torvarex.app.ui.web.WebScreen

// This part of the sheet content shows the body laid out inside the bottom sheet: the
// background box, the faded top layer with the indicator, the pager of details and the
// web view that slides in. It also holds two small callbacks. The members below are
// declared in other parts of this file:
//   private fun poiBottomSheetContentLambda2(state: MutableState<String>): String
//   private fun poiBottomSheetContentLambda8(state: MutableState<Long>): Long
//   private fun poiBottomSheetContentLambda271(state: State<Dp>): Dp
//   internal fun poiBottomSheetContentLambda0(state: State<Int>): Int
//   private fun poiBottomSheetContentLambda24(state: State<MapContentInfo>): MapContentInfo
//   @Composable private fun DetailPageLoader(info: MapContentInfo, model: HomeViewModel)
//   @Composable private fun PoiBottomSheetIndicator(list: List<MapContentInfo>, i: Int, i1: Int, i2: Int, function: (Int) -> Unit, function1: (String, String) -> Unit)
//   @Composable private fun UserNameBubble(info: MapContentInfo)
//   @Composable private fun PoiBottomSheetTopBg()
@Composable
private fun PoiBottomSheetContentBody(
    bottomSheetProgress: () -> Float,
    dismissSheet: () -> Unit,
    poiList: List<MapContentInfo>,
    detailPagerState: PagerState,
    pagerConfig: PagerConfig,
    currentPageState: State<Int>,
    onPageChanged: (Int) -> Unit,
    scope: CoroutineScope,
    viewModel: HomeViewModel,
    webparam: MutableState<Long>,
    currentDetailState: State<MapContentInfo>,
    webviewTitle: MutableState<String>,
) {
    // 顶部圆角半径：进度从0到1时，圆角从20dp缩小到0dp
    val topCornerRadius = remember {
        derivedStateOf {
            // For example, progress 0.5 gives a 10dp corner radius.
            lerp(20.dp, 0.dp, bottomSheetProgress())
        }
    }
    val topBgModifier = Modifier
        .fillMaxSize()
        .background(
            Color.White,
            shape =
                RoundedCornerShape(
                    topStart = poiBottomSheetContentLambda271(topCornerRadius),
                    topEnd = poiBottomSheetContentLambda271(topCornerRadius),
                ),
        )
    Box(modifier = topBgModifier, contentAlignment = Alignment.TopStart) {
        // 顶部内容层（指示器、用户名、Pager）
        val topLayerGraphicsLayerBlock =
            remember<GraphicsLayerScope.() -> Unit>(bottomSheetProgress) {
                {
                    // Opacity falls linearly and is clamped: progress 0.15 gives 0.5, and from 0.3
                    // up the layer is fully transparent.
                    alpha =
                        // 进度从0升到0.3时，alpha从1f降到0f
                        (1f - bottomSheetProgress() / 0.3f).coerceIn(0f, 1f)
                }
            }
        // The block form of graphicsLayer reads the progress during the layer phase, so dragging
        // the sheet changes alpha without recomposing this content.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(fraction = 0.6f)
                    .graphicsLayer(topLayerGraphicsLayerBlock),
            contentAlignment = Alignment.TopStart,
        ) {
            // 背景层
            PoiBottomSheetTopBg()

            // 内容层（指示器、用户名、Pager）
            Column(
                modifier =
                    Modifier
                        .matchParentSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                SpacerV(14.dp)

                // Reading currentPage here recomposes this column whenever the pager page changes.
                val page = detailPagerState.currentPage
                val pageCount = pagerConfig.pageCount
                val initialPage = pagerConfig.initialPage

                // Indicator indexes are wrapped into the list range: with 5 items, index 7 becomes
                // 2. An empty poiList would throw here. onPageChanged fires only when the wrapped
                // index differs from the current page.
                val onItemClick =
                    remember(poiList, currentPageState, onPageChanged) {
                        { index: Int ->
                            val actualIndex = index % poiList.size
                            if (actualIndex != poiBottomSheetContentLambda0(state = currentPageState)) {
                                onPageChanged(actualIndex)
                            }
                        }
                    }
                val onUserNameClick =
                    remember<(String, String) -> Unit>(scope, viewModel, webparam) {
                        { bizId: String, userKey: String ->
                            scope.launch {
                                // The value returned by loadUserContent goes into webparam, which
                                // is passed to WebScreen below as bizId.
                                webparam.value = viewModel.loadUserContent(userKey, bizId)
                            }
                        }
                    }
                PoiBottomSheetIndicator(poiList, page, pageCount, initialPage, onItemClick, onUserNameClick)

                SpacerV(12.dp)

                UserNameBubble(poiBottomSheetContentLambda24(state = currentDetailState))

                SpacerV(16.dp)

                // Pager部分
                HorizontalPager(
                    state = detailPagerState,
                    modifier =
                    Modifier
                        .fillMaxWidth()
                        .weight(1f),
                ) { page ->
                    DetailPageLoader(poiList[page % poiList.size], viewModel)
                }
            }
        }
        val webviewGraphicsLayerBlock =
            remember<GraphicsLayerScope.() -> Unit>(bottomSheetProgress) {
                {
                    // The fade-in starts where the top layer's fade-out ends, at 0.3, so the two
                    // never show at once. Progress 0.65 gives alpha 0.5. Until 0.3 the layer is
                    // also shifted one full width to the right.
                    val progress = bottomSheetProgress()
                    // 进度从0.3升到1时，alpha从0f升到1f
                    alpha = ((progress - 0.3f) / 0.7f).coerceIn(0f, 1f)
                    // 进度不超过0.3时移出到右侧屏幕外
                    translationX = (if (progress <= 0.3f) size.width else 0f)
                }
        }
        // The string held in webviewTitle is passed to WebScreen as its url argument.
        val url = poiBottomSheetContentLambda2(state = webviewTitle)
        val bizId = poiBottomSheetContentLambda8(state = webparam)
        // Remembered on dismissSheet, so WebScreen gets the same callback instance until
        // dismissSheet changes.
        val backcallback = remember(dismissSheet) { { dismissSheet() } }
        // Declared after the top layer, so the web view is drawn above it in this Box. imePadding
        // keeps it clear of the soft keyboard.
        WebScreen(Modifier.fillMaxSize().imePadding().graphicsLayer(webviewGraphicsLayerBlock), url, bizId, backcallback)
    }
}
