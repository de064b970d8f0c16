/*
 * Draws a tab row whose selection mirrors a pager and whose taps move that pager. The selected
 * index is derived from pagerState.currentPage, so a swipe updates the highlighted tab and
 * indicator. A tab tap scrolls the pager, which changes currentPage and therefore the highlight.
 * Tab i is bound to page i, so filters must be in the same order as the pager's pages.
 */
package me.torvarex.app.gallery.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.gallery.bean.MediaTypeFilter
import kotlinx.coroutines.launch

/**
 * Declared on ColumnScope so it can center itself with align, which means it can only be called
 * inside a Column.
 */
@Composable
fun ColumnScope.FilterTabRow(pagerState: PagerState, filters: List<MediaTypeFilter>) {
    val coroutineScope = rememberCoroutineScope()
    // derivedStateOf wraps currentPage so readers recompose when the page number changes, and
    // remember keeps the same state object across recompositions.
    val selectedIndex = remember { derivedStateOf { pagerState.currentPage } }
    // The transparent container and the empty divider leave only the tabs and the 16 by 4 dp
    // rounded indicator. tabIndicatorOffset places that indicator under the selected tab, measured
    // against the tab's content rather than its full width.
    PrimaryTabRow(
        selectedTabIndex = selectedIndex.value,
        modifier = Modifier
            .padding(
                horizontal = 36.dp
            )
            .align(Alignment.CenterHorizontally),
        containerColor = Color.Transparent,
        indicator = {
            TabRowDefaults.PrimaryIndicator(
                modifier = Modifier.tabIndicatorOffset(selectedIndex.value, matchContentSize = true),
                width = 16.dp,
                height = 4.dp,
                color = Color(0xFFAAFF37),
                shape = RoundedCornerShape(50)
            )
        },
        divider = {}
    ) {
        // Example: with three filters and the pager on page 1, only the second tab has selected
        // set to true and gets white text.
        filters.forEachIndexed { index, filter ->
            val selected = selectedIndex.value == index
            Tab(
                selected = selected,
                onClick = {
                    coroutineScope.launch {
                        // scrollToPage jumps without animation. Because it is a suspending call,
                        // it runs in a coroutine launched from the composition's scope.
                        pagerState.scrollToPage(index)
                    }
                },
                modifier = Modifier
                    .height(38.dp),
                text = {
                    Text(
                        text = filter.displayName,
                        color = if (selected) {
                            Color.White
                        } else {
                            Color(0xFF686877)
                        },
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium
                    )
                },
                interactionSource = remember { MutableInteractionSource() })
        }
    }
}
