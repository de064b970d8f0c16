/*
 * Lets the user pick one item of a chosen society to link. The screen has a header showing the
 * society, a row of four tab labels, and a horizontal pager whose pages each list one goods type.
 * The labels and the pager share one PagerState: tapping a label animates the pager, and the
 * current page decides which label is bold and underlined. Each page reads its own PageDataState
 * from LinkSocietyStateHolder and asks the holder's fetchSocietyGoods for both the first page and
 * later pages. A tapped row is turned into a SelectedGoodsBean holding a name, relation type and
 * code, and passed to onGoodsClick.
 */
package me.torvarex.app.ui.publish.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import kotlinx.coroutines.launch
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.RelationType
import me.torvarex.app.network.entity.SocietyDetailBean
import me.torvarex.app.ui.common.PageDataState
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.CommonLoadingContent
import me.torvarex.app.ui.common.components.LazyLoadMore
import me.torvarex.app.ui.common.components.LoadingMore
import me.torvarex.app.ui.common.components.defaultPlaceHolder
import me.torvarex.app.ui.dialog.LinkSocietyStateHolder
import me.torvarex.app.ui.publish.SelectedGoodsBean

/**
 * Pairs a display name with an integer type code, compared by value.
 */
private data class SocietyGoodsType(val name: String, val type: Int)

/**
 * GoodsPage calls this from an effect keyed on the type and the society id. It therefore runs on a
 * tab's first show and again when the society changes, but sends a request only while that tab's
 * list is empty. Any list type is accepted because only emptiness is checked.
 */
private fun fetchSocietyGoodsIfEmpty(
    items: List<*>,
    stateHolder: LinkSocietyStateHolder,
    type: Int,
    selectedSociety: SocietyDetailBean,
) {
    // Fetches only when nothing is loaded, so goods already shown aren't requested again.
    if (items.isEmpty()) {
        // Null ids are sent as empty strings rather than skipping the request.
        stateHolder.fetchSocietyGoods(
            type = type,
            societyId = selectedSociety.societyId ?: "",
            merchantCode = selectedSociety.managementEntityCode ?: ""
        )
    }
}

/**
 * Animates rather than jumping, and suspends until the animation ends.
 */
private suspend fun scrollToPage(pagerState: PagerState, index: Int) {
    // Called only from coroutines launched on the composition's scope, so leaving the screen
    // cancels an animation in progress.
    pagerState.animateScrollToPage(index)
}

/**
 * Second page of the link dialog: the chosen society on top, then one tab per kind of goods it
 * can link (shops, activities, goods, collectibles). Each tab loads its first page when shown and
 * more pages as it is scrolled to the end. Tapping "关联" on a row hands that row to onGoodsClick
 * as a SelectedGoodsBean.
 */
