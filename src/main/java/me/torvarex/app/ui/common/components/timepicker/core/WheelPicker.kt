/*
 * Shows count rows in a LazyColumn padded so that any row can reach the middle, and reports which
 * row ends up there. A LaunchedEffect keyed on the scrolling flag acts each time scrolling stops.
 * It finds the row nearest the viewport centre through centeredIndex and passes it to
 * onScrollFinished. If a different row comes back, it animates there in a separate scope. Rows
 * fade with their distance from the centre, measured in row heights by distanceToCenter.
 */
package me.torvarex.app.ui.common.components.timepicker.core

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * 通用滚轮：在 size 的高度内显示 rowCount 行，正中一行为选中行。
 *
 * 停止滚动后用对齐到中间的行号调用 onScrollFinished；它返回非 null 的行号时，滚轮滚到那一行
 * （用来把超出范围的选择拉回来）。首次显示时也会以 startIndex 回调一次。
 */
@Composable
fun WheelPicker(
    modifier: Modifier = Modifier,
    startIndex: Int = 0,
    count: Int,
    rowCount: Int,
    size: DpSize = DpSize(128.dp, 128.dp),
    selectorProperties: SelectorProperties = WheelPickerDefaults.selectorProperties(),
    onScrollFinished: (snappedIndex: Int) -> Int? = { null },
    content: @Composable LazyItemScope.(index: Int) -> Unit,
) {
    // A rowCount below 1 counts as 1, so the height division below never divides by zero.
    val safeRowCount = rowCount.coerceAtLeast(1)
    // For example, 128dp high with 5 rows gives 25.6dp per row.
    val itemHeight = size.height / safeRowCount
    // 上下各留出半屏的空白，第一行和最后一行也能滚到正中
    val edgePadding = itemHeight * (safeRowCount / 2)
    // The start index is clamped into the list; with count 0 it becomes 0.
    val lazyListState = rememberLazyListState(
        initialFirstVisibleItemIndex = startIndex.coerceIn(0, (count - 1).coerceAtLeast(0))
    )
    val flingBehavior = rememberSnapFlingBehavior(lazyListState = lazyListState)
    // A new callback does not restart the effect below, so the effect reads the newest callback
    // through this state.
    val currentOnScrollFinished = rememberUpdatedState(onScrollFinished)
    val isScrolling = lazyListState.isScrollInProgress
    // 拉回动画不能跟着下面的 effect 一起被取消
    val scrollScope = rememberCoroutineScope()

    // Restarts each time scrolling starts or stops, or the row count changes. The body acts only
    // when scrolling has stopped and the list is not empty, which includes the first display.
    LaunchedEffect(isScrolling, count) {
        if (!isScrolling && count > 0) {
            // 还没布局时列表停在初始位置，即 firstVisibleItemIndex
            val snapped = lazyListState.centeredIndex() ?: lazyListState.firstVisibleItemIndex
            // The index is clamped again before the callback, so the callback always receives a
            // valid row.
            val target = currentOnScrollFinished.value(snapped.coerceIn(0, count - 1))
            if (target != null && target != snapped) {
                // The animation itself sets isScrolling to true, which restarts the effect.
                // Running it in the composition scope keeps it alive through that restart. When it
                // ends, the callback fires again with the new row.
                scrollScope.launch { lazyListState.animateScrollToItem(target.coerceIn(0, count - 1)) }
            }
        }
    }

    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center
    ) {
        // 选中行背景框画在列表下面
        if (selectorProperties.enabled) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(itemHeight)
                    .background(selectorProperties.color, selectorProperties.shape)
                    .then(
                        selectorProperties.border?.let {
                            Modifier.border(it, selectorProperties.shape)
                        } ?: Modifier
                    )
            )
        }
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight * safeRowCount),
            state = lazyListState,
            contentPadding = PaddingValues(vertical = edgePadding),
            flingBehavior = flingBehavior,
        ) {
            items(count) { index ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(itemHeight)
                        .graphicsLayer {
                            // 离中间越远越淡，正中的一行不透明
                            val distance = lazyListState.distanceToCenter(index, itemHeight.toPx())
                            // The fade reaches its floor one row past the visible half. With 5
                            // rows, rowsToEdge is 3, so alpha is 1 at the centre, about 0.77 one
                            // row away, 0.53 two rows away, and 0.3 from three rows on, including
                            // rows off screen.
                            val rowsToEdge = (safeRowCount / 2 + 1).toFloat()
                            alpha = 1f - 0.7f * (distance / rowsToEdge).coerceIn(0f, 1f)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    content(index)
                }
            }
        }
    }
}

/** 中心离视口中心最近的那一行。 */
private fun LazyListState.centeredIndex(): Int? {
    val info = layoutInfo
    val center = (info.viewportStartOffset + info.viewportEndOffset) / 2
    // Compares each visible row's centre with the viewport centre; returns null when nothing is
    // laid out yet.
    return info.visibleItemsInfo.minByOrNull { abs(it.offset + it.size / 2 - center) }?.index
}

/** 第 index 行的中心离视口中心隔了多少行，行不在屏幕上时按很远处理。 */
private fun LazyListState.distanceToCenter(index: Int, itemHeightPx: Float): Float {
    val info = layoutInfo
    val item = info.visibleItemsInfo.firstOrNull { it.index == index } ?: return Float.MAX_VALUE
    val center = (info.viewportStartOffset + info.viewportEndOffset) / 2f
    // A zero row height returns 0, which keeps every row opaque instead of dividing by zero.
    if (itemHeightPx <= 0f) return 0f
    // For example, a row centred 40px from the middle with 80px rows gives 0.5.
    return abs(item.offset + item.size / 2f - center) / itemHeightPx
}
