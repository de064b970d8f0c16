/*
 * Draws the media picker from a GalleryState snapshot and reports each user action through
 * GalleryActions, keeping no selection of its own. The screen stacks a title bar, a pager of
 * filtered media grids with the album popup over it, and, when more than one item may be picked, a
 * bottom bar. A non-null preview source lays a full-screen pager over everything. Its video pages
 * each own an ExoPlayer that plays only on the settled page and is released when the page leaves
 * composition. Selection is matched by uri throughout, and the gallery options come from a
 * composition local.
 */
package me.torvarex.app.gallery

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.MediaItem
import androidx.paging.PagingData
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.compose.ContentFrame
import androidx.media3.ui.compose.state.rememberPlayPauseButtonState
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.flowOf
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.navigationBarSafePadding
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.gallery.bean.MediaTypeFilter
import me.torvarex.app.gallery.bean.PreviewDataSource
import me.torvarex.app.gallery.bean.PreviewDataSourceFrom
import me.torvarex.app.gallery.components.AlbumPopup
import me.torvarex.app.gallery.components.FilterTabRow
import me.torvarex.app.gallery.components.GalleryTitleBar
import me.torvarex.app.gallery.components.GridMediaContent
import me.torvarex.app.gallery.components.VideoHorizontalIndicator
import me.torvarex.app.gallery.launcher.GalleryOptions

/**
 * The options of the open gallery. GalleryActivity always provides them; the default applies only
 * where no provider is present.
 */
val localGalleryOptions = staticCompositionLocalOf { GalleryOptions() }

/**
 * The gallery: title bar, filter tabs over one media grid per filter, the album list dropping
 * over the grid, and in multi-select a bottom bar with preview and confirm. A preview source in
 * [state] opens the full-screen preview on top of all of it.
 */
@Composable
fun GalleryScreen(state: GalleryState, actions: GalleryActions) {
    // maxSelection decides whether the bottom bar exists and which limit it shows.
    val options = localGalleryOptions.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // An empty name is shown until an album is selected.
            GalleryTitleBar(
                currentAlbumName = state.selectedAlbum?.albumName ?: "",
                isOpened = state.albumShow,
                onClose = actions.onClose,
                onAlbumClick = actions.onAlbumClick,
            )
            // weight(1f) gives the grid area all the height left by the title bar and the bottom
            // bar.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // Keyed on the album, so another album starts again on its first filter page.
                key(state.selectedAlbum?.bucketId) {
                    GalleryMediaPager(state, actions)
                }
                // Comes after the pager in the same Box, so it stacks over the grid; a null album
                // from the popup is dropped instead of reaching onAlbumSelected.
                AlbumPopup(
                    showPopup = state.albumShow,
                    list = state.albumList,
                    currentSelectedAlbum = state.selectedAlbum,
                    onDismissRequest = actions.onAlbumDismiss,
                    onAlbumSelected = { album -> album?.let { actions.onAlbumSelected(it) } }
                )
            }
            // Single-select confirms on the first tap, so it has nothing to preview or confirm here.
            if (options.maxSelection > 1) {
                // The preview button previews exactly the current selection, starting at its first
                // item and tagged as coming from the selection.
                GalleryBottomBar(
                    selectedMedias = state.selectedMedias,
                    maxSelection = options.maxSelection,
                    onPreviewClick = {
                        actions.onPreviewClick(
                            PreviewDataSource(
                                list = state.selectedMedias,
                                initialIndex = 0,
                                from = PreviewDataSourceFrom.SELECTED
                            )
                        )
                    },
                    onConfirm = actions.onConfirm,
                )
            }
        }

        // Declared last in the outer Box, so the preview covers the title bar, grid and bottom bar
        // for as long as previewDataSource is non-null.
        state.previewDataSource?.let { previewDataSource ->
            GalleryPreview(
                previewDataSource = previewDataSource,
                selectedMedias = state.selectedMedias,
                showBar = state.showBar,
                actions = actions,
            )
        }
    }
}