@Composable
fun SelectedSocietyContent(
    stateHolder: LinkSocietyStateHolder,
    selectedSociety: SocietyDetailBean,
    onGoodsClick: (SelectedGoodsBean) -> Unit
) {
    // The type codes are what fetchSocietyGoods receives and what the when below branches on. List
    // order fixes the tab and page order, so code 5 sits third and code 4 last. remember keeps the
    // same list across recompositions.
    val goodsTypes = remember {
        listOf(
            SocietyGoodsType("商家", 1),
            SocietyGoodsType("活动", 2),
            SocietyGoodsType("商品", 5),
            SocietyGoodsType("藏品", 4)
        )
    }
    // The page count comes from goodsTypes, so labels and pages always match, and page i shows
    // goodsTypes[i].
    val pagerState = rememberPagerState { goodsTypes.size }
    val scope = rememberCoroutineScope()

    Column(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.padding(horizontal = 24.dp)) {
            LinkSocietyItem(selectedSociety, false)
        }
        SpacerV(24.dp)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A label counts as selected when its index equals currentPage. That value changes as
            // a swipe passes halfway, so the highlight follows drags as well as taps.
            goodsTypes.forEachIndexed { index, goodsType ->
                val selected = pagerState.currentPage == index
                Column(
                    modifier = Modifier.noRippleClick {
                        // Launched on the remembered scope because animateScrollToPage suspends
                        // and a click handler cannot.
                        scope.launch { scrollToPage(pagerState, index) }
                    },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = goodsType.name,
                        color = colorResource(if (selected) R.color.color_000000 else R.color.color_A7A7AE),
                        fontSize = 15.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                    )
                    SpacerV(4.dp)
                    // The underline is laid out in both states, with only its colour changing, so
                    // labels keep the same height when the selection moves.
                    Box(
                        modifier = Modifier
                            .width(16.dp)
                            .height(3.dp)
                            .clip(RoundedCornerShape(50))
                            .background(colorResource(if (selected) R.color.color_000000 else R.color.white))
                    )
                }
            }
        }
        SpacerV(12.dp)
        // weight(1f) gives the pager the column's remaining height below the header and tabs. The
        // full-viewport loading and empty views inside each page depend on that height.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) { page ->
            val type = goodsTypes[page].type
            // Branches on the type code, not the page index, and pairs each page state with its
            // row mapping. Any code other than 1, 2 or 5 falls to the last branch, which here is
            // only 4.
            when (type) {
                // Shop rows show the score as text such as "评分 4.8", or a blank line when the
                // score is null. Linking uses the shop's management entity code.
                1 -> GoodsPage(stateHolder.shopPageState, type, stateHolder, selectedSociety) { shop ->
                    GoodsRow(shop.logoResUrl, shop.shopName, shop.score?.let { "评分 $it" } ?: "") {
                        onGoodsClick(SelectedGoodsBean(shop.shopName, RelationType.MERCHANT, shop.managementEntityCode))
                    }
                }

                // The cover is the first media path, or null when the media list is null or empty.
                // The detail joins whichever times exist: both give "start - end", one gives that
                // time alone, and none gives a blank line.
                2 -> GoodsPage(stateHolder.activityPageState, type, stateHolder, selectedSociety) { activity ->
                    GoodsRow(
                        activity.mediaRes?.firstOrNull()?.path,
                        activity.name,
                        listOfNotNull(activity.startTime, activity.endTime).joinToString(" - ")
                    ) {
                        // Falls back to contentCode when activityCode is null.
                        onGoodsClick(
                            SelectedGoodsBean(activity.name, RelationType.ACTIVITY, activity.activityCode ?: activity.contentCode)
                        )
                    }
                }

                // The detail reads "已售0" when orderCount is null.
                5 -> GoodsPage(stateHolder.disSpuGoodsPageState, type, stateHolder, selectedSociety) { goods ->
                    GoodsRow(goods.goodsImage, goods.goodsName, "已售${goods.orderCount ?: 0}") {
                        onGoodsClick(SelectedGoodsBean(goods.goodsName, RelationType.DIS_SPU_GOODS, goods.disSpuCode))
                    }
                }

                else -> GoodsPage(stateHolder.nftPageState, type, stateHolder, selectedSociety) { goods ->
                    GoodsRow(goods.coverUrl, goods.name, goods.price?.let { "¥$it" } ?: "") {
                        // Collectible rows show "¥" followed by the price, or a blank line when
                        // the price is null, and link by the item's code.
                        onGoodsClick(SelectedGoodsBean(goods.name, RelationType.NFT_GOODS, goods.code))
                    }
                }
            }
        }
    }
}

/**
 * One tab's list. The first page is requested when the tab is first shown with nothing loaded;
 * reaching the end asks for the next page while more are available.
 */
