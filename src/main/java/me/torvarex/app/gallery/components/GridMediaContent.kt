/*
 * Renders a three-column gallery picker grid with a capture tile first, then a fixed list of extra
 * media, then paged media collected from a Flow. Each media cell works out whether it is selected
 * by matching its uri against selectedMedias, and whether it is enabled from isEnableLogic, which
 * single-select mode overrides. Tapping a cell either reports it straight to onMediaSelected in
 * single-select mode or opens a preview. That preview lists the extra media followed by the
 * currently loaded paging items, so preview indices must count the extra items placed before the
 * paged ones. The caller owns the selection and passes it back in as selectedMedias.
 */
package me.torvarex.app.gallery.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import coil3.compose.AsyncImage
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.Flow
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.calculateBottomPaddingWithFallback
import me.torvarex.app.common.ext.formatDuration
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.gallery.bean.MediaType
import me.torvarex.app.gallery.bean.PreviewDataSource
import me.torvarex.app.gallery.bean.PreviewDataSourceFrom
import me.torvarex.app.gallery.launcher.GalleryOptions
import me.torvarex.app.gallery.localGalleryOptions

@Composable
fun GridMediaContent(
    pagingDataFlow: Flow<PagingData<LocalMedia>>,
    selectedMedias: PersistentList<LocalMedia>,
    extraMediaList: PersistentList<LocalMedia>,
    onMediaSelected: (LocalMedia) -> Unit,
    onPreviewClick: (PreviewDataSource) -> Unit,
    onCapture: () -> Unit
) {
    // itemCount and itemSnapshotList reflect only the pages loaded so far, so a preview built from
    // them holds only already-loaded items, not the whole source.
    val lazyPagingItems = pagingDataFlow.collectAsLazyPagingItems()
    val bottomInset = WindowInsets.navigationBars.asPaddingValues()
    val options = localGalleryOptions.current
    // With maxSelection exactly 1, the checkbox is hidden, every cell counts as enabled, and
    // tapping a cell selects it instead of opening the preview.
    val isSingleSelect = options.maxSelection == 1
    // The bottom content padding is derived from the navigation bar inset through
    // calculateBottomPaddingWithFallback.
    LazyVerticalGrid(
        modifier = Modifier.fillMaxSize(),
        columns = GridCells.Fixed(3),
        contentPadding = PaddingValues(
            start = 5.dp, top = 0.dp, end = 5.dp,
            bottom = bottomInset.calculateBottomPaddingWithFallback()
        ),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The capture tile always occupies the first cell and gets no key.
        item {
            CaptureItem(onCapture)
        }
        // Extra media are keyed by uri, so a uri repeated within extraMediaList or shared with a
        // loaded paging item gives the grid duplicate keys, which LazyVerticalGrid rejects with an
        // exception.
        itemsIndexed(
            items = extraMediaList,
            key = { _, localMedia ->
                localMedia.uri
            }
        ) { index, localMedia ->
            val isSelected = selectedMedias.any { it.uri == localMedia.uri }
            // The OR with isSingleSelect keeps cells usable in single-select mode. For example,
            // with maxSelection 1 and one image chosen, containerIsFull is true, yet every cell
            // stays enabled.
            val isEnabled = isEnableLogic(selectedMedias, options, isSelected, localMedia) || isSingleSelect

            GridMediaItem(
                localMedia = localMedia,
                isSelected = isSelected,
                isEnabled = isEnabled,
                singleSelect = isSingleSelect,
                onSelected = onMediaSelected,
                onItemClick = {
                    if (isSingleSelect) {
                        onMediaSelected(localMedia)
                    } else {
                        // addAll on the persistent list returns a new list and leaves
                        // extraMediaList untouched. Because the extras come first in that list,
                        // the extra item's own index is already its position in the preview.
                        val previewDataSource = PreviewDataSource(
                            list = extraMediaList.addAll(lazyPagingItems.itemSnapshotList.items),
                            initialIndex = index,
                            from = PreviewDataSourceFrom.ALL
                        )
                        onPreviewClick(previewDataSource)
                    }
                }
            )
        }

        // A slot whose page is not loaded yet returns null, so its key falls back to the index
        // until the item arrives.
        items(
            count = lazyPagingItems.itemCount,
            key = { index ->
                lazyPagingItems[index]?.uri ?: index
            }
        ) { index ->
            val localMedia = lazyPagingItems[index] ?: return@items
            val isSelected = selectedMedias.any { it.uri == localMedia.uri }
            val isEnabled = isEnableLogic(selectedMedias, options, isSelected, localMedia) || isSingleSelect

            GridMediaItem(
                localMedia = localMedia,
                isSelected = isSelected,
                isEnabled = isEnabled,
                singleSelect = isSingleSelect,
                onSelected = onMediaSelected,
                onItemClick = {
                    if (isSingleSelect) {
                        onMediaSelected(localMedia)
                    } else {
                        // extra medias come first in the preview list, so paging indices are shifted
                        val previewDataSource = PreviewDataSource(
                            list = extraMediaList.addAll(lazyPagingItems.itemSnapshotList.items),
                            initialIndex = index + extraMediaList.size,
                            from = PreviewDataSourceFrom.ALL
                        )
                        // With 2 extra items, tapping paged item 0 opens the preview at index 2,
                        // the position of that item in the combined list.
                        onPreviewClick(previewDataSource)
                    }
                }
            )
        }
    }
}