/**
 * The filter tabs and one grid page per available filter. Without filters (no album yet, or an
 * empty library) the grid holds the capture tile and the captured medias only.
 */
@Composable
private fun GalleryMediaPager(state: GalleryState, actions: GalleryActions) {
    val filters = state.availableFilters
    if (filters.isEmpty()) {
        // remember keeps one empty flow instance across recompositions, so the grid is not handed
        // a new flow each time.
        GridMediaContent(
            pagingDataFlow = remember { flowOf(PagingData.empty()) },
            selectedMedias = state.selectedMedias,
            extraMediaList = state.extraMediaList,
            onMediaSelected = actions.onMediaSelected,
            onPreviewClick = actions.onPreviewClick,
            onCapture = actions.onCaptureClick,
        )
        return
    }
    // The page count is read through a lambda, so it follows filters; the pager state itself
    // resets only through the album key around this composable.
    val pagerState = rememberPagerState { filters.size }
    Column(modifier = Modifier.fillMaxSize()) {
        FilterTabRow(pagerState, filters)
        // Pages are keyed by filter, so a page keeps its grid state when the filter list changes
        // around it.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            key = { filters[it] }
        ) { page ->
            val filter = filters[page]
            // A filter without a paging flow leaves its page blank.
            val pagingFlow = state.mediaPagingFlows[filter] ?: return@HorizontalPager
            // Captured medias lead every grid whose filter admits their type.
            val extraMediaList = remember(filter, state.extraMediaList) {
                // ALL passes the captured list as is; IMAGE and VIDEO copy only matching items,
                // recomputed only when the filter or the list changes.
                when (filter) {
                    MediaTypeFilter.ALL -> state.extraMediaList
                    MediaTypeFilter.IMAGE -> state.extraMediaList.filter { it.isImage() }.toPersistentList()
                    MediaTypeFilter.VIDEO -> state.extraMediaList.filter { it.isVideo() }.toPersistentList()
                }
            }
            GridMediaContent(
                pagingDataFlow = pagingFlow,
                selectedMedias = state.selectedMedias,
                extraMediaList = extraMediaList,
                onMediaSelected = actions.onMediaSelected,
                onPreviewClick = actions.onPreviewClick,
                onCapture = actions.onCaptureClick,
            )
        }
    }
}

/**
 * "预览" opens the selection in the preview and "确定" returns it; both do nothing while nothing is
 * selected.
 */
@Composable
private fun GalleryBottomBar(
    selectedMedias: PersistentList<LocalMedia>,
    maxSelection: Int,
    onPreviewClick: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Both controls are disabled and greyed while the selection is empty.
    val hasSelection = selectedMedias.isNotEmpty()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF1A1A1A))
            .navigationBarSafePadding()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "预览",
            color = if (hasSelection) Color.White else Color(0xFF686877),
            fontSize = 16.sp,
            modifier = Modifier.noRippleClick(enable = hasSelection) { onPreviewClick() }
        )
        // The label shows count over limit: 2 selected with a limit of 9 reads 确定(2/9).
        ConfirmButton(
            text = "确定(${selectedMedias.size}/$maxSelection)",
            enabled = hasSelection,
            onConfirm = onConfirm,
        )
    }
}

@Composable
private fun ConfirmButton(text: String, enabled: Boolean, onConfirm: () -> Unit) {
    // The click comes after the background and before the padding, so the whole pill, padding
    // included, is tappable; RoundedCornerShape(50) rounds the ends fully.
    Box(
        modifier = Modifier
            .height(32.dp)
            .background(
                color = if (enabled) Color(0xFFAAFF37) else Color(0xFF3A3A3A),
                shape = RoundedCornerShape(50)
            )
            .noRippleClick(enable = enabled) { onConfirm() }
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = if (enabled) Color.Black else Color(0xFF686877),
            fontSize = 14.sp,
        )
    }
}

