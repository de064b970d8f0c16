/*
 * Builds the content of a point-of-interest bottom sheet: a pager of map entries kept in step with
 * a selected index owned by the caller, a small avatar pager above it, and a web view that fades
 * in as the sheet expands. A change of selectedIndex scrolls the pager, and a swipe reports back
 * through onIndexChange; a flag set during programmatic scrolls keeps the two paths from feeding
 * each other. The current entry is mapped to a detail URL, and product or store pages can open
 * over it, with the previous URL kept as a snapshot and restored on collapse. Each detail page
 * fetches its data from HomeViewModel and picks a layout by content type. Click handlers reach
 * nested content through LocalPoiDetailActions.
 */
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
import androidx.compose.runtime.collectAsState
import me.torvarex.app.common.ext.appendOrUpdateQueryParam
import me.torvarex.app.utils.UrlBuilder
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.map
import me.torvarex.app.location.LocationManager
import me.torvarex.app.ui.common.components.CommonLoadingContent
import me.torvarex.app.ui.common.components.CommonRetry
import me.torvarex.app.ui.home.poi.PoiContentUiModel
import me.torvarex.app.ui.home.poi.PoiDetailUiState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.ui.unit.dp
import me.torvarex.app.ui.common.components.BoxWithConstraintsCompat
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.util.lerp
import coil3.compose.rememberAsyncImagePainter
import coil3.gif.repeatCount
import coil3.request.ImageRequest
import kotlin.math.abs
import me.torvarex.app.R
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.CircleAvatar
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import me.torvarex.app.common.ext.SpacerH
import androidx.compose.foundation.layout.BoxScope
import me.torvarex.app.common.ext.navigationBarSafePadding
import me.torvarex.app.network.entity.PoiBottomSheetDetailBean
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import coil3.compose.AsyncImage
import me.torvarex.app.utils.SocietySquareType
import androidx.compose.foundation.layout.imePadding
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.lerp
import kotlinx.coroutines.CoroutineScope
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.ui.web.WebScreen
import me.torvarex.app.network.entity.toUiModel

/**
 * Lists with more entries than this (9 or more) get a virtually endless pager; 8 or fewer use one
 * page per entry.
 */
private const val INFINITE_SCROLL_THRESHOLD = 8

/**
 * Falls back to a default PoiDetailActions when no provider is present; PoiBottomSheetContent
 * provides the real handlers to its subtree.
 */
