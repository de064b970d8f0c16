/*
 * Renders a two-pane society square: a narrow left rail of joined societies and a right pane
 * showing either a moments feed or a web page for one society. Data comes from the view model's
 * societySquareState, collected as uiState and passed down. User input returns through one
 * remembered SocietySquareActions bundle, whose lambdas call view model methods or open NavTask
 * routes. selectedId is the shared switch between the panes. An empty value shows the feed and any
 * other value shows that society's web detail. Rail clicks, the back button and bus events all
 * write to selectedId.
 */
package me.torvarex.app.ui.society.square

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionOnScreen
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import coil3.compose.AsyncImage
import kotlinx.coroutines.flow.update
import me.torvarex.app.R
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.ObserveEventCore
import me.torvarex.app.bus.events.RefreshSocietyListEvent
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.calculateBottomPaddingWithFallback
import me.torvarex.app.common.ext.findActivity
import me.torvarex.app.common.ext.navigationBarSafePadding
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.scrollToItemIfHidden
import me.torvarex.app.navigation.SocietyNav
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.network.entity.JoinedSocietyItem
import me.torvarex.app.ui.common.components.CommonEmptyPage
import me.torvarex.app.ui.common.components.CommonLoadingContent
import me.torvarex.app.ui.common.components.CommonNavigationIcon
import me.torvarex.app.ui.common.components.LazyLoadMore
import me.torvarex.app.ui.dialog.SocietySquareAddPopup
import me.torvarex.app.ui.publish.PublishType
import me.torvarex.app.ui.society.square.components.SquareMomentsItem
import me.torvarex.app.ui.web.WebScreen
import me.torvarex.app.utils.KVUtils
import me.torvarex.app.utils.UrlBuilder
import me.torvarex.app.utils.rememberMutableStateOf
import kotlin.math.roundToInt

/**
 * isHomeTab changes both layout and behaviour. It replaces the back icon with a top spacer and
 * adds a stored bottom-bar height as extra bottom padding in both panes.
 */
