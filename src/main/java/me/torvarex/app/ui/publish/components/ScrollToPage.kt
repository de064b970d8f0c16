package me.torvarex.app.ui.publish.components

import androidx.compose.foundation.pager.PagerState

/**
 * Animates rather than jumping, and suspends until the animation ends.
 */
private suspend fun scrollToPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}
