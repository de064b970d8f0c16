/*
 * Draws the vertical action strip beside a video: a stacked avatar with an optional follow button
 * or follow-complete GIF, followed by like, comment and share buttons, each with a count. Every
 * tap is passed to the SocietyVideoActions read from composition, so the only state held here is
 * one local flag for the like animation. That flag is set either by a new positive likeAnimTrigger
 * or by tapping like while not liked. A second effect clears the flag after 500 ms, which swaps
 * the animation image back to the like icon.
 */
package me.torvarex.app.ui.society.video.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import coil3.compose.rememberAsyncImagePainter
import coil3.gif.repeatCount
import coil3.request.ImageRequest
import kotlinx.coroutines.delay
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.society.video.LocalSocietyVideoActions
import me.torvarex.app.ui.society.video.SocietyVideoActions
import me.torvarex.app.utils.KVUtils

/**
 * 视频右侧操作栏（头像/点赞/评论/转发）
 *
 * 布局特点：列内容自上而下排列，头像与点赞间距 22.dp，其余区块间距 14.dp
 * 头像区域使用 Box 分层叠加：头像图 → 头像框装饰 → 关注按钮（底部）
 *
 * @param code          视频唯一标识符
 * @param userKey       视频作者 userKey
 * @param likeCount     点赞数量
 * @param type          视频类型（用于分享）
 * @param commentCount  评论数量
 * @param shareCount    分享数量
 * @param isLike        是否已点赞
 * @param followStatus  关注状态（<2 或 >=4 时显示关注按钮，2/3 不显示）
 * @param avatar        作者头像URL
 * @param avatarFrame   头像框装饰GIF/图片URL
 * @param isFollowComplete 关注操作是否完成（true 显示关注动画）
 * @param likeAnimTrigger  点赞动画触发器（大于0时触发一次点赞动画）
 */
