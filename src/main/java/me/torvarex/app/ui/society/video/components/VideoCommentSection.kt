/*
 * Renders a video's bottom comment panel: a drag handle, then a loading view, a retry view, or the
 * comment list with an input entry bar. The panel reads SocietyVideoCommentState without changing
 * it, and it sends every user action through the actions object from LocalSocietyVideoActions.
 * VideoCommentSection chooses which branch to show and asks for the next page as the list scrolls.
 * CommentParentItem lays out a top-level comment, its loaded replies and an expand link.
 * CommentItem draws one comment and keeps its like flag and like count in local state keyed by the
 * comment id.
 */
package me.torvarex.app.ui.society.video.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.blankj.utilcode.util.TimeUtils
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.navigationBarSafePadding
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.toSemanticTime
import me.torvarex.app.network.entity.SocietyCommentBean
import me.torvarex.app.ui.common.components.CircleAvatar
import me.torvarex.app.ui.common.components.CommonEmpty
import me.torvarex.app.ui.common.components.CommonLoadingContent
import me.torvarex.app.ui.common.components.CommonRetry
import me.torvarex.app.ui.common.components.LazyLoadMore
import me.torvarex.app.ui.society.video.LocalSocietyVideoActions
import me.torvarex.app.ui.society.video.SocietyVideoCommentState

@Composable
fun VideoCommentSection(
    modifier: Modifier,
    commentState: SocietyVideoCommentState
) {
    // Every callback in this panel, including those in the item composables below, goes through
    // this one actions object read from the composition local.
    val actions = LocalSocietyVideoActions.current

    val listState = rememberLazyListState()
    // The connection is remembered, so the same instance is attached across recompositions. Only
    // onPostFling is overridden, so scroll and pre-fling events use the interface defaults, which
    // consume nothing.
    val nestedScrollConnection = remember {
        object : NestedScrollConnection {
            override suspend fun onPostFling(
                consumed: Velocity,
                available: Velocity
            ): Velocity {
                // The return value of onPostFling is the velocity this connection consumes. A
                // negative y leftover is reported as fully consumed here. Any other leftover
                // reports zero.
                if (available.y < 0) {
                    // 底部发生了fling，交给外部处理
                    return available
                }
                return Velocity.Zero
            }
        }
    }
    // The load-more callback is guarded so that it asks for a page only when no page request is
    // running and at least one page is already loaded. It also needs hasMore to be set, because an
    // empty list is covered by the initial load and the empty placeholder instead.
    listState.LazyLoadMore(onLoadMore = {
        if (!commentState.isLoadingMore && commentState.dataList.isNotEmpty() && commentState.hasMore) {
            actions.onCommentLoadMore()
        }
    })

    //建议将整个底部评论区域视为一个带有特定形状(顶部圆角)和背景的容器.
    Column(
        modifier = modifier
            .background(
                Color.White,
                shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
            )
            .navigationBarSafePadding()
            .nestedScroll(nestedScrollConnection),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //头部把手
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            contentAlignment = Alignment.Center
        ) {
            // The handle pill is 40x4dp, centred in a 40dp-tall row. RoundedCornerShape(50) is a
            // 50 percent radius, so both ends are fully round.
            Box(
                modifier = Modifier
                    .size(width = 40.dp, height = 4.dp)
                    .background(Color(0xFFEDEDED), RoundedCornerShape(50))
            )
        }

        // Content Area or Loading/Error state
        if (commentState.isLoading) {
            // This effect enters composition each time the loading branch is entered and runs once
            // per entry. It resets the list to the first item so that reloaded data starts at the
            // top. listState survives the branch switch because it is remembered outside the
            // branch.
            LaunchedEffect(Unit) {
                listState.scrollToItem(0)
            }
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CommonLoadingContent("")
            }
        } else if (commentState.isError) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Retry re-runs the initial comment load for the same content id.
                CommonRetry { actions.onInitComment(commentState.id) }
            }
        } else {
            //列表为空不显示共计多少条评论,避免和空页面重复
            if (commentState.dataList.isNotEmpty()) {
                // The header uses the state's total, not dataList.size, so it can show more
                // comments than are loaded so far.
                Text(
                    text = "共${commentState.total}条评论",
                    modifier = Modifier.padding(start = 16.dp),
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                // This 10dp spacer adds to the LazyColumn's 10dp top padding, giving a 20dp gap
                // under the header. With no header, only the 10dp padding remains.
                SpacerV(10.dp)
            }
            //Content Area
            LazyColumn(
                modifier = Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth()
                    .weight(1f),
                state = listState,
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                val dataList: List<SocietyCommentBean> = commentState.dataList
                // Items are placed by position with no key. The remember(bean.id) in CommentItem
                // is what resets like state when a slot shows a different comment.
                items(dataList) { item ->
                    CommentParentItem(item)
                }

                //empty item
                if (commentState.dataList.isEmpty()) {
                    // The empty placeholder is a list item rather than a replacement for the list.
                    // This way the list still takes weight(1f) and the input bar stays at the
                    // bottom. fillParentMaxHeight(0.6f) makes it 60 percent of the list's viewport
                    // height.
                    item {
                        Box(
                            modifier = Modifier
                                .padding(top = 20.dp)
                                .fillParentMaxHeight(0.6f)
                                .fillMaxWidth(),
                            contentAlignment = Alignment.TopCenter
                        ) {
                            CommonEmpty()
                        }
                    }
                }
                // A loading footer is appended after the loaded comments while the next page is
                // fetched.
                if (commentState.isLoadingMore) {
                    item {
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            CommonLoadingContent()
                        }
                    }
                }
            }
            // The divider and the input entry bar exist only in the content branch, so they are
            // hidden while loading or showing retry.
            HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFECECEC))
            //评论输入入口
            Box(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .padding(top = 8.dp)
                    .fillMaxWidth()
                    .background(Color(0xFFECECEC), RoundedCornerShape(50))
                    .padding(horizontal = 12.dp, vertical = 10.dp)
                    .noRippleClick {
                        // Opening input with the content id and a null bean starts a top-level
                        // comment. The reply row in CommentItem passes the tapped comment instead.
                        actions.showInput(commentState.id, null)
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // This is placeholder text only; the actual text entry happens wherever showInput
                // leads.
                Text(
                    text = "说点什么...",
                    color = Color(0xFF6D6A74),
                    fontSize = 12.sp
                )
            }
        }
    }
}

