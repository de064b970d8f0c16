/*
 * Renders cover tiles for media in a POI bottom sheet. GeneralMedia and ServerMedia each pick a
 * cover URL from the first media entry and load it with Coil's AsyncImage. They overlay a count
 * badge when there are several items and a play icon for video, and send taps to the handlers read
 * from LocalPoiDetailActions. A tap opens the video by code when type is "VIDEO" and code is
 * non-empty; otherwise it previews the media list from index 0. ServerMedia always attaches the
 * click and also draws an inset grey content area with a clip icon on top.
 */
package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.PoiBottomSheetDetailBean

@Composable
fun GeneralMedia(
    modifier: Modifier,
    coverImg: String? = null,
    mediaList: List<PoiBottomSheetDetailBean.ContentInfo.MediaRes>? = null,
    type: String,
    code: String
) {
    val poiActions = LocalPoiDetailActions.current
    // 封面地址
    val coverPath = if (mediaList != null && mediaList.isNotEmpty()) {
        if (mediaList[0].type == "PICTURE") {
            mediaList[0].path
        } else {
            mediaList[0].coverImage
        }
    } else {
        coverImg
    }
    // The tile is clickable only when a video can be opened or there is a list to preview. For
    // example, type "VIDEO" with an empty code and a null list gets a plain Modifier and ignores
    // taps.
    val mediaClickModifier = if ((code.isNotEmpty() && type == "VIDEO") || mediaList != null) {
        // Keyed on every value the lambda reads, so the same instance survives recompositions
        // until one of them changes.
        val onClick = remember(poiActions, mediaList, type, code) {
            {
                // Video takes priority over the preview. Type "VIDEO" with a non-empty code and a
                // three-item list opens the video, not the image preview.
                if (code.isNotEmpty() && type == "VIDEO") {
                    poiActions.onVideoClick(code)
                } else if (mediaList != null) {
                    poiActions.onPreviewImage(mediaList, 0)
                }
            }
        }
        modifier.noRippleClick(click = onClick)
    } else {
        Modifier
    }
    Box(
        modifier = modifier.then(mediaClickModifier),
        contentAlignment = Alignment.TopStart
    ) {
        AsyncImage(
            model = coverPath,
            contentDescription = null,
            modifier = Modifier
                .matchParentSize()
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )

        // 多个媒体内容总数标签
        if ((mediaList?.size ?: 0) > 1) {
            Box(
                modifier = Modifier
                    .padding(top = 8.dp, end = 8.dp)
                    .background(
                        color = Color.Black.copy(alpha = 0.45f),
                        shape = RoundedCornerShape(50)
                    )
                    .padding(horizontal = 6.dp, vertical = 3.dp)
                    .align(Alignment.TopEnd),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "共${mediaList?.size}张",
                    color = Color.White,
                    fontSize = 10.sp
                )
            }
        }
        // The play icon depends on the type argument, not on the type of the first media entry.
        if (type == "VIDEO") {
            Image(
                painter = painterResource(id = R.mipmap.ic_gallery_video_play_btn),
                contentDescription = null,
                modifier = Modifier
                    .size(48.dp)
                    .align(Alignment.Center)
            )
        }
    }
}

@Composable
fun ServerMedia(
    modifier: Modifier,
    mediaList: List<PoiBottomSheetDetailBean.ContentInfo.MediaRes>? = null,
    type: String,
    code: String
) {
    val poiActions = LocalPoiDetailActions.current
    // 封面地址
    val coverPath = if (mediaList != null && mediaList.isNotEmpty()) {
        if (mediaList[0].type == "PICTURE") {
            mediaList[0].path
        } else {
            mediaList[0].coverImage
        }
    } else {
        ""
    }
    // Attached unconditionally. With a null list and no usable video code, the tap runs but calls
    // neither handler.
    val onClick = remember(poiActions, mediaList, type, code) {
        {
            if (code.isNotEmpty() && type == "VIDEO") {
                poiActions.onVideoClick(code)
            } else if (mediaList != null) {
                poiActions.onPreviewImage(mediaList, 0)
            }
        }
    }
    // The outer box carries the click. The inner content box is inset by 2dp padding and clipped
    // to rounded corners, with a light grey background behind the image.
    Box(
        modifier = modifier.noRippleClick(click = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        //内容
        Box(
            modifier = Modifier
                .padding(2.dp)
                .fillMaxSize()
                .clip(RoundedCornerShape(8.dp))
                .background(color = Color(0xFFF5F5F5)),
            contentAlignment = Alignment.TopStart
        ) {
            AsyncImage(
                model = coverPath,
                contentDescription = null,
                modifier = Modifier.matchParentSize()
            )

            // Same badge rule as GeneralMedia: two or more items, with null counted as zero.
            if ((mediaList?.size ?: 0) > 1) {
                Box(
                    modifier = Modifier
                        .padding(top = 8.dp, end = 8.dp)
                        .background(
                            color = Color.Black.copy(alpha = 0.45f),
                            shape = RoundedCornerShape(50)
                        )
                        .padding(horizontal = 6.dp, vertical = 3.dp)
                        .align(Alignment.TopEnd),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "共${mediaList?.size}张",
                        color = Color.White,
                        fontSize = 10.sp
                    )
                }
            }
            if (type == "VIDEO") {
                Image(
                    painter = painterResource(id = R.mipmap.ic_gallery_video_play_btn),
                    contentDescription = null,
                    modifier = Modifier
                        .size(48.dp)
                        .align(Alignment.Center)
                )
            }
        }
        // Drawn last in the outer box at its TopStart, so it sits above the inset content area.
        Image(
            painter = painterResource(id = R.mipmap.ic_poi_bottom_sheet_clip),
            contentDescription = ""
        )
    }
}