@Composable
fun ActionsColumn(
    code: String,
    userKey: String,
    likeCount: Int,
    type: String,
    commentCount: Int,
    shareCount: Int,
    isLike: Boolean,
    followStatus: Int,
    avatar: String,
    avatarFrame: String,
    isFollowComplete: Boolean,
    likeAnimTrigger: Long = 0L
) {
    val context = LocalContext.current
    // Every click handler below calls whichever SocietyVideoActions is current in composition at
    // this point.
    val actions = LocalSocietyVideoActions.current

    // 关注动画 GIF：使用 rememberAsyncImagePainter 以便配置 repeatCount
    val gifPainter = rememberAsyncImagePainter(
        model = ImageRequest.Builder(context)
            .data(R.mipmap.ic_poi_bottom_sheet_follow_anim)
            .repeatCount(0)
            .build()
    )

    // 点赞动画状态：触发后播放 500ms 动画再还原
    var likeAnimPlaying by remember { mutableStateOf(false) }
    // Keyed on the trigger value, so only a change to a new value restarts this effect. Passing
    // the same value again does nothing. The default 0, and any negative value, never starts the
    // animation.
    LaunchedEffect(likeAnimTrigger) {
        if (likeAnimTrigger > 0) likeAnimPlaying = true
    }
    // Keyed on the flag itself. When it becomes true, the effect waits 500 ms and then clears it.
    // Clearing it restarts the effect with false, and that run does nothing. A trigger that
    // arrives while the animation is already playing leaves the key at true, so the 500 ms window
    // is not extended.
    LaunchedEffect(likeAnimPlaying) {
        if (likeAnimPlaying) {
            delay(500)
            likeAnimPlaying = false
        }
    }

    // 点赞动画图与点赞图标
    val likeAnimPainter = rememberAsyncImagePainter(
        model = ImageRequest.Builder(context)
            .data(R.mipmap.ic_video_liked)
            .build()
    )
    // Chooses the resting icon from isLike. This icon is shown whenever the like animation flag is
    // false.
    val likeIconRes = if (isLike) R.mipmap.ic_video_like_selected else R.mipmap.ic_video_like_normal
    val likeIconPainter = rememberAsyncImagePainter(
        model = ImageRequest.Builder(context)
            .data(likeIconRes)
            .build()
    )

    // 操作栏宽 48.dp，依次包含头像、点赞、评论、分享
    Column(
        modifier = Modifier.width(48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // ========== 头像 + 关注按钮（Box 分层：头像 → 头像框 → 关注按钮叠在底部） ==========
        Box(
            modifier = Modifier.size(48.dp)
        ) {
            // 1. 头像：圆形裁切 + 白色描边
            AsyncImage(
                model = avatar,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .border(2.dp, Color.White, CircleShape),
                contentScale = ContentScale.Crop
            )

            // 2. 头像框装饰图（81.dp，居中叠加在头像上方）
            AsyncImage(
                model = avatarFrame,
                contentDescription = null,
                modifier = Modifier
                    .size(81.dp)
                    .align(Alignment.Center)
            )

            // 3. 关注按钮（底部，followStatus 不在 2~3 时显示）
            if (followStatus < 2 || followStatus >= 4) {
                // 排除自己的头像不展示关注按钮
                val userInfo = KVUtils.getUserInfo()
                // If no user info is stored, userInfo?.userKey is null and never equals the
                // non-null userKey. In that case the follow button is shown.
                if (userKey != userInfo?.userKey) {
                    Image(
                        painter = painterResource(R.mipmap.ic_poi_bottom_sheet_follow_btn),
                        contentDescription = null,
                        modifier = Modifier
                            .size(width = 32.dp, height = 18.dp)
                            .align(Alignment.BottomCenter)
                            .offset(y = 8.dp)
                            .noRippleClick {
                                // The button keeps being drawn until the caller passes a
                                // followStatus of 2 or 3, or the author's userKey matches the
                                // stored user.
                                actions.onFollowUser(code, userKey)
                            }
                    )
                }
            }

            // 4. 关注成功动画
            if (isFollowComplete) {
                // Uses the same 32×18 size, bottom alignment and 8 dp offset as the follow button.
                // It is a later child of the Box, so when isFollowComplete is true it is drawn on
                // top of the button if both are present.
                Image(
                    painter = gifPainter,
                    contentDescription = null,
                    modifier = Modifier
                        .size(width = 32.dp, height = 18.dp)
                        .align(Alignment.BottomCenter)
                        .offset(y = 8.dp)
                )
            }
        }

        // The larger 22 dp gap here leaves room for the follow button or GIF, which hangs 8 dp
        // below the 48 dp avatar box.
        SpacerV(22.dp)
        // ========== 点赞（未点赞时点击播放点赞动画，500ms 后恢复图标） ==========
        Column(
            modifier = Modifier.noRippleClick {
                // The animation starts only on a tap while not liked. A tap that un-likes switches
                // straight to the normal icon once isLike changes.
                if (!isLike) likeAnimPlaying = true
                // The second argument is always false here, whatever the value of isLike.
                actions.onLikeClick(code, false)
            },
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 播放中显示点赞动画图，否则显示点赞图标
            Image(
                painter = if (likeAnimPlaying) likeAnimPainter else likeIconPainter,
                contentDescription = "",
                modifier = Modifier.size(38.dp)
            )
            // The count is shown as the raw integer with no abbreviation. The text sits 4 dp below
            // the 38 dp icon.
            Text(text = "$likeCount", color = colorResource(R.color.color_FFFFFF), fontSize = 12.sp)
        }

        SpacerV(14.dp)
        // ========== 评论 ==========
        Column(
            modifier = Modifier.noRippleClick {
                // The comment tap passes no arguments, so no video code or author is included with
                // it.
                actions.onCommentClick()
            },
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.mipmap.ic_video_comment),
                contentDescription = "",
                modifier = Modifier.size(38.dp)
            )
            Text(text = "$commentCount", color = colorResource(R.color.color_FFFFFF), fontSize = 12.sp)
        }

        SpacerV(14.dp)
        // ========== 分享 ==========
        Column(
            modifier = Modifier.noRippleClick {
                // Share is the only action that forwards the video type, together with the code
                // and the author's userKey.
                actions.onShare(code, type, userKey)
            },
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.mipmap.ic_video_share),
                contentDescription = "",
                modifier = Modifier.size(38.dp)
            )
            // The share count is displayed as given, so any increment after sharing has to arrive
            // through this parameter.
            Text(text = "$shareCount", color = colorResource(R.color.color_FFFFFF), fontSize = 12.sp)
        }
    }
}