@Composable
fun CommentParentItem(bean: SocietyCommentBean) {
    val actions = LocalSocietyVideoActions.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The parent is drawn first, then each loaded child with isChild set, which shrinks the
        // avatar and indents the child by 40dp. The column's 16dp spacing applies between all of
        // them.
        CommentItem(bean)
        val childList = bean.childContentCommentList
        //子评论
        if (!childList.isNullOrEmpty()) {
            childList.forEach {
                CommentItem(it, isChild = true)
            }
            // A null childCount counts as 0. The expand link shows only when the reported count
            // exceeds the loaded children. For example, childCount 7 with 3 loaded shows "展开4条回复".
            val childCount = bean.childCount ?: 0
            if (childCount > childList.size) {
                MoreChildComment(childCount - childList.size) {
                    // The whole parent bean is passed, so the handler knows which parent's replies
                    // to fetch. The count here updates once a new bean arrives.
                    actions.onLoadMoreChildComment(bean)
                }
            }
        }
    }
}

@Composable
private fun MoreChildComment(count: Int, onLoadMoreChildComment: () -> Unit) {
    // The 40dp start padding matches the child indent in CommentItem, so the link lines up with
    // the reply rows.
    Row(
        modifier = Modifier
            .padding(start = 40.dp)
            .noRippleClick(click = onLoadMoreChildComment),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        HorizontalDivider(
            modifier = Modifier.width(28.dp),
            thickness = 0.5.dp,
            color = Color(0xFFECECEC)
        )
        Text(
            text = "展开${count}条回复",
            color = Color(0xFF182F8B),
            fontSize = 14.sp
        )
        Image(
            modifier = Modifier,
            painter = painterResource(R.mipmap.ic_arrow_down),
            contentDescription = null
        )
    }
}