@Composable
fun SocietySquareScreen(
    isHomeTab:Boolean = false,
    viewModel: SocietySquareViewModel = hiltViewModel()
) {

    val context = LocalContext.current
    // This is computed once per composition entry with no key, so a later change to the stored
    // value is not picked up. Example: with isHomeTab true and nothing stored, the default 85f
    // gives 85.dp. With isHomeTab false the padding is always 0.dp and storage is never read.
    val extraBottomPadding = remember {
        if (isHomeTab) KVUtils.getFloat("home_bottom_bar_height", 85f).dp else 0.dp
    }
    val pullState = rememberPullToRefreshState()
    val listState = rememberLazyListState()
    val uiState by viewModel.societySquareState.collectAsState()
    // The popup is built once with the current context, and its position is supplied only when it
    // is shown. Create opens a web page built by UrlBuilder. Join opens the society query route.
    val squareAddPopup = remember {
        SocietySquareAddPopup(
            context = context,
            onCreate = {
                NavTask(WebNav::class.java).context(context).create()
                    .web(UrlBuilder.dynamic().path("/subPackages/ld-customer-content/pages/landCreate/index").build())
            },
            onJoin = { NavTask(SocietyNav::class.java).context(context).create().query() }
        )
    }

    // Runs once when the screen first enters composition. The moments request is issued before the
    // joined-list request. Both calls only start work in the view model.
    LaunchedEffect(Unit) {
        viewModel.fetchSquareMoments(true)
        viewModel.fetchJoinedSocietyList()
    }

    // Subscribes to RefreshSocietyListEvent in ONE_SHOT mode while the lifecycle is at least
    // STARTED. A preview event only changes the selection and does not refetch anything.
    ObserveEventCore(
        RefreshSocietyListEvent::class.java,
        null,
        AppBus.EventMode.ONE_SHOT,
        Lifecycle.State.STARTED
    ) { event ->
        if (event.preview) {
            // 预览：切换选中的领地
            viewModel.updateSelectedSociety(event.territoryId, event.coverImage)
        } else {
            // When join is false, the selection is cleared whichever territoryId the event
            // carries, so the right pane falls back to the feed.
            if (event.join.not()) {
                viewModel.societySquareState.update {
                    it.copy(selectedId = "")
                }
            } else {
                // A join event reloads the web page only when it names the society already open.
                // Events for other societies leave the selection and the page as they are.
                if (viewModel.societySquareState.value.selectedId == event.territoryId) {
                    // 当前选中的领地，刷新网页
                    viewModel.refreshWeb()
                }
            }
            // Both non-preview branches end with a refetch of the joined list, so the rail
            // reflects the change.
            viewModel.fetchJoinedSocietyList()
        }
    }

    // These hold the add icon's last screen position, written by addIconPosition from layout
    // callbacks. They are read only when the popup opens. Example: x = 312.6 rounds to 313 pixels
    // for showPopupWindow.
    var addIconX by rememberMutableStateOf(0f)
    var addIconY by rememberMutableStateOf(0f)
    // The actions are remembered with no keys, so the lambdas never see a newer uiState. They read
    // viewModel.societySquareState.value at call time to get current data.
    val actions = remember {
        SocietySquareActions(
            backClick = {
                if (viewModel.societySquareState.value.selectedId.isBlank()) {
                    // Back is two-step. With no selection it finishes the hosting activity, if
                    // findActivity returns one. With a selection it only clears selectedId, which
                    // returns the right pane to the feed.
                    context.findActivity()?.finish()
                } else {
                    // Clearing selectedId here is the same state change the rail's default entry
                    // and the leave event cause.
                    viewModel.societySquareState.update {
                        it.copy(selectedId = "")
                    }
                }
            },
            entryClick = { id, coverImage -> viewModel.updateSelectedSociety(id, coverImage) },
            addClick = {
                // 添加弹窗
                squareAddPopup.showPopupWindow(addIconX.roundToInt(), addIconY.roundToInt())
            },
            onRefresh = { viewModel.refresh() },
            onPageSelected = { page -> viewModel.onPageChanged(page) },
            onLoadMore = { lastId -> viewModel.loadMore() },
            addIconPosition = { x, y ->
                addIconX = x
                addIconY = y
            },
            onJoinToggle = {
                viewModel.societySquareState.update {
                    // The old list is dropped before refresh so items from the other filter are
                    // not shown under the new toggle value. isMineJoined is flipped in the same
                    // atomic update.
                    it.copy(momentsList = emptyList(), isMineJoined = !it.isMineJoined)
                }
                viewModel.refresh()
            },
            onSearch = { NavTask(SocietyNav::class.java).context(context).create().search() },
            onOpenContentDetail = { articleId, pageType, userKey ->
                val path = if (pageType == PublishType.GENERAL) {
                    "/subPackages/ld-customer-content/pages/contentDetail/indexV2"
                } else {
                    "/subPackages/ld-customer-content/pages/dynamicDetails/activeContentV2"
                }
                NavTask(WebNav::class.java).context(context).create().web(
                    UrlBuilder.dynamic()
                        .path(path)
                        .addParams(mapOf("code" to articleId, "pageType" to pageType, "postUserkey" to userKey))
                        .build()
                )
            },
            onNftDetails = { lands, residenceId, showType ->
                val path = if (residenceId == 0) {
                    "/subPackages/ld-customer-web3/pages/beforeNft/index"
                } else {
                    // Path choice: residenceId 0 opens beforeNft regardless of showType. Otherwise
                    // showType 1 opens blindBox and any other value opens SeriesDetails. lands is
                    // sent as the code parameter in every case.
                    if (showType == 1) "/subPackages/ld-customer-web3/pages/blindBox/index"
                    else "/subPackages/ld-customer-web3/pages/SeriesDetails/index"
                }
                NavTask(WebNav::class.java).context(context).create().web(
                    UrlBuilder.dynamic().path(path).addParam("code", lands).build()
                )
            }
        )
    }

    // The rail takes 18% of the width. The right pane fills the remainder through weight(1f).
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.common_background)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The rail is always present. Only the right pane swaps on selection.
        SocietySquareEntries(
            modifier = Modifier
                .statusBarsPadding()
                .fillMaxWidth(0.18f),
            state = uiState,
            isHomeTab = isHomeTab,
            extraBottomPadding = extraBottomPadding,
            actions = actions
        )
        // An empty selectedId is the one condition that shows the feed. Any non-empty id, even one
        // missing from the joined list, shows the web detail.
        if (uiState.selectedId.isEmpty()) {
            SocietySquareContainer(
                modifier = Modifier
                    .statusBarsPadding()
                    .weight(1f)
                    .fillMaxHeight(),
                state = uiState,
                actions = actions,
                pullRefreshState = pullState,
                lazyState = listState,
                extraBottomPadding = extraBottomPadding
            )
        } else {
            // The URL is rebuilt on every recomposition from the current selectedId, sent as the
            // societyId query parameter.
            val webUrl = UrlBuilder.dynamic()
                .path("/subPackages/ld-customer-content/pages/landDetail/index")
                .addParam("societyId", uiState.selectedId)
                .build()
            // The top corners are clipped to match the feed card. Bottom padding keeps the page
            // above the home bottom bar. uiState.refreshWeb is handed in as refreshFlag.
            WebScreen(
                modifier = Modifier
                    .statusBarsPadding()
                    .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(bottom = extraBottomPadding),
                destUrl = webUrl,
                refreshFlag = uiState.refreshWeb
            )
        }
    }
}

