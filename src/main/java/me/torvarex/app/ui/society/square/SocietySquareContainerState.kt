/*
 * Holds the shared collapsing-header state for a pager of lazy lists with pull-to-refresh. The
 * nested scroll connection moves headerOffsetPx between -bannerHeightPx and 0, so only the banner
 * collapses and the indicator stays visible. disableScroll and pullRefreshEnable are derived from
 * pullToRefreshState and that offset, so the pull gesture and the header collapse never run
 * together.
 */
package me.torvarex.app.ui.society.square

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Stable
class SocietySquareContainerState(
    val lazyListStateList: List<LazyListState>,
    val pagerState: PagerState,
    val pullToRefreshState: PullToRefreshState,
    density: Density,
    private val isRefreshing: () -> Boolean,
    private val scope: CoroutineScope,
) {
    val bannerHeight = 166.dp
    val indicatorHeight = 56.dp

    /**
     * Vertical header offset in pixels: 0 means fully expanded, -bannerHeightPx means the banner
     * is fully hidden.
     */
    val headerOffsetPx = mutableFloatStateOf(0f)
    val bannerHeightPx = with(density) { bannerHeight.roundToPx().toFloat() }
    val headerHeightPx = with(density) { (indicatorHeight + bannerHeight).roundToPx().toFloat() }


    /**
     * True as soon as the pull indicator is dragged out at all.
     */
    val disableScroll: Boolean by derivedStateOf {
        pullToRefreshState.distanceFraction > 0
    }

    val pullRefreshEnable: Boolean by derivedStateOf {
        // Pull-to-refresh is allowed only while the header is fully expanded.
        headerOffsetPx.floatValue == 0f
    }

    val nestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            if (disableScroll) {
                // During a pull, all horizontal delta is consumed here, so the pager cannot swipe
                // mid-pull.
                if (available.x != 0f) {
                    return Offset(available.x, 0f)
                }
            }

            // An upward scroll collapses the header before the list scrolls. For example, with
            // offset -100, bannerHeightPx 400 and y -350, the offset clamps to -400 and -300 is
            // consumed, leaving -50 for the list.
            if (available.y < 0 && !disableScroll) {
                val oldOffset = headerOffsetPx.floatValue
                val newOffset = (oldOffset + available.y).coerceIn(-bannerHeightPx, 0f)
                headerOffsetPx.floatValue = newOffset
                return Offset(0f, newOffset - oldOffset)
            }

            return Offset.Zero
        }

        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource
        ): Offset {
            // Downward delta the list did not use, once it is at its top, re-expands the header up
            // to 0.
            if (available.y > 0 && headerOffsetPx.floatValue < 0) {
                val oldOffset = headerOffsetPx.floatValue
                val newOffset = (oldOffset + available.y).coerceIn(-bannerHeightPx, 0f)
                headerOffsetPx.floatValue = newOffset
                return Offset(0f, newOffset - oldOffset)
            }
            return Offset.Zero
        }
    }

    fun animScrollTo(index: Int) {
        // Launched in scope because animateScrollToPage suspends.
        scope.launch {
            pagerState.animateScrollToPage(index)
        }
    }
}
