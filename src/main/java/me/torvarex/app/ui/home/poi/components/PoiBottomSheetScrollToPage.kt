/*
 * Animates a pager to a page while flagging the scroll as programmatic, so page collectors ignore
 * the pages passed on the way.
 */
package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * 程序化滚动到目标页，滚动期间标记为程序化滚动
 */
private suspend fun CoroutineScope.scrollToPageProgrammatically(
    pagerState: PagerState,
    targetPage: Int,
    isProgrammaticScroll: MutableState<Boolean>
) {
    isProgrammaticScroll.value = true
    try {
        pagerState.animateScrollToPage(targetPage)
    } finally {
        // 仅在协程仍处于活动状态时重置标志
        if (isActive) {
            // If the scope was cancelled, the flag stays true.
            isProgrammaticScroll.value = false
        }
    }
}