val LocalPoiDetailActions: ProvidableCompositionLocal<PoiDetailActions> =
    staticCompositionLocalOf { PoiDetailActions() }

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
    // Tied to this composition, so the scroll jobs and follow requests launched on it are
    // cancelled when the sheet content leaves composition.
    val scope = rememberCoroutineScope()
    
    // The State object itself is passed to the body, so its click handler reads the newest
    // selection without being rebuilt.
    val currentSelectedIndexState = rememberUpdatedState(selectedIndex)
    val currentSelectedIndex by currentSelectedIndexState
    // The collector likewise reads the newest list and callback.
    val currentSheetDataList by rememberUpdatedState(sheetDataList)
    // Keeps the collector calling the newest callback even though its effect is keyed only on the
    // pager state.
    val currentOnIndexChange by rememberUpdatedState(onIndexChange)
    // "about:blank" marks that the current entry has no detail page; onDetailsClick checks for it,
    // and Unknown entries map to it.
    val currentWebUrlState = remember { mutableStateOf("about:blank") }
    var currentWebUrl by currentWebUrlState
    // An empty string means no inner page is open; openInnerPage fills it only while it is empty.
    val webUrlSnapshotState = remember { mutableStateOf("") }
    var webUrlSnapshot by webUrlSnapshotState
    /**
     * Set to the current time after a follow, so the web page below reloads.
     */
    val webRefreshFlag = remember { mutableLongStateOf(0L) }
    
    // 监听抽屉折叠状态
    val sheetCollapsedState = remember { derivedStateOf { offsetFraction() < 1.0f } }
    // True for any fraction below 1.0, so the sheet counts as collapsed unless fully expanded; the
    // derived state changes only when this boolean flips, not on every offset change.
    val isSheetCollapsed = sheetCollapsedState.value

    // 当抽屉折叠时，恢复快照中保存的地址并清空快照
    LaunchedEffect(isSheetCollapsed) {
        // On collapse, the page saved when an inner page was opened becomes the current page
        // again and the snapshot is cleared.
        if (isSheetCollapsed && webUrlSnapshot.isNotEmpty()) {
            // Example: the detail page D was saved before a product page opened, so collapsing
            // shows D again.
            currentWebUrl = webUrlSnapshot
            webUrlSnapshot = ""
        }
    }

    // 判断是否开启无限滚动（超过阈值）
    val config = remember(sheetDataList.size) {
        // Example: 9 entries turn the pager endless, while 8 do not.
        val isInfinite = sheetDataList.size > INFINITE_SCROLL_THRESHOLD
        // With Int.MAX_VALUE pages, page numbers are mapped back to entries with page % size
        // everywhere in this file.
        val pageCount = if (isInfinite) Int.MAX_VALUE else sheetDataList.size
        val initialPage = if (isInfinite) {
            // Starts mid-range so the user can swipe far in both directions before reaching either
            // end.
            val middleOffset = Int.MAX_VALUE / 2
            // Rounds down to a multiple of the list size, so page % size equals selectedIndex.
            // Example: size 10, middleOffset 1073741823 % 10 = 3, giving 1073741820 +
            // selectedIndex.
            middleOffset - (middleOffset % sheetDataList.size) + selectedIndex
        } else {
            // In the finite case the page number is the entry index itself.
            selectedIndex
        }
        // Keyed only on the list size; initialPage matters only when a pager state is created, and
        // the same config seeds the avatar pager so both start on the same page number.
        PagerConfig(pageCount, initialPage)
    }
    
    // 标识是否是程序触发的滚动，防止循环触发
    var isProgrammaticScroll by remember { mutableStateOf(false) }

    // 初始化分页状态
    val pagerState = rememberPagerState(
        initialPage = config.initialPage,
        pageCount = { config.pageCount }
    )
    
    // Holds the running programmatic scroll so a newer selection can cancel it before starting its
    // own.
    var scrollJob by remember { mutableStateOf<Job?>(null) }

    // 监听外部 selectedIndex 的变化，驱动 Pager 滚动
    LaunchedEffect(selectedIndex) {
        // Maps the virtual page back to an entry index before comparing it with the requested one.
        val currentInternalIndex = pagerState.currentPage % sheetDataList.size
        if (currentInternalIndex != selectedIndex) {
            // Moves within the current block of pages. Example: size 10, currentPage 1073741822
            // (index 2), selectedIndex 7 gives target 1073741827; from index 7 to 2 it moves back
            // five pages.
            val targetPage = pagerState.currentPage - currentInternalIndex + selectedIndex

            // Cancelling first stops two animations from competing; the cancelled job's finally
            // block still clears the flag.
            scrollJob?.cancel()
            scrollJob = scope.launch {
                // While true, the collector below ignores page changes, so pages passed during the
                // animation are not reported as user swipes.
                isProgrammaticScroll = true
                // Cleared in finally, as a touch on the pager cancels the animation.
                try {
                    // Suspends until the animation ends or is interrupted.
                    pagerState.animateScrollToPage(targetPage)
                } finally {
                    // Without this, an interrupted animation would leave the flag set and every
                    // later swipe would be ignored.
                    isProgrammaticScroll = false
                }
            }
        }
    }

    // 监听 Pager 页面切换完成的事件
    LaunchedEffect(pagerState) {
        // snapshotFlow emits each new currentPage value, including pages passed mid-scroll; the
        // effect starts once per pager state and reads the newest list and selection through the
        // updated states.
        snapshotFlow { pagerState.currentPage }.collect { page ->
            val internalIndex = page % currentSheetDataList.size
            // The flag is read when each page arrives, so pages reached during a programmatic
            // scroll are dropped.
            if (!isProgrammaticScroll) {
                // 只有在非程序滚动时才视为用户手动切换
                if (internalIndex != currentSelectedIndex) {
                    // The caller is expected to feed this index back as selectedIndex; the effect
                    // on selectedIndex then finds the pager already on that entry and starts no
                    // scroll, which closes the loop.
                    currentOnIndexChange(internalIndex)
                }
            }
        }
    }

    // 当前 POI 数据
    val currentItemState = remember(pagerState, sheetDataList) {
        // Re-evaluated when currentPage changes; a new list instance rebuilds the derived state
        // through the remember keys.
        derivedStateOf {
            val page = pagerState.currentPage
            // Reads the list captured for this key, so the item always comes from the list the
            // state was built for.
            sheetDataList[page % sheetDataList.size]
        }
    }
    // Read through a delegate, so the effect key and the like handler see the newest entry.
    val currentItem by currentItemState

    // 监听当前资源变化，更新 WebView 加载地址
    // 只有当 URL 真正发生变化时才更新
    LaunchedEffect(currentItem) {
        // Also runs on first composition, which sets the first URL. An Unknown entry yields
        // "about:blank", equal to the starting value, so nothing changes and onPageLoaded is not
        // called.
        val url = getCurrentTypeDetailsUrl(currentItem)
        // Any open inner page counts as a different URL, so switching entries always leaves it.
        if (url != currentWebUrl) {
            currentWebUrl = url
            // The saved page belonged to the previous entry, so it is dropped rather than restored
            // later.
            webUrlSnapshot = ""
            // Called only when the URL actually changed.
            onPageLoaded?.invoke()
        }
    }

    /**
     * This is remembered without keys. The lambdas read state through delegates, so each call sees
     * the latest URL and item.
     */
    val actions = remember {
        // The handlers capture the context and view model from the first composition. Goods and
        // store clicks call onWebOpen even when openInnerPage returns early because the URL is
        // already showing.
        PoiDetailActions(
            onSocietyClick = { societyId, coverImage ->
                NavTask(SocietyNav::class.java)
                    .context(context)
                    .create()
                    .square(societyId, coverImage)
            },
            onDetailsClick = { params ->
                if (currentWebUrl != "about:blank") {
                    // Query-parameter changes merge into the current URL rather than replacing it.
                    currentWebUrl = currentWebUrl.appendOrUpdateQueryParam(params)
                    // Only reached when the entry has a detail page, so Unknown entries never open
                    // the web view this way.
                    onWebOpen()
                }
            },
            onLikeClick = { contentCode ->
                // A null bizId is sent as "".
                viewModel.likeOrCancel(currentItem.bizId ?: "", contentCode)
            },
            onVideoClick = { video ->
                NavTask(SocietyNav::class.java)
                    .context(context)
                    .create().video(video)
            },
            onGoodsClick = { spuCode, _ ->
                openInnerPage(
                    UrlBuilder.dynamic()
                        .path("/subPackages/ld-customer-ec/pages/productDetails/index")
                        .addParam("spuCode", spuCode)
                        .build(),
                    currentWebUrlState,
                    webUrlSnapshotState,
                )
                onWebOpen()
            },
            onShopEntryClick = { code ->
                openInnerPage(
                    UrlBuilder.dynamic()
                        .path("/subPackages/ld-customer-ec/pages/storeHome/index")
                        .addParam("merchantCode", code)
                        .build(),
                    currentWebUrlState,
                    webUrlSnapshotState,
                )
                onWebOpen()
            },
            onPreviewImage = { images, index ->
                val previewList = images.map { PreviewBean(it.coverImage, it.type, it.path) }
                ImagePreviewDialog(context, previewList, index).showPopupWindow()
            }
        )
    }

    // Nested content such as SocietyEntry reads the handlers from here instead of receiving them
    // as parameters.
    CompositionLocalProvider(LocalPoiDetailActions provides actions) {
        // State holders rather than values are passed down, so only the places that read them
        // recompose when they change.
        PoiBottomSheetContentBody(
            bottomSheetProgress = offsetFraction,
            dismissSheet = onWebClose,
            poiList = sheetDataList,
            detailPagerState = pagerState,
            pagerConfig = config,
            currentPageState = currentSelectedIndexState,
            onPageChanged = onIndexChange,
            scope = scope,
            viewModel = viewModel,
            webRefreshFlag = webRefreshFlag,
            currentDetailState = currentItemState,
            currentWebUrl = currentWebUrlState,
        )
    }
}

