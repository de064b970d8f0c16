/*
 * Renders the album picker as a lazily composed column of rows, each bound to one Album and
 * reporting taps through onAlbumClick. AlbumList keys each row by bucketId and marks the row whose
 * bucketId equals that of the current album. AlbumItem lays out the cover, the name with its
 * count, and the check mark. Neither composable keeps selection state, so the check moves only
 * when the caller passes a new currentSelectedAlbum.
 */
package me.torvarex.app.gallery.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.gallery.bean.Album

/**
 * The album rows shown by [AlbumPopup]: cover, name and item count, with a check on the current
 * album. The list is at most 480dp tall and scrolls beyond that.
 */
@Composable
fun AlbumList(
    list: List<Album>,
    currentSelectedAlbum: Album?,
    onAlbumClick: (Album) -> Unit,
) {
    // heightIn caps only the maximum, so a short list wraps its rows. For example, three rows of
    // 72dp (a 56dp cover plus 8dp of padding above and below) take 216dp, while 480dp shows about
    // six and a half rows before scrolling.
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 480.dp)
            .background(
                color = Color(0xFF1A1A1A),
                shape = RoundedCornerShape(bottomStart = 16.dp, bottomEnd = 16.dp)
            ),
    ) {
        // LazyColumn keys must be unique, so two albums sharing a bucketId would throw. A null
        // currentSelectedAlbum matches no row, so no check is drawn.
        items(items = list, key = { it.bucketId }) { album ->
            AlbumItem(
                album = album,
                isSelected = album.bucketId == currentSelectedAlbum?.bucketId,
                onClick = { onAlbumClick(album) }
            )
        }
    }
}

@Composable
private fun AlbumItem(
    album: Album,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // noRippleClick comes before padding, so taps anywhere in the padded row count, not only taps
    // on its content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .noRippleClick { onClick() }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The cover is the album's newest item, a MediaStore uri of an image or a video.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(album.coverImg)
                .build(),
            contentDescription = "",
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop,
        )
        SpacerH(12.dp)
        // weight(1f) gives the text column all the width left after the cover and spacer. A long
        // name then ellipsizes instead of pushing the check mark off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = album.albumName,
                color = Color.White,
                fontSize = 16.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = album.count.toString(),
                color = Color(0xFF686877),
                fontSize = 12.sp,
            )
        }
        // An unselected row omits the image rather than reserving its 24dp, so its text column is
        // 24dp wider than a selected row's.
        if (isSelected) {
            Image(
                painter = painterResource(id = R.mipmap.ic_gallery_selected),
                contentDescription = "",
                modifier = Modifier.size(24.dp)
            )
        }
    }
}
