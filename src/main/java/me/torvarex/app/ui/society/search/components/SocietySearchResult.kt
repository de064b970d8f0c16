/*
 * Shows society search results as a vertical list spaced 14dp apart, with each result drawn as a
 * square item whose click passes its id and cover image to actions.onOpenDetail. While a load-more
 * is running, a centred loading row is added after the results. A LazyLoadMore hook on the same
 * list state asks for the next page of the current search text.
 */
package me.torvarex.app.ui.society.search.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.torvarex.app.common.ext.calculateBottomPaddingWithFallback
import me.torvarex.app.ui.common.components.LazyLoadMore
import me.torvarex.app.ui.society.search.SocietySearchActions
import me.torvarex.app.ui.society.search.SocietySearchState
import me.torvarex.app.ui.society.square.components.SocietySquareItem

@Composable
fun SocietySearchResult(
    modifier: Modifier,
    societySearchState: SocietySearchState,
    actions: SocietySearchActions,
) {

    // The bottom content padding comes from the navigation bar insets, so the last result and the
    // loading row can scroll clear of that bar.
    val navigationBarsPadding = WindowInsets.navigationBars.asPaddingValues()
    // One remembered state is shared by the LazyColumn and the LazyLoadMore hook below, so the
    // hook sees this list's scroll position.
    val lazyState = rememberLazyListState()
    LazyColumn(
        modifier = modifier,
        state = lazyState,
        contentPadding = PaddingValues(
            bottom = navigationBarsPadding.calculateBottomPaddingWithFallback()
        ),
        reverseLayout = false,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        items(societySearchState.searchResultList) {
            SocietySquareItem(
                bean = it,
                onClick = { id, coverImg ->
                    actions.onOpenDetail(id, coverImg)
                }
            )
        }

        if (societySearchState.resultIsLoadingMore) { // 加载中显示加载中
            // The loading row is a single extra item after every result, so it shows only at the
            // end of the list.
            item {
                Row(
                    modifier = Modifier
                        .padding(vertical = 8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    LtLoadingAnim(loading = true).InCompose()
                }
            }
        }
    }

    lazyState.LazyLoadMore {
        // The hook does nothing when there are no more pages, or when a request is already
        // running, which avoids duplicate requests. For example, with resultCanLoadMore true and
        // resultIsLoadingMore false, it calls resultLoadMore with the current search text.
        if(!societySearchState.resultCanLoadMore) return@LazyLoadMore
        if(societySearchState.resultIsLoadingMore) return@LazyLoadMore
        actions.resultLoadMore(societySearchState.searchText)
    }
}