/**
 * Full-screen pager over the preview list. The top bar closes the preview and selects the shown
 * item; the bottom bar lists the selection (a tap shows that item) and confirms it. Both bars
 * follow [showBar].
 */
@Composable
private fun GalleryPreview(
    previewDataSource: PreviewDataSource,
    selectedMedias: PersistentList<LocalMedia>,
    showBar: Boolean,
    actions: GalleryActions,
) {
    val list = previewDataSource.list
    // An empty list draws nothing, not even the black backdrop, so the screen beneath stays
    // visible while the state still holds a source.
    if (list.isEmpty()) return
    // The start page is clamped into the list: initialIndex 5 over 3 items opens page 2, and -1
    // opens page 0.
    val pagerState = rememberPagerState(
        initialPage = previewDataSource.initialIndex.coerceIn(0, list.lastIndex)
    ) { list.size }
    // A new source, or a new start index in the same list, moves the pager there. An index outside
    // the list (a tapped item the list lacks) leaves the pager where it is.
    LaunchedEffect(previewDataSource) {
        if (previewDataSource.initialIndex in list.indices) {
            // scrollToPage jumps without animation.
            pagerState.scrollToPage(previewDataSource.initialIndex)
        }
    }
    // getOrNull gives null instead of throwing when the current page lies past a list that has
    // just shrunk.
    val currentMedia = list.getOrNull(pagerState.currentPage)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // Pages are keyed by uri, and pager keys must be unique, so the list may not hold two
        // items with the same uri.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            key = { list[it].uri }
        ) { page ->
            val media = list[page]
            if (media.isVideo()) {
                // settledPage changes only once a swipe comes to rest, so a video starts when its
                // page settles and pauses when another page settles.
                PreviewVideoPage(media, isCurrent = page == pagerState.settledPage, showBar = showBar)
            } else {
                // Images are loaded by uri and fitted whole inside the screen.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(media.uri)
                        .build(),
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            }
        }

        if (showBar) {
            // The title is one-based, so current page 2 of 5 reads 3/5. The check mark reflects
            // whether the shown item's uri is in the selection, and tapping it hands that item to
            // onMediaSelected.
            PreviewTopBar(
                modifier = Modifier.align(Alignment.TopCenter),
                title = "${pagerState.currentPage + 1}/${list.size}",
                isSelected = currentMedia != null && selectedMedias.any { it.uri == currentMedia.uri },
                onBack = actions.onClosePreview,
                onSelect = { currentMedia?.let { actions.onMediaSelected(it) } },
            )
            // Tapping a thumbnail replaces the preview source with the selection itself, starting
            // at that index, even when the preview was opened from another list.
            PreviewBottomBar(
                modifier = Modifier.align(Alignment.BottomCenter),
                selectedMedias = selectedMedias,
                currentMedia = currentMedia,
                onSelectedClick = { index ->
                    actions.onPreviewClick(
                        PreviewDataSource(
                            list = selectedMedias,
                            initialIndex = index,
                            from = PreviewDataSourceFrom.SELECTED
                        )
                    )
                },
                onConfirm = actions.onConfirm,
            )
        }
    }
}

@Composable
private fun PreviewTopBar(
    modifier: Modifier,
    title: String,
    isSelected: Boolean,
    onBack: () -> Unit,
    onSelect: () -> Unit,
) {
    // The translucent background is applied before statusBarsPadding, so it reaches under the
    // status bar while the 56dp bar sits below it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.45f))
            .statusBarsPadding()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(R.mipmap.ic_common_back),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.CenterStart)
                .size(24.dp)
                .noRippleClick { onBack() },
            colorFilter = ColorFilter.tint(Color.White)
        )
        Text(text = title, color = Color.White, fontSize = 18.sp)
        Image(
            painter = painterResource(
                id = if (isSelected) R.mipmap.ic_gallery_selected else R.mipmap.ic_gallery_unselected
            ),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(24.dp)
                .noRippleClick { onSelect() }
        )
    }
}

