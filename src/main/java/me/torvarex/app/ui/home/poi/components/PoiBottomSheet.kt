package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import java.net.URLEncoder
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.torvarex.app.BuildConfig
import me.torvarex.app.navigation.SocietyNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.network.entity.MapContentInfo
import me.torvarex.app.ui.dialog.ImagePreviewDialog
import me.torvarex.app.ui.dialog.PreviewBean
import me.torvarex.app.ui.home.HomeViewModel
import me.torvarex.app.ui.home.poi.PoiDetailActions

private const val INFINITE_SCROLL_THRESHOLD = 8

val LocalPoiDetailActions: ProvidableCompositionLocal<PoiDetailActions> =
    staticCompositionLocalOf { PoiDetailActions() }

/**
 * 底部抽屉数据类，封装分页配置
 */
private data class PagerConfig(
    val pageCount: Int,
    val initialPage: Int
)

/**
 * 建筑详情底部抽屉内容组件
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PoiBottomSheetContent(
    sheetDataList: List<MapContentInfo>,
    selectedIndex: Int,
    onIndexChange: (Int) -> Unit,
    onPageLoaded: (() -> Unit)? = null,
    onWebOpen: () -> Unit,
    onWebClose: () -> Unit,
    offsetFraction: () -> Float,
    viewModel: HomeViewModel = hiltViewModel()
) {
    // ---------------------------------------------------------
    // 基础状态声明
    // ---------------------------------------------------------
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    
    /**
     * The collector is launched once per pagerState, so it reads the newest selectedIndex through
     * this updated state.
     */
    val currentSelectedIndex by rememberUpdatedState(selectedIndex)
    /**
     * "about:blank" marks that there is no detail page, and onWebOpen checks for it.
     */
    var currentWebUrl by remember { mutableStateOf("about:blank") }
    /**
     * An empty string means no snapshot is pending.
     */
    var webUrlSnapshot by remember { mutableStateOf("") }
    var lastSelectedId by remember { mutableLongStateOf(0L) }
    
    // 监听抽屉折叠状态
    val sheetCollapsedState = remember { derivedStateOf { offsetFraction() < 1.0f } }
    /**
     * derivedStateOf recomposes only when the collapsed flag flips, not on every offset change.
     */
    val isSheetCollapsed = sheetCollapsedState.value

    // 当抽屉折叠时，恢复快照中保存的地址并清空快照
    LaunchedEffect(isSheetCollapsed) {
        // On collapse, a URL opened from inside the content becomes the current page and the
        // snapshot is cleared.
        if (isSheetCollapsed && webUrlSnapshot.isNotEmpty()) {
            currentWebUrl = webUrlSnapshot
            webUrlSnapshot = ""
        }
    }

    // 判断是否开启无限滚动（超过阈值）
    val config = remember(sheetDataList.size) {
        // More than INFINITE_SCROLL_THRESHOLD (8) items switches the pager to Int.MAX_VALUE pages
        // that wrap with modulo. Otherwise there is one page per item.
        val isInfinite = sheetDataList.size > INFINITE_SCROLL_THRESHOLD
        val pageCount = if (isInfinite) Int.MAX_VALUE else sheetDataList.size
        val initialPage = if (isInfinite) {
            // In infinite mode the start is near the middle, rounded down to a multiple of the
            // list size, so page % size equals selectedIndex. With 10 items, Int.MAX_VALUE / 2 is
            // 1073741823, which rounds down to 1073741820, so index 2 starts at page 1073741822.
            val middleOffset = Int.MAX_VALUE / 2
            middleOffset - (middleOffset % sheetDataList.size) + selectedIndex
        } else {
            selectedIndex
        }
        PagerConfig(pageCount, initialPage)
    }
    
    // 标识是否是程序触发的滚动，防止循环触发
    var isProgrammaticScroll by remember { mutableStateOf(false) }

    // 初始化分页状态
    val pagerState = rememberPagerState(
        initialPage = config.initialPage,
        pageCount = { config.pageCount }
    )
    
    var scrollJob by remember { mutableStateOf<Job?>(null) }

    // 监听外部 selectedIndex 的变化，驱动 Pager 滚动
    LaunchedEffect(selectedIndex) {
        // The modulo needs a non-empty sheetDataList; an empty list throws here and in
        // currentItem.
        val currentInternalIndex = pagerState.currentPage % sheetDataList.size
        if (currentInternalIndex != selectedIndex) {
            // This keeps the target within the current cycle of pages, so the animation moves
            // fewer than size pages. With 10 items, page 1073741825 is index 5, and choosing index
            // 2 targets page 1073741822.
            val targetPage = pagerState.currentPage - currentInternalIndex + selectedIndex

            // A new selection cancels the running animation, so two scrolls never fight over the
            // pager.
            scrollJob?.cancel()
            scrollJob = scope.launch {
                // While this flag is set, the page collector ignores the pages passed during the
                // animation and does not echo them back through onIndexChange.
                isProgrammaticScroll = true
                pagerState.animateScrollToPage(targetPage)
                isProgrammaticScroll = false
            }
        }
    }

    // 监听 Pager 页面切换完成的事件
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect { page ->
            val internalIndex = page % sheetDataList.size
            if (!isProgrammaticScroll) {
                // 只有在非程序滚动时才视为用户手动切换
                if (internalIndex != currentSelectedIndex) {
                    onIndexChange(internalIndex)
                }
            }
        }
    }

    // 当前 POI 数据
    val currentItem by remember(pagerState, sheetDataList) {
        derivedStateOf {
            val page = pagerState.currentPage
            sheetDataList[page % sheetDataList.size]
        }
    }

    // 监听当前资源变化，更新 WebView 加载地址
    // 只有当 URL 真正发生变化时才更新
    LaunchedEffect(currentItem) {
        val url = getCurrentTypeDetailsUrl(currentItem)
        // A new URL drops any pending snapshot and reports the page as loaded.
        if (url != currentWebUrl) {
            currentWebUrl = url
            webUrlSnapshot = ""
            onPageLoaded?.invoke()
        }
    }

    /**
     * This is remembered without keys. The lambdas read state through delegates, so each call sees
     * the latest URL, item and id.
     */
    val actions = remember {
        PoiDetailActions(
            onStarSquare = { societyId, coverImage ->
                NavTask(SocietyNav::class.java)
                    .context(context)
                    .create()
                    .square(societyId, coverImage)
            },
            onWebOpen = {
                if (currentWebUrl != "about:blank") {
                    onWebOpen()
                }
            },
            onModelSelect = {
                // 仅当当前资源 ID 发生变化，或者尚未为该资源显示过模型时才触发，
                // 实现“懒加载”：不滚动到则不显示（不调用），滚动到了才显示。
                if (currentItem.mapId != lastSelectedId) {
                    viewModel.onSelectMap(currentItem)
                    lastSelectedId = currentItem.mapId
                }
            },
            onVideoPlay = { video ->
                NavTask(SocietyNav::class.java)
                    .context(context)
                    .create().video(video)
            },
            onWebOpenSnapshot = { url, _ ->
                // 仅当 URL 发生变化时才记录快照
                if (url != currentWebUrl) {
                    // A snapshot is stored only for a URL other than the current one, and
                    // onWebOpen runs either way.
                    if (webUrlSnapshot != url) {
                        webUrlSnapshot = url
                    }
                }
                onWebOpen()
            },
            onWebPreviewSnapshot = { url ->
                if (url != currentWebUrl) {
                    if (webUrlSnapshot != url) {
                        webUrlSnapshot = url
                    }
                }
                onWebOpen()
            },
            onImagePreview = { images, index ->
                val previewList = images.map { PreviewBean(it.coverImage, it.type, it.path) }
                ImagePreviewDialog(context, previewList, index).showPopupWindow()
            }
        )
    }

    CompositionLocalProvider(LocalPoiDetailActions provides actions) {
        PoiSheetContent(
            offsetFraction = offsetFraction,
            onWebClose = onWebClose,
            sheetDataList = sheetDataList,
            pagerState = pagerState,
            config = config,
            currentSelectedIndex = currentSelectedIndex,
            onIndexChange = onIndexChange,
            scope = scope,
            viewModel = viewModel,
            lastSelectedId = lastSelectedId,
            currentItem = currentItem,
            currentWebUrl = currentWebUrl
        )
    }
}

/**
 * 获取当前模块详情页的 Web 访问地址
 *
 * 根据模块类型指向不同的互动页面路由。
 */
private fun getCurrentTypeDetailsUrl(item: MapContentInfo): String {
    return when (ContentTypeFlags(normalizeDetailHeaderContentType(item))) {
        // The title is URL-encoded as UTF-8 before it goes into the path.
        ContentTypeFlags.SOCIETY ->
            "${BuildConfig.API_BASE_URL}/activitys/plots/${URLEncoder.encode(getDetailHeaderTitle(item), "UTF-8")}"

        ContentTypeFlags.EPIDEMIOLOGY ->
            "PoiDetailBottomSheet/activitys/news/${item.mapId}"

        ContentTypeFlags.MUSEUM, ContentTypeFlags.ANCIENT ->
            "PoiDetailBottomSheet/museum_details/${item.mapId}"

        else -> "about:blank"
    }
}