/**
 * Draws the left rail: a back icon or spacer, a default square entry, the scrolling joined list
 * and an add button pinned to the bottom.
 */
@Composable
private fun SocietySquareEntries(
    modifier: Modifier,
    state: SocietySquareState,
    isHomeTab: Boolean,
    extraBottomPadding: Dp,
    actions: SocietySquareActions
) {
    // This list state belongs only to the rail and is separate from the feed's listState.
    val listState = rememberLazyListState()

    // Reruns whenever the joined list or the selection changes, so a selection made through a
    // preview event is brought into view. indexOfFirst returns -1 when no item has the selected
    // id, and then nothing scrolls.
    LaunchedEffect(state.joinedSocietyList, state.selectedId) {
        state.joinedSocietyList.indexOfFirst { it.societyId == state.selectedId }.also { index ->
            if (index >= 0) {
                listState.scrollToItemIfHidden(index)
            }
        }
    }

    Column(modifier = modifier) {
        // The home tab gets only a 24.dp top gap. Back navigation through this rail exists only
        // outside the home tab.
        if (isHomeTab) {
            // 距离顶部距离
            SpacerV(24.dp)
        } else {
            // The icon shows the current back behaviour. The home icon appears when nothing is
            // selected and back will finish the activity. The back arrow appears when back will
            // only clear the selection.
            CommonNavigationIcon(modifier = Modifier
                .size(48.dp)
                .align(Alignment.CenterHorizontally),
                iconRes = if (state.selectedId.isEmpty()) R.mipmap.ic_back_home_btn
                          else R.mipmap.ic_common_back,
                tintColor = Color.Black,
                onBackClick = { actions.backClick?.invoke() })
            SpacerV(12.dp)
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The default entry sends an empty id and an empty cover to entryClick, which goes
            // through updateSelectedSociety like any other entry.
            Box(modifier = Modifier
                .fillMaxWidth()
                .noRippleClick {
                    actions.entryClick?.invoke("", "")
                }, contentAlignment = Alignment.TopStart
            ) {
                // The default entry gets the selected border exactly when selectedId is empty, so
                // it marks the feed as the active pane.
                Box(modifier = Modifier
                    .size(54.dp)
                    .align(Alignment.Center)
                    .then(
                        if (state.selectedId.isEmpty())
                            Modifier.border(2.dp, colorResource(R.color.color_000000), RoundedCornerShape(33))
                        else Modifier
                    ), contentAlignment = Alignment.Center
                ) {
                    // A local image is used because the default entry has no cover URL.
                    Image(
                        painter = painterResource(R.mipmap.ic_society_square_default),
                        contentDescription = "",
                        modifier = Modifier
                            .size(48.dp)
                            .clip(RoundedCornerShape(33)),
                        contentScale = ContentScale.Crop
                    )
                }
                // 选中标志
                if (state.selectedId.isEmpty())
                    // A 4×32 dp bar on the left edge marks the active entry. EntryItem draws the
                    // same bar.
                    Box(modifier = Modifier
                        .size(4.dp, 32.dp)
                        .background(
                            colorResource(R.color.color_000000),
                            RoundedCornerShape(topEnd = 12.dp, bottomEnd = 12.dp)
                        )
                        .align(Alignment.CenterStart)
                    )
            }
            // Spacing and a short divider separate the default entry from the joined list.
            SpacerV(12.dp)
            HorizontalDivider(
                modifier = Modifier.width(32.dp),
                thickness = .5.dp,
                color = colorResource(R.color.color_D7D7D9)
            )
            // 已加入的领地列表
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                state = listState,
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Lazy keys must be unique within one list. Rows use societyId, and only items
                // with a null id fall back to hashCode. The Boolean that EntryItem reports is
                // dropped here, and a null cover is passed on as an empty string.
                items(state.joinedSocietyList,
                    key = {
                        it.societyId ?: it.hashCode()
                    }) { item ->
                    EntryItem(
                        modifier = Modifier,
                        item = item,
                        isSelected = state.selectedId == item.societyId,
                        onItemClick = { id, _ -> actions.entryClick?.invoke(id, item.coverImage ?: "") }
                    )
                }
            }
            // Bottom padding plus navigationBarSafePadding keeps the add button above the home bar
            // and the system navigation bar.
            Box(modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = extraBottomPadding)
                .navigationBarSafePadding()
                .noRippleClick { actions.addClick?.invoke() }, contentAlignment = Alignment.Center
            ) {
                // onGloballyPositioned runs after each layout that moves the icon. It reports the
                // top-left on screen, which the popup later uses as its anchor.
                Image(
                    painter = painterResource(R.mipmap.ic_ld_square_add_icon),
                    contentDescription = "",
                    modifier = Modifier
                        .size(48.dp)
                        .onGloballyPositioned { actions.addIconPosition?.invoke(it.positionOnScreen().x, it.positionOnScreen().y) }
                )
            }

        }

    }
}