@Composable
private fun CommentItem(bean: SocietyCommentBean, isChild: Boolean = false) {
    // Children use a 20dp avatar and a 40dp indent; parents use a 32dp avatar and no indent.
    val avatarSize = if (isChild) 20.dp else 32.dp
    val childIndent = if (isChild) 40.dp else 0.dp
    val actions = LocalSocietyVideoActions.current
    // Like state is seeded from the bean (isLike == 1, null likeCount as 0) and remembered per
    // bean.id. A refreshed bean with the same id does not overwrite the local toggle; only a
    // different id re-seeds it.
    var liked by remember(bean.id) { mutableStateOf(bean.isLike == 1) }
    var likeCount by remember(bean.id) { mutableStateOf(bean.likeCount ?: 0) }
    Row(
        modifier = Modifier
            .padding(start = childIndent)
            .fillMaxWidth()
            .pointerInput(bean) {
                detectTapGestures(onLongPress = {
                    actions.onCommentOperation(bean)
                })
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        //Profile
        Box(
            modifier = Modifier.size(avatarSize),
            contentAlignment = Alignment.Center
        ) {
            CircleAvatar(modifier = Modifier.fillMaxSize(), bean.avatar)
            // The frame is drawn only when its URL is non-null. scale(1.75f) enlarges it at draw
            // time without changing layout, so a 32dp avatar gets a frame drawn about 56dp wide
            // that overflows the box.
            if (bean.avatarFrameUrl != null) {
                AsyncImage(
                    modifier = Modifier
                        .fillMaxSize()
                        .scale(1.75f),
                    model = bean.avatarFrameUrl,
                    contentDescription = ""
                )
            }
        }
        SpacerH(8.dp)
        //content
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = 12.dp)
        ) {
            //name,medal,作者
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The name takes the remaining width with weight(1f), which pushes the author
                // badge and medal to the row's end. Long names are cut to one ellipsized line.
                Text(
                    text = bean.nickName ?: "",
                    modifier = Modifier
                        .weight(1f),
                    color = Color(0xFFA7A7AE),
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                if (bean.isAuthor == 1) {
                    SpacerH(6.dp)
                    Box(
                        modifier = Modifier
                            .background(Color(0xFFD9FFE1), RoundedCornerShape(50))
                            .padding(horizontal = 5.dp, vertical = 4.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = "作者",
                            color = Color.Black,
                            fontSize = 10.sp
                        )
                    }
                }
                if (!bean.userMedal.isNullOrEmpty()) {
                    SpacerH(6.dp)
                    AsyncImage(
                        modifier = Modifier.height(14.dp),
                        model = bean.userMedal,
                        contentDescription = ""
                    )
                }
            }

            SpacerV(6.dp)
            //回复
            //文字
            val annotatedString = buildAnnotatedString {
                if (isChild) {
                    // The reply prefix appears only on children whose target name is non-empty and
                    // whose toReplyId differs from parentId. A reply aimed straight at the parent
                    // comment shows no prefix, while a reply to another child shows "回复 name：".
                    if (!bean.toReplyNickName.isNullOrEmpty() && bean.toReplyId != bean.parentId) {
                        append("回复 ")
                        withStyle(style = SpanStyle(color = Color(0xFFA7A7AE))) {
                            append(bean.toReplyNickName + "：")
                        }
                    }
                }
                // Null content becomes an empty string, so the text line is still laid out.
                append(bean.contentFormat?.content ?: "")
            }
            Text(
                text = annotatedString,
                color = Color(0xFF333333),
                fontSize = 14.sp
            )

            SpacerV(8.dp)
            // Tapping the time or the reply label opens input with the comment's contentId and
            // this bean as the reply target.
            Row(
                modifier = Modifier.noRippleClick {
                    actions.showInput(bean.contentId, bean)
                },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                //语义化时间，例如：刚刚、xx前
                Text(
                    text = TimeUtils.string2Millis(bean.createTime).toSemanticTime(),
                    color = Color(0xFFA7A7AE),
                    fontSize = 12.sp
                )
                //回复
                SpacerH(12.dp)
                Text(
                    text = "回复",
                    color = Color(0xFF888888),
                    fontSize = 12.sp
                )
            }

            //作者赞过、置顶评论标签，仅父评论显示
            if (!isChild && (bean.authorLike == 1 || bean.sort == 1)) {
                SpacerV(8.dp)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (bean.authorLike == 1) {
                        Box(
                            modifier = Modifier
                                .background(Color(0xFFF3F3F3), RoundedCornerShape(50))
                                .padding(horizontal = 5.dp, vertical = 4.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                text = "作者赞过",
                                color = Color(0xFF484855),
                                fontSize = 12.sp
                            )
                        }
                    }
                    if (bean.sort == 1) {
                        Box(
                            modifier = Modifier
                                .background(Color(0xFFFFEBF4), RoundedCornerShape(50))
                                .padding(horizontal = 5.dp, vertical = 4.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                text = "置顶评论",
                                color = Color(0xFFFB4BA3),
                                fontSize = 12.sp
                            )
                        }
                    }
                }
            }
        }
        Row(
            modifier = Modifier.noRippleClick {
                // The handler receives the flag as it was before the tap, and the local count and
                // flag are then flipped at once without waiting for a result. For example, unliked
                // with 5 likes sends false, shows 6 and switches to liked. Null ids are sent as
                // empty strings.
                actions.onCommentLikeClick(bean.id ?: "", bean.contentId ?: "", liked)
                //评论点赞数本地刷新
                if (liked) {
                    likeCount -= 1
                } else {
                    likeCount += 1
                }
                liked = !liked

            },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                modifier = Modifier.size(16.dp),
                painter = painterResource(if (liked) R.mipmap.ic_comment_liked else R.mipmap.ic_comment_like_normal),
                contentDescription = null
            )
            SpacerH(2.dp)
            Text(
                text = likeCount.toString(),
                color = Color(0xFFA7A7AE),
                fontSize = 12.sp
            )
        }
    }
}
