/*
 * Turns pager page changes into selected-index callbacks for a looping list, skipping programmatic
 * scrolls and the already selected index.
 */
package me.torvarex.app.ui.home.poi.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

import me.torvarex.app.network.entity.MapContentInfo

/**
 * 监听目标页面变化并同步到 selectedIndex
 */
private class PageIndexCollector(
    private val sheetDataList: List<MapContentInfo>,
    private val onIndexChange: (Int) -> Unit,
    private val isProgrammaticScroll: MutableState<Boolean>,
    private val currentSelectedIndex: State<Int>
) : FlowCollector<Int> {
    /**
     * Pages map to items by modulo, so 3 items and page 7 give index 1; the list must be
     * non-empty.
     */
    override suspend fun emit(value: Int) {
        // Pages passed while scrollToPageProgrammatically animates are ignored.
        if (isProgrammaticScroll.value) return
        (value % sheetDataList.size).let { newSelectedIndex ->
            if (newSelectedIndex != currentSelectedIndex.value) {
                onIndexChange(newSelectedIndex)
            }
        }
    }
}
