// Stand-in for the app's backend (see StubServer): the society video feed (pages by cursor, likes and
// follows from `social`) and the comments of feed content: list, replies, like, pin and delete.
package stubserver

import java.text.SimpleDateFormat
import java.util.Date
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/** A video of the feed: [path] is the media address, [extra] any further fields (society, relationInfo, ...). */
class Video(val code: String, val author: User, val path: String) {
    var title: String = ""
    var coverImage: String = ""
    var extra: Map<String, Any?> = emptyMap()
}

class Comment(val id: String, val contentCode: String, val author: User, val text: String) {
    var parentId: String? = null
    var toReply: Comment? = null
    var sort = 0
    val likers: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val createTime: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
}

class VideoState {
    private val nextComment = AtomicLong(1)
    val videos = CopyOnWriteArrayList<Video>()
    val comments = CopyOnWriteArrayList<Comment>()

    fun comment(contentCode: String, author: User, text: String) =
        Comment(nextComment.getAndIncrement().toString(), contentCode, author, text).also { comments += it }

    fun replies(parentId: String) = comments.filter { it.parentId == parentId }
}

private val videoStates = WeakHashMap<Backend, VideoState>()
val Backend.video: VideoState get() = synchronized(videoStates) { videoStates.getOrPut(this) { VideoState() } }