/**
 * Draws one circular cover entry with an optional selection border and left bar. A click reports
 * societyId, or an empty string, and whether isTemp is exactly true. A null isTemp counts as
 * false.
 */
@Composable
internal fun EntryItem(
    modifier: Modifier,
    item: JoinedSocietyItem,
    isSelected: Boolean,
    onItemClick: (String, Boolean) -> Unit
) {
    // The whole row width is the click target, not only the 54 dp circle.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .noRippleClick { onItemClick(item.societyId ?: "", item.isTemp == true) },
        contentAlignment = Alignment.TopStart
    ) {
        // A 54 dp box around a 48 dp image leaves room for the 2 dp border drawn on selection.
        Box(
            modifier = Modifier
                .size(54.dp)
                .align(Alignment.Center)
                .then(
                    if (isSelected)
                        Modifier.border(
                            2.dp,
                            colorResource(R.color.color_000000),
                            RoundedCornerShape(33)
                        )
                    else Modifier
                ),
            contentAlignment = Alignment.Center
        ) {
            // Coil loads coverImage asynchronously and shows the launcher icon as a placeholder
            // while it loads.
            AsyncImage(
                model = item.coverImage,
                contentDescription = "",
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(33)),
                placeholder = painterResource(R.mipmap.ic_launcher),
                contentScale = ContentScale.Crop
            )
        }
        // Drawn only for the selected entry. It matches the default entry's bar.
        if (isSelected)
            Box(
                modifier = Modifier
                    .size(4.dp, 32.dp)
                    .background(
                        colorResource(R.color.color_000000),
                        RoundedCornerShape(topEnd = 12.dp, bottomEnd = 12.dp)
                    )
                    .align(Alignment.CenterStart)
            )
    }
}

/**
 * Draws the feed card: search bar, title row with the joined filter toggle, then a loading view,
 * empty page or paged moments list.
 */