/**
 * Opens a product or store page inside the sheet's web view. The page shown before is kept as a
 * snapshot, which the sheet restores when it collapses; a second inner page keeps the first
 * snapshot, so collapsing always returns to the detail page.
 */
private fun openInnerPage(url: String, currentWebUrl: MutableState<String>, snapshot: MutableState<String>) {
    // Opening the page already shown changes nothing, and the snapshot is left as it is.
    if (url == currentWebUrl.value) return
    // Example: from detail page D, opening product P saves D; opening store S next keeps D, so
    // collapsing returns to D rather than P.
    if (snapshot.value.isEmpty()) {
        snapshot.value = currentWebUrl.value
    }
    // Setting this triggers the web view to load the new page.
    currentWebUrl.value = url
}

// Watches the POI detail state, starts the fetch and shows loading, retry or the matching content.
@Composable
private fun DetailPageLoader(itemData: MapContentInfo, viewModel: HomeViewModel = hiltViewModel()) {
    // Rebuilt per entry; an entry with no state in the map yet is shown as loading.
    val detailStateFlow = remember(itemData) {
        viewModel.poiDetailsState.map { state ->
            state[itemData.bizId] ?: PoiDetailUiState.Loading
        }
    }
    // Starts as Loading until the flow emits; collection pauses while the lifecycle is below
    // STARTED.
    val detailState by detailStateFlow.collectAsStateWithLifecycle(PoiDetailUiState.Loading)

    // Starts a fetch on first composition and again whenever the entry object changes.
    LaunchedEffect(itemData) {
        fetchDetailsData(itemData, viewModel)
    }

    // Loading, retry and content are all centered in the page.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The state is copied into a local value so the smart cast to Success or Error holds
        // inside the branches.
        when (val state = detailState) {
            is PoiDetailUiState.Loading -> CommonLoadingContent()
            is PoiDetailUiState.Success -> {
                // The content model picks the layout, and each layout takes a different part of
                // the detail data.
                val uiModel = state.contentUiModel
                val detailData = state.data

                // Every branch also passes societyInfo, which the content layouts hand to their
                // footer.
                when (uiModel) {
                    PoiContentUiModel.General -> PoiBottomSheetGeneralContent(
                        detailData.contentInfo, detailData.societyInfo
                    )
                    PoiContentUiModel.Activity -> PoiBottomSheetActivityContent(
                        detailData.contentInfo, detailData.societyInfo
                    )
                    PoiContentUiModel.Server -> PoiBottomSheetServerContent(
                        detailData.contentInfo, detailData.societyInfo
                    )
                    PoiContentUiModel.Shop -> PoiBottomSheetShopContent(
                        detailData.shopInfo, detailData.societyInfo
                    )
                    PoiContentUiModel.SingleCommodity -> {
                        PoiBottomSheetSingleCommodityContent(
                            detailData.singleGoodsInfo, detailData.societyInfo
                        )
                    }                  PoiContentUiModel.MultiCommodity -> PoiBottomSheetMultiCommodityContent(
                        detailData.allGoodsInfo, detailData.societyInfo
                    )
                    PoiContentUiModel.Nft -> PoiBottomSheetNftContent(
                        detailData.nftGoodsInfo, detailData.societyInfo
                    )
                    // A successful response with an unrecognised type is treated like a failure
                    // and offers a retry.
                    PoiContentUiModel.Unknown -> {
                        // 数据加载完成但发现未知内容类型，显示重试按钮
                        CommonRetry(onRetry = {
                            fetchDetailsData(itemData, viewModel)
                        })
                    }
                }
            }
            is PoiDetailUiState.Error -> {
                // Retry repeats the same request with a freshly read location.
                CommonRetry(onRetry = {
                    fetchDetailsData(itemData, viewModel)
                })
            }
        }
    }
}

