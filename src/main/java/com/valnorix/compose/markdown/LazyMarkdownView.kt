/*
 * Renders a markdown file as a lazily loaded scrolling column. A chunk loader built from the file
 * and both configs publishes parsed nodes as a flow, which is collected into state and shown by a
 * LazyColumn with one item per node. The loader's first chunks are loaded once it is created, and
 * it is closed when it leaves composition or is replaced. A scroll watcher derives a direction
 * from the visible items and offset, and passes the first and last visible nodes to the loader so
 * it can load more.
 */
package com.valnorix.compose.markdown

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListPrefetchStrategy
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import com.valnorix.compose.markdown.chunkloader.ChunkLoaderConfig
import com.valnorix.compose.markdown.chunkloader.MarkdownChunkLoader
import com.valnorix.compose.markdown.config.MarkdownRenderConfig
import com.valnorix.compose.markdown.dispatcher.MarkdownThreadPool
import com.valnorix.compose.markdown.render.MarkdownContent
import java.io.File
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun LazyMarkdownView(
    file: File,
    markdownRenderConfig: MarkdownRenderConfig,
    modifier: Modifier = Modifier,
    isBold: Boolean = false,
    onActionHandler: ActionHandler? = null,
    chunkLoaderConfig: ChunkLoaderConfig = ChunkLoaderConfig(
        dispatcher = MarkdownThreadPool.dispatcher
    ),
    // Number of items to prefetch ahead of the visible ones
    prefetchCount: Int = 3
) {
    // Rebuilt whenever the file or either config changes; both effects key on the loader, so the
    // old one is closed and the new one loads its first chunks.
    val loader = remember(file, markdownRenderConfig, chunkLoaderConfig) {
        MarkdownChunkLoader(file, markdownRenderConfig, chunkLoaderConfig)
    }
    val nodes by loader.nodesFlow.collectAsState()
    // Keyed on nothing, so a later change to prefetchCount has no effect while this stays in
    // composition.
    val prefetchStrategy = remember { LazyListPrefetchStrategy(prefetchCount) }
    val listState = rememberLazyListState(
        prefetchStrategy = prefetchStrategy
    )


    LaunchedEffect(loader) {
        // Load the first chunks so rendering can start
        loader.loadInitialChunks()
    }
    DisposableEffect(loader) {
        onDispose { loader.close() }
    }

    // Restarts whenever nodes changes, so the collector always indexes the current list and
    // compares with the first visible index and offset at the restart.
    LaunchedEffect(listState, nodes) {
        var lastFirstIndex = listState.firstVisibleItemIndex
        var lastFirst = listState.firstVisibleItemScrollOffset
        // Load more chunks as the list scrolls
        snapshotFlow {
            val visible = listState.layoutInfo.visibleItemsInfo
            val firstVisible = visible.firstOrNull()?.index
            val lastVisible = visible.lastOrNull()?.index
            Triple(firstVisible, lastVisible, listState.firstVisibleItemScrollOffset)
        }
            .distinctUntilChanged()
            .collect { (firstIndex, lastIndex, offset) ->
                val index = firstIndex ?: lastFirstIndex
                // With no visible item, index falls back to the previous first index, so only the
                // offset can change the direction.
                val scrollDir = when {
                    // Direction compares the first visible index, then the scroll offset inside
                    // that item, with the previous ones, for example 120 then 80 gives UP.
                    index > lastFirstIndex || (index == lastFirstIndex && offset > lastFirst) -> {
                        ScrollDirection.DOWN
                    }
                    index < lastFirstIndex || (index == lastFirstIndex && offset < lastFirst) -> {
                        ScrollDirection.UP
                    }
                    else -> {
                        ScrollDirection.NONE
                    }
                }
                // Saved before the load check, so the next emission compares against this one even
                // when no load happens.
                lastFirstIndex = index
                lastFirst = offset

                // Loading is skipped when nothing is visible or an index falls outside nodes, so
                // nodes is never indexed out of range.
                if (firstIndex != null &&
                    lastIndex != null &&
                    firstIndex < nodes.size &&
                    lastIndex < nodes.size
                ) {
                    loader.loadMoreChunksIfNeeded(
                        nodes[firstIndex],
                        nodes[lastIndex],
                        scrollDir
                    )
                }
            }
    }

    MarkdownLocalProviders(markdownRenderConfig, isBold, onActionHandler) {
        LazyColumn(
            state = listState,
            modifier = modifier
        ) {
            items(
                nodes,
                key = { loader.startLineOf(it) ?: System.identityHashCode(it) }
            ) {
                MarkdownContent(it, Modifier)
            }
        }
    }

}
