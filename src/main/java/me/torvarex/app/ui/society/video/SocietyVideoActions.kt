package me.torvarex.app.ui.society.video

import me.torvarex.app.network.entity.SocietyCommentBean
import me.torvarex.app.network.entity.VideoFeedDataBean

/**
 * 短视频页面交互动作集合。
 * 将 UI 事件委托给上层页面处理。
 */
data class SocietyVideoActions(
    val onLikeClick: (String, Boolean) -> Unit = { _, _ -> },
    val onFollowUser: (String, String) -> Unit = { _, _ -> },
    val onShare: (String, String, String) -> Unit = { _, _, _ -> },
    val onCommentClick: () -> Unit = { },
    val openDetail: (VideoFeedDataBean.Data) -> Unit = { },
    val onHorizontalSwipe: (VideoFeedDataBean.Data) -> Unit = { },
    val onSocietyClick: (String, String) -> Unit = { _, _ -> },
    val onLoadMore: () -> Unit = { },
    val onCommentRefresh: () -> Unit = { },
    val onCommentLoadMore: () -> Unit = { },
    val onInitComment: (String) -> Unit = { },
    val hideSheet: () -> Unit = { },
    val showInput: (String?, SocietyCommentBean?) -> Unit = { _, _ -> },
    val onCommentLikeClick: (String, String, Boolean) -> Unit = { _, _, _ -> },
    val onLoadMoreChildComment: (SocietyCommentBean) -> Unit = { },
    val onCommentOperation: (SocietyCommentBean) -> Unit = { }
)