/**
 * Builds the detail request from the entry; any missing id or code is sent as an empty string.
 */
private fun fetchDetailsData(info: MapContentInfo, model: HomeViewModel) {
    // Takes the first value in the location flow's replay cache without suspending; if none is
    // cached, 0.0 is sent for both coordinates.
    val location = LocationManager.locationFlow.replayCache.firstOrNull()
    // The result is expected to arrive in poiDetailsState, which DetailPageLoader watches.
    model.fetchPoiDetail(
        bizId = info.bizId ?: "",
        bizType = info.bizPoiInfo?.bizType ?: "",
        bizCategory = info.bizPoiInfo?.bizCategory ?: "",
        bizCode = getPoiContentCode(info) ?: "",
        longitude = location?.longitude ?: 0.0,
        latitude = location?.latitude ?: 0.0
    )
}

// Pager over the sheet entries that follows the current page.
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun PoiBottomSheetIndicator(
    sheetDataList: List<MapContentInfo>,
    currentPage: Int,
    pageCount: Int,
    initialPage: Int,
    onItemClick: (Int) -> Unit,
    onFollow: (String, String) -> Unit,
) {
    // A separate pager state from the detail pager, but created from the same initial page and
    // count so page numbers line up.
    val state = rememberPagerState(initialPage = initialPage, pageCount = { pageCount })

    // currentPage is the detail pager's virtual page, so the avatar strip follows it page for
    // page; on first composition it is already there.
    LaunchedEffect(currentPage) {
        state.animateScrollToPage(currentPage)
    }
    // Supplies maxWidth, which the content uses to size and center the avatars.
    BoxWithConstraintsCompat(modifier = Modifier.fillMaxWidth()) {
        poiBottomSheetIndicatorContent(
            state = state,
            list = sheetDataList,
            onPageClick = onItemClick,
            onFollowClick = onFollow,
        )
    }
}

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
    // Example: with maxWidth 360dp, itemWidth is (360 - 8 × 14) / 8 = 31dp.
    val visibleCount = 8          // 一屏显示几个 item（理论）
    // Continuing the example, the side padding is (360 - 31) / 2 = 164.5dp, which puts the current
    // page in the middle.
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
        // Page numbers can run past the list size when the pager is endless, so they are wrapped.
        val item = list[index % list.size]
        // The layer block reads the pager state while drawing, so scrolling updates scale and
        // alpha without recomposing the page.
        val contentModifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                // Zero for the centered page and growing toward 1 for its neighbours during a
                // scroll.
                val distanceFromCenter = abs(state.currentPage - index + state.currentPageOffsetFraction)
                // Example: distance 0 gives scale 1.25, 0.5 gives 1.125, and 1 or more gives 1.0;
                // alpha likewise goes from 1 to 0.875 to 0.75.
                val scale = lerp(1.25f, 1f, distanceFromCenter.coerceIn(0f, 1f))
                scaleX = scale; scaleY = scale
                val alpha = lerp(1f, 0.75f, distanceFromCenter.coerceIn(0f, 1f))
                this.alpha = alpha
            }
            .noRippleClick {
                // Taps are the only way to move this pager, as user scrolling is off; tapping the
                // centered avatar does nothing, and others report the virtual page, which the
                // caller wraps.
                if (state.currentPage != index) onPageClick(index)
            }
        // Compares virtual pages, so only the centered copy of an entry counts as selected.
        val isSelected = state.currentPage == index
        // The request plays the animated image once without repeating.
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
                // The 1.5dp ring fills the box, and the avatar's 3dp padding below keeps it from
                // covering the ring.
                if (isSelected) {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .border(1.5.dp, Color.Black, CircleShape)
                    )
                }
                // Merchant entries show the merchant's model image; all others show the user's
                // avatar.
                val url = if(item.bizPoiInfo?.bizType == "merchant") {
                    item.bizPoiInfo?.merchantInfo?.modelImageUrl
                } else item.bizPoiInfo?.userInfo?.avatar
                // A null url is passed through as is.
                CircleAvatar(
                    modifier = Modifier
                        .padding(if (isSelected) 3.dp else 0.dp)
                        .fillMaxSize(),
                    model = url,
                )
            }
            // Read from userInfo even for merchant entries.
            val followStatus = item.bizPoiInfo?.userInfo?.followStatus
            // Example: status 0, 1 or 4 shows the button, while 2, 3 or null hides it.
            if(
                followStatus != null &&
                !(2 <= followStatus && followStatus < 4)
            ) {
                // Only the centered avatar gets the button, drawn 8dp below the box so it overlaps
                // the lower edge.
                if(isSelected) {
                    Image(
                        painter = painterResource(R.mipmap.ic_poi_bottom_sheet_follow_btn),
                        contentDescription = null,
                        modifier = Modifier
                            .size(width = 26.dp, height = 16.dp)
                            .align(Alignment.BottomCenter)
                            .offset(y = 8.dp)
                            .noRippleClick {
                              // Missing ids are sent as empty strings.
                              item.let { content ->
                                  val id = content.bizId ?: ""
                                  val userKey = content.bizPoiInfo?.userInfo?.userKey ?: ""
                                  onFollowClick(id, userKey)
                              }
                            }
                    )
                }
            }

            // A missing value counts as not completed.
            val isCompleted = item.bizPoiInfo?.userInfo?.isCompleted ?: false
            if (isCompleted) {
                if (isSelected) {
                    // Drawn after the follow button at the same spot, so it sits on top when both
                    // apply.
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

/**
 * Shows the merchant's short name for merchant entries and the user's nickname otherwise, in a
 * pill below a small triangle.
 */
@Composable
private fun UserNameBubble(
    info: MapContentInfo
) {
    // 用户名称气泡
    val shortName = when (info.bizPoiInfo?.bizType) {
        "merchant" -> info.bizPoiInfo?.merchantInfo?.shortName
        else -> info.bizPoiInfo?.userInfo?.nickname
    }
    // 用户名容器
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.noRippleClick { }
    ) {
        // 三角形
        Image(
            painter = painterResource(id = R.mipmap.ic_triangle),
            contentDescription = null,
            modifier = Modifier
                .size(10.dp, 7.dp)
                .offset(y = 1.dp)
        )
        // Capped at 158dp and one line, so long names end in an ellipsis.
        Box(
            modifier = Modifier
                .widthIn(max = 158.dp)
                .background(
                    color = Color(0xFFF0F0F0),
                    shape = RoundedCornerShape(50)
                )
                .padding(horizontal = 8.dp, vertical = 3.dp),
            contentAlignment = Alignment.Center
        ) {
            // Animates between names when the selected entry changes.
            AnimatedContent(
                targetState = shortName,
                contentAlignment = Alignment.Center
            ) { name ->
                Text(
                    text = name.toString(),
                    fontSize = 13.sp,
                    color = Color(0xFF444444),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Fixed 100dp header image, cropped to fill the width.
 */
@Composable
private fun PoiBottomSheetTopBg(

) {
    // 顶部背景图片
    Image(
        painter = painterResource(id = R.mipmap.bg_poi_bottom_sheet_top),
        contentDescription = null,
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp),
        contentScale = ContentScale.Crop
    )
}

/**
 * Shows the address on the left and the time on the right.
 */
@Composable
fun LocationAndTimeRow(
    address: String, timeStr: String
) {
    // SpaceBetween keeps the time at the right edge even when the address is short.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // 位置
        Row(
            modifier = Modifier.weight(1f, false),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.mipmap.ic_poi_localtion),
                contentDescription = "",
                modifier = Modifier.size(16.dp)
            )
            SpacerH(2.dp)
            Text(
                text = address,
                fontSize = 12.sp,
                color = Color(0xFF888894),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                softWrap = false
            )
        }
        Text(
            text = timeStr,
            fontSize = 12.sp,
            color = Color(0xFFA7A7AE)
        )
    }
}

/**
 * Stacks the society entry above a fixed 85dp white bar that the caller fills through the BoxScope
 * content.
 */
@Composable
fun BottomSheetFooterContainer(societyInfo: PoiBottomSheetDetailBean.SocietyInfo?, content: @Composable BoxScope.() -> Unit) {
  // Placed first, so it sits directly above the footer bar in the caller's column.
  SocietyEntry(societyInfo)
  Box(
    modifier = Modifier
      .fillMaxWidth()
      .height(85.dp)
      .background(Color.White)
      .padding(horizontal = 16.dp)
      .navigationBarSafePadding(), content = content
  )
}

/**
 * Draws the tags in one row with no wrapping; a null list draws an empty row.
 */
@Composable
fun CommonTagsRow(list: List<String>?) {
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(4.dp),
    verticalAlignment = Alignment.Top
  ) {
    list?.forEach {
      Box(
        modifier = Modifier
          .border(
            width = 0.5.dp,
            color = Color(0xFFCDCCCC),
            shape = RoundedCornerShape(4.dp)
          )
          .padding(horizontal = 6.dp, vertical = 4.dp)
      ) {
        Text(
          text = it,
          color = Color(0xFF333333),
          fontSize = 12.sp
        )
      }
    }
  }
}

@Composable
fun SocietyEntry(info: PoiBottomSheetDetailBean.SocietyInfo?) {
    // Reads the handlers from the nearest provider; outside PoiBottomSheetContent the default
    // actions are used.
    val actions = LocalPoiDetailActions.current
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
                // With no society info, empty strings are passed to the handler.
                val societyId = info?.id.orEmpty()
                val coverImage = info?.coverImage.orEmpty()
                actions.onSocietyClick.invoke(societyId, coverImage)
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {

            // Falls back to a bundled image when there is no cover.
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
                    // Uses the society type's icon when one is present, or a default logo
                    // otherwise.
                    Image(
                        painter = painterResource(info?.type?.icon ?: R.mipmap.ic_society_logo),
                        contentDescription = "",
                        modifier = Modifier.size(14.dp)
                    )
                    SpacerH(4.dp)
                    // A default name is shown when info or its name is missing.
                    Text(
                        text = info?.name ?: "领地广场",
                        color = colorResource(R.color.color_000000),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.W500,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // With data, shows the address (capped at 140dp) and the online count, using 0 for
                // a missing count; without data, shows a fixed prompt line.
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
                        Text(
                            text = "${info.memberCount ?: 0}人在线",
                            color = colorResource(R.color.color_333333),
                            fontSize = 10.sp,
                        )
                    }
                } else {
                    Text(
                        text = "发现热门领地，结交兴趣伙伴",
                        color = colorResource(R.color.color_333333),
                        fontSize = 10.sp,
                    )
                }
            }
        }
        // The trailing entry image is pushed to the far right by SpaceBetween.
        Image(painter = painterResource(R.mipmap.ic_society_moments_entry), contentDescription = "")
    }
}

