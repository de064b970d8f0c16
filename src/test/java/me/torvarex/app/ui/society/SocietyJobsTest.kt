package me.torvarex.app.ui.society

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import coil3.ImageLoader
import coil3.SingletonImageLoader
import java.time.Duration
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import me.torvarex.app.App
import me.torvarex.app.LibraryProviders
import me.torvarex.app.StubBackend
import me.torvarex.app.awaitMain
import me.torvarex.app.navigation.SocietyNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.ui.society.square.SocietySquareActivity
import me.torvarex.app.ui.society.video.SocietyVideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.Society
import stubserver.User
import stubserver.Video
import stubserver.social
import stubserver.society
import stubserver.square
import stubserver.video

/** Jobs E1 and E4: the society square and the society video feed with its comments. */
@RunWith(RobolectricTestRunner::class)
class SocietyJobsTest {
    @get:Rule
    val server = StubBackend()

    @get:Rule
    val router = LibraryProviders()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App get() = ApplicationProvider.getApplicationContext()

    /** Follows [route] from a running screen and opens the screen it starts. */
    private fun <A : Activity> open(route: (SocietyNav) -> Unit, expected: Class<A>): ActivityScenario<A> {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        route(NavTask(SocietyNav::class.java).context(from).create() as SocietyNav)
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(expected.name, intent.component?.className)
        return ActivityScenario.launch<A>(intent).also { idle() }
    }

    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun awaitText(text: String) =
        awaitMain { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun awaitNoText(text: String) =
        awaitMain { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }

    private fun View.webView(): WebView? =
        this as? WebView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).webView() } }

    /** Holds a finger on the comment [text] past the long-press timeout (which runs on the compose clock). */
    private fun longPress(text: String) {
        // The comment list of the sheet (its items carry "回复").
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("回复"))).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithText(text).performTouchInput { up() }
        idle()
    }

    /**
     * Sends [text] from the open comment input. The post changes the video's comment count, so
     * the page reloads its comments afresh after the refresh: two list requests in all.
     */
    private fun send(text: String) {
        val lists = server.server.log.count { "commentList" in it }
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNode(hasSetTextAction()).performImeAction()
        awaitMain { compose.waitForIdle(); server.server.log.count { "commentList" in it } >= lists + 2 }
        awaitText(text)
        idle()
    }

    @Test
    fun square_showsJoinedRailAndMoments_loadsMore_filtersToJoined_andOpensACard() {
        val user = server.signIn("13800000021")
        val run = Society("s1", "38ND", "晨跑俱乐部").apply { members += user.userKey }
        val read = Society("s2", "7K2P", "读书会")
        server.backend.society.societies += listOf(run, read)
        // The oldest moment is the joined society's NFT drop; a page (20) of newer ones comes first.
        server.backend.square.post(run, "DROP_NFT", "空投了藏品", mapOf("dropNft" to mapOf("code" to "N1", "name" to "晨光徽章", "species" to 1, "type" to 1)))
        repeat(21) { server.backend.square.post(read, "MEMBER_INCREASE", "新加入成员", mapOf("memberIncrease" to mapOf("memberCount" to it + 1, "userAvatarList" to listOf("")))) }

        val screen = open({ it.square() }, SocietySquareActivity::class.java)
        awaitText("读书会")
        val rail = compose.onAllNodes(hasScrollToIndexAction())[0]
        val moments = compose.onAllNodes(hasScrollToIndexAction())[1]
        // Newest first, from the top down: the newest moment's member count (21) is nearer the list's
        // top than its bottom, where a reversed list would put it.
        val count = compose.onNodeWithText("21", useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
        moments.fetchSemanticsNode().boundsInRoot.let { assertTrue(count.top - it.top < it.bottom - count.top) }
        awaitMain { rail.onChildren().fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("晨光徽章").assertDoesNotExist()

        // Scrolling to the oldest moment shown loads the next page.
        moments.performScrollToIndex(19)
        awaitMain { server.server.log.count { "message/scrollList" in it } == 2 }
        idle()
        moments.performScrollToIndex(21)
        compose.onNodeWithText("晨光徽章").assertExists()

        // Only the joined society's moments.
        compose.onNodeWithText("我加入的").performClick()
        awaitNoText("读书会")
        awaitText("晨光徽章")

        // The NFT card opens the blind box page; the rail entry opens the society's page.
        idle()
        compose.onNodeWithText("晨光徽章").performClick()
        val web = shadowOf(app).nextStartedActivity
        assertTrue(web.getStringExtra("url")!!.let { "/pages/blindBox/index" in it && "code=N1" in it })
        rail.onChildren()[0].performClick()
        awaitNoText("我加入的")
        var page: WebView? = null
        awaitMain { screen.onActivity { page = it.window.decorView.webView() }; page != null }
        awaitMain { shadowOf(page).lastLoadedUrl != null }
        assertTrue(shadowOf(page).lastLoadedUrl.let { "landDetail/index" in it && "societyId=s1" in it })
    }

    @Test
    fun videoFeed_playsLikesFollowsAndTheCommentsWork() {
        // Images load on the main thread here: a painter whose model changes (the like icon) is
        // otherwise written from a loader thread while the test's frame composes.
        SingletonImageLoader.setUnsafe(ImageLoader.Builder(app).coroutineContext(Dispatchers.Main.immediate).build())
        server.backend.files["clip.mp4"] = javaClass.getResourceAsStream("/video/clip.mp4")!!.readBytes()
        val viewer = server.signIn("13800000031")
        val runner = User("13800000032").apply { nickname = "跑者B" }.also { server.backend.users[it.phone] = it }
        val path = "https://oss.webapp.example/files/clip.mp4"
        val mine = Video("V1", viewer, path).apply { title = "我的晨跑" }
        val theirs = Video("V2", runner, path).apply { title = "江边十公里" }
        server.backend.video.videos += listOf(theirs, mine)
        server.backend.social.likers("V2") += setOf("x1", "x2", "x3", "x4")
        server.backend.video.comment("V1", runner, "沿江跑的吗")

        // Opened for the viewer's video, which the feed's server lists second: it comes first.
        val screen = open({ it.video("V1") }, SocietyVideoActivity::class.java)
        awaitText("我的晨跑")
        compose.onNodeWithText("江边十公里").assertIsNotDisplayed()
        // The first video plays: its progress moves within the file's real duration (2 s).
        val progress = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
        awaitMain { compose.onAllNodes(progress)[0].fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].current > 0f }

        // Comments: open the sheet, reply to the comment there, add one, pin, delete.
        compose.onNodeWithText("1").performClick()
        awaitText("共1条评论")
        idle()
        compose.onNodeWithText("回复").performClick()
        idle()
        send("对，沿江")
        compose.onAllNodesWithText("说点什么...").onLast().performClick()
        idle()
        send("今天配速五分半")
        longPress("沿江跑的吗")
        compose.onNodeWithText("置顶").performClick()
        awaitText("置顶评论")
        assertEquals(1, server.backend.video.comments.single { it.text == "沿江跑的吗" }.sort)
        idle()
        longPress("今天配速五分半")
        compose.onNodeWithText("删除").performClick()
        awaitNoText("今天配速五分半")
        assertEquals(listOf("沿江跑的吗", "对，沿江"), server.backend.video.comments.map { it.text })

        // The other runner's video: like, then follow.
        screen.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        idle()
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("江边十公里"))).performScrollToIndex(1)
        idle()
        compose.onNodeWithText("4").performClick()
        awaitText("5")
        assertTrue(server.backend.social.isLiked("V2", viewer.userKey))
        // The follow button hangs just above the like count, in the same column.
        val like = compose.onNodeWithText("5").fetchSemanticsNode().boundsInRoot
        val clickable = compose.onAllNodes(hasClickAction())
        val follow = clickable.fetchSemanticsNodes().indexOfFirst { node ->
            val b = node.boundsInRoot
            b.bottom <= like.top && like.top - b.bottom < 60f && abs(b.center.x - like.center.x) < 4f && b.height < like.height
        }
        idle()
        clickable[follow].performClick()
        awaitMain { server.backend.social.isFollowing(viewer.userKey, runner.userKey) }
    }
}