@Composable
private fun SocietySquareContainer(
    modifier: Modifier,
    state: SocietySquareState,
    actions: SocietySquareActions,
    pullRefreshState: PullToRefreshState,
    lazyState: LazyListState,
    extraBottomPadding: Dp
) {

    // System navigation bar insets are added to the list's bottom content padding so the last item
    // can scroll above the bar.
    val navWindows = WindowInsets.navigationBars.asPaddingValues()

    // The load-more trigger only asks for a page when no refresh or load-more is running and
    // canLoadMore is true. Repeated triggers while a fetch is in flight are therefore dropped.
    lazyState.LazyLoadMore {
        if (state.isRefreshing.not() && state.isLoadingMore.not() && state.canLoadMore) {
            actions.onLoadMore(state.lastId)
        }
    }

    // Clipping before background gives the white card rounded top corners, matching the web pane.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
            .background(colorResource(R.color.color_FFFFFF))
    ) {
        // 搜索栏
        Box(modifier = Modifier
            .padding(12.dp)
            .fillMaxWidth()
            .height(34.dp)
            .background(Color(0xFFF2F4F8), RoundedCornerShape(24.dp))
            .noRippleClick { actions.onSearch() },
            contentAlignment = Alignment.Center
        ) {
            // Centres the search icon and label inside the 34 dp pill. The whole pill opens the
            // search route.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.mipmap.ic_society_search),
                    contentDescription = "",
                    modifier = Modifier.size(20.dp)
                )
                SpacerH(8.dp)
                Text(
                    text = stringResource(R.string.search),
                    color = colorResource(R.color.color_888888),
                    fontSize = 16.sp
                )
            }
        }
        HorizontalDivider(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .fillMaxWidth(),
            thickness = .5.dp,
            color = colorResource(R.color.color_ECECEC),
        )
        // “领地广场” + “我加入的”开关
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 20.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title row is static and carries no click handling.
            Image(
                painter = painterResource(R.mipmap.ic_society_logo),
                contentDescription = "",
                modifier = Modifier.size(22.dp)
            )
            SpacerH(4.dp)
            Text(
                text = "领地广场",
                color = colorResource(R.color.color_000000),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
            )
            // The spacer pushes the toggle to the end of the row.
            Spacer(Modifier.weight(1f))
            Row(
                modifier = Modifier.noRippleClick(state.isLoading.not()) {
                    actions.onJoinToggle()
                },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "我加入的",
                    color = colorResource(R.color.color_000000),
                    fontSize = 12.sp
                )
                SpacerH(6.dp)
                // The switch image shows the current isMineJoined value. It flips only when the
                // toggle action updates state.
                Image(
                    painter = painterResource(
                        if (state.isMineJoined)
                            R.mipmap.ic_society_join_enable
                        else R.mipmap.ic_society_join_disable
                    ),
                    contentDescription = "",
                    modifier = Modifier.size(32.dp, 16.dp)
                )
            }
        }
        when {
            // The branch order matters: loading wins over the other two views, so an empty list
            // during a load shows the spinner rather than the empty page.
            state.isLoading -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CommonLoadingContent()
                }
            }

            // Shown when not loading and the list is empty. For example, right after the toggle
            // clears momentsList, this appears unless the refresh sets isLoading.
            state.momentsList.isEmpty() -> CommonEmptyPage(Modifier.weight(1f).fillMaxWidth())

            else -> {
                // 列表
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    state = lazyState,
                    contentPadding = PaddingValues(
                        start = 12.dp,
                        top = 0.dp,
                        end = 12.dp,
                        bottom = extraBottomPadding + navWindows.calculateBottomPaddingWithFallback(),
                    ),
                    reverseLayout = false
                ) {
                    // Moments are keyed by id, falling back to hashCode only when id is null, so
                    // ids must not repeat.
                    items(state.momentsList, key = { it.id ?: it.hashCode() }) { item ->
                        SquareMomentsItem(
                            item = item,
                            actions = actions
                        )
                    }
                    // The footer spinner is appended only while a load-more runs, so it appears
                    // after the last moment.
                    if (state.isLoadingMore) {
                        item { CommonLoadingContent() }
                    }
                }
            }
        }
    }
}