@Composable
private fun <T> GoodsPage(
    pageState: PageDataState<T>,
    type: Int,
    stateHolder: LinkSocietyStateHolder,
    selectedSociety: SocietyDetailBean,
    row: @Composable (T) -> Unit
) {
    // Shared by the LazyColumn and LazyLoadMore, which watches it to see when the list is scrolled
    // to the end.
    val listState = rememberLazyListState()
    // Keyed on the type and society id, so picking another society re-runs the empty check.
    // Recompositions caused by new data do not.
    LaunchedEffect(type, selectedSociety.societyId) {
        fetchSocietyGoodsIfEmpty(pageState.data, stateHolder, type, selectedSociety)
    }
    listState.LazyLoadMore {
        // Three guards keep requests from piling up. No fetch is sent while the first page or a
        // further page is loading, or when the state says no more pages exist. Null ids are sent
        // as empty strings, as in the first-load helper.
        if (!pageState.isLoading && !pageState.isLoadingMore && pageState.canLoadMore) {
            stateHolder.fetchSocietyGoods(type, selectedSociety.societyId ?: "", selectedSociety.managementEntityCode ?: "")
        }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Order matters. The spinner shows only while loading with no rows, so a reload keeps
        // existing rows visible. An empty list that is not loading shows the empty view.
        if (pageState.isLoading && pageState.data.isEmpty()) {
            item { LoadingView() }
        } else if (pageState.data.isEmpty()) {
            item { EmptyView("暂无可关联的内容") }
        } else {
            // The caller's row lambda decides each row's layout and what its link button does.
            items(pageState.data.size) { index ->
                row(pageState.data[index])
            }
        }
        // Appended after whatever the branch above produced, for as long as the next page is
        // loading.
        if (pageState.isLoadingMore) {
            item { LoadingMoreView() }
        }
    }
}

/**
 * A 56dp row: cover, name with a grey detail line, and the "关联" button, followed by a divider.
 * Only the button calls onLink.
 */
@Composable
private fun GoodsRow(cover: String?, name: String?, detail: String, onLink: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            Modifier
                .fillMaxWidth()
                .height(56.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cropped to fill a 56dp square with 8dp corners.
            AsyncImage(
                model = cover,
                contentDescription = "",
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(8.dp)),
                placeholder = defaultPlaceHolder(),
                contentScale = ContentScale.Crop
            )
            SpacerH(8.dp)
            // weight(1f) takes the width left after the 56dp image, two 8dp spacers and the 60dp
            // button, so a long name ellipsizes instead of pushing the button out. SpaceBetween
            // puts the name at the top of the 56dp height and the detail at the bottom.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // A null name renders as an empty line, keeping the two-line layout.
                Text(
                    name ?: "",
                    color = colorResource(R.color.color_000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    detail,
                    color = colorResource(R.color.color_333333),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            SpacerH(8.dp)
            CommonConfirmBtn(
                modifier = Modifier.size(60.dp, 32.dp),
                content = "关联",
                fontSize = 14.sp,
                onClick = onLink
            )
        }
        SpacerV(12.dp)
        // The 0.5dp divider sits 12dp below each row, so consecutive rows are separated by it plus
        // the list's 16dp spacing.
        HorizontalDivider(
            Modifier.fillMaxWidth(),
            thickness = 0.5.dp,
            color = colorResource(R.color.color_ECECEC)
        )
    }
}

/**
 * First-load spinner that fills the list's viewport, so it sits in the middle of the screen.
 */
@Composable
fun LazyItemScope.LoadingView() {
    // fillParentMaxSize takes the size of the LazyColumn's viewport, which here is the pager page.
    // That is why this view needs LazyItemScope.
    Box(modifier = Modifier.fillParentMaxSize(), contentAlignment = Alignment.Center) {
        CommonLoadingContent()
    }
}

/**
 * Empty state that fills the list's viewport, with text under the no-data picture.
 */
@Composable
fun LazyItemScope.EmptyView(text: String) {
    // The picture and text are centred in a viewport-sized column. The text comes from the caller,
    // for example "暂无可关联的内容" from GoodsPage.
    Column(
        modifier = Modifier.fillParentMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.mipmap.ic_no_data),
            contentDescription = "",
            modifier = Modifier.size(160.dp)
        )
        SpacerV(12.dp)
        Text(
            text = text,
            color = colorResource(id = R.color.color_555555),
            fontSize = 15.sp
        )
    }
}

/**
 * Footer shown under the loaded rows while the next page loads.
 */
@Composable
fun LoadingMoreView() {
    // Unlike the two views above, this one needs no LazyItemScope, and its size comes from
    // LoadingMore rather than from the viewport.
    LoadingMore()
}
