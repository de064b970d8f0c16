/*
 * Watches a lazy list's layout and calls a load-more callback when the last visible item gets
 * within buffer items of the list's end. The check runs in a snapshotFlow keyed on this state, so
 * it reruns on every scroll or item-count change.
 */
package me.torvarex.app.ui.common.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

@Composable
fun LazyListState.LazyLoadMore(
    buffer: Int = 0,
    onLoadMore: () -> Unit
) {
    // A negative buffer throws IllegalArgumentException during composition instead of pushing the
    // trigger past the end.
    require(buffer >= 0) { "buffer不能是负数" }

    // A new lambda from recomposition is picked up without restarting the effect below.
    val currentLoadMore by rememberUpdatedState(onLoadMore)

    LaunchedEffect(this) {
        snapshotFlow {
            val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()
            val totalItemsCount = layoutInfo.totalItemsCount

            if (lastVisibleItem != null && totalItemsCount > 0) {
                // With 20 items and buffer 3 the trigger index is 16. If buffer is larger than the
                // count, it is clamped to 0.
                val triggerIndex = (totalItemsCount - 1 - buffer).coerceAtLeast(0)
                lastVisibleItem.index >= triggerIndex
            } else {
                false
            }
        }
            .distinctUntilChanged()
            .filter { it }
            .collect {
                // Because of distinctUntilChanged and filter, this runs only when the result turns
                // from false to true (or is true on the first check). Staying at the end does not
                // fire again until the result drops back to false.
                currentLoadMore()
            }
    }
}
