// Stand-in for the app's backend (see StubServer): likes of feed content and follows between users,
// shared by the home sheet, the event plaza and the society video feed, and counted for the user centre.
package stubserver

import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

class SocialState {
    /** The userKeys that like each content, by content id or code. */
    val likes = ConcurrentHashMap<String, MutableSet<String>>()

    /** The userKeys each user follows, by the follower's userKey. */
    val follows = ConcurrentHashMap<String, MutableSet<String>>()

    fun likers(content: String): MutableSet<String> = likes.getOrPut(content) { ConcurrentHashMap.newKeySet() }
    fun isLiked(content: String, userKey: String) = userKey in likers(content)
    fun following(userKey: String): MutableSet<String> = follows.getOrPut(userKey) { ConcurrentHashMap.newKeySet() }
    fun isFollowing(follower: String, followed: String) = followed in following(follower)
}

private val socialStates = WeakHashMap<Backend, SocialState>()
val Backend.social: SocialState get() = synchronized(socialStates) { socialStates.getOrPut(this) { SocialState() } }

/** The user centre's counts of [user], as text: whom they follow, who follows them, the likes of their posts and videos. */
fun Backend.socialCounts(user: User): Map<String, String> {
    val contents = publish.posts.filter { it.userKey == user.userKey }.map { it.contentCode } +
        video.videos.filter { it.author.userKey == user.userKey }.map { it.code }
    return mapOf(
        "focusOnUserCount" to social.following(user.userKey).size.toString(),
        "focusOnMeCount" to social.follows.values.count { user.userKey in it }.toString(),
        "contentLikesCount" to contents.sumOf { social.likers(it).size }.toString(),
    )
}

internal fun Backend.socialRoutes() {
    // The v1 like toggles: a liked content is unliked, otherwise liked.
    route("POST", "nxcloud-app-feed/c/app-c/v1/feedContent/like") { req, session ->
        val content = req.string("contentId") ?: return@route fail(10001, "缺少内容")
        val likers = social.likers(content)
        val userKey = session!!.user.userKey
        if (!likers.remove(userKey)) likers += userKey
        ok(true)
    }
    route("POST", "nxcloud-app-feed/c/app-c/v2/feedContent/likeV2") { req, session ->
        val content = req.string("contentCode") ?: return@route fail(10001, "缺少内容")
        if (!social.likers(content).add(session!!.user.userKey)) return@route fail(30001, "已点赞")
        ok(true)
    }
    route("POST", "nxcloud-app-feed/c/app-c/v2/feedContent/dislikeV2") { req, session ->
        val content = req.string("contentCode") ?: return@route fail(10001, "缺少内容")
        if (!social.likers(content).remove(session!!.user.userKey)) return@route fail(30002, "未点赞")
        ok(true)
    }
    route("POST", "nxcloud-app-user/c/app-c/v1/bizUserFollow/addFollow") { req, session ->
        val followed = req.string("bizCode") ?: return@route fail(10001, "缺少关注对象")
        val user = session!!.user
        if (followed == user.userKey) return@route fail(30003, "不能关注自己")
        val added = social.following(user.userKey).add(followed)
        ok(mapOf("addFollowFlag" to added, "afterFollowStatus" to 1))
    }
}
