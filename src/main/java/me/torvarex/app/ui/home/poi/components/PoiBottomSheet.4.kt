package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.torvarex.app.network.entity.MapContentInfo
import me.torvarex.app.ui.common.components.BoxWithConstraintsCompat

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
    // initialPage is read only when the state is first created; later position changes arrive
    // through currentPage.
    val state = rememberPagerState(initialPage = initialPage, pageCount = { pageCount })

    // Restarts on every currentPage change, and once on first composition, so the pager animates
    // from initialPage to currentPage. A newer change cancels an animation still running.
    LaunchedEffect(currentPage) {
        state.animateScrollToPage(currentPage)
    }
    BoxWithConstraintsCompat(modifier = Modifier.fillMaxWidth()) {
        // The 16dp padding applies to every side and lets neighbouring pages show at the edges.
        HorizontalPager(state = state, contentPadding = PaddingValues(16.dp)) { index ->
            val content = sheetDataList[index]
            PoiBottomSheetItem(
                name = content.name,
                tags = content.tags,
                authorAvatar = content.authorAvatar,
                authorName = content.authorName,
                coverUrl = content.coverUrl,
                detail = content.detail,
                likeCount = content.likeCount,
                commentCount = content.commentCount,
                collectCount = content.collectCount,
                nftDescription = content.nftDescription,
                dissolutionRatio = content.dissolutionRatio,
                followed = content.followed,
                liked = content.liked,
                collected = content.collected,
                onItemClick = { onItemClick(index) },
                onFollow = onFollow,
                onLike = {},
                onCollect = {},
                onClickLike = {},
                onClickCollect = {}
            )
        }
    }
}
