/*
 * Defines the fixed tab list and builds the remembered container state for the square screen. The
 * tab count sets the number of list states and the pager page count, so all of them line up with
 * `SocietySquareState.pages` by index.
 */
package me.torvarex.app.ui.society.square

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalDensity
import me.torvarex.app.R

/**
 * Each tab's array position is its page index in the pager and in the per-page state lists.
 */
val tabArray = arrayOf(
    SquareTabBean(
        title = "推荐",
        icon = R.mipmap.ic_square_tab_recommend,
        type = "",
    ),
    SquareTabBean(
        title = "佣金高",
        icon = R.mipmap.ic_square_tab_commission,
        type = "commission",
    ),
    SquareTabBean(
        title = "活动多",
        icon = R.mipmap.ic_square_tab_activity,
        type = "activity",
    ),
    SquareTabBean(
        title = "人气旺",
        icon = R.mipmap.ic_square_tab_pop,
        type = "popularity",
    ),
)

@Composable
fun rememberSocietySquareContainerState(
    isRefreshing: () -> Boolean
): SocietySquareContainerState {
    // One list state per tab page
    val listStates = tabArray.map { rememberLazyListState() }
    // The page count comes from the same array, so a page never lacks its own list state.
    val pagerState = rememberPagerState { tabArray.size }

    val pullToRefreshState = rememberPullToRefreshState()
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    // The list of list states compares equal across recompositions because its elements are the
    // same remembered objects. `isRefreshing` is not a key, so the lambda captured first stays in
    // use until another key changes.
    return remember(listStates, pagerState, pullToRefreshState, density, coroutineScope) {
        SocietySquareContainerState(
            lazyListStateList = listStates,
            pagerState = pagerState,
            pullToRefreshState = pullToRefreshState,
            density = density,
            isRefreshing = isRefreshing,
            scope = coroutineScope
        )
    }
}
