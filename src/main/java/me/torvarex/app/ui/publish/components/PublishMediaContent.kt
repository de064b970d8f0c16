/*
 * Draws the publish screen's media strip: one square thumbnail per item in the caller's list,
 * followed by an optional add tile. The composable holds no selection state of its own. The caller
 * owns the list, and every user action is passed to PublishActions: preview by position, delete by
 * uniqueId, and choose more media. Changes to the list appear only when the caller recomposes this
 * function with a new list.
 */
package me.torvarex.app.ui.publish.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import me.torvarex.app.R
import me.torvarex.app.common.ext.formatDuration
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.gallery.bean.MediaType
import me.torvarex.app.ui.publish.MAX_MEDIAS
import me.torvarex.app.ui.publish.PublishActions
import me.torvarex.app.ui.publish.UploadableMedia

/**
 * 发布页 -- 媒体显示区
 */
@Composable
fun PublishMediaContent(
    list: List<UploadableMedia>,
    actions: PublishActions
) {
    // The row is fixed at 80dp high, and each tile uses fillMaxHeight with aspectRatio(1f), so
    // every tile is 80x80dp. horizontalScroll lets the strip grow past the screen width, and
    // rememberScrollState keeps the scroll offset across recompositions.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp)
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Preview is addressed by list position, but delete is addressed by uniqueId.
        list.forEachIndexed { index, media ->
            Box {
                // A new request is built on every recomposition, and the memory cache is disabled
                // for it, so an image is not reused from Coil's memory cache.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(media.localMedia)
                        .memoryCachePolicy(CachePolicy.DISABLED)
                        .build(),
                    contentDescription = "",
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .noRippleClick {
                            // index is the item's position in the list from this composition.
                            actions.onMediaPreview(index)
                        },
                    contentScale = ContentScale.Crop,
                )

                // 删除按钮
                if (!media.localMedia.isVideo()
                    && media.localMedia.availablePath?.contains("publish_share_img") != true) {
                    // This badge is hidden for videos and for any item whose availablePath
                    // contains "publish_share_img". When availablePath is null, the safe call
                    // yields null, and null != true is true, so the badge is still shown.
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .background(
                                color = colorResource(R.color.color_000000_50),
                                shape = RoundedCornerShape(
                                    topStart = 0.dp,
                                    topEnd = 8.dp,
                                    bottomStart = 8.dp,
                                    bottomEnd = 0.dp
                                )
                            )
                            .align(Alignment.TopEnd)
                            .noRippleClick {
                                // The last remaining item cannot be removed. With two items the
                                // delete goes through. With one item only the toast appears, and
                                // the list is left unchanged.
                                if (list.size > 1) {
                                    actions.delMedia(media.uniqueId)
                                } else {
                                    singleToast("至少保留一张图片")
                                }
                            }
                    ) {
                        Image(
                            painter = painterResource(R.mipmap.ic_choose_img_del),
                            contentDescription = "",
                            modifier = Modifier
                                .size(10.dp)
                                .align(Alignment.Center)
                        )
                    }
                }

                // 视频时长
                if (media.localMedia.mediaType == MediaType.VIDEO) {
                    // The first padding, applied before the background, acts as a 4dp outer margin
                    // from the bottom-end corner. The second padding adds horizontal space inside
                    // the pill. RoundedCornerShape(50) means 50 percent corners, which makes the
                    // ends fully round.
                    Row(
                        modifier = Modifier
                            .padding(end = 4.dp, bottom = 4.dp)
                            .height(18.dp)
                            .background(
                                color = Color.Black.copy(alpha = 0.75f),
                                shape = RoundedCornerShape(50)
                            )
                            .padding(horizontal = 6.dp)
                            .align(Alignment.BottomEnd),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(R.mipmap.ic_gallery_video),
                            "",
                            modifier = Modifier.size(14.dp)
                        )
                        SpacerH(4.dp)
                        // When duration is null, the label falls back to the literal "0:0" instead
                        // of calling formatDuration.
                        Text(
                            text = media.localMedia.duration?.formatDuration() ?: "0:0",
                            color = Color.White,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }

        // The add tile needs both conditions to hold. With any video in the list it never appears,
        // whatever the count. Without a video it appears only while the count is below MAX_MEDIAS.
        if (list.size < MAX_MEDIAS && list.none { it.localMedia.isVideo() }) {
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(1f)
                    .background(
                        color = colorResource(R.color.color_F8F8F8),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .noRippleClick {
                        // This only asks the caller to start picking media. Any new items reach
                        // this strip later, through the list parameter.
                        actions.chooseMedia()
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.mipmap.ic_publish_add_photo),
                    "", modifier = Modifier.size(32.dp)
                )
            }
        }
    }
}