internal fun Backend.videoRoutes() {
    fun Video.data(viewer: User) = mapOf(
        "code" to code, "userKey" to author.userKey, "nickName" to author.nickname, "avatar" to author.avatar,
        "title" to title, "type" to "VIDEO", "mediaType" to "VIDEO",
        "contentFormat" to listOf(mapOf("content" to title, "type" to "TEXT")),
        "mediaRes" to listOf(mapOf("path" to path, "coverImage" to coverImage, "type" to "VIDEO")),
        "isLike" to if (social.isLiked(code, viewer.userKey)) 1 else 0, "likeCount" to social.likers(code).size,
        "followStatus" to if (social.isFollowing(viewer.userKey, author.userKey)) 2 else 0,
        "commentCount" to video.comments.count { it.contentCode == code },
    ) + extra

    // The control codes of the comment operation sheet: 1 reply, 2 copy, 3 pin (the content's
    // author, top-level comments), 4 report (others' comments), 5 delete (own comments, or any on
    // one's own content).
    fun Comment.bean(viewer: User, embedReplies: Boolean): Map<String, Any?> {
        val contentAuthor = video.videos.firstOrNull { it.code == contentCode }?.author
        val ownContent = contentAuthor?.userKey == viewer.userKey
        val mine = author.userKey == viewer.userKey
        val replies = if (embedReplies) video.replies(id) else emptyList()
        return mapOf(
            "id" to id, "contentId" to contentCode, "userKey" to author.userKey, "nickName" to author.nickname,
            "avatar" to author.avatar, "contentFormat" to mapOf("content" to text, "type" to "TEXT"),
            "createTime" to createTime, "sort" to sort, "isLike" to if (viewer.userKey in likers) 1 else 0,
            "likeCount" to likers.size, "isAuthor" to if (author.userKey == contentAuthor?.userKey) 1 else 0,
            "parentId" to parentId, "toReplyId" to toReply?.id, "toReplyUserKey" to toReply?.author?.userKey,
            "toReplyNickName" to toReply?.author?.nickname, "childCount" to replies.size,
            // A top-level comment carries its first reply; childCommentList pages the rest.
            "childContentCommentList" to replies.take(1).map { it.bean(viewer, false) },
            "control" to listOfNotNull(1, 2, 3.takeIf { ownContent && parentId == null }, 4.takeIf { !mine }, 5.takeIf { mine || ownContent }),
        )
    }

    fun Request.int(key: String, default: Int) = (json[key] as? Number)?.toInt() ?: default

    route("POST", "nxcloud-app-feed/c/app-c/v1/feedContent/video/stream") { req, session ->
        // The cursor is "offset" or "offset:code": the video the feed was opened for leads its first
        // page, and the cursor carries it on so that the pages after leave it out.
        val cursor = req.string("cursorKey").orEmpty().split(":", limit = 2)
        val start = cursor[0].toIntOrNull() ?: 0
        val opened = req.string("notContentCode").orEmpty().ifEmpty { cursor.getOrNull(1).orEmpty() }
        val ordered = video.videos.filter { it.code == opened } + video.videos.filter { it.code != opened }
        val page = ordered.drop(start).take(req.int("limit", 20))
        val next = "${start + page.size}${if (opened.isEmpty()) "" else ":$opened"}"
        ok(mapOf("cursorKey" to next, "dataList" to page.map { it.data(session!!.user) }, "total" to video.videos.size))
    }
    route("POST", "nxcloud-app-feed/c/app-c/v1/feedContentComment/countById") { req, _ ->
        ok(video.comments.count { it.contentCode == req.string("id") })
    }
    route("POST", "nxcloud-app-feed/c/app-c/v1/feedContentComment/commentList") { req, session ->
        val pageNumber = req.int("pageNumber", 1)
        val pageSize = req.int("pageSize", 20)
        val top = video.comments.filter { it.contentCode == req.string("id") && it.parentId == null }
            .sortedWith(compareByDescending<Comment> { it.sort }.thenByDescending { it.id.toLong() })
        ok(top.drop((pageNumber - 1) * pageSize).take(pageSize).map { it.bean(session!!.user, true) })
    }
    route("POST", "nxcloud-app-feed/c/app-c/v1/feedContentComment/childCommentList") { req, session ->
        val pageNumber = req.int("pageNumber", 1)
        val pageSize = req.int("pageSize", 10)
        val rest = video.replies(req.string("parentId").orEmpty()).drop(1)
        ok(rest.drop((pageNumber - 1) * pageSize).take(pageSize).map { it.bean(session!!.user, false) })
    }
    route("POST", "nxcloud-app-feed/c/app-c/v1/feedContentComment/add") { req, session ->
        val code = req.string("contentId").orEmpty()
        if (video.videos.none { it.code == code }) return@route fail(10001, "内容不存在")
        val text = ((req.json["contentFormat"] as? Map<*, *>)?.get("content") as? String)?.trim()
        if (text.isNullOrEmpty()) return@route fail(10001, "评论内容为空")
        ok(video.comment(code, session!!.user, text).id)
    }
    route("POST", "nxcloud-app-feed/c/app-c/v1/feedContentComment/reply") { req, session ->
        val parent = video.comments.firstOrNull { it.id == req.string("parentId") && it.parentId == null }
            ?: return@route fail(10001, "评论不存在")
        val target = video.comments.firstOrNull { it.id == req.string("toReplyId") } ?: parent
        val text = ((req.json["contentFormat"] as? Map<*, *>)?.get("content") as? String)?.trim()
        if (text.isNullOrEmpty()) return@route fail(10001, "评论内容为空")
        val reply = video.comment(parent.contentCode, session!!.user, text).apply { parentId = parent.id; toReply = target }
        ok(reply.id)
    }
    route("POST", "nxcloud-app-feed/c/app-c/v1/feedContentComment/edit") { req, session ->
        val comment = video.comments.firstOrNull { it.id == req.string("id") } ?: return@route fail(10001, "评论不存在")
        val content = video.videos.firstOrNull { it.code == comment.contentCode }
        if (content?.author?.userKey != session!!.user.userKey) return@route fail(30004, "只有作者可以置顶")
        val sort = req.int("sort", 0)
        // One pinned comment per content.
        if (sort == 1) video.comments.filter { it.contentCode == comment.contentCode }.forEach { it.sort = 0 }
        comment.sort = sort
        ok(true)
    }
    route("POST", "nxcloud-app-feed/c/app-c/v1/feedContentComment/delete") { req, session ->
        val comment = video.comments.firstOrNull { it.id == req.string("id") } ?: return@route fail(10001, "评论不存在")
        val user = session!!.user.userKey
        val contentAuthor = video.videos.firstOrNull { it.code == comment.contentCode }?.author?.userKey
        if (comment.author.userKey != user && contentAuthor != user) return@route fail(30005, "无权删除")
        video.comments.removeAll { it == comment || it.parentId == comment.id }
        ok(true)
    }
    route("POST", "nxcloud-app-feed/c/app-c/v2/feedContentComment/likeV2") { req, session ->
        val comment = video.comments.firstOrNull { it.id == req.string("id") } ?: return@route fail(10001, "评论不存在")
        if (!comment.likers.add(session!!.user.userKey)) return@route fail(30001, "已点赞")
        ok(true)
    }
    route("POST", "nxcloud-app-feed/c/app-c/v2/feedContentComment/dislikeV2") { req, session ->
        val comment = video.comments.firstOrNull { it.id == req.string("id") } ?: return@route fail(10001, "评论不存在")
        if (!comment.likers.remove(session!!.user.userKey)) return@route fail(30002, "未点赞")
        ok(true)
    }
}