// This part of the sheet content shows the body laid out inside the bottom sheet: the
// background box, the faded top layer with the indicator, the pager of details and the
// web view that slides in. It also holds two small callbacks.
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
    webRefreshFlag: MutableState<Long>,
    currentDetailState: State<MapContentInfo>,
    currentWebUrl: MutableState<String>,
) {
    // 顶部圆角半径：进度从0到1时，圆角从20dp缩小到0dp
    val topCornerRadius = remember {
        // Example: progress 0.5 gives 10dp corners, and a fully expanded sheet is square.
        derivedStateOf {
            lerp(20.dp, 0.dp, bottomSheetProgress())
        }
    }
    val topBgModifier = Modifier
        .fillMaxSize()
        .background(
            Color.White,
            shape =
                RoundedCornerShape(
                    topStart = topCornerRadius.value,
                    topEnd = topCornerRadius.value,
                ),
        )
    Box(modifier = topBgModifier, contentAlignment = Alignment.TopStart) {
        // 顶部内容层（指示器、用户名、Pager）
        val topLayerGraphicsLayerBlock =
            remember<GraphicsLayerScope.() -> Unit>(bottomSheetProgress) {
                {
                    // Example: progress 0.15 gives alpha 0.5, and at 0.3 or more the top layer is
                    // fully transparent.
                    alpha =
                        // 进度从0升到0.3时，alpha从1f降到0f
                        (1f - bottomSheetProgress() / 0.3f).coerceIn(0f, 1f)
                }
            }
        // The avatar strip, name bubble and detail pager share the top 60% of the sheet.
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

                // Reading currentPage here recomposes this column on each page change, which
                // passes the new page to the indicator.
                val page = detailPagerState.currentPage
                val pageCount = pagerConfig.pageCount
                val initialPage = pagerConfig.initialPage

                // Wraps the tapped virtual page into an entry index and reports it only when it
                // differs from the current selection.
                val onItemClick =
                    remember(poiList, currentPageState, onPageChanged) {
                        { index: Int ->
                            val actualIndex = index % poiList.size
                            if (actualIndex != currentPageState.value) {
                                onPageChanged(actualIndex)
                            }
                        }
                    }
                // Launched on the content's scope, so a follow still running is cancelled if the
                // sheet leaves composition.
                val onUserNameClick =
                    remember<(String, String) -> Unit>(scope, viewModel, webRefreshFlag) {
                        { bizId: String, userKey: String ->
                            scope.launch {
                                // A successful follow sets webRefreshFlag to the current time, and
                                // it is passed to WebScreen below as its refresh flag.
                                followUserAndRefresh(viewModel, userKey, bizId, webRefreshFlag)
                            }
                        }
                    }
                // The indicator receives the detail pager's page and config, so both pagers stay
                // on the same page number.
                PoiBottomSheetIndicator(poiList, page, pageCount, initialPage, onItemClick, onUserNameClick)

                SpacerV(12.dp)

                // Reading the derived state here recomposes the bubble when the current entry
                // changes.
                UserNameBubble(currentDetailState.value)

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
        // Example: at progress 0.3 or below the web view is moved right by its own width and
        // transparent; at 0.65 it is half visible, and at 1.0 fully visible in place.
        val webviewGraphicsLayerBlock =
            remember<GraphicsLayerScope.() -> Unit>(bottomSheetProgress) {
                {
                    val progress = bottomSheetProgress()
                    // 进度从0.3升到1时，alpha从0f升到1f
                    alpha = ((progress - 0.3f) / 0.7f).coerceIn(0f, 1f)
                    // 进度不超过0.3时移出到右侧屏幕外
                    translationX = (if (progress <= 0.3f) size.width else 0f)
                }
        }
        // Read here so the web view recomposes when the URL changes.
        val url = currentWebUrl.value
        // A new timestamp from a follow makes the web view reload even if the URL is unchanged.
        val refreshFlag = webRefreshFlag.value
        // Rebuilt only when the dismiss callback changes.
        val onBack = remember(dismissSheet) { { dismissSheet() } }
        // imePadding keeps the page above the keyboard.
        WebScreen(Modifier.fillMaxSize().imePadding().graphicsLayer(webviewGraphicsLayerBlock), url, refreshFlag, onBack)
    }
}