@Composable
private fun PreviewBottomBar(
    modifier: Modifier,
    selectedMedias: PersistentList<LocalMedia>,
    currentMedia: LocalMedia?,
    onSelectedClick: (Int) -> Unit,
    onConfirm: () -> Unit,
) {
    // Likewise the background comes before navigationBarSafePadding, so it also covers the area
    // that modifier pads.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.45f))
            .navigationBarSafePadding()
    ) {
        // The thumbnail strip is left out while nothing is selected.
        if (selectedMedias.isNotEmpty()) {
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A leading spacer item, plus the 8dp gap after it, insets the first thumbnail
                // from the edge.
                item { SpacerH(8.dp) }
                // index is the position in selectedMedias, which is the same list that
                // onSelectedClick opens, so the tapped item is the one shown.
                itemsIndexed(items = selectedMedias, key = { _, media -> media.uri }) { index, media ->
                    // The item shown in the pager is outlined.
                    val isCurrent = media.uri == currentMedia?.uri
                    // The request data is the LocalMedia itself rather than its uri, as for the
                    // video shutter, so loading depends on the image loader handling that type.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(media)
                            .build(),
                        contentDescription = "",
                        modifier = Modifier
                            .size(56.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .then(
                                if (isCurrent) {
                                    Modifier.border(2.dp, Color(0xFFAAFF37), RoundedCornerShape(8.dp))
                                } else {
                                    Modifier
                                }
                            )
                            .noRippleClick { onSelectedClick(index) },
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Here the label shows only the count, such as 确定(3), without the limit.
            ConfirmButton(
                text = "确定(${selectedMedias.size})",
                enabled = selectedMedias.isNotEmpty(),
                onConfirm = onConfirm,
            )
        }
    }
}

/**
 * A video page: its own player, playing only while the page is the settled one and looping. The
 * video frame shows the media's thumbnail until the first frame is drawn; a tap plays or pauses.
 */
@Composable
private fun PreviewVideoPage(media: LocalMedia, isCurrent: Boolean, showBar: Boolean) {
    val context = LocalContext.current
    // One player per uri: it is created and prepared once and survives recomposition, and a
    // different uri builds a new one.
    val player = remember(media.uri) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(media.uri))
            repeatMode = Player.REPEAT_MODE_ONE
            // Preparing at creation starts loading as soon as the page is composed, before it
            // settles.
            prepare()
        }
    }
    // Keyed on the player, so the old player is released when the uri changes, and the current one
    // when the page leaves composition.
    DisposableEffect(player) {
        onDispose { player.release() }
    }
    // Runs again whenever isCurrent flips, so a page that is not current stays paused.
    LaunchedEffect(player, isCurrent) {
        if (isCurrent) player.play() else player.pause()
    }
    // showPlay follows the player's own state, so the play icon also returns after playback is
    // paused by leaving the page.
    val playPauseState = rememberPlayPauseButtonState(player)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .noRippleClick(debounceTime = 0L) { playPauseState.onClick() },
        contentAlignment = Alignment.Center
    ) {
        ContentFrame(
            player = player,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
            shutter = {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(media)
                        .build(),
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            }
        )
        // The icon has no click handler, so taps on it reach the page's play and pause toggle.
        if (playPauseState.showPlay) {
            Image(
                painter = painterResource(R.mipmap.ic_gallery_video_play_btn),
                contentDescription = "",
                modifier = Modifier.size(60.dp)
            )
        }
        // The progress indicator hides and shows together with the preview bars.
        if (showBar) {
            // Sits above the preview's bottom bar.
            VideoHorizontalIndicator(
                player = player,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .navigationBarSafePadding()
                    .padding(start = 16.dp, end = 16.dp, bottom = 140.dp)
            )
        }
    }
}
