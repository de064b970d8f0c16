package me.torvarex.app.ui.society.square.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import kotlin.collections.emptyList
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.network.entity.SocietySquareMomentsBean
import me.torvarex.app.ui.common.components.CircleAvatar

/**
 * Emits the header row, a spacer and the media row straight into the caller's layout scope, so the
 * caller decides how they stack.
 */
@Composable
fun SocietySquareMediaMoments(
    icon: String,
    title: String?,
    channelPinTopContent: SocietySquareMomentsBean.ChannelPinTopContent?
) {
    val state = rememberScrollState()
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircleAvatar(
            modifier = Modifier.size(18.dp),
            url = icon
        )
        SpacerH(4.dp)
        Text(
            text = title ?: "",
            color = colorResource(R.color.color_000000),
            fontSize = 14.sp
        )
    }
    SpacerV(10.dp)
    // spaceSize is both the gap between thumbnails and their corner radius.
    val fixedSize = 88.dp
    val spaceSize = 8.dp

    Row(
        modifier = Modifier
            .horizontalScroll(state),
        horizontalArrangement = Arrangement.spacedBy(spaceSize),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Null content or a null list leaves this row empty while the header still shows.
        channelPinTopContent?.mediaUrlList?.forEach {
            Box(contentAlignment = Alignment.TopStart) {
                // A lone media item is drawn at 110dp. With two or more, each is 88dp and the row
                // scrolls horizontally. The check uses the whole list's size, not the item's
                // position.
                AsyncImage(
                    model = it,
                    contentDescription = "",
                    modifier = Modifier
                        .size(
                            if ((channelPinTopContent.mediaUrlList?.size ?: 0) == 1) {
                                110.dp
                            } else {
                                fixedSize
                            }
                        )
                        .clip(RoundedCornerShape(spaceSize)),
                    placeholder = painterResource(id = R.mipmap.ic_launcher),
                    contentScale = ContentScale.Crop
                )
                // The tag follows the content's single mediaType, so every thumbnail gets it or
                // none do. The match is exact and case-sensitive.
                if (channelPinTopContent?.mediaType == "VIDEO") {//视频标签
                    Image(
                        painter = painterResource(R.mipmap.ic_society_square_video_tag),
                        "", Modifier
                            .padding(top = 4.dp, end = 4.dp)//设置tag图标上边和右边的间距
                            .size(18.dp)
                            .align(Alignment.TopEnd)
                    )
                }
            }
        }
    }
}

@Composable
fun SocietyMemberMoments(
    icon: Int,
    title: String,
    memberIncrease: SocietySquareMomentsBean.MemberIncrease?
) {
    SocietySquareMomentsCommonTitle(icon = icon, title = title)
    SpacerV(10.dp)
    // Null memberIncrease gives no avatars and passes a null count.
    val avatars = memberIncrease?.userAvatarList ?: emptyList()
    SocietySquareMomentsAvatarList(avatars = avatars, count = memberIncrease?.memberCount)
}

/**
 * Same layout as the member variant; only the count comes from viewCount.
 */
@Composable
fun SocietyWatchMoments(
    icon: Int,
    title: String,
    pageView: SocietySquareMomentsBean.PageView?
) {
    SocietySquareMomentsCommonTitle(icon = icon, title = title)
    SpacerV(10.dp)
    val avatars = pageView?.userAvatarList ?: emptyList()
    SocietySquareMomentsAvatarList(avatars = avatars, count = pageView?.viewCount)
}