// Merchant code first, then content code, then the point's own biz id.
private fun getPoiContentCode(mapInfo: MapContentInfo): String? {
    // A merchant always wins, even when its code is null; the result is then null and is sent as
    // an empty string.
    if (mapInfo.bizPoiInfo?.merchantInfo != null) {
        return mapInfo.bizPoiInfo!!.merchantInfo!!.merchantCode
    }
    // Reached only for non-merchant entries.
    if (mapInfo.bizPoiInfo?.contentInfo?.contentCode != null) {
        return mapInfo.bizPoiInfo!!.contentInfo!!.contentCode
    }
    // Used when neither a merchant nor a content code is present.
    return mapInfo.bizId
}

/**
 * Maps the entry's content model to the page loaded in the web view; Unknown gives "about:blank",
 * which disables the details action.
 */
private fun getCurrentTypeDetailsUrl(mapInfo: MapContentInfo): String {
    return when (val model = mapInfo.toUiModel()) {
        // The three content types share one set of query parameters and differ only in the path.
        PoiContentUiModel.Activity, PoiContentUiModel.General, PoiContentUiModel.Server -> {
            val code = mapInfo.bizPoiInfo?.contentInfo?.contentCode ?: ""
            val pageType = mapInfo.bizPoiInfo?.contentInfo?.type?.name ?: ""
            // Each missing field becomes an empty string.
            val postUserKey = mapInfo.bizPoiInfo?.userInfo?.userKey ?: ""
            // Activities have their own detail page.
            val path = if (model is PoiContentUiModel.Activity) {
                "/subPackages/ld-customer-content/pages/dynamicDetails/activeContentV2"
            } else {
                "/subPackages/ld-customer-content/pages/contentDetail/indexV2"
            }
            // The parameters are added as a map of the three values read above.
            UrlBuilder.dynamic().path(path)
                .addParams(mapOf("code" to code, "pageType" to pageType, "postUserkey" to postUserKey))
                .build()
        }

        // A missing shop key is sent as an empty string.
        PoiContentUiModel.MultiCommodity -> UrlBuilder.dynamic()
            .path("/subPackages/ld-customer-ec/pages/goodsList/index")
            .addParam("shopKey", mapInfo.bizPoiInfo?.merchantInfo?.shopKey ?: "")
            .build()

        PoiContentUiModel.Nft -> {
            // Missing goods info counts as species 0 and type 0.
            val species = mapInfo.bizPoiInfo?.merchantInfo?.goods?.species ?: 0
            val type = mapInfo.bizPoiInfo?.merchantInfo?.goods?.type ?: 0
            val code = mapInfo.bizPoiInfo?.merchantInfo?.goods?.goodsCode ?: ""
            // Species 0 opens the pre-NFT page; otherwise type 1 is a blind box, the rest a series.
            val path = if (species == 0) {
                "/subPackages/ld-customer-web3/pages/beforeNft/index"
            } else if (type == 1) {
                "/subPackages/ld-customer-web3/pages/blindBox/index"
            } else {
                "/subPackages/ld-customer-web3/pages/SeriesDetails/index"
            }
            // Example: species 0 opens the pre-NFT page whatever the type; species 2 with type 1
            // opens the blind box, and species 2 with type 3 opens the series page.
            UrlBuilder.dynamic().path(path).addParam("code", code).build()
        }

        // Uses the same store page as the store entry handler in PoiBottomSheetContent.
        PoiContentUiModel.Shop -> {
            val merchantCode = mapInfo.bizPoiInfo?.merchantInfo?.merchantCode ?: ""
            UrlBuilder.dynamic().path("/subPackages/ld-customer-ec/pages/storeHome/index")
                .addParam("merchantCode", merchantCode)
                .build()
        }

        // Uses the same product page as the goods handler, keyed by the goods code.
        PoiContentUiModel.SingleCommodity -> UrlBuilder.dynamic()
            .path("/subPackages/ld-customer-ec/pages/productDetails/index")
            .addParam("spuCode", mapInfo.bizPoiInfo?.merchantInfo?.goods?.goodsCode ?: "")
            .build()

        // The blank page leaves the web view without any detail page for this entry.
        PoiContentUiModel.Unknown -> "about:blank"
    }
}