/**
 * Decides whether a cell may still be chosen. A selected cell is always enabled, and nothing new
 * is enabled once the selection is full. Once any video is selected, every unselected item is
 * disabled, and once an image is selected, videos are disabled, so at most one video is ever
 * picked and it is never mixed with images. An item that is neither image nor video reaches the
 * else branch and stays enabled.
 */
private fun isEnableLogic(
    selectedMedias: PersistentList<LocalMedia>,
    options: GalleryOptions,
    isSelected: Boolean,
    localMedia: LocalMedia
): Boolean {
    // Because the check is >=, a maxSelection of 0 or less marks every unselected item as full and
    // therefore disabled.
    val containerIsFull = selectedMedias.size >= options.maxSelection
    val containerContainsVideo = selectedMedias.any { it.isVideo() }
    val containerContainsImage = selectedMedias.any { it.isImage() }

    // isSelected is tested first, so a selected cell is never dimmed, even when the selection is
    // full. For example, with selected [image] and maxSelection 9, another image is enabled and a
    // video is disabled; with selected [video], every other cell is disabled.
    val isEnabled = when {
        // 如果已选择，置为可用
        isSelected -> true
        // 容器已满，不允许选择
        containerIsFull -> false

        // 容器已经选中视频，新项是图片，不允许选择
        containerContainsVideo && localMedia.isImage() -> false
        // 容器已经有图片，新项是视频，不允许选择
        containerContainsImage && localMedia.isVideo() -> false
        // 容器已经有视频，新项也是视频，不允许选择
        containerContainsVideo && localMedia.isVideo() -> false
        else -> true
    }
    return isEnabled
}

/**
 * Draws one square cell. A click anywhere on the cell goes to onItemClick, while a click on the
 * checkbox goes to onSelected. isEnabled only draws the dimming overlay and does not block either
 * click.
 */
@Composable
fun GridMediaItem(
    localMedia: LocalMedia,
    isSelected: Boolean,
    isEnabled: Boolean,
    singleSelect: Boolean,
    onSelected: (localMedia: LocalMedia) -> Unit,
    onItemClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .noRippleClick { onItemClick() },
        contentAlignment = Alignment.TopStart
    ) {
        // The memory cache is disabled for these requests, so a thumbnail scrolled back into view
        // is loaded again rather than served from the memory cache.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(localMedia)
                .memoryCachePolicy(CachePolicy.DISABLED)
                .build(),
            contentDescription = "",
            modifier = Modifier
                .matchParentSize()
                .clip(RoundedCornerShape(9)),
            contentScale = ContentScale.Crop,
        )

        if (localMedia.mediaType == MediaType.VIDEO) {
            // A video with no duration shows the label "0:0".
            val text = localMedia.duration?.formatDuration() ?: "0:0"
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 8.dp, bottom = 8.dp)
                    .height(18.dp)
                    .background(
                        color = Color.Black.copy(alpha = 0.45f),
                        shape = RoundedCornerShape(50),
                    )
                    .padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.mipmap.ic_gallery_video),
                    contentDescription = "",
                    modifier = Modifier.size(14.dp)
                )
                SpacerH(4.dp)
                Text(text = text, color = Color.White, fontSize = 12.sp)
            }
        }

        // Box draws its children in order, so this overlay covers the thumbnail and the duration
        // badge but sits under the checkbox drawn after it.
        if (!isEnabled) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        color = Color.Black.copy(alpha = 0.5f),
                        shape = RoundedCornerShape(9)
                    )
            )
        }

        // In single-select mode there is no checkbox, and selection happens only through
        // onItemClick.
        if (!singleSelect) {
            Image(
                painter = painterResource(id = if (isSelected) R.mipmap.ic_gallery_selected else R.mipmap.ic_gallery_unselected),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 8.dp, end = 8.dp)
                    .size(24.dp)
                    .noRippleClick {
                        onSelected(localMedia)
                    }
            )
        }
    }
}

/**
 * Draws a square tile with a background image and a centred camera icon; a click anywhere on the
 * tile calls onCapture.
 */
@Composable
fun CaptureItem(
    onCapture: () -> Unit
) {
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .noRippleClick { onCapture() },
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(id = R.mipmap.ic_camera_bg),
            contentDescription = "",
            modifier = Modifier
                .matchParentSize()
                .clip(RoundedCornerShape(9)),
            contentScale = ContentScale.Crop,
        )

        Image(
            painter = painterResource(R.mipmap.ic_camera),
            contentDescription = "",
            modifier = Modifier
                .size(56.dp)
                .align(Alignment.Center)
        )
    }
}
